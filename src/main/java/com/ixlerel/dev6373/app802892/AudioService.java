package com.ixlerel.dev6373.app802892;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * The playback service the audio player screen binds: plays the tracks of a playlist on
 * MediaPlayer (assets of the playlist's folder, remote files and live streams, or a track's file
 * in the audio cache when the cache holds one), moves on at a track's end by the playlist's
 * repeat and shuffle modes, and reports every change by local broadcasts. While a track plays it
 * keeps a foreground notification that opens the player.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {

    public enum PlaybackState {
        Preparing,
        Playing,
        Paused,
        Stopped
    }

    private static final String PREFIX = "com.ixlerel.dev6373.app802892.";
    static final String ACTION_START = PREFIX + "audio.action.START";
    static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
    static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
    static final String ACTION_STOP = PREFIX + "audio.action.STOP";
    static final String ACTION_PREV = PREFIX + "audio.action.PREV";
    static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
    static final String BROADCAST_STATE_CHANGED = PREFIX + "broadcast.STATE_CHANGED";
    static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String BROADCAST_POSITION_CHANGED = PREFIX + "broadcast.POSITION_CHANGED";
    static final String BROADCAST_TRACK_CHANGED = PREFIX + "broadcast.TRACK_CHANGED";
    static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
    static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
    static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";
    static final String EXTRA_STATE = PREFIX + "extra.STATE";
    static final String EXTRA_SEEK_POSITION = PREFIX + "extra.SEEK_POSITION";
    static final String EXTRA_NOW_PLAYING_TEXT = PREFIX + "extra.NOW_PLAYING_TEXT";
    static final String EXTRA_ERROR_MESSAGE = PREFIX + "extra.ERROR_MESSAGE";
    static final String EXTRA_PLAYLIST_ID = PREFIX + "extra.PLAYLIST_ID";
    static final String EXTRA_PLAYLIST_MANAGER_PREFIX = PREFIX + "extra.PLAYLIST_MANAGER_PREFIX";
    static final String EXTRA_PLAYLIST_LOAD_INTENT = PREFIX + "extra.PLAYLIST_LOAD_INTENT";
    static final String EXTRA_TITLE = PREFIX + "extra.TITLE";

    private static final String PLAYER_ACTIVITY = PREFIX + "Audioplayer_1593095999_e80da06509";
    private static final String NOTIFICATION_CHANNEL = "playback";
    private static final int NOTIFICATION_ID = 1;

    /**
     * The running service, for the playlist manager's static calls; set in onCreate, cleared in
     * onDestroy.
     */
    private static volatile AudioService running;

    /**
     * The track to play once the playlist awaited for a PLAY intent arrives, while auto-play is
     * on. The screen sets it to 0 and turns auto-play off when it hands over its own list.
     */
    int trackIndex;
    private boolean autoPlay;
    private String pendingPlaylistId;
    private String pendingTitle;
    private BroadcastReceiver playlistManagerReceiver;

    private Playlist playlist;
    private Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
    private Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
    private PlaybackState playbackState = PlaybackState.Stopped;
    private MediaPlayer player;
    private AudioItem currentItem;
    private boolean streaming;
    private int playerType;
    private Handler handler;
    private LocalBroadcastManager localBroadcastManager;
    /** The audio cache, bound while the service runs: a track's downloaded file plays first. */
    private TrackInfoLoader trackInfoLoader;
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A binder that does not carry the cache service leaves playback without the cache.
            Object service = binder instanceof ServiceBinder ? ((ServiceBinder)binder).service.get() : null;
            AudioService.this.trackInfoLoader = service instanceof TrackInfoLoader ? (TrackInfoLoader)service : null;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            AudioService.this.trackInfoLoader = null;
        }
    };

    /** Called on the playlist manager's worker thread when a playlist has been loaded. */
    public static void onPlaylistLoaded(Playlist playlist) {
        deliverPlaylist(playlist);
    }

    /** Called on the playlist manager's worker thread when a playlist has been expanded. */
    public static void onPlaylistExpanded(Playlist playlist) {
        deliverPlaylist(playlist);
    }

    // Hands the playlist to the running service on its main thread.
    private static void deliverPlaylist(final Playlist playlist) {
        final AudioService service = running;
        if (service != null && playlist != null) {
            service.handler.post(new Runnable() {
                @Override
                public void run() {
                    service.onPlaylistArrived(playlist);
                }
            });
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.handler = new Handler(Looper.getMainLooper());
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        running = this;
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL, this.getString(R.string.audio_playback_channel), NotificationManager.IMPORTANCE_LOW));
        }
        this.bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        running = null;
        this.unregisterPlaylistManagerReceiver();
        this.releasePlayer();
        this.stopForeground(true);
        this.unbindService(this.cacheConnection);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<AudioService>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            this.playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, this.playerType);
            if (ACTION_PLAY.equals(action)) {
                this.onPlay(intent);
            } else if (ACTION_PAUSE.equals(action)) {
                this.pause();
            } else if (ACTION_STOP.equals(action)) {
                this.stop();
            } else if (ACTION_PREV.equals(action)) {
                this.previous();
            } else if (ACTION_NEXT.equals(action)) {
                this.next();
            }
        }
        return START_NOT_STICKY;
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getPrevAction() {
        return ACTION_PREV;
    }

    public String getPreviousAction() {
        return ACTION_PREV;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public Playlist getPlaylist() {
        return this.playlist;
    }

    /** Replaces the list; playback goes on with the current track until a PLAY or the track's end. */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setRepeatMode(Playlist.RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }
    }

    public Playlist.RepeatMode getRepeatMode() {
        return this.playlist != null ? this.playlist.repeatMode : this.repeatMode;
    }

    public Playlist.ShuffleMode getShuffleMode() {
        return this.playlist != null ? this.playlist.shuffleMode : this.shuffleMode;
    }

    public PlaybackState getPlaybackState() {
        return this.playbackState;
    }

    public boolean isPlaying() {
        return this.playbackState == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return this.playbackState == PlaybackState.Paused;
    }

    /** Whether a track is preparing or playing. */
    public boolean isActive() {
        return this.playbackState == PlaybackState.Preparing || this.playbackState == PlaybackState.Playing;
    }

    /** Whether the loaded track streams from the network rather than from an asset or a file. */
    public boolean isStreaming() {
        return this.player != null && this.streaming;
    }

    /** Whether a track is loaded in the player. */
    public boolean hasTrack() {
        return this.player != null && this.currentItem != null;
    }

    public AudioItem getCurrentItem() {
        return this.currentItem;
    }

    /** The now-playing title: the track's title, else its uri; "" with no track. */
    public String getTitle() {
        if (this.currentItem != null) {
            String title = this.currentItem.title;
            return title != null && title.length() > 0 ? title : this.currentItem.uri;
        }
        return this.pendingTitle != null ? this.pendingTitle : "";
    }

    /** Position in ms, -1 when no prepared track. */
    public int getPosition() {
        return this.isPrepared() ? this.player.getCurrentPosition() : -1;
    }

    /** Length in ms, -1 when unknown. */
    public int getDuration() {
        return this.isPrepared() ? this.player.getDuration() : -1;
    }

    public void seekTo(int position) {
        if (this.isPrepared()) {
            this.player.seekTo(position);
        }
    }

    private boolean isPrepared() {
        return this.player != null && (this.playbackState == PlaybackState.Playing || this.playbackState == PlaybackState.Paused);
    }

    private void onPlay(Intent intent) {
        int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
        String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
        // A PLAY from the download cache names its playlist; when the service holds another list
        // the playlist is loaded first and the track plays when it arrives.
        if (playlistId != null && (this.playlist == null || !playlistId.equals(this.playlist.id))) {
            this.awaitPlaylist(intent, playlistId, index);
            return;
        }
        this.play(index);
    }

    // Plays the track at the index; resumes it when it is the paused current track.
    private void play(int index) {
        if (this.playlist == null) {
            return;
        }
        if (!this.playlist.isValidIndex(index)) {
            // No track chosen: the first in play order.
            this.playlist.setCurrentIndex(-1);
            if (!this.playlist.advance(Playlist.AdvanceReason.MANUAL)) {
                return;
            }
            index = this.playlist.getCurrentIndex();
        }
        if (this.player != null && AudioItem.isSame(this.playlist.getItem(index), this.currentItem)) {
            if (this.playbackState == PlaybackState.Paused) {
                this.playlist.setCurrentIndex(index);
                this.player.start();
                this.setState(PlaybackState.Playing);
                return;
            }
            if (this.isActive()) {
                return;
            }
        }
        this.startTrack(index);
    }

    private void pause() {
        if (this.player != null && this.playbackState == PlaybackState.Playing) {
            this.player.pause();
            this.setState(PlaybackState.Paused);
        }
    }

    private void stop() {
        this.autoPlay = false;
        this.unregisterPlaylistManagerReceiver();
        this.releasePlayer();
        this.setState(PlaybackState.Stopped);
        this.stopSelf();
    }

    private void next() {
        if (this.playlist != null && this.playlist.advance(Playlist.AdvanceReason.MANUAL)) {
            this.startTrack(this.playlist.getCurrentIndex());
        }
    }

    private void previous() {
        if (this.playlist != null && this.playlist.previous()) {
            this.startTrack(this.playlist.getCurrentIndex());
        }
    }

    // Loads the track at the index into a new player and prepares it; playback starts once it is
    // prepared.
    private void startTrack(int index) {
        this.releasePlayer();
        this.playlist.setCurrentIndex(index);
        AudioItem item = this.playlist.getItem(index);
        this.currentItem = item;
        this.pendingTitle = null;
        if (item == null) {
            this.setState(PlaybackState.Stopped);
            return;
        }
        this.player = new MediaPlayer();
        this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        this.player.setOnPreparedListener(this);
        this.player.setOnCompletionListener(this);
        this.player.setOnErrorListener(this);
        this.player.setOnSeekCompleteListener(this);
        try {
            if (item.isAsset()) {
                AssetFileDescriptor descriptor = this.getAssets().openFd(item.assetPath(this.playlist.folder));
                try {
                    this.player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                } finally {
                    descriptor.close();
                }
                this.streaming = false;
            } else if (this.trackInfoLoader != null && CacheSettings.useCachedFiles() && this.trackInfoLoader.hasCachedFile(item.uri)) {
                this.player.setDataSource(this.trackInfoLoader.getCachedFilePath(item.uri));
                this.streaming = false;
            } else {
                this.player.setDataSource(item.uri);
                this.streaming = true;
            }
            this.localBroadcastManager.sendBroadcast(new Intent(BROADCAST_TRACK_CHANGED));
            this.setState(PlaybackState.Preparing);
            this.broadcastNowPlayingText(this.getTitle());
            this.player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            this.fail(e.toString());
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (mediaPlayer == this.player) {
            mediaPlayer.start();
            this.setState(PlaybackState.Playing);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (mediaPlayer != this.player) {
            return;
        }
        // The playlist's repeat and shuffle modes decide the next track, if any.
        if (this.playlist != null && this.playlist.advance(Playlist.AdvanceReason.END_OF_TRACK)) {
            this.startTrack(this.playlist.getCurrentIndex());
        } else {
            this.stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        if (mediaPlayer == this.player) {
            this.fail("MediaPlayer error " + what + "/" + extra);
        }
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        if (mediaPlayer == this.player) {
            Intent intent = new Intent(BROADCAST_POSITION_CHANGED);
            intent.putExtra(EXTRA_SEEK_POSITION, this.getPosition());
            this.localBroadcastManager.sendBroadcast(intent);
        }
    }

    // The track cannot play: the player is dropped, the state is Stopped and ERROR says why.
    private void fail(String reason) {
        this.releasePlayer();
        this.setState(PlaybackState.Stopped);
        this.broadcastError(this.getString(R.string.audio_error_cannot_play, this.getTitle(), reason));
    }

    private void broadcastError(String message) {
        Intent intent = new Intent(BROADCAST_ERROR);
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        this.localBroadcastManager.sendBroadcast(intent);
    }

    private void releasePlayer() {
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }
    }

    private void setState(PlaybackState state) {
        this.playbackState = state;
        if (this.playlist != null) {
            this.playlist.playbackState = state;
        }
        Intent intent = new Intent(BROADCAST_STATE_CHANGED);
        intent.putExtra(EXTRA_STATE, state.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, this.playerType);
        this.localBroadcastManager.sendBroadcast(intent);
        this.updateNotification();
    }

    private void broadcastNowPlayingText(String text) {
        Intent intent = new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
        intent.putExtra(EXTRA_NOW_PLAYING_TEXT, text);
        this.localBroadcastManager.sendBroadcast(intent);
    }

    // Foreground with the title while a track prepares or plays; the notification stays, no
    // longer foreground, while paused, and goes on stop.
    private void updateNotification() {
        if (this.playbackState == PlaybackState.Stopped) {
            this.stopForeground(true);
            return;
        }
        Intent intent = new Intent().setComponent(new ComponentName(this.getPackageName(), PLAYER_ACTIVITY));
        intent.putExtra("fromNotification", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)
                .setSmallIcon(this.playbackState == PlaybackState.Paused ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play)
                .setContentTitle(this.getString(R.string.app_name))
                .setContentText(this.getTitle())
                .setContentIntent(contentIntent)
                .setOngoing(this.playbackState != PlaybackState.Paused);
        if (this.playbackState == PlaybackState.Paused) {
            this.stopForeground(false);
            ((NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
        } else {
            this.startForeground(NOTIFICATION_ID, builder.build());
        }
    }

    // Remembers the track, fires the playlist load the PLAY intent carries and waits for the
    // manager's answer: the playlist through onPlaylistLoaded, or a failure broadcast.
    private void awaitPlaylist(Intent intent, String playlistId, int index) {
        this.pendingPlaylistId = playlistId;
        this.trackIndex = index;
        this.autoPlay = true;
        this.pendingTitle = intent.getStringExtra(EXTRA_TITLE);
        this.unregisterPlaylistManagerReceiver();
        String managerPrefix = intent.getStringExtra(EXTRA_PLAYLIST_MANAGER_PREFIX);
        if (managerPrefix != null) {
            IntentFilter filter = new IntentFilter(managerPrefix + "broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(managerPrefix + "broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent broadcast) {
                    AudioService.this.unregisterPlaylistManagerReceiver();
                    if (AudioService.this.autoPlay) {
                        AudioService.this.dropPendingPlay();
                    }
                }
            };
            this.localBroadcastManager.registerReceiver(this.playlistManagerReceiver, filter);
        }
        PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
        if (loadIntent == null) {
            this.dropPendingPlay();
            return;
        }
        try {
            loadIntent.send();
        } catch (PendingIntent.CanceledException e) {
            this.dropPendingPlay();
        }
    }

    // The awaited playlist can't be had: the PLAY is dropped and ERROR says so.
    private void dropPendingPlay() {
        this.unregisterPlaylistManagerReceiver();
        this.autoPlay = false;
        this.pendingTitle = null;
        this.broadcastError(this.getString(R.string.audio_error_no_playlist));
    }

    // The awaited playlist plays from the remembered track; any other list is left to the screen.
    private void onPlaylistArrived(Playlist loaded) {
        if (this.autoPlay && loaded.id != null && loaded.id.equals(this.pendingPlaylistId) && (this.trackIndex < 0 || loaded.isValidIndex(this.trackIndex))) {
            this.autoPlay = false;
            this.unregisterPlaylistManagerReceiver();
            this.setPlaylist(loaded);
            this.play(this.trackIndex);
        }
    }

    private void unregisterPlaylistManagerReceiver() {
        if (this.playlistManagerReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
    }
}
