/*
 * Receives ShoutcastInfoTask results for one AudioItem, passing metadata to applyStreamMetadata
 * and keeping the message of some errors in streamInfoError.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_241105a672$16 implements ShoutcastInfoTask.ResultListener
{
    final Audioplayer_1593095999_241105a672 outer;
    final AudioItem item;

    @Override
    public final void onError(String s, int i)
    {
        // Other error codes are ignored and leave streamInfoError unchanged.
        if (i == -3 || i == -1)
        {
            outer.streamInfoError = s;
        }
    }

    @Override
    public final void onResult(StreamMetadata streammetadata)
    {
        Audioplayer_1593095999_241105a672.applyStreamMetadata(outer, item, streammetadata);
    }

    Audioplayer_1593095999_241105a672$16(Audioplayer_1593095999_241105a672 activity, AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }
}
