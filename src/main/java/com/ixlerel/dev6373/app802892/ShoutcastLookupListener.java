/*
 * Passes a stream-info lookup result for one audio item to the player screen's track-info dialog;
 * on error status -3 or -1 it stores the failed URL on that screen.
 */
package com.ixlerel.dev6373.app802892;

final class ShoutcastLookupListener implements StreamInfoTask.ResultListener {
	final Audioplayer_1593095999_6d46c9ef18 outer;
	final AudioItem item;

	ShoutcastLookupListener(final Audioplayer_1593095999_6d46c9ef18 outer,
			final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onResult(final ShoutcastInfo info) {
		outer.showTrackInfoDialog(item, info);
	}

	@Override
	public final void onError(final String url, final int httpStatus) {
		if (httpStatus == -3 || httpStatus == -1) {
			outer.lastFailedHtml = url;
		}
	}
}
