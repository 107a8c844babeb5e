/*
 * Fills the player's info fields for one item and swaps dialog 3 for dialog 2. Title and
 * description always come from the item, never from the track info.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_3f97642914$17
        implements TrackInfoListener {

    Audioplayer_1593095999_3f97642914$17 (
            Audioplayer_1593095999_3f97642914 paramAudioplayer_1593095999_3f,
            final AudioItem paramAudioItem) {
        audioplayer = paramAudioplayer_1593095999_3f;
        item = paramAudioItem;
    }

    final Audioplayer_1593095999_3f97642914 audioplayer;

    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo paramTrackInfo) {
        // Dialog 3 is removed before the fields are filled, so it is gone by the time dialog 2
        // opens at the end.
        audioplayer.removeDialog(3);
        Audioplayer_1593095999_3f97642914.access$5300(audioplayer);
        audioplayer.infoTitle = item.title;
        // A null result still opens the dialog, with artist, album and genre set to empty strings
        // so nothing is left over from an earlier track.
        if (paramTrackInfo != null) {
            audioplayer.infoArtist = paramTrackInfo.artist;
            audioplayer.infoAlbum = paramTrackInfo.album;
            audioplayer.infoGenre = paramTrackInfo.genre;
        } else {
            audioplayer.infoArtist = "";
            audioplayer.infoAlbum = "";
            audioplayer.infoGenre = "";
        }
        audioplayer.infoComment = "";
        audioplayer.infoDescription = item.description;
        Audioplayer_1593095999_3f97642914.access$5100(audioplayer);
        audioplayer.trackInfoShown = true;
        Audioplayer_1593095999_3f97642914.access$5500(audioplayer);
        audioplayer.showDialog(2);
    }

}
