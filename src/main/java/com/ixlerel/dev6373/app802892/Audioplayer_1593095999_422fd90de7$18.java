/*
 * Fills the outer player's track-info fields from one AudioItem alone, with no TrackInfo, then
 * marks track info as showing and opens dialog 2.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_422fd90de7$18 implements Runnable {
	final Audioplayer_1593095999_422fd90de7 outer;
	final AudioItem item;
	Audioplayer_1593095999_422fd90de7$18(final Audioplayer_1593095999_422fd90de7 outer, final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		Audioplayer_1593095999_422fd90de7.access$5300(this.outer);
		// Unlike the TrackInfoCallback path, access$5500 runs here before the fields are filled,
		// not after.
		Audioplayer_1593095999_422fd90de7.access$5500(this.outer);
		
		this.outer.trackInfoTitle = this.item.title;
		// Everything but title and description is blanked, so nothing from a previous item
		// remains.
		this.outer.trackInfoArtist = "";
		this.outer.trackInfoAlbum = "";
		this.outer.trackInfoYear = "";
		this.outer.trackInfoShoutcast = "";
		this.outer.trackInfoDescription = this.item.description;
		Audioplayer_1593095999_422fd90de7.access$5100(this.outer);
		this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}
