/*
 * Closes dialog 3 and shows a long toast that the track info could not be retrieved.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_3f866001db$19 implements Runnable {
	final Audioplayer_1593095999_3f866001db this$0;

	Audioplayer_1593095999_3f866001db$19(Audioplayer_1593095999_3f866001db this$0) {

		super();
		this.this$0 = this$0;
	}

	@Override
	public final void run() {

		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
