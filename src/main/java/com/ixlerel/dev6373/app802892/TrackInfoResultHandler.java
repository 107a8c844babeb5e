/*
 * Receives TrackInfo for one item and removes dialog 3. It refills the owner's track-info fields,
 * using the item for title and description and the info for artist, album and year, then prepares
 * and shows dialog 2.
 */
package com.ixlerel.dev6373.app802892;

final class TrackInfoResultHandler implements TrackInfoCallback {
	final AudioItem item;
	final Audioplayer_1593095999_835f0d96c2 owner;
	
	TrackInfoResultHandler(Audioplayer_1593095999_835f0d96c2 owner, AudioItem item)
		{this.owner = owner; this.item = item;}


	@Override
	public final void onTrackInfo(TrackInfo info) {
		
		this.owner.removeDialog(3);
		
		// The reset comes first, so the fields assigned below replace any values from an earlier
		// item.
		Audioplayer_1593095999_835f0d96c2.resetTrackInfo(this.owner);
		
		this.owner.trackInfoTitle = this.item.title;
		
		if ( info != null) {
			this.owner.trackInfoArtist = info.artist;
			this.owner.trackInfoAlbum = info.album;
			this.owner.trackInfoYear = info.year;
			
		} else { // leave fields blank
			this.owner.trackInfoArtist = "";
			this.owner.trackInfoAlbum = "";
			this.owner.trackInfoYear = "";
		}
		
		// Always blank on this path, whatever the TrackInfo holds.
		this.owner.trackInfoShoutcast = "";
		this.owner.trackInfoDescription = this.item.description;
	
		Audioplayer_1593095999_835f0d96c2.populateTrackInfo(this.owner);
		// The same order as ShowEmptyTrackInfoRunnable: populate, set the flag, prepare, then show
		// dialog 2.
		this.owner.showingTrackInfo = true;
		Audioplayer_1593095999_835f0d96c2.prepareTrackInfoDialog(this.owner);
		this.owner.showDialog(2);
	}
}
