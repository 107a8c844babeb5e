/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info string as a long toast,
 * using the outer activity as the context.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_38093663ad$19 implements Runnable {

    final Audioplayer_1593095999_38093663ad this$0;

    Audioplayer_1593095999_38093663ad$19(
            Audioplayer_1593095999_38093663ad this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }

}
