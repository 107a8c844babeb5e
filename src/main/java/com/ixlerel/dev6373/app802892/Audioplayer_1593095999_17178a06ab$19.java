/*
 * Removes dialog 3 and shows a toast saying track info could not be fetched.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_17178a06ab$19 implements Runnable {
	final Audioplayer_1593095999_17178a06ab this$0;

	Audioplayer_1593095999_17178a06ab$19(Audioplayer_1593095999_17178a06ab audioplayer_1593095999_17178a06ab)
	{
		this$0 = audioplayer_1593095999_17178a06ab;
	}

	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		// A duration of 1 is Toast.LENGTH_LONG.
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}

}
