/*
 * Passes the result of a ShoutcastInfoTask for one AudioItem back to the player: metadata goes to
 * the player's access$3300 helper together with the item, while an error message is kept only for
 * two specific codes.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_1b98a8c465$16
        implements ShoutcastInfoTask.ResultListener
{
    final Audioplayer_1593095999_1b98a8c465 player;
    final AudioItem item;

    Audioplayer_1593095999_1b98a8c465$16(Audioplayer_1593095999_1b98a8c465 player,
                                                  AudioItem item)
    {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onItemReady(StreamMetadata metadata)
    {
        Audioplayer_1593095999_1b98a8c465.access$3300(player, item, metadata);
    }

    @Override
    public final void onPlaybackError(String message, int oldIndex)
    {
        // Only codes -3 and -1 store the message in lastHtml; any other value is ignored.
        if (oldIndex == -3 || oldIndex == -1)
        {
            player.lastHtml = message;
        }
    }
}
