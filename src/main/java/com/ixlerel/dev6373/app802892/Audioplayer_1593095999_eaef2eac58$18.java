/*
 * Fills the player's track-info fields from the item alone, blanking artist, album, year and
 * shoutcast text, then removes dialog 3 and shows dialog 2. This matches the null-result path of
 * the track info callback.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_eaef2eac58$18
        implements Runnable {
    final Audioplayer_1593095999_eaef2eac58 audioplayer;
    final AudioItem item;

    Audioplayer_1593095999_eaef2eac58$18(Audioplayer_1593095999_eaef2eac58 audioplayer1, AudioItem audioitem) {
        audioplayer = audioplayer1;
        item = audioitem;
    }

    @Override
    public final void run() {
        audioplayer.removeDialog(3);
        audioplayer.resetTrackInfoDialog();
        audioplayer.trackInfoTitle = item.title;
        audioplayer.trackInfoArtist = "";
        audioplayer.trackInfoAlbum = "";
        audioplayer.trackInfoYear = "";
        audioplayer.trackInfoShoutcast = "";
        audioplayer.trackInfoDescription = item.description;
        audioplayer.refreshTrackInfo();
        audioplayer.trackInfoReady = true;
        audioplayer.prepareTrackInfoDialog();
        audioplayer.showDialog(2);
    }
}
