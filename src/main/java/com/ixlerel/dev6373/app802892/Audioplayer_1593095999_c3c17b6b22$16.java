/*
 * Receives StreamMetadataFetcher results for one AudioItem and passes metadata on to the activity
 * through access$3300.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_c3c17b6b22$16 implements StreamMetadataFetcher.ResultListener {
    final Audioplayer_1593095999_c3c17b6b22 outer;
    final AudioItem item;

    Audioplayer_1593095999_c3c17b6b22$16(Audioplayer_1593095999_c3c17b6b22 activity, AudioItem item) {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        Audioplayer_1593095999_c3c17b6b22.access$3300(this.outer, this.item, metadata);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 are kept in lastMetadataError; other codes leave the activity
        // unchanged.
        if (code == -3 || code == -1) {
            this.outer.lastMetadataError = message;
        }

    }
}
