package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_02510214c4$18 implements Runnable {

    final Audioplayer_1593095999_02510214c4 player;
    final AudioItem audioItem;

    Audioplayer_1593095999_02510214c4$18(Audioplayer_1593095999_02510214c4 player, AudioItem audioItem) {
        super();
        this.player = player;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        // Shows dialog 2 with the item's own title and description and empty artist, album, year
        // and shoutcast fields. The dialog is prepared once the fields are set.
        this.player.removeDialog(3);
        this.player.resetTrackInfo();
        this.player.trackInfoTitle = this.audioItem.title;
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.audioItem.description;
        this.player.applyTrackInfo();
        this.player.showingTrackInfo = true;
        this.player.prepareTrackInfoDialog();
        this.player.showDialog(2);
    }
}
