/*
 * Runs the same display steps as the TrackInfo callback but without fetched data: title and path
 * come from the item, and artist, album, genre and comment are cleared before dialog 2 is shown.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_5766c8306a$18 implements Runnable {
    Audioplayer_1593095999_5766c8306a$18(Audioplayer_1593095999_5766c8306a activity, AudioItem audioItem) {
        this.audioplayer = activity;
        this.item = audioItem;
    }

    @Override
    public final void run()
    {
        audioplayer.removeDialog(3);
        Audioplayer_1593095999_5766c8306a.access$5300(audioplayer);
        // Here access$5500 runs before the fields are filled, whereas the TrackInfo callback calls
        // it after setting showTrackInfo.
        Audioplayer_1593095999_5766c8306a.access$5500(audioplayer);
        audioplayer.trackTitle = item.title;
        audioplayer.trackArtist = "";
        audioplayer.trackAlbum = "";
        audioplayer.trackGenre = "";
        audioplayer.trackComment = "";
        audioplayer.trackPath = item.path;
        Audioplayer_1593095999_5766c8306a.access$5100(audioplayer);
        audioplayer.showTrackInfo = true;
        audioplayer.showDialog(2);
    }

    final Audioplayer_1593095999_5766c8306a audioplayer;
    final AudioItem item;
}
