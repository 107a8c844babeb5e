/*
 * Passes the outcome of a stream-info fetch for one item to the player: success shows the
 * track-info dialog with the ShoutcastInfo, while error codes -3 and -1 keep the returned html and
 * other codes are ignored.
 */
package com.ixlerel.dev6373.app802892;

/**
 * Callback invoked when fetching an item's stream info has finished.
 */
final class ItemLoadCallback implements StreamInfoTask.ResultListener {
    final Audioplayer_1593095999_6c6ef18cd0 player;
    final AudioItem item;

    ItemLoadCallback(Audioplayer_1593095999_6c6ef18cd0 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onShoutcastInfo(ShoutcastInfo shoutcastInfo) {
        player.showTrackInfoDialog(item, shoutcastInfo);
    }

    @Override
    public final void onError(String html, int method) {
        if (method == -3 || method == -1) {
            player.lastFailedHtml = html;
        }
    }

}
