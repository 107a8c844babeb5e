/*
 * Listener for one ShoutcastInfoTask request, bound to the activity and the AudioItem it asked
 * about: metadata goes to the activity's onStreamMetadata with that item, and a path error with
 * stream type -3 or -1 stores the URL in lastBadHtml.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_668a34a92f$16 implements ShoutcastInfoTask.ResultListener {
  final Audioplayer_1593095999_668a34a92f this$0;
  final AudioItem val$item;

  @Override
  public final void onResult(StreamMetadata streamMetadata) {
    this$0.onStreamMetadata(val$item, streamMetadata);
  }

  @Override
  public final void onPathError(String streamUrl, int streamType) {
    if (streamType == -3 || streamType == -1) {
      this$0.lastBadHtml = streamUrl;
    }
  }

  Audioplayer_1593095999_668a34a92f$16(Audioplayer_1593095999_668a34a92f audioplayer_1593095999_668a34a92f, AudioItem audioitem) {
    this$0 = audioplayer_1593095999_668a34a92f;
    val$item = audioitem;
  }
}
