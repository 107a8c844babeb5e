/*
 * Result listener bound to one activity and audio item: metadata is passed to prepareTrackInfo for
 * that item, and on error codes -3 or -1 the returned HTML is kept in lastBadHtml, while other
 * errors are dropped.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_a20760e851$16 implements ShoutcastInfoTask.ResultListener  {
	final Audioplayer_1593095999_a20760e851 		activity;
	final AudioItem item;

	Audioplayer_1593095999_a20760e851$16(Audioplayer_1593095999_a20760e851 activity, AudioItem item) {
		this.activity  = activity;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata) {
		this.activity.prepareTrackInfo(this.item, metadata);
	}

	@Override
	public final void onError(String html, int errorCode) {
		if ((errorCode == -3) || (errorCode == -1))
			this.activity.lastBadHtml = html;
	}
}
