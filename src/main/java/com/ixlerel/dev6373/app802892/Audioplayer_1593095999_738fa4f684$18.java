/*
 * Runnable that removes dialog 3, fills the activity's info fields with the captured item's title
 * and location and empty strings for the rest, then shows dialog 2.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_738fa4f684$18 implements Runnable {
    final Audioplayer_1593095999_738fa4f684 this$0;
    final AudioItem val$item;

    Audioplayer_1593095999_738fa4f684$18(Audioplayer_1593095999_738fa4f684 activity, AudioItem item) {
        this$0 = activity;
        val$item = item;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        // Here access$5500 runs before the fields are set, whereas the TrackInfo callback runs it
        // after setting infoDialogShown.
        Audioplayer_1593095999_738fa4f684.access$5300(this$0);
        Audioplayer_1593095999_738fa4f684.access$5500(this$0);
        this$0.infoItemTitle = val$item.title;
        this$0.infoArtist = "";
        this$0.infoTitle = "";
        this$0.infoAlbum = "";
        this$0.infoComment = "";
        this$0.infoLocation = val$item.location;
        Audioplayer_1593095999_738fa4f684.access$5100(this$0);
        this$0.infoDialogShown = true;
        this$0.showDialog(2);
    }
}
