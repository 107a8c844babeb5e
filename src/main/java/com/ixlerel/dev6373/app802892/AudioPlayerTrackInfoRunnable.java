/*
 * Runnable that fills the player's track-info fields from the AudioItem alone, leaving artist,
 * album, year and shoutcast empty. It then shows the text info, marks the info ready and replaces
 * dialog 3 with dialog 2, the same end state AudioPlayerInfoCallback reaches for a null result.
 */
package com.ixlerel.dev6373.app802892;

/**
 * Handler for player track info. 
 */
final class AudioPlayerTrackInfoRunnable implements Runnable {
	final Audioplayer_1593095999_e80da06509 player;
	final AudioItem item;
	
	AudioPlayerTrackInfoRunnable(Audioplayer_1593095999_e80da06509 player,
			AudioItem item) {
		this.player = player;
		this.item = item;
	}

	public final void run() {
		player.removeDialog(3);
		player.clearTrackInfoLookup();
		player.setAddToFavouritesArtistTitle();
		player.trackInfoTitle = item.title;
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";			
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.description;
		player.showTextInfo();			
		player.trackInfoReady = true;
		player.showDialog(2);
	}
}
