/*
 * Handles a track-info lookup for one track by closing dialog 3, filling the activity's trackInfo
 * fields from the result and the track, marking them ready and then showing dialog 2.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_3f866001db$17 implements TrackInfoListener {
	final Audioplayer_1593095999_3f866001db this$0;
	final AudioItem track;

	Audioplayer_1593095999_3f866001db$17(Audioplayer_1593095999_3f866001db this$0, AudioItem track) {

		super();
		this.this$0 = this$0;
		this.track = track;
	}

	@Override
	public final void onTrackInfo(TrackInfo i) {

		this$0.removeDialog(3);
		Audioplayer_1593095999_3f866001db.access$5300(this$0);
		this.this$0.trackInfoTitle = this.track.title;

		// A null result still opens the dialog, with artist, album and genre set to empty strings.
		if (i != null) {
			this.this$0.trackInfoArtist = i.artist;
			this.this$0.trackInfoAlbum = i.album;
			this.this$0.trackInfoGenre = i.genre;
		} else {
			this.this$0.trackInfoArtist = "";
			this.this$0.trackInfoAlbum = "";
			this.this$0.trackInfoGenre = "";
		}

		this.this$0.trackInfoComment = "";
		this.this$0.trackInfoUrl = this.track.url;
		Audioplayer_1593095999_3f866001db.access$5100(this.this$0);
		// The ready flag is set after every field is filled and before dialog 2 is shown.
		this.this$0.trackInfoReady = true;
		Audioplayer_1593095999_3f866001db.access$5500(this.this$0);
		this.this$0.showDialog(2);
	}
}
