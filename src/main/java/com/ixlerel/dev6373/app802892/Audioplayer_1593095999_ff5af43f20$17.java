/*
 * Fills the activity's track-info fields for one item from a TrackInfo lookup, then closes dialog
 * 3 and opens the track-info dialog.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_ff5af43f20$17 implements TrackInfoListener {
  final Audioplayer_1593095999_ff5af43f20 player;
  final AudioItem item;

  Audioplayer_1593095999_ff5af43f20$17(Audioplayer_1593095999_ff5af43f20 activity, AudioItem aTrack) {
    player = activity;
    item = aTrack;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {// close the loading progress dialog
    player.removeDialog(3);
    Audioplayer_1593095999_ff5af43f20.clearTrackInfo(player);
    // fill the audio fields form
    player.trackInfoTitle = item.title;

    // A null result still opens the dialog, with artist, album and year set to empty strings
    // instead of lookup values.
    if (trackInfo != null) {
      player.trackInfoArtist = trackInfo.artist;
      player.trackInfoAlbum = trackInfo.album;
      player.trackInfoYear = trackInfo.year;
    } else {
      player.trackInfoArtist = "";
      player.trackInfoAlbum = "";
      player.trackInfoYear = "";
    }

    player.trackInfoShoutcast = "";

    player.trackInfoDescription = item.description;

    // All fields are set before the views are updated and dialog 2 is shown, so the dialog
    // displays this item's values.
    Audioplayer_1593095999_ff5af43f20.updateTrackInfoViews(player);

    player.showingTrackInfo = true;
    Audioplayer_1593095999_ff5af43f20.prepareTrackInfo(player);
    player.showDialog(2);
  }
}
