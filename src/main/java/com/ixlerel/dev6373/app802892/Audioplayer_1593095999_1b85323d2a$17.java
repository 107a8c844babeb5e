/*
 * Fills the owner's track-info fields from a TrackInfo callback for one AudioItem and then shows
 * the track-info dialog. The title and description always come from the item, while artist, album
 * and year come from the TrackInfo.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_1b85323d2a$17 implements TrackInfoCallback {
    
    final Audioplayer_1593095999_1b85323d2a this$0;
    final AudioItem val$item;
    
    Audioplayer_1593095999_1b85323d2a$17(final Audioplayer_1593095999_1b85323d2a this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    @Override
    public void onTrackInfo(final TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown.
        this.this$0.removeDialog(3);
        Audioplayer_1593095999_1b85323d2a.resetTrackInfo(this.this$0);
        this.this$0.trackInfoTitle = this.val$item.title;
        if (trackInfo != null) {
            this.this$0.trackInfoArtist = trackInfo.artist;
            this.this$0.trackInfoAlbum = trackInfo.album;
            this.this$0.trackInfoYear = trackInfo.year;
        }
        else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        // Every field is assigned before refreshTrackInfo and prepareTrackInfoDialog run, and
        // trackInfoShowing is set between them.
        Audioplayer_1593095999_1b85323d2a.refreshTrackInfo(this.this$0);
        this.this$0.trackInfoShowing = true;
        Audioplayer_1593095999_1b85323d2a.prepareTrackInfoDialog(this.this$0);
        this.this$0.showDialog(2);
    }
}
