/*
 * Callback for a stream metadata fetch started for one audio item: metadata goes to the activity's
 * access$3300 together with that item, and an error with status -3 or -1 stores the path in
 * failedStreamPath.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_5766c8306a$16 implements StreamMetadataFetcher.ResultListener {
    Audioplayer_1593095999_5766c8306a$16(Audioplayer_1593095999_5766c8306a activity, AudioItem audioItem) {
        this.audioplayer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onError(String path, int errorStatus)
    {
        // Any other error status is ignored and leaves failedStreamPath unchanged.
        if ((errorStatus == -3) || (errorStatus == -1)) {
            this.audioplayer.failedStreamPath = path;
            return;
        }
    }

    @Override
    public final void onMetadata(StreamMetadata streamMetadata)
    {
        Audioplayer_1593095999_5766c8306a.access$3300(this.audioplayer, this.item, streamMetadata);
    }

    final Audioplayer_1593095999_5766c8306a audioplayer;
    final AudioItem item;
}
