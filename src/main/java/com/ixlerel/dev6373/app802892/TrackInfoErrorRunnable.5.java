/*
 * Closes dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
	final Audioplayer_1593095999_a8c188a3a3 owner;

	TrackInfoErrorRunnable(Audioplayer_1593095999_a8c188a3a3 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast toast = Toast.makeText(owner, R.string.unable_to_get_track_info,
			Toast.LENGTH_LONG);
		toast.show();
	}

}
