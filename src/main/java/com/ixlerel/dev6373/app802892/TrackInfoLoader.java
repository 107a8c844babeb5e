package com.ixlerel.dev6373.app802892;

/**
 * A read-only view of the audio cache, keyed by the track's URI.
 */
public interface TrackInfoLoader {

    /**
     * Told of every state change of a cache entry.
     */
    interface StatusListener {
        void onStatusChanged(String fileName, CacheItem.CacheState cacheState);
    }

    boolean hasItem(String fileName);

    CacheItem getCacheItem(String fileName);

    boolean hasCachedFile(String fileName);

    /**
     * Returns "" when no file is cached for the URI.
     */
    String getCachedFilePath(String fileName);

    /**
     * Returns "" when no file is cached for the URI.
     */
    String getCachedFileName(String fileName);
}
