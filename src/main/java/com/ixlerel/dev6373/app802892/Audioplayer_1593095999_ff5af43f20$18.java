/*
 * Shows the track-info dialog for one item using only the item's own title and description,
 * leaving artist, album, year and shoutcast fields empty.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_ff5af43f20$18 implements Runnable {
  final Audioplayer_1593095999_ff5af43f20 player;
  final AudioItem item;

  Audioplayer_1593095999_ff5af43f20$18(Audioplayer_1593095999_ff5af43f20 activity, AudioItem aTrack) {
    player = activity;
    item = aTrack;
  }

  @Override
  public final void run() {
    // close the loading progress dialog
    player.removeDialog(3);
    Audioplayer_1593095999_ff5af43f20.clearTrackInfo(player);

    // This matches the TrackInfo listener's null case: title and description come from the item,
    // and the rest are blank before the views refresh.
    player.trackInfoTitle = item.title;
    player.trackInfoArtist = "";
    player.trackInfoAlbum = "";
    player.trackInfoYear = "";
    player.trackInfoShoutcast = "";
    player.trackInfoDescription = item.description;

    Audioplayer_1593095999_ff5af43f20.updateTrackInfoViews(player);

    player.showingTrackInfo = true;
    // fill the audio fields form
    Audioplayer_1593095999_ff5af43f20.prepareTrackInfo(player);
    player.showDialog(2);
  }
}
