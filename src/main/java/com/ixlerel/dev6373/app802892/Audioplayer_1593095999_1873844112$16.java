/*
 * Listener built for one AudioItem: a result is forwarded with that item to access$3300 on the
 * outer object, and an error name is stored in outer.streamErrorName only for codes -3 and -1.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_1873844112$16 implements StreamMetadataReader.ResultListener {
    final Audioplayer_1593095999_1873844112 outer;
    final AudioItem item;

    Audioplayer_1593095999_1873844112$16(Audioplayer_1593095999_1873844112 audioplayer_1593095999_, AudioItem audioItem) {
        this.outer = audioplayer_1593095999_;
        this.item = audioItem;
    }

    @Override
    public final void onResult(StreamMetadata metadata) {
        Audioplayer_1593095999_1873844112.access$3300(this.outer, this.item, metadata);
    }

    @Override
    public final void onError(String name, int code) {
        // Other error codes are ignored and leave streamErrorName unchanged.
        if (code == -3 || code == -1) {
            this.outer.streamErrorName = name;
        }
    }
}
