/*
 * Removes the owner's progress dialog 3 and shows a long toast with the unable_to_get_track_info
 * string, using the owner as the toast's context.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_ed5e237e5f$19 implements Runnable {

    final Audioplayer_1593095999_ed5e237e5f owner;

    Audioplayer_1593095999_ed5e237e5f$19(Audioplayer_1593095999_ed5e237e5f owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // dialog 3: progress
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
