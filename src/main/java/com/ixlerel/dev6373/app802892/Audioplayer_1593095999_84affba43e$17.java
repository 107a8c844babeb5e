/*
 * Fills the player's track-info fields for one AudioItem once track metadata arrives, then opens
 * dialog 2. Title and description come from the item, while artist, album and year come from the
 * TrackInfo; the Shoutcast field is always cleared.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_84affba43e$17 implements TrackInfoCallback {
  final Audioplayer_1593095999_84affba43e audioplayer;
  final AudioItem item;
  Audioplayer_1593095999_84affba43e$17(Audioplayer_1593095999_84affba43e player, AudioItem audioitem) {
    super();
    audioplayer = player;
    item = audioitem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackinfo) {
    audioplayer.removeDialog(3);
    Audioplayer_1593095999_84affba43e.access$5300(audioplayer);
    audioplayer.trackInfoTitle = item.title;
    // A null TrackInfo blanks artist, album and year, so no value from an earlier item remains.
    if(trackinfo != null) {
      audioplayer.trackInfoArtist = trackinfo.artist;
      audioplayer.trackInfoAlbum = trackinfo.album;
      audioplayer.trackInfoYear = trackinfo.year;
    } else {
      audioplayer.trackInfoArtist = "";
      audioplayer.trackInfoAlbum = "";
      audioplayer.trackInfoYear = "";
    }
    audioplayer.trackInfoShoutcast = "";
    audioplayer.trackInfoDescription = item.description;
    Audioplayer_1593095999_84affba43e.access$5100(audioplayer);
    // The flag is set before access$5500 runs and before dialog 2 is shown.
    audioplayer.showingTrackInfo = true;
    Audioplayer_1593095999_84affba43e.access$5500(audioplayer);
    audioplayer.showDialog(2);
  }
}
