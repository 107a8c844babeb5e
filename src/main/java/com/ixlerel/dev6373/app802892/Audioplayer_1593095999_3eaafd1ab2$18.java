/*
 * Runnable that shows the track info dialog with only the item's title and description, leaving
 * artist, album, year and Shoutcast empty. Unlike the callback with track info, it calls
 * access$5500 before the fields are filled, right after removing dialog 3 and calling access$5300.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_3eaafd1ab2$18 implements Runnable {
   final Audioplayer_1593095999_3eaafd1ab2 this$0;
   final AudioItem val$item;

   Audioplayer_1593095999_3eaafd1ab2$18(Audioplayer_1593095999_3eaafd1ab2 activity, AudioItem item) {
      this.this$0 = activity;
      this.val$item = item;
   }

   @Override
   public final void run() {
      this.this$0.removeDialog(3);
      Audioplayer_1593095999_3eaafd1ab2.access$5300(this.this$0);
      Audioplayer_1593095999_3eaafd1ab2.access$5500(this.this$0);
      this.this$0.trackInfoTitle = this.val$item.title;
      this.this$0.trackInfoArtist = "";
      this.this$0.trackInfoAlbum = "";
      this.this$0.trackInfoYear = "";
      this.this$0.trackInfoShoutcast = "";
      this.this$0.trackInfoDescription = this.val$item.description;
      Audioplayer_1593095999_3eaafd1ab2.access$5100(this.this$0);
      this.this$0.showingTrackInfo = true;
      this.this$0.showDialog(2);
   }
}
