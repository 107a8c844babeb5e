/*
 * Handles a track info result for one audio item. It removes dialog 3, then fills the outer
 * player's info fields, taking title and description from the item and artist, album and genre
 * from the result. A null result gives empty strings for those three, as ShowTrackInfoTask does.
 * Unlike that task, it calls access$5500 only after trackInfoRequested is set, just before showing
 * dialog 2.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_1a27bbd0e3$TrackInfoListener implements TrackInfoListener {

    final AudioItem audioItem;
    final Audioplayer_1593095999_1a27bbd0e3 outer;

    Audioplayer_1593095999_1a27bbd0e3$TrackInfoListener(Audioplayer_1593095999_1a27bbd0e3 outer, AudioItem audioItem) {
        this.outer = outer;
        this.audioItem = audioItem;
    }

    @Override
    public void onResultReceived(TrackInfo trackInfo) {
        outer.removeDialog(3);
        Audioplayer_1593095999_1a27bbd0e3.access$5300(outer);
        outer.infoTitle = audioItem.title;
        if (trackInfo != null) {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.infoGenre = trackInfo.genre;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        outer.infoComment = "";
        outer.infoDescription = audioItem.description;
        Audioplayer_1593095999_1a27bbd0e3.access$5100(outer);
        outer.trackInfoRequested = true;
        Audioplayer_1593095999_1a27bbd0e3.access$5500(outer);
        outer.showDialog(2);
    }
}
