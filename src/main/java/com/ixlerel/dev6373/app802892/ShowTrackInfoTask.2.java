/*
 * Fills the activity's track-info fields from the AudioItem alone, with empty artist, album, year
 * and comment. It then marks the info ready and shows dialog 2, after removing dialog 3 and
 * finishing the lookup.
 */
package com.ixlerel.dev6373.app802892;

final class ShowTrackInfoTask
    implements Runnable
{
    final Audioplayer_1593095999_d6a17fbc66 activity;

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Audioplayer_1593095999_d6a17fbc66.finishTrackInfoLookup(activity);
        activity.infoTitle = audioItem.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoYear = "";
        activity.infoComment = "";
        activity.infoPath = audioItem.path;
        Audioplayer_1593095999_d6a17fbc66.updateTrackInfoDialog(activity);
        // Set between updateTrackInfoDialog and prepareTrackInfoDialog, in the same order
        // TrackInfoCallback uses.
        activity.trackInfoReady = true;
        Audioplayer_1593095999_d6a17fbc66.prepareTrackInfoDialog(activity);
        activity.showDialog(2);
    }

    ShowTrackInfoTask(Audioplayer_1593095999_d6a17fbc66 audioplayer_1593095999_d6a17fbc66, AudioItem audioitem)
    {
        activity = audioplayer_1593095999_d6a17fbc66;
        audioItem = audioitem;
    }

    private final AudioItem audioItem;
}
