/*
 * Passes the resolved stream info for its audio item on to the owning activity, and keeps a
 * message as the owner's lastMessage only when the code is -3 or -1.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_2d575e0b01$16 implements StreamResolver.Listener {
  final Audioplayer_1593095999_2d575e0b01 owner;
  
  final AudioItem item;
  
  Audioplayer_1593095999_2d575e0b01$16(Audioplayer_1593095999_2d575e0b01 activity, AudioItem audioItem) {
    owner = activity;
    item = audioItem;
  }
  
  @Override
  public final void onResolved(StreamInfo streamInfo) {
    Audioplayer_1593095999_2d575e0b01.access$3300(owner, item, streamInfo);
  }
  
  @Override
  public final void onMessage(String message, int code) {
    if (code != -3 && code != -1)
      return; 
    this.owner.lastMessage = message;
  }
}
