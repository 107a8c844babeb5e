/*
 * Shows an item's tag data in the owner's info dialog. It dismisses dialog 3 and stops the seek
 * timer, then copies artist, album and year from the TrackInfo, or blanks them when info is null.
 * Title and description come from the item, and the Shoutcast text is cleared before a
 * Shoutcast-only lookup starts. Finally it restarts the seek timer and shows dialog 2.
 */
package com.ixlerel.dev6373.app802892;

final class TrackInfoDialogListener implements TrackInfoListener {
    final Audioplayer_1593095999_50e80feda9 owner;
    final AudioItem item;

    TrackInfoDialogListener(Audioplayer_1593095999_50e80feda9 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.owner.removeDialog(3);
        this.owner.clearSeekTimer();
        this.owner.infoTitle = this.item.title;
        if (info != null) {
            this.owner.infoArtist = info.artist;
            this.owner.infoAlbum = info.album;
            this.owner.infoYear = info.year;
        } else {
            this.owner.infoArtist = "";
            this.owner.infoAlbum = "";
            this.owner.infoYear = "";
        }
        this.owner.infoShoutcast = "";
        this.owner.infoDescription = this.item.description;
        this.owner.loadShoutcastInfoOnly(this.item);
        this.owner.showingTrackInfo = true;
        this.owner.startSeekTimer();
        this.owner.showDialog(2);
    }
}
