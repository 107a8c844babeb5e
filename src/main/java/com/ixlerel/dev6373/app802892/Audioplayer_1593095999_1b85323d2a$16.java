/*
 * Receives the result of a stream metadata read for one AudioItem on behalf of an
 * Audioplayer_1593095999_1b85323d2a instance. A result is passed to that class's static
 * showTrackInfo together with the item, and certain error codes store the error string in the
 * owner's lastHtml.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_1b85323d2a$16 implements StreamMetadataReader.ResultListener {
    
    final Audioplayer_1593095999_1b85323d2a this$0;
    final AudioItem val$item;
    
    Audioplayer_1593095999_1b85323d2a$16(final Audioplayer_1593095999_1b85323d2a this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    @Override
    public void onError(final String s, final int trackInfo) {
        // Any other error code is ignored and leaves lastHtml unchanged.
        if (trackInfo == -3 || trackInfo == -1) {
            this.this$0.lastHtml = s;
        }
    }
    
    @Override
    public void onResult(final StreamMetadata metadata) {
        Audioplayer_1593095999_1b85323d2a.showTrackInfo(this.this$0, this.val$item, metadata);
    }
}
