/*
 * Receives a track-info lookup result for one AudioItem and fills the activity's info fields.
 * Title and path come from the item, and artist, album and year come from the result. It then
 * removes dialog 3, marks the info ready and shows dialog 2.
 */
package com.ixlerel.dev6373.app802892;

final class TrackInfoCallback
    implements TrackInfoListener
{

    final AudioItem audioItem;
    final Audioplayer_1593095999_d6a17fbc66 activity;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        Audioplayer_1593095999_d6a17fbc66.finishTrackInfoLookup(activity);
        activity.infoTitle = audioItem.title;
        // A null result falls back to empty strings, giving the same fields ShowTrackInfoTask
        // sets.
        if (trackinfo != null)
        {
            activity.infoArtist = trackinfo.artist;
            activity.infoAlbum = trackinfo.album;
            activity.infoYear = trackinfo.year;
        } else
        {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoYear = "";
        }
        activity.infoComment = "";
        activity.infoPath = audioItem.path;
        Audioplayer_1593095999_d6a17fbc66.updateTrackInfoDialog(activity);
        activity.trackInfoReady = true;
        Audioplayer_1593095999_d6a17fbc66.prepareTrackInfoDialog(activity);
        activity.showDialog(2);
    }

    TrackInfoCallback(Audioplayer_1593095999_d6a17fbc66 audioplayer_1593095999_d6a17fbc66, AudioItem audioitem)
    {
        activity = audioplayer_1593095999_d6a17fbc66;
        audioItem = audioitem;
    }
}
