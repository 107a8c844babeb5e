/*
 * Runnable that closes dialog 3 and shows the unable_to_get_track_info string as a long toast,
 * without opening the info dialog.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_38aeb5bf04$19
	implements Runnable
{    
	final Audioplayer_1593095999_38aeb5bf04 audioplayer;

	Audioplayer_1593095999_38aeb5bf04$19(Audioplayer_1593095999_38aeb5bf04 audioplayer)
	{
		this.audioplayer = audioplayer;
	}

	@Override
	public final void run()
	{
		audioplayer.removeDialog(3);
		Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
