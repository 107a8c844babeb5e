/*
 * Fills the player's track-info fields from a TrackInfo result for one item and then opens dialog
 * 2 after removing dialog 3. The title and location always come from the item itself, and the
 * comment field is always blank.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_77bf5cb33c$17 implements TrackInfoCallback {

    final Audioplayer_1593095999_77bf5cb33c outer;
    final AudioItem val$item;

	Audioplayer_1593095999_77bf5cb33c$17(Audioplayer_1593095999_77bf5cb33c audioplayer_1593095999_77bf5cb33c, AudioItem item) {
		this.outer = audioplayer_1593095999_77bf5cb33c;
		this.val$item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		outer.removeDialog(3);
		Audioplayer_1593095999_77bf5cb33c.access$5300(outer);
		outer.infoTitle = val$item.title;
		// With a null result, artist, album and genre become empty strings, so the dialog never
		// gets a null from them.
		if (info!=null)	{
			outer.infoArtist = info.artist;
			outer.infoAlbum = info.album;
			outer.infoGenre = info.genre;
		} else {
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";
		}
		outer.infoComment = "";
		outer.infoLocation = val$item.location;
		 Audioplayer_1593095999_77bf5cb33c.access$5100(outer);
		outer.trackInfoShown = true;
		Audioplayer_1593095999_77bf5cb33c.access$5500(outer);
		outer.showDialog(2);
	}

}
