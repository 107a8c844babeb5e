/*
 * Shows dialog 2 for one item when no TrackInfo is available. Only the item's title and location
 * are filled in and the other info fields are blanked, after dialog 3 is removed.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_77bf5cb33c$18 implements Runnable {

    final Audioplayer_1593095999_77bf5cb33c outer;
    final AudioItem val$item;

	Audioplayer_1593095999_77bf5cb33c$18(Audioplayer_1593095999_77bf5cb33c audioplayer_1593095999_77bf5cb33c, AudioItem item) {
		this.outer = audioplayer_1593095999_77bf5cb33c;
		this.val$item = item;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Audioplayer_1593095999_77bf5cb33c.access$5300(outer);
		Audioplayer_1593095999_77bf5cb33c.access$5500(outer);
		outer.infoTitle = val$item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoGenre = "";
		outer.infoComment = "";
		outer.infoLocation = val$item.location;
		Audioplayer_1593095999_77bf5cb33c.access$5100(outer);
		outer.trackInfoShown = true;
		outer.showDialog(2);
	}

}
