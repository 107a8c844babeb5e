/*
 * Handles the case with no lookup result: after removing dialog 3, only the item's title and
 * description are kept, artist, album, year and Shoutcast are emptied, and dialog 2 is shown.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_6b22701ee8$18 implements Runnable {
	final Audioplayer_1593095999_6b22701ee8 player;
	final AudioItem item;

	Audioplayer_1593095999_6b22701ee8$18(Audioplayer_1593095999_6b22701ee8 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public void run() {
		player.removeDialog(3);
		Audioplayer_1593095999_6b22701ee8.access$5300(player);
		Audioplayer_1593095999_6b22701ee8.access$5500(player);
		player.trackInfoTitle = item.title;
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.description;
		Audioplayer_1593095999_6b22701ee8.access$5100(player);
		player.showingTrackInfo = true;
		player.showDialog(2);
	}
}
