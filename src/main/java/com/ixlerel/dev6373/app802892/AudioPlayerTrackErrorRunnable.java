/*
 * Runnable that closes the player's dialog 3 and shows a long toast saying track info could not be
 * fetched, using the player as the Toast context.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

/**
 * Handler for player track error.
 */
final class AudioPlayerTrackErrorRunnable implements Runnable {
	final Audioplayer_1593095999_e80da06509 player;

	AudioPlayerTrackErrorRunnable(Audioplayer_1593095999_e80da06509 player) {
		this.player = player;
	}
	
	public void run() {
		player.removeDialog(3);
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
