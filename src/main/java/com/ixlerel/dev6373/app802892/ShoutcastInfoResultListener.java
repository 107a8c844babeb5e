/*
 * Passes StreamInfoTask results back to the owner: a ShoutcastInfo goes to gotShoutcastInfo
 * together with the item it was requested for.
 */
package com.ixlerel.dev6373.app802892;

final class ShoutcastInfoResultListener implements StreamInfoTask.ResultListener {
    final Audioplayer_1593095999_50e80feda9 owner;
    final AudioItem item;

    ShoutcastInfoResultListener(Audioplayer_1593095999_50e80feda9 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResult(ShoutcastInfo result) {
        owner.gotShoutcastInfo(item, result);
    }

    @Override
    public final void onError(String err, int code) {
        // Only codes -3 and -1 keep the error text in owner.lastBadHtml; any other error is
        // dropped.
        if (code == -3 || code == -1) {
            owner.lastBadHtml = err;
        }
    }
}
