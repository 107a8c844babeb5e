/*
 * Fallback that shows dialog 2 with only the AudioItem's title and description, clearing artist,
 * album, year and genre. Unlike the track-info callback, it calls access$5500 before the fields
 * are written rather than after trackInfoReady is set.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_e1f6ea9bd0$18 implements Runnable {
    final Audioplayer_1593095999_e1f6ea9bd0 outer_Audioplayer_1593095999_e1f6ea9bd0;
    final AudioItem audioItem;

    Audioplayer_1593095999_e1f6ea9bd0$18(Audioplayer_1593095999_e1f6ea9bd0 activity, AudioItem item) {
        outer_Audioplayer_1593095999_e1f6ea9bd0 = activity;
        audioItem = item;
    }

    @Override
    public final void run() {
        outer_Audioplayer_1593095999_e1f6ea9bd0.removeDialog(3);
        Audioplayer_1593095999_e1f6ea9bd0.access$5300(outer_Audioplayer_1593095999_e1f6ea9bd0);
        Audioplayer_1593095999_e1f6ea9bd0.access$5500(outer_Audioplayer_1593095999_e1f6ea9bd0);
        outer_Audioplayer_1593095999_e1f6ea9bd0.trackInfoTitle = audioItem.title;
        outer_Audioplayer_1593095999_e1f6ea9bd0.trackInfoArtist = "";
        outer_Audioplayer_1593095999_e1f6ea9bd0.trackInfoAlbum = "";
        outer_Audioplayer_1593095999_e1f6ea9bd0.trackInfoYear = "";
        outer_Audioplayer_1593095999_e1f6ea9bd0.trackInfoGenre = "";
        outer_Audioplayer_1593095999_e1f6ea9bd0.trackInfoDescription = audioItem.description;
        Audioplayer_1593095999_e1f6ea9bd0.access$5100(outer_Audioplayer_1593095999_e1f6ea9bd0);
        // trackInfoReady is set after all fields and access$5100, just before the dialog is shown.
        outer_Audioplayer_1593095999_e1f6ea9bd0.trackInfoReady = true;
        outer_Audioplayer_1593095999_e1f6ea9bd0.showDialog(2);
    }
}
