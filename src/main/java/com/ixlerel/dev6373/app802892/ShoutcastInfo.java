package com.ixlerel.dev6373.app802892;

/**
 * A live stream's status as its Shoutcast server reports it. {@link #empty()} is the one instance
 * that means no data; callers compare it by reference.
 */
class ShoutcastInfo {
    private static final ShoutcastInfo EMPTY = new ShoutcastInfo(0, 0, 0, 0, 0, 0, "");

    final int currentListeners;
    /** Non-zero while a source feeds the stream (online). */
    final int status;
    final int peakListeners;
    final int maxListeners;
    final int uniqueListeners;
    /** In kbit/s. */
    final int bitrate;
    private final String description;

    ShoutcastInfo(int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String description) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.description = description;
    }

    static ShoutcastInfo empty() {
        return EMPTY;
    }

    /** The song title now playing; empty, never null, when the server names none. */
    String getDescription() {
        return description;
    }
}
