/*
 * Shows the track dialog for one item without any fetched info. It takes the same steps as the
 * track-info listener's null case: name and path come from the item, and artist, album, genre and
 * subtitle are empty. It then updates the display, marks the dialog ready and shows dialog 2.
 */
package com.ixlerel.dev6373.app802892;

/*package*/ final class Audioplayer_1593095999_67a9f687a1$18 implements Runnable {
    final Audioplayer_1593095999_67a9f687a1 this$0;
    final AudioItem val$item;

    Audioplayer_1593095999_67a9f687a1$18(Audioplayer_1593095999_67a9f687a1 activity, AudioItem item)
    {
        this$0 = activity;
        val$item = item;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Audioplayer_1593095999_67a9f687a1.clearTrackInfo(this$0);
        this$0.trackName = val$item.name;
        this$0.trackArtist = "";
        this$0.trackAlbum = "";
        this$0.trackGenre = "";
        this$0.trackSubtitle = "";
        this$0.trackPath = val$item.path;
        Audioplayer_1593095999_67a9f687a1.updateTrackDisplay(this$0);
        this$0.dialogReady = true;
        Audioplayer_1593095999_67a9f687a1.prepareTrackDialog(this$0);
        this$0.showDialog(2);
    }
}
