/*
 * Passes a stream metadata result for one audio item to the player's handleStreamMetadata. On
 * error it stores the message in lastErrorHtml only when the status code is -3 or -1, and ignores
 * any other code.
 */
package com.ixlerel.dev6373.app802892;

/**
 * Receives the result of a stream metadata lookup for an audio item.
 */
final class Audioplayer_1593095999_eaef2eac58$16 implements ShoutcastInfoTask.ResultListener {

    final Audioplayer_1593095999_eaef2eac58 audioplayer;
    final AudioItem item;

    Audioplayer_1593095999_eaef2eac58$16(Audioplayer_1593095999_eaef2eac58 audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void onResult(StreamMetadata result)
    {
        audioplayer.handleStreamMetadata(item, result);
    }

    @Override
    public final void onError(String errMsg, int statusCode)
    {
        if(statusCode == -3 || statusCode == -1) {
            audioplayer.lastErrorHtml = errMsg;
        }
    }
}
