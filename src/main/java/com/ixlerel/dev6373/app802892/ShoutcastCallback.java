/*
 * Passes a ShoutcastInfoTask result for one AudioItem back to its owner. Success forwards the
 * metadata; an error only keeps the returned text in lastBadHtml when the code is -3 or -1.
 */
package com.ixlerel.dev6373.app802892;

final class ShoutcastCallback implements ShoutcastInfoTask.ResultListener {
	final Audioplayer_1593095999_a8c188a3a3 owner;
	final AudioItem item;

	ShoutcastCallback(Audioplayer_1593095999_a8c188a3a3 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onSuccess(StreamMetadata info) {
		owner.onGettingTrackInfoSuccess(item, info);
	}

	@Override
	public final void onError(String badHtml, int responseCode) {
		if (responseCode == -3 || responseCode == -1) {
			owner.lastBadHtml = badHtml;
		}
	}

}
