/*
 * Fills the owner's dialog fields from the item and the received track info, then marks track info
 * as requested and shows dialog 2 after removing dialog 3.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_2d575e0b01$17 implements TrackInfoListener {
  final Audioplayer_1593095999_2d575e0b01 owner;
  
  final AudioItem item;
  
  Audioplayer_1593095999_2d575e0b01$17(Audioplayer_1593095999_2d575e0b01 activity, AudioItem audioItem) {
    owner = activity;
    item = audioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    owner.removeDialog(3);
    Audioplayer_1593095999_2d575e0b01.access$5300(owner);
    owner.dialogTitle = item.title;
    // Null track info still shows the dialog, with artist, album and year left blank.
    if (trackInfo != null) {
      owner.dialogArtist = trackInfo.artist;
      owner.dialogAlbum = trackInfo.album;
      owner.dialogYear = trackInfo.year;
    } else {
      owner.dialogArtist = "";
      owner.dialogAlbum = "";
      owner.dialogYear = "";
    } 
    this.owner.dialogComment = "";
    this.owner.dialogLocation = this.item.location;
    Audioplayer_1593095999_2d575e0b01.access$5100(owner);
    owner.trackInfoRequested = true;
    Audioplayer_1593095999_2d575e0b01.access$5500(owner);
    this.owner.showDialog(2);
  }
}
