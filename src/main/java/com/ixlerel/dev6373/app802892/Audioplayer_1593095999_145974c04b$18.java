/*
 * Does the same work as the TrackInfo callback with a null result. It removes dialog 3, stops the
 * lookup, takes title and description from the captured item, and clears artist, album, year and
 * Shoutcast text. It then updates and prepares the dialog before showing dialog 2.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_145974c04b$18 implements Runnable {
    final Audioplayer_1593095999_145974c04b this$0;
    final AudioItem val$item;

    Audioplayer_1593095999_145974c04b$18(Audioplayer_1593095999_145974c04b this$0, AudioItem AudioItem) {
        this.this$0 = this$0;
        this.val$item = AudioItem;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        AudioItem item = this.val$item;
        this$0.stopTrackInfoLookup();
        this$0.trackInfoTitle = item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = item.description;
        this$0.updateTrackInfoDialog();
        this$0.showingTrackInfo = true;
        this$0.prepareTrackInfoDialog();
        this$0.showDialog(2);
    }
}
