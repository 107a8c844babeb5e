/*
 * Handles a track info result for one AudioItem. It closes dialog 3, fills the activity's info
 * fields from the result and the item, sets showingTrackInfo and opens dialog 2.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_2ee1d0f484$17
  implements TrackInfoListener
{
  final Audioplayer_1593095999_2ee1d0f484 this$0;
  final AudioItem val$item;

  Audioplayer_1593095999_2ee1d0f484$17(Audioplayer_1593095999_2ee1d0f484 activity, AudioItem item)
  {
    this.this$0 = activity;
    this.val$item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo info)
  {
    this.this$0.removeDialog(3);
    Audioplayer_1593095999_2ee1d0f484.access$5300(this.this$0);
    this.this$0.infoTitle = this.val$item.title;
    // A null info leaves artist, album and genre as empty strings. Title and description always
    // come from the item, and the comment is always cleared.
    if (info != null)
    {
      this.this$0.infoArtist = info.artist;
      this.this$0.infoAlbum = info.album;
      this.this$0.infoGenre = info.genre;
    }
    else
    {
      this.this$0.infoArtist = "";
      this.this$0.infoAlbum = "";
      this.this$0.infoGenre = "";
    }
    this.this$0.infoComment = "";
    this.this$0.infoDescription = this.val$item.description;
    Audioplayer_1593095999_2ee1d0f484.access$5100(this.this$0);
    this.this$0.showingTrackInfo = true;
    Audioplayer_1593095999_2ee1d0f484.access$5500(this.this$0);
    this.this$0.showDialog(2);
  }
}
