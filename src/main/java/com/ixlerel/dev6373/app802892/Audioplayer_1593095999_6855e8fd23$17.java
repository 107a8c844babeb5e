/*
 * Receives track info for one item and fills the player's info fields from it and from the item.
 * It then replaces dialog 3 with dialog 2.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_6855e8fd23$17 implements TrackInfoCallback {
   final Audioplayer_1593095999_6855e8fd23 outer;
   final AudioItem val$item;

   Audioplayer_1593095999_6855e8fd23$17(final Audioplayer_1593095999_6855e8fd23 player, final AudioItem item) {
      this.outer = player;
      this.val$item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo info) {
      this.outer.removeDialog(3);
      Audioplayer_1593095999_6855e8fd23.access$5300(this.outer);
      this.outer.infoTitle = this.val$item.title;
      // A null result still shows the dialog, with empty artist, album and genre. Title and
      // description always come from the item.
      if(info != null) {
         this.outer.infoArtist = info.artist;
         this.outer.infoAlbum = info.album;
         this.outer.infoGenre = info.genre;
      } else {
         this.outer.infoArtist = "";
         this.outer.infoAlbum = "";
         this.outer.infoGenre = "";
      }

      this.outer.infoComment = "";
      this.outer.infoDescription = this.val$item.description;
      Audioplayer_1593095999_6855e8fd23.access$5100(this.outer);
      // The changed flag is set before showDialog(2) is called.
      this.outer.infoDialogChanged = true;
      Audioplayer_1593095999_6855e8fd23.access$5500(this.outer);
      this.outer.showDialog(2);
   }
}
