/*
 * Removes dialog 3 from the player and shows a long toast with the unable_to_get_track_info
 * string.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_eaef2eac58$19 implements Runnable
{
	final Audioplayer_1593095999_eaef2eac58 audioplayer;
	Audioplayer_1593095999_eaef2eac58$19(Audioplayer_1593095999_eaef2eac58 audioplayer) { this.audioplayer = audioplayer; }

    @Override
    public final void run()
    { 
        audioplayer.removeDialog(3);
        Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
