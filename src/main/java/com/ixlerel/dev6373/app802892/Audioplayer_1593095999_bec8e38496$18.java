/*
 * Fills the player's track-info fields from the item alone, leaving artist, album, year and
 * shoutcast text blank, then shows dialog 2 after removing dialog 3.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_bec8e38496$18
implements Runnable {

    final Audioplayer_1593095999_bec8e38496 audioplayer;

    final AudioItem item;

    Audioplayer_1593095999_bec8e38496$18(Audioplayer_1593095999_bec8e38496 audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    /**
     * Shows the track info dialog with only the item's own title and description.
     */
    @Override
    public final void run() {
        audioplayer.removeDialog(3);
        Audioplayer_1593095999_bec8e38496.access$5300(audioplayer);
        Audioplayer_1593095999_bec8e38496.access$5500(audioplayer);
        audioplayer.trackInfoTitle = this.item.title;
        audioplayer.trackInfoArtist = "";
        audioplayer.trackInfoAlbum = "";
        audioplayer.trackInfoYear = "";
        audioplayer.trackInfoShoutcast = "";
        audioplayer.trackInfoDescription = this.item.description;

        Audioplayer_1593095999_bec8e38496.access$5100(audioplayer);
        // The flag is set before showDialog, in the same order as the callback path that fills in
        // retrieved track info.
        audioplayer.showingTrackInfo = true;

        audioplayer.showDialog(2);
    }
}
