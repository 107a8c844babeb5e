/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info message as a long toast,
 * since 1 is Toast.LENGTH_LONG.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_1873844112$19 implements Runnable {
    final Audioplayer_1593095999_1873844112 outer;

    Audioplayer_1593095999_1873844112$19(Audioplayer_1593095999_1873844112 audioplayer_1593095999_) {
        this.outer = audioplayer_1593095999_;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }
}
