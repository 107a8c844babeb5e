/*
 * Shows the track info dialog for an item with no tag data. It dismisses dialog 3, restarts the
 * seek timer, and fills the owner's info fields from the item with blank artist, album, year and
 * Shoutcast text. It then starts a Shoutcast-only lookup and shows dialog 2.
 */
package com.ixlerel.dev6373.app802892;

final class ShowEmptyTrackInfoRunnable implements Runnable {
    final Audioplayer_1593095999_50e80feda9 owner;
    final AudioItem item;

    ShowEmptyTrackInfoRunnable(Audioplayer_1593095999_50e80feda9 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.clearSeekTimer();
        owner.startSeekTimer();
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoYear = "";
        owner.infoShoutcast = "";
        owner.infoDescription = item.description;
        owner.loadShoutcastInfoOnly(item);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
