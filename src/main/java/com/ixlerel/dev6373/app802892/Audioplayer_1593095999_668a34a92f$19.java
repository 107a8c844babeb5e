/*
 * Removes dialog 3 and shows a toast with the unable_to_get_track_info string, using the activity
 * this$0 as the Context; duration 1 is Toast.LENGTH_LONG.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_668a34a92f$19 implements Runnable {
  final Audioplayer_1593095999_668a34a92f this$0;

  public final void run() {
    this$0.removeDialog(3);
    Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
  }

  Audioplayer_1593095999_668a34a92f$19(Audioplayer_1593095999_668a34a92f audioplayer_1593095999_668a34a92f) {
    this$0 = audioplayer_1593095999_668a34a92f;
  }
}
