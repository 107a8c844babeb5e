/*
 * When track info arrives for one AudioItem, closes dialog 3, cancels the timeout, fills the
 * activity's track fields and shows dialog 2.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_241105a672$17 implements TrackInfoListener
{
    final Audioplayer_1593095999_241105a672 outer;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(3);
        Audioplayer_1593095999_241105a672.cancelTrackInfoTimeout(outer);
        // The title and description always come from the item, and only artist, album and genre
        // come from the track info.
        outer.trackTitle = item.title;
        if (trackinfo != null)
        {
            outer.trackArtist = trackinfo.artist;
            outer.trackAlbum = trackinfo.album;
            outer.trackGenre = trackinfo.genre;
        } else
        {
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackGenre = "";
        }
        outer.trackComment = "";
        outer.trackDescription = item.description;
        Audioplayer_1593095999_241105a672.fillTrackInfoDialog(outer);
        outer.showingTrackInfo = true;
        Audioplayer_1593095999_241105a672.clearPendingTrackInfo(outer);
        outer.showDialog(2);
    }

    Audioplayer_1593095999_241105a672$17(Audioplayer_1593095999_241105a672 activity, AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }
}
