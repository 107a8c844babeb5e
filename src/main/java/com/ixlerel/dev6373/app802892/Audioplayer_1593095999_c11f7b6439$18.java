/*
 * Shows the track info dialog for one AudioItem without fetched info. It removes dialog 3 and sets
 * the activity's fields with only the item's title and URL.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_c11f7b6439$18 implements Runnable {
	
	Audioplayer_1593095999_c11f7b6439$18(Audioplayer_1593095999_c11f7b6439 Audioplayer_1593095999_c11f7b6439Param, AudioItem audioItemParam) {
		this.activity = Audioplayer_1593095999_c11f7b6439Param; this.audioItem = audioItemParam;
	}
	
	@Override
	public void run() {
      activity.removeDialog(3);
      Audioplayer_1593095999_c11f7b6439.access$5300(activity);
      Audioplayer_1593095999_c11f7b6439.access$5500(activity);
      activity.trackInfoTitle = audioItem.title;
      // Artist, album, genre and comment are blanked so no values from an earlier track remain.
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoGenre = "";
      activity.trackInfoComment = "";
      activity.trackInfoUrl = audioItem.url;
      Audioplayer_1593095999_c11f7b6439.access$5100(activity);
      // The flag is set before dialog 2 opens, matching the order used by the track info callback.
      activity.trackInfoShown = true;
      activity.showDialog(2);
    }
	
	final Audioplayer_1593095999_c11f7b6439 activity; final AudioItem audioItem;
}
