/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, when run.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_1a27bbd0e3$TrackInfoErrorTask implements Runnable {

    final Audioplayer_1593095999_1a27bbd0e3 outer;

    Audioplayer_1593095999_1a27bbd0e3$TrackInfoErrorTask(Audioplayer_1593095999_1a27bbd0e3 outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
