/*
 * Handles a track info result for one AudioItem. It removes dialog 3, fills the activity's
 * trackInfo fields, marks the info as shown and then opens dialog 2.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_c11f7b6439$17 implements TrackInfoCallback {
	
	Audioplayer_1593095999_c11f7b6439$17(Audioplayer_1593095999_c11f7b6439 Audioplayer_1593095999_c11f7b6439Param, AudioItem audioItemParam) {
		this.activity = Audioplayer_1593095999_c11f7b6439Param; this.audioItem = audioItemParam;
	}
	
	@Override
	final public void onTrackInfo(TrackInfo trackInfo) {
	      activity.removeDialog(3);
	      Audioplayer_1593095999_c11f7b6439.access$5300(activity);
	      // The title and URL always come from the AudioItem, whatever the result.
	      activity.trackInfoTitle = audioItem.title;
	      // With a null result, artist, album and genre become empty strings, so the dialog never
	      // shows values left from an earlier track.
	      if (trackInfo != null) {
	        activity.trackInfoArtist = trackInfo.artist;
	        activity.trackInfoAlbum = trackInfo.album;
	        activity.trackInfoGenre = trackInfo.genre;
	      } else {
	        activity.trackInfoArtist = "";
	        activity.trackInfoAlbum = "";
	        activity.trackInfoGenre = "";
	      }
	      // The comment is always cleared, since it is never taken from the result.
	      activity.trackInfoComment = "";
	      activity.trackInfoUrl = audioItem.url;
	      Audioplayer_1593095999_c11f7b6439.access$5100(activity);
	      activity.trackInfoShown = true;
	      Audioplayer_1593095999_c11f7b6439.access$5500(activity);
	      activity.showDialog(2);
	    }
	
	
	final Audioplayer_1593095999_c11f7b6439 activity; final AudioItem audioItem;
}
