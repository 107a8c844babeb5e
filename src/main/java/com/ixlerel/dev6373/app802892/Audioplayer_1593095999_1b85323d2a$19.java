/*
 * Removes dialog 3 on the owner and shows a long toast with the unable_to_get_track_info string.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_1b85323d2a$19 implements Runnable {
    final Audioplayer_1593095999_1b85323d2a owner;

    Audioplayer_1593095999_1b85323d2a$19(Audioplayer_1593095999_1b85323d2a outer) {
        owner = outer;
    }

    public final void run() {
        owner.removeDialog(3);
        // Duration 1 equals Toast.LENGTH_LONG.
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }
}
