/*
 * Passes the result of a Shoutcast info request for one audio item back to the player, together
 * with that item; on error it only keeps the message, and only for two codes.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_3f97642914$16
        implements ShoutcastInfoTask.ResultListener {

    Audioplayer_1593095999_3f97642914$16 (
            Audioplayer_1593095999_3f97642914 paramAudioplayer_1593095999_3f,
            final AudioItem paramItem) {
        audioplayer = paramAudioplayer_1593095999_3f;
        item = paramItem;
    }

    final Audioplayer_1593095999_3f97642914 audioplayer;

    final AudioItem item;

    @Override
    public final void onResult(ShoutcastInfo paramShoutcastInfo) {
        Audioplayer_1593095999_3f97642914.access$3300(audioplayer, item,
                paramShoutcastInfo);
    }

    @Override
    public final void onError(String paramString, int paramInt) {
        // Codes -3 and -1 store the message in the player's errorMessage; any other code is
        // dropped without effect.
        if ((paramInt == -3) || (paramInt == -1)) {
            audioplayer.errorMessage = paramString;
        }
    }

}
