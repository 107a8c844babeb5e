/*
 * Callback that turns fetched track info for one AudioItem into the outer activity's track-info
 * fields and then opens dialog 2 in place of dialog 3.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_0ccfbdb821$17
  implements TrackInfoCallback
{
  final Audioplayer_1593095999_0ccfbdb821 outer;
  final AudioItem item;
  
  Audioplayer_1593095999_0ccfbdb821$17(Audioplayer_1593095999_0ccfbdb821 outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo info)
  {
    this.outer.removeDialog(3);
    Audioplayer_1593095999_0ccfbdb821.access$5300(this.outer);
    // Title and description always come from the item; artist, album and year come from info and
    // are blanked when info is null.
    this.outer.trackInfoTitle = this.item.title;
    if (info != null)
    {
      this.outer.trackInfoArtist = info.artist;
      this.outer.trackInfoAlbum = info.album;
      this.outer.trackInfoYear = info.year;
    }
    else
    {
      this.outer.trackInfoArtist = "";
      this.outer.trackInfoAlbum = "";
      this.outer.trackInfoYear = "";
    }
    // The Shoutcast field is always cleared, so no stream metadata from earlier remains in the
    // dialog.
    this.outer.trackInfoShoutcast = "";
    this.outer.trackInfoDescription = this.item.description;
    Audioplayer_1593095999_0ccfbdb821.access$5100(this.outer);
    this.outer.showingTrackInfo = true;
    Audioplayer_1593095999_0ccfbdb821.access$5500(this.outer);
    this.outer.showDialog(2);
  }
}
