/*
 * Runnable that closes dialog 3 on the outer player and shows a long toast saying that track info
 * could not be obtained.
 */
package com.ixlerel.dev6373.app802892;

import android.widget.Toast;

final class Audioplayer_1593095999_b3fcdc3a4a$19
	implements Runnable
{
	final Audioplayer_1593095999_b3fcdc3a4a this$0;

	Audioplayer_1593095999_b3fcdc3a4a$19(Audioplayer_1593095999_b3fcdc3a4a this$0)
	{
		this.this$0 = this$0;
	}

	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		// The duration argument 1 equals Toast.LENGTH_LONG.
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
