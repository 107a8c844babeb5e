/*
 * Receives a ShoutcastInfoTask result for one audio item. Metadata is passed with the activity and
 * item to the activity's static applyStreamMetadata. Only error codes -3 and -1 store the error
 * text on the activity; other codes are ignored.
 */
package com.ixlerel.dev6373.app802892;

/*package*/ final class Audioplayer_1593095999_67a9f687a1$16
        implements ShoutcastInfoTask.ResultListener {
    final Audioplayer_1593095999_67a9f687a1 this$0;
    final AudioItem val$item;

    Audioplayer_1593095999_67a9f687a1$16(Audioplayer_1593095999_67a9f687a1 activity, AudioItem item)
    {
        this$0 = activity;
        val$item = item;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata metadata)
    {
            Audioplayer_1593095999_67a9f687a1.applyStreamMetadata(this$0, val$item, metadata);
    }

    @Override
    public final void onError(String errorText, int errorCode)
    {
        if (errorCode == -3 || errorCode == -1) {
            this$0.errorMessage = errorText;
        }
    }
}
