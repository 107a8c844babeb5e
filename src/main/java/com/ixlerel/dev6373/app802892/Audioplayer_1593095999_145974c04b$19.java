/*
 * Removes dialog 3 from the owning object and shows a long toast with the unable_to_get_track_info
 * string.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_145974c04b$19 implements Runnable {
    final Audioplayer_1593095999_145974c04b this$0;

    Audioplayer_1593095999_145974c04b$19(Audioplayer_1593095999_145974c04b this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
