/*
 * Removes dialog 3 and shows a long toast (duration 1 is Toast.LENGTH_LONG) with the
 * unable_to_get_track_info message. The outer player's info fields stay unchanged.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_c12d18e505$19 implements Runnable {
    final Audioplayer_1593095999_c12d18e505 outer;

    Audioplayer_1593095999_c12d18e505$19(Audioplayer_1593095999_c12d18e505 audioplayer) {
        outer = audioplayer;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1)
                .show();
    }
}
