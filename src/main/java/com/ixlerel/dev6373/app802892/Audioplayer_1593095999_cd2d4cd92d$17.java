/*
 * Fills the activity's info fields from one AudioItem and the TrackInfo found for it, then shows
 * dialog 2 with infoDialogShown set. Before that, it removes dialog 3 and calls access$5300.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_cd2d4cd92d$17 implements TrackInfoListener {
    final Audioplayer_1593095999_cd2d4cd92d this$0;
    final AudioItem val$item;

    Audioplayer_1593095999_cd2d4cd92d$17(Audioplayer_1593095999_cd2d4cd92d activity, AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        Audioplayer_1593095999_cd2d4cd92d activity = this.this$0;
        activity.removeDialog(3);
        Audioplayer_1593095999_cd2d4cd92d.access$5300(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        // A null trackInfo blanks artist, album and comment, so values from an item shown earlier
        // are not left in the fields.
        if (trackInfo != null) {
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoAlbum = trackInfo.album;
            this.this$0.infoComment = trackInfo.comment;
        } else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoComment = "";
        }

        // infoDetails is always cleared on this path, whether or not trackInfo is null.
        this.this$0.infoDetails = "";
        this.this$0.infoLocation = this.val$item.location;
        Audioplayer_1593095999_cd2d4cd92d.access$5100(this.this$0);
        this.this$0.infoDialogShown = true;
        Audioplayer_1593095999_cd2d4cd92d.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
