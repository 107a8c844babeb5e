/*
 * Passes the result of a ShoutcastInfoTask for one AudioItem to the player: metadata goes to
 * Audioplayer_1593095999_e014fb5b2a.showTrackInfo, errors with code -3 or -1 store their message
 * in trackInfoError, and other error codes are ignored.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_e014fb5b2a$16 implements ShoutcastInfoTask.ResultListener {
    final Audioplayer_1593095999_e014fb5b2a player;
    final AudioItem item;

    Audioplayer_1593095999_e014fb5b2a$16(Audioplayer_1593095999_e014fb5b2a player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onResult(StreamMetadata metadata) {
        Audioplayer_1593095999_e014fb5b2a.showTrackInfo(player, item, metadata);
    }

    @Override
    public final void onError(String message, int errorCode) {
        if (errorCode == -3 || errorCode == -1) {
            player.trackInfoError = message;
        }
    }
}
