/*
 * Replaces dialog 3 with dialog 2 showing this item's title and description, with the artist,
 * album, year and Shoutcast fields blanked and any running track info task cancelled.
 */
package com.ixlerel.dev6373.app802892;

final class ShowTrackInfoRunnable implements Runnable {
	final Audioplayer_1593095999_a8c188a3a3 owner;
	final AudioItem item;

	ShowTrackInfoRunnable(Audioplayer_1593095999_a8c188a3a3 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.cancelTrackInfoTask();
		owner.showShoutcastLink();
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		// The fields are filled before initTrackInfoDialog so the dialog is built from this item's
		// values.
		owner.initTrackInfoDialog();
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}

}
