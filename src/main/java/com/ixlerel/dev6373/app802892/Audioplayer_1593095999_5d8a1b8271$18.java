/*
 * Fills the outer object's display fields for an AudioItem without track details: title and path
 * come from the item, and artist, album, year and comment are left blank; it then updates the
 * display, marks info ready and shows dialog 2.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_5d8a1b8271$18 implements Runnable
{
  final Audioplayer_1593095999_5d8a1b8271 this$0;
  final AudioItem item;

  Audioplayer_1593095999_5d8a1b8271$18(Audioplayer_1593095999_5d8a1b8271 this$0, AudioItem item)
  {
    this.this$0 = this$0;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    Audioplayer_1593095999_5d8a1b8271.dismissProgress(this$0);
    // Unlike the track-info listener, playback is cleared here before the fields are set, not
    // after the display update.
    Audioplayer_1593095999_5d8a1b8271.clearPlayback(this$0);
    this$0.itemTitle = item.title;
    this$0.trackArtist = "";
    this$0.trackAlbum = "";
    this$0.trackYear = "";
    this$0.trackComment = "";
    this$0.itemPath = item.path;
    Audioplayer_1593095999_5d8a1b8271.updateDisplay(this$0);
    this$0.infoReady = true;
    this$0.showDialog(2);
  }
}
