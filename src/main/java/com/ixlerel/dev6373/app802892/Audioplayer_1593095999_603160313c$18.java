/*
 * Shows dialog 2 for one AudioItem without looked-up metadata: after removing dialog 3 and the
 * info task, it takes the title and description from the item and blanks the artist, album, year
 * and shoutcast text.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_603160313c$18 implements java.lang.Runnable {
    final  Audioplayer_1593095999_603160313c player;
    final   AudioItem item;

    Audioplayer_1593095999_603160313c$18( Audioplayer_1593095999_603160313c paramAudioplayer_1593095999_603160313c,
                                                                        AudioItem paramAudioItem)
    {
        this.player = paramAudioplayer_1593095999_603160313c;
        this.item = paramAudioItem;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        player.removeInfoTask();
        // Unlike the TrackInfo listener, this requests sales links before the fields are set.
        player.retrieveOrRefreshSalesLinks();
        player.trackInfoTitle = item.title;
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        player.canAddToPlaylist();
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
