/*
 * Removes dialog 3 from the player screen, then shows a long toast with the
 * unable_to_get_track_info text.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class TrackInfoFailedRunnable implements Runnable {
	final Audioplayer_1593095999_6d46c9ef18 outer;

	TrackInfoFailedRunnable(final Audioplayer_1593095999_6d46c9ef18 outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);

		Toast.makeText(outer, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
