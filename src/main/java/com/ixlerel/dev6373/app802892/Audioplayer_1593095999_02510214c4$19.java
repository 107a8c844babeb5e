/*
 * Runnable that removes the player's dialog 3 and shows a long toast saying the track info could
 * not be fetched.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_02510214c4$19 implements Runnable {

    final Audioplayer_1593095999_02510214c4 player;

    Audioplayer_1593095999_02510214c4$19(Audioplayer_1593095999_02510214c4 player) {
        super();
        this.player = player;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, 1).show();
    }
}
