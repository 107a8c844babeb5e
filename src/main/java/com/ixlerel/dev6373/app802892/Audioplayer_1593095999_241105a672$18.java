/*
 * Runnable that shows dialog 2 using only the AudioItem's title and description, with every other
 * track field blank, as the fallback when no track info is available.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_241105a672$18 implements Runnable
{
    final Audioplayer_1593095999_241105a672 outer;
    final AudioItem item;

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Audioplayer_1593095999_241105a672.cancelTrackInfoTimeout(outer);
        // The pending request is cleared before the fields are filled, which the info listener
        // does only afterwards.
        Audioplayer_1593095999_241105a672.clearPendingTrackInfo(outer);
        outer.trackTitle = item.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackGenre = "";
        outer.trackComment = "";
        outer.trackDescription = item.description;
        Audioplayer_1593095999_241105a672.fillTrackInfoDialog(outer);
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }

    Audioplayer_1593095999_241105a672$18(Audioplayer_1593095999_241105a672 activity, AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }
}
