/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a toast, where 1 is
 * Toast.LENGTH_LONG.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class TrackInfoFailedRunnable implements Runnable {
	final Audioplayer_1593095999_5106f94a3f owner;

	TrackInfoFailedRunnable(Audioplayer_1593095999_5106f94a3f _owner) {
		owner = _owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
	}
}
