/*
 * Receives results from a ShoutcastInfoTask for one activity and one AudioItem. Metadata is
 * passed, with both of them, to access$3300; an error message is stored in lastStreamError only
 * for codes -3 and -1.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_e1f6ea9bd0$16 implements ShoutcastInfoTask.ResultListener {
    final Audioplayer_1593095999_e1f6ea9bd0 outer_Audioplayer_1593095999_e1f6ea9bd0;
    final AudioItem audioItem;

    Audioplayer_1593095999_e1f6ea9bd0$16(Audioplayer_1593095999_e1f6ea9bd0 activity, AudioItem item) {
        outer_Audioplayer_1593095999_e1f6ea9bd0 = activity;
        audioItem = item;
    }

    @Override
    public final void onMetadata(StreamMetadata sm) {
        Audioplayer_1593095999_e1f6ea9bd0.access$3300(outer_Audioplayer_1593095999_e1f6ea9bd0, audioItem, sm);
    }
    
    @Override
    public final void onError(String cn, int r) {
        // Errors with any other code are dropped without being recorded.
        if ((r == -3) || (r == -1)) {
            outer_Audioplayer_1593095999_e1f6ea9bd0.lastStreamError = cn;
        }
    }
}
