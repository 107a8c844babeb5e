/*
 * When track info arrives, removes dialog 3, fills the outer activity's track info fields from the
 * item and the result, sets showingTrackInfo and shows dialog 2.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_bbd8514d1a$17 implements
		com.ixlerel.dev6373.app802892.TrackInfoListener
{
	final Audioplayer_1593095999_bbd8514d1a this$0;
	final AudioItem val$item;

	Audioplayer_1593095999_bbd8514d1a$17(Audioplayer_1593095999_bbd8514d1a this$0, AudioItem item)
	{
		this.this$0 = this$0;
		this.val$item = item;
	}

	@Override
	public final void onTrackInfoLoaded(TrackInfo info)
	{
		this$0.removeDialog(3);
		Audioplayer_1593095999_bbd8514d1a.access$5300(this$0);
		this$0.trackInfoTitle = val$item.title;
		// A null result blanks artist, album and year, so values from an earlier item are not
		// shown again.
		if (info != null)
		{
			this$0.trackInfoArtist = info.artist;
			this$0.trackInfoAlbum = info.album;
			this$0.trackInfoYear = info.year;
		}
		else
		{
			this$0.trackInfoArtist = "";
			this$0.trackInfoAlbum = "";
			this$0.trackInfoYear = "";
		}
		// The shoutcast field is cleared on every result, since this listener has no stream data.
		this$0.trackInfoShoutcast =  "";
		this$0.trackInfoDescription =  val$item.description;
		Audioplayer_1593095999_bbd8514d1a.access$5100(this$0);
		this$0.showingTrackInfo = true;
		Audioplayer_1593095999_bbd8514d1a.access$5500(this$0);
		this$0.showDialog(2);
	}
}
