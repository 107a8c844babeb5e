/*
 * Runnable that closes dialog 3 and fills the owner's track info fields from the item's title and
 * description, blanking the rest, before opening dialog 2.
 */
package com.ixlerel.dev6373.app802892;

final class ShowTrackInfoTask
  implements Runnable
{
  final Audioplayer_1593095999_8e1f069850 owner;
  final AudioItem item;

  ShowTrackInfoTask(Audioplayer_1593095999_8e1f069850 paramAudioplayer_1593095999_8e1f069850, AudioItem paramAudioItem)
  {
    owner = paramAudioplayer_1593095999_8e1f069850;
    item = paramAudioItem;
  }

  @Override
  public final void run()
  {
    owner.removeDialog(3);
    Audioplayer_1593095999_8e1f069850.access$5300(owner);
    Audioplayer_1593095999_8e1f069850.access$5500(owner);
    owner.trackInfoTitle = item.title;
    // Fields this item has no value for are blanked so text left from an earlier track is not
    // shown.
    owner.trackInfoArtist = "";
    owner.trackInfoAlbum = "";
    owner.trackInfoYear = "";
    owner.trackInfoShoutcast = "";
    owner.trackInfoDescription = item.description;
    Audioplayer_1593095999_8e1f069850.access$5100(owner);
    // The flag is set before showDialog(2) so that the owner treats the dialog as showing track
    // info.
    owner.showingTrackInfo = true;
    owner.showDialog(2);
  }
}
