/*
 * Listener tied to one editor and one audio item: metadata is handed to the editor together with
 * that item, and some errors store the reported user agent on the editor.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_0405287af4$16 implements ShoutcastInfoTask.ResultListener {
	final Audioplayer_1593095999_0405287af4 this$0;
	final AudioItem val$item;
	
	Audioplayer_1593095999_0405287af4$16(Audioplayer_1593095999_0405287af4 playlistEditor, AudioItem audioItem) {
		this.this$0 = playlistEditor;
		this.val$item = audioItem;
	}
	
	@Override
	public final void onMetadata(StreamMetadata metadata) {
		Audioplayer_1593095999_0405287af4.access$3300(this.this$0, this.val$item, metadata);
	}
	
	@Override
	public final void onError(String userAgent, int errorCode) {
		// Only codes -3 and -1 store the user agent; other errors are ignored.
		if (errorCode == -3 || errorCode == -1) {
			this.this$0.userAgent = userAgent;
		}
	}
}
