/*
 * Removes dialog 3 and shows a long toast saying that track info could not be obtained.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_6855e8fd23$19 implements Runnable {
   final Audioplayer_1593095999_6855e8fd23 outer;

   Audioplayer_1593095999_6855e8fd23$19(final Audioplayer_1593095999_6855e8fd23 player) {
      this.outer = player;
   }

   @Override
   public final void run() {
      this.outer.removeDialog(3);
      // Duration 1 is Toast.LENGTH_LONG.
      Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
   }
}
