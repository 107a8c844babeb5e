/*
 * Listens for the result of a ShoutcastInfoTask started for one AudioItem: metadata goes with that
 * item to the outer player, and some failures keep the returned HTML on it.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_422fd90de7$16 implements ShoutcastInfoTask.ResultListener {
	final Audioplayer_1593095999_422fd90de7 outer;
	final AudioItem item;
	Audioplayer_1593095999_422fd90de7$16(final Audioplayer_1593095999_422fd90de7 outer, final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onMetadata(final StreamMetadata r) {
		Audioplayer_1593095999_422fd90de7.access$3300(this.outer, this.item, r);
	}
	
	@Override
	public final void onFailure(final String html, final int resultCode) {
		// For these result codes, keep the received HTML to examine it
		if (resultCode == -3 || resultCode == -1) {
			// Other failure codes leave lastBadHtml unchanged, so HTML stored by an earlier
			// failure stays in place.
			this.outer.lastBadHtml = html;
		}
	}
}
