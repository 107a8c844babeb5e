/*
 * Relays stream metadata for one AudioItem back to the player activity through access$3300.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_38aeb5bf04$16 
   implements ShoutcastInfoTask.ResultListener
{
	final Audioplayer_1593095999_38aeb5bf04 audioplayer;
	final AudioItem item;

	Audioplayer_1593095999_38aeb5bf04$16(Audioplayer_1593095999_38aeb5bf04 audioplayer, AudioItem item)
	{
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public final void onMetadataReceived(StreamMetadata streamMetadata)
	{
		Audioplayer_1593095999_38aeb5bf04.access$3300(audioplayer, item, streamMetadata);
	}

	@Override
	public final void onError(String url, int responseCode)
	{
		// Only response codes -3 and -1 record the URL; every other code is ignored.
		if ((responseCode == -3) || (responseCode == -1))
			audioplayer.failedStreamUrl = url;
	}
}
