/*
 * Fallback for one AudioItem when no track info is available: closes dialog 3, sets title and URL
 * from the item with every other track field empty, flags the change and opens dialog 2.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_1b98a8c465$18
        implements Runnable
{

    final Audioplayer_1593095999_1b98a8c465 player;
    final AudioItem item;

    Audioplayer_1593095999_1b98a8c465$18(Audioplayer_1593095999_1b98a8c465 player,
                                                 AudioItem item)
    {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        Audioplayer_1593095999_1b98a8c465.access$5300(player);
        // Unlike the track-info callback, access$5500 runs here before the track fields are set.
        Audioplayer_1593095999_1b98a8c465.access$5500(player);
        player.trackTitle = item.title;
        player.trackArtist = "";
        player.trackAlbum = "";
        player.trackGenre = "";
        player.trackComment = "";
        player.trackUrl = item.url;
        Audioplayer_1593095999_1b98a8c465.access$5100(player);
        player.trackInfoChanged = true;
        player.showDialog(2);
    }
}
