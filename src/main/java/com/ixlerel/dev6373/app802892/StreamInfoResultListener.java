/*
 * Listener for a ShoutcastInfoTask that hands the returned metadata to the player along with the
 * item it was built for, and records some error messages.
 */
package com.ixlerel.dev6373.app802892;

final class StreamInfoResultListener
    implements ShoutcastInfoTask.ResultListener
{

    final Audioplayer_1593095999_37151d8bfb outer;
    final AudioItem item;

    @Override
    public final void onResult(StreamMetadata streammetadata)
    {
        Audioplayer_1593095999_37151d8bfb.access$3300(outer, item, streammetadata);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Only codes -3 and -1 store the message; any other code, for example -2, leaves the
        // previous streamInfoError unchanged.
        if (code == -3 || code == -1)
        {
            outer.streamInfoError = message;
        }
    }

    StreamInfoResultListener(Audioplayer_1593095999_37151d8bfb audioplayer_1593095999_37151d8bfb, AudioItem audioitem)
    {
        outer = audioplayer_1593095999_37151d8bfb;
        item = audioitem;
    }
}
