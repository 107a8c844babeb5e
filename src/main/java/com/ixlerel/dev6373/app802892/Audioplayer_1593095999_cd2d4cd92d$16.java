/*
 * Receives the outcome of a StreamInfoTask for one AudioItem, and passes a successful
 * ShoutcastInfo, together with that item, to access$3300 on the activity it was built with.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_cd2d4cd92d$16 implements StreamInfoTask.ResultListener {
    final Audioplayer_1593095999_cd2d4cd92d this$0;
    final AudioItem val$item;

    Audioplayer_1593095999_cd2d4cd92d$16(Audioplayer_1593095999_cd2d4cd92d activity, AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }

    @Override
    public final void onResult(ShoutcastInfo info) {
        Audioplayer_1593095999_cd2d4cd92d.access$3300(this.this$0, this.val$item, info);
    }

    @Override
    public final void onError(String message, int code) {
        // only these error codes keep their message
        if (code == -3 || code == -1) {
            // Any other code leaves streamErrorMessage as it was.
            this.this$0.streamErrorMessage = message;
        }

    }
}
