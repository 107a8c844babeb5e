/*
 * Fills the player's track-info fields when a TrackInfoListener lookup returns. Title and
 * description come from the stored AudioItem, while artist, album and year come from the result,
 * or are blanked when the result is null. It then marks the info ready, closes dialog 3 and shows
 * dialog 2.
 */
package com.ixlerel.dev6373.app802892;

/**
 * Callback for track info loaded.
 */
final class AudioPlayerInfoCallback implements TrackInfoListener {
	final Audioplayer_1593095999_e80da06509 player;
	final AudioItem item;
	
	AudioPlayerInfoCallback(Audioplayer_1593095999_e80da06509 player,
			AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		player.removeDialog(3);
		player.clearTrackInfoLookup();
		player.trackInfoTitle = item.title;
		if (info != null) {
			player.trackInfoArtist = info.artist;
			player.trackInfoAlbum = info.album;
			player.trackInfoYear = info.year;
		} else {
			player.trackInfoArtist = "";
			player.trackInfoAlbum = "";
			player.trackInfoYear = "";			
		}
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.description;
		player.showTextInfo();			
		// The ready flag is set only after showTextInfo, and before dialog 2 is shown.
		player.trackInfoReady = true;
		player.setAddToFavouritesArtistTitle();
		player.showDialog(2);
	}
}
