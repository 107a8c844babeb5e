/*
 * Fills the player's info fields for one item using only its title and description, with artist,
 * album, genre and comment left blank. It then replaces dialog 3 with dialog 2.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_6855e8fd23$18 implements Runnable {
   final Audioplayer_1593095999_6855e8fd23 outer;
   final AudioItem val$item;

   Audioplayer_1593095999_6855e8fd23$18(final Audioplayer_1593095999_6855e8fd23 player, final AudioItem item) {
      this.outer = player;
      this.val$item = item;
   }

   @Override
   public final void run() {
      this.outer.removeDialog(3);
      Audioplayer_1593095999_6855e8fd23.access$5300(this.outer);
      // Here access$5500 runs before the fields are filled, while the track-info callback calls it
      // after.
      Audioplayer_1593095999_6855e8fd23.access$5500(this.outer);
      this.outer.infoTitle = this.val$item.title;
      this.outer.infoArtist = "";
      this.outer.infoAlbum = "";
      this.outer.infoGenre = "";
      this.outer.infoComment = "";
      this.outer.infoDescription = this.val$item.description;
      Audioplayer_1593095999_6855e8fd23.access$5100(this.outer);
      this.outer.infoDialogChanged = true;
      this.outer.showDialog(2);
   }
}
