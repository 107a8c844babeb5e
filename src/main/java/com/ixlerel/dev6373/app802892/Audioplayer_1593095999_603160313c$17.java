/*
 * Receives TrackInfo for one AudioItem, removes dialog 3 and the info task, fills the player's
 * trackInfo fields and then shows dialog 2. The fields are written before showDialog so that the
 * dialog is built from them.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_603160313c$17 implements TrackInfoListener
{
    final Audioplayer_1593095999_603160313c player;
    final   AudioItem item;

    Audioplayer_1593095999_603160313c$17( Audioplayer_1593095999_603160313c paramAudioplayer_1593095999_603160313c,
                                                                        AudioItem paramAudioItem)
    {
        this.player = paramAudioplayer_1593095999_603160313c;
        this.item = paramAudioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo paramTrackInfo)
    {
        player.removeDialog(3);
        player.removeInfoTask();
        player.trackInfoTitle = item.title;
        // A null TrackInfo still shows the dialog, with artist, album and year blank and the title
        // and description taken from the item.
        if (paramTrackInfo != null)
        {
            player.trackInfoArtist = paramTrackInfo.artist;
            player.trackInfoAlbum = paramTrackInfo.album;
            player.trackInfoYear = paramTrackInfo.year;
        }
        else
        {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        player.canAddToPlaylist();
        player.showingTrackInfo = true;
        player.retrieveOrRefreshSalesLinks();
        player.showDialog(2);
    }
}
