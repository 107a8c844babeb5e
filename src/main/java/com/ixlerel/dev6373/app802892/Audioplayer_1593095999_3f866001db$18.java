/*
 * Fills the activity's trackInfo fields from the track alone, with empty artist, album, genre and
 * comment, then marks them ready and shows dialog 2.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_3f866001db$18 implements Runnable {
	final Audioplayer_1593095999_3f866001db this$0;
	final AudioItem track;

	Audioplayer_1593095999_3f866001db$18(Audioplayer_1593095999_3f866001db this$0, AudioItem track) {

		super();
		this.this$0 = this$0;
		this.track = track;
	}

	@Override
	public final void run() {

		this$0.removeDialog(3);
		Audioplayer_1593095999_3f866001db.access$5300(this$0);
		// Unlike the track-info listener, this calls access$5500 before the fields are filled.
		Audioplayer_1593095999_3f866001db.access$5500(this$0);
		this.this$0.trackInfoTitle = this.track.title;
		this.this$0.trackInfoArtist = "";
		this.this$0.trackInfoAlbum = "";
		this.this$0.trackInfoGenre = "";
		this.this$0.trackInfoComment = "";
		this.this$0.trackInfoUrl = this.track.url;
		Audioplayer_1593095999_3f866001db.access$5100(this.this$0);
		this.this$0.trackInfoReady = true;
		this.this$0.showDialog(2);
	}
}
