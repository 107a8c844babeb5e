package com.ixlerel.dev6373.app802892;

/**
 * The status a {@link StreamInfoTask} read from a stream's server, handed to its listener.
 */
class StreamMetadata extends ShoutcastInfo {
    StreamMetadata(int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String description) {
        super(currentListeners, status, peakListeners, maxListeners, uniqueListeners, bitrate, description);
    }
}
