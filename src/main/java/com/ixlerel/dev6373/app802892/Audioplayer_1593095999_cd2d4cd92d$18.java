/*
 * Shows dialog 2 for one AudioItem with only its title and location, and clears artist, album,
 * comment and details. Before that, it removes dialog 3 and calls access$5300 and access$5500.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_cd2d4cd92d$18 implements Runnable {
    final Audioplayer_1593095999_cd2d4cd92d this$0;
    final AudioItem val$item;

    Audioplayer_1593095999_cd2d4cd92d$18(Audioplayer_1593095999_cd2d4cd92d activity, AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }

    @Override
    public final void run() {
        Audioplayer_1593095999_cd2d4cd92d activity = this.this$0;
        activity.removeDialog(3);
        Audioplayer_1593095999_cd2d4cd92d.access$5300(this.this$0);
        Audioplayer_1593095999_cd2d4cd92d.access$5500(this.this$0);
        // Every info field is reassigned, so nothing from an item shown earlier remains.
        this.this$0.infoTitle = this.val$item.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoComment = "";
        this.this$0.infoDetails = "";
        this.this$0.infoLocation = this.val$item.location;
        Audioplayer_1593095999_cd2d4cd92d.access$5100(this.this$0);
        this.this$0.infoDialogShown = true;
        this.this$0.showDialog(2);
    }
}
