/*
 * Forwards a Shoutcast info lookup for one audio item to the activity: metadata goes to its
 * handler, and for error codes -3 or -1 the returned text is stored in lastBadHtml.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_fb9acb4b88$16 implements ShoutcastInfoTask.ResultListener {
    final Audioplayer_1593095999_fb9acb4b88 outer;
    final AudioItem item;

    Audioplayer_1593095999_fb9acb4b88$16(Audioplayer_1593095999_fb9acb4b88 activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onResult(StreamMetadata streamMetadata) {
        this.outer.handleStreamMetadata(this.item, streamMetadata);
    }

    @Override
    public final void onError(String str, int i) {
        if (i == -3 || i == -1) {
            this.outer.lastBadHtml = str;
        }
    }
}
