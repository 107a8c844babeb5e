/*
 * Runnable that opens dialog 2 for an item after removing dialog 3, showing only its title and
 * description and clearing artist, album, year and Shoutcast text.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_38093663ad$18 implements Runnable {

    final Audioplayer_1593095999_38093663ad this$0;

    final AudioItem item;

    Audioplayer_1593095999_38093663ad$18(
            Audioplayer_1593095999_38093663ad this$0, AudioItem item) {
        this.this$0 = this$0;
        this.item = item;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        this$0.resetPlaybackViews();
        // Here progress updates stop before the fields are filled, while the TrackInfoCallback
        // path stops them only after the views refresh.
        this$0.stopProgressUpdates();
        this$0.trackInfoTitle = item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = item.description;
        this$0.refreshTrackViews();
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }

}
