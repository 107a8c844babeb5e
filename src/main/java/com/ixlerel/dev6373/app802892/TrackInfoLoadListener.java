/*
 * Listener that fills the player's track-info fields once track info arrives, taking title and
 * description from the AudioItem and the rest from the TrackInfo, then closes dialog 3 and opens
 * dialog 2.
 */
package com.ixlerel.dev6373.app802892;

final class TrackInfoLoadListener
    implements TrackInfoListener
{

    final Audioplayer_1593095999_37151d8bfb outer;
    final AudioItem item;

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackinfo)
    {
        outer.removeDialog(3);
        Audioplayer_1593095999_37151d8bfb.access$5300(outer);
        outer.infoTitle = item.title;
        // A null TrackInfo yields empty strings rather than nulls, so the dialog still opens with
        // just the title and description.
        if (trackinfo != null)
        {
            outer.infoArtist = trackinfo.artist;
            outer.infoAlbum = trackinfo.album;
            outer.infoGenre = trackinfo.genre;
        } else
        {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        // The comment field is always cleared, since TrackInfo supplies none here.
        outer.infoComment = "";
        outer.infoDescription = item.description;
        Audioplayer_1593095999_37151d8bfb.access$5100(outer);
        outer.showTrackInfo = true;
        Audioplayer_1593095999_37151d8bfb.access$5500(outer);
        outer.showDialog(2);
    }

    TrackInfoLoadListener(Audioplayer_1593095999_37151d8bfb audioplayer_1593095999_37151d8bfb, AudioItem audioitem)
    {
        outer = audioplayer_1593095999_37151d8bfb;
        item = audioitem;
    }
}
