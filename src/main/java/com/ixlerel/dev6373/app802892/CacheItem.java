package com.ixlerel.dev6373.app802892;

/**
 * One entry of the audio cache, keyed by the track's URI (fileName). The state is the download or
 * playback state; flagged means the cached file at filePath is played instead of the URI.
 */
public class CacheItem {

    /**
     * Download and playback states. The constant names travel in the STATUS_CHANGE broadcast and
     * in the saved cache file.
     */
    public enum CacheState {
        NONE,
        READY,
        QUEUED,
        DOWNLOADING,
        DOWNLOADED,
        CANCELLED,
        ERROR,
        PLAYING,
        STREAMING,
        PAUSED,
        STOPPED
    }

    public String fileName;
    public CacheState state;
    public boolean flagged;
    public String filePath;
    public int size;

    public CacheItem(String fileName) {
        this.fileName = fileName;
        this.state = CacheState.NONE;
        this.filePath = "";
    }

    CacheItem(CacheItem item) {
        this.fileName = item.fileName;
        this.state = item.state;
        this.flagged = item.flagged;
        this.filePath = item.filePath;
        this.size = item.size;
    }

    /**
     * The item handed out when there is no entry: no name, state NONE, not flagged.
     */
    public static CacheItem empty() {
        return new CacheItem("");
    }
}
