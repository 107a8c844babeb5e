/*
 * Removes dialog 3 and tells the user in a toast that track info could not be obtained.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_5766c8306a$19 implements Runnable {
    Audioplayer_1593095999_5766c8306a$19(Audioplayer_1593095999_5766c8306a activity)
    {
        this.audioplayer = activity;
    }

    @Override
    public final void run()
    {
        audioplayer.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(audioplayer, R.string.unable_to_get_track_info, 1).show();
    }

    final Audioplayer_1593095999_5766c8306a audioplayer;
}
