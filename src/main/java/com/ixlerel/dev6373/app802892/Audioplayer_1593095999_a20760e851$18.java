/*
 * Runnable that shows dialog 2 for an item with only its title and description, leaving artist,
 * album, year and comment empty. Unlike the TrackInfoCallback, it calls resetTrackInfoViews before
 * setting the fields rather than after.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_a20760e851$18
	implements Runnable
{
	final Audioplayer_1593095999_a20760e851 activity;
	final AudioItem item;

	Audioplayer_1593095999_a20760e851$18(Audioplayer_1593095999_a20760e851 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run()
	{
		this.activity.removeDialog(3);
		this.activity.clearTrackInfo();
		this.activity.resetTrackInfoViews();
		this.activity.infoTitle = this.item.title;
		this.activity.infoArtist = "";
		this.activity.infoAlbum = "";
		this.activity.infoYear = "";
		this.activity.infoComment = "";
		this.activity.infoDescription = this.item.description;
		this.activity.updateTrackInfo();
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
	}
}
