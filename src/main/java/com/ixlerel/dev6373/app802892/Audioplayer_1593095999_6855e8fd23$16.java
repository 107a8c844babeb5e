/*
 * Listens for Shoutcast info results for one AudioItem on behalf of the player. It keeps selected
 * status messages on the player and passes metadata back together with the item.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_6855e8fd23$16 implements ShoutcastInfoTask.ResultListener {
   final Audioplayer_1593095999_6855e8fd23 outer;
   final AudioItem val$item;

   Audioplayer_1593095999_6855e8fd23$16(final Audioplayer_1593095999_6855e8fd23 player, final AudioItem item) {
      this.outer = player;
      this.val$item = item;
   }

   @Override
   public final void onStatus(String message, int code) {
      // Only codes -3 and -1 update lastStreamMessage; other codes are ignored.
      if(code == -3 || code == -1) {
         this.outer.lastStreamMessage = message;
      }

   }

   @Override
   public final void onMetadata(StreamMetadata metadata) {
      Audioplayer_1593095999_6855e8fd23.access$3300(this.outer, this.val$item, metadata);
   }
}
