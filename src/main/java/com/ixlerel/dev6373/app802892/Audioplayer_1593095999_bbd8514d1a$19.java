/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string instead of the
 * track info dialog.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_bbd8514d1a$19 implements Runnable
{
	final Audioplayer_1593095999_bbd8514d1a this$0;

	Audioplayer_1593095999_bbd8514d1a$19(Audioplayer_1593095999_bbd8514d1a this$0)
	{
		this.this$0 = this$0;
	}

	@Override
	public void run() //Runnable
	{
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
