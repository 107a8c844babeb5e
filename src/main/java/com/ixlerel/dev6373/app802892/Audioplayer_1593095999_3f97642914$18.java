/*
 * Shows dialog 2 for an item with no track info at all: artist, album, genre and comment are
 * cleared, and title and description come from the item.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_3f97642914$18
        implements Runnable {

    Audioplayer_1593095999_3f97642914$18 (
            Audioplayer_1593095999_3f97642914 paramAudioplayer_1593095999_3f,
            final AudioItem paramAudioItem) {
        audioplayer = paramAudioplayer_1593095999_3f;
        item = paramAudioItem;
    }

    final Audioplayer_1593095999_3f97642914 audioplayer;

    final AudioItem item;

    @Override
    public final void run() {
        audioplayer.removeDialog(3);
        Audioplayer_1593095999_3f97642914.access$5300(audioplayer);
        // This accessor runs here before the fields are set, while the track-info listener calls
        // it only after setting trackInfoShown.
        Audioplayer_1593095999_3f97642914.access$5500(audioplayer);
        audioplayer.infoTitle = item.title;
        audioplayer.infoArtist = "";
        audioplayer.infoAlbum = "";
        audioplayer.infoGenre = "";
        audioplayer.infoComment = "";
        audioplayer.infoDescription = item.description;
        Audioplayer_1593095999_3f97642914.access$5100(audioplayer);
        audioplayer.trackInfoShown = true;
        audioplayer.showDialog(2);
    }

}
