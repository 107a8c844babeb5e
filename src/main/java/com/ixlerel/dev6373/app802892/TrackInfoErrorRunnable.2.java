/*
 * Removes dialog 3 on the player and shows a long toast saying that track info could not be
 * fetched.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {

	final Audioplayer_1593095999_559beea60d audioplayer;

	TrackInfoErrorRunnable(Audioplayer_1593095999_559beea60d audioplayer) {
		this.audioplayer = audioplayer;
	}

	@Override
	public final void run() {
		audioplayer.removeDialog(3);
		Toast.makeText(audioplayer, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}

}
