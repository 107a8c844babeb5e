/*
 * Fills the player's track-info fields from an AudioItem's title and description alone, then
 * closes dialog 3 and opens dialog 2.
 */
package com.ixlerel.dev6373.app802892;

final class ShowTrackRunnable
    implements Runnable
{

    final Audioplayer_1593095999_37151d8bfb outer;
    final AudioItem item;

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Audioplayer_1593095999_37151d8bfb.access$5300(outer);
        Audioplayer_1593095999_37151d8bfb.access$5500(outer);
        outer.infoTitle = item.title;
        // Artist, album, genre and comment are blanked so values from a previously shown track do
        // not carry over into dialog 2.
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoDescription = item.description;
        Audioplayer_1593095999_37151d8bfb.access$5100(outer);
        outer.showTrackInfo = true;
        outer.showDialog(2);
    }

    ShowTrackRunnable(Audioplayer_1593095999_37151d8bfb audioplayer_1593095999_37151d8bfb, AudioItem audioitem)
    {
        outer = audioplayer_1593095999_37151d8bfb;
        item = audioitem;
    }
}
