/*
 * Passes stream info for one AudioItem to the player, and records the HTML of failed requests.
 */
package com.ixlerel.dev6373.app802892;

final
class TrackInfoResultListener implements StreamInfoTask.ResultListener {
	final Audioplayer_1593095999_83be5ee870 player;
	final AudioItem val$item;
	
	TrackInfoResultListener(
	Audioplayer_1593095999_83be5ee870 player, AudioItem item) {
		this.player = player;
		val$item = item;
	}
	@Override
	public final void onInfoReceived(ShoutcastInfo info) {
		Audioplayer_1593095999_83be5ee870.access$3300(player, val$item, info);
	}
	@Override
	public final void onHtmlReceived(String html, int trackLocalNumber) {
		// Keep the HTML of the most recent failed request
		if ((trackLocalNumber == -1) || (trackLocalNumber == -3)) {
			player.lastBadHtml = html;
		}
	}}
