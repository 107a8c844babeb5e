/*
 * Listener bound to one outer player instance and one AudioItem. Metadata results are passed,
 * together with that item, to the outer class's static access$3300, and only error codes -3 and -1
 * store the error text in the player's errorMessage field.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_b3fcdc3a4a$16
	implements ShoutcastInfoTask.ResultListener
{
	final Audioplayer_1593095999_b3fcdc3a4a this$0;
	final AudioItem item;

	Audioplayer_1593095999_b3fcdc3a4a$16(Audioplayer_1593095999_b3fcdc3a4a this$0, AudioItem item)
	{
		this.this$0 = this$0;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata)
	{
		Audioplayer_1593095999_b3fcdc3a4a.access$3300(this$0, item, metadata);
	}

	@Override
	public final void onError(String error, int errorCode)
	{
		// All other error codes are ignored and leave errorMessage unchanged.
		if (errorCode == -3 || errorCode == -1)
			this$0.errorMessage = error;
	}
}
