/*
 * Fills the player's track-info fields for one AudioItem without any looked-up metadata and opens
 * dialog 2. Only title and description come from the item; the other fields are blanked.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_84affba43e$18 implements Runnable {
  final Audioplayer_1593095999_84affba43e audioplayer;
  final AudioItem item;
  Audioplayer_1593095999_84affba43e$18(Audioplayer_1593095999_84affba43e player, AudioItem audioitem) {
    super();
    audioplayer = player;
    item = audioitem;
  }

  @Override
  public final void run() {
      audioplayer.removeDialog(3);
      Audioplayer_1593095999_84affba43e.access$5300(audioplayer);
      // Unlike in the TrackInfo callback, access$5500 runs here before the fields are filled and
      // before showingTrackInfo is set.
      Audioplayer_1593095999_84affba43e.access$5500(audioplayer);
      audioplayer.trackInfoTitle = item.title;
      audioplayer.trackInfoArtist = "";
      audioplayer.trackInfoAlbum = "";
      audioplayer.trackInfoYear = "";
      audioplayer.trackInfoShoutcast = "";
      audioplayer.trackInfoDescription = item.description;
      Audioplayer_1593095999_84affba43e.access$5100(audioplayer);
      audioplayer.showingTrackInfo = true;
      audioplayer.showDialog(2);
  }
}
