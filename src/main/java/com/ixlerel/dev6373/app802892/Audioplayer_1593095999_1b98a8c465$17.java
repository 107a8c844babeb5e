/*
 * Applies loaded track info for one AudioItem to the player: closes dialog 3, fills the player's
 * track fields, marks them changed and opens dialog 2. Title and URL come from the item in both
 * cases, while artist, album and genre come from trackInfo when it is present. The comment is
 * always cleared.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_1b98a8c465$17
        implements TrackInfoCallback
{

    final Audioplayer_1593095999_1b98a8c465 player;
    final AudioItem item;

    Audioplayer_1593095999_1b98a8c465$17(Audioplayer_1593095999_1b98a8c465 player,
                                                 AudioItem item)
    {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo)
    {
        player.removeDialog(3);
        Audioplayer_1593095999_1b98a8c465.access$5300(player);
        player.trackTitle = item.title;
        // A null trackInfo blanks artist, album and genre rather than keeping the previous track's
        // values.
        if (trackInfo != null)
        {
            player.trackArtist = trackInfo.artist;
            player.trackAlbum = trackInfo.album;
            player.trackGenre = trackInfo.genre;
        } else
        {
            player.trackArtist = "";
            player.trackAlbum = "";
            player.trackGenre = "";
        }
        player.trackComment = "";
        player.trackUrl = item.url;
        Audioplayer_1593095999_1b98a8c465.access$5100(player);
        player.trackInfoChanged = true;
        Audioplayer_1593095999_1b98a8c465.access$5500(player);
        player.showDialog(2);
    }
}
