/*
 * Fills the owner's track-info fields for one AudioItem once its TrackInfo arrives. It removes
 * dialog 3, loads the artwork and then shows dialog 2. Title and description always come from the
 * item, not from the TrackInfo.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_6fc896f3e4$17 implements TrackInfoCallback {
    final Audioplayer_1593095999_6fc896f3e4 owner;

    Audioplayer_1593095999_6fc896f3e4$17(Audioplayer_1593095999_6fc896f3e4 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    final AudioItem item;

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        owner.removeDialog(3);
        owner.hideInitialTrackInfo();
        owner.trackInfoTitle = item.title;

        // A null TrackInfo blanks artist, album and year, so the values from a previously shown
        // track are not carried over.
        if (trackInfo != null) {
            owner.trackInfoArtist = trackInfo.artist;
            owner.trackInfoAlbum = trackInfo.album;
            owner.trackInfoYear = trackInfo.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }

        // Shoutcast text is always cleared on this path, whatever TrackInfo contains.
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.loadTrackArtwork();
        owner.showingTrackInfo = true;
        owner.prepareTrackInfoDialog();
        owner.showDialog(2);
    }
}
