/*
 * Handles a track info lookup for one item: it clears the player's track-info fields, fills them
 * from the item and the result, refreshes the views and swaps dialog 3 for dialog 2.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_89114621ad$17 implements TrackInfoListener {
    final AudioItem item;
    final Audioplayer_1593095999_89114621ad audioPlayer;

    Audioplayer_1593095999_89114621ad$17(
            final Audioplayer_1593095999_89114621ad audioPlayer,
            final AudioItem item) {
        this.audioPlayer = audioPlayer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        audioPlayer.removeDialog(3);
        // Get the relevant track info.
        audioPlayer.clearTrackInfo();
        audioPlayer.trackInfoTitle = item.title;
        // A null result still shows the dialog, with the item's title and description and empty
        // artist, album and year.
        if (trackInfo != null) {
            audioPlayer.trackInfoArtist = trackInfo.artist;
            audioPlayer.trackInfoAlbum = trackInfo.album;
            audioPlayer.trackInfoYear = trackInfo.year;
        } else {
            // The chained assignment sets all three fields to the same empty string.
            audioPlayer.trackInfoArtist =
                    audioPlayer.trackInfoAlbum =
                            audioPlayer.trackInfoYear = "";
        }
        audioPlayer.trackInfoShoutcast = ""; // no shoutcast info
        audioPlayer.trackInfoDescription = item.description;
        audioPlayer.updateTrackInfoViews();
        // The flag is set before the dialog is prepared and shown, so the player code run by those
        // calls sees it.
        audioPlayer.showingTrackInfo = true;
        audioPlayer.prepareTrackInfoDialog();
        audioPlayer.showDialog(2);
    }
}
