/*
 * Closes dialog 3 and tells the user that the track info could not be fetched; no info fields
 * change and no other dialog opens.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_3f97642914$19
        implements Runnable {

    Audioplayer_1593095999_3f97642914$19 (
            Audioplayer_1593095999_3f97642914 paramAudioplayer_1593095999_3f) {
        audioplayer = paramAudioplayer_1593095999_3f;
    }

    final Audioplayer_1593095999_3f97642914 audioplayer;

    @Override
    public final void run() {
        audioplayer.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(audioplayer, R.string.unable_to_get_track_info, 1).show();
    }

}
