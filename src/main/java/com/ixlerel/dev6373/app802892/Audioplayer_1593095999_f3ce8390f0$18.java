/*
 * Runnable that closes dialog 3, cancels the pending request and opens dialog 2 for one item with
 * only its title and description, clearing artist, album, year and comment.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_f3ce8390f0$18
    implements Runnable
{

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        this$0.cancelTrackInfoRequest();
        // Unlike the track info callback, updateControls runs here before trackInfoReady is set to
        // true.
        this$0.updateControls();
        this$0.trackInfoTitle = item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoComment = "";
        this$0.trackInfoDescription = item.description;
        this$0.applyTexts();
        this$0.trackInfoReady = true;
        this$0.showDialog(2);
    }

    final Audioplayer_1593095999_f3ce8390f0 this$0;
    final AudioItem item;

    Audioplayer_1593095999_f3ce8390f0$18(Audioplayer_1593095999_f3ce8390f0 audioplayer_1593095999_f3ce8390f0, AudioItem audioitem)
    {
        super();
        this.this$0 = audioplayer_1593095999_f3ce8390f0;
        item = audioitem;
    }
}
