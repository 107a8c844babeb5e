/*
 * Callback that, once track info arrives for one item, closes dialog 3, cancels the pending
 * request, fills the player's track info fields and opens dialog 2.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_f3ce8390f0$17
    implements TrackInfoCallback
{

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        this$0.removeDialog(3);
        this$0.cancelTrackInfoRequest();
        this$0.trackInfoTitle = item.title;
        // A null result still opens dialog 2, with artist, album and year set to empty strings.
        if(trackInfo != null)
        {
            this$0.trackInfoArtist = trackInfo.artist;
            this$0.trackInfoAlbum = trackInfo.album;
            this$0.trackInfoYear = trackInfo.year;
        } else
        {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        this$0.trackInfoComment = "";
        this$0.trackInfoDescription = item.description;
        // Texts are applied and the ready flag is set before updateControls and showDialog(2), so
        // both see the filled fields.
        this$0.applyTexts();
        this$0.trackInfoReady = true;
        this$0.updateControls();
        this$0.showDialog(2);
    }

    final Audioplayer_1593095999_f3ce8390f0 this$0;
    final AudioItem item;

    Audioplayer_1593095999_f3ce8390f0$17(Audioplayer_1593095999_f3ce8390f0 audioplayer_1593095999_f3ce8390f0, AudioItem audioitem)
    {
        super();
        this.this$0 = audioplayer_1593095999_f3ce8390f0;
        item = audioitem;
    }
}
