/*
 * Runnable bound to one outer player and one AudioItem, used when no track details are available.
 * It closes dialog 3, sets the title and url from the item, and clears the other text fields. It
 * then marks hasTrackInfo and opens dialog 2.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_b3fcdc3a4a$18
	implements Runnable
{

	final Audioplayer_1593095999_b3fcdc3a4a this$0;
	final AudioItem item;

	Audioplayer_1593095999_b3fcdc3a4a$18(Audioplayer_1593095999_b3fcdc3a4a this$0, AudioItem item)
	{
		this.this$0 = this$0;
		this.item = item;
	}

	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		Audioplayer_1593095999_b3fcdc3a4a.access$5300(this$0);
		// access$5500 runs here before any fields are assigned, which is the reverse of the order
		// in the callback variant.
		Audioplayer_1593095999_b3fcdc3a4a.access$5500(this$0);
		this$0.title = item.title;
		this$0.artist = "";
		this$0.album = "";
		this$0.genre = "";
		this$0.subtitle = "";
		this$0.url = item.url;
		Audioplayer_1593095999_b3fcdc3a4a.access$5100(this$0);
		this$0.hasTrackInfo = true;
		this$0.showDialog(2);
	}
}
