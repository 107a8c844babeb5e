/*
 * Callback that removes dialog 3, fills the activity's info fields for the captured item from the
 * TrackInfo it receives, and then shows dialog 2.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_738fa4f684$17 implements TrackInfoCallback {
    final Audioplayer_1593095999_738fa4f684 this$0;
    final AudioItem val$item;

    Audioplayer_1593095999_738fa4f684$17(Audioplayer_1593095999_738fa4f684 activity, AudioItem item) {
        this$0 = activity;
        val$item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this$0.removeDialog(3);
        Audioplayer_1593095999_738fa4f684.access$5300(this$0);
        this$0.infoItemTitle = val$item.title;
        // A null info leaves artist, title and album as empty strings; the comment is always
        // emptied, and the title and location always come from the item.
        if (info != null) {
            this$0.infoArtist = info.artist;
            this$0.infoTitle = info.title;
            this$0.infoAlbum = info.album;
        } else {
            this$0.infoArtist = "";
            this$0.infoTitle = "";
            this$0.infoAlbum = "";
        }
        this$0.infoComment = "";
        this$0.infoLocation = val$item.location;
        Audioplayer_1593095999_738fa4f684.access$5100(this$0);
        this$0.infoDialogShown = true;
        Audioplayer_1593095999_738fa4f684.access$5500(this$0);
        this$0.showDialog(2);
    }
}
