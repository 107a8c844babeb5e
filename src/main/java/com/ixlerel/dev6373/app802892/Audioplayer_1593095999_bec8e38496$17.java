package com.ixlerel.dev6373.app802892;

/**
 * Fills the shared track info fields of the player for item, then replaces dialog 3 with dialog 2.
 */
final class Audioplayer_1593095999_bec8e38496$17
implements TrackInfoCallback {

    final Audioplayer_1593095999_bec8e38496 audioplayer;

    final AudioItem item;

    Audioplayer_1593095999_bec8e38496$17(Audioplayer_1593095999_bec8e38496 audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    /**
     * Callback used to return <em>audio</em> track info, which is then shown
     * in the track info dialog.
     *
     * @param trackInfo The {@link TrackInfo track info} object, or <code>null</code>
     *                  if no track info is available.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        audioplayer.removeDialog(3);
        Audioplayer_1593095999_bec8e38496.access$5300(audioplayer);
        audioplayer.trackInfoTitle = this.item.title;
        // These fields are shared by all tracks. A null trackInfo blanks them so values from an
        // earlier track are not shown.
        if (trackInfo != null) {
            audioplayer.trackInfoArtist = trackInfo.artist;
            audioplayer.trackInfoAlbum = trackInfo.album;
            audioplayer.trackInfoYear = trackInfo.year;
        }
        else {
            audioplayer.trackInfoArtist = "";
            audioplayer.trackInfoAlbum = "";
            audioplayer.trackInfoYear = "";
        }
        // Always cleared on this path, so a value left from an earlier item never appears.
        audioplayer.trackInfoShoutcast = "";
        audioplayer.trackInfoDescription = this.item.description;

        Audioplayer_1593095999_bec8e38496.access$5100(audioplayer);
        audioplayer.showingTrackInfo = true;

        Audioplayer_1593095999_bec8e38496.access$5500(audioplayer);
        audioplayer.showDialog(2);
    }
}
