/*
 * Shows dialog 2 for an item without any TrackInfo. It removes dialog 3, takes title and path from
 * the item, blanks artist, album, genre and comment, and sets trackInfoLoaded.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_c12d18e505$18 implements Runnable {
    final Audioplayer_1593095999_c12d18e505 outer;
    final AudioItem item;

    Audioplayer_1593095999_c12d18e505$18(Audioplayer_1593095999_c12d18e505 audioplayer, AudioItem audioitem) {
        outer = audioplayer;
        item = audioitem;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Audioplayer_1593095999_c12d18e505.access$5300(outer);
        // Here access$5500 runs before the info fields are filled, whereas the TrackInfo listener
        // calls it after.
        Audioplayer_1593095999_c12d18e505.access$5500(outer);
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoPath = item.path;
        Audioplayer_1593095999_c12d18e505.access$5100(outer);
        outer.trackInfoLoaded = true;
        outer.showDialog(2);
    }
}
