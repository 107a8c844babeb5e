/*
 * Fills the activity's track fields from one audio item and its fetched TrackInfo, then shows
 * dialog 2 after removing dialog 3; a null TrackInfo leaves artist, album and genre empty.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_5766c8306a$17 implements TrackInfoCallback {

    Audioplayer_1593095999_5766c8306a$17(Audioplayer_1593095999_5766c8306a activity, AudioItem audioItem) {
        this.audioplayer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        audioplayer.removeDialog(3);
        Audioplayer_1593095999_5766c8306a.access$5300(audioplayer);
        audioplayer.trackTitle = item.title;
        if (trackInfo != null) {
            audioplayer.trackArtist = trackInfo.artist;
            audioplayer.trackAlbum = trackInfo.album;
            audioplayer.trackGenre = trackInfo.genre;
        } else {
            audioplayer.trackArtist = "";
            audioplayer.trackAlbum = "";
            audioplayer.trackGenre = "";
        }
        // The comment is always cleared and the path always comes from the item, whether or not
        // TrackInfo arrived.
        audioplayer.trackComment = "";
        audioplayer.trackPath = item.path;
        Audioplayer_1593095999_5766c8306a.access$5100(audioplayer);
        audioplayer.showTrackInfo = true;
        Audioplayer_1593095999_5766c8306a.access$5500(audioplayer);
        // All fields and showTrackInfo are set before showDialog(2) is called.
        audioplayer.showDialog(2);
    }

    final Audioplayer_1593095999_5766c8306a audioplayer;
    final AudioItem item;
}
