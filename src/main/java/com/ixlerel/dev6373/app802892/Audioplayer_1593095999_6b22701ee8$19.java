/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_6b22701ee8$19 implements Runnable {
	final Audioplayer_1593095999_6b22701ee8 player;

	Audioplayer_1593095999_6b22701ee8$19(Audioplayer_1593095999_6b22701ee8 player) {
		this.player = player;
	}

	@Override
	public void run() {
		player.removeDialog(3);
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
