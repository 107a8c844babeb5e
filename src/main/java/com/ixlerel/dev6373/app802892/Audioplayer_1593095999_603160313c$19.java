/*
 * Removes dialog 3 and shows the unable_to_get_track_info string in a toast.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_603160313c$19 implements java.lang.Runnable {
    final Audioplayer_1593095999_603160313c player;

    Audioplayer_1593095999_603160313c$19( Audioplayer_1593095999_603160313c paramAudioplayer_1593095999_603160313c)
    {
        this.player = paramAudioplayer_1593095999_603160313c;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        // The player serves as the toast's Context.
        Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
    }
}
