/*
 * Track-info callback bound to one outer player and one AudioItem. It closes dialog 3, fills the
 * player's title, url and track fields, marks hasTrackInfo, and then opens dialog 2. The title and
 * url come from the item, and artist, album and genre come from the result.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_b3fcdc3a4a$17
	implements TrackInfoListener
{
	final Audioplayer_1593095999_b3fcdc3a4a this$0;
	final AudioItem item;

	Audioplayer_1593095999_b3fcdc3a4a$17(Audioplayer_1593095999_b3fcdc3a4a this$0, AudioItem item)
	{
		this.this$0 = this$0;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		this$0.removeDialog(3);
		Audioplayer_1593095999_b3fcdc3a4a.access$5300(this$0);
		this$0.title = item.title;
		// A null result still completes the flow, with artist, album and genre set to empty
		// strings.
		if (trackInfo != null)
		{
			this$0.artist = trackInfo.artist;
			this$0.album = trackInfo.album;
			this$0.genre = trackInfo.genre;
		} else
		{
			this$0.artist = "";
			this$0.album = "";
			this$0.genre = "";
		}
		this$0.subtitle = "";
		this$0.url = item.url;
		Audioplayer_1593095999_b3fcdc3a4a.access$5100(this$0);
		this$0.hasTrackInfo = true;
		// Unlike the Runnable variant, access$5500 runs only after the fields and hasTrackInfo
		// have been set.
		Audioplayer_1593095999_b3fcdc3a4a.access$5500(this$0);
		this$0.showDialog(2);
	}
}
