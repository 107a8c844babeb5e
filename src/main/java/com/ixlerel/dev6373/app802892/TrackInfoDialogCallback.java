/*
 * Handles a track-info result for one item: removes dialog 3, resets the player's track fields,
 * fills the title and description from the item and the artist, album and year from the info, then
 * refreshes the fields and views and shows dialog 2.
 */
package com.ixlerel.dev6373.app802892;

/* package */final class TrackInfoDialogCallback implements TrackInfoCallback
{

	final AudioItem item;

	final Audioplayer_1593095999_89c6910596 player;

	/* package */TrackInfoDialogCallback(final Audioplayer_1593095999_89c6910596 player, final AudioItem item)
	{

		this.player = player;
		this.item = item;
	}

	@Override
	final public void onTrackInfo(final TrackInfo info)
	{
		player.removeDialog(3);

		player.clearTrackInfo();

		player.trackInfoTitle = item.title;

		// A null info sets artist, album and year to empty strings rather than null.
		if (info != null)
		{

			player.trackInfoArtist = info.artist;
			player.trackInfoAlbum = info.album;
			player.trackInfoYear = info.year;
		}
		else
		{

			player.trackInfoArtist = "";
			player.trackInfoAlbum = "";
			player.trackInfoYear = "";
		}

		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.description;

		player.updateTrackInfoFields();

		player.showingTrackInfo = true;

		player.updateTrackInfoViews();

		player.showDialog(2);
	}
}
