/*
 * Runnable for one AudioItem that fills the outer object's info fields with only the item's title
 * and location, all other text blank, then calls access$5100, sets infoRequested and shows dialog
 * 2. Unlike the TrackInfo callback, access$5500 runs here before the fields are filled.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_1873844112$18 implements Runnable {
    final Audioplayer_1593095999_1873844112 outer;
    final AudioItem item;

    Audioplayer_1593095999_1873844112$18(Audioplayer_1593095999_1873844112 audioplayer_1593095999_, AudioItem audioItem) {
        this.outer = audioplayer_1593095999_;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Audioplayer_1593095999_1873844112.access$5300(this.outer);
        Audioplayer_1593095999_1873844112.access$5500(this.outer);
        this.outer.infoTitle = this.item.title;
        String emptyString = "";
        this.outer.infoArtist = emptyString;
        this.outer.infoAlbum = emptyString;
        this.outer.infoGenre = emptyString;
        this.outer.infoComment = emptyString;
        this.outer.infoLocation = this.item.location;
        Audioplayer_1593095999_1873844112.access$5100(this.outer);
        this.outer.infoRequested = true;
        this.outer.showDialog(2);
    }
}
