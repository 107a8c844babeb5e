/*
 * Passes a stream info result, together with the item it was requested for, on to access$3300 of
 * the outer activity.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_bbd8514d1a$16 implements
		com.ixlerel.dev6373.app802892.StreamInfoTask.ResultListener
{
	final Audioplayer_1593095999_bbd8514d1a this$0;
	final AudioItem val$item;

	Audioplayer_1593095999_bbd8514d1a$16(Audioplayer_1593095999_bbd8514d1a this$0, AudioItem item)
	{
		this.this$0 = this$0;
		this.val$item = item;
	}

	@Override
	public final void onResult(ShoutcastInfo info)
	{
		Audioplayer_1593095999_bbd8514d1a.access$3300(this.this$0, this.val$item, info);
	}

	@Override
	public final void onError(String url, int errorCode)
	{
		// Only codes -3 and -1 record the url in lastBadHtml; other error codes are ignored.
		if (errorCode == -3 || errorCode == -1)
		{
			this$0.lastBadHtml = url;
		}
	}
}
