/*
 * Fills the activity's track fields from a TrackInfo result for one AudioItem, then swaps dialog 3
 * for dialog 2.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_c3c17b6b22$17 implements TrackInfoListener {
    final Audioplayer_1593095999_c3c17b6b22 outer;
    final AudioItem item;

    Audioplayer_1593095999_c3c17b6b22$17(Audioplayer_1593095999_c3c17b6b22 activity, AudioItem item) {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        Audioplayer_1593095999_c3c17b6b22.access$5300(this.outer);
        this.outer.trackTitle = this.item.title;
        // A null result still shows the dialog, with empty artist, album and genre.
        if (trackInfo != null) {
            this.outer.trackArtist = trackInfo.artist;
            this.outer.trackAlbum = trackInfo.album;
            this.outer.trackGenre = trackInfo.genre;
        } else {
            this.outer.trackArtist = "";
            this.outer.trackAlbum = "";
            this.outer.trackGenre = "";
        }

        // The comment is always blank. The title and description come from the item, not from
        // trackInfo.
        this.outer.trackComment = "";
        this.outer.trackDescription = this.item.description;
        Audioplayer_1593095999_c3c17b6b22.access$5100(this.outer);
        this.outer.showingTrackInfo = true;
        Audioplayer_1593095999_c3c17b6b22.access$5500(this.outer);
        this.outer.showDialog(2);
    }
}
