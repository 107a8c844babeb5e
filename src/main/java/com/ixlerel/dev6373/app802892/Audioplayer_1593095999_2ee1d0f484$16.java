/*
 * Receives the result of a ShoutcastInfoTask lookup for one AudioItem on behalf of the
 * Audioplayer_1593095999_2ee1d0f484 activity. It passes the item and the metadata to access$3300
 * and keeps some error messages.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_2ee1d0f484$16
  implements ShoutcastInfoTask.ResultListener
{
  final Audioplayer_1593095999_2ee1d0f484 this$0;
  final AudioItem val$item;

  Audioplayer_1593095999_2ee1d0f484$16(Audioplayer_1593095999_2ee1d0f484 activity, AudioItem item)
  {
    this.this$0 = activity;
    this.val$item = item;
  }

  @Override
  public final void onError(String message, int code)
  {
    // Only codes -3 and -1 store the message in streamInfoError; any other code is dropped.
    if ((code == -3) || (code == -1))
      this.this$0.streamInfoError = message;
  }

  @Override
  public final void onResult(StreamMetadata metadata)
  {
    Audioplayer_1593095999_2ee1d0f484.access$3300(this.this$0, this.val$item, metadata);
  }
}
