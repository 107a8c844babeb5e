/*
 * Callback for a Shoutcast info request tied to one AudioItem: a result is passed with the item to
 * loadStreamMetadata on the outer object, and an error with code -3 or -1 stores its message in
 * streamError; any other error is ignored.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_5d8a1b8271$16 implements ShoutcastInfoFetcher.ResultListener
{
  final Audioplayer_1593095999_5d8a1b8271 this$0;
  final AudioItem item;

  Audioplayer_1593095999_5d8a1b8271$16(Audioplayer_1593095999_5d8a1b8271 this$0, AudioItem item)
  {
    this.this$0 = this$0;
    this.item = item;
  }

  @Override
  public final void onResult(ShoutcastInfo info)
  {
     Audioplayer_1593095999_5d8a1b8271.loadStreamMetadata(this$0, item, info);
  }

  @Override
  public final void onError(String message, int code)
  {
    if ((code == -3) || (code == -1))
      this$0.streamError = message;
  }
}
