/*
 * Connects StreamInfoTask results to the owner. On success it passes the item and the
 * ShoutcastInfo to the owner.
 */
package com.ixlerel.dev6373.app802892;

import com.ixlerel.dev6373.app802892.StreamInfoTask.ResultListener;

final class TrackInfoStreamListener implements ResultListener {
	final Audioplayer_1593095999_5106f94a3f owner;
	final AudioItem item;

	TrackInfoStreamListener(Audioplayer_1593095999_5106f94a3f _owner, AudioItem _item) {
		owner = _owner;
		item = _item;
	}

	@Override
	public final void onInfoReceived(ShoutcastInfo info) {
		Audioplayer_1593095999_5106f94a3f.access$3300(owner, item, info);
	}

	@Override
	public final void onFailure(String html, int code) {
		// Only codes -3 and -1 keep the returned HTML in lastBadHtml; other failure codes are
		// ignored.
		if (code == -3 || code == -1) {
			owner.lastBadHtml = html;
		}
	}
}
