/*
 * When track info for an AudioItem arrives, removes dialog 3, dismisses progress, and copies the
 * item's title and path plus the artist, album and year into the outer object; it then updates the
 * display, marks info ready, clears playback and shows dialog 2.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_5d8a1b8271$17 implements TrackInfoListener
{
  final Audioplayer_1593095999_5d8a1b8271 this$0;
  final AudioItem item;

  Audioplayer_1593095999_5d8a1b8271$17(Audioplayer_1593095999_5d8a1b8271 this$0, AudioItem item)
  {
    this.this$0 = this$0;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this$0.removeDialog(3);
    Audioplayer_1593095999_5d8a1b8271.dismissProgress(this$0);
    this$0.itemTitle = item.title;
    // A null trackInfo blanks the artist, album and year so no values from an earlier item remain,
    // and the comment is blanked in every case.
    if (trackInfo != null)
    {
      this$0.trackArtist = trackInfo.artist;
      this$0.trackAlbum = trackInfo.album;
      this$0.trackYear = trackInfo.year;
    }
    else
    {
      this$0.trackArtist = "";
      this$0.trackAlbum = "";
      this$0.trackYear = "";
    }
    this$0.trackComment = "";
    this$0.itemPath = item.path;
    Audioplayer_1593095999_5d8a1b8271.updateDisplay(this$0);
    this$0.infoReady = true;
    Audioplayer_1593095999_5d8a1b8271.clearPlayback(this$0);
    this$0.showDialog(2);
  }
}
