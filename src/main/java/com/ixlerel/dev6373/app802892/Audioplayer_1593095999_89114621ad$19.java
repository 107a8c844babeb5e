/*
 * Runnable that removes dialog 3 and shows a toast saying track info could not be obtained.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_89114621ad$19 implements Runnable {
    final Audioplayer_1593095999_89114621ad audioPlayer;

    Audioplayer_1593095999_89114621ad$19(
            final Audioplayer_1593095999_89114621ad audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    @Override
    public final void run() {
        audioPlayer.removeDialog(3);
        // Duration 1 equals Toast.LENGTH_LONG.
        Toast.makeText(audioPlayer, R.string.unable_to_get_track_info, 1).show();
    }
}
