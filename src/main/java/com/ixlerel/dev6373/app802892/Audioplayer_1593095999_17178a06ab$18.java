/*
 * Shows the info dialog for one item without track details. It removes dialog 3, runs access$5300
 * and access$5500 before the fields are set, clears artist, title, album and comment, copies the
 * item's title and location, marks trackInfoShown, and shows dialog 2.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_17178a06ab$18 implements Runnable {
	final Audioplayer_1593095999_17178a06ab this$0;
	final AudioItem val$item;

	Audioplayer_1593095999_17178a06ab$18(Audioplayer_1593095999_17178a06ab audioplayer_1593095999_17178a06ab, AudioItem audioitem)
	{
		this$0 = audioplayer_1593095999_17178a06ab;
		val$item = audioitem;
	}

	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		Audioplayer_1593095999_17178a06ab.access$5300(this$0);
		Audioplayer_1593095999_17178a06ab.access$5500(this$0);
		this$0.infoItemTitle = val$item.title;
		this$0.infoArtist = ""+"";
		this$0.infoTitle = ""+"";
		this$0.infoAlbum = ""+"";
		this$0.infoComment = ""+"";
		this$0.infoItemLocation = val$item.location;
		Audioplayer_1593095999_17178a06ab.access$5100(this$0);
		this$0.trackInfoShown = true;
		this$0.showDialog(2);
	}

}
