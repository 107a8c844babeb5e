/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info string as a toast, where
 * duration 1 is Toast.LENGTH_LONG.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_a20760e851$19
	implements Runnable
{
	final Audioplayer_1593095999_a20760e851 activity;

	Audioplayer_1593095999_a20760e851$19(Audioplayer_1593095999_a20760e851 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		this.activity.removeDialog(3);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
	}
}
