/*
 * Receives the stream-info result for one track and hands it, together with that track, to the
 * activity's access$3300 helper.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_3f866001db$16 implements StreamInfoTask.ResultListener {
	final Audioplayer_1593095999_3f866001db this$0;
	final AudioItem track;

	Audioplayer_1593095999_3f866001db$16(final Audioplayer_1593095999_3f866001db this$0, final AudioItem track) {
		super();
		this.this$0 = this$0;
		this.track = track;
	}

	@Override
	public final void onResult(final ShoutcastInfo shoutcastInfo) {
		Audioplayer_1593095999_3f866001db.access$3300(this.this$0, this.track, shoutcastInfo);
	}

	@Override
	public final void onError(final String s, final int n) {
		// Only error codes -3 and -1 store their message in streamInfoError; every other code is
		// ignored.
		if (n == -3 || n == -1) {
			this.this$0.streamInfoError = s;
		}
	}
}
