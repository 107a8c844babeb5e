/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_84affba43e$19 implements Runnable {
  final Audioplayer_1593095999_84affba43e audioplayer;
  Audioplayer_1593095999_84affba43e$19(Audioplayer_1593095999_84affba43e player) {
    super();
    audioplayer = player;
  }

  @Override
  public final void run() {
      audioplayer.removeDialog(3);
      // The duration 1 is Toast.LENGTH_LONG.
      Toast.makeText(audioplayer, R.string.unable_to_get_track_info, 1).show();
  }
}
