package com.ixlerel.dev6373.app802892;

/**
 * Result of a {@link FileTrackInfoTask} or {@link AssetInfoTask}, delivered on the main thread.
 */
interface TrackInfoListener {
    /** info is null when the track holds no artist, album or year, or could not be read. */
    void onTrackInfo(TrackInfo info);
}
