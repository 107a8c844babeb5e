/*
 * Track-info callback for one item that removes dialog 3, refills the activity's info fields and
 * shows dialog 2. Title and description always come from the item. Artist, album and year come
 * from trackInfo, or are empty strings when it is null, and the comment is always empty.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_a20760e851$17
	implements TrackInfoCallback
{
	final Audioplayer_1593095999_a20760e851 activity;
	final AudioItem item;

	Audioplayer_1593095999_a20760e851$17(Audioplayer_1593095999_a20760e851 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		this.activity.removeDialog(3);
		this.activity.clearTrackInfo();
		this.activity.infoTitle = this.item.title;
		if (trackInfo != null)
		{
			this.activity.infoArtist = trackInfo.artist;
			this.activity.infoAlbum = trackInfo.album;
			this.activity.infoYear = trackInfo.year;
		}
		else
		{
			this.activity.infoArtist = "";
			this.activity.infoAlbum = "";
			this.activity.infoYear = "";
		}
		this.activity.infoComment = "";
		this.activity.infoDescription = this.item.description;
		// All fields are assigned before updateTrackInfo and showDialog, so those calls see the
		// new values.
		this.activity.updateTrackInfo();
		this.activity.showingTrackInfo = true;
		this.activity.resetTrackInfoViews();
		this.activity.showDialog(2);
	}
}
