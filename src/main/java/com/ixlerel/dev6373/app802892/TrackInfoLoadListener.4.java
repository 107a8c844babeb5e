/*
 * Fills the owner's info fields from the loaded TrackInfo and the item's title and description,
 * then shows dialog 2. Dialog 3 is removed first, and the loading dialog is dismissed just before
 * dialog 2 is shown.
 */
package com.ixlerel.dev6373.app802892;

final class TrackInfoLoadListener implements TrackInfoListener {

    final Audioplayer_1593095999_82d89dd921 owner;

    final AudioItem item;

    TrackInfoLoadListener(Audioplayer_1593095999_82d89dd921 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo info) {
        owner.removeDialog(3);
        owner.showLoadingDialog();
        owner.infoTitle = item.title;
        // A null info clears artist, album and year, so values left from an earlier track are not
        // shown.
        if (info != null) {
            owner.infoArtist = info.artist;
            owner.infoAlbum = info.album;
            owner.infoYear = info.year;
        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoYear = "";
        }
        owner.infoShoutcast = "";
        owner.infoDescription = item.description;
        owner.showInfo();
        owner.showingTrackInfo = true;
        owner.dismissLoadingDialog();
        owner.showDialog(2);
    }
}
