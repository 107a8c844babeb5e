/*
 * Listener bound to one player object and one audio item that forwards stream metadata for that
 * item to the player, and stores an error message only for response codes -3 and -1.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_f3ce8390f0$16
    implements ShoutcastInfoTask.ResultListener
{

    @Override
    public final void onResult(StreamMetadata metadata)
    {
        this$0.updateTrackDescription(item, metadata);
    }

    @Override
    public final void onError(String errorMessage, int responseCode)
    {
        // Any other response code is dropped without changing the stored message.
        if(responseCode == -3 || responseCode == -1)
            this$0.streamInfoError = errorMessage;
    }

    final Audioplayer_1593095999_f3ce8390f0 this$0;
    final AudioItem item;

    Audioplayer_1593095999_f3ce8390f0$16(Audioplayer_1593095999_f3ce8390f0 audioplayer_1593095999_f3ce8390f0, AudioItem audioitem)
    {
        super();
        this.this$0 = audioplayer_1593095999_f3ce8390f0;
        item = audioitem;
    }
}
