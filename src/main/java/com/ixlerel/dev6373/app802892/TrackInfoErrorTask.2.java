/*
 * Removes dialog 3 from the activity and shows the unable_to_get_track_info string as a long
 * toast.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class TrackInfoErrorTask
    implements Runnable
{

    final Audioplayer_1593095999_d6a17fbc66 activity;

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    TrackInfoErrorTask(Audioplayer_1593095999_d6a17fbc66 audioplayer_1593095999_d6a17fbc66)
    {
        activity = audioplayer_1593095999_d6a17fbc66;
    }
}
