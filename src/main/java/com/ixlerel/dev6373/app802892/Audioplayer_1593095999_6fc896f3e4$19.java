/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched; it changes no
 * track-info fields.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_6fc896f3e4$19 implements Runnable {
    final Audioplayer_1593095999_6fc896f3e4 owner;

    Audioplayer_1593095999_6fc896f3e4$19(Audioplayer_1593095999_6fc896f3e4 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        // The owner serves as the Context for the toast.
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
