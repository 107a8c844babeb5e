/*
 * Receives track info for one AudioItem and shows the track info dialog: it removes dialog 3,
 * resets the dialog fields, fills title and description from the item and artist, album and year
 * from the result, then updates, prepares and shows dialog 2.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_668a34a92f$17 implements TrackInfoCallback {
  final Audioplayer_1593095999_668a34a92f this$0;
  final AudioItem val$item;

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    this$0.removeDialog(3);

    this$0.resetTrackInfoDialog();
    this$0.trackInfoTitle = val$item.title;
    if (trackInfo != null) {
      this$0.trackInfoArtist = trackInfo.artist;
      this$0.trackInfoAlbum = trackInfo.album;
      this$0.trackInfoYear = trackInfo.year;
    } else {
      this$0.trackInfoArtist = "";
      this$0.trackInfoAlbum = "";
      this$0.trackInfoYear = "";
    }
    
    this$0.trackInfoShoutcast = "";
    this$0.trackInfoDescription = val$item.description;
    
    this$0.updateTrackInfoDialog();
    this$0.showingTrackInfo = true;
    this$0.prepareTrackInfoDialog();
    this$0.showDialog(2);
  }

  Audioplayer_1593095999_668a34a92f$17(Audioplayer_1593095999_668a34a92f audioplayer_1593095999_668a34a92f, AudioItem audioitem) {
    this$0 = audioplayer_1593095999_668a34a92f;
    val$item = audioitem;
  }
}
