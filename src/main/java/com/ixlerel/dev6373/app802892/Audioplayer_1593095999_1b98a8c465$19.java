/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_1b98a8c465$19
        implements Runnable
{

    final Audioplayer_1593095999_1b98a8c465 player;

    Audioplayer_1593095999_1b98a8c465$19(Audioplayer_1593095999_1b98a8c465 player)
    {
        this.player = player;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        // The literal 1 is the value of Toast.LENGTH_LONG.
        Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
    }
}
