/*
 * Listener for one item's ShoutcastInfoTask: metadata is forwarded with that item to access$3300
 * on the activity, and on error codes -3 and -1 the returned HTML is kept in lastBadHtml, while
 * other codes are ignored.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_3eaafd1ab2$16 implements ShoutcastInfoTask.ResultListener {
   final Audioplayer_1593095999_3eaafd1ab2 this$0;
   final AudioItem val$item;

   Audioplayer_1593095999_3eaafd1ab2$16(Audioplayer_1593095999_3eaafd1ab2 activity, AudioItem item) {
      this.this$0 = activity;
      this.val$item = item;
   }

   @Override
   public final void onMetadata(StreamMetadata metadata) {
      Audioplayer_1593095999_3eaafd1ab2.access$3300(this.this$0, this.val$item, metadata);
   }

   @Override
   public final void onError(String html, int code) {
      if(code == -3 || code == -1) {
         this.this$0.lastBadHtml = html;
      }

   }
}
