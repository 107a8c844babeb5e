/*
 * Receives a ShoutcastInfoTask outcome for one AudioItem on behalf of the player. A result is
 * passed with the item to the player's access$3300.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_84affba43e$16 implements ShoutcastInfoTask.ResultListener {
  final Audioplayer_1593095999_84affba43e audioplayer;
  final AudioItem item;
  Audioplayer_1593095999_84affba43e$16(Audioplayer_1593095999_84affba43e player, AudioItem audioitem) {
    super();
    audioplayer = player;
    item = audioitem;
  }

  @Override
  public final void onResult(ShoutcastInfo info) {
    Audioplayer_1593095999_84affba43e.access$3300(audioplayer, item, info);
  }

  @Override
  public final void onFailure(String s, int i) {
    // Only failure codes -3 and -1 store the failure text in lastBadHtml; any other code is
    // ignored.
    if (i == -3 || i == -1) {
      audioplayer.lastBadHtml = s;
    }
  }
}
