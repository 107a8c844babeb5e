/*
 * Fills the player's track-info fields for one item when a track info lookup finishes, then
 * removes dialog 3 and shows dialog 2. The title and description always come from the item.
 * Artist, album and year come from the result, or are blanked when it is null, and the shoutcast
 * text is always blanked.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_eaef2eac58$17 implements TrackInfoCallback
    {
        final Audioplayer_1593095999_eaef2eac58 audioplayer;
        final AudioItem item;

        Audioplayer_1593095999_eaef2eac58$17(Audioplayer_1593095999_eaef2eac58 audioplayer, AudioItem item)
        {
            this.audioplayer = audioplayer;
            this.item = item;
        }

        @Override
        public final void onTrackInfo(TrackInfo result)
        {
            audioplayer.removeDialog(3);
            audioplayer.resetTrackInfoDialog();
            audioplayer.trackInfoTitle = item.title;
            if(result != null)
            {
                audioplayer.trackInfoArtist = result.artist;
                audioplayer.trackInfoAlbum = result.album;
                audioplayer.trackInfoYear = result.year;
            } else
            {
                audioplayer.trackInfoArtist = "";
                audioplayer.trackInfoAlbum = "";
                audioplayer.trackInfoYear = "";
            }
            audioplayer.trackInfoShoutcast = "";
            audioplayer.trackInfoDescription = item.description;
            audioplayer.refreshTrackInfo();
            // trackInfoReady is set only after refreshTrackInfo has run, just before the dialog is
            // prepared and shown.
            audioplayer.trackInfoReady = true;
            audioplayer.prepareTrackInfoDialog();
            audioplayer.showDialog(2);
        }
    }
