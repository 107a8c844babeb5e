/*
 * Receives ShoutcastInfoTask results for one AudioItem on behalf of its owner. Metadata is passed
 * with that item to owner.showTrackInfoDialog. For the listed error codes, the raw HTML response
 * is stored in owner.lastFailedHtml.
 */
package com.ixlerel.dev6373.app802892;

/**
 * Listener for ShoutcastInfoTask results.
 */
final class Audioplayer_1593095999_6fc896f3e4$16 implements ShoutcastInfoTask.ResultListener {
    final Audioplayer_1593095999_6fc896f3e4 owner;

    Audioplayer_1593095999_6fc896f3e4$16(Audioplayer_1593095999_6fc896f3e4 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    final AudioItem item;

    @Override
    public final void onMetadataReceived(StreamMetadata streamMetadata) {
        owner.showTrackInfoDialog(item, streamMetadata);
    }

    @Override
    // keeps the response for error codes -3 and -1
    public final void onError(String htmlResponse, int errorCode) {
        // Any other code falls through the switch and is ignored.
        switch (errorCode) {
        case -3:
        case -1:
            owner.lastFailedHtml = htmlResponse;
        }
    }
}
