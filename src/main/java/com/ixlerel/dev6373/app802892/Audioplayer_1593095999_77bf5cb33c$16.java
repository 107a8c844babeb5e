/*
 * Receives the result of a stream metadata read for one AudioItem and passes the metadata,
 * together with that item, back to the player object it holds.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_77bf5cb33c$16 implements StreamMetadataReader.ResultListener {

    final Audioplayer_1593095999_77bf5cb33c outer;
    final AudioItem val$item;

	Audioplayer_1593095999_77bf5cb33c$16(Audioplayer_1593095999_77bf5cb33c audioplayer_1593095999_77bf5cb33c, AudioItem item) {
		this.outer = audioplayer_1593095999_77bf5cb33c;
		this.val$item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata smd) {
		Audioplayer_1593095999_77bf5cb33c.access$3300(outer, val$item, smd);
	}

	@Override
	public final void onError(String errDescription, int stage) {
		// Only stages -3 and -1 store the description in outer.metadataError; errors at any other
		// stage are dropped.
		if (stage == -3 || stage == -1)	{
            outer.metadataError =  errDescription;
        }
	}

}
