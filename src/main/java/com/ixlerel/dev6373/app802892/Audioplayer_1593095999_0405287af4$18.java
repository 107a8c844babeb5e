/*
 * Runnable that opens the same dialog 2 as the track-info callback but with no track details: only
 * the item's URL and type are set, and every text field is empty.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_0405287af4$18 implements Runnable {
	final Audioplayer_1593095999_0405287af4 this$0;
	final AudioItem val$item;
	
	Audioplayer_1593095999_0405287af4$18(Audioplayer_1593095999_0405287af4 playlistEditor, AudioItem audioItem) {
		this.this$0 = playlistEditor;
		this.val$item = audioItem;
	}
	
	public void run() {
		this.this$0.removeDialog(3);
		Audioplayer_1593095999_0405287af4.access$5300(this.this$0);
		// Here this call runs before the fields are set, while the track-info callback makes it
		// after setting dialogPrefilled.
		Audioplayer_1593095999_0405287af4.access$5500(this.this$0);
		this.this$0.dialogUrl = this.val$item.url;
		this.this$0.dialogTitle = "";
		this.this$0.dialogArtist = "";
		this.this$0.dialogAlbum = "";
		this.this$0.dialogDescription = "";
		this.this$0.dialogType = this.val$item.type;
		Audioplayer_1593095999_0405287af4.access$5100(this.this$0);
		this.this$0.dialogPrefilled = true;
		this.this$0.showDialog(2);
	}
}
