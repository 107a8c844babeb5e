/*
 * Shows the owner's info dialog 2 for an item that has no track info: the title and description
 * come from the item, and artist, album, year and shoutcast fields are cleared first.
 */
package com.ixlerel.dev6373.app802892;

final class NoTrackInfoRunnable implements Runnable {

    final Audioplayer_1593095999_82d89dd921 owner;

    final AudioItem item;

    NoTrackInfoRunnable(Audioplayer_1593095999_82d89dd921 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.showLoadingDialog();
        owner.dismissLoadingDialog();
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoYear = "";
        owner.infoShoutcast = "";
        owner.infoDescription = item.description;
        owner.showInfo();
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
