/*
 * Passes stream info back to the outer player for one audio item. A result goes to access$3300
 * together with the item, and a status message with code -3 or -1 is stored as the player's
 * streamErrorMessage.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_17178a06ab$16 implements StreamInfoTask.ResultListener {
	final Audioplayer_1593095999_17178a06ab this$0;
	final AudioItem val$item;

	Audioplayer_1593095999_17178a06ab$16(Audioplayer_1593095999_17178a06ab audioplayer_1593095999_17178a06ab, AudioItem audioitem)
	{
		this$0 = audioplayer_1593095999_17178a06ab;
		val$item = audioitem;
	}

	@Override
	public final void onResult(ShoutcastInfo shoutcastinfo) 
	{
		Audioplayer_1593095999_17178a06ab.access$3300(this$0, val$item, shoutcastinfo);
	}

	@Override
	public final void onStatus(String value, int i1)
	{
		if ((i1 == -3) || (i1 == -1))
		{
			this$0.streamErrorMessage = value;
		}
	}
}
