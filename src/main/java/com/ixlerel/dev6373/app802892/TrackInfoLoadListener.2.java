/*
 * Receives looked-up track info and copies its artist, album and year, together with the item's
 * title and description, into the owner. It then sets showingTrackInfo and opens dialog 2 after
 * removing dialog 3.
 */
package com.ixlerel.dev6373.app802892;

final class TrackInfoLoadListener implements TrackInfoListener {
	final Audioplayer_1593095999_5106f94a3f owner;
	final AudioItem item;

	TrackInfoLoadListener(Audioplayer_1593095999_5106f94a3f _owner, AudioItem _item) {
		owner = _owner;
		item = _item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		owner.removeDialog(3);
		Audioplayer_1593095999_5106f94a3f.access$5300(owner);
		owner.trackInfoTitle = item.title;
		// A null result still opens the dialog, with empty artist, album and year and only the
		// item's title and description.
		if (info != null) {
			owner.trackInfoArtist = info.artist;
			owner.trackInfoAlbum = info.album;
			owner.trackInfoYear = info.year;
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		Audioplayer_1593095999_5106f94a3f.access$5100(owner);
		owner.showingTrackInfo = true;
		Audioplayer_1593095999_5106f94a3f.access$5500(owner);
		owner.showDialog(2);
	}
}
