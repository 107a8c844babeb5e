/*
 * Closes dialog 3 and tells the user, with a long Toast, that track info could not be fetched.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_422fd90de7$19 implements Runnable {
	final Audioplayer_1593095999_422fd90de7 outer;
	Audioplayer_1593095999_422fd90de7$19(final Audioplayer_1593095999_422fd90de7 outer) { this.outer = outer; }

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		// The outer player is the Context for the Toast.
		Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
