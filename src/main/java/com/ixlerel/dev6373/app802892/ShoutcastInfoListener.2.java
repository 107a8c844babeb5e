/*
 * Passes a successful Shoutcast lookup to the player so it can show it for the item, and for error
 * codes -1 and -3 stores the returned HTML on the player.
 */
package com.ixlerel.dev6373.app802892;

/* package */final class ShoutcastInfoListener implements ShoutcastInfoTask.ResultListener
{

	final AudioItem item;

	final Audioplayer_1593095999_89c6910596 player;

	/* package */ShoutcastInfoListener(final Audioplayer_1593095999_89c6910596 player, final AudioItem item)
	{
		this.player = player;
		this.item = item;
	}

	@Override
	final public void onResult(final StreamMetadata info)
	{

		player.showTrackInfo(item, info);
	}

	@Override
	final public void onError(final String html, final int error)
	{
		if (error == -3 || error == -1)
		{

			player.lastBadHtml = html;

		}
	}
}
