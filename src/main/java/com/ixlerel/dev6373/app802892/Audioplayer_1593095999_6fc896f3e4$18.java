/*
 * Shows track info for one AudioItem using only its title and description. It takes the same steps
 * as the TrackInfo callback, but with artist, album, year and Shoutcast text always blank.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_6fc896f3e4$18 implements Runnable {
    final Audioplayer_1593095999_6fc896f3e4 owner;

    Audioplayer_1593095999_6fc896f3e4$18(Audioplayer_1593095999_6fc896f3e4 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    final AudioItem item;

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.hideInitialTrackInfo();
        owner.trackInfoTitle = item.title;
        // These fields on owner are cleared explicitly so values from an earlier track do not
        // remain.
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.loadTrackArtwork();
        owner.showingTrackInfo = true;
        owner.prepareTrackInfoDialog();
        owner.showDialog(2);
    }
}
