/*
 * Handles a failed track-info request by removing dialog 3 and showing a long toast with the
 * unable_to_get_track_info message.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final
class TrackInfoErrorRunnable implements Runnable {
	final Audioplayer_1593095999_83be5ee870 player;
	TrackInfoErrorRunnable(Audioplayer_1593095999_83be5ee870 player) {
		this.player = player;
	}
	@Override
	public final void run() {
		// Track info could not be loaded
		player.removeDialog(3);
		Toast.makeText(player, 
			R.string.unable_to_get_track_info, 
			Toast.LENGTH_LONG).show();
	}}
