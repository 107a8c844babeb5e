/*
 * Opens the track-info dialog for one audio item with only the title and description filled in.
 * Artist, album, year and Shoutcast are set to empty, which gives the same result as the lookup
 * callback with a null result, except that the toast is dismissed before the fields are set.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_fb9acb4b88$18 implements Runnable {
    final Audioplayer_1593095999_fb9acb4b88 outer;
    final AudioItem item;

    Audioplayer_1593095999_fb9acb4b88$18(Audioplayer_1593095999_fb9acb4b88 activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        this.outer.trackInfoHandler.removeCallbacks(this.outer.trackInfoRunnable);
        this.outer.dismissToast();
        this.outer.trackInfoTitle = this.item.title;
        this.outer.trackInfoArtist = "";
        this.outer.trackInfoAlbum = "";
        this.outer.trackInfoYear = "";
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        this.outer.ensureTrackInfoSize();
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}
