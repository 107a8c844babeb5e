/*
 * Receives ShoutcastInfoTask results for one AudioItem on behalf of the activity. Metadata goes
 * with that item to showStreamMetadata, and some status messages are stored in the activity's
 * streamStatusMessage.
 */
package com.ixlerel.dev6373.app802892;

final class AudioLoadCallback
    implements ShoutcastInfoTask.ResultListener
{
    private final AudioItem audioItem;
    final Audioplayer_1593095999_d6a17fbc66 activity;

    @Override
    public final void onMetadata(StreamMetadata streammetadata)
    {
        Audioplayer_1593095999_d6a17fbc66.showStreamMetadata(activity, audioItem, streammetadata);
    }

    @Override
    public final void onStatus(String s, int i)
    {
        // only the messages for codes -3 and -1 are kept
        if (i == -3 || i == -1)
        {
            // Other codes leave the previously stored message unchanged.
            activity.streamStatusMessage = s;
        }
    }

    AudioLoadCallback(Audioplayer_1593095999_d6a17fbc66 audioplayer_1593095999_d6a17fbc66, AudioItem audioitem)
    {
        activity = audioplayer_1593095999_d6a17fbc66;
        audioItem = audioitem;
    }
}
