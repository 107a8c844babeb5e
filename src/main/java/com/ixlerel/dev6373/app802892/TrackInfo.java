package com.ixlerel.dev6373.app802892;

/**
 * The tags read from a track. A tag the track does not hold is null.
 */
class TrackInfo {
    final String artist;
    final String album;
    final String year;

    TrackInfo(String artist, String album, String year) {
        this.artist = artist;
        this.album = album;
        this.year = year;
    }
}
