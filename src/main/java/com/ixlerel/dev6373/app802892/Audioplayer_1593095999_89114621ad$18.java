/*
 * Runnable that shows the track-info dialog for one item with only its title and description,
 * leaving artist, album, year and Shoutcast info empty; it takes the same steps as the null-result
 * branch of the track info listener.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_89114621ad$18 implements Runnable {
    final Audioplayer_1593095999_89114621ad audioPlayer;
    final AudioItem item;

    Audioplayer_1593095999_89114621ad$18(
            final Audioplayer_1593095999_89114621ad audioPlayer,
            final AudioItem item) {
        this.audioPlayer = audioPlayer;
        this.item = item;
    }

    @Override
    public final void run() {
        audioPlayer.removeDialog(3);
        audioPlayer.clearTrackInfo();
        audioPlayer.trackInfoTitle = item.title;
        audioPlayer.trackInfoArtist = "";
        audioPlayer.trackInfoAlbum = "";
        audioPlayer.trackInfoYear = "";
        audioPlayer.trackInfoShoutcast = ""; // no shoutcast info
        audioPlayer.trackInfoDescription = item.description;
        audioPlayer.updateTrackInfoViews();
        audioPlayer.showingTrackInfo = true;
        audioPlayer.prepareTrackInfoDialog();
        audioPlayer.showDialog(2);
    }
}
