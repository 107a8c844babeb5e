/*
 * Carries one stream-info lookup for an AudioItem back to the outer player. A result goes to
 * access$3300 along with the item, and only error codes -3 and -1 store the message in
 * streamError.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_c12d18e505$16
        implements StreamInfoTask.ResultListener {
    final Audioplayer_1593095999_c12d18e505 outer;
    final AudioItem item;

    Audioplayer_1593095999_c12d18e505$16(Audioplayer_1593095999_c12d18e505 audioplayer, AudioItem audioitem) {
        outer = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onResult(ShoutcastInfo shoutcastinfo) {
        Audioplayer_1593095999_c12d18e505.access$3300(outer, item, shoutcastinfo);
    }

    @Override
    public final void onError(String s, int i) {
        if (i == -3 || i == -1) {
            outer.streamError = s;
        }
    }
}
