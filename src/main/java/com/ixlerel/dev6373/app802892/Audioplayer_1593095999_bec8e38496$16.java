package com.ixlerel.dev6373.app802892;

/**
 * Metadata for item goes to access$3300. Error html is kept only for codes -3 and -1, and other
 * errors change nothing.
 */
final class Audioplayer_1593095999_bec8e38496$16
implements ShoutcastInfoTask.ResultListener {

    final Audioplayer_1593095999_bec8e38496 audioplayer;

    final AudioItem item;

    Audioplayer_1593095999_bec8e38496$16(Audioplayer_1593095999_bec8e38496 audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    /**
     * Called with the retrieved stream metadata.
     *
     * @param metadata The stream metadata retrieved.
     */
    @Override
    public final void onMetadata(StreamMetadata metadata) {
        Audioplayer_1593095999_bec8e38496.access$3300(this.audioplayer, this.item, metadata);
    }

    /**
     * Called in case of retrieval error. For the error codes -3 and -1 the
     * given html is kept by the player.
     *
     * @param html    The html reported with the error.
     * @param errCode The error code associated with this error.
     */
    @Override
    public final void onError(String html, int errCode) {
        if (errCode == -3
                || errCode == -1) {
            // Overwrites any earlier value, so only the latest qualifying error's html is kept.
            audioplayer.lastBadHtml = html;
        }
    }
}
