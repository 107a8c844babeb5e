/*
 * Runnable that shows dialog 2 with only the item's title and description, leaving the artist,
 * album, genre and comment empty.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_c3c17b6b22$18 implements Runnable {
    final Audioplayer_1593095999_c3c17b6b22 outer;
    final AudioItem item;

    Audioplayer_1593095999_c3c17b6b22$18(Audioplayer_1593095999_c3c17b6b22 activity, AudioItem item) {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Audioplayer_1593095999_c3c17b6b22.access$5300(this.outer);
        // Unlike the TrackInfo listener, this calls access$5500 before the fields are filled and
        // showingTrackInfo is set.
        Audioplayer_1593095999_c3c17b6b22.access$5500(this.outer);
        this.outer.trackTitle = this.item.title;
        this.outer.trackArtist = "";
        this.outer.trackAlbum = "";
        this.outer.trackGenre = "";
        this.outer.trackComment = "";
        this.outer.trackDescription = this.item.description;
        Audioplayer_1593095999_c3c17b6b22.access$5100(this.outer);
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}
