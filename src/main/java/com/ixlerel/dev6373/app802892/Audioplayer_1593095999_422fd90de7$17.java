/*
 * Fills the outer player's track-info fields for one AudioItem once a TrackInfo arrives. It then
 * marks track info as showing and replaces dialog 3 with dialog 2.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_422fd90de7$17 implements TrackInfoCallback {
	final Audioplayer_1593095999_422fd90de7 outer;
	final AudioItem item;
	Audioplayer_1593095999_422fd90de7$17(final Audioplayer_1593095999_422fd90de7 outer, final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo info) {
		this.outer.removeDialog(3);
		Audioplayer_1593095999_422fd90de7.access$5300(this.outer);
		this.outer.trackInfoTitle = this.item.title;
		// A null info blanks artist, album and year with empty strings, so values from an earlier
		// item are not shown.
		if (info != null) {
			this.outer.trackInfoArtist = info.artist;
			this.outer.trackInfoAlbum = info.album;
			this.outer.trackInfoYear = info.year;
		} else {
			this.outer.trackInfoArtist = "";
			this.outer.trackInfoAlbum = "";
			this.outer.trackInfoYear = "";
		}
						
		// The Shoutcast field is always cleared here, and the title and description come from the
		// item, not from info.
		this.outer.trackInfoShoutcast = "";
		this.outer.trackInfoDescription = this.item.description;
		Audioplayer_1593095999_422fd90de7.access$5100(this.outer);
		this.outer.showingTrackInfo = true;
		Audioplayer_1593095999_422fd90de7.access$5500(this.outer);
		this.outer.showDialog(2);
    }
}
