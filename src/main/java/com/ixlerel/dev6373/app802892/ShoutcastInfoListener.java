/*
 * Passes loaded shoutcast info to the owner with its item. On an error with code -1 or -3 it
 * stores the failing url in owner.lastBadUrl.
 */
package com.ixlerel.dev6373.app802892;

final class ShoutcastInfoListener implements ShoutcastInfoFetcher.ResultListener {

    final Audioplayer_1593095999_82d89dd921 owner;

    final AudioItem item;

    ShoutcastInfoListener(Audioplayer_1593095999_82d89dd921 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(ShoutcastInfo info) {
        this.owner.showShoutcastInfo(this.item, info);
    }

    @Override
    public final void onError(String url, int errorCode) {
        // Any other error code is ignored, and lastBadUrl keeps its old value.
        switch (errorCode) {
            case -1:
            case -3:
                this.owner.lastBadUrl = url;
        }
    }

}
