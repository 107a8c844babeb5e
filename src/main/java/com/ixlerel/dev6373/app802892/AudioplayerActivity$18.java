/*
 * Shows the track-info dialog for the captured item using only its title and description. Dialog 3
 * is removed, the artist, album, year and Shoutcast fields are blanked, and dialog 2 is shown.
 * Unlike the TrackInfoCallback path, access$5500 runs here before the fields are filled and before
 * showingTrackInfo is set.
 */
package com.ixlerel.dev6373.app802892;

final class AudioplayerActivity$18
  implements Runnable
{
  final AudioplayerActivity this$0;
  final AudioItem val$item;
  
  AudioplayerActivity$18(AudioplayerActivity paramAudioplayerActivity, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudioplayerActivity;
    this.val$item = paramAudioItem;
  }
  
  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    AudioplayerActivity.access$5300(this$0);
    AudioplayerActivity.access$5500(this$0);
    this$0.trackInfoTitle = val$item.title;
    this$0.trackInfoArtist = "";
    this$0.trackInfoAlbum = "";
    this$0.trackInfoYear = "";
    this$0.trackInfoShoutcast = "";
    this$0.trackInfoDescription = val$item.description;
    AudioplayerActivity.access$5100(this$0);
    this$0.showingTrackInfo = true;
    this$0.showDialog(2);
  }
}
