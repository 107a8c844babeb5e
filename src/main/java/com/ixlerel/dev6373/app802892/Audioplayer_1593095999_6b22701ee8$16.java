/*
 * Listens to a Shoutcast lookup for one audio item: status -3 or -1 stores the message on the
 * player as lastFailedHtml, and a result is passed back to the player together with the item.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_6b22701ee8$16 implements Shoutcast.ResultListener {
	final Audioplayer_1593095999_6b22701ee8 player;
	final AudioItem item;

	Audioplayer_1593095999_6b22701ee8$16(Audioplayer_1593095999_6b22701ee8 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public void onStatus(String message, int status) {
		if (status == -3 || status == -1) {
			player.lastFailedHtml = message;
		}
	}

	@Override
	public void onResult(ShoutcastInfo type) {
		Audioplayer_1593095999_6b22701ee8.access$3300(player, item, type);
	}
}
