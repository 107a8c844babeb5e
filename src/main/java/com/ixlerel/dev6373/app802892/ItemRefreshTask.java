/*
 * Runnable that fills the player's track-info fields from the item alone, with artist, album, year
 * and Shoutcast blank, then shows dialog 2 after removing dialog 3, the same steps
 * ItemInfoListener takes for a null TrackInfo.
 */
package com.ixlerel.dev6373.app802892;

final class ItemRefreshTask implements Runnable {
    final Audioplayer_1593095999_6c6ef18cd0 player;
    final AudioItem item;

    ItemRefreshTask(Audioplayer_1593095999_6c6ef18cd0 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        player.resetTrackInfo();
        player.trackInfoTitle = item.title;
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        player.prepareTrackInfoDialog();
        player.showingTrackInfo = true;
        player.refreshTrackInfoDialog();
        player.showDialog(2);
    }
}
