/*
 * Fills the player's track info from the item alone: the title and description come from the item
 * and the other fields are left empty. It then removes dialog 3, marks track info as showing,
 * refreshes the views and shows dialog 2.
 */
package com.ixlerel.dev6373.app802892;

/* package */final class ShowTrackInfoRunnable implements Runnable
{

	final AudioItem item;

	final Audioplayer_1593095999_89c6910596 player;

	/* package */ShowTrackInfoRunnable(final Audioplayer_1593095999_89c6910596 player, final AudioItem item)
	{
		this.player = player;
		this.item = item;
	}

	@Override
	final public void run()
	{
		player.removeDialog(3);

		player.clearTrackInfo();

		player.trackInfoTitle = item.title;

		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";

		player.trackInfoYear = "";
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.description;

		player.updateTrackInfoFields();

		player.showingTrackInfo = true;

		player.updateTrackInfoViews();
		player.showDialog(2);

	}

}
