/*
 * Passes a ShoutcastInfoTask result for one AudioItem back to the owning object. Metadata goes to
 * showShoutcastInfo with that item. For error codes -3 and -1 the response body is stored in
 * lastBadHtml, and other error codes are ignored.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_145974c04b$16 implements ShoutcastInfoTask.ResultListener {
    final Audioplayer_1593095999_145974c04b this$0;
    final AudioItem val$item;

    Audioplayer_1593095999_145974c04b$16(Audioplayer_1593095999_145974c04b this$0, AudioItem AudioItem) {
        this.this$0 = this$0;
        this.val$item = AudioItem;
    }

    @Override
    public final void onMetadata(StreamMetadata streamMetadata) {
        this$0.showShoutcastInfo(val$item, streamMetadata);
    }

    @Override
    public final void onError(String body, int error) {
        // Keep the response body for these two error codes.
        if (error == -3 || error == -1) {
            this$0.lastBadHtml = body;
        }
    }

}
