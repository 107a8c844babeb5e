/*
 * Track-info callback for one AudioItem. It closes dialog 3 and calls access$5300. It then fills
 * the activity's trackInfo fields from the item's title and description and, when present, the
 * TrackInfo's artist, album and year. Finally it calls access$5100, sets trackInfoReady, calls
 * access$5500 and shows dialog 2.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_e1f6ea9bd0$17 implements TrackInfoCallback {
    final Audioplayer_1593095999_e1f6ea9bd0 outer_Audioplayer_1593095999_e1f6ea9bd0;
    final AudioItem audioItem;

    Audioplayer_1593095999_e1f6ea9bd0$17(Audioplayer_1593095999_e1f6ea9bd0 activity, AudioItem item) {
        outer_Audioplayer_1593095999_e1f6ea9bd0 = activity;
        audioItem = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo ti) {
        outer_Audioplayer_1593095999_e1f6ea9bd0.removeDialog(3);
        Audioplayer_1593095999_e1f6ea9bd0.access$5300(outer_Audioplayer_1593095999_e1f6ea9bd0);
        outer_Audioplayer_1593095999_e1f6ea9bd0.trackInfoTitle = audioItem.title;
        // A null TrackInfo leaves artist, album and year as empty strings, so nothing from an
        // earlier track is shown.
        if (ti != null) {
            outer_Audioplayer_1593095999_e1f6ea9bd0.trackInfoArtist = ti.artist;
            outer_Audioplayer_1593095999_e1f6ea9bd0.trackInfoAlbum = ti.album;
            outer_Audioplayer_1593095999_e1f6ea9bd0.trackInfoYear = ti.year;
        } else {
            outer_Audioplayer_1593095999_e1f6ea9bd0.trackInfoArtist = "";
            outer_Audioplayer_1593095999_e1f6ea9bd0.trackInfoAlbum = "";
            outer_Audioplayer_1593095999_e1f6ea9bd0.trackInfoYear = "";
        }
        // The genre is always cleared, because neither source supplies one here.
        outer_Audioplayer_1593095999_e1f6ea9bd0.trackInfoGenre = "";
        outer_Audioplayer_1593095999_e1f6ea9bd0.trackInfoDescription = audioItem.description;
        Audioplayer_1593095999_e1f6ea9bd0.access$5100(outer_Audioplayer_1593095999_e1f6ea9bd0);
        // trackInfoReady is set only after every field is written and before showDialog(2), so the
        // dialog reads a complete set.
        outer_Audioplayer_1593095999_e1f6ea9bd0.trackInfoReady = true;
        Audioplayer_1593095999_e1f6ea9bd0.access$5500(outer_Audioplayer_1593095999_e1f6ea9bd0);
        outer_Audioplayer_1593095999_e1f6ea9bd0.showDialog(2);
    }
}
