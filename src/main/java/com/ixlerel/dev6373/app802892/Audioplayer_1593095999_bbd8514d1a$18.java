/*
 * Shows the track info dialog from the item alone. Artist, album, year and shoutcast are blank,
 * and only the title and description come from the item.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_bbd8514d1a$18 implements Runnable
{
	final Audioplayer_1593095999_bbd8514d1a this$0;
	final AudioItem val$item;

	Audioplayer_1593095999_bbd8514d1a$18(Audioplayer_1593095999_bbd8514d1a this$0, AudioItem item)
	{
		this.this$0 = this$0;
		this.val$item = item;
	}

	@Override
	public void run() //Runnable
	{
		this$0.removeDialog(3);
		Audioplayer_1593095999_bbd8514d1a.access$5300(this$0);
		// access$5500 runs here before the fields are set, while the listener in $17 calls it
		// after setting them.
		Audioplayer_1593095999_bbd8514d1a.access$5500(this$0);
		this$0.trackInfoTitle = val$item.title;
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoYear = "";
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription =  val$item.description;
		Audioplayer_1593095999_bbd8514d1a.access$5100(this$0);
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}
}
