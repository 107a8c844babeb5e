/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, when track
 * info could not be fetched.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_c11f7b6439$19 implements Runnable {
	
	Audioplayer_1593095999_c11f7b6439$19(Audioplayer_1593095999_c11f7b6439 Audioplayer_1593095999_c11f7b6439Param) {
		this.activity = Audioplayer_1593095999_c11f7b6439Param;
	}

	@Override
	public void run() {
      activity.removeDialog(3);
      Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
	
	
	final Audioplayer_1593095999_c11f7b6439 activity; 
}
