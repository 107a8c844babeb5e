/*
 * Opens track-info dialog 2 for an audio item without any fetched metadata: it removes progress
 * dialog 3, sets the item title and path, clears title, artist, album and comment, sets
 * trackInfoShown and shows the dialog. Unlike the TrackInfo callback, it calls access$5500 before
 * filling the fields.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_ed5e237e5f$18 implements Runnable {

    final Audioplayer_1593095999_ed5e237e5f owner;
    final AudioItem audioItem;

    Audioplayer_1593095999_ed5e237e5f$18(Audioplayer_1593095999_ed5e237e5f owner, AudioItem audioItem) {
        this.owner = owner;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        // dialog 3: progress, dialog 2: track info
        owner.removeDialog(3);
        Audioplayer_1593095999_ed5e237e5f.access$5300(owner);
        Audioplayer_1593095999_ed5e237e5f.access$5500(owner);
        owner.infoItemTitle = audioItem.title;
        owner.infoTitle = "";
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoComment = "";
        owner.infoPath = audioItem.path;
        Audioplayer_1593095999_ed5e237e5f.access$5100(owner);
        owner.trackInfoShown = true;
        owner.showDialog(2);
    }
}
