/*
 * Fills the player's track-info fields for one item when track info arrives, removes dialog 3 and
 * shows dialog 2. Without track info, artist, album and year become empty strings; the title and
 * description always come from the item, and the Shoutcast field is cleared.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_6b22701ee8$17 implements TrackInfoListener {
	final Audioplayer_1593095999_6b22701ee8 player;
	final AudioItem item;

	Audioplayer_1593095999_6b22701ee8$17(Audioplayer_1593095999_6b22701ee8 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public void onTrackInfo(TrackInfo trackInfo) {
		player.removeDialog(3);
		Audioplayer_1593095999_6b22701ee8.access$5300(player);
		player.trackInfoTitle = item.title;
		if (trackInfo != null) {
			player.trackInfoArtist = trackInfo.artist;
			player.trackInfoAlbum = trackInfo.album;
			player.trackInfoYear = trackInfo.year;
		} else {
			player.trackInfoArtist = "";
			player.trackInfoAlbum = "";
			player.trackInfoYear = "";
		}
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.description;
		Audioplayer_1593095999_6b22701ee8.access$5100(player);
		player.showingTrackInfo = true;
		Audioplayer_1593095999_6b22701ee8.access$5500(player);
		player.showDialog(2);
	}
}
