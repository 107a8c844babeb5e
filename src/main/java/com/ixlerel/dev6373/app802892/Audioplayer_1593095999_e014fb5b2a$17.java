/*
 * Fills the player's track-info fields from a TrackInfo result for one AudioItem, after removing
 * dialog 3 and resetting earlier values. Source and link come from the item; artist, title and
 * album come from the result.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_e014fb5b2a$17 implements TrackInfoCallback {
    final Audioplayer_1593095999_e014fb5b2a player;
    final AudioItem item;

    Audioplayer_1593095999_e014fb5b2a$17(Audioplayer_1593095999_e014fb5b2a player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        player.removeDialog(3);
        Audioplayer_1593095999_e014fb5b2a.resetTrackInfo(player);
        player.trackInfoSource = item.title;
        // A null result still opens dialog 2, with empty artist, title and album.
        if (info != null) {
            player.trackInfoArtist = info.artist;
            player.trackInfoTitle = info.title;
            player.trackInfoAlbum = info.album;
        } else {
            player.trackInfoArtist = "";
            player.trackInfoTitle = "";
            player.trackInfoAlbum = "";
        }
        // The comment is always empty; prepareTrackInfoDialog runs on the filled fields, then
        // trackInfoReady is set before refreshTrackInfo and showDialog(2).
        player.trackInfoComment = "";
        player.trackInfoLink = item.url;
        Audioplayer_1593095999_e014fb5b2a.prepareTrackInfoDialog(player);
        player.trackInfoReady = true;
        Audioplayer_1593095999_e014fb5b2a.refreshTrackInfo(player);
        player.showDialog(2);
    }
}
