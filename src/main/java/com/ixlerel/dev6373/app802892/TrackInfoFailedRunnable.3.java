/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched, using the player
 * as the toast's context.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

/* package */final class TrackInfoFailedRunnable implements Runnable
{
	final Audioplayer_1593095999_89c6910596 player;

	/* package */TrackInfoFailedRunnable(final Audioplayer_1593095999_89c6910596 player)
	{
		this.player = player;
	}

	@Override
	final public void run()
	{
		player.removeDialog(3);

		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
