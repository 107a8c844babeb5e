/*
 * Shows one playlist of audio tracks, plays them through a bound AudioService and offers per-track
 * actions: ringtone, notification or alarm sound, sharing, cache downloads and a track info
 * dialog. onCreate either builds the playlist from resource arrays or asks the playlist manager
 * service for it, and PlaylistManagerReceiver then takes the manager's shared playlist and hands
 * it to the audio service. Between onStart and onStop the service is bound and the receivers are
 * registered. During that time the service connection and AudioServiceReceiver keep the seek bar,
 * times, title and buttons in step. Shuffle and repeat modes are kept in shared preferences.
 */
package com.ixlerel.dev6373.app802892;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * The activity is the click listener for the player control buttons, and both the item-click and
 * the context-menu listener for PlaylistAdapter rows; refreshList passes it for all three roles
 * when it creates the adapter.
 */
public class Audioplayer_1593095999_89114621ad extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Index handed to AppLabels.getLabel to build the fallback share text used when no track text
     * is available.
     */
    int AD_LABEL_INDEX = -1;

    /**
     * Shared by all instances; isParentReachable asks it whether a parent screen can be reached
     * for the "material" style.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    private LocalBroadcastManager localBroadcastManager;
    /**
     * The activity's own playlist. It is replaced when the playlist manager reports a loaded or
     * expanded list, and by the service's instance when the service already holds the same
     * playlist, so most methods null-check it before use.
     */
    private Playlist playlist;
    /**
     * Cancelled and dropped in onStop; the task redraws the list in onPostExecute only when it was
     * not cancelled.
     */
    private PlaylistCacheSyncTask cacheSyncTask;

    /**
     * Overwritten from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * True when the track resource arrays need expansion by the playlist manager. It decides
     * whether onCreate loads, onRestart reloads and onStop saves the playlist, and it is kept in
     * the saved instance state.
     */
    private boolean playlistExpandable;
    /**
     * Pending request to play the first track, consumed in onServiceConnected and refreshList,
     * where autoPlayTrack takes precedence over it.
     */
    private boolean autoPlayFirst;
    /**
     * Index of a track to start automatically, read from the launching intent's "AutoPlayTrack"
     * extra on a fresh start; -1 means no request, and it returns to -1 once acted on or dropped.
     */
    private int autoPlayTrack = -1;
    /**
     * Which visibility the next blink tick gives the current-time view; flipped after each tick.
     */
    private boolean blinkVisible = false;
    /**
     * Set while the activity is retained across a configuration change and cleared again in
     * onPause.
     */
    private boolean retainingConfig;
    /**
     * Remembers that the refresh indicator should run while the refresh menu item does not exist
     * yet; onCreateOptionsMenu replays it, and it survives recreation through the saved state.
     */
    private boolean refreshPending;
    /**
     * Keeps the refresh item in the options menu; set when the playlist needs expansion and
     * restored from the saved state.
     */
    private boolean needRefreshAction;
    private int toolbarColor;
    /**
     * Tints for active controls (primary) and for inactive shuffle and repeat indicators (dim);
     * applyThemeColors replaces both starting values from the toolbar theme or the toolbar swatch.
     */
    private int primaryColor = -536870913;
    private int dimColor = -536870913;
    /**
     * Display rotation captured in onCreate.
     */
    private int lastRotation = -1;
    /**
     * Feature switches for the context menu: with these values the ringtone, notification and
     * alarm entries are not offered, while share is offered per track and, through shareInMenu, as
     * an always-shown toolbar action.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareInMenu = true;

    /**
     * Sound request remembered across the permission dialogs and the system write-settings screen;
     * -1 in either field means nothing is pending, and the accept, reject and cancel paths reset
     * both once the request is finished or refused.
     */
    private int pendingType = -1;
    private int pendingTrackIndex = -1;

    /**
     * Request code for the write-settings screen, matched in onActivityResult.
     */
    private final int SETTINGS_PERMISSIONS_REQUEST_CODE = 50;

    /**
     * These three values serve three roles at once: context menu group ids for the sound items,
     * runtime permission request codes, and the type argument of setAsSound, which maps each of
     * them to a RingtoneManager type.
     */
    private final int RINGTONE_PERMISSIONS_REQUEST_CODE = 1;
    private final int NOTIFICATION_PERMISSIONS_REQUEST_CODE = 2;
    private final int ALARM_PERMISSIONS_REQUEST_CODE = 3;

    /**
     * Ids for the managed dialogs created in onCreateDialog and filled in onPrepareDialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_WAIT_FOR_TRACK_INFO = 3;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Registered with the local broadcast manager in onStart and unregistered and nulled in
     * onStop; the null checks in onStart prevent a second registration.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;

    /**
     * Created along with the activity on the main thread, so runnables posted to it run on the UI
     * thread.
     */
    private final Handler handler = new Handler();

    /**
     * Named preferences file for the shuffle and repeat modes; the list scroll position lives in
     * the activity's separate getPreferences file instead.
     */
    private static final String PREFERENCES_KEY = "com.ixlerel.dev6373.app802892.AudioActivity";
    private static final String SETTINGS_KEY_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String SETTINGS_KEY_REPEAT_MODE = "REPEAT_MODE";

    /**
     * File names handed to the playlist manager and the cache service; the playlist file name also
     * builds the reload intent used by download-then-play.
     */
    private static final String PLAYLIST_FILENAME = "Audioplayer_1593095999_89114621ad_playlist.json";
    private static final String METADATA_CACHE_FILENAME = "Audioplayer_1593095999_89114621ad_cache.dat";
    private static final String AUDIO_CACHE_FILENAME = "audio_cache.dat";
    /**
     * Last text passed to setTitleText. Comparing it with the no_track string decides whether
     * later updates may overwrite the title, and it is restored on recreation.
     */
    private String statusText;

    /**
     * Cleared when the cache service disconnects.
     */
    private TrackInfoLoader trackInfoLoader;
    /**
     * The toolbar refresh item, or null while the menu does not exist or has no refresh action;
     * startRefresh and stopRefresh act on it only when it is non-null.
     */
    private MenuItem refreshMenuItem;

    /**
     * Views cached on first lookup. titleView and seekBar are nulled in onStop, and titleView also
     * after playTrack, so the next use looks them up again.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private SeekBar seekBar;

    private AudioService audioService;
    private AudioCacheService audioCacheService;

    /**
     * Set when the cache service connects and cleared on disconnect.
     */
    private boolean cacheServiceBound;


    /**
     * audioServiceBinding marks a bindService call whose connection has not arrived yet. onStart
     * binds only when neither flag is set, and onStop unbinds when either is set, so a pending
     * bind is released too.
     */
    private boolean audioServiceBound = false;
    private boolean audioServiceBinding = false;

    /**
     * On connection, takes the service from the binder, reconciles the service's playlist with
     * this one, runs any pending autoplay and redraws the shuffle and repeat indicators.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            final ServiceBinder binder = (ServiceBinder)service;
            audioService = (AudioService)binder.serviceReference.get();
            audioServiceBound = true;

            // Runs before the playlist hand-off, so the controls first reflect whatever the
            // service is currently doing.
            updatePlaybackUi();

            // Blink the current time if this playlist is paused.
            if (audioService != null) {
                // Reconnecting to a paused session of this playlist restarts the blinking time
                // display, which a newly created activity would otherwise not show.
                if (isCurrentPlaylistPlaying()) {
                    if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        if (blinkController != null) {
                            blinkController.start();
                        }
                    }
                }
            }

            // When the service already holds a non-empty list that is the same playlist, the
            // activity adopts the service's instance, so both share one current index and state,
            // and the adapter is switched to it.
            if ((playlist != null) && (audioService != null)) {
                final Playlist serviceList = audioService.getPlaylist();

                if ((serviceList != null) && (serviceList.size() != 0)) {
                    if (playlist.isSamePlaylist(serviceList)) {
                        playlist = serviceList;

                        // Resets the service's start index and autoplay flag; playback below
                        // starts only through the explicit playTrack calls.
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);

                        final PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();

                        if (adapter != null) {
                            adapter.setPlaylist(serviceList);
                        }
                    }
                }
                else {
                    // The service holds no tracks, so it receives this playlist. A different
                    // non-empty service playlist is left untouched.
                    audioService.setPlaylist(playlist);

                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                }

                // The specific track wins over autoPlayFirst, and both requests are cleared so a
                // later reconnect does not replay them.
                if (autoPlayTrack >= 0) {

                    // Start playback of a specific track in this playlist.

                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayFirst = false;
                }
                else if (autoPlayFirst) {

                    // Autoplay the first track of this playlist.

                    playTrack(0);
                    autoPlayFirst = false;
                }
            }

            // Redraws the indicators from the resolved modes now that the service is known.
            updateShuffleIndicator(resolveShuffleMode());
            updateRepeatIndicator(resolveRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; the audioService reference stays set until onDestroy.
            audioServiceBound = false;
        }
    };

    /**
     * On connection, keeps the bound cache service, tells it the audio cache file name and merges
     * this activity's metadata cache file into it.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            final ServiceBinder binder = (ServiceBinder)service;
            audioCacheService = (AudioCacheService)binder.serviceReference.get();
            cacheServiceBound = true;

            audioCacheService.setCurrentFile(AUDIO_CACHE_FILENAME);

            audioCacheService.mergeAndDeleteCache(METADATA_CACHE_FILENAME);
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            // The loader is dropped together with the service.
            trackInfoLoader = null;
        }
    };

    /**
     * Mirrors the service's playback broadcasts into the player controls, handling the state,
     * position, now-playing text and error actions.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // Also returns while no service is connected, since isCurrentPlaylistPlaying needs
            // one.
            if (!isCurrentPlaylistPlaying()) {

                // Ignore changes to a playlist being played by a service if it is not this one.

                return;
            }

            if ("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED".equals(action)) {
                final String stateName = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                // The state extra must be the exact name of a PlaybackState constant; a missing or
                // unknown name makes valueOf throw.
                final AudioService.PlaybackState oldState = AudioService.PlaybackState.valueOf(stateName);

                switch (oldState) {
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);

                        // Stop blinking so the current time stays visible.

                        stopBlink();

                        // The title is blanked only when it shows something other than the
                        // no_track placeholder, so the placeholder survives a stop.
                        if (statusText != null) {
                            if (!statusText.equals(getString(R.string.no_track))) {
                                setTitleText("");
                            }
                        }
                        break;
                    // Preparing shows the pause button at once and resets the seek bar and time to
                    // zero for the new track.
                    case Preparing:
                        if (audioService != null) {
                            setTitleText(audioService.getCurrentTitle());
                        }
                        updatePlayPauseButtons(true);

                        // Stop blinking so the current time stays visible.

                        stopBlink();

                        setSeekBarProgressValue(0);
                        setCurrentTimeText("0:00");
                        break;
                    case Playing:
                        // updatePlaybackUi reloads the duration and title and restarts the
                        // one-second progress polling.
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);

                        // Stop blinking so the current time stays visible.

                        stopBlink();
                        break;
                    case Paused:
                        // The play button returns, and the blinking time marks the paused
                        // position.
                        updatePlayPauseButtons(false);

                        // Blink the current time while paused.

                        if (blinkController != null) {
                            blinkController.start();
                        }
                        break;
                    default:
                        break;
                }

                // Rows are redrawn after every state change so their playing indicators follow the
                // service.
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position defaults to 0 when the extra is missing.
                    final int position = intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.SEEK_POSITION", 0);

                    setSeekBarProgressValue(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
            }
            else if ("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.NOW_PLAYING_TEXT");

                // Missing or empty text shows the no_track placeholder. Otherwise, while the
                // service is stopped, a status other than the placeholder gives way to an empty
                // title, matching the Stopped handling above.
                if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
                    nowPlayingText = getString(R.string.no_track);
                }
                else if (audioService != null) {
                    final AudioService.PlaybackState playbackState = audioService.getPlaybackState();

                    if (playbackState == AudioService.PlaybackState.Stopped && statusText != null) {
                        if (!statusText.equals(getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }
                }

                setTitleText(nowPlayingText);
            }
            else if (!"com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev6373.app802892.broadcast.ERROR".equals(action)) {
                // TRACK_CHANGED is registered but leads to no change here; only ERROR sets the
                // title, and only when a message is supplied.
                final String errorMessage = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.ERROR_MESSAGE");

                if (errorMessage != null) {
                    setTitleText(errorMessage);
                }
            }
        }

    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }

    }

    /**
     * Handles the playlist manager's results. The playlist is not carried in the broadcast; it is
     * read from the manager's static shared slot.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_89114621ad.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

                // Computed before the playlist is replaced. The service adopts the new list only
                // if it has none or still holds the activity's old playlist, so a service playing
                // some other playlist is left alone.
                boolean adoptPlayer = (audioService != null) && ((audioService.getPlaylist() == null) ||
                        audioService.getPlaylist().isSamePlaylist(playlist));

                // Modes are resolved before the swap, so the new playlist takes the user's current
                // modes rather than the ones stored with it.
                final Playlist.RepeatMode currentRepeatMode = resolveRepeatMode();
                final Playlist.ShuffleMode currentShuffleMode = resolveShuffleMode();

                Playlist loadedPlaylist = Audioplayer_1593095999_89114621ad_PlaylistManager.getSharedPlaylist();

                if (loadedPlaylist != null) {

                    playlist = loadedPlaylist;

                    playlist.repeatMode = currentRepeatMode;
                    playlist.shuffleMode = currentShuffleMode;

                    // adoptPlaylist runs before refreshList, so the current index copied from the
                    // service is what the adapter shows.
                    adoptPlaylist(playlist);

                    refreshList();

                    updateShuffleIndicator(resolveShuffleMode());
                    updateRepeatIndicator(resolveRepeatMode());

                    // Saved back because its modes were just overwritten.
                    requestSavePlaylist();

                    if (adoptPlayer) {
                        // adoptPlaylist may have returned early without handing over the list, so
                        // it is set again here whenever adoptPlayer allows.
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }

                    updatePlaybackUi();

                    if (audioService != null) {
                        if (isCurrentPlaylistPlaying()) {
                            if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                                if (blinkController != null) {
                                    blinkController.start();
                                }
                            }
                        }
                    }
                }
            }
            else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_89114621ad.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

                // No saved playlist could be loaded, so expand it from the resources.

                startExpandPlaylist();
            }
            else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_89114621ad.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean adoptPlayer = (audioService != null) && ((audioService.getPlaylist() == null) ||
                        audioService.getPlaylist().isSamePlaylist(playlist));

                final Playlist.RepeatMode currentRepeatMode = resolveRepeatMode();
                final Playlist.ShuffleMode currentShuffleMode = resolveShuffleMode();

                Playlist loadedPlaylist = Audioplayer_1593095999_89114621ad_PlaylistManager.getSharedPlaylist();

                if (loadedPlaylist != null) {

                    playlist = loadedPlaylist;

                    playlist.repeatMode = currentRepeatMode;
                    playlist.shuffleMode = currentShuffleMode;

                    adoptPlaylist(playlist);

                    refreshList();

                    updateShuffleIndicator(resolveShuffleMode());
                    updateRepeatIndicator(resolveRepeatMode());

                    if (adoptPlayer) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }

                stopRefresh();
            }
            else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_89114621ad.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String statusName = intent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS");

                if (statusName != null) {
                    final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusName);

                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            stopRefresh();
                            break;
                        default:
                            break;
                    }
                }
            }
        }

    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (!"com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR".equals(action);
            }
        }

    }

    /**
     * Each run flips the current-time view between visible and invisible; stopBlink stops the
     * controller and forces the view visible, so the time is not left hidden.
     */
    private BlinkController blinkController = new BlinkController(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                }
                else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }

                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Looks the view up on first use and caches it; when the layout lacks the view, the call has
     * no effect.
     */
    private void setTotalTimeText(String timeFormatted) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(timeFormatted);
        }
    }

    private void setCurrentTimeText(String timeFormatted) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(timeFormatted);
        }
    }

    private void setTitleText(String titleText) {
        // statusText is updated even when no title view exists, so later checks and the saved
        // state still see the text.
        statusText = titleText;

        if (titleView == null) {
            titleView = (TextView)findViewById(R.id.track_title);
        }

        if (titleView != null) {
            titleView.setText(titleText);
        }
    }

    /**
     * Copies the service position to the seek bar and time, then reposts itself on the seek bar
     * every 1000 ms while the service reports playing. Polling ends by itself once playback stops
     * or pauses.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();

                    // A position of -1 means none is known, so the time shows 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    }
                    else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }

                    // Keep polling.

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Unlike resetProgress, this does not look the seek bar up, so it has no effect until the bar
     * has been cached.
     */
    private void setSeekBarProgressValue(int value) {
        if (seekBar != null) {
            seekBar.setProgress(value);
        }
    }

    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }

        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        setCurrentTimeText("0:00");
    }

    /**
     * True only with a bound cache service, a non-empty name and an existing file at the path the
     * service gives; called from the background sync task.
     */
    private boolean isCachedFileAvailable(String fileName) {
        return (audioCacheService != null) && (fileName != null) && (fileName.length() > 0)
                && new File(audioCacheService.getCacheFilePath(fileName)).exists();
    }

    /**
     * Looks the seek bar up again on each call. It then either wires the bar to the service's
     * current track or, when no service is connected or the service plays another playlist, resets
     * all controls to the no-track state.
     */
    private void updatePlaybackUi() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);

        if (seekBar != null) {
            if ((audioService != null) && isCurrentPlaylistPlaying()) {
                seekBar.setEnabled(true);

                if (audioService.isTrackLoaded()) {
                    // The bar's maximum is the track duration, so progress values share units with
                    // getPosition and seekTo.
                    seekBar.setMax(audioService.getDuration());

                    // Update title conditionally.

                    if ((titleView == null) || (statusText == null) || statusText.equals(getString(R.string.no_track))) {
                        setTitleText(audioService.getCurrentTitle());
                    }

                    int position = audioService.getPosition();

                    if (position != -1) {
                        setSeekBarProgressValue(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    }
                    else {
                        setSeekBarProgressValue(0);
                        setCurrentTimeText("0:00");
                    }

                    int duration = audioService.getDuration();

                    // A duration of -1 shows 0:00 as the total.
                    if (duration != -1) {
                        setTotalTimeText(TimeFormatter.format(duration));
                    }
                    else {
                        setTotalTimeText("0:00");
                    }

                    // Starts the polling loop for a playing track; a paused track keeps its shown
                    // position without polling.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
                else {
                    setSeekBarProgressValue(0);
                }

                // The listener is replaced on every call.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onStartTrackingTouch(SeekBar sb) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar sb) {
                    }

                    @Override
                    public final void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                        // Only user drags seek. setProgress calls from polling report fromUser
                        // false, so they never feed back into seekTo.
                        if (fromUser && (audioService != null)) {

                            // Only seek if this is the current playlist.

                            if (isCurrentPlaylistPlaying()) {
                                audioService.seekTo(progress);
                            }

                            // Update the position even if not seeking.

                            setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }
                });

                // audioService is non-null in this branch, so its playing state decides the
                // buttons.
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);

                setSeekBarProgressValue(0);

                updatePlayPauseButtons(false);

                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");

                setTitleText(getString(R.string.no_track));

                stopBlink();

                // Refresh the entire list.

                final RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * SHUFFLE only changes the tint to the primary color and keeps the current icon; SEQUENTIAL
     * and any other mode reset the shuffle icon and dim it.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton shuffleIndicator = (ImageButton)findViewById(R.id.indicator_shuffle);

        if (shuffleIndicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(dimColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffleIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(dimColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Updates the activity's list and the service's list, shuffles them when switching to SHUFFLE,
     * redraws the indicator, persists the mode and optionally shows a toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastMessage) {
        if (playlist != null) {
            playlist.shuffleMode = mode;

            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist serviceList = null;

        if (audioService != null) {
            serviceList = audioService.getPlaylist();
        }

        if (serviceList != null) {
            serviceList.shuffleMode = mode;

            // The service's list is shuffled on its own only when there is no activity playlist or
            // isSameOrder reports an order different from the list just shuffled.
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                if ((playlist == null) || !serviceList.isSameOrder(playlist)) {
                    serviceList.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);

        SharedPreferences prefs = getPrefs();

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                // commit writes synchronously; getSavedShuffleMode reads this key back.
                editor.putString(SETTINGS_KEY_PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }

        // Menu selections pass null and stay silent; the indicator buttons pass a message.
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * OFF and unknown modes show the plain repeat icon dimmed. ONE_TRACK shows the repeat-one icon
     * and ALL_TRACKS the plain icon, both tinted with the primary color.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);

        if (repeatIndicator != null) {
            switch (mode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(dimColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(ThemeUtils.getThemeColor(this, R.attr.colorPrimary));
                    repeatIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(dimColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Sets the mode on the service and on the activity's playlist, redraws the indicator and
     * persists the mode under the repeat key read by getSavedRepeatMode.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        updateRepeatIndicator(mode);

        SharedPreferences prefs = getPrefs();

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(SETTINGS_KEY_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Reuses one Toast, created lazily with empty text, and replaces its text on each call; null
     * or empty messages are ignored.
     */
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    private Toast toast = null;

    /**
     * A defaultColor of -1 means the primary color comes from the toolbar theme; with no toolbar
     * theme, primaryColor keeps its previous value. dimColor starts equal to primaryColor and
     * becomes the theme's accent color when a toolbar theme exists.
     */
    private void applyThemeColors(int defaultColor) {
        if (defaultColor == -1) {
            int toolbarThemeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);

            if (toolbarThemeResId != 0) {
                Context themedContext = ThemeUtils.getThemedContext(this, toolbarThemeResId);
                primaryColor = ThemeUtils.getPrimaryColor(themedContext);
            }
        }
        else {
            primaryColor = defaultColor;
        }

        dimColor = primaryColor;

        int toolbarThemeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);

        if (toolbarThemeResId != 0) {
            Context themedContext = ThemeUtils.getThemedContext(this, toolbarThemeResId);
            dimColor = ThemeUtils.getAccentColor(themedContext, primaryColor);
        }

        // Buttons, title and times take the primary color, while the shuffle and repeat indicators
        // start dimmed until their update methods tint them again.
        final ImageView playButton = (ImageView)findViewById(R.id.play);

        if (playButton != null) {
            playButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView pauseButton = (ImageView)findViewById(R.id.pause);

        if (pauseButton != null) {
            pauseButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        final TextView titleText = (TextView)findViewById(R.id.track_title);

        if (titleText != null) {
            titleText.setTextColor(primaryColor);
        }

        final TextView timeCurrent = (TextView)findViewById(R.id.time_current);

        if (timeCurrent != null) {
            timeCurrent.setTextColor(primaryColor);
        }

        final ImageView prevButton = (ImageView)findViewById(R.id.prev);

        if (prevButton != null) {
            prevButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView nextButton = (ImageView)findViewById(R.id.next);

        if (nextButton != null) {
            nextButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);

        if (shuffleIndicator != null) {
            shuffleIndicator.setColorFilter(dimColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);

        if (repeatIndicator != null) {
            repeatIndicator.setColorFilter(dimColor, PorterDuff.Mode.SRC_IN);
        }

        final TextView timeTotal = (TextView)findViewById(R.id.time_total);

        if (timeTotal != null) {
            timeTotal.setTextColor(primaryColor);
        }

    }

    /**
     * Records the request first. Without storage permission, it shows a rationale dialog when the
     * platform asks for one and requests the permission using the type as request code. With
     * permission, it applies the sound at once and clears the pending request.
     */
    private void setAsSound(int type, int trackIndex) {
        pendingType = type;
        pendingTrackIndex = trackIndex;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                final String question = getString(R.string.file_save_permission_request);

                showConfirmDialog(question,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // pendingType equals the type passed in, so
                                        // onRequestPermissionsResult receives one of the three
                                        // sound codes and can map it back.
                                        ActivityCompat.requestPermissions(Audioplayer_1593095999_89114621ad.this,
                                                new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                pendingType);
                                        break;
                                    default:

                                        // Reject.
                                        pendingType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener(){
                            @Override
                            public final void onCancel(DialogInterface dialog) {

                                // Reject.
                                pendingType = -1;
                                pendingTrackIndex = -1;
                            }
                        }

                );
            }
            else {

                // No explanation is needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        type);
            }
        }
        else {
            // Maps the sound code to its RingtoneManager type; any other value only clears the
            // pending request.
            switch (type) {
                case RINGTONE_PERMISSIONS_REQUEST_CODE:
                    applySound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case NOTIFICATION_PERMISSIONS_REQUEST_CODE:
                    applySound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case ALARM_PERMISSIONS_REQUEST_CODE:
                    applySound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }

            pendingType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream and, for ringtones, that the device has telephony; each failure
     * shows its own toast. Otherwise SetRingtoneService receives the item, the playlist folder and
     * the type.
     */
    private void applySound(int trackIndex, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                final AudioItem audioItem = (playlist.isValidIndex(trackIndex))
                        ? playlist.getItem(trackIndex)
                        : null;

                if (audioItem != null) {
                    if (audioItem.type.isStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                    }
                    else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        final Intent intent = new Intent(this, SetRingtoneService.class);

                        intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_TYPE", type);

                        startService(intent);
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Resumes the remembered sound request once storage permission is granted, using
     * pendingTrackIndex; an empty result array counts as a denial. The pending request is cleared
     * on every path, including unrelated codes passed to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case RINGTONE_PERMISSIONS_REQUEST_CODE: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    applySound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
            }
            break;
            case NOTIFICATION_PERMISSIONS_REQUEST_CODE: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    applySound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
            }
            break;
            case ALARM_PERMISSIONS_REQUEST_CODE: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    applySound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Shows a confirmation for question. Callers supply a click listener that treats
     * BUTTON_POSITIVE as consent and any other button as rejection, and a cancel listener that
     * also rejects.
     */
    private void showConfirmDialog(
            String question,
            DialogInterface.OnClickListener listener,
            DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.c.a(this)
                .b(question)
                .a(listener)
                .b(listener)
                .a(cancelListener)
                .c()
                .show();
    }

    /**
     * Negative positions, such as RecyclerView.NO_POSITION, are ignored.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }

        playTrack(position);

        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * trackInfoItem is the item whose info is awaited. It is set before the wait dialog is shown,
     * read in onPrepareDialog, cleared when a result arrives or the wait is cancelled, and saved
     * across recreation.
     */
    AudioItem trackInfoItem;
    TrackInfoTask trackInfoTask;
    /**
     * Path of the last stream whose info download returned nothing, so the dialog does not fetch
     * it again; it is written from the download callback, hence volatile.
     */
    volatile String lastBadHtml;

    /**
     * Each entry's group id names the action and its item id carries the track position;
     * onContextItemSelected reads both. Track info appears only for an existing item, the ringtone
     * entry also needs telephony, and the other sound and share entries follow their flags.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu selectMenu, int position) {
        if ((playlist != null) && playlist.isValidIndex(position)) {
            AudioItem selected = playlist.getItem(position);

            if (selected != null) {
                selectMenu.setHeaderTitle(selected.title);
                selectMenu.add(6, position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                selectMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasTelephony()) {
                selectMenu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                selectMenu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                selectMenu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                selectMenu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Parent class names come from a string array resource.
     */
    @Override
    public String[] getParentClassNamesArray() {
        String parentClassNames[] = getResources().getStringArray(R.array.activity_000_classes);

        return parentClassNames;
    }

    /**
     * The menu item id is the track index set in onCreateContextMenu, and the group id picks the
     * action; ids 1 to 3 are shared with the permission request codes.
     */
    @Override
    public boolean onContextItemSelected(MenuItem selectItem) {
        final int trackIndex = selectItem.getItemId();

        if (trackIndex == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(selectItem);
        }

        switch (selectItem.getGroupId()) {
            case 6:
                // Track info.

                if (playlist != null) {
                    // Storing the item before showDialog matters, because onPrepareDialog starts
                    // the fetch for it.
                    final AudioItem selectedItem = playlist.getItem(trackIndex);

                    if (selectedItem != null) {
                        trackInfoItem = selectedItem;
                        showDialog(DIALOG_WAIT_FOR_TRACK_INFO);
                    }
                }
                break;
            // A disabled action is consumed with no effect. When the app may not write system
            // settings, the user is sent to the settings screen first, and onActivityResult
            // resumes through setAsSound.
            case RINGTONE_PERMISSIONS_REQUEST_CODE:
                if (!ringtoneEnabled) {
                    return true;
                }

                if (canWriteSettings()) {
                    setAsSound(RINGTONE_PERMISSIONS_REQUEST_CODE, trackIndex);
                }
                else {
                    requestWriteSettings(RINGTONE_PERMISSIONS_REQUEST_CODE, trackIndex);
                }
                break;
            case NOTIFICATION_PERMISSIONS_REQUEST_CODE:
                if (!notificationEnabled) {
                    return true;
                }

                if (canWriteSettings()) {
                    setAsSound(NOTIFICATION_PERMISSIONS_REQUEST_CODE, trackIndex);
                }
                else {
                    requestWriteSettings(NOTIFICATION_PERMISSIONS_REQUEST_CODE, trackIndex);
                }
                break;
            case ALARM_PERMISSIONS_REQUEST_CODE:
                if (!alarmEnabled) {
                    return true;
                }

                if (canWriteSettings()) {
                    setAsSound(ALARM_PERMISSIONS_REQUEST_CODE, trackIndex);
                }
                else {
                    requestWriteSettings(ALARM_PERMISSIONS_REQUEST_CODE, trackIndex);
                }
                break;
            // Shares the track's text; getNowPlayingText wraps it in the listening_to string, and
            // an empty result falls back to the app label.
            case 4:
                // Share.

                if (!shareEnabled) {
                    return true;
                }
                Intent shareIntent = null;
                if (playlist!= null) {
                    final AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        String nowPlayingText = getNowPlayingText(audioItem);
                        if (nowPlayingText.length() == 0) {
                            nowPlayingText = getString(R.string.listening_to, AppLabels.getLabel(this, AD_LABEL_INDEX));
                        }

                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                    }
                    else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }

                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                break;
            // Builds a play intent for AudioService with the track index, playlist id, manager
            // prefix, title and a pending reload of the playlist file. It wraps that intent in a
            // PendingIntent and hands it to the cache service with the download, so that playback
            // can start once the download finishes. Stream items and items that are not cacheable
            // are skipped.
            case 11:
            {
                // Download the selected item and play it once cached.

                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(trackIndex);

                    if ((audioItem != null) && audioItem.isCacheable() && !audioItem.type.isStream()) {
                        // Each PendingIntent here gets its own request code from
                        // RequestCodes.next().
                        final int requestCode = RequestCodes.next();
                        final Playlist currentPlaylist = playlist;
                        final String title = audioItem.title;

                        final Intent playIntent = new Intent("com.ixlerel.dev6373.app802892.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", trackIndex);
                        playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);

                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_ID", currentPlaylist.id);
                        }

                        playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1593095999_89114621ad_PlaylistManager.getPrefix());

                        if ((title != null) && !title.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TITLE", title);
                        }

                        final Intent loadIntent = Audioplayer_1593095999_89114621ad_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
                        playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

                        final PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);

                        if (playPendingIntent != null) {
                            // A bound cache service is called directly; otherwise the download
                            // starts through a service intent carrying the same autoplay intent.
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.path, false, true, playPendingIntent);
                            }
                            else {
                                final Intent intent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", audioItem.path);
                                intent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", true);
                                intent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY_INTENT", playPendingIntent);

                                startService(intent);
                            }

                            getEventName();
                            getActivityTitleForAnalytics();
                        }
                        else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            case 14:
            case 15:

                // Start playing the selected item.

                playTrack(trackIndex);

                getEventName();
                getActivityTitleForAnalytics();
                break;
            // Pause and Stop act only when the service plays this playlist and the track is
            // selectable.
            case 16:
                // Pause.

                if ((audioService != null) && (playlist != null) &&
                        playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isSelectable(trackIndex)) {
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case 17:
                // Stop.

                if ((audioService != null) && (playlist != null) &&
                        playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isSelectable(trackIndex)) {
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            // Reset rewinds to 0 only when the service plays this playlist. In both branches a
            // bound cache service gets the track's cached size set to 0, and the list is redrawn
            // when anything changed.
            case 18:
                // Reset.

                if ((audioService != null) && (playlist != null)) {
                    boolean changedCacheItemState = false;

                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isSelectable(trackIndex)) {
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);

                        if (audioCacheService != null) {
                            String trackPath = playlist.getTrackPath(trackIndex);
                            audioCacheService.setItemSize(trackPath, 0);
                        }

                        changedCacheItemState = true;
                    }
                    else {
                        if (audioCacheService != null) {
                            String trackPath = playlist.getTrackPath(trackIndex);
                            audioCacheService.setItemSize(trackPath, 0);
                            changedCacheItemState = true;
                        }
                    }

                    if (changedCacheItemState) {
                        final RecyclerView.Adapter adapter = recyclerView.getAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // For cacheable, non-stream items only; the download is requested without autoplay.
            case 12:
            {
                // Download the selected item.

                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(trackIndex);

                    if ((audioItem != null) && audioItem.isCacheable() && !audioItem.type.isStream()) {
                        if (audioCacheService == null) {

                            // The audio cache service is not bound so we need to send it an intent instead.

                            final Intent intent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", audioItem.path);
                            intent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", false);

                            startService(intent);
                        }
                        else {
                            audioCacheService.requestDownload(audioItem.path);
                        }
                    }
                }
                break;
            }
            case 13:
            {
                // Cancelling needs the bound service; without it nothing happens.
                if ((playlist != null) && (audioCacheService != null))
                {
                    final AudioItem audioItem = playlist.getItem(trackIndex);

                    if (audioItem != null) {

                        // cancel a queued download for audio cache for the selected item

                        audioCacheService.cancelDownload(audioItem.path);
                    }
                }
                break;
            }
            case 19:
            {
                // Deletion goes through a service intent while the cache service is not bound, and
                // through a direct call once it is.
                if ((playlist != null) && (audioCacheService == null))
                {
                    // The audio cache service is not bound so we need to send it an intent instead.

                    final AudioItem audioItem = playlist.getItem(trackIndex);

                    if (audioItem != null) {

                        // unpin and force delete the item

                        final Intent intent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", audioItem.path);

                        startService(intent);
                    }
                }
                else if ((playlist != null) && (audioCacheService != null)) {
                    final AudioItem audioItem = playlist.getItem(trackIndex);

                    if (audioItem != null) {

                        // unpin and force delete the item

                        audioCacheService.deleteCache(audioItem.path);
                    }
                }
                break;
            }
            default:
                return super.onContextItemSelected(selectItem);
        }

        // Every handled group consumes the event, as do the disabled actions that returned early.
        return true;
    }

    /**
     * Creates the adapter on the first call and only swaps its playlist afterwards, then restores
     * the saved scroll position. A pending autoplay starts only if the service is stopped, has an
     * active session, or is paused on a different playlist. Otherwise the request is dropped. Both
     * requests are consumed either way.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }

        // Creates the adapter with this activity as all three of its listeners and with the row
        // layout.
        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1593095999_89114621ad);

            recyclerView.setAdapter(adapter);
        }
        else {
            final PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();

            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Scrolls to the first visible row stored by saveListPosition.
        restoreListPosition();

        // Without a connected service the autoplay requests stay pending for onServiceConnected.
        if ((playlist != null) && (audioService != null)) {
            if (autoPlayTrack >= 0) {

                // Start playback of a specific track in this playlist.

                final boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                if (audioService.getPlaybackState() == AudioService.PlaybackState.Stopped || audioService.isSessionActive() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(autoPlayTrack);
                }

                autoPlayTrack = -1;
            }
            else if (autoPlayFirst) {

                // Autoplay the first track of this playlist.

                final boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                if (audioService.getPlaybackState() == AudioService.PlaybackState.Stopped || audioService.isSessionActive() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }

                autoPlayFirst = false;
            }

            autoPlayFirst = false;
        }
    }

    /**
     * Marks the track as current. Then, if the adapter has an item at that index and the service
     * is connected, it hands the playlist to the service and sends a play intent with the track
     * index. An invalid index or a missing service leaves only the current index changed.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        // The adapter lookup doubles as the validity check for trackIndex.
        final PlaylistAdapter currentAdapter = (PlaylistAdapter)recyclerView.getAdapter();
        final AudioItem item = (currentAdapter != null) ? (AudioItem)currentAdapter.getItem(trackIndex) : null;

        // Ensure the corresponding item exists.

        if ((item != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setAutoPlay(false);

            final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", trackIndex);
            startService(intent);

            // Invalidate reference to UI elements.

            titleView = null;

            if (!audioServiceBound) {
                audioServiceBinding = true;
                // The play intent also serves as the bind intent when the service is not yet
                // bound; onServiceConnected then updates the UI.
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                // Already bound, so the UI is refreshed now, since no connection callback will
                // follow.
                updatePlaybackUi();
            }
        }

    }

    /**
     * Publishes a playlist built without tracks, using the same key and modes as the direct build
     * in onCreate, as the manager's shared playlist. It then asks the manager to fill that
     * playlist from the four track resource arrays and save it. A PLAYLIST_EXPANDED or ERROR
     * broadcast comes back to PlaylistManagerReceiver, which stops the refresh indicator.
     */
    private void startExpandPlaylist() {
        final Intent expandPlaylistIntent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_89114621ad.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1593095999_89114621ad_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);

        expander.key = "Audioplayer_1593095999_89114621ad/playlist_13";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = resolveShuffleMode();
        expander.repeatMode = resolveRepeatMode();
        expander.className = this.getClass().getName();

        // Must be set before the service starts, because the expansion works on the shared
        // playlist.
        Audioplayer_1593095999_89114621ad_PlaylistManager.setSharedPlaylist(expander.build());

        expandPlaylistIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1593095999_89114621ad_track_files);
        expandPlaylistIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1593095999_89114621ad_track_titles);
        expandPlaylistIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1593095999_89114621ad_track_descriptions);
        expandPlaylistIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1593095999_89114621ad_track_types);

        expandPlaylistIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        expandPlaylistIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(expandPlaylistIntent);

        // Show refresh progress indicator while expanding the playlist.

        startRefresh();
    }

    /**
     * Asks the manager to load the saved playlist file, passing a maximum age in milliseconds. The
     * answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter triggers an
     * expansion.
     */
    private void startLoadPlaylist(long maxAgeInMillis) {
        final Intent intent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_89114621ad.PlaylistManager.action.LOAD", null, this, Audioplayer_1593095999_89114621ad_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMillis);

        startService(intent);
    }

    /**
     * Private preferences file holding the shuffle and repeat modes.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
    }

    /**
     * Defaults to SEQUENTIAL, so with preferences present the result is never null; a stored name
     * that matches no constant makes valueOf throw.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;

        SharedPreferences prefs = getPrefs();

        if (prefs != null) {
            String name = prefs.getString(SETTINGS_KEY_PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name());
            shuffleMode = Playlist.ShuffleMode.valueOf(name);
        }

        return shuffleMode;
    }

    /**
     * Same scheme as the shuffle mode, with OFF as the default.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        Playlist.RepeatMode repeatMode = null;

        SharedPreferences prefs = getPrefs();

        if (prefs != null) {
            String name = prefs.getString(SETTINGS_KEY_REPEAT_MODE, Playlist.RepeatMode.OFF.name());
            repeatMode = Playlist.RepeatMode.valueOf(name);
        }

        return repeatMode;
    }

    /**
     * listIndex defaults to 0, the top of the list.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

        if (prefs != null) {
            final int firstVisibleIndex = prefs.getInt("listIndex", 0);

            if (layoutManager != null) {
                layoutManager.scrollToPosition(firstVisibleIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when no row is fully visible, plus the playlist's
     * playback state and current index.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();

            if (firstVisibleItemPosition == RecyclerView.NO_POSITION) {
                firstVisibleItemPosition = 0;
            }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();

                if (editor != null) {
                    editor.putInt("listIndex", firstVisibleItemPosition);

                    if (playlist != null) {
                        // Written only when a playlist exists; listIndex is written either way.
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }
    }

    /**
     * Despite its name, this is true whenever the service is connected and holds the same playlist
     * as this activity, whatever the playback state.
     */
    private boolean isCurrentPlaylistPlaying() {
        return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Precedence runs from the saved preference to the activity's playlist, then the service, then
     * SEQUENTIAL. Since getSavedShuffleMode supplies a default, the later sources count only when
     * no preferences object is returned.
     */
    private Playlist.ShuffleMode resolveShuffleMode() {
        Playlist.ShuffleMode playlistMode = getSavedShuffleMode();

        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.shuffleMode;
            }
            else if (audioService != null) {
                playlistMode = audioService.getShuffleMode();
            }
            else {
                playlistMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return playlistMode;
    }

    /**
     * Same chain as resolveShuffleMode, ending in OFF.
     */
    private Playlist.RepeatMode resolveRepeatMode() {
        Playlist.RepeatMode repeatMode = getSavedRepeatMode();

        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            }
            else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            }
            else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    /**
     * Hands otherPlaylist to the service. If the service's list does not match the activity's
     * current playlist, the hand-off happens only when that list is the same playlist as
     * otherPlaylist, and the service's current track is then located in otherPlaylist. The
     * service's playback state is copied whenever the service holds a list.
     */
    private void adoptPlaylist(Playlist otherPlaylist) {
        if ((audioService != null) && (otherPlaylist != null)) {
            Playlist serviceList = audioService.getPlaylist();

            if (serviceList != null) {
                Playlist.prepare();

                if (!serviceList.matches((Object) playlist)) {
                    if (!serviceList.isSamePlaylist(otherPlaylist)) {
                        return;
                    }

                    // Example: the service's index is 3 but item 3 is not the track it reports.
                    // indexOf then finds that track, say at 5, or indexOfPath matches it by path,
                    // and otherPlaylist's current index becomes 5. A result of -1 leaves the index
                    // unchanged.
                    int serviceTrackIndex = serviceList.getCurrentIndex();

                    // The service's current index may not match its current item; look the item up instead.

                    if ((serviceTrackIndex == -1) || !AudioItem.isSameTrack(serviceList.getItem(serviceTrackIndex), audioService.getCurrentItem())) {
                        final AudioItem currentItem = audioService.getCurrentItem();

                        if (currentItem != null) {
                            serviceTrackIndex = otherPlaylist.indexOf(currentItem);

                            if (serviceTrackIndex == -1) {
                                serviceTrackIndex = otherPlaylist.indexOfPath(currentItem.path);
                            }
                        }
                        else {
                            serviceTrackIndex = -1;
                        }
                    }

                    if (otherPlaylist.isValidIndex(serviceTrackIndex)) {
                        otherPlaylist.setCurrentIndex(serviceTrackIndex);
                    }
                }

                otherPlaylist.playbackState = audioService.getPlaybackState();
            }

            // Reached unless the early return fired, including when the service held no list at
            // all.
            audioService.setPlaylist(otherPlaylist);
            audioService.startIndex = 0;
        }
    }

    /**
     * The shared slot is filled before the service starts, so the save picks up this playlist.
     */
    private void requestSavePlaylist() {
        final Intent intent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_89114621ad.PlaylistManager.action.SAVE", null, this, Audioplayer_1593095999_89114621ad_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);

        Audioplayer_1593095999_89114621ad_PlaylistManager.setSharedPlaylist(playlist);

        startService(intent);
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Builds the string "audio_event".
     */
    private static String getEventName() {
        final StringBuilder builder = new StringBuilder();

        builder.append("Audio".toLowerCase());
        builder.append("_event");

        return builder.toString();
    }

    /**
     * A missing telephony manager counts as having telephony. Only a phone type of NONE reports
     * none, which hides the ringtone entry and blocks setting a ringtone.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Throws IllegalArgumentException for any type but ringtone, notification or alarm.
     */
    private String getSoundTypeName(int type) {
        int resId;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return getString(resId);
    }

    /**
     * With no refresh item yet, only refreshPending is set, and onCreateOptionsMenu calls back
     * here once the item exists.
     */
    private void startRefresh() {
        if (refreshMenuItem != null) {
            android.support.v4.view.g.b(refreshMenuItem);
            refreshPending = false;
        }
        else {
            refreshPending = true;
        }
    }

    /**
     * Clears refreshPending in any case, so a later menu creation does not restart the indicator.
     */
    private void stopRefresh() {
        if (refreshMenuItem != null) {
            android.support.v4.view.g.a(refreshMenuItem);
        }

        refreshPending = false;
    }

    /**
     * Track info dialog state, copied into the saved state and restored in onCreate.
     * showingTrackInfo is true from the result until the dialog is dismissed or cancelled, and
     * trackInfoScrollY is the description's scroll offset.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    private View trackInfoView;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Has no effect until the current-time view has been looked up.
     */
    private void stopBlink() {
        if ((blinkController != null) && (currentTimeView != null)) {
            blinkController.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void showTrackInfo(final AudioItem audioItem, final ShoutcastInfo info) {
        // Run on the UI thread since this might get delayed after the dialog has been canceled
        // already in which case we want to avoid handling any result at all.

        trackInfoItem = null;
        // Clearing the item and task first means a later cancel of the wait dialog finds nothing
        // to cancel.
        trackInfoTask = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    // The wait dialog is removed before the info dialog is shown.
                    removeDialog(DIALOG_WAIT_FOR_TRACK_INFO);

                    // Update variables BEFORE showing the dialog so we don't have
                    // to use instance variables while the dialog instance is active.

                    updateTrackInfo(audioItem, info);

                    // A new result opens scrolled to the top.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);

                    isNewBadHtml(audioItem.path);
                }
            });
        }
    }

    /**
     * True for any non-null url other than the last stream whose info fetch failed.
     */
    private boolean isNewBadHtml(String url) {
        return (url != null) && !url.equals(lastBadHtml);
    }

    /**
     * Fills the dialog fields. Stream info that is not ShoutcastInfo.empty() by reference adds the
     * station name under the title and a block of status, listener, peak, maximum and bitrate
     * lines. Otherwise the title is the item's own and the stream block is empty. Artist, album
     * and year are blank on both paths, so their sections stay hidden.
     */
    private void updateTrackInfo(AudioItem audioItem, ShoutcastInfo info) {
        if ((info != null) && (info != ShoutcastInfo.empty())) {
            final String separator = System.getProperty("line.separator");
            // Example: title "Radio One" with name "Jazz" gives "Radio One", an empty line, then
            // "Jazz"; an empty name leaves the title alone.
            trackInfoTitle = (info.getName().length() > 0) ? audioItem.title + separator + separator + info.getName() : audioItem.title;
            trackInfoShoutcast = getString((info.online != 0) ? R.string.metadata_status_online : R.string.metadata_status_offline) + separator +
                    getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + separator +
                    getString(R.string.metadata_peak_listeners, info.peakListeners) + separator +
                    getString(R.string.metadata_max_listeners, info.maxListeners) + separator +
                    getString(R.string.metadata_bitrate, info.bitrate);
        }
        else {
            trackInfoTitle = audioItem.title;
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.description;
    }

    /**
     * Fetches stream info in an AsyncTask for the item's path; a null result records the path in
     * lastBadHtml and still shows the dialog with empty info.
     */
    private void startStreamInfoTask(final AudioItem audioItem) {
        trackInfoItem = audioItem;

        StreamInfoTask.DownloadCallback callback = new StreamInfoTask.DownloadCallback() {
            @Override
            public void onDownloadFinished(ShoutcastInfo info) {
                if (info != null) {
                    showTrackInfo(audioItem, info);
                }
                else {
                    lastBadHtml = audioItem.path;
                    showTrackInfo(audioItem, ShoutcastInfo.empty());
                }
            }
        };

        StreamInfoTask task = new StreamInfoTask(callback);

        trackInfoTask = task;

        task.execute(audioItem.path);
    }

    /**
     * Reads local track info with an asset task or a file task; either way the callback shows the
     * dialog with empty stream info.
     */
    private void startLocalTrackInfoTask(final AudioItem audioItem) {
        trackInfoItem = audioItem;

        TrackInfoTask.DownloadCallback callback = new TrackInfoTask.DownloadCallback() {
            @Override
            public void onDownloadFinished() {
                showTrackInfo(audioItem, ShoutcastInfo.empty());
            }
        };

        if (audioItem.isAsset()) {
            AssetTrackInfoTask task = new AssetTrackInfoTask(callback);

            trackInfoTask = task;

            try {
                String fullFileName = audioItem.path;
                String folder = playlist != null ? playlist.folder : null;

                // An asset inside the playlist folder is opened by the joined path; folder
                // "sounds" and path "a.mp3" give "sounds/a.mp3".
                if (folder != null && !"".equals(folder)) {
                    fullFileName = folder + "/" + fullFileName;
                }

                AssetFileDescriptor afd = getAssets().openFd(fullFileName);

                task.execute(afd);
            } catch (IOException e) {
                e.printStackTrace();

                // On failure the wait state is cleared and the dialog is still shown, with empty
                // info.
                trackInfoTask = null;
                trackInfoItem = null;

                // Run on the UI thread since this might get delayed after the dialog has been canceled
                // already in which case we want to avoid handling any result at all.

                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            showTrackInfo(audioItem, ShoutcastInfo.empty());
                        }
                    });
                }
            }
        }
        else {
            FileTrackInfoTask task = new FileTrackInfoTask(callback);

            trackInfoTask = task;

            task.execute(audioItem.path);
        }
    }

    /**
     * Creates the two managed dialogs. The info dialog's view is kept in trackInfoView so
     * onPrepareDialog can fill it, and both its click and cancel listeners clear showingTrackInfo.
     */
    @Override
    protected Dialog onCreateDialog(int dialogType) {
        switch (dialogType) {
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                return new android.support.v7.app.c.a(this)
                        .a(R.string.track_info_dialog_title)
                        .a(trackInfoView)
                        .a(new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .a(new DialogInterface.OnCancelListener(){
                            @Override
                            public final void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        })
                        .c();
            case DIALOG_WAIT_FOR_TRACK_INFO:
                ProgressDialog waitForTrackInfoDialog = new ProgressDialog(this);
                waitForTrackInfoDialog.setMessage(getString(R.string.getting_track_info));
                waitForTrackInfoDialog.setIndeterminate(true);
                // Cancelling the wait cancels the running task and removes the dialog so it is
                // built afresh next time; with no task running, the cancel leaves the state as it
                // is.
                waitForTrackInfoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(DIALOG_WAIT_FOR_TRACK_INFO);
                        }
                    }
                });
                return waitForTrackInfoDialog;
        }
        return super.onCreateDialog(dialogType);
    }

    /**
     * Runs on each showDialog. Showing the wait dialog is what starts the info fetch for
     * trackInfoItem, and showing the info dialog copies the fields into its views.
     */
    @Override
    protected void onPrepareDialog(int dialogType, Dialog dialog) {

        super.onPrepareDialog(dialogType, dialog);

        switch (dialogType) {
            case DIALOG_WAIT_FOR_TRACK_INFO:
            {
                final AudioItem audioItem = trackInfoItem;

                // With no item, such as after a cancel, the wait dialog is removed again.
                if (audioItem != null) {
                    if (audioItem.type.isStream()) {
                        // A stream whose last fetch failed skips the download and shows empty info
                        // at once.
                        if (isNewBadHtml(audioItem.path)) {
                            startStreamInfoTask(audioItem);
                        }
                        else {
                            showTrackInfo(audioItem, ShoutcastInfo.empty());
                        }
                    }
                    else {
                        startLocalTrackInfoTask(audioItem);
                    }
                }
                else {
                    // Run on the UI thread since this might get delayed after the dialog has been canceled
                    // already in which case we want to avoid handling any result at all.

                    if (handler != null) {
                        handler.post(
                                new Runnable() {
                                    @Override
                                    public final void run() {
                                        removeDialog(DIALOG_WAIT_FOR_TRACK_INFO);
                                    }
                                }
                        );
                    }
                }
            }
            break;
            case DIALOG_TRACK_INFO:
            {
                // Each section's heading, divider line and text are shown only when its field is
                // non-empty and hidden otherwise; an empty title falls back to the
                // track_has_no_title string.
                if (showingTrackInfo && (trackInfoView != null)) {
                    TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);

                    if (titleTextView != null) {
                        titleTextView.setText((trackInfoTitle != null) && (trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }

                    View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);

                    if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                        if (artistHeadingView != null) {
                            artistHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (artistLineView != null) {
                            artistLineView.setVisibility(View.VISIBLE);
                        }
                        if (artistTextView != null) {
                            artistTextView.setText(trackInfoArtist);
                            artistTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (artistHeadingView != null) {
                            artistHeadingView.setVisibility(View.GONE);
                        }
                        if (artistLineView != null) {
                            artistLineView.setVisibility(View.GONE);
                        }
                        if (artistTextView != null) {
                            artistTextView.setVisibility(View.GONE);
                        }
                    }

                    View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                    View albumLineView = trackInfoView.findViewById(R.id.album_line);
                    TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);

                    if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                        if (albumHeadingView != null) {
                            albumHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (albumLineView != null) {
                            albumLineView.setVisibility(View.VISIBLE);
                        }
                        if (albumTextView != null) {
                            albumTextView.setText(trackInfoAlbum);
                            albumTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (albumHeadingView != null) {
                            albumHeadingView.setVisibility(View.GONE);
                        }
                        if (albumLineView != null) {
                            albumLineView.setVisibility(View.GONE);
                        }
                        if (albumTextView != null) {
                            albumTextView.setVisibility(View.GONE);
                        }
                    }

                    View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                    View yearLineView = trackInfoView.findViewById(R.id.year_line);
                    TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);

                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                        if (yearHeadingView != null) {
                            yearHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (yearLineView != null) {
                            yearLineView.setVisibility(View.VISIBLE);
                        }
                        if (yearTextView != null) {
                            yearTextView.setText(trackInfoYear);
                            yearTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (yearHeadingView != null) {
                            yearHeadingView.setVisibility(View.GONE);
                        }
                        if (yearLineView != null) {
                            yearLineView.setVisibility(View.GONE);
                        }
                        if (yearTextView != null) {
                            yearTextView.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

                    if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                        if (shoutcastHeadingView != null) {
                            shoutcastHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLineView != null) {
                            shoutcastLineView.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setText(trackInfoShoutcast);
                            shoutcastTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (shoutcastHeadingView != null) {
                            shoutcastHeadingView.setVisibility(View.GONE);
                        }
                        if (shoutcastLineView != null) {
                            shoutcastLineView.setVisibility(View.GONE);
                        }
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setVisibility(View.GONE);
                        }
                    }

                    View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);

                    if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                        if (descriptionHeadingView != null) {
                            descriptionHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLineView != null) {
                            descriptionLineView.setVisibility(View.VISIBLE);
                        }
                        if (descriptionTextView != null) {
                            descriptionTextView.setText(trackInfoDescription);
                            descriptionTextView.setVisibility(View.VISIBLE);

                            // Scrolling is posted so it runs after layout, restoring the offset
                            // saved across recreation.
                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);

                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    }
                    else {
                        if (descriptionHeadingView != null) {
                            descriptionHeadingView.setVisibility(View.GONE);
                        }
                        if (descriptionLineView != null) {
                            descriptionLineView.setVisibility(View.GONE);
                        }
                        if (descriptionTextView != null) {
                            descriptionTextView.setVisibility(View.GONE);
                        }
                    }

                }
            }
            break;
        }
    }

    /**
     * Main layout; the music controls are inflated from a stub in onCreate.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // Title reported for analytics.
        return getString(R.string.Audioplayer_1593095999_89114621ad_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Delegates to the shared checker with the "material" style name.
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Keeps share as an always-shown icon when shareInMenu is set and removes it otherwise. The
     * refresh item stays only when needRefreshAction is set, and a pending refresh start is
     * replayed on it. Removing the item nulls refreshMenuItem, so startRefresh queues instead.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu optionsMenu) {
        MenuInflater optionsMenuInflater = getMenuInflater();

        optionsMenuInflater.inflate(R.menu.audio_list_options_menu, optionsMenu);

        final boolean hasShareOption = shareInMenu;

        if (hasShareOption) {
            final MenuItem shareItem = optionsMenu.findItem(R.id.share);

            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            optionsMenu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshMenuItem = optionsMenu.findItem(R.id.refresh);
            if (refreshPending) {
                startRefresh();
            }
        }
        else {
            refreshMenuItem = null;
            optionsMenu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(optionsMenuInflater, optionsMenu, true);
    }

    /**
     * SEQUENTIAL checks the off item and any other mode the on item; for repeat, ONE_TRACK and
     * ALL_TRACKS map to their items and everything else to off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu optionsMenu) {

        // Initialize the checked shuffle and repeat mode menu items from the current mode.

        MenuItem shuffleModeItem = optionsMenu.findItem(R.id.shuffle_mode);
        if (shuffleModeItem != null) {
            SubMenu shuffleModeMenu = shuffleModeItem.getSubMenu();

            if (shuffleModeMenu != null) {
                Playlist.ShuffleMode currentShuffleMode = resolveShuffleMode();
                MenuItem checkedShuffleModeItem = shuffleModeMenu.findItem(
                        (currentShuffleMode == Playlist.ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);

                if (checkedShuffleModeItem != null) {
                    checkedShuffleModeItem.setChecked(true);
                }
            }
        }

        MenuItem repeatModeItem = optionsMenu.findItem(R.id.repeat_mode);
        if (repeatModeItem != null) {
            SubMenu repeatModeMenu = repeatModeItem.getSubMenu();

            if (repeatModeMenu != null) {
                Playlist.RepeatMode currentRepeatMode = resolveRepeatMode();
                int repeatModeId = R.id.repeat_mode_off;

                switch (currentRepeatMode) {
                    case ONE_TRACK:
                        repeatModeId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        repeatModeId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }

                MenuItem checkedRepeatModeItem = repeatModeMenu.findItem(repeatModeId);

                if (checkedRepeatModeItem != null) {
                    checkedRepeatModeItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(optionsMenu);
    }

    /**
     * A primaryColor of -1 leaves the controls' background unchanged; defaultColor goes to
     * applyThemeColors, where -1 selects the toolbar theme.
     */
    @Override
    protected void onToolbarSwatchReady(int primaryColor, int defaultColor) {
        if (primaryColor != -1) {
            toolbarColor = primaryColor;

            LinearLayout playerControls = (LinearLayout)findViewById(R.id.music_controls);

            if (playerControls != null) {
                playerControls.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(defaultColor);
    }

    /**
     * Repeat items need a playlist to be consumed. Shuffle items change the mode but leave
     * consumedEvent false, so super also receives them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem optionsItem) {

        // Handle item selection.

        final int menuItemId = optionsItem.getItemId();
        boolean consumedEvent = false;

        switch (menuItemId) {
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    consumedEvent = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    consumedEvent = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    consumedEvent = true;
                }
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                consumedEvent = true;
                break;
            // Share text prefers the service's loaded track: listening_to with its title, then the
            // path after a space when the item has playing text. Without a loaded track it uses
            // the playlist's current item, and with neither it uses the app label. A title equal
            // to the placeholder is not used.
            case R.id.share:
                String nowPlayingText = "";

                if (audioService != null && audioService.isTrackLoaded()) {
                    final String currentTitle = audioService.getCurrentTitle();

                    if ((currentTitle != null) && (currentTitle.length() > 0) && !currentTitle.equals(getString(R.string.no_track))) {
                        nowPlayingText = getString(R.string.listening_to, currentTitle);
                    }

                    final AudioItem audioItem = audioService.getCurrentItem();

                    if ((audioItem != null) && audioItem.hasPlayingText()) {
                        if (nowPlayingText.length() > 0) {
                            nowPlayingText += " ";
                        }

                        nowPlayingText += audioItem.path;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    nowPlayingText = getNowPlayingText(playlist.getCurrentItem());
                }

                if (nowPlayingText.length() == 0) {
                    nowPlayingText =
                            getString(R.string.listening_to, AppLabels.getLabel(this, AD_LABEL_INDEX));
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                startActivity(shareIntent);
                consumedEvent = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                consumedEvent = true;
                break;
            // Saves the scroll position before re-expanding, so refreshList can restore it.
            case R.id.refresh:
                saveListPosition();
                startExpandPlaylist();

                getEventName();
                getActivityTitleForAnalytics();

                consumedEvent = true;
                break;
            default:
                break;
        }

        return consumedEvent || super.onOptionsItemSelected(optionsItem);
    }

    @Override
    public void onClick(View which) {
        if (which != null) {
            final int buttonId = which.getId();

            // Plays the playlist's current index, or 0 without a playlist.
            if (buttonId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;

                    final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);

                    startService(intent);

                    getEventName();
                    getActivityTitleForAnalytics();
                }
            }
            else if (buttonId == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            else if (buttonId == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }
            else if (buttonId == R.id.prev) {
                // When the service is absent or plays another playlist, Previous and Next only
                // move this playlist's current index and redraw the rows, leaving the service as
                // it is.
                if (isCurrentPlaylistPlaying()) {
                    startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.moveToPrevious();

                    // Show the new state without changing the audio service.

                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (buttonId == R.id.next) {
                if (isCurrentPlaylistPlaying()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.advance(Playlist.AdvanceReason.MANUAL);

                    // Show the new state without changing the audio service.

                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (buttonId == R.id.indicator_shuffle) {
                // Toggles between SEQUENTIAL and SHUFFLE and toasts the new state.
                Playlist.ShuffleMode currentShuffleMode = resolveShuffleMode();

                if (currentShuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (buttonId == R.id.indicator_repeat) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, toasting each new mode.
                Playlist.RepeatMode currentRepeatMode = resolveRepeatMode();

                switch (currentRepeatMode) {
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The pause button shows only when playing is true and the service holds this playlist; in
     * every other case the play button shows.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean currentPlaying = (playing && isCurrentPlaylistPlaying());

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (currentPlaying) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (currentPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Marks that the activity is being retained across a configuration change.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the track info state, the refresh flags, expandability and status text under keys read
     * back in onCreate. The scroll offset is read from the live dialog view only while the dialog
     * is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Wires the controls and list, restores the saved state, then obtains the playlist by one of
     * three routes before showing ads and applying theme colors.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1593095999_89114621ad_activity_title);

        ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);

        if (musicControlsStub != null) {
            // NO_ID leaves the inflated root with the id from its own layout.
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            musicControlsStub.setInflatedId(View.NO_ID);
            final View inflatedMusicControlsLayout = musicControlsStub.inflate();

            if (inflatedMusicControlsLayout == null) {
                musicControlsStub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        final ImageButton prevButton = (ImageButton)findViewById(R.id.prev);

        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        final ImageButton nextButton = (ImageButton)findViewById(R.id.next);

        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        final ImageButton shuffleIndicator = (ImageButton)findViewById(R.id.indicator_shuffle);

        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }

        final ImageButton repeatIndicator = (ImageButton)findViewById(R.id.indicator_repeat);

        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean retainLastBadHtml = false;

        if (savedInstanceState != null) {
            //
            // restore saved instance state for track info
            //

            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // A shown or pending track info dialog keeps lastBadHtml and lifts the playlist's age
            // limit below.
            retainLastBadHtml = showingTrackInfo || (trackInfoItem != null);

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");

            if (statusText != null) {
                setTitleText(statusText);
            }

            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();

        // Autoplay comes from the intent only on a fresh start, so recreation does not replay it.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayFirst = false;

        // When the manager is idle, an expandable playlist is loaded from its saved file, and a
        // plain one is built straight from the resource arrays and shown. When the manager is
        // busy, the result arrives through PlaylistManagerReceiver once it is registered in
        // onStart, so only the refresh state is set up here.
        if (!Audioplayer_1593095999_89114621ad_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.needsExpansion(this,
                    R.array.Audioplayer_1593095999_89114621ad_track_types,
                    R.array.Audioplayer_1593095999_89114621ad_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;

                // Skip the age limit when track info is being shown or fetched.
                final long maxAge = (!showingTrackInfo && !retainLastBadHtml) ? 86400000L : 0L;

                startLoadPlaylist(maxAge);
            }
            else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);

                expander.key = "Audioplayer_1593095999_89114621ad/playlist_13";
                expander = expander.withTracks(this,
                        R.array.Audioplayer_1593095999_89114621ad_track_files,
                        R.array.Audioplayer_1593095999_89114621ad_track_titles,
                        R.array.Audioplayer_1593095999_89114621ad_track_descriptions,
                        R.array.Audioplayer_1593095999_89114621ad_track_types);

                expander.source = Playlist.PlaylistSource.AUTOMATIC;
                expander.shuffleMode = resolveShuffleMode();
                expander.repeatMode = resolveRepeatMode();
                expander.className = this.getClass().getName();

                playlist = expander.build();

                refreshList();
            }
        }
        else {
            // On a fresh start only; after recreation the restored flags stay as they were.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.needsExpansion(this,
                        R.array.Audioplayer_1593095999_89114621ad_track_types,
                        R.array.Audioplayer_1593095999_89114621ad_track_files);

                // Show the refresh icon if we need it.

                needRefreshAction = playlistExpandable;
            }

            if (Audioplayer_1593095999_89114621ad_PlaylistManager.isExpanding(this)) {
                startRefresh();
            }
        }

        // The hardware volume keys control the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.showAdIn(this, adLayout);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 selects the toolbar theme colors until onToolbarSwatchReady supplies others.
        applyThemeColors(-1);
    }

    /**
     * Binds the service with a START intent when it is neither bound nor binding, registers each
     * of the three receivers once, and redraws the playback controls.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!audioServiceBound && !audioServiceBinding) {
            audioServiceBinding = true;
            final Intent intent = new Intent("com.ixlerel.dev6373.app802892.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter audioServiceFilter = new IntentFilter("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.ixlerel.dev6373.app802892.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();

            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, audioServiceFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter setRingtoneServiceFilter = new IntentFilter("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET");
            setRingtoneServiceFilter.addAction("com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR");
            setRingtoneServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();

            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, setRingtoneServiceFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter playlistManagerFilter = new IntentFilter("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_89114621ad.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_89114621ad.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_89114621ad.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_89114621ad.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_89114621ad.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();

            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, playlistManagerFilter);
            }
        }

        updatePlaybackUi();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Storing the scroll position here lets refreshList restore it later.
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.showAdIn(this, adLayout);
    }

    /**
     * Only for expandable playlists: reloads ads, then re-expands after an EXPANDED status or
     * reloads the saved file after a SAVED status.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.reload();

            PlaylistStatus status = Audioplayer_1593095999_89114621ad_PlaylistManager.getStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                startExpandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                startLoadPlaylist(86400000L);
            }
        }
    }

    /**
     * Saves an expandable playlist unless the manager is busy, cancels the cache sync, unbinds and
     * unregisters, then drops cached views and stops the refresh indicator. The binding flags are
     * reset here because unbinding does not deliver onServiceDisconnected.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Audioplayer_1593095999_89114621ad_PlaylistManager.isSavingOrExpanding(this)) {
            requestSavePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (audioServiceBound || audioServiceBinding) {
            unbindService(audioServiceConnection);

            audioServiceBound = false;
            audioServiceBinding = false;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        titleView = null;
        seekBar = null;

        stopRefresh();
    }

    /**
     * Cancels a pending info task and drops the item and service references before the framework
     * teardown.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        trackInfoItem = null;
        audioService = null;

        super.onDestroy();
    }

    // ------------------------------------------------
    // Ringtone Settings Helper Methods.
    // ------------------------------------------------

    private boolean canWriteSettings() {
        // From API 23 on, writing system settings needs explicit user permission; earlier versions
        // report true.
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.System.canWrite(this);
        }

        return true;
    }

    /**
     * Remembers the request and, on consent, opens the system write-settings screen for this
     * package; the answer comes back through onActivityResult.
     */
    private void requestWriteSettings(int type, int trackIndex) {
        pendingType = type;
        pendingTrackIndex = trackIndex;

        showConfirmDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                final Intent writeSettingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                writeSettingsIntent.setData(Uri.parse("package:com.ixlerel.dev6373.app802892"));
                                startActivityForResult(writeSettingsIntent, SETTINGS_PERMISSIONS_REQUEST_CODE);
                                break;

                            default:

                                // Reject.
                                pendingType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {

                        // Reject.
                        pendingType = -1;
                        pendingTrackIndex = -1;
                    }
                }

        );
    }

    /**
     * Resumes a remembered request through setAsSound, which still checks storage permission; a
     * refusal clears the request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SETTINGS_PERMISSIONS_REQUEST_CODE:
                if (canWriteSettings()) {
                    if ((pendingType != -1) && (pendingTrackIndex != -1)) {
                        setAsSound(pendingType, pendingTrackIndex);
                    }
                }
                else {
                    // Reject.
                    pendingType = -1;
                    pendingTrackIndex = -1;
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds share text for an item. For example, title "Song", artist "Band" and album "Live"
     * give "Song (Band, Live)", and with no title the path is used. The result, even when empty,
     * is wrapped in the listening_to string.
     */
    private String getNowPlayingText(AudioItem audioItem) {
        String nowPlayingText = "";

        if (audioItem != null) {
            String title = audioItem.title;

            if (title != null && title.length() > 0) {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                String info = "";

                if (hasArtist || hasAlbum || hasYear) {
                    info += title + " (";

                    if (hasArtist) {
                        info += artist;

                        if (hasAlbum) {
                            info += ", " + album;
                        }

                        if (hasYear) {
                            info += ", " + year;
                        }
                    }
                    else if (hasAlbum) {
                        info += album;

                        if (hasYear) {
                            info += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        info += year;
                    }

                    info += ")";

                    title = info;
                }

                // Items with playing text append their path after a space.
                if (audioItem.hasPlayingText()) {
                    if (title.length() > 0) {
                        title += " ";
                    }

                    title += audioItem.path;
                }

                nowPlayingText = title;
            }
            else {
                String nowPlayingTextPath = audioItem.path;

                // Fall back to the path when there is no title.

                if ((nowPlayingTextPath != null) && (nowPlayingTextPath.length() > 0)) {
                    nowPlayingText = audioItem.path;
                }
            }
        }

        nowPlayingText = getString(R.string.listening_to, nowPlayingText);
        return nowPlayingText;
    }

    /**
     * Brings the cache state of the playlist's items in line with the cached files and the current playback.
     */
    final class PlaylistCacheSyncTask extends AsyncTask {
        /**
         * The owning activity; it must be set before execute, and doInBackground reads the
         * playlist and both services from it off the UI thread.
         */
        Audioplayer_1593095999_89114621ad activity;

        /**
         * With a connected service, each item's download flag is reconciled with its file, queued
         * downloads are requested again, stale PLAYING or STREAMING states become STOPPED, and the
         * current item's state is set from the service. Without a service, only download flags are
         * reconciled. The result tells whether anything changed.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = activity.playlist;
            boolean changed = false;

            if (currentPlaylist != null && activity.audioCacheService != null) {
                boolean cachingEnabled = CacheSettings.isCachingEnabled();
                boolean downloadingAllowed = CacheSettings.isDownloadingAllowed();

                if (activity.audioService != null) {
                    boolean isCurrentPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    AudioItem currentItem = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.emptyItem();
                    int count = activity.playlist.size();

                    changed = false;

                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);

                        if (audioItem != null) {
                            String path = audioItem.path;
                            boolean isCurrentItem = audioItem.isSameItem(currentItem);

                            if (activity.audioCacheService.hasCacheItem(path)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(path);

                                if (cacheItem.downloaded) {
                                    // A downloaded item whose file is gone, or for which caching
                                    // is disabled, loses its downloaded flag.
                                    if (!(cachingEnabled && activity.isCachedFileAvailable(cacheItem.fileName))) {
                                        activity.audioCacheService.setDownloaded(path, false);
                                        changed = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.State.DOWNLOADED) {
                                    // A DOWNLOADED state without the flag gets the flag when the
                                    // file exists and otherwise falls back to NONE.
                                    if (cachingEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.audioCacheService.setDownloaded(path, true);
                                    }
                                    else {
                                        activity.audioCacheService.setState(path, CacheItem.State.NONE);
                                    }
                                    changed = true;
                                }

                                CacheItem.State state = cacheItem.state;

                                // Queued items are requested again only while downloading is
                                // allowed and the item is cacheable and not a stream.
                                if (downloadingAllowed && state == CacheItem.State.QUEUED) {
                                    if (audioItem.isCacheable() && !audioItem.type.isStream()) {
                                        activity.audioCacheService.requestDownload(audioItem.path);
                                    }
                                }
                                else if ((state == CacheItem.State.PLAYING || state == CacheItem.State.STREAMING)
                                        && (!isCurrentPlaylist || !isCurrentItem)) {
                                    // Any item still marked playing or streaming that is not the
                                    // service's current item of this playlist is set to STOPPED.
                                    activity.audioCacheService.setState(path, CacheItem.State.STOPPED);
                                    changed = true;
                                }
                            }

                            // The current item takes PLAYING, STREAMING or PAUSED from the
                            // service; a stopped service leaves its state untouched.
                            if (isCurrentPlaylist && isCurrentItem) {
                                CacheItem.State playbackCacheState;

                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        playbackCacheState = CacheItem.State.STREAMING;
                                    }
                                    else {
                                        playbackCacheState = CacheItem.State.PLAYING;
                                    }
                                }
                                else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    playbackCacheState = CacheItem.State.PAUSED;
                                }

                                activity.audioCacheService.setState(path, playbackCacheState);
                                changed = true;
                            }
                        }
                    }
                }
                else {
                    int count = activity.playlist.size();

                    changed = false;

                    // The loop ends early once the task is cancelled.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);

                        if (audioItem != null) {
                            String path = audioItem.path;

                            if (activity.audioCacheService.hasCacheItem(path)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(path);

                                if (cacheItem.downloaded) {
                                    if (cachingEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setDownloaded(path, false);
                                }
                                else {
                                    if (cacheItem.state != CacheItem.State.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cachingEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.audioCacheService.setDownloaded(path, true);
                                    }
                                    else {
                                        activity.audioCacheService.setState(path, CacheItem.State.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }

            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Redraws the list only for a run that was not cancelled and changed something.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;

            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

}
