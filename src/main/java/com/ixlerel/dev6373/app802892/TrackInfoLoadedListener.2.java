/*
 * Receives loaded track info for one item, closes dialog 3, fills the owner's track info fields,
 * marks track info as showing and opens dialog 2. Title and description always come from the item;
 * artist, album and year come from the TrackInfo, or are blanked when it is null.
 */
package com.ixlerel.dev6373.app802892;

final class TrackInfoLoadedListener
  implements TrackInfoListener
{
  final Audioplayer_1593095999_8e1f069850 owner;
  final AudioItem item;

  TrackInfoLoadedListener(Audioplayer_1593095999_8e1f069850 paramAudioplayer_1593095999_8e1f069850, AudioItem paramAudioItem)
  {
    owner = paramAudioplayer_1593095999_8e1f069850;
    item = paramAudioItem;
  }

  @Override
  public final void onTrackInfoLoaded(TrackInfo paramTrackInfo)
  {
    owner.removeDialog(3);
    Audioplayer_1593095999_8e1f069850.access$5300(owner);
    owner.trackInfoTitle = item.title;
    // A null TrackInfo still opens the dialog, just with artist, album and year left empty.
    if (paramTrackInfo != null)
    {
      owner.trackInfoArtist = paramTrackInfo.artist;
      owner.trackInfoAlbum = paramTrackInfo.album;
      owner.trackInfoYear = paramTrackInfo.year;
    }
    else
    {
      owner.trackInfoArtist = "";
      owner.trackInfoAlbum = "";
      owner.trackInfoYear = "";
    }
    owner.trackInfoShoutcast = "";
    owner.trackInfoDescription = item.description;
    Audioplayer_1593095999_8e1f069850.access$5100(owner);
    owner.showingTrackInfo = true;
    Audioplayer_1593095999_8e1f069850.access$5500(owner);
    owner.showDialog(2);
  }
}
