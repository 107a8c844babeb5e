/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info string as a toast; the
 * duration value 1 is Toast.LENGTH_LONG.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_c46dcfb445$19 implements Runnable {
   final Audioplayer_1593095999_c46dcfb445 player;

   Audioplayer_1593095999_c46dcfb445$19(Audioplayer_1593095999_c46dcfb445 player) {
      this.player = player;
   }

   @Override
   public final void run() {
      this.player.removeDialog(3);
      Toast.makeText(this.player, R.string.unable_to_get_track_info, 1).show();
   }
}
