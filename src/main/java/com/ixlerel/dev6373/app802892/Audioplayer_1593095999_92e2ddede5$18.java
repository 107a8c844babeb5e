/*
 * Runnable that does the same as the TrackInfoCallback in $17 with a null trackInfo: it closes
 * dialog 3 and the spinner, takes the title and description from the AudioItem, blanks artist,
 * album, year and shoutcast, and shows dialog 2. The only difference is that the orientation is
 * locked before the fields are set rather than after.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_92e2ddede5$18 implements Runnable {
    final  Audioplayer_1593095999_92e2ddede5 player;
    final AudioItem    audioItem;

    Audioplayer_1593095999_92e2ddede5$18( Audioplayer_1593095999_92e2ddede5 controller, AudioItem audioItem) {
        this.player = controller;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        this.player.dismissSpinner();
        this.player.lockOrientation();
        this.player.trackInfoTitle =  this.audioItem.title;
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription =  this.audioItem.description;
        this.player.removeTrackInfoDialog();
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
