/*
 * Result listener for a stream info request about one item: on success it hands the item and the
 * loaded info to the owner, and on error codes -3 or -1 it keeps the returned text in the owner's
 * lastBadHtml.
 */
package com.ixlerel.dev6373.app802892;

final class StreamInfoResultListener
  implements StreamInfoTask.ResultListener
{
  final Audioplayer_1593095999_8e1f069850 owner;
  final AudioItem item;

  StreamInfoResultListener(Audioplayer_1593095999_8e1f069850 paramAudioplayer_1593095999_8e1f069850, AudioItem paramAudioItem)
  {
    owner = paramAudioplayer_1593095999_8e1f069850;
    item = paramAudioItem;
  }

  @Override
  public final void onError(String paramString, int paramInt)
  {
    // All other error codes are ignored and leave lastBadHtml unchanged.
    if ((paramInt == -3) || (paramInt == -1))
      owner.lastBadHtml = paramString;
  }

  @Override
  public final void onInfoLoaded(ShoutcastInfo paramShoutcastInfo)
  {
    Audioplayer_1593095999_8e1f069850.access$3300(owner, item, paramShoutcastInfo);
  }
}
