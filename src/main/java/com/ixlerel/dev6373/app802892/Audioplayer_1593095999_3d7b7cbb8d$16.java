/*
 * Result listener tied to one AudioItem and an instance of the enclosing player class. A result is
 * forwarded with that item and the metadata to access$3300. An error keeps its message in
 * errorMessage only for codes -3 and -1; other codes are ignored.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_3d7b7cbb8d$16 implements ShoutcastInfoTask.ResultListener {
    final AudioItem val$item;
    final Audioplayer_1593095999_3d7b7cbb8d this$0;

    Audioplayer_1593095999_3d7b7cbb8d$16(Audioplayer_1593095999_3d7b7cbb8d this$0, AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void onResult(StreamMetadata metadata) {
        Audioplayer_1593095999_3d7b7cbb8d.access$3300(this.this$0, this.val$item, metadata);
    }

    @Override
    public final void onError(String error, int code) {
        // The message is kept only for these two error codes.
        if ((code == -3) || (code == -1)) {
            this.this$0.errorMessage = error;
        }
    }
}
