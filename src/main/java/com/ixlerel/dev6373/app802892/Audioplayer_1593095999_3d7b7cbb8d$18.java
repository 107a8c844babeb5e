/*
 * Runnable tied to one AudioItem that does what the track-info callback does with no track info:
 * it clears artist, album, genre and comment, sets the title and url from the item, marks the
 * track changed, and shows dialog 2.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_3d7b7cbb8d$18 implements Runnable {
    final AudioItem val$item;
    final Audioplayer_1593095999_3d7b7cbb8d this$0;

    Audioplayer_1593095999_3d7b7cbb8d$18(Audioplayer_1593095999_3d7b7cbb8d this$0, AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);

        Audioplayer_1593095999_3d7b7cbb8d.access$5300(this.this$0);
        // Here access$5500 runs before the fields are set, while the track-info callback calls it
        // after access$5100.
        Audioplayer_1593095999_3d7b7cbb8d.access$5500(this.this$0);

        this.this$0.dialogTitle = this.val$item.title;
        this.this$0.dialogArtist = "";
        this.this$0.dialogAlbum = "";
        this.this$0.dialogGenre = "";
        this.this$0.dialogComment = "";
        this.this$0.dialogUrl = this.val$item.url;
        Audioplayer_1593095999_3d7b7cbb8d.access$5100(this.this$0);
        this.this$0.trackChanged = true;
        this.this$0.showDialog(2);
    }
}
