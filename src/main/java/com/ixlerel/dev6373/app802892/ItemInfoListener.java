/*
 * Copies an item's title and description and, when a TrackInfo is given, its artist, album and
 * year into the player's track-info fields, then shows dialog 2 after removing dialog 3. A null
 * TrackInfo leaves artist, album and year empty, and the Shoutcast field is always emptied.
 */
package com.ixlerel.dev6373.app802892;

/**
 * Listener which fills in and shows the track info dialog as soon as an item's track
 * info becomes available.
 */
final class ItemInfoListener implements TrackInfoListener {
    final Audioplayer_1593095999_6c6ef18cd0 player;
    final AudioItem item;

    ItemInfoListener(Audioplayer_1593095999_6c6ef18cd0 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        player.removeDialog(3);
        // Reset runs before the fields are assigned so it cannot wipe them; the dialog is prepared
        // and refreshed only once all fields are set.
        player.resetTrackInfo();
        player.trackInfoTitle = item.title;
        if (trackInfo != null) {
            player.trackInfoArtist = trackInfo.artist;
            player.trackInfoAlbum = trackInfo.album;
            player.trackInfoYear = trackInfo.year;
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        player.prepareTrackInfoDialog();
        player.showingTrackInfo = true;
        player.refreshTrackInfoDialog();
        player.showDialog(2);
    }
}
