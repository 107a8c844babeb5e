/*
 * Relays a ShoutcastInfoTask outcome for one audio item to the activity, which shows the returned
 * metadata alongside that item.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_ff5af43f20$16 implements ShoutcastInfoTask.ResultListener {
  final Audioplayer_1593095999_ff5af43f20 player;
  final AudioItem item;

  Audioplayer_1593095999_ff5af43f20$16(Audioplayer_1593095999_ff5af43f20 activity, AudioItem aTrack) {
    player = activity;
    item = aTrack;
  }

  @Override
  public final void onResult(StreamMetadata metadata) {
    player.showTrackInfo(item, metadata);
  }

  @Override
  public final void onError(String html, int resCode) {
    // Only result codes -3 and -1 keep the returned html on the activity; other errors are
    // dropped.
    if (resCode == -3 || resCode == -1) {
      player.lastBadHtml = html;
    }
  }
}
