/*
 * Shows dialog 2 for the item with only the title and location filled in and every other field
 * blank, after removing dialog 3; unlike the track-info listener, it calls access$5500 before
 * setting the fields.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_2d575e0b01$18 implements Runnable {
  final Audioplayer_1593095999_2d575e0b01 owner;
  
  final AudioItem item;
  
  Audioplayer_1593095999_2d575e0b01$18(Audioplayer_1593095999_2d575e0b01 activity, AudioItem audioItem) {
    owner = activity;
    item = audioItem;
  }
  
  @Override
  public final void run() {
    owner.removeDialog(3);
    Audioplayer_1593095999_2d575e0b01.access$5300(owner);
    Audioplayer_1593095999_2d575e0b01.access$5500(owner);
    owner.dialogTitle = item.title;
    owner.dialogArtist = "";
    owner.dialogAlbum = "";
    owner.dialogYear = "";
    owner.dialogComment = "";
    owner.dialogLocation = item.location;
    Audioplayer_1593095999_2d575e0b01.access$5100(owner);
    owner.trackInfoRequested = true;
    this.owner.showDialog(2);
  }
}
