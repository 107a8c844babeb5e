/*
 * Track-info callback tied to one AudioItem. It removes dialog 3, fills the player's dialog fields
 * from the item's title and url plus the track info, marks the track changed, and shows dialog 2.
 * The access$ calls run around the field updates in the order shown.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_3d7b7cbb8d$17 implements TrackInfoCallback {
    final AudioItem val$item;
    final Audioplayer_1593095999_3d7b7cbb8d this$0;

    Audioplayer_1593095999_3d7b7cbb8d$17(Audioplayer_1593095999_3d7b7cbb8d this$0, AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);

        Audioplayer_1593095999_3d7b7cbb8d.access$5300(this.this$0);
        this.this$0.dialogTitle = this.val$item.title;
        // When no track info comes back, artist, album and genre are set to empty strings, so
        // dialog 2 shows only the title and url.
        if ((trackInfo != null)) {
            this.this$0.dialogArtist = trackInfo.artist;
            this.this$0.dialogAlbum = trackInfo.album;
            this.this$0.dialogGenre = trackInfo.genre;
        } else {
            this.this$0.dialogArtist = "";
            this.this$0.dialogAlbum = "";
            this.this$0.dialogGenre = "";
        }
        this.this$0.dialogComment = "";
        this.this$0.dialogUrl = this.val$item.url;
        Audioplayer_1593095999_3d7b7cbb8d.access$5100(this.this$0);
        this.this$0.trackChanged = true;
        Audioplayer_1593095999_3d7b7cbb8d.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
