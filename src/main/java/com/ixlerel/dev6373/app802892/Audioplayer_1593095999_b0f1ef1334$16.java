/*
 * Listener bound to one activity and audio item; it hands stream info results to the activity and
 * keeps the status message only for codes -3 and -1.
 */
package com.ixlerel.dev6373.app802892;

    final class Audioplayer_1593095999_b0f1ef1334$16 implements StreamInfoTask.ResultListener {
        final Audioplayer_1593095999_b0f1ef1334 owner;
        final AudioItem audioItem;

        Audioplayer_1593095999_b0f1ef1334$16(Audioplayer_1593095999_b0f1ef1334 activity, AudioItem item) {
            owner = activity;
            audioItem = item;
        }

        @Override
        public final void onResult(ShoutcastInfo info) {
            // Passes the item captured at creation, so the result stays tied to the item it was
            // requested for.
            Audioplayer_1593095999_b0f1ef1334.access$3300(owner, audioItem, info);
        }

        @Override
        public final void onStatus(String message, int code) {
            // Any other code leaves lastStreamMessage unchanged.
            if ((code == -3) || (code == -1))
                owner.lastStreamMessage = message;
        }
    }
