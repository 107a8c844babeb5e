/*
 * Shows dialog 2 for one AudioItem using only its title and description, with artist, album, genre
 * and comment blank. It takes the same steps as the $17 listener with no TrackInfo, except that
 * access$5500 runs before the fields are filled rather than after.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_2ee1d0f484$18
  implements Runnable
{
  final Audioplayer_1593095999_2ee1d0f484 this$0;
  final AudioItem val$item;

  Audioplayer_1593095999_2ee1d0f484$18(Audioplayer_1593095999_2ee1d0f484 activity, AudioItem item)
  {
    this.this$0 = activity;
    this.val$item = item;
  }

  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    Audioplayer_1593095999_2ee1d0f484.access$5300(this.this$0);
    Audioplayer_1593095999_2ee1d0f484.access$5500(this.this$0);
    this.this$0.infoTitle = this.val$item.title;
    this.this$0.infoArtist = "";
    this.this$0.infoAlbum = "";
    this.this$0.infoGenre = "";
    this.this$0.infoComment = "";
    this.this$0.infoDescription = this.val$item.description;
    Audioplayer_1593095999_2ee1d0f484.access$5100(this.this$0);
    this.this$0.showingTrackInfo = true;
    this.this$0.showDialog(2);
  }
}
