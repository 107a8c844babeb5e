/*
 * Runnable that closes dialog 3 and tells the user that track info could not be fetched.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_0405287af4$19 implements Runnable {
	final Audioplayer_1593095999_0405287af4 this$0;

	Audioplayer_1593095999_0405287af4$19(Audioplayer_1593095999_0405287af4 playlistEditor) {
		this.this$0 = playlistEditor;
	}

	public void run() {
		this.this$0.removeDialog(3);
		// A duration of 1 is Toast.LENGTH_LONG.
		Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
