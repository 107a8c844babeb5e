/*
 * Passes each metadata result, with the captured item, to the activity's access$3300, and keeps
 * the status message in streamMessage only for codes -3 and -1, leaving it unchanged for other
 * codes.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_738fa4f684$16 implements ShoutcastInfoTask.ResultListener {
    final Audioplayer_1593095999_738fa4f684 this$0;
    final AudioItem val$item;

    Audioplayer_1593095999_738fa4f684$16(Audioplayer_1593095999_738fa4f684 activity, AudioItem item) {
        this$0 = activity;
        val$item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        Audioplayer_1593095999_738fa4f684.access$3300(this$0, val$item, metadata);
    }

    @Override
    public final void onStatus(String message, int code) {
        if ((code == -3) || (code == -1)) {
            this$0.streamMessage = message;
        }
    }
}
