/*
 * Fills the player's track info fields from a lookup result and the item, then prepares and shows
 * dialog 2.
 */
package com.ixlerel.dev6373.app802892;

final class TrackInfoLoadedCallback implements TrackInfoCallback {

	final Audioplayer_1593095999_559beea60d audioplayer;
	final AudioItem item;

	TrackInfoLoadedCallback(Audioplayer_1593095999_559beea60d audioplayer, AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		audioplayer.removeDialog(3);
		audioplayer.resetTrackInfoViews();
		audioplayer.trackInfoTitle = item.title;
		// A null result still opens the dialog with the title and description, leaving artist,
		// album and year empty.
		if (info != null) {
			audioplayer.trackInfoArtist = info.artist;
			audioplayer.trackInfoAlbum = info.album;
			audioplayer.trackInfoYear = info.year;
		} else {
			audioplayer.trackInfoArtist = "";
			audioplayer.trackInfoAlbum = "";
			audioplayer.trackInfoYear = "";
		}
		audioplayer.trackInfoShoutcast = "";
		audioplayer.trackInfoDescription = item.description;
		audioplayer.bindTrackInfoViews();
		audioplayer.showingTrackInfo = true;
		audioplayer.prepareTrackInfoDialog();
		audioplayer.showDialog(2);
	}

}
