/*
 * Handles a track-info result for one item: it removes dialog 3, calls access$5300, fills the
 * player's trackInfo fields from the item and the result, calls access$5100, marks the info as
 * requested, calls access$5500 and then shows dialog 2.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_c46dcfb445$17 implements TrackInfoListener {
   final Audioplayer_1593095999_c46dcfb445 player;
   final AudioItem item;

   Audioplayer_1593095999_c46dcfb445$17(Audioplayer_1593095999_c46dcfb445 player, AudioItem item) {
      this.player = player;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo info) {
      this.player.removeDialog(3);
      Audioplayer_1593095999_c46dcfb445.access$5300(this.player);
      this.player.trackInfoTitle = this.item.title;
      // A null result still leads to dialog 2, with artist, album and genre left blank.
      if(info != null) {
         this.player.trackInfoArtist = info.artist;
         this.player.trackInfoAlbum = info.album;
         this.player.trackInfoGenre = info.genre;
      } else {
         this.player.trackInfoArtist = "";
         this.player.trackInfoAlbum = "";
         this.player.trackInfoGenre = "";
      }

      this.player.trackInfoComment = "";
      this.player.trackInfoUrl = this.item.url;
      Audioplayer_1593095999_c46dcfb445.access$5100(this.player);
      this.player.trackInfoRequested = true;
      Audioplayer_1593095999_c46dcfb445.access$5500(this.player);
      this.player.showDialog(2);
   }
}
