/*
 * Removes dialog 3, then shows the unable_to_get_track_info string as a long toast, using the
 * activity as the context.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_cd2d4cd92d$19 implements Runnable {
    final Audioplayer_1593095999_cd2d4cd92d this$0;

    Audioplayer_1593095999_cd2d4cd92d$19(Audioplayer_1593095999_cd2d4cd92d activity) {
        this.this$0 = activity;
    }

    @Override
    public final void run() {
        Audioplayer_1593095999_cd2d4cd92d activity = this.this$0;
        activity.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
