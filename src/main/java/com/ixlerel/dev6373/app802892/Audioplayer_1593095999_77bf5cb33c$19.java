/*
 * Removes dialog 3 and shows a long toast saying that track info could not be obtained.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_77bf5cb33c$19 implements Runnable {

    final Audioplayer_1593095999_77bf5cb33c outer;

	Audioplayer_1593095999_77bf5cb33c$19(Audioplayer_1593095999_77bf5cb33c audioplayer_1593095999_77bf5cb33c) {
		this.outer = audioplayer_1593095999_77bf5cb33c;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		// outer is passed as the Context for the toast, so this must run on the thread that owns
		// the player's UI.
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
