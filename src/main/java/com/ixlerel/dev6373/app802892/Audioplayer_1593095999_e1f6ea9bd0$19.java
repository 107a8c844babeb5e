/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_e1f6ea9bd0$19 implements Runnable {
    final Audioplayer_1593095999_e1f6ea9bd0 outer_Audioplayer_1593095999_e1f6ea9bd0;

    Audioplayer_1593095999_e1f6ea9bd0$19(Audioplayer_1593095999_e1f6ea9bd0 activity) {
        outer_Audioplayer_1593095999_e1f6ea9bd0 = activity;
    }

    @Override
    public final void run() {
        outer_Audioplayer_1593095999_e1f6ea9bd0.removeDialog(3);
        // The literal 1 equals Toast.LENGTH_LONG.
        Toast.makeText(outer_Audioplayer_1593095999_e1f6ea9bd0, R.string.unable_to_get_track_info, 1).show();
    }
}
