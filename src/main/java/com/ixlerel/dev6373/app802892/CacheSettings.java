package com.ixlerel.dev6373.app802892;

/**
 * The audio cache settings of this build.
 */
public final class CacheSettings {

    private static final boolean CACHE_ALLOWED = true;
    private static final boolean USE_CACHED_FILES = true;
    private static final boolean DOWNLOAD_QUEUED = true;

    private CacheSettings() {
    }

    /**
     * Whether tracks may be downloaded to and deleted from the audio cache.
     */
    public static boolean isCacheAllowed() {
        return CACHE_ALLOWED;
    }

    /**
     * Whether a track's cached file is played instead of its URI.
     */
    public static boolean useCachedFiles() {
        return USE_CACHED_FILES;
    }

    /**
     * Whether tracks left queued are requested again.
     */
    public static boolean downloadQueued() {
        return DOWNLOAD_QUEUED;
    }
}
