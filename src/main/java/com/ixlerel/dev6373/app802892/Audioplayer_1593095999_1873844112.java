/*
 * An Android screen that lists a playlist taken from resource arrays and controls a bound
 * AudioService through intents for play, pause, stop, previous and next. It mirrors the service's
 * local broadcasts in a seek bar, a track title and time labels. A playlist is either built at
 * once from those arrays or, when expandable, loaded and expanded by the PlaylistManager service.
 * That service passes its result back through a static current playlist plus a broadcast that
 * PlaylistManagerReceiver handles. onStart binds the service and registers three local receivers,
 * and onStop saves the playlist, unbinds and unregisters them, so code that touches audioService
 * must cope with null. Shuffle and repeat modes persist in shared preferences and are pushed to
 * both the local and the service playlist, and row context menus lead to sound setting behind
 * permission checks, sharing, track info dialogs and cache actions.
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
import java.util.concurrent.TimeUnit;

/**
 * Receives clicks from its own control buttons and row taps and long-press menus from
 * PlaylistAdapter. audioService is null until playerConnection connects and again after onDestroy,
 * so each handler that uses it either checks it first or goes through isPlayingThisPlaylist, which
 * also checks it.
 */
public class Audioplayer_1593095999_1873844112 extends AndromoActivity
    implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Set only in playerConnection.onServiceConnected from the binder's serviceRef and cleared in
     * onDestroy. Between onStart and the connection callback it can still be null.
     */
    private AudioService audioService;
    /**
     * Set by cacheConnection. When it is null, the download, delete and download-then-play menu
     * actions instead start AudioCacheService with an explicit intent carrying the track URI.
     */
    private AudioCacheService audioCacheService;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Passed to AppLabels.getLabel to build the fallback share text when no track title or URI is
     * available.
     */
    int appLabelIndex = -1;
    /**
     * Together with pendingTrackIndex, records which sound type (1 ringtone, 2 notification, 3
     * alarm, matching the context menu group ids) and which row a permission flow was started for,
     * so that the asynchronous permission callbacks can finish the job. -1 means nothing is
     * pending, and each path that ends a flow puts both back to -1.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;
    /**
     * Refreshed from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Both colors are overwritten by applyToolbarColors, which runs at the end of onCreate and
     * again when the toolbar swatch is ready.
     */
    private int activeColor = 0xDFFFFFFF;
    private int inactiveColor = 0xDFFFFFFF;
    /**
     * serviceBinding is set before bindService is called, and serviceBound is set when the
     * connection arrives. Checking both in onStart stops a second bind while the first is pending,
     * and onStop unbinds if either flag is set.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    private boolean cacheBound;
    /**
     * These four flags decide which ringtone, notification, alarm and share entries
     * onCreateContextMenu adds. onContextItemSelected checks them again before acting.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of pinning it to the toolbar.
     */
    private boolean showShareAction = true;
    private SeekBar seekBar;
    private TextView totalTimeView;
    private TextView currentTimeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Flipped on each blinkController tick so the current-time label alternates between visible
     * and invisible.
     */
    private boolean blinkVisible = false;
    /**
     * The last text passed to setTrackTitle. It is saved in the instance state and compared with
     * the no_track string to decide whether the title should be replaced or blanked.
     */
    private String statusText;
    /**
     * Used by the track info paths to post dialog changes back through the handler instead of
     * doing them inside the current callback.
     */
    private final Handler handler = new Handler();
    private int toolbarColor;
    /**
     * Holds the display rotation captured at the end of onCreate, or -1 when no display was
     * returned.
     */
    private int lastRotation = -1;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * True when the refresh progress was requested before the refresh menu item existed.
     * onCreateOptionsMenu then starts it once it has found the item.
     */
    private boolean startProgressWhenReady;
    private MenuItem refreshItem;
    /**
     * Decides whether the refresh item stays in the options menu. It is set for expandable
     * playlists and saved across recreation.
     */
    private boolean needRefreshAction;

    /**
     * The playlist shown in the list. When the service already holds a playlist that
     * isSamePlaylist reports as this one, this field is replaced by the service's instance so that
     * both sides share one object.
     */
    private Playlist playlist;
    /**
     * Index of a track to start once both the playlist and the service are available. It comes
     * from the launching intent's "AutoPlayTrack" extra, -1 means none, and the value is reset
     * after the first attempt.
     */
    private int autoPlayTrack = -1;
    private boolean autoPlayFirst;
    /**
     * True when the track resources describe a playlist that the PlaylistManager must load or
     * expand instead of a fixed list. It switches saving in onStop and reloading in onRestart on
     * or off.
     */
    private boolean playlistExpandable;
    private boolean retainingInstance;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Each tick toggles the current-time label, which makes the clock flash while playback is
     * stopped, preparing or playing. The tick returns early until setCurrentTimeText has looked up
     * the label, because there is nothing to toggle before then.
     */
    private BlinkController blinkController = new BlinkController(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView == null) return;
            currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
            blinkVisible =! blinkVisible;
        }
    });

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Parent reachability is decided by the shared static helper for the "material" style.
     */
    @Override
    protected boolean isParentReachable() {
        return activityHelper.canReachParent(this, "material");
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1593095999_1873844112_activity_title);
    }

    private static boolean firstLaunch = true;
    /**
     * Static, so every instance of this screen shares one helper.
     */
    private static AndromoActivity.ActivityHelper activityHelper = new AndromoActivity.ActivityHelper();

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Loads the content ad again into the same layout that onCreate fills, once delayed ad loading
     * fires.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adLayout);
    }

    /**
     * Builds the controls and the list, restores state from a recreation, then either builds the
     * playlist at once or starts an asynchronous load. The list has to exist before
     * refreshPlaylistView runs in the synchronous branch.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1593095999_1873844112_activity_title);

        // The controls layout is inflated into the stub when the stub is present. An inflated id
        // of -1 (View.NO_ID) leaves the layout's own ids in place, so later lookups such as
        // R.id.play, R.id.seekbar and R.id.music_controls find its views.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(-1);
            View infl = stub.inflate();
            if (infl == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // The play and pause buttons may already be cached, so they are looked up only when
        // missing and are wired to onClick only when found.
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
        ImageButton indicatorShuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicatorShuffle != null) {
            indicatorShuffle.setOnClickListener(this);
        }
        ImageButton indicatorRepeat = (ImageButton) findViewById(R.id.indicator_repeat);
        if (indicatorRepeat != null) {
            indicatorRepeat.setOnClickListener(this);
        }

        // This view is used without a null check here and in several later methods, so the content
        // layout must contain R.id.recycler.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // True when the saved state shows that the track info dialog was open or a lookup was
        // pending. It forces a zero maximum age on the playlist load below.
        boolean gettingTrackInfo;
        if (savedInstanceState != null) {
            gettingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = gettingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            // A lookup that was in progress when the screen was recreated survives as a
            // parcelable, and its presence alone counts as getting track info.
            infoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (infoItem != null) {
                gettingTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // Puts back the title text that was last shown, so the label does not flash no_track
            // after a rotation.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            boolean startProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            startProgressWhenReady = startProgress;

            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");

        } else {
            gettingTrackInfo = false;
        }

        Intent intent = getIntent();
        // A recreated screen does not start the auto-play track again.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayFirst = false;

        // If the PlaylistManager is already loading, no second load is started here; the receiver
        // will deliver the result.
        if (!Audioplayer_1593095999_1873844112_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.loadFromResources(this,
                    R.array.Audioplayer_1593095999_1873844112_track_types,
                    R.array.Audioplayer_1593095999_1873844112_track_files
            );
            if (playlistExpandable) {
                // start loading expandable tracks from playlist manager
                needRefreshAction = true;

                // When no track info is involved, the maximum age is one day,
                // TimeUnit.DAYS.toMillis(1) = 86,400,000 ms. Otherwise the load is sent a maximum
                // age of 0.
                long freshnessMillisecs = !showingTrackInfo && !gettingTrackInfo
                        ? TimeUnit.DAYS.toMillis(1) : 0;
                loadPlaylist(freshnessMillisecs);
            } else {
                // load resources synchronously
                Playlist.PlaylistExpander tracks = new Playlist.PlaylistExpander(this);
                // The same key, source, shuffle mode, repeat mode and owner class are set in
                // expandPlaylist, so a playlist built here and one built by an expansion are
                // described the same way.
                tracks.key = "Audioplayer_1593095999_1873844112/playlist_62";
                Playlist.PlaylistExpander withTracks = tracks.addTracks(this,
                        R.array.Audioplayer_1593095999_1873844112_track_files,
                        R.array.Audioplayer_1593095999_1873844112_track_titles,
                        R.array.Audioplayer_1593095999_1873844112_track_descriptions,
                        R.array.Audioplayer_1593095999_1873844112_track_types
                );
                withTracks.source = Playlist.PlaylistSource.AUTOMATIC;
                withTracks.shuffleMode = getShuffleMode();
                withTracks.repeatMode = getRepeatMode();
                withTracks.ownerClassName = this.getClass().getName();
                // refreshPlaylistView runs right after the build, so that the adapter and any
                // pending auto-play see the new playlist.
                playlist = withTracks.build();
                refreshPlaylistView();
            }
        } else {
            // Expandability is only recomputed on a fresh launch. After recreation, the value
            // restored from the bundle is kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.loadFromResources(this,
                        R.array.Audioplayer_1593095999_1873844112_track_types,
                        R.array.Audioplayer_1593095999_1873844112_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Shows the refresh progress while an expansion started earlier is still running.
            if (Audioplayer_1593095999_1873844112_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }

        // Makes the hardware volume keys adjust music volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adLayout);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 tells applyToolbarColors to derive colors from the toolbar theme because no swatch
        // color is known yet.
        applyToolbarColors(-1);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Binds the player, registers the receivers and redraws the controls. Each step is guarded so
     * that repeated onStart calls without a matching onStop do not bind or register twice.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            // The START action and a player type extra of 0 are put into the bind intent.
            // BIND_AUTO_CREATE creates the service if it is not running, and the result arrives
            // later in playerConnection.
            Intent startIntent = new Intent("com.ixlerel.dev6373.app802892.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
            bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        // The three receivers are registered with LocalBroadcastManager, so only broadcasts sent
        // through the same local manager reach them. Each one is created only when its field is
        // null, and onStop clears that field.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            // These actions carry this screen's own prefix, so they only receive results of loads
            // and expansions started with the same prefix.
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_1873844112.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_1873844112.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_1873844112.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_1873844112.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_1873844112.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Runs before the service connects, so it usually disables the seek bar, shows 0:00 and
        // no_track and starts blinking. playerConnection calls it again once audioService is set.
        refreshControls();

    }

    /**
     * Steps run in reverse of onStart: save, cancel background work, unbind, unregister and drop
     * cached views.
     */
    @Override
    public void onStop() {
        super.onStop();

        // An expandable playlist is written back through the PlaylistManager unless a save is
        // already running, so stopping twice quickly does not queue two saves.
        if (playlistExpandable && !Audioplayer_1593095999_1873844112_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinds even if the connection has not arrived yet, because bindService was already
        // called. Both flags are cleared so the next onStart binds again.
        if (serviceBound || serviceBinding) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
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

        // Dropping these references makes later code look the views up again. A null titleView
        // also lets refreshControls reset the title from the service.
        titleView = null;
        seekBar = null;

        // Stops the refresh progress. A later onStart does not restart it on its own, but
        // onRestart may start a new expansion that shows it again.
        hideRefreshAction();

    }

    /**
     * Stores the list scroll position and playback state in the activity's own preferences before
     * the screen may be destroyed.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveScrollPosition();
        retainingInstance = false;
    }

    /**
     * On return to an expandable playlist, reads the manager's last recorded status. EXPANDED
     * triggers a new expansion and SAVED triggers a reload with a one-day maximum age, 86,400,000
     * ms.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.onActivityRestart();
            PlaylistStatus status = Audioplayer_1593095999_1873844112_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(TimeUnit.DAYS.toMillis(1));
            }
        }
    }


    /**
     * Cancels a running track info lookup so it does not report into a dead screen. It then drops
     * the pending item and the service reference before calling super.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        infoItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Marks that the instance is being retained across a configuration change. onPause resets the
     * flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * A swatchColor of -1 means no palette color was found, so only the toolbar colors are
     * recomputed from actionColor. Otherwise the controls bar background also takes the swatch
     * color.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int actionColor) {
        if (swatchColor != -1) {
            toolbarColor = swatchColor;

            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarColor);
            }

        }

        applyToolbarColors(actionColor);
    }

    /**
     * Builds the options menu, pins or removes share, and keeps the refresh item only when an
     * expandable playlist needs it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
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

        // The refresh item is kept in refreshItem so that showRefreshAction and hideRefreshAction
        // can act on it. If progress was requested earlier while the item did not exist, it is
        // started now.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshAction();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Ticks the submenu entries that match the persisted modes before the menu opens. Any shuffle
     * mode other than SEQUENTIAL ticks the "on" entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // shuffle and repeat submenus
        MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
        if (shuffleMode != null) {
            SubMenu shuffleModeMenu = shuffleMode.getSubMenu();
            if (shuffleModeMenu != null) {
                Playlist.ShuffleMode shuffleModeValue = getShuffleMode();
                int shuffleItemId = R.id.shuffle_mode_off;
                if (shuffleModeValue != Playlist.ShuffleMode.SEQUENTIAL) {
                    shuffleItemId = R.id.shuffle_mode_on;
                }
                MenuItem shuffleItem = shuffleModeMenu.findItem(shuffleItemId);
                if (shuffleItem != null) {
                    shuffleItem.setChecked(true);
                }
            }
        }

        MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
        if (repeatMode != null) {
            SubMenu repeatModeMenu = repeatMode.getSubMenu();
            if (repeatModeMenu != null) {
                Playlist.RepeatMode repeatModeValue = getRepeatMode();
                int repeatItemId = R.id.repeat_mode_off;
                // A repeat mode other than ALL_TRACKS or ONE_TRACK, including OFF, ticks the "off"
                // entry.
                switch (repeatModeValue) {
                    case ALL_TRACKS:
                        repeatItemId = R.id.repeat_mode_all;
                        break;
                    case ONE_TRACK:
                        repeatItemId = R.id.repeat_mode_single;
                        break;
                }
                MenuItem repeatItem = repeatModeMenu.findItem(repeatItemId);
                if (repeatItem != null) {
                    repeatItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles the options menu items. Each case that sets didSomething consumes the item, and
     * every other case, including the two shuffle cases, also passes it on to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        boolean didSomething = false;
        switch (itemId) {
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    didSomething = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    didSomething = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    didSomething = true;
                }
                break;

            case R.id.share:
                // Share text order: the service's current title unless it is the no_track
                // placeholder, then the item URI appended when the item is remote. If the service
                // has no track, the local current item is used. As a last resort the app label is
                // used. For example, a remote track titled "Live" gives "listening to Live"
                // followed by a space and its URI, wrapped by the listening_to string.
                String sharedText = "";
                if (audioService != null && audioService.hasTrack()) {
                    String trackTitle = audioService.getTitle();
                    if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                        sharedText = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isRemote()) {
                        if (sharedText.length() > 0) {
                            sharedText += " ";
                        }
                        sharedText += audioItem.uri;
                    }
                } else if (playlist != null && playlist.currentIndex() != -1) {
                    sharedText = buildNowPlayingText(playlist.getCurrentItem());
                }

                if (sharedText.length() == 0) {
                    sharedText = getString(R.string.listening_to, AppLabels.getLabel(this, appLabelIndex));
                }

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
                startActivity(sendIntent);

                didSomething = true;
                break;

            // Saves the scroll position first, because the expanded playlist will replace the
            // adapter contents and refreshPlaylistView restores the saved index afterwards.
            case R.id.refresh:
                saveScrollPosition();
                expandPlaylist();
                didSomething = true;
                getEventName();
                getActivityTitleForAnalytics();
                break;

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                didSomething = true;
                break;

            // The stop action is sent to the service class as a started-service intent, so it
            // reaches the service even though the screen is only bound to it.
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                didSomething = true;
                break;

        }

        return didSomething || super.onOptionsItemSelected(item);
    }

    /**
     * Starts an asynchronous expansion in the PlaylistManager service. The expander handed over
     * through setCurrentPlaylist carries only the key, the source and the modes, while the tracks
     * come from the resource ids in the intent extras. The manager saves the result to the JSON
     * file and signals PLAYLIST_EXPANDED, which PlaylistManagerReceiver turns into the new
     * playlist.
     */
    private void expandPlaylist() {
        Intent pmIntent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_1873844112.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1593095999_1873844112_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Audioplayer_1593095999_1873844112/playlist_62";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerClassName = this.getClass().getName();
        Audioplayer_1593095999_1873844112_PlaylistManager.setCurrentPlaylist(expander.build());
        pmIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1593095999_1873844112_track_files);
        pmIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1593095999_1873844112_track_titles);
        pmIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1593095999_1873844112_track_descriptions);
        pmIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1593095999_1873844112_track_types);
        pmIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", "Audioplayer_1593095999_1873844112_playlist.json");
        pmIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(pmIntent);
        showRefreshAction();
    }

    /**
     * Creates the adapter on first use and later only swaps its playlist, so the list keeps its
     * layout manager and listeners. It then scrolls to the saved index and consumes any pending
     * auto-play request once the service is bound.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1593095999_1873844112));
        } else {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(playlist);
            }
        }
        restoreScrollPosition();

        if (playlist != null && audioService != null) {
            // Auto-play starts only if the service is stopped, buffering, or paused on a different
            // playlist. The request is consumed either way.
            if (autoPlayTrack >= 0) {

                boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.getState() == AudioService.PlaybackState.Stopped
                        || audioService.isBuffering() || (audioService.isPaused() && !isSamePlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
                autoPlayFirst = false;

            } else if (autoPlayFirst) {

                boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.getState() == AudioService.PlaybackState.Stopped
                        || audioService.isBuffering() || (audioService.isPaused() && !isSamePlaylist)) {
                    playTrack(0);
                }
                autoPlayFirst = false;

            }
        }

    }

    /**
     * A named preferences file shared by every screen that opens the same name. It holds the
     * shuffle and repeat modes, unlike getPreferences, which holds this screen's scroll data.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev6373.app802892.AudioActivity", MODE_PRIVATE);
    }



    /**
     * Defaults to SEQUENTIAL when nothing is stored. The result is null only when no preferences
     * object is returned, and Enum.valueOf throws IllegalArgumentException for a stored string
     * that is not a constant name.
     */
    private Playlist.ShuffleMode readShuffleModePref() {
        SharedPreferences prefs = getPrefs();
        Playlist.ShuffleMode rc = null;
        if (prefs != null) {
            rc = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return rc;
    }

    /**
     * Fallback chain when the preference read gives null: local playlist, then service, then
     * SEQUENTIAL. Because the preference read supplies a default, the stored value normally wins.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = readShuffleModePref();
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
     * Applies the mode to the local playlist, to the service's playlist, to the indicator and to
     * preferences, in that order. The message is shown as a toast only when it is non-empty, and
     * menu callers pass null to stay silent.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist serviceListCopy = null;
        if (audioService != null) {
            serviceListCopy = audioService.getPlaylist();
        }
        // The service's list gets its own shuffle only when there is no local playlist or
        // sameItemsAs reports different items. A service list with the same items as the local
        // list only gets the new mode value.
        if (serviceListCopy != null) {
            serviceListCopy.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist == null || !serviceListCopy.sameItemsAs(playlist)) {
                    serviceListCopy.shuffle();
                }
            }
        }
        updateShuffleIndicator(shuffleMode);

        // commit writes synchronously, so the new mode is stored before the next getShuffleMode
        // reads it back.
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * SEQUENTIAL resets the icon and uses the inactive color. SHUFFLE only recolors the current
     * icon with the active color. The default branch covers any other mode value.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator == null) {
            return;
        }
        int indicatorColor;
        switch (shuffleMode) {
            case SEQUENTIAL:
                shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                indicatorColor = inactiveColor;
                break;

            case SHUFFLE:
                indicatorColor = activeColor;
                break;

            default:
                shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                shuffleIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                return;
        }
        shuffleIndicator.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Defaults to OFF when nothing is stored, and returns null only when no preferences object is
     * returned.
     */
    private Playlist.RepeatMode readRepeatModePref() {
        SharedPreferences prefs = getPrefs();
        Playlist.RepeatMode rc = null;
        if (prefs != null) {
            rc = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        return rc;
    }

    /**
     * Fallback chain when the preference read gives null: local playlist, then service, then OFF.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = readRepeatModePref();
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
     * Unlike the shuffle setter, this pushes the mode through audioService.setRepeatMode instead
     * of editing the service's playlist field. It then updates the local playlist, the indicator
     * and preferences, and shows a toast for a non-empty message.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIndicator(repeatMode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * ONE_TRACK switches to the repeat-one icon, while ALL_TRACKS and OFF use the plain repeat
     * icon. Active or inactive color then shows whether repeat is on.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator == null) {
            return;
        }
        int indicatorColor;
        switch (repeatMode) {
            case ALL_TRACKS:
                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeatIndicator.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                indicatorColor = activeColor;
                break;
            case ONE_TRACK:
                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                indicatorColor = activeColor;
                break;
            case OFF:
                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                indicatorColor = inactiveColor;
                break;
            default:
                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeatIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                return;
        }
        repeatIndicator.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Holds a running cache sync so that onStop can cancel it. It is cleared after cancellation.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Brings the cache records for each playlist track into line with the files on disk and with
     * the service's playback state. doInBackground returns true when it changed any record, and
     * onPostExecute then redraws the list. All state is read through the activity field.
     */
    final class CacheSyncTask extends AsyncTask<Object, Object, Object> {

        Audioplayer_1593095999_1873844112 activity;

        @Override
        protected void onCancelled() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Returns false with no work when there is no playlist or no cache service yet.
            boolean rc = false;
            Playlist playlist = activity.playlist;
            if (playlist == null || activity.audioCacheService == null) {
                return rc;
            }
            // Both settings are read once, so every track in this run sees the same values even if
            // they change midway.
            boolean isCacheEnabled = CacheSettings.isCacheEnabled();
            boolean isAutoDownloadEnabled = CacheSettings.isAutoDownloadEnabled();
            if (activity.audioService != null) {
                boolean isActivePlaylist = playlist.isSamePlaylist(activity.audioService.getPlaylist());
                // When the service is on another playlist, the current item is the placeholder
                // from AudioItem.empty(), and the checks below treat the tracks as not current.
                AudioItem currentItem = isActivePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int trackCount = playlist.size();
                // The loop stops early when the task is cancelled, for example by onStop.
                for (int trackIndex = 0; trackIndex < trackCount && !isCancelled(); trackIndex++) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item == null) {
                        continue;
                    }
                    String trackUri = item.uri;
                    boolean sameAsCurrentUri = item.matches(currentItem);
                    if (activity.audioCacheService.hasItem(trackUri)) {
                        CacheItem cacheItem = activity.audioCacheService.getCacheItem(trackUri);
                        // A kept record is only valid while caching is enabled and its file still
                        // exists. Otherwise the keep flag is cleared and the record counts as
                        // changed.
                        if (cacheItem.keep) {
                            boolean keepingFileExists = isCacheEnabled && activity.cachedFileExists(cacheItem.path);
                            if (!keepingFileExists) {
                                activity.audioCacheService.setItemFlag(trackUri, false);
                                rc = true;
                            }
                        } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                            boolean downloadFileExists = isCacheEnabled && activity.cachedFileExists(cacheItem.path);
                            if (downloadFileExists) {
                                activity.audioCacheService.setItemFlag(trackUri, true);
                            } else {
                                activity.audioCacheService.setItemState(trackUri, CacheItem.CacheState.NONE);
                            }
                            rc = true;
                        }

                        // The state is read from the record fetched at the top of this iteration,
                        // after the keep and state updates above.
                        CacheItem.CacheState cacheState = cacheItem.state;
                        // With auto-download on, queued tracks are requested for download unless
                        // they are not downloadable or are live streams.
                        if (isAutoDownloadEnabled && cacheState == CacheItem.CacheState.QUEUED) {
                            if (item.isDownloadable() && !item.source.isLiveStream()) {
                                activity.audioCacheService.requestDownload(item.uri);
                            }
                        } else if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) {
                            if (!isActivePlaylist || !sameAsCurrentUri) {
                                activity.audioCacheService.setItemState(trackUri, CacheItem.CacheState.STOPPED);
                                rc = true;
                            }
                        }
                    }
                    // The current item's record mirrors the service: STREAMING or PLAYING while
                    // playing, and PAUSED while paused. Any other service state leaves the record
                    // as it is.
                    if (isActivePlaylist && sameAsCurrentUri) {
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.audioCacheService.setItemState(trackUri, CacheItem.CacheState.STREAMING);
                            } else {
                                activity.audioCacheService.setItemState(trackUri, CacheItem.CacheState.PLAYING);
                            }
                            rc = true;
                        } else if (activity.audioService.isPaused()) {
                            activity.audioCacheService.setItemState(trackUri, CacheItem.CacheState.PAUSED);
                            rc = true;
                        }
                    }
                }
            } else {
                // Without a service, only the file checks run, because no track can be current.
                int trackCount = playlist.size();
                for (int trackIndex = 0; trackIndex < trackCount && !isCancelled(); trackIndex++) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item == null) {
                        continue;
                    }
                    String trackUri = item.uri;
                    if (activity.audioCacheService.hasItem(trackUri)) {
                        CacheItem cacheItem = activity.audioCacheService.getCacheItem(trackUri);
                        if (cacheItem.keep) {
                            boolean keepingFileExists = isCacheEnabled && activity.cachedFileExists(cacheItem.path);
                            if (!keepingFileExists) {
                                activity.audioCacheService.setItemFlag(trackUri, false);
                                rc = true;
                            }
                        } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                            boolean downloadFileExists = isCacheEnabled && activity.cachedFileExists(cacheItem.path);
                            if (downloadFileExists) {
                                activity.audioCacheService.setItemFlag(trackUri, true);
                            } else {
                                activity.audioCacheService.setItemState(trackUri, CacheItem.CacheState.NONE);
                            }
                            rc = true;
                        }
                    }
                }

            }

            return rc;
        }

        /**
         * The cast is sound because doInBackground always returns a boolean. Nothing is redrawn
         * after a cancel or when no record changed.
         */
        @Override
        protected void onPostExecute(Object result) {
            Boolean result_ = (Boolean) result;
            if (!isCancelled()) {
                if (result_ && activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * True only when a cache service exists, the stored path is non-empty and the cache's resolved
     * file path exists on disk.
     */
    private boolean cachedFileExists(String path) {
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getCachedFilePath(path)).exists();
    }


    /**
     * Builds "title (album, artist, year)" leaving out empty parts, then appends the URI for
     * remote items and wraps the result in listening_to. For example, title "Song", no album,
     * artist "Band", year "1999" gives "Song (Band, 1999)". An item without a title falls back to
     * its URI alone, and a null item gives the wrapped empty string.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String rowText = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                String album = audioItem.album;
                String artist = audioItem.artist;
                String year = audioItem.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    rowText = title + " (";
                    if (hasAlbum) {
                        rowText += album;
                        if (hasArtist) {
                            rowText += ", " + artist;
                        }
                        if (hasYear) {
                            rowText += ", " + year;
                        }
                    } else if (hasArtist) {
                        rowText += artist;
                        if (hasYear) {
                            rowText += ", " + year;
                        }
                    } else if (hasYear) {
                        rowText += year;
                    }
                    rowText += ")";
                } else {
                    rowText = title;
                }
                // The URI follows after a single space, so a remote item titled "Live" becomes
                // "Live" plus a space plus its URI.
                if (audioItem.isRemote()) {
                    if (rowText.length() > 0) {
                        rowText += " ";
                    }
                    rowText += audioItem.uri;
                }
            } else {
                String uri = audioItem.uri;
                if (uri != null && uri.length() > 0) {
                    rowText = audioItem.uri;
                }
            }
        }
        return getString(R.string.listening_to, rowText);
    }

    /**
     * Request codes 1, 2 and 3 match the context menu groups for ringtone, notification and alarm.
     * A grant finishes setRingtone for the remembered row, and a denial or an empty result array
     * does nothing. The pending fields are reset after every result, including ones passed on to
     * super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }

            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }

            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }

        pendingRequestCode = -1;
        pendingTrackIndex = -1;

    }


    /**
     * Stores the type and row before anything asynchronous starts, because the rationale dialog
     * and the permission callback read them later from the fields. When storage permission is
     * already granted, the sound is set at once and the pending fields are cleared.
     */
    private void setSoundWithPermission(int requestCode, int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;

        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // request permissions
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // app supplied reasons for the request
                String title = getString(R.string.file_save_permission_request);
                showConfirmDialog(title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Uses the pendingRequestCode field, not the parameter, so the
                                // code that comes back in onRequestPermissionsResult is whatever
                                // the field holds when the user confirms.
                                ActivityCompat.requestPermissions(Audioplayer_1593095999_1873844112.this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRequestCode);
                                break;
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });

            } else {
                // no explanation needed, request the permission
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }

        } else {

            // Permission is already held here, so the request code is turned straight into a
            // ringtone type. Codes other than 1, 2 and 3 only clear the pending fields.
            switch (requestCode) {
                case 1:
                    setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:
                    setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:
                    setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;

            }

            pendingRequestCode = -1;
            pendingTrackIndex = -1;

        }

    }


    /**
     * Checks run in order: external storage mounted, playlist present, valid index, not a live
     * stream, and a phone radio for ringtones. The first failure shows a toast and stops. If every
     * check passes, SetRingtoneService receives the item, the playlist folder and the type.
     */
    private void setRingtone(int menuPosition, int ringtoneType) {
        if (!(isExternalStorageMounted())) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist != null) {
            AudioItem clickedItem = null;
            if (playlist.isValidIndex(menuPosition)) {
                clickedItem = playlist.getItem(menuPosition);
            }
            if (clickedItem != null) {
                if (clickedItem.source.isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                            getSoundTypeName(ringtoneType)),
                            Toast.LENGTH_LONG).show();
                    return;
                }

                // A ringtone is refused on devices without a phone radio, as isCellular reports.
                // Notification and alarm sounds skip this check.
                if (!isCellular() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
                    return;
                }

                Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);

                ringtoneIntent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_ITEM", clickedItem);
                ringtoneIntent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                ringtoneIntent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                startService(ringtoneIntent);

            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Dispatches the control buttons. Play and pause go through the service only when it is bound,
     * while previous and next fall back to moving the local cursor when the service is playing
     * something else.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        final int viewId = view.getId();
        // Hands the local playlist to the service before asking it to play, so the service starts
        // this list at the playlist's current index. Without a playlist, index 0 is sent.
        if (viewId == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;
                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                int currentIndex = 0;
                if (playlist != null) {
                    currentIndex = playlist.currentIndex();
                }
                playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", currentIndex);
                playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                startService(playIntent);
                getEventName();
                getActivityTitleForAnalytics();
            }
        } else if (viewId == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        } else if (viewId == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        } else if (viewId == R.id.prev) {
            // When the service is on this playlist it moves tracks itself. Otherwise only the
            // local cursor moves and the list is redrawn, and nothing starts playing.
            if (isPlayingThisPlaylist()) {
                startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (viewId == R.id.next) {
            if (isPlayingThisPlaylist()) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.advance(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (viewId == R.id.indicator_shuffle) {
            // The toggle reads the effective mode, so any mode other than SEQUENTIAL is treated as
            // on and switches to SEQUENTIAL.
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (viewId == R.id.indicator_repeat) {
            // Each tap cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast naming
            // the new mode.
            Playlist.RepeatMode repeatMode = getRepeatMode();
            switch (repeatMode) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;

            }
        }

    }

    /**
     * Receives the bound player. It redraws the controls, settles which playlist instance is
     * shared, runs any pending auto-play and recolors the mode indicators.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // The service is taken from the binder's serviceRef. serviceBound is set even when
            // that gives null, which is why the steps below still check audioService.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;

            refreshControls();

            // A paused service on this playlist stops the blinking that refreshControls started,
            // so the paused time stays visible.
            if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinkController != null) {
                    blinkController.stop();
                }
            }

            if (playlist == null || audioService == null) {
            } else {
                Playlist serviceList = audioService.getPlaylist();
                // An empty service gets our playlist. When the service already holds the same
                // playlist, the local field and the adapter switch to the service's instance so
                // both sides share state, and a different playlist is left alone.
                if (serviceList == null || serviceList.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setResumeFromStart(false);
                } else {
                    if (playlist.isSamePlaylist(serviceList)) {
                        playlist = serviceList;
                        audioService.startIndex = 0;
                        audioService.setResumeFromStart(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(serviceList);
                        }
                    }
                }

                // Auto-play may have been requested before the service connected, and
                // refreshPlaylistView only consumes it once audioService is set, so it is run here
                // as well. The request is cleared either way.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayFirst = false;
                } else if (autoPlayFirst) {
                    playTrack(0);
                    autoPlayFirst = false;
                }
            }

            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        // Only the flag is cleared. audioService keeps its last reference until the next
        // connection or onDestroy.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * On connection it points the cache at its shared data file and merges this screen's own cache
     * file into it. mergeAndDeleteCache is named to remove that file afterwards.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.mergeAndDeleteCache("Audioplayer_1593095999_1873844112_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // The disconnect also drops trackInfoLoader along with the bound flag.
            trackInfoLoader = null;
        }
    };

    /**
     * Always returns "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Moves the local cursor, hands the playlist to the service and sends PLAY with the index. It
     * binds with the same intent when no binding exists yet. Nothing is sent when the adapter has
     * no item at that index or the service is still null.
     */
    private void playTrack(int listIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(listIndex);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(listIndex) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setResumeFromStart(false);
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", listIndex);
            startService(playIntent);
            // Clearing the cached title view makes the following refreshControls take the title
            // from the service again.
            titleView = null;
            if (!serviceBound) {
                serviceBinding = true;
                bindService(playIntent, this.playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshControls();
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);

        getEventName();
        getActivityTitleForAnalytics();

    }

    /**
     * Builds a row's long-press menu. The group id encodes the action (1 ringtone, 2 notification,
     * 3 alarm, 4 share, 6 info) and the item id carries the row position, which
     * onContextItemSelected reads back. No menu is built for an invalid position.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, int position) {
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem item = playlist.getItem(position);
                if (item != null) {
                    menu.setHeaderTitle(item.title);
                    menu.add(6, position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                // The ringtone entry also needs a phone radio, matching the check in setRingtone.
                if (ringtoneEnabled && isCellular()) {
                    menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(4, position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }


    /**
     * Reads the row back from the item id and the action from the group id. Actions 1 to 3 first
     * need the system write-settings permission, which opens the settings screen when missing, and
     * then storage permission through setSoundWithPermission.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        int itemMenuId = item.getGroupId();
        switch (itemMenuId) {
            case 1:
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(1, position);
                    } else {
                        requestWriteSettingsPermission(1, position);
                    }
                }
                break;

            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(2, position);
                    } else {
                        requestWriteSettingsPermission(2, position);
                    }
                }
                break;

            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(3, position);
                    } else {
                        requestWriteSettingsPermission(3, position);
                    }
                }
                break;

            // Shares the text built for that row. It shows a toast when the row or the playlist is
            // missing, and the chooser is only started once an intent exists.
            case 4:
                if (shareEnabled) {
                    Intent sendIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            String sharedText = buildNowPlayingText(audioItem);
                            if (sharedText.length() == 0) {
                                sharedText = getString(R.string.listening_to, AppLabels.getLabel(this, appLabelIndex));
                            }
                            sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (sendIntent != null) {
                        startActivity(sendIntent);
                    }
                }
                break;

            // Stores the row as the pending info item and opens the progress dialog, id 3.
            // onPrepareDialog then starts the lookup.
            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        infoItem = audioItem;
                        showDialog(3);
                    }
                }
                break;

            // Download and then play: builds a PLAY intent for this row and playlist, plus a
            // pending intent that reloads this screen's playlist file. It passes both to the cache
            // download, and two separate request codes keep the two pending intents distinct. Live
            // streams and items that are not downloadable are ignored.
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.source.isLiveStream()) {

                        int requestCode = RequestCodes.getNextRequestCodeAndIncrement();
                        Playlist playlist = this.playlist;
                        String mediaTitle = audioItem.title;
                        Intent autoPlayIntent = new Intent("com.ixlerel.dev6373.app802892.audio.action.PLAY", null, this, AudioService.class);
                        autoPlayIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", position);
                        autoPlayIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                        if (playlist != null) {
                            autoPlayIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_ID", playlist.playlistId);
                        }
                        autoPlayIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1593095999_1873844112_PlaylistManager.getActionPrefix());
                        if (mediaTitle != null && !mediaTitle.isEmpty()) {
                            autoPlayIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TITLE", mediaTitle);
                        }
                        Intent playlistLoadIntent = Audioplayer_1593095999_1873844112_PlaylistManager.createLoadIntent(this,
                                "Audioplayer_1593095999_1873844112_playlist.json");
                        PendingIntent playlistLoadPI = PendingIntent.getService(this,
                                RequestCodes.getNextRequestCodeAndIncrement(),
                                playlistLoadIntent, 0);
                        autoPlayIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_LOAD_INTENT", playlistLoadPI);
                        PendingIntent autoPlayPI = PendingIntent.getService(this, requestCode,
                                autoPlayIntent, 0);

                        if (autoPlayPI != null) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.uri, false, true,
                                        autoPlayPI);
                            } else {
                                Intent audioCacheIntent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD",
                                        null, this.getApplicationContext(), AudioCacheService.class);
                                audioCacheIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", audioItem.uri);
                                audioCacheIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", true);
                                audioCacheIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY_INTENT", autoPlayPI);
                                startService(audioCacheIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();

                        } else {
                            Toast t = Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG);
                            t.show();
                        }
                    }
                }
                break;

            // Queues a download without playing, directly when the cache service is bound, else
            // through a started-service DOWNLOAD intent with AUTOPLAY false.
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.source.isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.requestDownload(audioItem.uri);
                        } else {
                            Intent audioCacheIntent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD",
                                    null, this.getApplicationContext(), AudioCacheService.class);
                            audioCacheIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", audioItem.uri);
                            audioCacheIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", false);
                            startService(audioCacheIntent);
                        }
                    }
                }
                break;

            // Cancelling needs the bound cache service. There is no intent fallback here.
            case 13:
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;

            // Groups 14 and 15 both simply play the row.
            case 14:
            case 15:
                playTrack(position);
                getEventName();
                getActivityTitleForAnalytics();
                break;

            // Pause and stop apply only when the row is the active item of the playlist the
            // service is playing, so acting on another row does nothing.
            case 16: // PAUSE
                if (audioService != null && playlist != null) {
                    boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean isSameTrack = isSamePlaylist && playlist.isActiveItem(position);
                    if (isSameTrack) {
                        audioService.startIndex = 0;
                        audioService.setResumeFromStart(false);
                        Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(pauseIntent);
                    }
                }
                break;

            case 17: // STOP
                if (audioService != null && playlist != null) {
                    boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean isSameTrack = isSamePlaylist && playlist.isActiveItem(position);
                    if (isSameTrack) {
                        audioService.startIndex = 0;
                        audioService.setResumeFromStart(false);
                        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(stopIntent);
                    }
                }
                break;

            // Rewinds the service when the row is the playing track and resets the cached size to
            // 0. For any other row only the cached size is reset, and only when the cache service
            // is bound.
            case 18: { // RESET POSITION
                    boolean needsAdapterUpdate = false;
                    if (audioService != null && playlist != null) {
                        boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean isSameTrack = isSamePlaylist && playlist.isActiveItem(position);
                        if (isSameTrack) {
                            audioService.startIndex = 0;
                            audioService.setResumeFromStart(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setItemSize(playlist.uriAt(position), 0);
                            }
                            needsAdapterUpdate = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setItemSize(playlist.uriAt(position), 0);
                            needsAdapterUpdate = true;
                        }
                        if (needsAdapterUpdate) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;

            // Deletes the row's cached file directly, or through a DELETE intent to
            // AudioCacheService when the cache service is not bound.
            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCache(audioItem.uri);
                        } else {
                            Intent audioCacheIntent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DELETE",
                                    null, this.getApplicationContext(), AudioCacheService.class);
                            audioCacheIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", audioItem.uri);
                            startService(audioCacheIntent);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Holds a stream URI restored from the saved state. isNewHtml compares a live stream's URI
     * against it to decide whether a StreamInfoTask is started or the basic info is shown at once.
     * It is volatile so background threads read the latest value.
     */
    volatile String lastBadHtml;

    private boolean isNewHtml(String a) {
        return a != null && !a.equals(lastBadHtml);
    }

    /**
     * The item whose info is being fetched. It is kept while the progress dialog is open and
     * cleared when the lookup finishes, fails or is cancelled.
     */
    AudioItem infoItem;
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the info dialog. It is saved with the instance state and applied after the
     * description is laid out.
     */
    int trackInfoScrollY;
    TrackInfoTask trackInfoTask;
    /**
     * Root of the info dialog content. It is read by onPrepareDialog and by onSaveInstanceState to
     * capture the scroll.
     */
    private View trackInfoView;


    /**
     * Every key written here must match the keys onCreate reads back, including the "LastBad7Html"
     * spelling. The info scroll is taken from the live view only while the dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (infoItem != null) {
            outState.putParcelable("GettingTrackInfo", infoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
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

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Dialog id 2 is the track info view with listeners that clear showingTrackInfo, and id 3 is
     * an indeterminate progress dialog shown while info is fetched.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2: {
                // The inflated view is kept in trackInfoView so that onPrepareDialog can fill it
                // each time the dialog is shown.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.c.a_2(this)
                        .a(R.string.track_info_dialog_title)
                        .a(trackInfoView)
                        .a(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .a(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .c();
                break;
            }

            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog cancels the running lookup, forgets the item and
                // removes the dialog, so the next info request builds a new one.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            infoItem = null;
                            removeDialog(3);
                        }
                    }
                });

                dialog = progressDialog;
                break;
            }

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }


    /**
     * Fills the info dialog from the trackInfo fields each time it is shown, and starts the info
     * lookup each time the progress dialog is shown.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Each optional field hides its heading, divider and text when the value is empty, so
            // the dialog shows only the fields it has. A missing title shows the
            // track_has_no_title string instead.
            if (showingTrackInfo && trackInfoView != null) {
                TextView uriText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (uriText != null) {
                    uriText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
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

                View stationHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View stationLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView stationText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (stationHeading != null) {
                        stationHeading.setVisibility(View.VISIBLE);
                    }
                    if (stationLine != null) {
                        stationLine.setVisibility(View.VISIBLE);
                    }
                    if (stationText != null) {
                        stationText.setText(trackInfoShoutcast);
                        stationText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (stationHeading != null) {
                        stationHeading.setVisibility(View.GONE);
                    }
                    if (stationLine != null) {
                        stationLine.setVisibility(View.GONE);
                    }
                    if (stationText != null) {
                        stationText.setVisibility(View.GONE);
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
                        // The scroll is posted so it runs after the new text is laid out.
                        // Scrolling at once would be clamped to the old content height.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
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
        } else if (id == 3) {
            // Picks a lookup by source: live streams with a new URI use a StreamInfoTask, assets
            // use an AssetInfoTask on an opened file descriptor, and other items use a
            // FileTrackInfoTask on the URI. Each task is given a runnable that shows the basic
            // info.
            final AudioItem pendingAudioItem = infoItem;
            if (pendingAudioItem != null) {
                if (pendingAudioItem.source.isLiveStream()) {

                    if (isNewHtml(pendingAudioItem.uri)) {
                        infoItem = pendingAudioItem;

                        Runnable streamInfoRunner = new Runnable() {
                            @Override
                            public void run() {
                                showTrackInfo(pendingAudioItem, ShoutcastInfo.empty());
                            }
                        };

                        StreamInfoTask streamInfoTask = new StreamInfoTask(streamInfoRunner);
                        trackInfoTask = streamInfoTask;
                        streamInfoTask.execute(pendingAudioItem.uri);

                    } else {
                        // A stream whose URI matches lastBadHtml skips the lookup and shows the
                        // basic item info at once.
                        showTrackInfo(pendingAudioItem, ShoutcastInfo.empty());
                    }

                } else {

                    infoItem = pendingAudioItem;
                    Runnable fileInfoRunner = new Runnable() {
                        @Override
                        public void run() {
                            showTrackInfo(pendingAudioItem, ShoutcastInfo.empty());
                        }
                    };

                    // Asset paths are prefixed with the playlist folder when it is non-empty. For
                    // example, folder "music" and URI "a.mp3" open "music/a.mp3".
                    if (pendingAudioItem.isAsset()) {
                        AssetInfoTask fileTrackInfoTask = new AssetInfoTask(fileInfoRunner);
                        this.trackInfoTask = fileTrackInfoTask;
                        try {
                            String filePath = pendingAudioItem.uri;
                            String assetsFolder = playlist != null ? playlist.folder : null;
                            if (!(assetsFolder == null || "".equals(assetsFolder))) {
                                filePath = assetsFolder + "/" + filePath;
                            }
                            AssetFileDescriptor assetFileDescriptor = this.getAssets().openFd(filePath);
                            fileTrackInfoTask.execute(assetFileDescriptor);
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            infoItem = null;
                            if (this.handler != null) {
                                this.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showTrackInfo(pendingAudioItem, ShoutcastInfo.empty());
                                    }
                                });
                            }
                        }
                    } else {
                        FileTrackInfoTask fileTrackInfoTask = new FileTrackInfoTask(fileInfoRunner);
                        trackInfoTask = fileTrackInfoTask;
                        fileTrackInfoTask.execute(pendingAudioItem.uri);
                    }

                }

            } else {
                // With no pending item there is nothing to look up, so the progress dialog is
                // removed and the title is reset through a posted runnable.
                if (this.handler != null) {
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(3);
                            setTrackTitle(getString(R.string.no_track));
                        }
                    });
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
     * Below API 23 there is no runtime write-settings check, so writing is treated as allowed.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Counts as cellular when the device reports any phone type, and also when no TelephonyManager
     * is returned.
     */
    private boolean isCellular() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Remembers the request like setSoundWithPermission does, then after confirmation opens the
     * system write-settings page for this package. onActivityResult with request code 50 picks the
     * flow up again, and declining or cancelling clears the pending fields.
     */
    private void requestWriteSettingsPermission(final int requestCode, final int listIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = listIndex;
        String title = getString(R.string.write_settings_permission_request);
        showConfirmDialog(title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev6373.app802892"));
                        startActivityForResult(intent, 50);
                        break;
                    default:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        });

    }

    /**
     * Gives the localized name of a sound type for the error toasts. Any type other than ringtone,
     * notification or alarm throws IllegalArgumentException.
     */
    private String getSoundTypeName(int ringtoneType) {
        int soundTypeName;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                soundTypeName = R.string.ringtone;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                soundTypeName = R.string.notification_sound;
                break;

            case RingtoneManager.TYPE_ALARM:
                soundTypeName = R.string.alarm_sound;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return getString(soundTypeName);
    }

    /**
     * Reacts only to user drags. It seeks only when the service is playing this playlist, but
     * updates the time label in either case.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && audioService != null) {
                if (isPlayingThisPlaylist()) {
                    audioService.seekTo(progress);
                }
                setCurrentTimeText(TimeFormatter.format(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Redraws the seek bar, times, title and play or pause button from the service. When the
     * service is not playing this playlist, everything is reset to zero and no_track and blinking
     * starts.
     */
    private void refreshControls() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);

                if (audioService.hasTrack()) {
                    // The bar's maximum is the track duration, so progress values are positions on
                    // the same scale as audioService.getPosition.
                    seekBar.setMax(audioService.getDuration());
                    // The title is replaced from the service only when no title view is cached, no
                    // title is known or the no_track placeholder is shown, so a now-playing text
                    // set by the receiver is kept.
                    if (titleView == null || statusText == null
                            || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getTitle());
                    }

                    int playerPosition = audioService.getPosition();
                    String timerValue;
                    // A position of -1 means unknown, and the bar and label then show 0 and
                    // "0:00". For example, 65000 is formatted by TimeFormatter.
                    if (playerPosition != -1) {
                        seekBar.setProgress(playerPosition);
                        timerValue = TimeFormatter.format(playerPosition);
                    } else {
                        seekBar.setProgress(0);
                        timerValue = "0:00";
                    }
                    setCurrentTimeText(timerValue);

                    int totalDuration = audioService.getDuration();
                    if (totalDuration != -1) {
                        timerValue = TimeFormatter.format(totalDuration);
                    } else {
                        timerValue = "0:00";
                    }
                    setTotalTimeText(timerValue);

                    // Starts the one-second progress loop only while playing. progressUpdater
                    // stops posting itself when playback stops.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(seekBarChangeListener);

                updatePlayPauseButtons(audioService.isPlaying());

            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);

                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));

                startBlink();

                // Redraws the rows, whose state depends on whether this playlist is the one
                // playing.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

        }
    }

    /**
     * Passes the current playlist through the manager's static slot, then starts a SAVE that
     * writes it to this screen's JSON file. The static slot has to be set before the intent is
     * handled.
     */
    private void savePlaylist() {
        Intent pmIntent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_1873844112.PlaylistManager.action.SAVE", null, this,
                Audioplayer_1593095999_1873844112_PlaylistManager.class);
        pmIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", "Audioplayer_1593095999_1873844112_playlist.json");
        Audioplayer_1593095999_1873844112_PlaylistManager.setCurrentPlaylist(playlist);
        startService(pmIntent);
    }

    /**
     * Always records the value in statusText, even when no title view can be found, so the text is
     * saved with the instance state.
     */
    private void setTrackTitle(String value) {
        statusText = value;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(value);
        }
    }

    /**
     * True only when the service is bound, a local playlist exists and the service holds the same
     * playlist by isSamePlaylist.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private void setCurrentTimeText(String value) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(value);
        }
    }

    private void setTotalTimeText(String value) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(value);
        }
    }

    /**
     * Every 1000 ms, copies the service position into the seek bar and the label, and posts itself
     * again only while the service is playing. It stops quietly when the service or the bar is
     * gone, and refreshControls or a Playing broadcast starts it again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService == null) {
                return;
            }
            if (seekBar == null) {
                return;
            }
            int playerPosition = audioService.getPosition();
            if (playerPosition != -1) {
                seekBar.setProgress(playerPosition);
                String durationStr = TimeFormatter.format(playerPosition);
                setCurrentTimeText(durationStr);
            } else {
                seekBar.setProgress(playerPosition);
                setCurrentTimeText("0:00");
            }
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }

        }
    };

    /**
     * When the menu item does not exist yet, only startProgressWhenReady is set, and
     * onCreateOptionsMenu calls back here once it has the item.
     */
    private void showRefreshAction() {
        startProgressWhenReady = this.refreshItem == null;
        if (refreshItem != null) {
            android.support.v4.view.g.b(refreshItem);
        }
    }

    /**
     * Also clears startProgressWhenReady, so a menu built later does not start the progress again.
     */
    private void hideRefreshAction() {
        if (refreshItem != null) {
            android.support.v4.view.g.a(refreshItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Scrolls to the first fully visible row stored by saveScrollPosition in the activity's own
     * preferences, defaulting to row 0.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, using 0 when none is fully visible (-1), together with
     * the playlist's playback state and current track. commit writes synchronously.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (playlist != null) {
                        // save state and current position
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.currentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * A swatch text color of -1 means no palette was found, so the active color is derived from
     * the toolbar theme. The inactive color is then derived from the theme and the active color,
     * and falls back to the active color when no toolbar theme is set.
     */
    private void applyToolbarColors(int swatchTextColor) {
        if (swatchTextColor == -1) {
            int theme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (theme != 0) {
                activeColor = ThemeUtils.toActiveColor(ThemeUtils.resolveThemeColor(this, theme));
            }
        } else {
            activeColor = swatchTextColor;
        }
        inactiveColor = activeColor;
        int theme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (theme != 0) {
            inactiveColor = ThemeUtils.toInactiveColor(ThemeUtils.resolveThemeColor(this, theme), activeColor);
        }

        // The play, pause, previous and next buttons, the title and the time labels use the active
        // color. The shuffle and repeat indicators start inactive until their update methods
        // recolor them.
        ImageView playView = (ImageView) findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(activeColor);
        }
        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(activeColor);
        }
        ImageView prevView = (ImageView) findViewById(R.id.prev);
        if (prevView != null) {
            prevView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextView = (ImageView) findViewById(R.id.next);
        if (nextView != null) {
            nextView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTime = (TextView) findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(activeColor);
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * okListener receives the button callbacks and cancelListener receives cancellation. Callers
     * switch on which and treat anything other than BUTTON_POSITIVE as a refusal.
     */
    private void showConfirmDialog(String message, final DialogInterface.OnClickListener okListener, final DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.c.a_2(this)
                .b(message)
                .a(okListener)
                .b(okListener)
                .a(cancelListener)
                .c().show();
    }

    /**
     * Blinking starts only once the current-time label has been looked up. The label is made
     * visible so that each run begins from a visible state.
     */
    private void startBlink() {
        if (blinkController != null) {
            if (currentTimeView != null) {
                blinkController.start();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The pause button shows only while playing and while the service is on this playlist, and the
     * play button shows otherwise. Exactly one of the two is visible.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPauseButton = isPlaying && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPauseButton) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPauseButton) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A single Toast is reused, so quick repeated taps replace the text instead of queuing several
     * toasts. Empty messages are ignored.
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

    // Aligns the given playlist with the one held by the service before handing it over.
    private void syncPlaylistWithService(Playlist newPlaylist) {
        // When the service already holds a different playlist that is not the same playlist as the
        // new one, the method returns without handing anything over. Otherwise the new list's
        // cursor is moved to the service's current item, found by item and then by URI. It also
        // takes the service's playback state before becoming the service's playlist.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                if (!servicePlaylist.isEquivalent((Object) playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's own index is kept when it still points at the current item. If
                    // not, the item is searched for in the new list: an item at row 3 of the new
                    // list gives index 3, and -1 leaves the cursor unchanged.
                    int index = servicePlaylist.currentIndex();
                    if (index == -1 || !AudioItem.areEqual(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOfItem(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
        }
    }

    /**
     * Ignores every broadcast unless the service is playing this playlist, so another screen's
     * playback never changes these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!(isPlayingThisPlaylist())) {
                return;
            }
            if ("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);

                // Each state sets the buttons, the time label and the blinking. The list is
                // redrawn afterwards so that row indicators follow the state.
                AudioService.PlaybackState newstate = AudioService.PlaybackState.valueOf(stateName);
                switch (newstate) {
                    // Stopped resets the bar and the time. A real title is blanked, while a
                    // no_track placeholder is kept.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");

                        updatePlayPauseButtons(false);

                        startBlink();

                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }

                        break;

                    // Preparing already shows the pause button and the new title, and the clock
                    // blinks at 0:00 until playback starts.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getTitle());
                        }

                        updatePlayPauseButtons(true);

                        startBlink();

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;

                    // Paused stops the blinking, so the paused position stays steady.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkController != null) {
                            blinkController.stop();
                        }
                        break;

                    // Playing calls refreshControls, which sets the duration, the position and the
                    // title and restarts the one-second progress loop.
                    case Playing:
                    	refreshControls();

                        updatePlayPauseButtons(true);

                        startBlink();

                        break;
                }

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are dropped when no seek bar is cached, for example after
                // onStop cleared it.
                if (seekBar == null) {
                    return;
                }

                int seekPosition = intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.SEEK_POSITION", 0);

                seekBar.setProgress(seekPosition);
                setCurrentTimeText(TimeFormatter.format(seekPosition));

            } else if ("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

                // An empty text shows no_track. While the service is stopped and a real title is
                // shown, the label is blanked instead of showing the new text.
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.NOW_PLAYING_TEXT");
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                        && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                setTrackTitle(nowPlayingText);

            } else if ("com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev6373.app802892.broadcast.ERROR".equals(action)) {
                // A service error message replaces the title when one is supplied.
                String errMsg = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.ERROR_MESSAGE");
                if (errMsg != null) {
                    setTrackTitle(errMsg);
                }
            }
        }

    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET".equals(action)) {

            } else if ("com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR".equals(action)) {

            }
        }
    }

    /**
     * Applies PlaylistManager results. Loaded or expanded lists replace the local playlist, keep
     * the current modes and are synced with the service. A failed load triggers an expansion
     * instead, and an expansion error hides the refresh progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_1873844112.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided before the playlist is replaced, by comparing the service's list with
                // the old local one. The new list is handed to the service only if the service had
                // none or had this same playlist.
                boolean updateService = audioService != null && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // The loaded list is read from the manager's static slot, which the broadcast does
                // not carry.
                Playlist readList = Audioplayer_1593095999_1873844112_PlaylistManager.getCurrentPlaylist();
                if (readList != null) {
                    playlist = readList;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylistWithService(playlist);
                    refreshPlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // The loaded list is saved straight back. Expanded lists are not saved here
                    // because the expansion intent already asked the manager to save after
                    // expanding.
                    savePlaylist();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    refreshControls();

                    if (audioService != null && isPlayingThisPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {

                        if (blinkController != null) {
                            blinkController.stop();
                        }
                    }
                }

            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_1873844112.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // If there is no usable saved playlist, it is rebuilt by expansion, which also
                // shows the refresh progress.
                expandPlaylist();

            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_1873844112.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean updateService = audioService != null && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist readList = Audioplayer_1593095999_1873844112_PlaylistManager.getCurrentPlaylist();
                if (readList != null) {
                    playlist = readList;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylistWithService(playlist);
                    refreshPlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                hideRefreshAction();

            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_1873844112.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_1873844112.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra is parsed with PlaylistStatus.valueOf. Only ERROR_EXPANDING has
                // an effect, which is to stop the refresh progress.
                String playlistStatus = intent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS");
                if (playlistStatus != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(playlistStatus);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshAction();
                            break;
                    }

                }
            }
        }
    }

    /**
     * Asks the manager to read this screen's JSON file, passing freshness as the maximum age in
     * milliseconds. The result arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long freshness) {
        Intent pmIntent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_1873844112.PlaylistManager.action.LOAD", null, this, Audioplayer_1593095999_1873844112_PlaylistManager.class);
        pmIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", "Audioplayer_1593095999_1873844112_playlist.json");
        pmIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS", freshness);
        startService(pmIntent);
    }

    /**
     * Clears the task and the pending item at once, then posts the dialog change: remove the
     * progress dialog, fill the info fields, reset the scroll and show dialog 2.
     */
    private void showTrackInfo(final AudioItem pendingAudioItem, final ShoutcastInfo metaInfo) {
        trackInfoTask = null;
        infoItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    Audioplayer_1593095999_1873844112.this.removeDialog(3);

                    // With empty or missing stream metadata, only the item's own title is shown
                    // and the station section stays empty, which hides it.
                    if (metaInfo == null || metaInfo == ShoutcastInfo.empty()) {
                        trackInfoTitle = pendingAudioItem.title;
                        trackInfoShoutcast = "";
                    } else {
                        // get initial station info
                        String newline = System.getProperty("line.separator");
                        // The station name goes under the title after a blank line. The status,
                        // listener counts, peak, maximum and bitrate lines are joined with the
                        // platform line separator.
                        trackInfoTitle = metaInfo.getName().length() > 0 ? pendingAudioItem.title + newline + newline + metaInfo.getName() : pendingAudioItem.title;
                        String statusPart = getString(metaInfo.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
                        String listenersPart = getString(R.string.metadata_current_listeners, metaInfo.currentListeners, metaInfo.uniqueListeners);
                        String peakListenersPart = getString(R.string.metadata_peak_listeners, metaInfo.peakListeners);
                        String maxListenersPart = getString(R.string.metadata_max_listeners, metaInfo.maxListeners);
                        String bitratePart = getString(R.string.metadata_bitrate, metaInfo.bitrate);
                        trackInfoShoutcast = statusPart + newline
                                + listenersPart + newline
                                + peakListenersPart + newline
                                + maxListenersPart + newline
                                + bitratePart;
                    }
                    trackInfoArtist = pendingAudioItem.artist;
                    trackInfoAlbum = pendingAudioItem.album;
                    trackInfoYear = pendingAudioItem.year;
                    trackInfoDescription = pendingAudioItem.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(pendingAudioItem.uri);

                }
            });
        }
    }

    private TrackInfoLoader trackInfoLoader;

    /**
     * Request code 50 is the write-settings screen. If writing is now allowed and a request is
     * still pending, the storage step resumes, and otherwise the pending request is dropped. Every
     * result is still passed on to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 50:
                if (canWriteSettings()) {
                    if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                        setSoundWithPermission(pendingRequestCode, pendingTrackIndex);
                    }
                } else {
                    pendingRequestCode = -1;
                    pendingTrackIndex = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
