/*
 * Handles a failed track-info lookup by closing dialog 3 and showing a long toast with the
 * unable_to_get_track_info message, using the activity as context.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_ff5af43f20$19 implements Runnable {
  final Audioplayer_1593095999_ff5af43f20 player;

  Audioplayer_1593095999_ff5af43f20$19(Audioplayer_1593095999_ff5af43f20 activity) {
    player = activity;
  }

  @Override
  public final void run() {
    // close the loading progress dialog
    player.removeDialog(3);
    Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
