package com.ixlerel.dev6373.app802892;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The playback service the audio player screen binds: plays a playlist's tracks on MediaPlayer.
 * (Early outline; the full service follows.)
 */
public class AudioService extends Service {

    public enum PlaybackState {
        Preparing,
        Playing,
        Paused,
        Stopped
    }

    /** Called on the playlist manager's worker thread when a playlist has been loaded. */
    public static void onPlaylistLoaded(Playlist playlist) {
    }

    /** Called on the playlist manager's worker thread when a playlist has been expanded. */
    public static void onPlaylistExpanded(Playlist playlist) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<AudioService>(this);
    }
}
