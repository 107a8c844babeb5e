/*
 * When a track info lookup finishes, this closes dialog 3, cancels the task and shows dialog 2 for
 * one item. Artist, album and year come from the result, or are blanked when the result is null;
 * the title and description always come from the item.
 */
package com.ixlerel.dev6373.app802892;

final class TrackInfoHandler implements TrackInfoCallback {
	final Audioplayer_1593095999_a8c188a3a3 owner;
	final AudioItem item;

	TrackInfoHandler(Audioplayer_1593095999_a8c188a3a3 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		owner.removeDialog(3);
		owner.cancelTrackInfoTask();
		owner.trackInfoTitle = item.title;
		if (trackInfo != null) {
			owner.trackInfoArtist = trackInfo.artist;
			owner.trackInfoAlbum = trackInfo.album;
			owner.trackInfoYear = trackInfo.year;
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		// The fields are set before initTrackInfoDialog so the dialog picks them up, and
		// showShoutcastLink runs after it.
		owner.initTrackInfoDialog();
		owner.showingTrackInfo = true;
		owner.showShoutcastLink();
		owner.showDialog(2);
	}

}
