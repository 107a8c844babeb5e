/*
 * Runnable that fills the player's track info from one AudioItem alone and shows dialog 2. It runs
 * the same steps as the TrackInfoCallback in Audioplayer_1593095999_e014fb5b2a$17 given a null
 * result: remove dialog 3, reset, take source and link from the item, leave the other text fields
 * empty, prepare, mark ready and refresh.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_e014fb5b2a$18 implements java.lang.Runnable {
    final Audioplayer_1593095999_e014fb5b2a player;
    final AudioItem item;

    Audioplayer_1593095999_e014fb5b2a$18(Audioplayer_1593095999_e014fb5b2a player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Audioplayer_1593095999_e014fb5b2a.resetTrackInfo(player);
        player.trackInfoSource = item.title;
        player.trackInfoArtist = "";
        player.trackInfoTitle = "";
        player.trackInfoAlbum = "";
        player.trackInfoComment = "";
        player.trackInfoLink = item.url;
        Audioplayer_1593095999_e014fb5b2a.prepareTrackInfoDialog(player);
        player.trackInfoReady = true;
        Audioplayer_1593095999_e014fb5b2a.refreshTrackInfo(player);
        player.showDialog(2);
    }
}
