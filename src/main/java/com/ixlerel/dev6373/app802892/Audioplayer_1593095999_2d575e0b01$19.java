/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a toast; a duration of 1 is
 * Toast.LENGTH_LONG.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_2d575e0b01$19 implements Runnable {
  final Audioplayer_1593095999_2d575e0b01 owner;
  
  Audioplayer_1593095999_2d575e0b01$19(Audioplayer_1593095999_2d575e0b01 activity) {
    owner = activity;
  }
  
  @Override
  public final void run() {
    owner.removeDialog(3);
    Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
  }
}
