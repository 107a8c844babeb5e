/*
 * Runnable that closes dialog 3 and shows the unable_to_get_track_info string as a toast; duration
 * 1 is Toast.LENGTH_LONG.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_92e2ddede5$19 implements Runnable {
    final  Audioplayer_1593095999_92e2ddede5 player;

    Audioplayer_1593095999_92e2ddede5$19( Audioplayer_1593095999_92e2ddede5 controller) {
        this.player = controller;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, 1).show();
    }
}
