/*
 * Runnable that replaces dialog 3 with dialog 2, filling the info fields from the audio item alone
 * and leaving artist, album, genre and comment blank.
 */
package com.ixlerel.dev6373.app802892;

    final class Audioplayer_1593095999_b0f1ef1334$18 implements Runnable {
        final Audioplayer_1593095999_b0f1ef1334 owner;
        final AudioItem audioItem;

        Audioplayer_1593095999_b0f1ef1334$18(Audioplayer_1593095999_b0f1ef1334 activity, AudioItem item) {
            owner = activity;
            audioItem = item;
        }

        @Override
        public final void run() {
            owner.removeDialog(3);
            Audioplayer_1593095999_b0f1ef1334.access$5300(owner);
            Audioplayer_1593095999_b0f1ef1334.access$5500(owner);
            // Unlike the track info listener, this one runs access$5500 before the fields are set.
            owner.infoTitle = audioItem.title;
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
            owner.infoComment = "";
            owner.infoDescription = audioItem.description;
            Audioplayer_1593095999_b0f1ef1334.access$5100(owner);
            owner.infoDialogShown = true;
            owner.showDialog(2);
        }
    }
