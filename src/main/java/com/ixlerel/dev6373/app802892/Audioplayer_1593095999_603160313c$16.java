/*
 * Passes the results of a StreamInfoTask for one AudioItem to the player: received ShoutcastInfo
 * goes with the item to prepareTrackInfo, and an error is recorded only for some codes.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_603160313c$16 implements StreamInfoTask.ResultListener {
    final  Audioplayer_1593095999_603160313c player;
    final   AudioItem item;

    Audioplayer_1593095999_603160313c$16( Audioplayer_1593095999_603160313c paramAudioplayer_1593095999_603160313c,
                                                                        AudioItem paramAudioItem)
    {
        this.player = paramAudioplayer_1593095999_603160313c;
        this.item = paramAudioItem;
    }

    @Override
    public final void onInfoReceived(ShoutcastInfo paramShoutcastInfo)
    {
        player.prepareTrackInfo(item, paramShoutcastInfo);
    }

    @Override
    public final void onError(String paramString, int paramInt)
    {
       // Only for codes -3 and -1 is the message kept in lastBadHtml; other codes leave it as it
       // was.
       if ((paramInt == -3) || (paramInt == -1))
            player.lastBadHtml = paramString;
    }
}
