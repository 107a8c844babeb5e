/*
 * Listens for stream metadata on behalf of an owner and an audio item. A result is passed with
 * both to a static method of the owner; an error with code -3 or -1 stores its text in
 * owner.streamError, and any other code is ignored.
 */
package com.ixlerel.dev6373.app802892;

/**
 * This callback will be invoked with a stream's metadata.
 */
final class Audioplayer_1593095999_ed5e237e5f$16 implements ShoutcastInfoTask.ResultListener {

    final Audioplayer_1593095999_ed5e237e5f owner;
    final AudioItem audioItem;

    Audioplayer_1593095999_ed5e237e5f$16(Audioplayer_1593095999_ed5e237e5f owner, AudioItem audioItem) {
        this.owner = owner;
        this.audioItem = audioItem;
    }

    @Override
    public final void onResult(StreamMetadata metadata) {
        Audioplayer_1593095999_ed5e237e5f.access$3300(owner, audioItem, metadata);
    }

    @Override
    public final void onError(final String error, final int code) {
        if (code == -3) {
            owner.streamError = error;
        }
        else if (code == -1) {
            owner.streamError = error;
        }
    }
}
