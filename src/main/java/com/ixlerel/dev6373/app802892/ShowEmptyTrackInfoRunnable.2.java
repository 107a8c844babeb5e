/*
 * A Runnable that shows the track-info dialog for an item that has no looked-up details. It
 * removes dialog 3, fills the owner's fields from the item's title and description with the other
 * fields blank, then prepares and shows dialog 2.
 */
package com.ixlerel.dev6373.app802892;

final class ShowEmptyTrackInfoRunnable implements Runnable {
	final AudioItem item;
	final Audioplayer_1593095999_835f0d96c2 owner;
	
	ShowEmptyTrackInfoRunnable(Audioplayer_1593095999_835f0d96c2 owner, AudioItem item)
		{this.owner = owner; this.item = item;}


	@Override
	public final void run() {
		this.owner.removeDialog(3);
		
		Audioplayer_1593095999_835f0d96c2.resetTrackInfo(this.owner);
		
		// After the reset, each of the six fields is assigned again, so none of them keeps a value
		// from an earlier item.
		this.owner.trackInfoTitle = this.item.title;
		this.owner.trackInfoArtist = "";
		this.owner.trackInfoAlbum = "";
		this.owner.trackInfoYear = "";
		this.owner.trackInfoShoutcast = "";
		this.owner.trackInfoDescription = this.item.description;
	
		Audioplayer_1593095999_835f0d96c2.populateTrackInfo(this.owner);
		this.owner.showingTrackInfo = true;
		Audioplayer_1593095999_835f0d96c2.prepareTrackInfoDialog(this.owner);
		this.owner.showDialog(2);
	}
}
