/*
 * Fills the activity's track-info fields from a lookup result for one audio item, then shows
 * dialog 2.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_fb9acb4b88$17 implements TrackInfoCallback {
    final Audioplayer_1593095999_fb9acb4b88 outer;
    final AudioItem item;

    Audioplayer_1593095999_fb9acb4b88$17(Audioplayer_1593095999_fb9acb4b88 activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Removing dialog 3 and the pending trackInfoRunnable first means a later timeout path
        // does not also run.
        this.outer.removeDialog(3);
        this.outer.trackInfoHandler.removeCallbacks(this.outer.trackInfoRunnable);
        this.outer.trackInfoTitle = this.item.title;
        // A null result still opens the dialog, with the title and description set and the artist,
        // album and year left empty.
        if (trackInfo != null) {
            this.outer.trackInfoArtist = trackInfo.artist;
            this.outer.trackInfoAlbum = trackInfo.album;
            this.outer.trackInfoYear = trackInfo.year;
        } else {
            this.outer.trackInfoArtist = "";
            this.outer.trackInfoAlbum = "";
            this.outer.trackInfoYear = "";
        }
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        // Every field is set before ensureTrackInfoSize and showDialog(2), so both see the new
        // values.
        this.outer.ensureTrackInfoSize();
        this.outer.showingTrackInfo = true;
        this.outer.dismissToast();
        this.outer.showDialog(2);
    }
}
