/*
 * Dismisses dialog 3 and shows a long toast with the unable_to_get_track_info string, on the
 * owner's context.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1593095999_50e80feda9 owner;

    ShowTrackInfoErrorRunnable(Audioplayer_1593095999_50e80feda9 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
