/*
 * Passes a StreamInfoTask result for one AudioItem to Audioplayer_1593095999_d79933625d, which
 * shows the track info on success and keeps the returned HTML for two error codes.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_d79933625d$16 implements StreamInfoTask.ResultListener {
  final Audioplayer_1593095999_d79933625d this$0;
  final AudioItem val$item;

  Audioplayer_1593095999_d79933625d$16(Audioplayer_1593095999_d79933625d activity, AudioItem item)
  {
    this$0 = activity;
    val$item = item;
  }
  
  @Override
  public final void onResult(ShoutcastInfo info)
  {
    this.this$0.showTrackInfo(this.val$item, info);
  }
  
  @Override
  public final void onError(String html, int errorCode)
  {
    // Any other error code leaves lastBadHtml unchanged.
    if ((errorCode == -3) || (errorCode == -1)) {
      this.this$0.lastBadHtml = html;
    }
  }
}
