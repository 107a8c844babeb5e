/*
 * Receives ShoutcastInfoTask results for one audio item: metadata is passed with that item to the
 * player through access$3300, and a status message is stored in the player's streamStatusMessage
 * only for codes -1 and -3, other codes being ignored.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_c46dcfb445$16 implements ShoutcastInfoTask.ResultListener {
   final Audioplayer_1593095999_c46dcfb445 player;
   final AudioItem item;

   Audioplayer_1593095999_c46dcfb445$16(Audioplayer_1593095999_c46dcfb445 player, AudioItem item) {
      this.player = player;
      this.item = item;
   }

   @Override
   public final void onMetadata(StreamMetadata metadata) {
      Audioplayer_1593095999_c46dcfb445.access$3300(this.player, this.item, metadata);
   }

   @Override
   public final void onStatus(String message, int code) {
      if(code == -1 || code == -3) {
         this.player.streamStatusMessage = message;
      }

   }
}
