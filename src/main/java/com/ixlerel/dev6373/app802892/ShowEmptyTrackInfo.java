/*
 * Shows the track info dialog for an item using only its title and description, with the artist,
 * album, year and shoutcast fields cleared.
 */
package com.ixlerel.dev6373.app802892;

final class ShowEmptyTrackInfo implements Runnable {

	final Audioplayer_1593095999_559beea60d audioplayer;
	final AudioItem item;

	ShowEmptyTrackInfo(Audioplayer_1593095999_559beea60d audioplayer,
			AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public final void run() {
		// Fields are set before prepareTrackInfoDialog, so dialog 2 is built from these values.
		audioplayer.removeDialog(3);
		audioplayer.resetTrackInfoViews();
		audioplayer.trackInfoTitle = item.title;
		audioplayer.trackInfoArtist = "";
		audioplayer.trackInfoAlbum = "";
		audioplayer.trackInfoYear = "";
		audioplayer.trackInfoShoutcast = "";
		audioplayer.trackInfoDescription = item.description;
		audioplayer.bindTrackInfoViews();
		audioplayer.showingTrackInfo = true;
		audioplayer.prepareTrackInfoDialog();
		audioplayer.showDialog(2);
	}

}
