/*
 * Runnable that removes dialog 3 from the player and shows a long toast with the
 * unable_to_get_track_info string, using the player as the Context.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_e014fb5b2a$19 implements java.lang.Runnable {
    final Audioplayer_1593095999_e014fb5b2a player;

    Audioplayer_1593095999_e014fb5b2a$19(Audioplayer_1593095999_e014fb5b2a player) {
        this.player = player;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
