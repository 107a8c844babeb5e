/*
 * Removes dialog 3 and shows a long toast (duration 1) saying the track info could not be found.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_389dfbb342$19
  implements Runnable
{
  final Audioplayer_1593095999_389dfbb342 audioplayer;

  Audioplayer_1593095999_389dfbb342$19(Audioplayer_1593095999_389dfbb342 audioplayer) {
    this.audioplayer = audioplayer;
  }
  
  @Override
  public final void run() {
    audioplayer.removeDialog(3);
    Toast.makeText(audioplayer, R.string.unable_to_get_track_info, 1).show();
  }
}
