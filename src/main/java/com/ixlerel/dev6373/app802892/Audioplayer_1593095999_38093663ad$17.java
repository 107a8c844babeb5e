/*
 * Callback that fills the outer activity's track-info fields for one item, refreshes its views and
 * opens dialog 2 after removing dialog 3.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_38093663ad$17 implements TrackInfoCallback {

    final Audioplayer_1593095999_38093663ad this$0;

    final AudioItem item;

    Audioplayer_1593095999_38093663ad$17(
            Audioplayer_1593095999_38093663ad this$0, AudioItem item) {
        this.this$0 = this$0;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(final TrackInfo info) {
        this$0.removeDialog(3);
        this$0.resetPlaybackViews();
        this$0.trackInfoTitle = item.title;
        // A null info still opens the dialog, with artist, album and year set to empty strings so
        // no values from an earlier track remain.
        if (info != null) {
            this$0.trackInfoArtist = info.artist;
            this$0.trackInfoAlbum = info.album;
            this$0.trackInfoYear = info.year;
        } else {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        // On this path the Shoutcast text is always empty, and title and description always come
        // from the item, never from info.
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = item.description;
        this$0.refreshTrackViews();
        this$0.showingTrackInfo = true;
        this$0.stopProgressUpdates();
        this$0.showDialog(2);
    }

}
