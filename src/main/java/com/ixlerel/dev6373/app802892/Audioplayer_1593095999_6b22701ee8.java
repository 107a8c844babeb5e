/*
 * Shows a playlist of audio tracks in a RecyclerView and controls playback by sending action
 * intents to a bound AudioService, while a playlist manager service loads, expands and saves the
 * list as a JSON file and answers through local broadcasts. onStart binds the player and registers
 * three receivers; onStop saves, unbinds and unregisters them, so the two must stay paired. The
 * `playlist` field is compared with the service's list by isPlayingPlaylist, and seek bar, button
 * and broadcast handling act only when they match. Shuffle and repeat modes persist in
 * SharedPreferences; the track context menu offers an info dialog, ringtone setting behind
 * permission checks, sharing and cache actions.
 */
package com.ixlerel.dev6373.app802892;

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
import android.text.format.DateUtils;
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
 * Audio player activity showing a playlist of tracks.
 */
public class Audioplayer_1593095999_6b22701ee8 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
    /**
     * Dialog ids for showDialog. Showing DIALOG_TRACK_INFO_PROGRESS is what starts a metadata
     * fetch in onPrepareDialog, and the fetch's result then shows DIALOG_TRACK_INFO.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_TRACK_INFO_PROGRESS = 3;

    // Context menu groups.
    private static final int RINGTONE = 1;
    /**
     * Each menu item's group id carries the action and its item id carries the playlist position.
     * RINGTONE, NOTIFICATION and ALARM also serve as runtime permission request codes and as
     * values of pendingRequestCode. onTrackContextMenu adds only the TRACK_INFO, RINGTONE,
     * NOTIFICATION, ALARM and SHARE groups, while onContextItemSelected also handles the download,
     * playback and cache groups from 11 to 19.
     */
    private static final int NOTIFICATION = 2;
    private static final int ALARM = 3;
    private static final int SHARE = 4;
    private static final int TRACK_INFO = 6;
    private static final int DOWNLOAD_AND_PLAY = 11;
    private static final int DOWNLOAD = 12;
    private static final int CANCEL_DOWNLOAD = 13;
    private static final int PLAY = 14;
    private static final int LOAD = 15;
    private static final int PAUSE = 16;
    private static final int STOP = 17;
    private static final int RESET_POSITION = 18;
    private static final int REMOVE_CACHE = 19;

    private static boolean defaultEnabled = true;
    /**
     * Static, so one checker serves every instance; isParentReachable asks it about this activity
     * with the "material" argument.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /**
     * Icon resource handed to AppLabels.getLabel when a share text falls back to the app label; -1
     * unless changed.
     */
    int shareIconRes = -1;
    private int toolbarColor;
    /**
     * Action group (RINGTONE, NOTIFICATION or ALARM) and playlist index of a sound request, kept
     * across the write-settings screen and the storage permission prompt; -1 in both means nothing
     * is pending. Every decline, cancel and completion path resets both, and onActivityResult
     * resumes only when both are set.
     */
    private int pendingRequestCode = -1;
    private int pendingRequestTrack = -1;
    /**
     * Re-read from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast reused by showToast, so quick taps on shuffle or repeat replace its text instead
     * of queueing new toasts.
     */
    private Toast toast = null;
    /**
     * ARGB colors with 0xdf alpha over white. defaultIconColor tints the main controls and the
     * "on" state of the shuffle and repeat indicators; activeIconColor is the theme-dimmed variant
     * used for their "off" state. applyThemeColors recomputes both.
     */
    private int defaultIconColor = 0xdfffffff;
    private int activeIconColor = 0xdfffffff;
    private com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.SetRingtoneReceiver setRingtoneReceiver;
    private com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * serviceBound turns true only in onServiceConnected; bindRequested turns true as soon as
     * bindService is called. onStart checks both so it never binds twice, and onStop unbinds when
     * either is set, which covers a bind still waiting for its connection.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * These flags gate both the context menu entries and their handling in onContextItemSelected;
     * the three sound options start false here and sharing starts true.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareMenuVisible = true;
    /**
     * Next visibility the blinker gives the current-time label; flipped on every tick.
     */
    private boolean timeVisible = false;
    /**
     * Created with the activity, so posted work runs on the thread that built it; used to run
     * dialog changes from loader callbacks and to defer dialog removal.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Cancelled and dropped in onStop; its background loop checks isCancelled on each track.
     */
    private com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.CacheSyncTask cacheSyncTask;
    private com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.AudioServiceReceiver audioServiceReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private boolean cacheBound;

    /**
     * Player service taken from the binder in playerConnection; null before the first connection
     * and after onDestroy. Most callers copy it into a local before use.
     */
    private AudioService audioService;
    /**
     * Set only by cacheConnection; while null, cache actions fall back to sending intents to
     * AudioCacheService instead of calling it directly.
     */
    private AudioCacheService audioCacheService;
    private TrackInfoLoader metadataCache;
    private Playlist playlist;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing. It is saved in
     * instance state, and several handlers compare it with the no_track string to decide whether
     * to overwrite or blank the title.
     */
    private String statusText;

    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    private SeekBar seekBar;
    private TextView trackTitleView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Refresh action from the options menu; null until onCreateOptionsMenu runs and whenever the
     * refresh item has been removed.
     */
    private MenuItem refreshItem;
    /**
     * Set when a refresh spin is requested before refreshItem exists, so onCreateOptionsMenu can
     * start it once the item is available; saved across recreation.
     */
    private boolean startProgressWhenReady;
    // By the time the Refresh menu item is ready,
    // we might not want to show it anymore, so remember whether
    // it has been requested or not.
    private boolean needRefreshAction;

    /**
     * True when the resource track list must be expanded by the playlist manager; decides whether
     * the playlist file is loaded on create, reloaded in onRestart and saved in onStop.
     */
    private boolean playlistExpandable;
    /**
     * Track index from the AutoPlayTrack extra on a fresh start, or -1. refreshPlaylistView or
     * onServiceConnected consumes it once, whichever first has both a playlist and a service.
     */
    private int pendingTrackIndex = -1;
    /**
     * Requests playback of track 0 in the same places pendingTrackIndex is consumed; onCreate
     * clears it.
     */
    private boolean autoPlayPending;

    /**
     * Content and scroll offset of the track info dialog. They are filled by showTrackInfoDialog,
     * read by onPrepareDialog and written to and read back from instance state, so the dialog can
     * be rebuilt after recreation.
     */
    View trackInfoView;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Item whose info is being fetched. It must be set before DIALOG_TRACK_INFO_PROGRESS is shown,
     * because onPrepareDialog reads it to start the fetch and removes the dialog when it is null.
     */
    AudioItem pendingTrackItem;

    /**
     * Running metadata task, cancelled from the progress dialog's cancel listener and from
     * onDestroy.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Value passed to the stream loader's handleError. A live-stream request whose path equals it
     * skips the fetch and shows empty info. Volatile so a write made from a loader callback is
     * seen by later reads.
     */
    volatile String lastFailedHtml;
    /**
     * True while the track info dialog is up; cleared by its button and cancel listeners.
     */
    boolean showingTrackInfo;

    /**
     * True after onRetainCustomNonConfigurationInstance, false again after onPause.
     */
    private boolean configRetained;

    /**
     * Display rotation captured in onCreate; stays -1 when no display was returned.
     */
    private int displayRotation = -1;

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1593095999_6b22701ee8_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Sets up the screen in order: control bar, button listeners, list view, saved state, then the
     * playlist, so restored flags such as showingTrackInfo are known before deciding how fresh the
     * loaded playlist must be.
     */
    @Override
    public void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1593095999_6b22701ee8_activity_title);

        // The controls live in a ViewStub that is swapped for the music_controls layout. With
        // View.NO_ID the inflated root keeps its own layout id instead of taking the stub's, and
        // the stub is hidden if inflation returns nothing.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);

            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Buttons are cached in fields on first lookup; updatePlayPauseButtons reuses them and
        // looks them up again only while they are still null.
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

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        // The recycler view is used without null checks here and in later methods, so the layout
        // must contain it.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // True when the saved state shows the info dialog was up or a fetch was under way; it
        // makes the playlist load below use a maximum age of 0.
        boolean hasTrackInfo = false;
        // Keys read here must match those written in onSaveInstanceState.
        if (savedBundle != null) {
            showingTrackInfo = savedBundle.getBoolean("ShowingTrackInfo");
            hasTrackInfo = showingTrackInfo;
            lastFailedHtml = savedBundle.getString("LastBad7Html");

            pendingTrackItem = (AudioItem) savedBundle.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                hasTrackInfo = true;
            }
            trackInfoTitle = savedBundle.getString("TrackInfoTitle");
            trackInfoAlbum = savedBundle.getString("TrackInfoAlbum");
            trackInfoArtist = savedBundle.getString("TrackInfoArtist");
            trackInfoYear = savedBundle.getString("TrackInfoYear");
            trackInfoShoutcast = savedBundle.getString("TrackInfoShoutcast");
            trackInfoDescription = savedBundle.getString("TrackInfoDescription");
            trackInfoScrollY = savedBundle.getInt("TrackInfoScrollY", 0);

            // A saved title is put back right away; onStart's updateSeekBar still replaces it with
            // no_track while the service is not yet connected and playing this playlist.
            statusText = savedBundle.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // Menu flags are restored so a spinner requested before recreation is replayed when
            // the new options menu is built.
            startProgressWhenReady =
                savedBundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction =
                savedBundle.getBoolean("NeedRefreshAction");
            playlistExpandable =
                savedBundle.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // A recreated screen does not start the auto-play track again.
        if (intent != null && savedBundle == null) {
            // -1 when the extra is absent, meaning no auto-play.
            pendingTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;

        // When the manager is not already loading, the track types and files resources decide the
        // path: expandable lists go through the manager, others are built here synchronously.
        if (!com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8_PlaylistManager.isLoading(this)) {

            playlistExpandable = Playlist.isExpandable(this,
                                            R.array.Audioplayer_1593095999_6b22701ee8_track_types,
                                            R.array.Audioplayer_1593095999_6b22701ee8_track_files);
            if (playlistExpandable) {
                // DAY_IN_MILLIS is 86,400,000 ms, the same limit onRestart passes; when track info
                // is shown or being fetched the limit is 0.
                needRefreshAction = true;
                // Load the cached playlist if it's less than a day old,
                // unless track info is being shown or fetched.
                loadPlaylistFile((showingTrackInfo || hasTrackInfo) ? 0 : DateUtils.DAY_IN_MILLIS);
            } else {
                // Non expandable playlist.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                // Built straight from the four resource arrays with the same id expandPlaylist
                // uses; modes come from the stored preferences and the class name of this activity
                // is stored on the list, after which refreshPlaylistView shows it.
                expander.id = "Audioplayer_1593095999_6b22701ee8/playlist_54";
                Playlist.PlaylistExpander loaded = expander.loadTracks(this,
                   R.array.Audioplayer_1593095999_6b22701ee8_track_files,
                   R.array.Audioplayer_1593095999_6b22701ee8_track_titles,
                   R.array.Audioplayer_1593095999_6b22701ee8_track_descriptions,
                   R.array.Audioplayer_1593095999_6b22701ee8_track_types);
                loaded.source = Playlist.PlaylistSource.AUTOMATIC;
                loaded.shuffleMode = getEffectiveShuffleMode();
                loaded.repeatMode = getEffectiveRepeatMode();
                loaded.className = getClass().getName();
                playlist = loaded.build();
                refreshPlaylistView();
            }
        } else {
            // The manager is already loading. A fresh start recomputes the flags, while a
            // recreated screen keeps the ones restored from the bundle.
            if (savedBundle == null) {
                // This is an expandable playlist.
                playlistExpandable = Playlist.isExpandable(this,
                                                R.array.Audioplayer_1593095999_6b22701ee8_track_types,
                                                R.array.Audioplayer_1593095999_6b22701ee8_track_files);
                needRefreshAction = playlistExpandable;
            }

            // If it's expanding now, make sure the spinner shows.
            if (com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8_PlaylistManager.isExpanding(this)) {
                startRefreshSpin();
            }
        }

        // Hardware volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Loads an ad into the content ad container; onDelayedAdLoad repeats the same call.
        LinearLayout admobContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadAd(this, admobContainer);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // 0xffffffff is -1 as an int, so this takes the applyThemeColors branch that derives icon
        // colors from the toolbar theme.
        applyThemeColors(0xffffffff);
    }

    /**
     * Called by PlaylistAdapter on a row tap; negative positions are ignored and any other goes to
     * playTrackAt.
     */
    @Override
    public void onTrackSelected(int clickPosition) {
        if (clickPosition < 0 ) {
            return;
        }

        playTrackAt(clickPosition);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Rebinds the player service and registers the receivers that onStop took down; each block is
     * guarded so a repeated onStart does not bind or register twice.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            // The START intent is bound with BIND_AUTO_CREATE, so the service is created if
            // needed; the connection result arrives in playerConnection.
            final Intent intent = new Intent("com.ixlerel.dev6373.app802892.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection,
                        android.content.Context.BIND_AUTO_CREATE);
        }

        // Player broadcasts for state, now-playing text, position, track change and errors, all
        // handled by AudioServiceReceiver.
        if (audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev6373.app802892.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        // Playlist manager broadcasts for loaded, not loaded, saved, expanded and error results,
        // handled by PlaylistManagerReceiver.
        if (playlistManagerReceiver == null) {
            final IntentFilter filter = new IntentFilter(
                "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
                "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction(
                "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Without a connected service this puts the controls in the no-track state;
        // onServiceConnected calls it again once the service is known.
        updateSeekBar();
    }

    /**
     * Called with toolbar swatch colors. A background of 0xffffffff (-1) leaves the control bar as
     * it is; the title color becomes the icon tint, where -1 again means take it from the toolbar
     * theme.
     */
    @Override
    protected void onToolbarSwatchReady(int bgColor, int titleColor) {
        if (bgColor != 0xffffffff) {
            toolbarColor = bgColor;
            LinearLayout minilayout = (LinearLayout) findViewById(R.id.music_controls);
            if (minilayout != null) {
                minilayout.setBackgroundColor(toolbarColor);
            }
        }

        applyThemeColors(titleColor);
    }

    /**
     * Only expandable lists are refreshed on return: a manager status of EXPANDED triggers a new
     * expansion, SAVED reloads the file if it is no older than a day (86,400,000 ms), and any
     * other status leaves the list alone.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.onRestart();

            PlaylistStatus status =
                com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylistFile(86400000); // One day max age.
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * With -1 the icon color comes from the toolbar theme; if the theme attribute is missing,
     * defaultIconColor keeps its previous value. activeIconColor is a dimmed form of it when a
     * toolbar theme exists and tints only the shuffle and repeat indicators; every other control
     * and text gets defaultIconColor.
     */
    private void applyThemeColors(int color) {
        if (color == -1) {
            int themeRes = ThemeUtils.getResourceId(this, R.attr.toolbar_theme);
            if (themeRes != 0) {
                color = ThemeUtils.getIconColor(ThemeUtils.wrap(this, themeRes));
                defaultIconColor = color;
            }
        } else {
            defaultIconColor = color;
        }

        activeIconColor = defaultIconColor;
        int toolbarTheme = ThemeUtils.getResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            activeIconColor = ThemeUtils.getDimmedColor(ThemeUtils.wrap(this, toolbarTheme), defaultIconColor);
        }

        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(defaultIconColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(defaultIconColor, PorterDuff.Mode.SRC_IN);
        }
        TextView title = (TextView) findViewById(R.id.track_title);
        if (title != null) {
            title.setTextColor(defaultIconColor);
        }
        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(defaultIconColor);
        }
        ImageView prev = (ImageView) findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(defaultIconColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView next = (ImageView) findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(defaultIconColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTime = (TextView) findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(defaultIconColor);
        }
    }

    /**
     * The seek bar is looked up on every call because onStop clears the cached field. A call that
     * gets past the early return ends with the play and pause buttons matching the service.
     */
    private void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar == null) {
            return;
        }

        // Unless the service is playing this screen's playlist, the controls reset to zero times
        // and the no-track title and the method returns, so the later uses of audio only run with
        // a connected service.
        boolean playingPlaylist = false;
        final AudioService audio = audioService;

        if (audio != null) {
            playingPlaylist = isPlayingPlaylist();
        }

        if (!playingPlaylist) {
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            final String kClockText = "0:00";
            setCurrentTimeText(kClockText);
            setTotalTimeText(kClockText);
            String noTrack = getString(R.string.no_track);
            setTrackTitle(noTrack);
            stopBlinking();
            RecyclerView.Adapter<?> ralisto = recyclerView.getAdapter();
            if (ralisto != null) {
                ralisto.notifyDataSetChanged();
            }
            return;
        }
        seekBar.setEnabled(true);

        String currentTime;

        // An unprepared player only zeros the progress; duration and time texts are left as they
        // were.
        final boolean playable = audio.isPrepared();
        if (playable) {
            int progress = 0;
            int max;

            // The service duration becomes the bar's maximum, so progress and seek values share
            // its units.
            max = audio.getDuration();
            seekBar.setMax(max);

            // The service's now-playing text replaces the title only when no title view is cached
            // yet or the title is missing or reads no_track.
            if (trackTitleView == null || statusText == null
                    || statusText.equals(getString(R.string.no_track))) {
                // Set it from the source.
                setTrackTitle(audio.getNowPlayingText());
            }

            progress = audio.getCurrentPosition();

            // A position of -1 shows 0:00 and an empty bar.
            if (progress != -1) {
                seekBar.setProgress(progress);
                currentTime = TimeFormatter.format(progress);
            } else {
                seekBar.setProgress(0);
                currentTime = "0:00";
            }

            setCurrentTimeText(currentTime);

            int duration = audio.getDuration();
            // -1 means the duration is unknown.
            currentTime = (duration != -1) ? TimeFormatter.format(duration) : "0:00";

            setTotalTimeText(currentTime);

            // While playing, progressUpdater runs one second later and keeps rescheduling itself
            // until playback stops.
            boolean playing = audio.isPlaying();
            if (playing) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        } else {
            seekBar.setProgress(0);
        }

        // Each call replaces the previous listener. Only user drags seek, and only while the
        // service still plays this playlist; the time text follows the thumb either way.
        seekBar.setOnSeekBarChangeListener(
            new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar,
                                              int progress,
                                              boolean fromUser) {
                    if (fromUser && audioService != null) {
                        if (isPlayingPlaylist()) {
                            int position = progress;
                            audioService.seekTo(position);
                        }
                        // Update time text.
                        setCurrentTimeText(TimeFormatter.format(progress));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            } );

        final boolean playing = audio.isPlaying();
        updatePlayPauseButtons(playing);
    }

    /**
     * True only when the service is connected, a local playlist exists and isSameAs matches it
     * with the service's current playlist; most UI updates depend on this.
     */
    private boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * If the refresh item does not exist yet, the request is remembered in startProgressWhenReady
     * and replayed by onCreateOptionsMenu; otherwise the item is started and the request cleared.
     */
    private void startRefreshSpin() {
        if (refreshItem != null) {
            android.support.v4.view.g.b(refreshItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Always clears the remembered request, even when there is no menu item to stop.
     */
    private void stopRefreshSpin() {
        if (refreshItem != null) {
            android.support.v4.view.g.a(refreshItem);
        }
        startProgressWhenReady = false;
    }

    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * A device whose phone type is PHONE_TYPE_NONE reports false; a missing TelephonyManager
     * counts as having phone service. Used to refuse the ringtone option on devices without
     * telephony.
     */
    private boolean hasPhoneService() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        boolean hasPhoneService = (manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        return hasPhoneService;
    }

    /**
     * From API 23, writing system settings such as default sounds needs a separate grant checked
     * by Settings.System.canWrite; earlier versions need none.
     */
    private boolean canWriteSettings() {
        boolean okWriteSettings;
        if (Build.VERSION.SDK_INT >= 23) {
            okWriteSettings = Settings.System.canWrite(this);
        } else {
            okWriteSettings = true;
        }
        return okWriteSettings;
    }

    /**
     * Maps the three RingtoneManager types to display labels for toasts; any other value throws,
     * so callers pass only those three.
     */
    private String getTypeLabel(int type) {
        int label;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                label = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                label = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return getString(label);
    }

    /**
     * Shows the rationale message; the given listeners reset the pending request on anything
     * except the positive button and on cancel.
     */
    private void showPermissionRationale(String message,
                                         DialogInterface.OnClickListener clickListener,
                                         DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.c.a_2(this).b(message).a(clickListener).b(clickListener).a(cancelListener).c().show();
    }

    /**
     * First permission step for setting a sound when WRITE_SETTINGS is not granted. The request is
     * stored, and the positive button opens the system write-settings screen for this package with
     * request code 50; onActivityResult then checks the grant again and continues through
     * setAsWithPermission. Every other button and cancelling drop the pending request.
     */
    private void requestWriteSettingsAndSet(final int type, final int trackIndex) {
        pendingRequestCode = type;
        pendingRequestTrack = trackIndex;

        DialogInterface.OnClickListener clickListener =
            new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case DialogInterface.BUTTON_POSITIVE: {
                    final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:com.ixlerel.dev6373.app802892"));
                    startActivityForResult(intent, 50);
                }
                break;
                case DialogInterface.BUTTON_NEGATIVE: {
                    pendingRequestCode = -1;
                    pendingRequestTrack = -1;
                }
                break;
                default: {
                    pendingRequestCode = -1;
                    pendingRequestTrack = -1;
                }
                break;
                }
            }
        };

        DialogInterface.OnCancelListener cancelListener =
            new android.content.DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingRequestTrack = -1;
            }
        };

        String message = getString(R.string.write_settings_permission_request);
        showPermissionRationale(message, clickListener, cancelListener);
    }

    /**
     * Second step: storage write access. Without it the request is made with the group value as
     * request code, after a rationale dialog when Android advises one, and
     * onRequestPermissionsResult finishes it. With it the group maps to a RingtoneManager type and
     * the pending request is cleared. Example: ALARM (3) without permission leads to
     * requestPermissions(..., 3), then onRequestPermissionsResult(3, ...) calls setTrackAsType
     * with TYPE_ALARM.
     */
    private void setAsWithPermission(final int type, final int trackIndex) {
        pendingRequestCode = type;
        pendingRequestTrack = trackIndex;

        int permissionStatus =
            ContextCompat.
            checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                DialogInterface.OnClickListener clickListener =
                    new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // pendingRequestCode still holds the type stored at the top of this
                            // method, so the request code matches the group.
                            ActivityCompat.requestPermissions(com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.this,
                                                              new String[] {
                                                                  android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                              },
                                                              pendingRequestCode);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            pendingRequestCode = -1;
                            pendingRequestTrack = -1;
                            break;
                        default:
                            pendingRequestCode = -1;
                            pendingRequestTrack = -1;
                            break;
                        }
                    }
                };

                DialogInterface.OnCancelListener cancelListener =
                    new android.content.DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingRequestTrack = -1;
                    }
                };

                String message = getString(R.string.file_save_permission_request);
                showPermissionRationale(message, clickListener, cancelListener);
            } else {
                ActivityCompat.requestPermissions(this,
                                                  new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                  type);
            }
        } else {

            switch (type) {
                case RINGTONE:
                    setTrackAsType(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case NOTIFICATION:
                    setTrackAsType(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case ALARM:
                    setTrackAsType(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    // Do nothing.
                    break;
            }

            pendingRequestCode = -1;
            pendingRequestTrack = -1;
        }
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index holds an
     * item, the item is not a live stream and, for ringtones, the device has phone service; the
     * first failed check shows a long toast. When all pass, SetRingtoneService gets the item, the
     * playlist folder and the type, and reports back by the RINGTONE_SET or ERROR broadcast.
     */
    private void setTrackAsType(int trackIndex, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item;
                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.stream.isLive()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getTypeLabel(type)),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this,
                getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
    }

    /**
     * Request codes are the group values used in setAsWithPermission. An empty result array, as
     * when the request is interrupted, counts as denied. The pending fields are cleared for every
     * code, including ones passed to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case RINGTONE: {
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setTrackAsType(pendingRequestTrack, RingtoneManager.TYPE_RINGTONE);
                }
            }
            break;

            case NOTIFICATION: {
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setTrackAsType(pendingRequestTrack, RingtoneManager.TYPE_NOTIFICATION);
                }
            }
            break;

            case ALARM: {
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setTrackAsType(pendingRequestTrack, RingtoneManager.TYPE_ALARM);
                }
            }
            break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        pendingRequestCode = -1;
        pendingRequestTrack = -1;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        final LinearLayout admobContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadAd(this, admobContainer);
    }

    /**
     * Handles the control bar buttons. Play hands this screen's playlist to the service and starts
     * its current track, index 0 with no playlist, so it can switch the service away from another
     * list; pause and stop just send their actions.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        Intent intent;

        final int id = view.getId();
        if (id == R.id.play) {
            final AudioService audio = audioService;
            if (audio != null) {
                audio.setPlaylist(playlist);
                audio.retryCount = 0;
                int trackIndex = (playlist != null ? playlist.getCurrentTrackIndex() : 0);
                intent = new Intent(audio.getPlayAction(), null, this, audio.getClass());
                intent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                startService(intent);

                getEventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            final AudioService audio = audioService;
            if (audio != null) {
                intent = new Intent(audio.getPauseAction(), null, this, audio.getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            final AudioService audio = audioService;
            if (audio != null) {
                intent = new Intent(audio.getStopAction(), null, this, audio.getClass());
                startService(intent);
            }
        } else if (id == R.id.prev) {
            // When the service plays this playlist it moves to the previous track itself;
            // otherwise only the local cursor moves and the list redraws, without starting
            // playback. Next below works the same way.
            boolean playingPlaylist = isPlayingPlaylist();
            if (playingPlaylist) {
                final AudioService audio = audioService;
                intent = new Intent(audio.getPreviousAction(), null, this, audio.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter<?> ralisto = recyclerView.getAdapter();
                    if (ralisto != null) {
                        ralisto.notifyDataSetChanged();
                    }
                } else {
                    final int error = R.string.error_no_playlist;
                    Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.next) {
            boolean playingPlaylist = isPlayingPlaylist();
            if (playingPlaylist) {
                final AudioService audio = audioService;
                intent = new Intent(audio.getNextAction(), null, this, audio.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter<?> ralisto = recyclerView.getAdapter();
                    if (ralisto != null) {
                        ralisto.notifyDataSetChanged();
                    }
                } else {
                    final int error = R.string.error_no_playlist;
                    Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.indicator_shuffle) {
            // Shuffle toggles between SEQUENTIAL and SHUFFLE; repeat below cycles OFF, ONE_TRACK,
            // ALL_TRACKS and back to OFF, each with a toast naming the new mode.
            final Playlist.ShuffleMode shuffleMode = getEffectiveShuffleMode();
            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                               getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                               getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            Playlist.RepeatMode repeatMode = getEffectiveRepeatMode();
            switch (repeatMode) {
            case OFF: {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                              getString(R.string.repeating_current_song));
            }
            break;
            case ONE_TRACK: {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                              getString(R.string.repeating_all_songs));
            }
            break;
            case ALL_TRACKS: {
                setRepeatMode(Playlist.RepeatMode.OFF,
                              getString(R.string.repeat_is_off));
            }
            break;
            default:
                break;
            }
        }
    }

    /**
     * Null or empty messages show nothing.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Applies the mode to the service, the local playlist and the icon, then stores its enum name
     * under REPEAT_MODE with a synchronous commit so getEffectiveRepeatMode reads it back at once.
     * A null message, as from the options menu, shows no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        final AudioService audio = audioService;
        if (audio != null) {
            audio.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIcon(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The local list is shuffled first. The service list is reshuffled only when no local list
     * exists or hasSameOrder reports a different order, which avoids shuffling again a list the
     * first shuffle may already have reordered, as when onServiceConnected made both fields one
     * object. The mode name is stored under PLAYLIST_MODE.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = null;
        final AudioService audio = audioService;
        if (audio != null) {
            servicePlaylist = audio.getPlaylist();
        }

        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIcon(mode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Playing counts only when the service plays this playlist; exactly one of play and pause is
     * visible, pause while playing.
     */
    private void updatePlayPauseButtons(boolean playing) {
        playing = (playing && isPlayingPlaylist());

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a track's context menu; invalid positions get no menu at all. Each entry uses its
     * action as group id and the position as item id, which onContextItemSelected decodes. Track
     * info needs an item, and the ringtone entry also needs phone service.
     */
    @Override
    public void onTrackContextMenu(ContextMenu menu, int position) {
        boolean valid = false;

        if (playlist != null) {
            valid = playlist.isValidIndex(position);
        }

        if (!valid) {
            return;
        }

        AudioItem item = null;
        item = playlist.getItem(position);

        if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        if (ringtoneAllowed && hasPhoneService()) {
            menu.add(com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
        }

        if (notificationAllowed) {
            menu.add(com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.NOTIFICATION, position, 0, R.string.audio_context_menu_notification_sound);
        }

        if (alarmAllowed) {
            menu.add(com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.ALARM, position, 0, R.string.audio_context_menu_alarm_sound);
        }

        if (shareAllowed) {
            menu.add(com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.SHARE, position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Builds "listening to" text: the title with artist, album and year in parentheses, comma
     * separated, empty parts skipped, then the path for streams. Example: title Song, artist A, no
     * album, year 1999 gives Song (A, 1999). Without a title the path alone is used, and with no
     * item an empty string goes into the listening_to format.
     */
    private String buildNowPlayingText(AudioItem item) {
        String result = "";

        final String trackPath = (item != null ? item.path : null);

        if (item != null) {
            String trackTitle = item.title;
            boolean hasTitle = (trackTitle != null && trackTitle.length() > 0);
            if (hasTitle) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                boolean hasAny = (hasArtist || hasAlbum || hasYear);
                if (hasAny) {
                    trackTitle += " (";
                    if (hasArtist) {
                        trackTitle += artist;
                        if (hasAlbum) {
                            trackTitle += ", " + album;
                            if (hasYear) {
                                trackTitle += ", " + year;
                            }
                        } else {
                            if (hasYear) {
                                trackTitle += ", " + year;
                            }
                        }
                    } else {
                        if (hasAlbum) {
                            trackTitle += album;
                            if (hasYear) {
                                trackTitle += ", " + year;
                            }
                        } else {
                            if (hasYear) {
                                trackTitle += year;
                            }
                        }
                    }
                    trackTitle += ")";
                }

                boolean isAudioStream = false;
                isAudioStream = (item != null && item.isStream());

                if (isAudioStream) {
                    if (trackTitle.length() > 0) {
                        trackTitle += " ";
                    }
                    trackTitle += item.path;
                }

                result = trackTitle;
            } else {
                boolean hasTrackPath = (trackPath != null && trackPath.length() > 0);
                if (hasTrackPath) {
                    result = item.path;
                }
            }
        }

        String resultLabel = getString(R.string.listening_to, result);
        return resultLabel;
    }

    /**
     * Runs each time a dialog is shown. For the info dialog it fills the views from the trackInfo
     * fields; for the progress dialog it starts the fetch whose result later shows the info
     * dialog.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {

        case com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.DIALOG_TRACK_INFO: {
            // Each optional field is a heading, a divider line and a text; a null or empty value
            // hides all three, so only present fields show.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = null;

                textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    String title = null;
                    // A null or empty title falls back to the track_has_no_title text instead of
                    // hiding the row.
                    final int titleLength =
                        (trackInfoTitle != null ? trackInfoTitle.length() : 0);
                    if (titleLength > 0) {
                        title = trackInfoTitle;
                    } else {
                        title =
                            getString(R.string.track_has_no_title);
                    }
                    textView.setText(title);
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                final int artistLength =
                    (trackInfoArtist != null ? trackInfoArtist.length() : 0);
                if (artistLength > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                final int albumLength =
                    (trackInfoAlbum != null ? trackInfoAlbum.length() : 0);
                if (albumLength > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                final int yearLength =
                    (trackInfoYear != null ? trackInfoYear.length() : 0);
                if (yearLength > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                final int shoutcastLength =
                    (trackInfoShoutcast != null ? trackInfoShoutcast.length() : 0);
                if (shoutcastLength > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                final int descriptionLength =
                    (trackInfoDescription != null ? trackInfoDescription.length() : 0);
                if (descriptionLength > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView =
                            (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                        if (scrollView != null) {
                            // Scrolling is posted so it runs after the description is laid out,
                            // restoring the offset saved before recreation, or 0 for a newly shown
                            // dialog.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        }
        break;

        case com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.DIALOG_TRACK_INFO_PROGRESS: {
            // Live streams skip the fetch and show empty info when their path equals
            // lastFailedHtml; otherwise a StreamInfoTask fetches the stream metadata.
            final AudioItem item = pendingTrackItem;
            if (item != null) {
                final boolean isLiveStream =
                    item.stream.isLive();
                if (isLiveStream) {
                    String trackPath = item.path;
                    final boolean differentLastHtml = isDifferentFromLastHtml(trackPath);

                    if (differentLastHtml) {
                        pendingTrackItem = item;
                        final TrackInfoLoader loader = getStreamLoader(item);
                        final StreamInfoTask streamTask = new StreamInfoTask(loader);
                        trackInfoTask = streamTask;
                        streamTask.execute(trackPath);
                    } else {
                        showTrackInfoDialog(item, ShoutcastInfo.empty());
                    }
                } else {
                    pendingTrackItem = item;
                    TrackInfoLoader loader = getAudioLoader(item);

                    // Bundled assets are opened as file descriptors under the playlist folder:
                    // folder audio and path a.mp3 give audio/a.mp3, and a null or empty folder
                    // leaves the path alone. A failed open clears the fetch state and posts an
                    // info dialog with empty metadata instead.
                    boolean isAssetFile = item.isAsset();
                    if (isAssetFile) {
                        final AssetInfoTask assetTask = new AssetInfoTask(loader);
                        trackInfoTask = assetTask;
                        try {
                            String trackPath = item.path;
                            String mainFolder = (playlist != null ? playlist.folder : null);
                            String fullPath = trackPath;
                            if (mainFolder != null && !"".equals(mainFolder)) {
                                fullPath = mainFolder + "/" + trackPath;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(fullPath);
                            assetTask.execute(afd);
                        } catch(IOException ioe) {
                            ioe.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;

                            if (uiHandler != null) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showTrackInfoDialog(item, ShoutcastInfo.empty());
                                    }
                                });
                            }
                        }
                    } else {
                        // Any other item is read by its path with FileTrackInfoTask.
                        final FileTrackInfoTask fileTask = new FileTrackInfoTask(loader);
                        trackInfoTask = fileTask;
                        fileTask.execute(item.path);
                    }
                }
            } else {
                // With no pending item the progress dialog is removed; the removal is posted so it
                // runs after this prepare call returns.
                if (uiHandler != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.DIALOG_TRACK_INFO_PROGRESS);
                        }
                    });
                }
            }
        }
        break;
        }
    }

    /**
     * Creates each dialog once; later showDialog calls reuse it until removeDialog discards it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.DIALOG_TRACK_INFO_PROGRESS: {
                final ProgressDialog progressDialog =
                    new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog cancels the fetch and removes the dialog, so the
                // next request creates and prepares a fresh one; with no task running the cancel
                // does nothing more.
                progressDialog.setOnCancelListener(
                    new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (trackInfoTask != null) {
                                trackInfoTask.cancel(true);
                                trackInfoTask = null;
                                pendingTrackItem = null;
                                removeDialog(com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.DIALOG_TRACK_INFO_PROGRESS);
                            }
                        }
                    } );
                break;
            }

            case com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.DIALOG_TRACK_INFO: {
                final LayoutInflater factory =
                    LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView because onPrepareDialog fills it and
                // onSaveInstanceState reads its scroll offset. Both the button and cancelling mark
                // the dialog as no longer shown.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog =
                    new android.support.v7.app.c.a_2(this)
                    .a(R.string.track_info_dialog_title)
                    .a(trackInfoView)
                    .a(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showingTrackInfo = false;
                        }
                    } )
                    .a(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            showingTrackInfo = false;
                        }
                    } )
                    .c();
                break;
            }

            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Builds the event name by lowercasing the label and adding a suffix, giving audio_event.
     */
    private static String getEventName() {
        final String audioLabel = "Audio";
        final String activityName = audioLabel.toLowerCase() + "_event";
        return activityName;
    }

    /**
     * Asks the playlist manager to rebuild the list from the four resource arrays. A playlist
     * built from an expander that has loaded no tracks, carrying this screen's id, modes and class
     * name, is published to the manager first; then the EXPAND intent names the arrays and the
     * JSON file and asks for a save afterwards. The spinner runs until a PLAYLIST_EXPANDED or
     * ERROR_EXPANDING broadcast stops it.
     */
    private void expandPlaylist() {
        Intent intent =
            new Intent(
                "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Audioplayer_1593095999_6b22701ee8_PlaylistManager.class);

        final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audioplayer_1593095999_6b22701ee8/playlist_54";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getEffectiveShuffleMode();
        expander.repeatMode = getEffectiveRepeatMode();
        expander.className = getClass().getName();

        Audioplayer_1593095999_6b22701ee8_PlaylistManager.setCurrentPlaylist(expander.build());

        intent.putExtra(
            "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID",
            R.array.Audioplayer_1593095999_6b22701ee8_track_files);
        intent.putExtra(
            "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID",
            R.array.Audioplayer_1593095999_6b22701ee8_track_titles);
        intent.putExtra(
            "com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            R.array.Audioplayer_1593095999_6b22701ee8_track_descriptions);
        intent.putExtra(
            "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            R.array.Audioplayer_1593095999_6b22701ee8_track_types);
        intent.putExtra(
            "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME",
            "Audioplayer_1593095999_6b22701ee8_playlist.json");
        intent.putExtra(
            "com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
            true);
        startService(intent);

        startRefreshSpin();
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // No action is taken for these broadcasts.
            if (!"com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Applies playlist manager results to this screen.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

                // Replace the local playlist with the loaded one,
                // but preserve the modes.
                boolean playingPlaylist =
                    (audioService != null) &&
                    ((audioService.getPlaylist() == null)
                     || audioService.getPlaylist().isSameAs(playlist));

                // playingPlaylist above is computed before the field is replaced: it is true when
                // the service has no playlist or still holds one matching the old local list.
                // Modes come from the effective settings so the loaded list cannot change them.
                final Playlist.RepeatMode repeatMode = getEffectiveRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getEffectiveShuffleMode();

                final Playlist nextPlaylist =
                    com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8_PlaylistManager.getCurrentPlaylist();

                if (nextPlaylist != null) {
                    playlist = nextPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // setServicePlaylist carries the service's current track and state over to the
                    // new list; when the service was free or on the old list it is then given the
                    // new one directly.
                    setServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIcon(getEffectiveShuffleMode());
                    updateRepeatIcon(getEffectiveRepeatMode());

                    // The loaded list is written back to the playlist file.
                    savePlaylistFile();

                    if (playingPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }

                    updateSeekBar();

                    // If the service is paused on this list, the time label starts blinking as it
                    // does after a pause broadcast.
                    if (audioService != null) {
                        if (isPlayingPlaylist() && (audioService.getPlaybackState() == AudioService.PlaybackState.Paused)) {
                            if (blinker != null) {
                                blinker.start();
                            }
                        }
                    }
                }
            } else if (
                "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable file: fall back to building the list by expansion.
                expandPlaylist();
            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

                // Replace the local playlist with the expanded one,
                // but preserve the modes.
                boolean playingPlaylist =
                    (audioService != null) &&
                    ((audioService.getPlaylist() == null)
                     || audioService.getPlaylist().isSameAs(playlist));

                // Same replacement as for a loaded list, without a save here since expandPlaylist
                // asked the manager to save after expanding; the spinner stops whether or not a
                // list arrived.
                final Playlist.RepeatMode repeatMode = getEffectiveRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getEffectiveShuffleMode();

                final Playlist nextPlaylist =
                    com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8_PlaylistManager.getCurrentPlaylist();

                if (nextPlaylist != null) {
                    playlist = nextPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    setServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIcon(getEffectiveShuffleMode());
                    updateRepeatIcon(getEffectiveRepeatMode());

                    if (playingPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                }

                stopRefreshSpin();
            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do.
            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra must be a PlaylistStatus name; only ERROR_EXPANDING stops the
                // spinner.
                final String statusString = intent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    final PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshSpin();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Applies player broadcasts; all are ignored while the service plays a different playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            boolean playingPlaylist = isPlayingPlaylist();
            if (!playingPlaylist) {
                return;
            }

            if ("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED".equals(action)) {
                // The STATE extra must hold a PlaybackState name for the switch below.
                String status =
                    intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.STATE");

                intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);

                switch (AudioService.PlaybackState.valueOf(status)) {

                    // Stopped resets the bar and buttons and blanks the title unless it already
                    // reads no_track.
                    case Stopped: {
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        stopBlinking();

                        String noTrack = getString(R.string.no_track);
                        if (statusText != null && !statusText.equals(noTrack)) {
                            setTrackTitle("");
                        }
                    }
                    break;

                    // Preparing shows the coming title, the pause button and a zero time before
                    // the player has a position.
                    case Preparing: {
                        if (audioService != null) {
                            String trackTitle = audioService.getNowPlayingText();
                            setTrackTitle(trackTitle);
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                    }
                    break;

                    // Playing refreshes the whole bar, which also schedules the one-second
                    // progress updates.
                    case Playing: {
                        updateSeekBar();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                    }
                    break;

                    // Paused starts the blinker on the current time label.
                    case Paused: {
                        updatePlayPauseButtons(false);

                        if (blinker != null) {
                            blinker.start();
                        }
                    }
                    break;

                    default:
                        break;
                }

                // Rows are redrawn after every state change so the list reflects the new state.
                RecyclerView.Adapter<?> ralisto = recyclerView.getAdapter();
                if (ralisto != null) {
                    ralisto.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED".equals(action)) {
                // Update seekbar and current time text.
                if (seekBar != null) {
                    // Position updates move the bar and the time text; nothing happens while the
                    // bar has not been looked up.
                    int position = intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = null;

                // Empty text shows no_track; a non-empty one is blanked when the service is
                // stopped and the title does not already read no_track.
                String message = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.NOW_PLAYING_TEXT");
                final int messageLength = (message != null ? message.length() : 0);

                if (messageLength == 0) {
                    nowPlaying = getString(R.string.no_track);
                } else {
                    nowPlaying = message;

                    if (audioService != null) {
                        if (audioService.getPlaybackState() == AudioService.PlaybackState.Stopped) {
                            String noTrack = getString(R.string.no_track);
                            if (statusText != null && !statusText.equals(noTrack)) {
                                nowPlaying = "";
                            }
                        }
                    }
                }

                setTrackTitle(nowPlaying);
            } else if ("com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do.
            } else if ("com.ixlerel.dev6373.app802892.broadcast.ERROR".equals(action)) {
                // Error messages replace the track title; a missing message leaves it unchanged.
                String error =
                    intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.ERROR_MESSAGE");

                if (error != null) {
                    setTrackTitle(error);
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
     * Request code 50 is the write-settings screen opened by requestWriteSettingsAndSet. If the
     * grant now exists and a request is pending, it resumes at the storage permission step;
     * otherwise the pending request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingRequestTrack != -1) {
                    setAsWithPermission(pendingRequestCode, pendingRequestTrack);
                }
            } else {
                pendingRequestCode = -1;
                pendingRequestTrack = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Handles a context menu choice: the item id is the playlist position and the group the
     * action; other groups go to super. Every handled group returns true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();

        // Items without a list position are not handled here.
        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        AudioItem audioItem = null;
        final int group = item.getGroupId();
        switch (group) {
            default:
                return super.onContextItemSelected(item);

            // Track info only stores the item and shows the progress dialog; onPrepareDialog
            // starts the fetch from pendingTrackItem.
            case com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.TRACK_INFO: {
                if (playlist != null) {
                    audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        pendingTrackItem = audioItem;
                        showDialog(com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.DIALOG_TRACK_INFO_PROGRESS);
                    }
                }
            }
            break;

            // Sound options first need the write-settings grant; without it
            // requestWriteSettingsAndSet stores the request and continues after the settings
            // screen.
            case com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.RINGTONE: {
                if (ringtoneAllowed) {
                    boolean okWriteSettings = canWriteSettings();
                    if (okWriteSettings) {
                        setAsWithPermission(RINGTONE, position);
                    } else {
                        requestWriteSettingsAndSet(RINGTONE, position);
                    }
                }
            }
            break;

            case com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.NOTIFICATION: {
                if (notificationAllowed) {
                    boolean okWriteSettings = canWriteSettings();
                    if (okWriteSettings) {
                        setAsWithPermission(NOTIFICATION, position);
                    } else {
                        requestWriteSettingsAndSet(NOTIFICATION, position);
                    }
                }
            }
            break;

            case com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.ALARM: {
                if (alarmAllowed) {
                    boolean okWriteSettings = canWriteSettings();
                    if (okWriteSettings) {
                        setAsWithPermission(ALARM, position);
                    } else {
                        requestWriteSettingsAndSet(ALARM, position);
                    }
                }
            }
            break;

            // Sharing a track sends its now-playing text as plain text, with the app label as
            // fallback when that text is empty.
            case com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.SHARE: {
                if (shareAllowed) {
                    Intent i = null;
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            String subject = buildNowPlayingText(audioItem);
                            if (subject.length() == 0) {
                                String appLabel = AppLabels.getLabel(this, shareIconRes);
                                subject = getString(R.string.listening_to, appLabel);
                            }

                            i = new Intent(Intent.ACTION_SEND);
                            i.setType("text/plain");

                            i.putExtra(Intent.EXTRA_TEXT, subject);
                        } else {
                            int error = R.string.error_could_not_get_selected_item;
                            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        int error = R.string.error_no_playlist;
                        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                    }

                    if (i != null) {
                        startActivity(i);
                    }
                }
            }
            break;

            case com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.PLAY:
            case com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.LOAD:
                playTrackAt(position);
                getEventName();
                getActivityTitleForAnalytics();
                break;

            // Download and play applies only to downloadable items that are not live streams.
            case com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.DOWNLOAD_AND_PLAY: {
                if (playlist != null) {
                    audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.stream.isLive()) {
                        // Builds a play request for AudioService with the position, playlist id,
                        // manager action prefix and title, plus a PendingIntent to reload the
                        // saved playlist file, and wraps it in a PendingIntent for the download.
                        // Each PendingIntent gets its own code from RequestCodes.next, since with
                        // flags 0 an equal existing PendingIntent would be returned with its old
                        // extras.
                        final int playRequest = RequestCodes.next();

                        final Playlist cachePlaylist = playlist;
                        final String playTitle = audioItem.title;
                        Intent playIntent =
                            new Intent(
                                "com.ixlerel.dev6373.app802892.audio.action.PLAY",
                                null, this, AudioService.class);
                        playIntent.putExtra(
                            "com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", position);
                        playIntent.putExtra(
                            "com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);

                        if (cachePlaylist != null) {
                            playIntent.putExtra(
                                "com.ixlerel.dev6373.app802892.extra.PLAYLIST_ID", cachePlaylist.id);
                        }

                        playIntent.putExtra(
                            "com.ixlerel.dev6373.app802892.extra.PLAYLIST_MANAGER_PREFIX",
                            com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8_PlaylistManager.getActionPrefix());

                        if (playTitle != null && !playTitle.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TITLE", playTitle);
                        }

                        // Reloads the saved playlist when playback starts.
                        Intent loadIntent =
                            Audioplayer_1593095999_6b22701ee8_PlaylistManager
                            .newLoadIntent(this,
                                           "Audioplayer_1593095999_6b22701ee8_playlist.json");

                        int loadRequest = RequestCodes.next();
                        PendingIntent loadPending =
                            PendingIntent.getService(
                                this, loadRequest, loadIntent, 0);

                        playIntent.putExtra(
                            "com.ixlerel.dev6373.app802892.extra.PLAYLIST_LOAD_INTENT",
                            loadPending);

                        PendingIntent pendingIntent =
                            PendingIntent.getService(
                                this, playRequest, playIntent, 0);

                        // With a bound cache service the download is requested directly; otherwise
                        // a DOWNLOAD intent with AUTOPLAY set carries the play PendingIntent.
                        if (pendingIntent != null) {
                            if (audioCacheService != null) {
                                AudioCacheService service = audioCacheService;
                                service.download(audioItem.path, false, true, pendingIntent);
                            } else {
                                Intent i = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD",
                                                      null, getApplicationContext(),
                                                      AudioCacheService.class);
                                i.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", audioItem.path);

                                i.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", true);
                                i.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(i);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            int msgId = R.string.error_unable_to_start_audio_service;
                            Toast.makeText(this, msgId, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            break;

            // Plain download: a direct request when the cache service is bound, or a DOWNLOAD
            // intent with AUTOPLAY false when it is not.
            case com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.DOWNLOAD: {
                if (playlist != null) {
                    audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.stream.isLive()) {
                        if (audioCacheService == null) {
                            Intent i = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD",
                                                  null, getApplicationContext(),
                                                  AudioCacheService.class);
                            i.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", audioItem.path);
                            i.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", false);
                            startService(i);
                        } else {
                            audioCacheService.requestDownload(audioItem.path);
                        }
                    }
                }
            }
            break;

            // Pause and stop act only on the current track of the playlist the service is playing,
            // and turn auto-resume off first.
            case com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.PAUSE:
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist())
                        && playlist.isCurrentTrack(position)) {
                    audioService.retryCount = 0;
                    audioService.setAutoResume(false);
                    Intent pauseIntent =
                        new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
                break;

            case com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.STOP:
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist())
                        && playlist.isCurrentTrack(position)) {

                    audioService.retryCount = 0;
                    audioService.setAutoResume(false);
                    Intent stopIntent =
                        new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                break;

            // Resetting the current track seeks the player to 0 and clears its stored position;
            // for other tracks only the stored position is cleared, which needs the cache service.
            // The list redraws only when something changed.
            case com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.RESET_POSITION: {
                if (audioService != null && playlist != null) {
                    boolean changed = false;

                    if (playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentTrack(position)) {
                        audioService.retryCount = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);

                        if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getTrackKey(position), 0);
                        }

                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setPosition(playlist.getTrackKey(position), 0);
                        changed = true;
                    }

                    if (changed) {
                        RecyclerView.Adapter<?> ralisto = recyclerView.getAdapter();
                        if (ralisto != null) {
                            ralisto.notifyDataSetChanged();
                        }
                    }
                }
            }
            break;

            // Removing a cached copy goes to the cache service directly or, when unbound, through
            // a DELETE intent.
            case com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.REMOVE_CACHE: {
                if (playlist != null) {
                    audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCache(audioItem.path);
                        } else {
                            Intent i = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DELETE",
                                                  null, getApplicationContext(),
                                                  AudioCacheService.class);
                            i.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", audioItem.path);
                            startService(i);
                        }
                    }
                }
            }
            break;

            // Cancelling a download needs the bound cache service; there is no intent path for it.
            case com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.CANCEL_DOWNLOAD: {
                if (playlist != null && audioCacheService != null) {
                    audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.path);
                    }
                }
            }
            break;
        }

        return true;
    }

    /**
     * Share is put in the toolbar with its icon, or removed when shareMenuVisible is false. The
     * refresh item is kept and remembered only when needRefreshAction is set, and a spin requested
     * earlier starts now.
     */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuVisible) {
            // Customize some menu items for showAsAction.
            Menu webMenu = menu;
            MenuItem item =
                webMenu.findItem(R.id.share);

            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshSpin();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    /**
     * Checks the submenu entries that match the effective modes each time the menu opens; repeat
     * defaults to off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu sub = item.getSubMenu();
            if (sub != null) {
                Playlist.ShuffleMode shuffleMode = getEffectiveShuffleMode();
                int checkId = (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                MenuItem checkItem = sub.findItem(checkId);
                if (checkItem != null) {
                    checkItem.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu sub = item.getSubMenu();
            if (sub != null) {
                int checkId = R.id.repeat_mode_off;
                Playlist.RepeatMode repeatMode = getEffectiveRepeatMode();
                switch (repeatMode) {
                case ALL_TRACKS:
                    checkId = R.id.repeat_mode_all;
                    break;
                case ONE_TRACK:
                    checkId = R.id.repeat_mode_single;
                    break;
                default:
                    break;
                }
                MenuItem checkItem = sub.findItem(checkId);
                if (checkItem != null) {
                    checkItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles the options menu; anything left unhandled goes to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            // Refresh stores the scroll position before rebuilding so refreshPlaylistView can
            // restore it.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                handled = true;
                getEventName();
                getActivityTitleForAnalytics();
                break;

            // Share text priority: the prepared service's now-playing text unless empty or
            // no_track, with the stream path appended for streams; else the local current item;
            // else the app label.
            case R.id.share: {
                String subject = "";
                if (audioService != null && audioService.isPrepared()) {
                    String trackTitle = audioService.getNowPlayingText();
                    boolean hasTitle = (trackTitle != null && trackTitle.length() > 0 && !trackTitle
                        .equals(getString(R.string.no_track)));

                    if (hasTitle) {
                        subject = getString(R.string.listening_to, trackTitle);
                    }

                    AudioItem currentTrack = audioService.getCurrentItem();
                    boolean isAudioStream = (currentTrack != null && currentTrack.isStream());
                    if (isAudioStream) {
                        if (subject.length() > 0) {
                            subject += " ";
                        }
                        subject += currentTrack.path;
                    }
                } else if (playlist != null && playlist.getCurrentTrackIndex() != -1) {
                    AudioItem item2 = playlist.getCurrentItem();
                    subject = buildNowPlayingText(item2);
                }

                if (subject.length() == 0) {
                    String appLabel = AppLabels.getLabel(this, shareIconRes);
                    subject = getString(R.string.listening_to, appLabel);
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");

                intent.putExtra(Intent.EXTRA_TEXT, subject);

                startActivity(intent);

                handled = true;
            }
            break;

            // Stop sends the service's stop action and counts as handled even without a service.
            case R.id.stop:
                final AudioService audio = audioService;
                if (audio != null) {
                    Intent intent = new Intent(audio.getStopAction(), null, this, audio.getClass());
                    startService(intent);
                }
                handled = true;
                break;

            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(mode, null);
            }
            break;

            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(mode, null);
            }
            break;

            // Repeat entries act only when a playlist exists; otherwise handled stays false and
            // super receives the item.
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
                    setRepeatMode(mode, null);
                    handled = true;
                }
            }
            break;

            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    Playlist.RepeatMode mode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(mode, null);
                    handled = true;
                }
            }
            break;

            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    Playlist.RepeatMode mode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(mode, null);
                    handled = true;
                }
            }
            break;

            // Always answers with the no_current_track toast.
            case R.id.goto_current_track: {
                final int error = R.string.no_current_track;
                Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                handled = true;
            }
            break;
        }

        boolean result = (handled || super.onOptionsItemSelected(item));

        return result;
    }

    /**
     * Stores the list scroll position and player state whenever the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        configRetained = false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
    }

    /**
     * Writes the keys onCreate reads. The dialog scroll offset is taken from the live view and
     * written only while the info dialog is shown, so onCreate otherwise reads 0.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        if (pendingTrackItem != null) {
            state.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        state.putString("LastBad7Html", lastFailedHtml);
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {
            final View scrollview = trackInfoView.findViewById(R.id.scrollview);
            if (scrollview != null) {
                trackInfoScrollY = scrollview.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);

        state.putBoolean("StartProgressWhenActionReady",
                         startProgressWhenReady);
        state.putBoolean("NeedRefreshAction",
                         needRefreshAction);
        state.putBoolean("PlaylistIsExpandable",
                         playlistExpandable);
        state.putString("StatusText",
                        statusText);
    }

    /**
     * Saves an expandable list unless the manager is already saving, stops the cache sync, and
     * undoes onStart: unbinds when bound or a bind is pending, and unregisters and clears each
     * receiver so the next onStart registers it again.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8_PlaylistManager.isSaving(this)) {
                savePlaylistFile();
            }
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceBound || bindRequested) {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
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

        // Cached views are dropped so later updates look them up again; progressUpdater also stops
        // once seekBar is null.
        trackTitleView = null;
        seekBar = null;

        stopRefreshSpin();
    }

    /**
     * Cancels a running fetch and drops the service reference; unbinding already happened in
     * onStop.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;

        audioService = null;

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Marks that a configuration change is retaining state; onPause clears the mark.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        boolean retainConfig = true;

        configRetained = retainConfig;

        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Loader for live streams: results show the info dialog, and an error records its value in
     * lastFailedHtml before showing empty info, so a later request whose path equals that value is
     * not fetched again.
     */
    private TrackInfoLoader getStreamLoader(final AudioItem item) {
        final TrackInfoLoader showInfoMetadata = new TrackInfoLoader() {

            @Override
            public void loadInfo(ShoutcastInfo info) {
                showTrackInfoDialog(item, info);
            }

            @Override
            public void handleError(String html) {
                lastFailedHtml = html;
                showTrackInfoDialog(item, ShoutcastInfo.empty());
            }

        };

        return showInfoMetadata;
    }

    /**
     * Loader for files and assets: errors show empty info and record nothing.
     */
    private TrackInfoLoader getAudioLoader(final AudioItem item) {
        final TrackInfoLoader showInfoMetadata = new TrackInfoLoader() {

            @Override
            public void loadInfo(ShoutcastInfo info) {
                showTrackInfoDialog(item, info);
            }

            @Override
            public void handleError(String path) {
                showTrackInfoDialog(item, ShoutcastInfo.empty());
            }
        };

        return showInfoMetadata;
    }

    /**
     * Fetch state is cleared at once, so cancel handling and instance saving see no running task;
     * all dialog work runs in a Runnable on uiHandler.
     */
    private void showTrackInfoDialog(
        final AudioItem item,
        final ShoutcastInfo trackMetadata) {

        trackInfoTask = null;
        pendingTrackItem = null;

        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {

                    removeDialog(DIALOG_TRACK_INFO_PROGRESS);

                    String shoutcastTitle = "";
                    String trackTitle = null;
                    String artist = "";
                    String album = "";
                    String year = "";
                    String description = null;

                    final AudioItem audioItem = item;

                    // Metadata counts only when it is not the ShoutcastInfo.empty() instance,
                    // compared by identity.
                    if (trackMetadata != null && trackMetadata != ShoutcastInfo.empty()) {

                        // Track info title and shoutcast.

                        final String separator = System.getProperty("line.separator");
                        final ShoutcastInfo shoutcastInfo = trackMetadata;
                        final String streamTitle = shoutcastInfo.getStreamTitle();
                        final boolean hasStreamTitle =
                            !streamTitle.isEmpty();

                        // The stream title follows the item title after a blank line: Radio and
                        // Song give Radio, an empty line, then Song.
                        trackTitle = audioItem.title;
                        if (hasStreamTitle) {
                            trackTitle += separator + separator + streamTitle;
                        }

                        // Status 0 reads offline and anything else online; the five labels go one
                        // per line into the trackInfoShoutcast text.
                        final boolean connected = shoutcastInfo.status != 0;
                        final String statusLabel =
                            getString((connected ? R.string.metadata_status_online : R.string.metadata_status_offline));

                        final String currentLabel =
                            getString(R.string.metadata_current_listeners,
                                      shoutcastInfo.currentListeners, shoutcastInfo.uniqueListeners);

                        final String peakLabel =
                            getString(R.string.metadata_peak_listeners,
                                      shoutcastInfo.peakListeners);

                        final String maxLabel =
                            getString(R.string.metadata_max_listeners,
                                      shoutcastInfo.maxListeners);

                        final String bitrateLabel =
                            getString(R.string.metadata_bitrate,
                                      shoutcastInfo.bitrate);

                        shoutcastTitle = statusLabel + separator + currentLabel + separator + peakLabel + separator +
                                         maxLabel + separator + bitrateLabel;
                        description = audioItem.description;
                    } else {
                        // Just item info title.
                        trackTitle = audioItem.title;
                        // No artist, album, or year.
                        shoutcastTitle = "";
                        artist = "";
                        album = "";
                        year = "";
                        description = audioItem.description;
                    }
                    // Artist, album and year are always empty here, so their dialog sections stay
                    // hidden. The scroll offset restarts at 0 before the dialog shows.
                    trackInfoTitle = trackTitle;
                    trackInfoShoutcast = shoutcastTitle;
                    trackInfoArtist = artist;
                    trackInfoAlbum = album;
                    trackInfoYear = year;
                    trackInfoDescription = description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isDifferentFromLastHtml(item.path);
                }
            } );
        }
    }

    /**
     * False for null or for a value equal to lastFailedHtml, so a path equal to the last failure
     * returns false and its fetch is skipped.
     */
    private boolean isDifferentFromLastHtml(String html) {
        boolean differentFromLast = (html != null && !html.equals(lastFailedHtml));
        return differentFromLast;
    }

    /**
     * True only with a bound cache service, a non-empty name and an existing file at the path the
     * service reports; does disk I/O and is called from CacheSyncTask's background work.
     */
    private boolean hasCachedFile(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getCachedFilePath(fileName)).exists();
    }

    /**
     * The stored preference comes first; loadShuffleMode returns SEQUENTIAL when nothing is
     * stored, so the playlist, service and SEQUENTIAL fallbacks apply only if no preferences
     * object is returned.
     */
    private Playlist.ShuffleMode getEffectiveShuffleMode() {
        Playlist.ShuffleMode shuffleMode = loadShuffleMode();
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

    /**
     * Same order as for shuffle, with OFF as the stored default.
     */
    private Playlist.RepeatMode getEffectiveRepeatMode() {
        Playlist.RepeatMode repeatMode = loadRepeatMode();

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
     * One file name shared by every instance; mode 0 is MODE_PRIVATE. The list position uses
     * getPreferences, a separate per-activity file.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev6373.app802892.AudioActivity", 0);
    }

    /**
     * Enum.valueOf throws if the stored name is not a ShuffleMode constant.
     */
    private Playlist.ShuffleMode loadShuffleMode() {
        final SharedPreferences prefs = getPrefs();
        Playlist.ShuffleMode playlistMode = null;

        if (prefs != null) {
            String playlistModeName =
                prefs.getString("PLAYLIST_MODE",
                                Playlist.ShuffleMode.SEQUENTIAL.name());

            playlistMode = Playlist.ShuffleMode.valueOf(playlistModeName);
        }

        return playlistMode;
    }

    /**
     * A stored name that is not a RepeatMode constant makes valueOf throw.
     */
    private Playlist.RepeatMode loadRepeatMode() {
        final SharedPreferences prefs = getPrefs();
        Playlist.RepeatMode repeatMode = null;
        if (prefs != null) {
            String repeatModeName =
                prefs.getString("REPEAT_MODE",
                                Playlist.RepeatMode.OFF.name());
            repeatMode = Playlist.RepeatMode.valueOf(repeatModeName);
        }

        return repeatMode;
    }

    /**
     * SEQUENTIAL shows the shuffle icon in the dimmed activeIconColor; SHUFFLE keeps the current
     * icon and uses the brighter defaultIconColor.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);

        if (shuffle != null) {
            int color = activeIconColor;

            switch (mode) {
            case SEQUENTIAL:
                shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                color = activeIconColor;
                break;

            case SHUFFLE:
                color = defaultIconColor;
                break;

            default:
                shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                shuffle.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
                return;
            }

            shuffle.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * OFF shows the plain icon dimmed; ONE_TRACK shows the repeat-one icon and ALL_TRACKS the
     * plain icon, both ending tinted with defaultIconColor by the SRC_IN filter applied after the
     * switch.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);

        if (repeat != null) {
            int color = activeIconColor;

            switch (mode) {
            case OFF:
                repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                color = activeIconColor;
                break;

            case ONE_TRACK:
                repeat.setImageDrawable(
                    getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                color = defaultIconColor;
                break;

            case ALL_TRACKS:
                repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeat.setColorFilter(ThemeUtils.getColor(this, R.attr.colorPrimary));
                color = defaultIconColor;
                break;

            default:
                repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeat.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
                return;
            }

            repeat.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Scrolls to the row recorded by saveListPosition, or to the top when none is stored.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int currentIndex = prefs.getInt("listIndex", 0);
            int viewIndex = currentIndex;

            if (layoutManager != null) {
                layoutManager.scrollToPosition(viewIndex);
            }
        }
    }

    /**
     * Records the first fully visible row, using 0 when none is fully visible (-1), plus the
     * playlist's playback state name and current index; commit writes synchronously.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int index = 0;

            index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) {
                index = 0;
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);

                    // Save the player state.
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentTrackIndex());
                    }

                    editor.commit();
                }
            }
        }
    }

    /**
     * Polls the service every second (SECOND_IN_MILLIS) and reschedules itself only while it is
     * playing, so pausing or stopping ends the loop; it also ends when the service or seek bar
     * reference is null, as after onStop. A -1 position shows 0:00.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            if (audioService != null && seekBar != null) {
                int position = audioService.getCurrentPosition();
                if (position != -1) {
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    seekBar.setProgress(position);
                    String clockTime = "0:00";
                    setCurrentTimeText(clockTime);
                }

                final boolean playing = audioService.isPlaying();
                if (playing) {
                    seekBar.postDelayed(Audioplayer_1593095999_6b22701ee8.this.progressUpdater, DateUtils.SECOND_IN_MILLIS);
                }
            }
        }

    };

    /**
     * Zeros the bar and the current time, leaving the total time and title alone.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        final String kClockText = "0:00";
        setCurrentTimeText(kClockText);
    }

    /**
     * Text setters cache their view on the first successful lookup; while the view is missing the
     * text is dropped.
     */
    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * statusText is updated even when no title view exists, so the text still reaches instance
     * state.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    // Toggles the current time view's visibility on each tick while paused.
    private Blinker blinker = new Blinker(new Runnable() {

        @Override
        public void run() {
            // Visibility alternates each tick; nothing happens while currentTimeView has not been
            // looked up.
            if (currentTimeView != null) {
                int visibility = 0;
                if (timeVisible) {
                    visibility = View.VISIBLE;
                } else {
                    visibility = View.INVISIBLE;
                }
                currentTimeView.setVisibility(visibility);
                timeVisible = !timeVisible;
            }
        }

    } );

    /**
     * Stops blinking and leaves the time shown; does nothing until the time view has been looked
     * up.
     */
    private void stopBlinking() {
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    // Class for interacting with the main interface of the service.
    private ServiceConnection playerConnection = new ServiceConnection() {
            // The binder is cast to weakref and the service read from its reference; after the
            // seek bar refresh, a pause on this list restarts blinking.
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                weakref s = (weakref) service;
                audioService = (AudioService) s.reference.get();
                serviceBound = true;
                updateSeekBar();

                if (audioService != null && isPlayingPlaylist()
                        && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                    if (blinker != null) {
                        blinker.start();
                    }
                }

                // When the service already holds a non-empty list that isSameAs this one, the
                // screen adopts the service's object so both share one cursor and order; when the
                // service holds no list or no tracks, it is given this list. A different non-empty
                // list is left playing.
                final AudioService audio = audioService;
                if (playlist != null && audio != null) {
                    Playlist currentAudioPlaylist = audio.getPlaylist();

                    if (currentAudioPlaylist != null && currentAudioPlaylist.getTrackCount() != 0) {
                        if (playlist.isSameAs(currentAudioPlaylist)) {
                            playlist = currentAudioPlaylist;
                            audio.retryCount = 0;
                            audio.setAutoResume(false);

                            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.setPlaylist(currentAudioPlaylist);
                            }
                        }
                    } else {
                        audio.setPlaylist(playlist);
                        audio.retryCount = 0;
                        audio.setAutoResume(false);
                    }

                    // A pending auto-play request is then served once.
                    if (pendingTrackIndex >= 0) {
                        playTrackAt(pendingTrackIndex);
                        pendingTrackIndex = -1;
                        autoPlayPending = false;
                    } else if (autoPlayPending) {
                        playTrackAt(0);
                        autoPlayPending = false;
                    }
                }

                updateShuffleIcon(getEffectiveShuffleMode());
                updateRepeatIcon(getEffectiveRepeatMode());
            }

            // Only serviceBound is cleared; bindRequested stays set so onStop still unbinds.
            @Override
            public void onServiceDisconnected(ComponentName className) {
                // This is called when service crashes or gets killed by the system.
                serviceBound = false;
            }
        };

    private ServiceConnection cacheConnection = new ServiceConnection() {

            // Selects audio_cache.dat as the service's current file and merges this activity's own
            // cache file into it.
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                weakref s = (weakref) service;
                AudioCacheService cacheService = (AudioCacheService) s.reference.get();
                audioCacheService = cacheService;
                cacheBound = true;

                audioCacheService.setCurrentFile("audio_cache.dat");

                audioCacheService.mergeAndDeleteCache("Audioplayer_1593095999_6b22701ee8_cache.dat");
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                // This is called when service crashes or gets killed by the system.
                cacheBound = false;
                metadataCache = null;
            }
        };

    /**
     * Hands a newly loaded or expanded playlist to the service. If the service's list is identical
     * to this.playlist, no track needs carrying over; if isSameAs fails, the service keeps its own
     * list and nothing is handed over. Otherwise the service's current track is located in the new
     * list, by index when it still matches the playing item, else by item, then by path, and the
     * playback state is copied before setPlaylist.
     */
    private void setServicePlaylist(Playlist playlist) {
        if (audioService != null && playlist != null) {
            Playlist servicePlaylist =
                audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.isLoggingEnabled();
                if (!servicePlaylist.isIdentical((Object) this.playlist)) {
                    if (!servicePlaylist.isSameAs(playlist)) {
                        return;
                    }

                    int trackIndex = servicePlaylist.getCurrentTrackIndex();
                    if (trackIndex == -1
                            || !AudioItem.areSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = playlist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = playlist.indexOf(currentItem.path);
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }

                    if (playlist.isValidIndex(trackIndex)) {
                        playlist.setCurrentTrackIndex(trackIndex);
                    }
                }

                playlist.playbackState =
                    audioService.getPlaybackState();
            }
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
        }
    }

    /**
     * Creates the adapter on first use or swaps in the new playlist, restores the scroll position,
     * then serves a pending auto-play when a playlist and service exist. Playback starts only if
     * the service is stopped, or paused on another list, so a same list that is playing or paused
     * is not interrupted; the pending index is consumed either way.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter ralisto =
                new PlaylistAdapter(
                    this, this, this, playlist, R.layout.audio_list_row_audioplayer_1593095999_6b22701ee8);
            recyclerView.setAdapter(ralisto);
        } else {
            PlaylistAdapter ralisto =
                (PlaylistAdapter) recyclerView.getAdapter();

            if (ralisto != null) {
                ralisto.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        boolean playerOk = playlist != null && audioService != null;
        if (playerOk) {
            if (pendingTrackIndex >= 0) {
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                    playTrackAt(pendingTrackIndex); // Play it.
                }
                pendingTrackIndex = -1;
            } else if (autoPlayPending) {
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                    playTrackAt(0);  // Play it.
                }
            } else {
                return;
            }

            autoPlayPending = false;
        }
    }

    /**
     * Moves the local cursor, then starts the track only when the adapter has an item at that
     * index and the service is known. trackTitleView is cleared so the next title update looks the
     * view up again. If the service is no longer bound, the same play intent is used to bind again
     * and the seek bar refresh waits for onServiceConnected.
     */
    private void playTrackAt(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentTrackIndex(trackIndex);
        }

        PlaylistAdapter ralisto = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = null;

        item = (ralisto != null ? (AudioItem) ralisto.getItem(trackIndex) : null);
        final boolean hasItem = (item != null);

        final AudioService audio = audioService;
        final boolean hasService = (audio != null);

        if (hasItem && hasService) {
            audio.setPlaylist(playlist);
            audio.retryCount = 0;
            audio.setAutoResume(false);

            Intent intent = new Intent(audio.getPlayAction(), null, this, audio.getClass());
            intent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            trackTitleView = null;

            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, playerConnection,
                        android.content.Context.BIND_AUTO_CREATE);
                return;
            }

            updateSeekBar();
        }
    }

    // Asks the playlist manager to load the playlist file.
    private void loadPlaylistFile(long maxAgeMillisecs) {
        // The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; maxAgeMillisecs is
        // passed through unchanged, 0 from onCreate when track info is involved.
        Intent intent =
            new Intent(
                "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.PlaylistManager.action.LOAD",
                null, this,
                Audioplayer_1593095999_6b22701ee8_PlaylistManager.class);

        intent.putExtra(
            "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME",
            "Audioplayer_1593095999_6b22701ee8_playlist.json");
        intent.putExtra(
            "com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS",
            maxAgeMillisecs);
        startService(intent);
    }

    /**
     * The playlist is published to the manager before the SAVE intent is sent, so it is in place
     * when the manager handles the action; the file name matches the one loadPlaylistFile reads.
     */
    private void savePlaylistFile() {
        Intent intent =
            new Intent(
                "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.PlaylistManager.action.SAVE",
                null, this,
                Audioplayer_1593095999_6b22701ee8_PlaylistManager.class);

        intent.putExtra(
            "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME",
            "Audioplayer_1593095999_6b22701ee8_playlist.json");
        Audioplayer_1593095999_6b22701ee8_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    /**
     * Reconciles cache records with files on disk and with the player in the background, returning
     * whether any record changed so onPostExecute can redraw the list.
     */
    final class CacheSyncTask extends AsyncTask<Object,Object,Object> {

        @Override
        protected Object doInBackground(Object[] params) {
            boolean listChanged = false;

            if (playlist != null && audioCacheService != null) {

                final boolean cacheEnabled = CacheSettings.isCacheEnabled();
                final boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

                // With a service, its current item counts as playing only when it plays this list;
                // otherwise AudioItem.none() is compared instead.
                if (audioService != null) {
                    boolean cacheRunner = playlist.isSameAs(audioService.getPlaylist());
                    AudioItem playingItem = (cacheRunner ? audioService.getCurrentItem() : AudioItem.none());

                    int c = playlist.getTrackCount();

                    // The loop checks isCancelled on every track so a cancel from onStop ends it
                    // early.
                    for (int i = 0; i < c && !isCancelled(); i += 1) {
                        AudioItem item = playlist.getItem(i);

                        if (item != null) {

                            String hit = item.path;
                            boolean playing = (item.isSameItem(playingItem));

                            if (audioCacheService.hasItem(hit)) {
                                CacheItem cacheItem = audioCacheService.getCacheItem(hit);

                                // A saved item loses its flag when caching is off or its file is
                                // gone; a downloaded but unflagged item is flagged when the file
                                // exists, else reset to NONE.
                                if (cacheItem.saved) {
                                    if (!(cacheEnabled && hasCachedFile(cacheItem.fileName))) {
                                        audioCacheService.setItemFlag(hit, false);
                                        listChanged = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled && hasCachedFile(cacheItem.fileName)) {
                                        audioCacheService.setItemFlag(hit, true);
                                    } else {
                                        audioCacheService.setItemState(hit, CacheItem.CacheState.NONE);
                                    }
                                    listChanged = true;
                                }

                                CacheItem.CacheState state = cacheItem.state;

                                // Queued items are downloaded when auto-download is on and they
                                // are downloadable and not live; PLAYING or STREAMING records for
                                // anything but the playing item become STOPPED.
                                if (autoDownload && (state == CacheItem.CacheState.QUEUED)) {
                                    boolean downloadable =
                                        item.isDownloadable() && !item.stream.isLive();
                                    if (downloadable) {
                                        audioCacheService.requestDownload(item.path);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING)
                                           || (state == CacheItem.CacheState.STREAMING)) {
                                    if (!cacheRunner || !playing) {
                                        audioCacheService.setItemState(hit, CacheItem.CacheState.STOPPED);
                                        listChanged = true;
                                    }
                                }
                            }

                            // The playing item's record follows the player: STREAMING or PLAYING
                            // while playing, PAUSED while paused.
                            if (cacheRunner) {
                                if (playing) {
                                    if (audioService.isPlaying()) {
                                        audioCacheService.setItemState(
                                            hit,
                                            (audioService.isStreaming()
                                             ? CacheItem.CacheState.STREAMING
                                             : CacheItem.CacheState.PLAYING));
                                        listChanged = true;
                                    } else {
                                        if (audioService.isPaused()) {
                                            audioCacheService.setItemState(hit, CacheItem.CacheState.PAUSED);
                                            listChanged = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Without a service only the saved and downloaded reconciliation runs; a saved
                    // item whose file is present is skipped.
                    int c = playlist.getTrackCount();

                    for (int i = 0; i < c && !isCancelled(); i += 1) {
                        AudioItem item = playlist.getItem(i);

                        if (item != null) {

                            String hit = item.path;

                            if (audioCacheService.hasItem(hit)) {
                                CacheItem cacheItem = audioCacheService.getCacheItem(hit);

                                if (cacheItem.saved) {
                                    if (cacheEnabled && hasCachedFile(cacheItem.fileName)) {
                                        continue;
                                    }
                                    audioCacheService.setItemFlag(hit, false);
                                    listChanged = true;
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled && hasCachedFile(cacheItem.fileName)) {
                                        audioCacheService.setItemFlag(hit, true);
                                    } else {
                                        audioCacheService.setItemState(hit, CacheItem.CacheState.NONE);
                                    }
                                    listChanged = true;
                                }
                            }
                        }
                    }
                }
            } else if (playlist != null) {
                AudioCacheService service = audioCacheService;
            }

            return Boolean.valueOf(listChanged);
        }

        @Override
        protected void onCancelled() {
        }

        /**
         * Redraws only when the task was not cancelled and a record changed.
         */
        @Override
        protected void onPostExecute(Object result) {
            boolean cancelled = isCancelled();
            boolean listChanged = ((Boolean) result).booleanValue();
            boolean showResults = (!cancelled && listChanged);

            if (showResults) {
                if (recyclerView != null) {
                    RecyclerView.Adapter<?> ralisto =
                        recyclerView.getAdapter();
                    if (ralisto != null) {
                        ralisto.notifyDataSetChanged();
                    }
                }
            }
        }

    }

}
