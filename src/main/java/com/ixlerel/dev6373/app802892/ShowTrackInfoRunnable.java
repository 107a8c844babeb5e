/*
 * Fills the owner's track-info fields from the AudioItem alone, with artist, album, year and
 * Shoutcast text set to empty strings. It then marks track info as showing and opens dialog 2
 * after removing dialog 3.
 */
package com.ixlerel.dev6373.app802892;

final class ShowTrackInfoRunnable implements Runnable {
	final Audioplayer_1593095999_5106f94a3f owner;
	final AudioItem item;

	ShowTrackInfoRunnable(Audioplayer_1593095999_5106f94a3f _owner, AudioItem _item) {
		owner = _owner;
		item = _item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Audioplayer_1593095999_5106f94a3f.access$5300(owner);
		Audioplayer_1593095999_5106f94a3f.access$5500(owner);
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		Audioplayer_1593095999_5106f94a3f.access$5100(owner);
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
