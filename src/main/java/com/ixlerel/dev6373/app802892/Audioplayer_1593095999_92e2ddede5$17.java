/*
 * Callback bound to one AudioItem that fills the player's track-info fields, then closes dialog 3
 * and the spinner, locks the orientation and shows dialog 2. Title and description always come
 * from the AudioItem. Artist, album and year come from trackInfo, or are blank strings when it is
 * null. The shoutcast field is always blanked.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_92e2ddede5$17 implements TrackInfoCallback {
    final  Audioplayer_1593095999_92e2ddede5 player;
    final AudioItem    audioItem;

    Audioplayer_1593095999_92e2ddede5$17( Audioplayer_1593095999_92e2ddede5 controller, AudioItem audioItem) {
        this.player = controller;
        this.audioItem = audioItem;
    }

    @Override
    public final void onInfo(TrackInfo trackInfo) {
        this.player.removeDialog(3);
        this.player.dismissSpinner();
        this.player.trackInfoTitle =  this.audioItem.title;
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
        this.player.trackInfoDescription =  this.audioItem.description;
        this.player.removeTrackInfoDialog();
        this.player.showingTrackInfo = true;
        this.player.lockOrientation();
        this.player.showDialog(2);
    }
}
