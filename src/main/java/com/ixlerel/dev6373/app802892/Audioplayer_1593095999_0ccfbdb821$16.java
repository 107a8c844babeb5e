/*
 * Result listener for a ShoutcastInfoTask started for one AudioItem: metadata goes back to the
 * outer class together with that item, and some error pages are kept.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_0ccfbdb821$16
  implements ShoutcastInfoTask.ResultListener
{
  final Audioplayer_1593095999_0ccfbdb821 outer;
  final AudioItem item;
  
  Audioplayer_1593095999_0ccfbdb821$16(Audioplayer_1593095999_0ccfbdb821 outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }
  
  @Override
  public final void onMetadata(StreamMetadata metadata)
  {
    Audioplayer_1593095999_0ccfbdb821.access$3300(this.outer, this.item, metadata);
  }
  
  @Override
  public final void onError(String html, int errorType)
  {
    // Only error types -3 and -1 store the returned HTML in lastBadHtml; other error types are
    // ignored.
    if ((errorType == -3) || (errorType == -1)) {
      this.outer.lastBadHtml = html;
    }
  }
}
