/*
 * Track-info callback for one AudioItem: it removes dialog 3, calls access$5300, and fills the
 * outer object's info fields from the item's title and location plus the artist, album and genre
 * of the TrackInfo. A null TrackInfo blanks those three. The comment is always blank. It then
 * calls access$5100, sets infoRequested, calls access$5500 and shows dialog 2.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_1873844112$17 implements TrackInfoListener {
    final Audioplayer_1593095999_1873844112 outer;
    final AudioItem item;

    Audioplayer_1593095999_1873844112$17(Audioplayer_1593095999_1873844112 audioplayer_1593095999_, AudioItem audioItem) {
        this.outer = audioplayer_1593095999_;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        Audioplayer_1593095999_1873844112.access$5300(this.outer);
        this.outer.infoTitle = this.item.title;
        if (trackInfo != null) {
            this.outer.infoArtist = trackInfo.artist;
            this.outer.infoAlbum = trackInfo.album;
            this.outer.infoGenre = trackInfo.genre;
        } else {
            String emptyString = "";
            this.outer.infoGenre = emptyString;
            this.outer.infoAlbum = emptyString;
            this.outer.infoArtist = emptyString;
        }
        this.outer.infoComment = "";
        this.outer.infoLocation = this.item.location;
        Audioplayer_1593095999_1873844112.access$5100(this.outer);
        this.outer.infoRequested = true;
        Audioplayer_1593095999_1873844112.access$5500(this.outer);
        this.outer.showDialog(2);
    }
}
