/*
 * Fills the outer player's track info fields for one item and shows dialog 2 after removing dialog
 * 3. Artist, title and album come from the received TrackInfo. The comment is always cleared, and
 * the item's title and location are always copied before access$5100 runs.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_17178a06ab$17 implements TrackInfoListener {
	final Audioplayer_1593095999_17178a06ab this$0;
	final AudioItem val$item;

	Audioplayer_1593095999_17178a06ab$17(Audioplayer_1593095999_17178a06ab audioplayer_1593095999_17178a06ab, AudioItem audioitem)
	{
		this$0 = audioplayer_1593095999_17178a06ab;
		val$item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo ti)
	{
		this$0.removeDialog(3);
		Audioplayer_1593095999_17178a06ab.access$5300(this$0);
		this$0.infoItemTitle = val$item.title;
		// A null TrackInfo still opens the dialog, with only the item's title and location filled
		// in.
		if (ti != null)
		{
			this$0.infoArtist = ti.artist;
			this$0.infoTitle = ti.title;
			this$0.infoAlbum = ti.album;
		} else
		{
			this$0.infoArtist = ""+"";
			this$0.infoTitle = ""+"";
			this$0.infoAlbum = ""+"";
		}
		this$0.infoComment = ""+"";
		this$0.infoItemLocation = val$item.location;
		Audioplayer_1593095999_17178a06ab.access$5100(this$0);
		this$0.trackInfoShown = true;
		Audioplayer_1593095999_17178a06ab.access$5500(this$0);
		this$0.showDialog(2);
	}

}
