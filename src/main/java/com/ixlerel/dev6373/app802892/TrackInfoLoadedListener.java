/*
 * Receives a loaded TrackInfo, copies its artist, album and year into the player along with the
 * item's title and description, and then opens dialog 2.
 */
package com.ixlerel.dev6373.app802892;

final
class TrackInfoLoadedListener implements TrackInfoListener {
	final Audioplayer_1593095999_83be5ee870 player;
	final AudioItem val$item;
	
	TrackInfoLoadedListener(
	Audioplayer_1593095999_83be5ee870 player, AudioItem item) {
		this.player = player;
		val$item = item;
	}
	@Override
	public final void onTrackInfoLoaded(TrackInfo info) {
		player.removeDialog(3);
		Audioplayer_1593095999_83be5ee870.access$5300(player);
		player.trackInfoTitle = val$item.title;
		// A null TrackInfo still opens the dialog, with only the item's title and description
		// filled in.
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
		player.trackInfoDescription = val$item.description;
		Audioplayer_1593095999_83be5ee870.access$5100(player);
		player.showingTrackInfo = true;
		Audioplayer_1593095999_83be5ee870.access$5500(player);
		player.showDialog(2);
	}}
