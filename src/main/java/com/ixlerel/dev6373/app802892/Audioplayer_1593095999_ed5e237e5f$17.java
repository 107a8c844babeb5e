/*
 * Fills the owner's track-info fields from an audio item and the TrackInfo delivered to the
 * callback, then shows dialog 2 after removing progress dialog 3. The comment field is always
 * cleared, and trackInfoShown is set before the dialog opens.
 */
package com.ixlerel.dev6373.app802892;

/**
 * Handler for track info updates.
 */
final class Audioplayer_1593095999_ed5e237e5f$17 implements TrackInfoCallback {

    final Audioplayer_1593095999_ed5e237e5f owner;
    final AudioItem audioItem;

    Audioplayer_1593095999_ed5e237e5f$17(Audioplayer_1593095999_ed5e237e5f owner, AudioItem audioItem) {
        this.owner = owner;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo info) {
        // dialog 3: progress, dialog 2: track info
        owner.removeDialog(3);
        Audioplayer_1593095999_ed5e237e5f.access$5300(owner);
        owner.infoItemTitle = audioItem.title;
        if (info != null) {
            owner.infoTitle = info.title;
            owner.infoArtist = info.artist;
            owner.infoAlbum = info.album;
        }
        else {
            owner.infoTitle = "";
            owner.infoArtist = "";
            owner.infoAlbum = "";
        }
        owner.infoComment = "";
        owner.infoPath = audioItem.path;
        Audioplayer_1593095999_ed5e237e5f.access$5100(owner);
        owner.trackInfoShown = true;
        Audioplayer_1593095999_ed5e237e5f.access$5500(owner);
        owner.showDialog(2);
    }
}
