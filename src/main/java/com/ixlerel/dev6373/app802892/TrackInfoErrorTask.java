/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * using the player as the toast's Context.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
    final Audioplayer_1593095999_6c6ef18cd0 player;

    TrackInfoErrorTask(Audioplayer_1593095999_6c6ef18cd0 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Toast toast = Toast.makeText(player, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG);
        toast.show();
    }
}
