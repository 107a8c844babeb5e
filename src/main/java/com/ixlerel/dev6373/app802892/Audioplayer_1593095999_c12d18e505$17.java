/*
 * Fills the outer player's info fields from a TrackInfo result for one item, removes dialog 3 and
 * shows dialog 2. A null TrackInfo still opens the dialog, with artist, album and genre blanked.
 * Title and path always come from the item, and the comment is always cleared.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_c12d18e505$17 implements
        TrackInfoListener {
    final Audioplayer_1593095999_c12d18e505 outer;
    final AudioItem item;

    Audioplayer_1593095999_c12d18e505$17(Audioplayer_1593095999_c12d18e505 audioplayer, AudioItem audioitem) {
        outer = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        outer.removeDialog(3);
        Audioplayer_1593095999_c12d18e505.access$5300(outer);

        outer.infoTitle = item.title;
        if (trackinfo != null) {
            outer.infoArtist = trackinfo.artist;
            outer.infoAlbum = trackinfo.album;
            outer.infoGenre = trackinfo.genre;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        outer.infoComment = "";
        outer.infoPath = item.path;
        Audioplayer_1593095999_c12d18e505.access$5100(outer);
        // Set only after every info field is filled, just before access$5500 runs and dialog 2
        // appears.
        outer.trackInfoLoaded = true;

        Audioplayer_1593095999_c12d18e505.access$5500(outer);
        outer.showDialog(2);
    }
}
