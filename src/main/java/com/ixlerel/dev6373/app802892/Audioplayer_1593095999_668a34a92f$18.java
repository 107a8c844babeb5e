/*
 * Shows the track info dialog for one AudioItem with the same steps as the TrackInfoCallback in
 * $17, but artist, album, year and trackInfoShoutcast are always blank, so only the item's title
 * and description appear.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_668a34a92f$18 implements Runnable {
  final Audioplayer_1593095999_668a34a92f this$0;
  final AudioItem val$item;

  public final void run() {
    this$0.removeDialog(3);

    this$0.resetTrackInfoDialog();
    this$0.trackInfoTitle = val$item.title;
    this$0.trackInfoArtist = "";
    this$0.trackInfoAlbum = "";
    this$0.trackInfoYear = "";

    this$0.trackInfoShoutcast = "";
    this$0.trackInfoDescription = val$item.description;

    this$0.updateTrackInfoDialog();
    this$0.showingTrackInfo = true;
    this$0.prepareTrackInfoDialog();
    this$0.showDialog(2);
  }

  Audioplayer_1593095999_668a34a92f$18(Audioplayer_1593095999_668a34a92f audioplayer_1593095999_668a34a92f, AudioItem audioitem) {
    this$0 = audioplayer_1593095999_668a34a92f;
    val$item = audioitem;
  }
}
