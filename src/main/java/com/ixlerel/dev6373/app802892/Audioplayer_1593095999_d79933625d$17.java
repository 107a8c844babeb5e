/*
 * Handles a TrackInfoListener result for one AudioItem by closing dialog 3 and the progress
 * indicator, filling the track-info fields of Audioplayer_1593095999_d79933625d, refreshing their
 * views, starting the animation and opening dialog 2.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_d79933625d$17 implements TrackInfoListener {
  final Audioplayer_1593095999_d79933625d this$0;
  final AudioItem val$item;

  Audioplayer_1593095999_d79933625d$17(Audioplayer_1593095999_d79933625d activity, AudioItem item)
  {
    this$0 = activity;
    val$item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.this$0.removeDialog(3);
    Audioplayer_1593095999_d79933625d.dismissTrackInfoProgress(this.this$0);
    this.this$0.trackInfoTitle = this.val$item.title;
    // A null trackInfo blanks artist, album and year, so values from an earlier item are not
    // shown.
    if (trackInfo != null)
    {
      this.this$0.trackInfoArtist = trackInfo.artist;
      this.this$0.trackInfoAlbum = trackInfo.album;
      this.this$0.trackInfoYear = trackInfo.year;
    }
    else
    {
      this.this$0.trackInfoArtist = "";
      this.this$0.trackInfoAlbum = "";
      this.this$0.trackInfoYear = "";
    }
    // The Shoutcast text is cleared whether or not track info arrived.
    this.this$0.trackInfoShoutcast = "";
    this.this$0.trackInfoDescription = this.val$item.description;
    Audioplayer_1593095999_d79933625d.updateTrackInfoViews(this.this$0);
    this.this$0.showingTrackInfo = true;
    Audioplayer_1593095999_d79933625d.startTrackInfoAnimation(this.this$0);
    this.this$0.showDialog(2);
  }
}
