/*
 * Listener bound to one AudioItem: fetched stream metadata is passed to the player's
 * showTrackInfo. On an error, the HTML is kept in lastBadHtml only for status -3 or -1; other
 * statuses are ignored.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_92e2ddede5$16 implements StreamMetadataFetcher.ResultListener {
    final  Audioplayer_1593095999_92e2ddede5 player;
    final AudioItem    audioItem;

    Audioplayer_1593095999_92e2ddede5$16( Audioplayer_1593095999_92e2ddede5 controller, AudioItem audioItem) {
        this.player = controller;
        this.audioItem = audioItem;
    }

    @Override
    public final void onResult(StreamMetadata metadata) {
        this.player.showTrackInfo(this.audioItem, metadata);
    }

    @Override
    public final void onError(String html, int status) {
        if (status == -3 || status == -1) {
            this.player.lastBadHtml = html;
        }
    }
}
