/*
 * Forwards a Shoutcast lookup for one audio item to the outer activity: metadata goes to
 * showTrackInfo, and only error codes -3 and -1 record the failing page in lastBadPage.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_38093663ad$16 implements ShoutcastInfoTask.ResultListener {

    final Audioplayer_1593095999_38093663ad this$0;

    final AudioItem item;

    Audioplayer_1593095999_38093663ad$16(
            Audioplayer_1593095999_38093663ad this$0, AudioItem item) {
        this.this$0 = this$0;
        this.item = item;
    }

    @Override
    public final void onResult(StreamMetadata metadata) {
        this$0.showTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String page, int errorCode) {
        // Any other error code leaves lastBadPage as it was.
        if ((errorCode == -3) || (errorCode == -1)) {
            this$0.lastBadPage = page;
        }
    }

}
