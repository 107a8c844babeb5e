/*
 * Fills the player's track-info fields from the item and from the looked-up info, then replaces
 * dialog 3 with dialog 2. When no info was found, artist, album and year are left as empty
 * strings.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_389dfbb342$17
  implements TrackInfoListener
{
  final Audioplayer_1593095999_389dfbb342 audioplayer;
  final AudioItem item;

  Audioplayer_1593095999_389dfbb342$17(Audioplayer_1593095999_389dfbb342 audioplayer, AudioItem item) {
    this.audioplayer = audioplayer;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    audioplayer.removeDialog(3);
    Audioplayer_1593095999_389dfbb342.access$5300(audioplayer);
    audioplayer.trackInfoTitle = item.title;
    if (trackInfo != null) {
      audioplayer.trackInfoArtist = trackInfo.artist;
      audioplayer.trackInfoAlbum = trackInfo.album;
      audioplayer.trackInfoYear = trackInfo.year;
    } else {
      audioplayer.trackInfoArtist = "";
      audioplayer.trackInfoAlbum = "";
      audioplayer.trackInfoYear = "";
    }
    // The Shoutcast field is cleared so that text from an earlier stream does not show up for this
    // item.
    audioplayer.trackInfoShoutcast = "";
    audioplayer.trackInfoDescription = item.description;
    Audioplayer_1593095999_389dfbb342.access$5100(audioplayer);
    // showingTrackInfo is set before access$5500 and showDialog(2) run.
    audioplayer.showingTrackInfo = true;
    Audioplayer_1593095999_389dfbb342.access$5500(audioplayer);
    audioplayer.showDialog(2);
  }
}
