/*
 * Fills the activity's info fields from an audio item and the track info returned for it, then
 * shows dialog 2 in place of dialog 3. Title and description always come from the item.
 */
package com.ixlerel.dev6373.app802892;

    final class Audioplayer_1593095999_b0f1ef1334$17 implements TrackInfoListener {
        final Audioplayer_1593095999_b0f1ef1334 owner;
        final AudioItem audioItem;

        Audioplayer_1593095999_b0f1ef1334$17(Audioplayer_1593095999_b0f1ef1334 activity, AudioItem item) {
            owner = activity;
            audioItem = item;
        }

        @Override
        public final void onTrackInfo(TrackInfo trackInfo) {
            owner.removeDialog(3);
            Audioplayer_1593095999_b0f1ef1334.access$5300(owner);
            owner.infoTitle = audioItem.title;
            // Null track info blanks artist, album and genre instead of leaving earlier values.
            if (trackInfo != null) {
                owner.infoArtist = trackInfo.artist;
                owner.infoAlbum = trackInfo.album;
                owner.infoGenre = trackInfo.genre;
            } else {
                owner.infoArtist = "";
                owner.infoAlbum = "";
                owner.infoGenre = "";
            }
            // Comment is blanked in both cases.
            owner.infoComment = "";
            owner.infoDescription = audioItem.description;
            // The fields are set before access$5100 and showDialog(2), so both see the new values.
            Audioplayer_1593095999_b0f1ef1334.access$5100(owner);
            owner.infoDialogShown = true;
            Audioplayer_1593095999_b0f1ef1334.access$5500(owner);
            owner.showDialog(2);
        }
    }
