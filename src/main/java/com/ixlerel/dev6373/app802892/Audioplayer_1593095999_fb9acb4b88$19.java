/*
 * Closes dialog 3 and shows a long toast (1 equals Toast.LENGTH_LONG) saying that the track info
 * could not be retrieved.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_fb9acb4b88$19 implements Runnable {
    final Audioplayer_1593095999_fb9acb4b88 outer;

    Audioplayer_1593095999_fb9acb4b88$19(Audioplayer_1593095999_fb9acb4b88 activity) {
        this.outer = activity;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }
}
