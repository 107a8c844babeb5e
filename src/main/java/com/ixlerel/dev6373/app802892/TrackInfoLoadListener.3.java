/*
 * Fills the player screen's track-info fields from a TrackInfo result plus the item's own title
 * and description, then removes dialog 3, stops the Shoutcast lookup and shows dialog 2.
 */
package com.ixlerel.dev6373.app802892;

final class TrackInfoLoadListener implements TrackInfoListener {
	final Audioplayer_1593095999_6d46c9ef18 outer;
	final AudioItem item;

	TrackInfoLoadListener(final Audioplayer_1593095999_6d46c9ef18 outer,
			final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		outer.removeDialog(3);
		outer.stopShoutcastLookup();

		outer.trackInfoTitle = item.title;
		if (trackInfo != null) {
			outer.trackInfoArtist = trackInfo.artist;
			outer.trackInfoAlbum = trackInfo.album;
			outer.trackInfoYear = trackInfo.year;
		} else {
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;

		outer.updateTrackInfoView();
		outer.showingTrackInfo = true;
		outer.updateTrackInfoDialog();
		outer.showDialog(2);
	}
}
