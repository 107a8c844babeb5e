/*
 * Fills the outer player's track info fields from the audio item alone, with title and description
 * set and artist, album, genre and comment left empty. It then sets trackInfoRequested and shows
 * dialog 2 after removing dialog 3. The outer access methods run before the fields are filled,
 * except access$5100, which runs after them.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_1a27bbd0e3$ShowTrackInfoTask implements Runnable {

    final AudioItem audioItem;
    final Audioplayer_1593095999_1a27bbd0e3 outer;

    Audioplayer_1593095999_1a27bbd0e3$ShowTrackInfoTask(Audioplayer_1593095999_1a27bbd0e3 outer, AudioItem audioItem) {
        this.outer = outer;
        this.audioItem = audioItem;
    }

    @Override
    public void run() {

        outer.removeDialog(3);
        Audioplayer_1593095999_1a27bbd0e3.access$5300(outer);
        Audioplayer_1593095999_1a27bbd0e3.access$5500(outer);

        outer.infoTitle = audioItem.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoDescription = audioItem.description;
        Audioplayer_1593095999_1a27bbd0e3.access$5100(outer);
        outer.trackInfoRequested = true;
        outer.showDialog(2);
    }


}
