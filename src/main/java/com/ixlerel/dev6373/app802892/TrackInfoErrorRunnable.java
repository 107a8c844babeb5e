/*
 * Closes dialog 3 on the player and shows a toast saying the track info could not be fetched.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class TrackInfoErrorRunnable
    implements Runnable
{

    final Audioplayer_1593095999_37151d8bfb outer;

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }

    TrackInfoErrorRunnable(Audioplayer_1593095999_37151d8bfb audioplayer_1593095999_37151d8bfb)
    {
        outer = audioplayer_1593095999_37151d8bfb;
    }
}
