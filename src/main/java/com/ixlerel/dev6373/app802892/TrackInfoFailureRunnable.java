/*
 * A Runnable that removes the owner's dialog 3 and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class TrackInfoFailureRunnable implements Runnable {
	final Audioplayer_1593095999_835f0d96c2 owner;
	
	TrackInfoFailureRunnable(Audioplayer_1593095999_835f0d96c2 owner)
		{this.owner = owner;}


	@Override
	public final void run() {
		this.owner.removeDialog(3);
		Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
