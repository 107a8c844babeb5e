/*
 * Fills the activity's track-info fields when track details arrive for the captured item, then
 * swaps dialog 3 for dialog 2. Title and description always come from the item, while artist,
 * album and year come from the TrackInfo. The Shoutcast field is always cleared. showingTrackInfo
 * is set before access$5500 runs.
 */
package com.ixlerel.dev6373.app802892;

final class AudioplayerActivity$17
  implements TrackInfoCallback
{
  final AudioplayerActivity this$0;
  final AudioItem val$item;
  
  AudioplayerActivity$17(AudioplayerActivity paramAudioplayerActivity, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudioplayerActivity;
    this.val$item = paramAudioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this$0.removeDialog(3);
    AudioplayerActivity.access$5300(this$0);
    this$0.trackInfoTitle = val$item.title;
    // A null TrackInfo still opens the dialog, with artist, album and year set to empty strings
    // rather than left at earlier values.
    if (paramTrackInfo != null)
    {
      this$0.trackInfoArtist = paramTrackInfo.artist;
      this$0.trackInfoAlbum = paramTrackInfo.album;
      this$0.trackInfoYear = paramTrackInfo.year;
    }
    else
    {
      this$0.trackInfoArtist = "";
      this$0.trackInfoAlbum = "";
      this$0.trackInfoYear = "";
    }
    this$0.trackInfoShoutcast = "";
    this$0.trackInfoDescription = val$item.description;
    AudioplayerActivity.access$5100(this$0);
    this$0.showingTrackInfo = true;
    AudioplayerActivity.access$5500(this$0);
    this$0.showDialog(2);
  }
}
