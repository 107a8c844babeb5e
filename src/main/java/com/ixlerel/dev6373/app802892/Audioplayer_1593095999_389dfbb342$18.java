/*
 * Shows track info when no lookup data is available. It uses only the item's title and description
 * and blanks every other field before showing dialog 2.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_389dfbb342$18
  implements Runnable
{
  final Audioplayer_1593095999_389dfbb342 audioplayer;
  final AudioItem item;

  Audioplayer_1593095999_389dfbb342$18(Audioplayer_1593095999_389dfbb342 audioplayer, AudioItem item) {
    this.audioplayer = audioplayer;
    this.item = item;
  }
  
  @Override
  public final void run() {
    audioplayer.removeDialog(3);
    Audioplayer_1593095999_389dfbb342.access$5300(audioplayer);
    // access$5500 runs here, before the fields are set, unlike in the $17 listener, where it runs
    // after showingTrackInfo is set.
    Audioplayer_1593095999_389dfbb342.access$5500(audioplayer);
    audioplayer.trackInfoTitle = item.title;
    audioplayer.trackInfoArtist = "";
    audioplayer.trackInfoAlbum = "";
    audioplayer.trackInfoYear = "";
    audioplayer.trackInfoShoutcast = "";
    audioplayer.trackInfoDescription = item.description;
    Audioplayer_1593095999_389dfbb342.access$5100(audioplayer);
    audioplayer.showingTrackInfo = true;
    audioplayer.showDialog(2);
  }
}
