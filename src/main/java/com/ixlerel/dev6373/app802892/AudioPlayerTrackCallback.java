/*
 * Passes a ShoutcastInfoTask result to the player. A loaded track goes to the player's static
 * showTrackInfo with the stored item. A file-path error with info id -3 or -1 stores the path in
 * lastErrorHtml, and other ids are ignored.
 */
package com.ixlerel.dev6373.app802892;

/**
 * Callback for track info loaded.
 */
final class AudioPlayerTrackCallback implements ShoutcastInfoTask.ResultListener {
	final Audioplayer_1593095999_e80da06509 player;
	final AudioItem item;
	
	AudioPlayerTrackCallback(Audioplayer_1593095999_e80da06509 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	@Override
	public final void onTrackLoaded(StreamMetadata trackInfo) {
		Audioplayer_1593095999_e80da06509.showTrackInfo(player, item, trackInfo);
	}
	
	@Override
	public final void onFilePathError(String filePath, int infoId) {
		if (infoId == -3 || infoId == -1) {
			player.lastErrorHtml = filePath;
		}
	}
}
