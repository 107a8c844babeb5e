/*
 * Shows dialog 2 with only the item's title and description after removing dialog 3 and stopping
 * the Shoutcast lookup; artist, album, year and Shoutcast fields are set to empty strings.
 */
package com.ixlerel.dev6373.app802892;

final class TrackInfoShowRunnable implements Runnable {
	final Audioplayer_1593095999_6d46c9ef18 outer;
	final AudioItem item;

	TrackInfoShowRunnable(final Audioplayer_1593095999_6d46c9ef18 outer,
			final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		outer.stopShoutcastLookup();

		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		outer.updateTrackInfoView();
		// The flag is set before updateTrackInfoDialog, the same order TrackInfoLoadListener uses.
		outer.showingTrackInfo = true;
		outer.updateTrackInfoDialog();
		outer.showDialog(2);
	}
}
