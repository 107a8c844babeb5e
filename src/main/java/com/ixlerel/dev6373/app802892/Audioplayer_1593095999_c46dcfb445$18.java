/*
 * Runnable that removes dialog 3 and shows dialog 2 with only the item's title and URL, blanking
 * artist, album, genre and comment. Unlike the listener path, access$5500 runs here before the
 * fields are filled rather than after access$5100.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_c46dcfb445$18 implements Runnable {
   final Audioplayer_1593095999_c46dcfb445 player;
   final AudioItem item;

   Audioplayer_1593095999_c46dcfb445$18(Audioplayer_1593095999_c46dcfb445 player, AudioItem item) {
      this.player = player;
      this.item = item;
   }

   @Override
   public final void run() {
      this.player.removeDialog(3);
      Audioplayer_1593095999_c46dcfb445.access$5300(this.player);
      Audioplayer_1593095999_c46dcfb445.access$5500(this.player);
      this.player.trackInfoTitle = this.item.title;
      this.player.trackInfoArtist = "";
      this.player.trackInfoAlbum = "";
      this.player.trackInfoGenre = "";
      this.player.trackInfoComment = "";
      this.player.trackInfoUrl = this.item.url;
      Audioplayer_1593095999_c46dcfb445.access$5100(this.player);
      this.player.trackInfoRequested = true;
      this.player.showDialog(2);
   }
}
