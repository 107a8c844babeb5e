/*
 * Runnable that removes dialog 3 from the enclosing player and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_3d7b7cbb8d$19 implements Runnable {
    final Audioplayer_1593095999_3d7b7cbb8d this$0;

    Audioplayer_1593095999_3d7b7cbb8d$19(Audioplayer_1593095999_3d7b7cbb8d this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0,
                R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG)
                .show();
    }
}
