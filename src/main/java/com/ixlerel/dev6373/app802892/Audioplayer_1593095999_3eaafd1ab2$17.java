/*
 * Callback for one item's track info: it removes dialog 3 and calls access$5300, then fills the
 * activity's trackInfo fields, with title and description from the item and artist, album and year
 * from trackInfo, or empty strings when trackInfo is null. It clears the Shoutcast field, calls
 * access$5100, sets showingTrackInfo, and calls access$5500 before showing dialog 2.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_3eaafd1ab2$17 implements TrackInfoCallback {
   final Audioplayer_1593095999_3eaafd1ab2 this$0;
   final AudioItem val$item;

   Audioplayer_1593095999_3eaafd1ab2$17(Audioplayer_1593095999_3eaafd1ab2 activity, AudioItem item) {
      this.this$0 = activity;
      this.val$item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo trackInfo) {
      this.this$0.removeDialog(3);
      Audioplayer_1593095999_3eaafd1ab2.access$5300(this.this$0);
      this.this$0.trackInfoTitle = this.val$item.title;
      if(trackInfo != null) {
         this.this$0.trackInfoArtist = trackInfo.artist;
         this.this$0.trackInfoAlbum = trackInfo.album;
         this.this$0.trackInfoYear = trackInfo.year;
      } else {
         this.this$0.trackInfoArtist = "";
         this.this$0.trackInfoAlbum = "";
         this.this$0.trackInfoYear = "";
      }

      this.this$0.trackInfoShoutcast = "";
      this.this$0.trackInfoDescription = this.val$item.description;
      Audioplayer_1593095999_3eaafd1ab2.access$5100(this.this$0);
      this.this$0.showingTrackInfo = true;
      Audioplayer_1593095999_3eaafd1ab2.access$5500(this.this$0);
      this.this$0.showDialog(2);
   }
}
