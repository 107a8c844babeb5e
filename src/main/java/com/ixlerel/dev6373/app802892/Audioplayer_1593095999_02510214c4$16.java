/*
 * Stream info callback bound to one player and one audio item; a successful result is handed to
 * the player's showTrackInfo for that item.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_02510214c4$16 implements StreamInfoTask.ResultListener {

    final Audioplayer_1593095999_02510214c4 player;
    final AudioItem audioItem;

    Audioplayer_1593095999_02510214c4$16(Audioplayer_1593095999_02510214c4 player, AudioItem audioItem) {
        super();
        this.player = player;
        this.audioItem = audioItem;
    }

    @Override
    public final void onResult(ShoutcastInfo trackInfo) {
        this.player.showTrackInfo(audioItem, trackInfo);
    }

    @Override
    public final void onError(String response, int responseCode) {
        // Only codes -3 and -1 keep the response body in the player's lastBadHtml; any other error
        // code is ignored.
        if (responseCode == -3 || responseCode == -1) {
            this.player.lastBadHtml = response;
        }
    }
}
