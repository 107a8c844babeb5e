/*
 * Listens for stream metadata lookups made for one audio item. A result is handed to the outer
 * player together with that item. An error message is stored in the player's streamError field
 * only for some error codes; all other codes are ignored.
 */
package com.ixlerel.dev6373.app802892;

import com.ixlerel.dev6373.app802892.StreamMetadataTask.ResultListener;

/**
 * Forwards received stream metadata to the player.
 */
final class Audioplayer_1593095999_1a27bbd0e3$ShoutcastListener implements ResultListener {

    final AudioItem audioItem;
    final Audioplayer_1593095999_1a27bbd0e3 outer;

    Audioplayer_1593095999_1a27bbd0e3$ShoutcastListener(Audioplayer_1593095999_1a27bbd0e3 outer, AudioItem audioItem) {
        this.outer = outer;
        this.audioItem = audioItem;
    }

    @Override
    public void onResultReceived(StreamMetadata m) {
        Audioplayer_1593095999_1a27bbd0e3.access$3300(outer, audioItem, m);
    }

    /**
     * Keeps the error message only for error codes -3 and -1.
     */
    @Override
    public void onError(String errorMessage, int errorCode) {
        switch (errorCode) {
            case -3:
            case -1: {
                outer.streamError = errorMessage;
                break;
            }
            default:
                break;
        }
    }
}
