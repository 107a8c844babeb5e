/*
 * Runnable that closes dialog 3 and reports that track info could not be fetched.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_c3c17b6b22$19 implements Runnable {
    final Audioplayer_1593095999_c3c17b6b22 outer;

    Audioplayer_1593095999_c3c17b6b22$19(Audioplayer_1593095999_c3c17b6b22 activity) {
        this.outer = activity;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        // A duration of 1 equals Toast.LENGTH_LONG.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }
}
