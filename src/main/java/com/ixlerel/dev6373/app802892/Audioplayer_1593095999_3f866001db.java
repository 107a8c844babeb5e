/*
 * Runs a single-playlist audio screen that lists tracks in a RecyclerView, drives an AudioService
 * bound in onStart and unbound in onStop, and mirrors that service in a seek bar, a title and
 * play/pause buttons. The playlist is either built at once from resource arrays or loaded or
 * expanded by a playlist-manager service, which answers through local broadcasts handled by
 * PlaylistManagerReceiver. Playback events reach AudioServiceReceiver the same way.
 * ServiceConnection callbacks hand over the service and reconcile its playlist with this one.
 * Shuffle and repeat modes persist in shared preferences, and per-track context-menu actions set
 * sounds, share text, manage the download cache or open a track-info dialog.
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

public class Audioplayer_1593095999_3f866001db extends AndromoActivity implements
        View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener
{
    // region Definitions
    final class CacheSyncTask extends AsyncTask<Object, Void, Boolean> {
        /**
         * Reconciles the cache service's per-track records with the files on disk and with what
         * the bound player is doing, off the UI thread. This activity field must be set before
         * execute, because doInBackground dereferences it without a null check. With no playlist
         * or no cache service the task reports no change.
         */
        Audioplayer_1593095999_3f866001db activity;

        @Override
        protected final Boolean doInBackground(Object... params) {
            // Set whenever a cache record is rewritten; onPostExecute refreshes the list only when
            // it ends up true.
            boolean cacheChanged = false;
            if (activity.playlist != null && activity.audioCacheService != null) {
                // Both settings are read once per run, so a change made while the loop runs is
                // only picked up by a later run.
                final boolean cachingEnabled = CacheSettings.isCachingEnabled();
                final boolean queuingEnabled = CacheSettings.isQueuingEnabled();
                if (activity.audioService != null) {
                    // The service's current item means something only when the service holds this
                    // same playlist. Otherwise currentItem is AudioItem.empty(), and matches() is
                    // then tested against that empty item.
                    final boolean samePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    final AudioItem currentItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    final int size = activity.playlist.size();
                    // isCancelled() is checked before each item, so cancel(true) from onStop ends
                    // the loop early. Records rewritten before that point keep their new values.
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        final AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            final String mediaUri = item.uri;
                            final boolean isCurrentItem = item.matches(currentItem);
                            if (activity.audioCacheService.hasItem(mediaUri)) {
                                final CacheItem cacheItem = activity.audioCacheService.getItem(mediaUri);
                                // A record flagged as cached keeps the flag only while caching is
                                // on and its file still exists at the cache service's path; in
                                // every other case the flag is cleared and counted as a change.
                                if (cacheItem.cached) {
                                    if (!(cachingEnabled && activity.isCachedFileAvailable(cacheItem.fileName))) {
                                        activity.audioCacheService.setItemFlag(mediaUri, false);
                                        cacheChanged = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // A finished download that is not yet flagged gets the flag if
                                    // caching is on and its file is present. If not, its state
                                    // drops back to NONE. Both branches count as a change.
                                    if (cachingEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.audioCacheService.setItemFlag(mediaUri, true);
                                    } else {
                                        activity.audioCacheService.setItemState(mediaUri, CacheItem.CacheState.NONE);
                                    }
                                    cacheChanged = true;
                                }
                                final CacheItem.CacheState cacheState = cacheItem.state;
                                // A queued record is handed to the cache service for download only
                                // when queuing is on and the item is downloadable and not a live
                                // stream. Live streams stay in QUEUED.
                                if (queuingEnabled && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.mediaType.isLiveStream()) {
                                        activity.audioCacheService.requestDownload(item.uri);
                                    }
                                } else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING)
                                        && (!samePlaylist || !isCurrentItem)) {
                                    // A record left in PLAYING or STREAMING is reset to STOPPED
                                    // when the service holds another playlist or the row is not
                                    // the service's current item.
                                    activity.audioCacheService.setItemState(mediaUri, CacheItem.CacheState.STOPPED);
                                    cacheChanged = true;
                                }
                            }
                            // Mirrors the service's state on the item it is currently handling.
                            if (samePlaylist && isCurrentItem) {
                                // The current row is marked STREAMING or PLAYING according to how
                                // the service plays it, or PAUSED. A stopped service leaves the
                                // record as it is.
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setItemState(mediaUri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setItemState(mediaUri, CacheItem.CacheState.PLAYING);
                                    }
                                    cacheChanged = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setItemState(mediaUri, CacheItem.CacheState.PAUSED);
                                    cacheChanged = true;
                                }
                            }
                        }
                    }
                } else {
                    // With no bound player, only the cached flag and the DOWNLOADED state are
                    // reconciled; play states and queued downloads are left alone.
                    final int size = activity.playlist.size();
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        final AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            final String mediaUri = item.uri;
                            if (activity.audioCacheService.hasItem(mediaUri)) {
                                final CacheItem cacheItem = activity.audioCacheService.getItem(mediaUri);
                                if (cacheItem.cached) {
                                    if (cachingEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        // Flag still valid: the continue also skips the
                                        // cacheChanged assignment below.
                                        continue;
                                    }
                                    activity.audioCacheService.setItemFlag(mediaUri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        // Records that are neither flagged nor DOWNLOADED need no
                                        // reconciliation in this branch.
                                        continue;
                                    }
                                    if (cachingEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.audioCacheService.setItemFlag(mediaUri, true);
                                    } else {
                                        activity.audioCacheService.setItemState(mediaUri, CacheItem.CacheState.NONE);
                                    }
                                }
                                cacheChanged = true;
                            }
                        }
                    }
                }
            }
            return cacheChanged;
        }

        @Override
        protected final void onPostExecute(Boolean cacheChanged) {
            // Runs on the UI thread. A cancelled task or an unchanged cache leaves the list alone.
            // Changed rows are not tracked, so a full notifyDataSetChanged rebinds every row.
            if (!isCancelled() && cacheChanged && activity.recyclerView != null) {
                final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * Handles the playlist manager's replies. A loaded or expanded playlist replaces the current
     * one and is pushed to the service, a missing file triggers an expansion, and an expansion
     * error stops the refresh indicator.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3f866001db.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Does our service have the same contents?
                boolean playlistServiceChanged = false;
                // Evaluated against the old playlist, before it is replaced. It is true when the
                // service has no playlist or holds the same list as this screen, so the service
                // should take the new instance. A service busy with another playlist keeps that
                // one.
                if (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist))) {
                    playlistServiceChanged = true;
                }
                // Updates repeat and shuffle modes from preferences.
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // Handed over through a static on the manager class. A null result leaves the
                // current playlist and the UI untouched.
                final Playlist newPlaylist = Audioplayer_1593095999_3f866001db_PlaylistManager.getLoadedPlaylist();
                if (newPlaylist != null) {
                    // The field is replaced before syncWithService, which compares the service's
                    // list with this field. The preference modes read above are then applied, so a
                    // loaded file does not override the user's saved shuffle and repeat choices.
                    playlist = newPlaylist;
                    // Setup modes.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Moves the new list's current index onto the track the service is handling
                    // and gives the list to the service; syncWithService returns early if the
                    // service holds another playlist.
                    syncWithService(playlist);
                    refreshList();
                    updateModeIcons();
                    // Saves the changes.
                    savePlaylist();
                    // Update the service.
                    if (playlistServiceChanged) {
                        // Sets the playlist again even if syncWithService already did, and clears
                        // resumePosition for the new instance.
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                    refreshPlaybackUi();
                    // A service paused on this playlist gets the blinking current time, the same
                    // as the Paused state broadcast produces.
                    if (audioService != null && isPlaylistPlaying()
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        startBlink();
                    }
                }
            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3f866001db.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved file, so the playlist is built from the resource arrays through
                // expandPlaylist. Its reply arrives as PLAYLIST_EXPANDED.
                expandPlaylist();
            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3f866001db.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Does our service have the same contents?
                boolean playlistServiceChanged = false;
                // Unlike PLAYLIST_LOADED, this branch neither saves nor refreshes the playback
                // strip. expandPlaylist already asked the manager to save after expanding.
                if (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist))) {
                    playlistServiceChanged = true;
                }
                // Updates repeat and shuffle modes from preferences.
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                final Playlist newPlaylist = Audioplayer_1593095999_3f866001db_PlaylistManager.getLoadedPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    // Setup modes.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncWithService(playlist);
                    refreshList();
                    updateModeIcons();
                    // Update the service.
                    if (playlistServiceChanged) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                }
                // Runs even when no playlist came back, so the indicator started by expandPlaylist
                // stops in both cases.
                stopRefreshProgress();
            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3f866001db.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3f866001db.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String statusCode = intent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS");
                if (statusCode != null) {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant. Only ERROR_EXPANDING changes the UI.
                    final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusCode);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING: {
                            stopRefreshProgress();
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Receives the ringtone service's result broadcasts; both actions are accepted and neither
     * changes anything on this screen.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
        }
    }

    /**
     * Turns the player's local broadcasts into UI updates. Every action is ignored unless the
     * service holds this screen's playlist, so playback started elsewhere does not move this seek
     * bar or title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!isPlaylistPlaying()) {
                return;
            }
            if ("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED".equals(action)) {
                final String stateName = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws if the state extra is missing or is not a PlaybackState
                // constant name.
                final AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    // A new track is starting: its title is shown and the position is reset to
                    // zero before any duration is known.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updateControls(true);
                        stopBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    }
                    case Stopped: {
                        resetProgress();
                        updateControls(false);
                        stopBlink();
                        // Make sure we don't hide the error message (no audio in file, etc).
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    }
                    // refreshPlaybackUi reads duration and position from the now-prepared service
                    // and restarts the one-second progress updater.
                    case Playing: {
                        refreshPlaybackUi();
                        updateControls(true);
                        stopBlink();
                        break;
                    }
                    // updateControls(false) brings back the play button. The current time then
                    // blinks until Preparing, Stopped or Playing calls stopBlink.
                    case Paused: {
                        updateControls(false);
                        startBlink();
                        break;
                    }
                    default:
                        break;
                }
                // Each state change rebinds every row, so rows drawn from playlist state are
                // redrawn with the new state.
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position extra defaults to 0 when absent. The same value moves the seek
                    // bar and is formatted by TimeFormatter for the current-time label.
                    final int seekPosition = intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String title = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.NOW_PLAYING_TEXT");
                // An empty or missing text resets the title to the no_track string.
                if (title == null || title.length() == 0) {
                    title = getString(R.string.no_track);
                } else {
                    // Do not replace error messages (unplayable file, missing permission, etc).
                    if (audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            title = "";
                        }
                    }
                }
                setTrackTitle(title);
            } else if ("com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev6373.app802892.broadcast.ERROR".equals(action)) {
                // The message becomes statusText. A later refreshPlaybackUi keeps it, because that
                // method replaces the title only when statusText is null or equals no_track.
                String message = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }
    // endregion

    private static final String PREFS_GLOBAL = "com.ixlerel.dev6373.app802892.AudioActivity";
    /**
     * Keys in the activity's own getPreferences file, written by saveListPosition; only
     * PREF_LIST_INDEX is read back in this class.
     */
    private static final String PREF_LIST_INDEX = "listIndex";
    private static final String PREF_CURRENT_TRACK = "currentTrack";
    private static final String PREF_PLAYER_STATE = "playerState";
    /**
     * Keys in the PREFS_GLOBAL file. Each stores an enum constant's name() and is read back with
     * valueOf.
     */
    protected static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
    protected static final String PREF_REPEAT_MODE = "REPEAT_MODE";

    /**
     * Managed dialog ids used with showDialog, onCreateDialog and onPrepareDialog: the track-info
     * dialog, and the progress dialog shown while its data loads.
     */
    private static final int DIALOG_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    protected static final String STATE_STATUS_TEXT = "StatusText";

    /**
     * Bundle keys for onSaveInstanceState and onCreate. POPUP_GETTING_TRACK_INFO holds the item
     * whose info was still loading when the screen was saved.
     */
    private static final String POPUP_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String STATE_START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
    private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String STATE_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
    private static final String STATE_TRACK_INFO_SCROLL = "TrackInfoScrollY";
    private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String STATE_LAST_BAD_HTML = "LastBad7Html";

    /**
     * Context-menu request codes, also used as runtime-permission request codes. They map to
     * RingtoneManager types 1, 2 and 4 in saveSoundWithPermission and onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_SET_AS_RINGTONE = 1;
    private static final int REQUEST_CODE_SET_AS_NOTIFICATION = 2;
    private static final int REQUEST_CODE_SET_AS_ALARM = 3;

    private static boolean defaultEnabled = true;
    /**
     * Static, so one checker serves every instance of this screen through isParentReachable.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    // region instances
    private int swatchColor;
    /**
     * Last text passed to setTrackTitle, kept even when the title view cannot be found and saved
     * across recreation. Comparisons with the no_track string decide whether a shown message may
     * be overwritten.
     */
    private String statusText;
    /**
     * Set in playerConnection and cleared in onDestroy. Binding completes asynchronously after
     * onStart, so code paths check it for null.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private boolean cacheServiceBound;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private CacheSyncTask cacheSyncTask;
    private View trackInfoView;
    /**
     * Track-info dialog contents, filled by fillTrackInfo or the TrackInfoTask listener and read
     * by onPrepareDialog. They are saved in the bundle so a recreated dialog shows the same text
     * and scroll offset.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched while the progress dialog shows; cleared when the result
     * arrives or the fetch is cancelled.
     */
    AudioItem pendingTrackItem;
    TrackInfoTask trackInfoTask;
    /**
     * Compared with stream URIs by isNewHtml. volatile makes a write from another thread visible
     * to the UI thread that reads it.
     */
    volatile String lastBadHtml;
    /**
     * True when the resource arrays describe a playlist the manager service must expand. It
     * enables the save in onStop and the reload in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * When set, track 0 starts once both the playlist and the service exist; refreshList and
     * onServiceConnected consume it.
     */
    private boolean pendingAutoPlay;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshItem;
    /**
     * Set when startRefreshProgress ran before the options menu existed, so that
     * onCreateOptionsMenu repeats the call.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; true only for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Null while the manager service loads or expands the list. PlaylistManagerReceiver replaces
     * it, and onServiceConnected may swap in the service's own equal instance.
     */
    private Playlist playlist;
    private TrackInfoLoader trackInfoLoader;
    /**
     * View references are looked up lazily. onStop clears seekBar and trackTitleView so the next
     * access finds them again.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Resource id passed to AppInfo.getAppName for the share fallback text; -1 when unset.
     */
    int appNameResId = -1;
    /**
     * Request in flight: its request code and list position, both -1 when none. They carry the
     * user's choice across the rationale dialog, the permission prompt and the write-settings
     * screen.
     */
    private int pendingRequestCode = -1;
    private int pendingItemIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Tint colours. applyColors overwrites both from the toolbar theme or from the swatch
     * callback.
     */
    private int activeColor = -536870913;
    private int inactiveColor = -536870913;
    /**
     * serviceBound is set by the connection callback and serviceBindRequested as soon as
     * bindService is called. onStart binds only when both are false and onStop unbinds when either
     * is true, so no second bind is made while the first is pending.
     */
    private boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareInActionBar = true;
    private boolean blinkOn = false;
    /**
     * Created on the thread that constructs the activity, so runnables posted from task listeners
     * run on the UI thread.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    /**
     * Track index from the launch intent to start automatically, or -1. Reset to -1 once it has
     * been used.
     */
    private int autoPlayTrack = -1;
    // endregion

    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // The service instance comes from the binder's serviceReference. serviceBound flips
            // here, not when bindService is called.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            serviceBound = true;
            // Restore seeking bar, title, play, pause controls, etc.
            refreshPlaybackUi();
            if (audioService != null && isPlaylistPlaying() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                startBlink();
            }
            // Does the service have the same contents?
            if (playlist != null && audioService != null) {
                // Three cases. If the service holds an equal list, its instance is adopted so both
                // sides share one object. If it holds nothing, it is given this list. If it holds
                // another playlist, that one is left as it is.
                final Playlist svcPlaylist = audioService.getPlaylist();
                if (svcPlaylist != null && svcPlaylist.size() != 0) {
                    // Update the playlist instance if it's the same description and items.
                    if (playlist.isSamePlaylist(svcPlaylist)) {
                        // After adoption, later changes such as setShuffleMode's shuffle act on
                        // one shared list, and hasSameOrder then holds.
                        playlist = svcPlaylist;
                        audioService.resumePosition = 0;
                        audioService.setResumeEnabled(false);
                        final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(svcPlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.resumePosition = 0;
                    audioService.setResumeEnabled(false);
                }
                // A launch-requested track takes priority over pendingAutoPlay. Both are cleared
                // so a later rebind does not restart playback.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    pendingAutoPlay = false;
                } else if (pendingAutoPlay) {
                    playTrack(0);
                    pendingAutoPlay = false;
                }
            }
            updateModeIcons();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheServiceBound = true;
            // The current cache file is set first; then the older per-screen cache data is merged
            // into it and that older file deleted.
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.mergeAndDeleteCache("Audioplayer_1593095999_3f866001db_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            trackInfoLoader = null;
        }
    };

    // Blinks the current time while playback is paused.
    private BlinkController blinkController = new BlinkController(new Runnable() {
        @Override
        public final void run() {
            // Each tick flips the current-time visibility. A missing view skips the flip, so
            // blinkOn stays in step with what is shown.
            if (currentTimeView != null) {
                if (blinkOn) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkOn = !blinkOn;
            }
        }
    });

    /**
     * Copies the service position into the seek bar and the time label, then reschedules itself
     * one second later only while playing. Pausing or stopping ends the loop after at most one
     * more tick.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    final int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Builds the share text for one item: title, then any artist, album and year in parentheses,
     * then the URI for remote items, all wrapped in listening_to. Title Intro, artist Band, album
     * Live and no year gives Intro (Band, Live); a remote item adds a space and its URI. A blank
     * title falls back to the URI alone.
     */
    private String nowPlayingText(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                final String artist = item.artist;
                final String album = item.album;
                final String year = item.year;
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                // Separators go only between parts that are present: album alone gives Title
                // (Album), year alone gives Title (Year).
                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (!hasAlbum) {
                        if (hasYear) {
                            details = details + year;
                        }
                    } else {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    title = details + ")";
                }
                // title cannot be empty at this point, so a remote item always gets the space
                // before its URI.
                text = item.isRemote() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
            } else {
                final String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    text = item.uri;
                }
            }
        }
        // A null item, or one with neither title nor URI, still yields listening_to formatted with
        // an empty text.
        return getString(R.string.listening_to, text);
    }

    /**
     * Maps the RingtoneManager type values 1, 2 and 4 to display names for toasts; any other value
     * throws IllegalArgumentException.
     */
    private String getSoundTypeName(final int type) {
        String typeName = "";
        switch (type) {
            case 1: {
                // Ringtone
                typeName = getString(R.string.ringtone);
                break;
            }
            case 2: {
                // Notification sound
                typeName = getString(R.string.notification_sound);
                break;
            }
            case 4: {
                // Alarm sound
                typeName = getString(R.string.alarm_sound);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
            }
        }
        return typeName;
    }

    /**
     * Checks the request and hands it to SetRingtoneService, which replies by broadcast. Checks
     * run in order: external storage mounted, playlist present, index valid, not a live stream,
     * and for type 1 a cellular radio. Each failure shows a toast and stops.
     */
    private void setSound(final int pos, final int type) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist != null) {
            AudioItem item = null;
            if (playlist.isValidIndex(pos)) {
                item = playlist.getItem(pos);
            }
            if (item != null) {
                if (item.mediaType.isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                    return;
                }
                // Type 1 is RingtoneManager.TYPE_RINGTONE, which is refused on a device reporting
                // PHONE_TYPE_NONE.
                if (!hasCellularPhone() && (type == 1)) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    return;
                }
                final Intent msgIntent = new Intent(this, SetRingtoneService.class);
                // The item, the playlist's audio folder and the type travel to the service as
                // intent extras.
                msgIntent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_ITEM", item);
                msgIntent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_FOLDER", playlist.audioFolder);
                msgIntent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_TYPE", type);
                startService(msgIntent);
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs the chosen sound action if WRITE_EXTERNAL_STORAGE is granted, otherwise asks for it.
     * The pending fields are set first, so the rationale listener and onRequestPermissionsResult
     * know which action and row to resume. Paths that finish or abandon the request reset them to
     * -1.
     */
    private void saveSoundWithPermission(final int requestCode, final int pos) {
        pendingRequestCode = requestCode;
        pendingItemIndex = pos;
        final int permissionCheckResult = ContextCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheckResult != PackageManager.PERMISSION_GRANTED) {
            final boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (showRationale) {
                String message = getString(R.string.file_save_permission_request);
                final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE: {
                                // Clean up.
                                pendingRequestCode = -1;
                                pendingItemIndex = -1;
                                break;
                            }
                            case DialogInterface.BUTTON_POSITIVE: {
                                // pendingRequestCode becomes the permission request code, so
                                // onRequestPermissionsResult can switch on it.
                                ActivityCompat.requestPermissions(Audioplayer_1593095999_3f866001db.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRequestCode);
                                break;
                            }
                            default: {
                                // Clean up.
                                pendingRequestCode = -1;
                                pendingItemIndex = -1;
                            }
                        }
                    }
                };
                final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Clean up.
                        pendingRequestCode = -1;
                        pendingItemIndex = -1;
                    }
                };
                showPermissionDialog(message, clickListener, cancelListener);
            } else {
                // No rationale needed, so the system prompt appears directly. The pending fields
                // stay set for the result callback.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
                // Handled in onRequestPermissionsResult when the user reacts.
            }
        } else {
            // Request codes 1, 2 and 3 map to RingtoneManager types 1, 2 and 4. For example,
            // REQUEST_CODE_SET_AS_ALARM (3) calls setSound(pos, TYPE_ALARM), which is 4.
            switch (requestCode) {
                case 1: {
                    // Set as ringtone.
                    setSound(pos, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case 2: {
                    // Set as notification.
                    setSound(pos, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case 3: {
                    // Set as alarm.
                    setSound(pos, RingtoneManager.TYPE_ALARM);
                    break;
                }
                default:
                    break;
            }
            // Clean up.
            pendingRequestCode = -1;
            pendingItemIndex = -1;
        }
    }

    /**
     * Stores the text in statusText even when the view cannot be found, so the bundle and later
     * no_track comparisons still see it.
     */
    private void setTrackTitle(final String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    /**
     * Looks the seek bar up again only if the cached reference was cleared, as onStop does.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    private void startBlink() {
        if (blinkController != null) {
            blinkController.start();
        }
    }

    /**
     * Acts only when the time view exists, and then forces it visible, so a stop in the middle of
     * a blink cycle does not leave the time hidden.
     */
    private void stopBlink() {
        if (blinkController != null && currentTimeView != null) {
            blinkController.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    // Shows the refresh progress now, or once the menu item exists.
    private void startRefreshProgress() {
        // Until onCreateOptionsMenu has found the refresh item, the call is deferred:
        // startProgressWhenReady is set and the menu callback calls this method again.
        boolean delay;
        if (refreshItem != null) {
            android.support.v4.view.g.b(refreshItem);
            delay = false;
        } else {
            delay = true;
        }
        startProgressWhenReady = delay;
    }

    private void stopRefreshProgress() {
        if (refreshItem != null) {
            android.support.v4.view.g.a(refreshItem);
        }
        // Also clears a deferred request, so a menu built later does not start the indicator.
        startProgressWhenReady = false;
    }

    /**
     * Binds the playlist to the list, restores the scroll position, then may start playback. A
     * launch-requested track plays only when the service is stopped, or is paused on another
     * playlist; a pause on this same playlist is left alone. autoPlayTrack is consumed even when
     * it did not play.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        boolean shouldStartPlayback = false;
        // Update the adapter. Same data set but new items.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1593095999_3f866001db));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        // Scrolls to the row stored by saveListPosition, or to row 0 when none is stored.
        restoreListPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                final boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (pendingAutoPlay) {
                final boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                    // Skips if already paused on the same playlist.
                    shouldStartPlayback = true;
                }
            }
            if (shouldStartPlayback) {
                playTrack(0);
            }
            // pendingAutoPlay is cleared only on this path. Without a service it survives until
            // onServiceConnected.
            pendingAutoPlay = false;
        }
    }

    /**
     * Asks the manager service to build the playlist from the four resource arrays and save it to
     * the JSON file afterwards. The descriptor, with id, modes and owner class, is stored through
     * the static setPendingPlaylist before startService. The reply comes as PLAYLIST_EXPANDED or
     * ERROR.
     */
    private void expandPlaylist() {
        final Intent intent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3f866001db.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audioplayer_1593095999_3f866001db_PlaylistManager.class);
        final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.playlistId = "Audioplayer_1593095999_3f866001db/playlist_12";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerClassName = this.getClass().getName();
        Audioplayer_1593095999_3f866001db_PlaylistManager.setPendingPlaylist(expander.build());
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1593095999_3f866001db_track_files);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1593095999_3f866001db_track_titles);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1593095999_3f866001db_track_descriptions);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1593095999_3f866001db_track_types);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", "Audioplayer_1593095999_3f866001db_playlist.json");
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshProgress();
    }

    /**
     * Asks the manager to load the saved JSON file with a maximum age in milliseconds: 86400000 is
     * 24 hours, and 0 is passed while track info is being restored. The reply is PLAYLIST_LOADED
     * or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylistFile(long maxAge) {
        final Intent intent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3f866001db.PlaylistManager.action.LOAD",
                null,
                this,
                Audioplayer_1593095999_3f866001db_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", "Audioplayer_1593095999_3f866001db_playlist.json");
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Stores the current playlist through the same static handoff before starting the save intent.
     */
    private void savePlaylist() {
        final Intent intent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3f866001db.PlaylistManager.action.SAVE",
                null,
                this,
                Audioplayer_1593095999_3f866001db_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", "Audioplayer_1593095999_3f866001db_playlist.json");
        Audioplayer_1593095999_3f866001db_PlaylistManager.setPendingPlaylist(playlist);
        startService(intent);
    }

    /**
     * Returns the fixed name audio_event; callers discard the result.
     */
    private static String getEventName() {
        String name = "Audio".toLowerCase() + "_event";
        return name;
    }

    /**
     * Passes the message and listeners to the builder chain. The same click listener goes to two
     * calls, and the callers' listeners tell buttons apart by the which argument.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener onOkListener, DialogInterface.OnCancelListener onCancelListener) {
        new android.support.v7.app.c.a_2(this)
                .b(message)
                .a(onOkListener)
                .b(onOkListener)
                .a(onCancelListener)
                .c()
                .show();
    }

    /**
     * Called from the stream-info listener, so the dialog work is posted to the UI handler. The
     * task and pending item are cleared first, so onSaveInstanceState no longer records a fetch in
     * progress. The scroll offset is reset to the top for the new dialog.
     */
    private void showTrackInfo(final AudioItem selectedItem, final ShoutcastInfo shoutcastInfo) {
        trackInfoTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    fillTrackInfo(selectedItem, shoutcastInfo);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_INFO);
                    isNewHtml(selectedItem.uri);
                }
            });
        }
    }

    /**
     * Fills the dialog fields without tag data, so artist, album and year become empty and
     * onPrepareDialog hides those sections. With stream info, the title gets the stream title
     * after a blank line, and a five-line status block is built: status 0 reads offline and any
     * other value reads online.
     */
    private void fillTrackInfo(AudioItem item, ShoutcastInfo shoutcastInfo) {
        String shoutcastText;
        // Compared by reference with the empty() instance, so only that exact object counts as no
        // info.
        if (shoutcastInfo != null && shoutcastInfo != ShoutcastInfo.empty()) {
            final String newline = System.getProperty("line.separator");
            trackInfoTitle = shoutcastInfo.getStreamTitle().length() > 0
                    ? item.title + newline + newline + shoutcastInfo.getStreamTitle() : item.title;
            shoutcastText = getString(shoutcastInfo.status != 0
                    ? R.string.metadata_status_online
                    : R.string.metadata_status_offline) + newline
                    + getString(R.string.metadata_current_listeners,
                    Integer.valueOf(shoutcastInfo.currentListeners), Integer.valueOf(shoutcastInfo.uniqueListeners)) + newline
                    + getString(R.string.metadata_peak_listeners, Integer.valueOf(shoutcastInfo.peakListeners)) + newline
                    + getString(R.string.metadata_max_listeners, Integer.valueOf(shoutcastInfo.maxListeners)) + newline
                    + getString(R.string.metadata_bitrate, Integer.valueOf(shoutcastInfo.bitrate));
        } else {
            trackInfoTitle = item.title;
            shoutcastText = "";
        }
        trackInfoShoutcast = shoutcastText;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * True only with a bound cache service, a non-empty name and an existing file at the path the
     * service builds for that name.
     */
    private boolean isCachedFileAvailable(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getCacheFilePath(fileName)).exists();
    }

    /**
     * False for null, or for the URI recorded in lastBadHtml; onPrepareDialog then skips a fresh
     * stream-info fetch for that URI.
     */
    private boolean isNewHtml(final String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    // Keeps the given playlist in step with what the service is currently playing.
    private void syncWithService(Playlist newPlaylist) {
        // Nothing happens without both a service and a new list. If the service has no playlist,
        // it simply receives newPlaylist below.
        if (audioService != null && newPlaylist != null) {
            final Playlist svcPlaylist = audioService.getPlaylist();
            if (svcPlaylist != null) {
                Playlist.checkState();
                // Tested against the playlist field, which callers set to newPlaylist just before
                // calling. When isSameAs holds, the index mapping is skipped and only the state is
                // copied.
                if (!svcPlaylist.isSameAs((Object) playlist)) {
                    if (!svcPlaylist.isSamePlaylist(newPlaylist)) {
                        // A service holding a different playlist is left untouched, including its
                        // playlist and resume position.
                        return;
                    }
                    int currentTrackIndex = svcPlaylist.getCurrentIndex();
                    // The service's index is trusted only if it points at the service's current
                    // item. Otherwise the track is looked up in the new list by item, then by URI.
                    // For example, if the service plays X at index 2 and the new list has X at 4,
                    // index 4 becomes current.
                    if (currentTrackIndex == -1 || !AudioItem.areSame(svcPlaylist.getItem(currentTrackIndex), audioService.getCurrentItem())) {
                        // Try to find the current track.
                        final AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null) {
                            currentTrackIndex = newPlaylist.indexOf(currentTrack);
                            if (currentTrackIndex == -1) {
                                currentTrackIndex = newPlaylist.indexOfUri(currentTrack.uri);
                            }
                        } else {
                            currentTrackIndex = -1;
                        }
                    }
                    // A track that was not found gives -1, which fails isValidIndex, so the new
                    // list keeps its own index.
                    if (newPlaylist.isValidIndex(currentTrackIndex)) {
                        newPlaylist.setCurrentIndex(currentTrackIndex);
                    }
                }
                // Copies the service's playback state onto the new list; saveListPosition later
                // persists it.
                newPlaylist.playbackState = audioService.getPlaybackState();
            }
            // Also reached when the service had no playlist, which then receives this one.
            audioService.setPlaylist(newPlaylist);
            audioService.resumePosition = 0;
        }
    }

    private void updateModeIcons() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    /**
     * Applies the mode to this list and to the service's list, persists it, updates the icon and
     * shows substitute when it is non-empty. The service's list is shuffled only if its order
     * differs from this one. When both refer to the same object, as after onServiceConnected
     * adopts it, the list is shuffled just once.
     */
    private void setShuffleMode(final Playlist.ShuffleMode shuffleMode, final String substitute) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        final Playlist svcPlaylist;
        if (audioService != null) {
            svcPlaylist = audioService.getPlaylist();
        } else {
            svcPlaylist = null;
        }
        if (svcPlaylist != null) {
            svcPlaylist.shuffleMode = shuffleMode;
            // With no local playlist, the service's list is shuffled without an order comparison.
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (playlist != null ? !svcPlaylist.hasSameOrder(playlist) : true)) {
                svcPlaylist.shuffle();
            }
        }
        updateShuffleIcon(shuffleMode);
        SharedPreferences sharedPrefs = getAudioPrefs();
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString(PREF_PLAYLIST_MODE, shuffleMode.name());
                // commit() writes before returning, so a getShuffleMode call right after reads the
                // new value.
                editor.commit();
            }
        }
        if (substitute != null && substitute.length() > 0) {
            showToast(substitute);
        }
    }

    /**
     * Same pattern as setShuffleMode for repeat: service, local list, icon, preferences, then the
     * optional toast.
     */
    private void setRepeatMode(final Playlist.RepeatMode repeatMode, final String substitute) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIcon(repeatMode);
        SharedPreferences sharedPrefs = getAudioPrefs();
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString(PREF_REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }
        if (substitute != null && substitute.length() > 0) {
            showToast(substitute);
        }
    }

    /**
     * True whenever the service holds this list, whether it is playing, paused or stopped.
     * Controls and receivers use it to ignore playback of other playlists.
     */
    private boolean isPlaylistPlaying() {
        // True when the service holds this activity's playlist.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Rebuilds the playback strip from the service. For this screen's playlist the seek bar is
     * enabled and, once the service is prepared, gets its max, position and total time. Otherwise
     * everything resets to zero with the no_track title. It runs on start, on connection and on
     * Playing broadcasts.
     */
    private void refreshPlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlaylistPlaying()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is replaced only when the view reference was cleared, no text is
                    // set, or it shows no_track. An error message from the ERROR broadcast
                    // therefore survives.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int currentPosition = audioService.getCurrentPosition();
                    // -1 from the service means no position, so the bar and the label both show
                    // zero.
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int totalDuration = audioService.getDuration();
                    if (totalDuration != -1) {
                        setTotalTime(TimeFormatter.format(totalDuration));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Starts the one-second updater, which stops rescheduling once isPlaying()
                        // turns false.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is set on every refresh. Only user drags seek, and only while the
                // service holds this list; the label follows the drag whenever a service exists.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            if (audioService != null) {
                                if (isPlaylistPlaying()) {
                                    audioService.seekTo(progress);
                                }
                                setCurrentTime(TimeFormatter.format(progress));
                            }
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                // Shows pause while the service is playing and play otherwise.
                updateControls(audioService.isPlaying());
            } else {
                // Shows disabled seek bar and play button.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updateControls(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlink();
                // This branch needs recyclerView, which onCreate assigns.
                RecyclerView.Adapter listAdapter = recyclerView.getAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private static boolean isExternalStorageMounted() {
        final String mediaState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(mediaState);
    }

    /**
     * Settings.System.canWrite exists from API 23; on earlier versions this returns true.
     */
    private boolean canWriteSettings() {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= 23) {
            granted = Settings.System.canWrite(this);
        }
        return granted;
    }

    /**
     * Explains the need, then opens the system write-settings screen for this package with request
     * code 50. onActivityResult re-checks and resumes the pending action. Declining or cancelling
     * resets the pending fields.
     */
    private void requestWriteSettings(int requestCode, final int pos) {
        pendingRequestCode = requestCode;
        pendingItemIndex = pos;
        String message = getString(R.string.write_settings_permission_request);
        final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE: {
                        // Clean up.
                        pendingRequestCode = -1;
                        pendingItemIndex = -1;
                        break;
                    }
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev6373.app802892"));
                        startActivityForResult(intent, 50);
                        break;
                    }
                    default: {
                        // Clean up.
                        pendingRequestCode = -1;
                        pendingItemIndex = -1;
                    }
                }
            }
        };
        final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                // Clean up.
                pendingRequestCode = -1;
                pendingItemIndex = -1;
            }
        };
        showPermissionDialog(message, clickListener, cancelListener);
    }

    /**
     * SHUFFLE keeps whatever drawable is set and only tints it active. Other modes set the shuffle
     * drawable and tint it inactive.
     */
    private void updateShuffleIcon(final Playlist.ShuffleMode shuffleMode) {
        final ImageButton shuffleButton = ((ImageButton) findViewById(R.id.indicator_shuffle));
        if (shuffleButton != null) {
            switch (shuffleMode) {
                case SEQUENTIAL: {
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case SHUFFLE: {
                    shuffleButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default: {
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    /**
     * ONE_TRACK switches to the repeat-one drawable. OFF and ALL_TRACKS use the plain repeat
     * drawable and differ only in tint.
     */
    private void updateRepeatIcon(final Playlist.RepeatMode repeatMode) {
        final ImageView repeatIndicator = ((ImageView) findViewById(R.id.indicator_repeat));
        if (repeatIndicator != null) {
            switch (repeatMode) {
                case OFF: {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ONE_TRACK: {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatIndicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ALL_TRACKS: {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(ThemeUtils.getColor(this, R.attr.colorPrimary));
                    repeatIndicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default: {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    /**
     * Pause is visible only when playing is true and the service holds this playlist; otherwise
     * play is visible. Both buttons are looked up lazily if not yet found.
     */
    private void updateControls(boolean playing) {
        boolean playable = playing;
        if (playable) {
            if (!isPlaylistPlaying()) {
                playable = false;
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playable) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playable) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private SharedPreferences getAudioPrefs() {
        SharedPreferences prefs = getSharedPreferences(PREFS_GLOBAL, MODE_PRIVATE);
        return prefs;
    }

    /**
     * readShuffleMode defaults to SEQUENTIAL and returns null only when there is no preferences
     * object. The playlist and service fallbacks apply only then.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = readShuffleMode();
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = readRepeatMode();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * A stored name that is not a constant makes valueOf throw IllegalArgumentException.
     */
    private Playlist.ShuffleMode readShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences sharedPrefs = getAudioPrefs();
        if (sharedPrefs != null) {
            String name = sharedPrefs.getString(PREF_PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name());
            shuffleMode = Playlist.ShuffleMode.valueOf(name);
        }
        return shuffleMode;
    }

    private Playlist.RepeatMode readRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences sharedPrefs = getAudioPrefs();
        if (sharedPrefs != null) {
            String name = sharedPrefs.getString(PREF_REPEAT_MODE, Playlist.RepeatMode.OFF.name());
            repeatMode = Playlist.RepeatMode.valueOf(name);
        }
        return repeatMode;
    }

    /**
     * Assumes a phone when the telephony service is unavailable; only PHONE_TYPE_NONE gives false.
     */
    private boolean hasCellularPhone() {
        boolean cellPhone = true; // assume phone by default
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            cellPhone = false;
        }
        return cellPhone;
    }

    /**
     * Saves the first fully visible row (0 when none is), plus the playlist's playback state and
     * current index. These go to the activity's own preferences file, separate from PREFS_GLOBAL.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == RecyclerView.NO_POSITION) {
                position = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt(PREF_LIST_INDEX, position);
                    if (playlist != null) {
                        editor.putString(PREF_PLAYER_STATE, playlist.playbackState.name());
                        editor.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int savedPos = prefs.getInt(PREF_LIST_INDEX, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(savedPos);
            }
        }
    }

    /**
     * One Toast is reused, so a quick second tap on shuffle or repeat updates the shown toast's
     * text instead of queuing another toast.
     */
    private void showToast(String toastText) {
        if (toastText != null && toastText.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastText);
                toast.show();
            }
        }
    }

    /**
     * A colour of -1 means none was given, so the active colour comes from the toolbar theme's
     * text colour, and stays unchanged if that attribute is missing. The inactive colour is the
     * theme's secondary text colour derived from the active one, or equals it without a theme.
     * Active tints the buttons, title and times; inactive tints the shuffle and repeat indicators.
     */
    private void applyColors(int toolbarTextColor) {
        // Toolbar text and playback control colours.
        if (toolbarTextColor == -1) {
            int theme = ThemeUtils.getResourceId(this, R.attr.toolbar_theme);
            if (theme != 0) {
                toolbarTextColor = ThemeUtils.getTextColor(ThemeUtils.obtainStyle(this, theme));
                activeColor = toolbarTextColor;
            }
        } else {
            activeColor = toolbarTextColor;
        }
        inactiveColor = activeColor;
        int theme = ThemeUtils.getResourceId(this, R.attr.toolbar_theme);
        if (theme != 0) {
            inactiveColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.obtainStyle(this, theme), activeColor);
        }

        ImageView playView = (ImageView) findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleText = (TextView) findViewById(R.id.track_title);
        if (titleText != null) {
            titleText.setTextColor(activeColor);
        }
        TextView currentTimeText = (TextView) findViewById(R.id.time_current);
        if (currentTimeText != null) {
            currentTimeText.setTextColor(activeColor);
        }

        ImageView prevView = (ImageView) findViewById(R.id.prev);
        if (prevView != null) {
            prevView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextView = (ImageView) findViewById(R.id.next);
        if (nextView != null) {
            nextView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {
            shuffleView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            repeatView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTimeText = (TextView) findViewById(R.id.time_total);
        if (totalTimeText != null) {
            totalTimeText.setTextColor(activeColor);
        }
    }

    /**
     * Moves the list cursor, gives the service this playlist, then sends the play action with the
     * index. The adapter item is fetched only to check that it exists. Without an item or a
     * service, only the cursor moves. If not bound, the method binds with the same intent, and the
     * UI refresh waits for onServiceConnected.
     */
    private void playTrack(final int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        final AudioItem item = (adapter != null) ? (AudioItem) adapter.getItem(position) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.resumePosition = 0;
            audioService.setResumeEnabled(false);
            final Intent msgIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            msgIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", position);
            // Start audio player.
            startService(msgIntent);
            // Clearing the cached title view makes setTrackTitle look it up again.
            trackTitleView = null;
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(msgIntent, playerConnection, BIND_AUTO_CREATE);
                return;
            }
            // Refresh info.
            refreshPlaybackUi();
        }
    }

    /**
     * Negative positions such as RecyclerView.NO_POSITION are ignored.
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
     * The row position becomes the menu item id and the action becomes its group id, which
     * onContextItemSelected decodes. Ringtone needs a cellular phone as well as its flag, and
     * track info is offered only when the item exists.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            final AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && hasCellularPhone()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dispatches on the group id set when the menu was built, while the item id carries the row
     * position. An id of -1 or an unknown group goes to the base class. Groups 11 to 19 cover
     * downloads, playback and cache actions.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1: {
                if (ringtoneAllowed) {
                    // Without the system write-settings permission, the user is sent to that
                    // screen first, and onActivityResult then resumes the same request.
                    if (canWriteSettings()) {
                        saveSoundWithPermission(REQUEST_CODE_SET_AS_RINGTONE, position);
                    } else {
                        // Handled in onActivityResult when the user reacts.
                        requestWriteSettings(REQUEST_CODE_SET_AS_RINGTONE, position);
                    }
                }
                break;
            }
            case 2: {
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        saveSoundWithPermission(REQUEST_CODE_SET_AS_NOTIFICATION, position);
                    } else {
                        requestWriteSettings(REQUEST_CODE_SET_AS_NOTIFICATION, position);
                    }
                }
                break;
            }
            case 3: {
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        saveSoundWithPermission(REQUEST_CODE_SET_AS_ALARM, position);
                    } else {
                        requestWriteSettings(REQUEST_CODE_SET_AS_ALARM, position);
                    }
                }
                break;
            }
            case 4: {
                if (shareAllowed) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        final AudioItem item2 = playlist.getItem(position);
                        if (item2 != null) {
                            // Uses the same text builder as the share menu; empty text falls back
                            // to the app name.
                            String listeningTo = nowPlayingText(item2);
                            if (listeningTo.length() == 0) {
                                listeningTo = getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            }
            case 6: {
                if (playlist != null) {
                    final AudioItem item2 = playlist.getItem(position);
                    if (item2 != null) {
                        pendingTrackItem = item2;
                        // onPrepareDialog for this dialog starts the fetch for pendingTrackItem.
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
            }
            case 11: {
                if (playlist != null) {
                    final AudioItem item2 = playlist.getItem(position);
                    if (item2 != null && item2.isDownloadable() && !item2.mediaType.isLiveStream()) {
                        // Separate codes from RequestCodes.next() keep the play and load
                        // PendingIntents distinct.
                        final int requestCode = RequestCodes.next();
                        final Playlist currentPlaylist = playlist;
                        String title = item2.title;
                        // The play intent, run after the download, carries the index, the playlist
                        // id, the manager prefix, and a PendingIntent that reloads the saved
                        // playlist file.
                        final Intent playIntent = new Intent("com.ixlerel.dev6373.app802892.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", position);
                        playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1593095999_3f866001db_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TITLE", title);
                        }
                        final Intent pendingLoadIntent = Audioplayer_1593095999_3f866001db_PlaylistManager.createLoadIntent(this, "Audioplayer_1593095999_3f866001db_playlist.json");
                        playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), pendingLoadIntent, 0));
                        final PendingIntent pendingPlayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (pendingPlayIntent != null) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item2.uri, false, true, pendingPlayIntent);
                            } else {
                                // Without a bound cache service, the download goes through a
                                // started-service intent carrying the same URI, the autoplay flag
                                // and the play PendingIntent.
                                Intent msgIntent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                msgIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", item2.uri);
                                msgIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", true);
                                msgIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY_INTENT", pendingPlayIntent);
                                startService(msgIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            case 12: {
                if (playlist != null) {
                    final AudioItem item2 = playlist.getItem(position);
                    if (item2 != null && item2.isDownloadable() && !item2.mediaType.isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.requestDownload(item2.uri);
                        } else {
                            Intent msgIntent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            msgIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", item2.uri);
                            msgIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", false);
                            startService(msgIntent);
                        }
                    }
                }
                break;
            }
            case 13: {
                if (playlist != null && audioCacheService != null) {
                    final AudioItem item2 = playlist.getItem(position);
                    if (item2 != null) {
                        audioCacheService.cancelDownload(item2.uri);
                    }
                }
                break;
            }
            case 14:
            case 15: {
                playTrack(position);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            }
            case 16: {
                // Pause and stop act only on the current track of this playlist in the service;
                // other rows are ignored.
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.resumePosition = 0;
                    audioService.setResumeEnabled(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            }
            case 17: {
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.resumePosition = 0;
                    audioService.setResumeEnabled(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            }
            case 18: {
                if (audioService != null && playlist != null) {
                    // For the current track, seeks to 0 and clears the cached size; other rows
                    // only clear the size. Either path rebinds the whole list.
                    boolean needsRefresh = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.resumePosition = 0;
                        audioService.setResumeEnabled(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setItemSize(playlist.getUri(position), 0);
                        }
                        needsRefresh = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setItemSize(playlist.getUri(position), 0);
                        needsRefresh = true;
                    }
                    if (needsRefresh) {
                        RecyclerView.Adapter listAdapter = recyclerView.getAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            case 19: {
                if (playlist != null) {
                    final AudioItem item2 = playlist.getItem(position);
                    if (item2 != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCache(item2.uri);
                        } else {
                            Intent msgIntent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            msgIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", item2.uri);
                            startService(msgIntent);
                        }
                    }
                }
                break;
            }
            default: {
                return super.onContextItemSelected(item);
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 50 comes from requestWriteSettings. The result code is ignored and the permission
        // re-checked, then the stored request resumes with its storage-permission step.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingItemIndex != -1) {
                    saveSoundWithPermission(pendingRequestCode, pendingItemIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingItemIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            final int itemId = v.getId();
            // Play sends this playlist to the service and starts it at the current index, or at 0
            // without a playlist.
            if (itemId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.resumePosition = 0;
                    final Intent msgIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    msgIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    msgIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                    // Start audio player.
                    startService(msgIntent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (itemId == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (itemId == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (itemId == R.id.prev) {
                // When the service is not on this playlist, prev and next only move the local
                // cursor and rebind the rows; nothing plays.
                if (isPlaylistPlaying()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter listAdapter = recyclerView.getAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (itemId == R.id.next) {
                if (isPlaylistPlaying()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter listAdapter = recyclerView.getAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (itemId == R.id.indicator_shuffle) {
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // Toggle: SEQUENTIAL becomes SHUFFLE and any other mode becomes SEQUENTIAL, with a
                // toast naming the result.
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (itemId == R.id.indicator_repeat) {
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, each with its own
                // toast.
                switch (repeatMode) {
                    case OFF: {
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // Share is either pinned to the action bar with an icon or removed from the menu.
        if (shareInActionBar) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The refresh item exists only when needRefreshAction is set. Once it is found, a deferred
        // startRefreshProgress is replayed.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        boolean handled = false;
        if (itemId == R.id.goto_current_track) {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
        } else if (itemId == R.id.refresh) {
            // Saves the scroll position first, so refreshList can return to it when the expanded
            // list arrives.
            saveListPosition();
            expandPlaylist();
            getEventName();
            getActivityTitleForAnalytics();
            handled = true;
        } else if (itemId == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
        } else if (itemId == R.id.repeat_mode_off) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
                handled = true;
            }
        } else if (itemId == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                handled = true;
            }
        } else if (itemId == R.id.share) {
            // With a prepared service, the share text is the now-playing text (unless it is
            // no_track) plus the URL for remote items. Otherwise it is the playlist's current item
            // through nowPlayingText. If still empty, it falls back to the app name.
            String listeningTo = "";
            if (audioService != null && audioService.isPrepared()) {
                String trackTitle = audioService.getNowPlayingText();
                if (trackTitle != null && trackTitle.length() > 0) {
                    if (!trackTitle.equals(getString(R.string.no_track))) {
                        listeningTo = getString(R.string.listening_to, trackTitle);
                    }
                }
                // Streams also share their URL.
                AudioItem currentItem = audioService.getCurrentItem();
                if (currentItem != null && currentItem.isRemote()) {
                    if (listeningTo.length() > 0) {
                        listeningTo += " ";
                    }
                    listeningTo += currentItem.uri;
                }
            } else {
                if (playlist != null && playlist.getCurrentIndex() != -1) {
                    listeningTo = nowPlayingText(playlist.getCurrentItem());
                }
            }
            if (listeningTo.length() == 0) {
                final String appName = AppInfo.getAppName(this, appNameResId);
                listeningTo = getString(R.string.listening_to, appName);
            }
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
            startActivity(shareIntent);
            handled = true;
        } else if (itemId == R.id.shuffle_mode_off) {
            // The shuffle items leave handled false, so the base class also receives them.
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
        } else if (itemId == R.id.shuffle_mode_on) {
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
        } else if (itemId == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            handled = true;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1593095999_3f866001db_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the controls are inflated before listeners are attached and colours
        // applied, and the RecyclerView is set up before refreshList can run for a generated
        // playlist.
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1593095999_3f866001db_activity_title);

        final ViewStub playerStub = (ViewStub) findViewById(R.id.music_controls);
        if (playerStub != null) {
            // Inflates playback controls.
            playerStub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the id declared in the inflated layout. If inflation yields null, the
            // stub is hidden.
            playerStub.setInflatedId(View.NO_ID);
            if (playerStub.inflate() == null) {
                playerStub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prev = (ImageButton) findViewById(R.id.prev);
        if (prev != null) {
            prev.setOnClickListener(this);
        }
        ImageButton next = (ImageButton) findViewById(R.id.next);
        if (next != null) {
            next.setOnClickListener(this);
        }
        ImageButton shuffle_mode = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffle_mode != null) {
            shuffle_mode.setOnClickListener(this);
        }
        ImageButton repeat_mode = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeat_mode != null) {
            repeat_mode.setOnClickListener(this);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Tells RecyclerView that adapter changes do not change its own size, so it can skip
        // relayout for them.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean restoringTrackInfo = false;
        // Restores dialog and status state. A saved pending item means an info fetch was running,
        // which also counts as restoring track info.
        if (savedInstanceState != null) {
            restoringTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
            showingTrackInfo = restoringTrackInfo;
            lastBadHtml = savedInstanceState.getString(STATE_LAST_BAD_HTML);
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable(POPUP_GETTING_TRACK_INFO);
            if (pendingTrackItem != null) {
                restoringTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(STATE_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLL, 0);
            statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean(STATE_START_PROGRESS_WHEN_READY);
            needRefreshAction = savedInstanceState.getBoolean(STATE_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_EXPANDABLE);
        }

        final Intent launchIntent = getIntent();
        // A recreated screen does not start the auto-play track again.
        if (launchIntent != null && savedInstanceState == null) {
            autoPlayTrack = launchIntent.getIntExtra("AutoPlayTrack", -1);
            launchIntent.getBooleanExtra("fromNotification", false);
        }
        pendingAutoPlay = false; // Controls whether we should auto-play after loading the playlist.

        // Without a stored playlist, an expandable one is loaded from its file with a 24-hour
        // limit, or 0 while track info is restored. A fixed one is built synchronously from the
        // resource arrays and shown at once.
        if (!Audioplayer_1593095999_3f866001db_PlaylistManager.hasPlaylist(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1593095999_3f866001db_track_types, R.array.Audioplayer_1593095999_3f866001db_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge = 86400000L; // 24 hours
                if (showingTrackInfo || restoringTrackInfo) {
                    maxAge = 0L;
                }
                loadPlaylistFile(maxAge);
            } else {
                // Generated playlist.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.playlistId = "Audioplayer_1593095999_3f866001db/playlist_12";
                Playlist.PlaylistExpander expander = builder.loadResources(this,
                        R.array.Audioplayer_1593095999_3f866001db_track_files,
                        R.array.Audioplayer_1593095999_3f866001db_track_titles,
                        R.array.Audioplayer_1593095999_3f866001db_track_descriptions,
                        R.array.Audioplayer_1593095999_3f866001db_track_types);
                expander.source = Playlist.PlaylistSource.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.ownerClassName = this.getClass().getName();

                playlist = expander.build();
                refreshList();
            }
        } else {
            // A stored playlist means the manager already ran. On recreation the saved flags are
            // kept, and a manager that is still working restarts the refresh indicator.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1593095999_3f866001db_track_types, R.array.Audioplayer_1593095999_3f866001db_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audioplayer_1593095999_3f866001db_PlaylistManager.isWorking(this)) {
                startRefreshProgress();
            }
        }

        // Set the hardware buttons to control the music
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // Applies theme colours now; onToolbarSwatchReady may apply them again later.
        applyColors(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_INFO: {
                // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach
                // its fields and scroll offset.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.c.a_2(this)
                        .a(R.string.track_info_dialog_title)
                        .a(trackInfoView)
                        .a(new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // Closing by button or by cancel clears the flag, so the saved
                                // state no longer marks the dialog as open.
                                showingTrackInfo = false;
                            }
                        })
                        .a(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .c();
                break;
            }
            case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Acts only while a fetch is running. The dialog is removed rather than
                        // dismissed, so the next showDialog creates it anew.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        // Cancels any running info fetch and drops the service reference; unbinding already
        // happened in onStop.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Persists the scroll position and playback state each time the screen leaves the
        // foreground.
        saveListPosition();

        retainingInstance = false;
    }

    /**
     * Runs on each showDialog call. For the info dialog it copies the stored fields into the view
     * and hides each section whose text is empty. For the progress dialog it starts the fetch that
     * later opens the info dialog.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_INFO: {
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        // A blank title shows as track_has_no_title.
                        String title = getString(R.string.track_has_no_title);
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            title = trackInfoTitle;
                        }
                        titleText.setText(title);
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);

                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posted so the scroll runs after the text is laid out. It
                                // restores the saved offset, or the top for a fresh dialog.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
            case DIALOG_GETTING_TRACK_INFO: {
                final AudioItem selectedItem = pendingTrackItem;
                if (selectedItem != null) {
                    // Live streams get a stream-info fetch, unless this URI equals lastBadHtml;
                    // then the dialog opens with the item's own data only.
                    if (selectedItem.mediaType.isLiveStream()) {
                        // Show shoutcast info.
                        if (isNewHtml(selectedItem.uri)) {
                            pendingTrackItem = selectedItem;
                            final StreamInfoTask task = new StreamInfoTask(new StreamInfoTask.Listener() {
                                @Override
                                public void onShoutcastInfoLoaded(ShoutcastInfo shoutcastInfo) {
                                    showTrackInfo(selectedItem, shoutcastInfo);
                                }
                            });
                            trackInfoTask = task;
                            task.execute(new String[]{selectedItem.uri});
                        } else {
                            showTrackInfo(selectedItem, ShoutcastInfo.empty());
                        }
                        break;
                    }
                    pendingTrackItem = selectedItem;
                    // Result handler shared by the asset and file tasks. It posts the dialog
                    // update to the UI handler, and a blank tag title falls back to the playlist
                    // title.
                    final TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {
                        @Override
                        public void onTrackInfoLoaded(final String title, final String artist, final String album, final String year) {
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                                        trackInfoTitle = title != null && title.length() > 0 ? title : selectedItem.title;
                                        trackInfoArtist = artist;
                                        trackInfoAlbum = album;
                                        trackInfoYear = year;
                                        trackInfoShoutcast = "";
                                        trackInfoDescription = selectedItem.description;
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(DIALOG_INFO);
                                    }
                                });
                            }
                        }
                    };
                    if (selectedItem.isAsset()) {
                        final AssetInfoTask task = new AssetInfoTask(listener);
                        trackInfoTask = task;
                        try {
                            String path = selectedItem.uri;
                            // The playlist may still be null after recreation. An asset path is
                            // prefixed with the playlist's folder: "f" and "a.mp3" give "f/a.mp3".
                            String trackFolder = playlist != null ? playlist.audioFolder : null;
                            // Asset tracks live inside the playlist's folder, if any.
                            if (trackFolder != null && !"".equals(trackFolder)) {
                                path = trackFolder + "/" + path;
                            }
                            // openFd can throw IOException, which the catch below turns into a
                            // dialog built from item data alone.
                            task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        } catch (IOException e) {
                            // If the asset cannot be opened, the dialog shows with the item's
                            // own title and description only.
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                                        fillTrackInfo(selectedItem, null);
                                        showingTrackInfo = true;
                                        showDialog(DIALOG_INFO);
                                    }
                                });
                            }
                        }
                    } else {
                        // Non-asset items are read by URI through FileTrackInfoTask, with the same
                        // listener.
                        final FileTrackInfoTask task = new FileTrackInfoTask(listener);
                        trackInfoTask = task;
                        task.execute(new String[]{selectedItem.uri});
                    }
                } else {
                    // With no pending item the progress dialog is simply removed, on the UI
                    // handler.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                            }
                        });
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Each time the menu is shown, checks the submenu items that match the current shuffle and
     * repeat modes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null) {
            SubMenu submenu = shuffleMenuItem.getSubMenu();
            if (submenu != null) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                int shuffleId = R.id.shuffle_mode_on;
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    shuffleId = R.id.shuffle_mode_off;
                }
                final MenuItem shuffleItem = submenu.findItem(shuffleId);
                if (shuffleItem != null) {
                    shuffleItem.setChecked(true);
                }
            }
        }
        final MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {
            SubMenu submenu = repeatMenuItem.getSubMenu();
            if (submenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int repeatId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK: {
                        repeatId = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        repeatId = R.id.repeat_mode_all;
                        break;
                    }
                    default:
                        break;
                }
                final MenuItem repeatItem = submenu.findItem(repeatId);
                if (repeatItem != null) {
                    repeatItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Codes map to RingtoneManager types 1, 2 and 4 for the stored row; a denied or empty result
     * does nothing. The pending fields are cleared afterwards for every code, including codes
     * passed to the base class.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_SET_AS_RINGTONE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Set as ringtone.
                    setSound(pendingItemIndex, 1);
                }
                break;
            }
            case REQUEST_CODE_SET_AS_NOTIFICATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Set as notification.
                    setSound(pendingItemIndex, 2);
                }
                break;
            }
            case REQUEST_CODE_SET_AS_ALARM: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Set as alarm.
                    setSound(pendingItemIndex, 4);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        // Clean up.
        pendingRequestCode = -1;
        pendingItemIndex = -1;
    }

    /**
     * For expandable playlists, coming back to the screen refreshes the data. An EXPANDED status
     * triggers a new expansion, and a SAVED one reloads a file up to 86400000 ms (24 hours) old.
     * Other statuses change nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.reset();
            final PlaylistStatus status = Audioplayer_1593095999_3f866001db_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylistFile(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Marks a configuration-change retention; onPause clears the mark.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the track-info fields even when no dialog is showing. The scroll offset is read from
     * the live dialog view and written only while the dialog is showing; otherwise onCreate falls
     * back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrackItem != null) {
            outState.putParcelable(POPUP_GETTING_TRACK_INFO, pendingTrackItem);
        }
        outState.putString(STATE_LAST_BAD_HTML, lastBadHtml);
        outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(STATE_TRACK_INFO_SCROLL, trackInfoScrollY);
            }
        }
        outState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(STATE_START_PROGRESS_WHEN_READY, startProgressWhenReady);
        outState.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(STATE_PLAYLIST_EXPANDABLE, playlistExpandable);
        outState.putString(STATE_STATUS_TEXT, statusText);
    }

    /**
     * Binds the player with a START intent unless it is bound or a bind is pending, then registers
     * the three local receivers, each guarded against double registration. refreshPlaybackUi runs
     * before binding completes, so it may show the idle state until onServiceConnected refreshes
     * again.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            // Create audio player service (or reconnect)
            final Intent startIntent = new Intent("com.ixlerel.dev6373.app802892.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
            bindService(startIntent, playerConnection, BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev6373.app802892.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3f866001db.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3f866001db.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3f866001db.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3f866001db.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3f866001db.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        refreshPlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Expandable playlists are saved here unless the manager reports a save already running.
        if (playlistExpandable) {
            if (!Audioplayer_1593095999_3f866001db_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }

        // Cancelling flags the task, so its loop stops and onPostExecute does not touch the list.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbinds after any bind request. Both flags are reset so onStart binds again.
        if (serviceBound || serviceBindRequested) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Dropped so the next start looks these views up again.
        trackTitleView = null;
        seekBar = null;

        // Stops the indicator and clears any deferred start.
        stopRefreshProgress();
    }

    /**
     * -1 means no swatch colour, so the controls background is left as it is and only the text and
     * tint colours are reapplied.
     */
    @Override
    protected void onToolbarSwatchReady(final int swatchColor, int bodyTextColor) {
        // Updates the controls when the appearance changes dynamically.
        if (swatchColor != -1) {
            this.swatchColor = swatchColor;
            LinearLayout indicators = (LinearLayout) findViewById(R.id.music_controls);
            if (indicators != null) {
                indicators.setBackgroundColor(this.swatchColor);
            }
        }
        applyColors(bodyTextColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Inflates audio_main, whose views onCreate looks up by id.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }
}
