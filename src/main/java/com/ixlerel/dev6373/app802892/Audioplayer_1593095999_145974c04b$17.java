/*
 * Fills the owning object's track-info fields from a TrackInfo lookup for one AudioItem, then
 * shows dialog 2. Dialog 3 is removed and the lookup stopped first. Title and description always
 * come from the item, while artist, album and year come from the result, or are empty strings when
 * it is null; the Shoutcast text is cleared. The dialog is updated and prepared before
 * showDialog(2) is called.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_145974c04b$17 implements TrackInfoCallback
{
  final Audioplayer_1593095999_145974c04b this$0;
  final AudioItem val$item;
  
  Audioplayer_1593095999_145974c04b$17(Audioplayer_1593095999_145974c04b activity, AudioItem item)
  {
    this$0 = activity;
    val$item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this$0.removeDialog(3);
    this$0.stopTrackInfoLookup();
    this$0.trackInfoTitle = val$item.title;
    if (trackInfo != null)
    {
      this$0.trackInfoArtist = trackInfo.artist;
      this$0.trackInfoAlbum = trackInfo.album;
      this$0.trackInfoYear = trackInfo.year;
    }
    else
    {
      this$0.trackInfoArtist = "";
      this$0.trackInfoAlbum = "";
      this$0.trackInfoYear = "";
    }
    this$0.trackInfoShoutcast = "";
    this$0.trackInfoDescription = val$item.description;
    this$0.updateTrackInfoDialog();
    this$0.showingTrackInfo = true;
    this$0.prepareTrackInfoDialog();
    this$0.showDialog(2);
  }
}
