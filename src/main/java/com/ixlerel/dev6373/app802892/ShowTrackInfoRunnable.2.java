/*
 * Fills the player's track-info fields from an AudioItem alone, with no lookup result, and then
 * opens dialog 2.
 */
package com.ixlerel.dev6373.app802892;

final
class ShowTrackInfoRunnable implements Runnable {
	final Audioplayer_1593095999_83be5ee870 player;
	final AudioItem val$audioItem;
	
	ShowTrackInfoRunnable(
	Audioplayer_1593095999_83be5ee870 player, AudioItem audioItem) {
		this.player = player;
		val$audioItem = audioItem;
	}
	@Override
	public final void run() {
		player.removeDialog(3);
		Audioplayer_1593095999_83be5ee870.access$5300(player);
		Audioplayer_1593095999_83be5ee870.access$5500(player);
		// Only the title and description come from the item; the other fields are set to empty so
		// values from an earlier track are not shown.
		player.trackInfoTitle = val$audioItem.title;
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = val$audioItem.description;
		Audioplayer_1593095999_83be5ee870.access$5100(player);
		player.showingTrackInfo = true;
		player.showDialog(2);
	}}
