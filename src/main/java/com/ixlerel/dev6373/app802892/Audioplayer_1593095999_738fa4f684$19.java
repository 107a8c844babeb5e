/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info toast; the duration
 * argument 1 is Toast.LENGTH_LONG.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_738fa4f684$19 implements Runnable {
    final Audioplayer_1593095999_738fa4f684 this$0;

    Audioplayer_1593095999_738fa4f684$19(Audioplayer_1593095999_738fa4f684 activity) {
        this$0 = activity;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
