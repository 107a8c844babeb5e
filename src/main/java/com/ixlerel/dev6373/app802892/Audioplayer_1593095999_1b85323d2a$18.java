/*
 * Shows the track-info dialog for one AudioItem when no TrackInfo is available. It uses the same
 * steps as the TrackInfo callback: remove dialog 3, reset and fill the fields, refresh, prepare
 * and show dialog 2.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_1b85323d2a$18 implements Runnable {
    
    final Audioplayer_1593095999_1b85323d2a this$0;
    final AudioItem val$item;
    
    Audioplayer_1593095999_1b85323d2a$18(final Audioplayer_1593095999_1b85323d2a this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    @Override
    public void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1593095999_1b85323d2a.resetTrackInfo(this.this$0);
        this.this$0.trackInfoTitle = this.val$item.title;
        // Artist, album, year and the shoutcast field are all blanked, and only the item's title
        // and description are kept.
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        Audioplayer_1593095999_1b85323d2a.refreshTrackInfo(this.this$0);
        this.this$0.trackInfoShowing = true;
        Audioplayer_1593095999_1b85323d2a.prepareTrackInfoDialog(this.this$0);
        this.this$0.showDialog(2);
    }
}
