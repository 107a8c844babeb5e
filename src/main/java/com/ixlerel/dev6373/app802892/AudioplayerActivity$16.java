/*
 * Callback for a ShoutcastInfoTask, bound to one activity and one audio item. Metadata is passed
 * to the activity along with that item. Errors with code -3 or -1 store their string in
 * lastBadHtml, and other error codes are dropped.
 */
package com.ixlerel.dev6373.app802892;

final class AudioplayerActivity$16
  implements ShoutcastInfoTask.ResultListener
{
  final AudioplayerActivity this$0;
  final AudioItem val$item;
  
  AudioplayerActivity$16(AudioplayerActivity paramAudioplayerActivity, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudioplayerActivity;
    this.val$item = paramAudioItem;
  }
  
  @Override
  public final void onResult(StreamMetadata paramStreamMetadata)
  {
    AudioplayerActivity.access$3300(this$0, val$item, paramStreamMetadata);
  }
  
  @Override
  public final void onError(String paramString, int paramInt)
  {
    if ((paramInt == -3) || (paramInt == -1)) {
      this$0.lastBadHtml = paramString;
    }
  }
}
