/*
 * Handles the result of a Shoutcast info lookup for one audio item: a result shows the item's
 * track info with the stream metadata, and an error with status -3 or -1 stores the station URL in
 * the player's lastBadHtml field.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_89114621ad$16 implements ShoutcastInfoTask.ResultListener {
    final Audioplayer_1593095999_89114621ad audioPlayer;
    final AudioItem item;

    Audioplayer_1593095999_89114621ad$16(
            final Audioplayer_1593095999_89114621ad audioPlayer,
            final AudioItem item) {
        this.audioPlayer = audioPlayer;
        this.item = item;
    }

    @Override
    public final void onLoadResult(StreamMetadata metadata) {
        audioPlayer.showTrackInfo(item, metadata);
    }

    @Override
    public final void onLoadError(String stationUrl, int status) {
        // Only these error codes mark the station URL.
        if (status == -3
                || status == -1) {
            audioPlayer.lastBadHtml = stationUrl;
        }
    }
}
