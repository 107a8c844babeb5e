/*
 * Passes a ShoutcastInfoTask outcome to the player: a result is shown as track info for the item,
 * and errors -3 and -1 store their string in lastBadHtml.
 */
package com.ixlerel.dev6373.app802892;

final class ShoutcastResultListener implements ShoutcastInfoTask.ResultListener {

	final Audioplayer_1593095999_559beea60d audioplayer;
	final AudioItem item;

	ShoutcastResultListener(Audioplayer_1593095999_559beea60d audioplayer,
			AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public final void onResult(final StreamMetadata result) {
		audioplayer.showTrackInfo(item, result);
	}

	@Override
	public final void onError(String errorString, int errorCode) {
		if (errorCode == -3 || errorCode == -1) {
			audioplayer.lastBadHtml = errorString;
		}
	}
}
