/*
 * Shows the track-info dialog for one AudioItem with only its title and description, and blanks
 * the artist, album, year and Shoutcast text.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_d79933625d$18 implements Runnable {
  final Audioplayer_1593095999_d79933625d this$0;
  final AudioItem val$item;

  Audioplayer_1593095999_d79933625d$18(Audioplayer_1593095999_d79933625d activity, AudioItem item)
  {
    this$0 = activity;
    val$item = item;
  }
  
  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    Audioplayer_1593095999_d79933625d.dismissTrackInfoProgress(this.this$0);
    // Unlike the TrackInfoListener path, this path starts the animation before it fills the fields
    // and updates the views.
    Audioplayer_1593095999_d79933625d.startTrackInfoAnimation(this.this$0);
    this.this$0.trackInfoTitle = this.val$item.title;
    this.this$0.trackInfoArtist = "";
    this.this$0.trackInfoAlbum = "";
    this.this$0.trackInfoYear = "";
    this.this$0.trackInfoShoutcast = "";
    this.this$0.trackInfoDescription = this.val$item.description;
    Audioplayer_1593095999_d79933625d.updateTrackInfoViews(this.this$0);
    this.this$0.showingTrackInfo = true;
    this.this$0.showDialog(2);
  }
}
