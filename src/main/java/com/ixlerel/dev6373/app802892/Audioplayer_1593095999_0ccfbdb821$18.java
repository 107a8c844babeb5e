/*
 * Runnable that shows dialog 2 for one AudioItem using only the item's title and description, with
 * every other track-info field blank.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_0ccfbdb821$18
  implements Runnable
{
  final Audioplayer_1593095999_0ccfbdb821 outer;
  final AudioItem item;
  
  Audioplayer_1593095999_0ccfbdb821$18(Audioplayer_1593095999_0ccfbdb821 outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    Audioplayer_1593095999_0ccfbdb821.access$5300(this.outer);
    // Unlike the info callback, this calls access$5500 before the fields are filled and before
    // showingTrackInfo is set.
    Audioplayer_1593095999_0ccfbdb821.access$5500(this.outer);
    this.outer.trackInfoTitle = this.item.title;
    this.outer.trackInfoArtist = "";
    this.outer.trackInfoAlbum = "";
    this.outer.trackInfoYear = "";
    this.outer.trackInfoShoutcast = "";
    this.outer.trackInfoDescription = this.item.description;
    Audioplayer_1593095999_0ccfbdb821.access$5100(this.outer);
    this.outer.showingTrackInfo = true;
    this.outer.showDialog(2);
  }
}
