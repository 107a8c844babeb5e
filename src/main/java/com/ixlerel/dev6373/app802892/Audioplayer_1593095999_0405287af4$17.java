/*
 * Callback that, once track info arrives, closes dialog 3 and opens dialog 2 filled with the
 * item's URL and type and the info's title, artist and album.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_0405287af4$17 implements TrackInfoCallback {
	final Audioplayer_1593095999_0405287af4 this$0;
	final AudioItem val$item;

	Audioplayer_1593095999_0405287af4$17(Audioplayer_1593095999_0405287af4 playlistEditor, AudioItem item) {
		this.this$0 = playlistEditor;
		this.val$item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo i) {
		this.this$0.removeDialog(3);
		Audioplayer_1593095999_0405287af4.access$5300(this.this$0);
		this.this$0.dialogUrl = this.val$item.url;
		// When no info is found, the text fields are cleared to empty strings, so the dialog still
		// opens with only the URL and type filled in.
		if (i != null) {
			this.this$0.dialogTitle = i.title;
			this.this$0.dialogArtist = i.artist;
			this.this$0.dialogAlbum = i.album;
		} else {
			this.this$0.dialogTitle = "";
			this.this$0.dialogArtist = "";
			this.this$0.dialogAlbum = "";
		}
		// The description is always cleared, because track info supplies none.
		this.this$0.dialogDescription = "";
		this.this$0.dialogType = this.val$item.type;
		Audioplayer_1593095999_0405287af4.access$5100(this.this$0);
		this.this$0.dialogPrefilled = true;
		Audioplayer_1593095999_0405287af4.access$5500(this.this$0);
		this.this$0.showDialog(2);
	}
}
