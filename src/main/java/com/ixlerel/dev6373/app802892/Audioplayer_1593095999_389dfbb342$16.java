/*
 * Listens for Shoutcast info lookups for one audio item: it passes metadata to the player and
 * keeps the error HTML for some error codes.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_389dfbb342$16
  implements ShoutcastInfoTask.ResultListener
{
  final Audioplayer_1593095999_389dfbb342 audioplayer;
  final AudioItem item;

  Audioplayer_1593095999_389dfbb342$16(Audioplayer_1593095999_389dfbb342 audioplayer, AudioItem item) {
    this.audioplayer = audioplayer;
    this.item = item;
  }
  
  @Override
  public final void onError(String html, int errorCode)
  {
    // Only codes -3 and -1 keep the HTML. Other error codes are ignored.
    if ((errorCode == -3) || (errorCode == -1)) {
      audioplayer.shoutcastErrorResponse = html;
    }
  }
  
  @Override
  public final void onMetadata(StreamMetadata metaData) {
    Audioplayer_1593095999_389dfbb342.access$3300(audioplayer, item, metaData);
  }
}
