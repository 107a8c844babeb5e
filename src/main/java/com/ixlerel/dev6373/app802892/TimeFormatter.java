package com.ixlerel.dev6373.app802892;

/**
 * Formats playback times for the player's labels.
 */
public class TimeFormatter {

    /** Milliseconds as minutes and seconds, "m:ss"; 0 gives "0:00". */
    public static String format(long millis) {
        long seconds = millis / 1000L;
        long minutes = seconds / 60L;
        seconds %= 60L;
        return minutes + (seconds < 10L ? ":0" : ":") + seconds;
    }
}
