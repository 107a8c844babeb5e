/*
 * Receives the outcome of a ShoutcastInfoTask for one AudioItem. Metadata goes, together with the
 * item, to the owner's static showTrackInfoDialog, while an error only leaves its message in the
 * owner's lastBadHtml and shows nothing.
 */
package com.ixlerel.dev6373.app802892;

final class ShoutcastResultListener implements ShoutcastInfoTask.ResultListener {
	final AudioItem item;
	final Audioplayer_1593095999_835f0d96c2 owner;
	
	ShoutcastResultListener(Audioplayer_1593095999_835f0d96c2 owner, AudioItem item)
		{this.owner = owner; this.item = item;}

	@Override
	public final void onResult(StreamMetadata metadata) {
		Audioplayer_1593095999_835f0d96c2.showTrackInfoDialog(this.owner, this.item, metadata);
	}
	
	@Override
	public final void onError(String errorMessage, int resultCode) {
		//only these result codes keep the message
		if ( resultCode == -3 || resultCode == -1) {
			this.owner.lastBadHtml = errorMessage;
		}
	}
}
