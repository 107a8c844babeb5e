/*
 * Runnable that closes dialog 3 and tells the user that track info could not be fetched.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_241105a672$19 implements Runnable
{
    final Audioplayer_1593095999_241105a672 outer;

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        // Passing 1 as the duration is the value of Toast.LENGTH_LONG.
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }

    Audioplayer_1593095999_241105a672$19(Audioplayer_1593095999_241105a672 activity)
    {
        outer = activity;
    }
}
