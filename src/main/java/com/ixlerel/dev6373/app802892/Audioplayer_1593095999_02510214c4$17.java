/*
 * Track info listener for one audio item that fills the player's track-info fields and opens
 * dialog 2. It removes dialog 3, resets the fields, then takes the title and description from the
 * item. applyTrackInfo and prepareTrackInfoDialog run only after every field is set, before
 * showDialog(2).
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_02510214c4$17 implements TrackInfoListener {

    final Audioplayer_1593095999_02510214c4 player;
    final AudioItem audioItem;

    Audioplayer_1593095999_02510214c4$17(Audioplayer_1593095999_02510214c4 player, AudioItem audioItem) {
        super();
        this.player = player;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.player.removeDialog(3);
        this.player.resetTrackInfo();
        this.player.trackInfoTitle = this.audioItem.title;
        // A null result still opens the dialog, with empty artist, album and year; the shoutcast
        // field is always cleared.
        if (trackInfo != null) {
            this.player.trackInfoArtist = trackInfo.artist;
            this.player.trackInfoAlbum = trackInfo.album;
            this.player.trackInfoYear = trackInfo.year;
        } else {
            this.player.trackInfoArtist = "";
            this.player.trackInfoAlbum = "";
            this.player.trackInfoYear = "";
        }
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.audioItem.description;
        this.player.applyTrackInfo();
        this.player.showingTrackInfo = true;
        this.player.prepareTrackInfoDialog();
        this.player.showDialog(2);
    }
}
