/*
 * Shows a playlist of audio tracks in a list and controls playback through a bound AudioService,
 * with play, pause, previous, next, shuffle and repeat buttons, a seek bar and time labels. The
 * playlist is either built at once from resource arrays or, when it needs expansion, loaded and
 * expanded by a separate playlist manager service whose results come back as local broadcasts that
 * replace currentPlaylist and are handed to the player. onStart binds the player and registers
 * three local broadcast receivers, and onStop unbinds and unregisters them, so UI updates from the
 * player arrive between those two calls. Shuffle and repeat modes are persisted in shared
 * preferences and pushed to both the local playlist and the player's playlist. Context and options
 * menu actions start ringtone setting, sharing, a track info dialog and audio cache operations.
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
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.media.AudioManager;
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
import android.widget.AdapterView;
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
 * The activity is itself the click listener for every control button and the item-click and
 * context-menu listener for the list adapter; refreshList passes this three times when it creates
 * the PlaylistAdapter.
 */
public class Audioplayer_1593095999_2d575e0b01 extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Static, so one helper serves every instance of this screen; it is only used here by
     * isParentReachable.
     */
    private static AndromoActivity.NavigationHelper activityHelper = new AndromoActivity.NavigationHelper();
    /**
     * Passed to AppLabels.getLabel to build the fallback "listening to" text when a share message
     * would otherwise be empty.
     */
    int labelIndex = -1;
    /**
     * Request code (1, 2 or 3) of a ringtone, notification or alarm action that is waiting for a
     * permission, or -1 when nothing waits; handleWriteStorage and handleWriteSettings set it and
     * every result path resets it.
     */
    private int pendingRequest = -1;
    /**
     * Playlist position that the pending ringtone action applies to, kept across the permission
     * dialog and the system settings screen; -1 when nothing is pending.
     */
    private int pendingTrack = -1;
    /**
     * Overwritten in onStart from PodcastPreferences each time the screen becomes visible.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Tint for the play, pause, previous and next buttons and the text labels; recomputed by
     * applyToolbarColors from the theme or from the toolbar swatch.
     */
    private int activeColor = -536870913;
    /**
     * Tint for the shuffle and repeat indicators when their mode is off; derived from activeColor
     * by applyToolbarColors.
     */
    private int inactiveColor = -536870913;
    private int toolbarColor;
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    /**
     * True between onServiceConnected and onStop or onServiceDisconnected; onStart checks it with
     * serviceBinding so the player is not bound twice.
     */
    private boolean serviceBound = false;
    /**
     * Set when bindService is called and reset in onStop, so a bind that has not connected yet
     * still counts as active and still gets unbound.
     */
    private boolean serviceBinding = false;
    private boolean cacheBound;
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareInMenu = true;
    /**
     * Toggled on every run of the blink runnable; it decides whether the next run shows or hides
     * the current time label.
     */
    private boolean blinkOn = false;
    /**
     * Created with the looper of the thread that builds the activity, so callbacks from the track
     * info tasks post their dialog work back onto the activity's thread through it.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation captured at the end of onCreate.
     */
    private int lastRotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, or -1; whichever of
     * onServiceConnected or refreshList runs first with a playlist and a player plays it and
     * resets it to -1, so it plays at most once.
     */
    private int autoPlayTrack = -1;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private LocalBroadcastManager broadcastManager;
    /**
     * Connection to the player; onServiceConnected is where the screen and the player agree on
     * which playlist object is in use.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is this app's LocalBinder, so the AudioService instance is taken from it
            // directly rather than through IPC.
            audioService = (AudioService) ((LocalBinder) service).service.get();
            serviceBound = true;
            // Refreshes the seek bar, times, title and buttons now that audioService is set;
            // before this call updatePlaybackUi shows the disabled state.
            updatePlaybackUi();

            if (audioService != null) {
                // A player that is already paused on this playlist makes the current time label
                // blink at once, the same as a Paused broadcast would.
                if (isPlayingCurrentPlaylist() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                    if (blinkController != null) {
                        blinkController.start();
                    }
                }
            }

            if (currentPlaylist != null && audioService != null) {
                Playlist playlist = audioService.getPlaylist();
                // A player with no playlist or an empty one gets this screen's playlist, with
                // autoplay off, so it is ready for the next play intent.
                if (playlist == null || playlist.size() == 0) {
                    audioService.setPlaylist(currentPlaylist);
                    audioService.queueStart = 0;
                    audioService.setAutoPlay(false);
                } else {
                    // When the player already holds the same tracks, the screen adopts the
                    // player's instance so the list shows the player's current index and playback
                    // state instead of its own copy.
                    if (currentPlaylist.isSameAs(playlist)) {
                        currentPlaylist = playlist;
                        audioService.queueStart = 0;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(playlist);
                        }
                    }
                }
                // An auto-play track from the intent wins over a pending refresh; both flags are
                // cleared so the track does not start again from refreshList.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    refreshPending = false;
                } else {
                    if (refreshPending) {
                        playTrack(0);
                        refreshPending = false;
                    }
                }
            }

            // Modes are redrawn here because currentShuffleMode and currentRepeatMode can fall
            // back to the player's values, which are only reachable once it is bound.
            updateShuffleIndicator(currentShuffleMode());
            updateRepeatIndicator(currentRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps the last instance, so code that checks
            // audioService != null still uses it.
            serviceBound = false;
        }
    };
    /**
     * Connection to the audio cache service; while it is bound, cache actions call the service
     * directly instead of sending start intents.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioCacheService = (AudioCacheService) ((LocalBinder) service).service.get();
            cacheBound = true;
            // The current cache file is set first so that the merge that follows folds this
            // screen's own cache file into it; the screen's file is then deleted.
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.mergeAndDeleteCache("Audioplayer_1593095999_2d575e0b01_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // The download task is dropped together with the binding it depended on.
            cacheDownloadTask = null;
        }
    };
    private boolean needRefreshAction;
    private CacheDownloadTask cacheDownloadTask;
    /**
     * Each run flips the current time label between visible and invisible, so repeated runs make
     * it blink while playback is paused; stopBlink stops the controller and leaves the label
     * visible.
     */
    private BlinkController blinkController = new BlinkController(new Runnable() {
        @Override
        public void run() {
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
     * Each receiver field is null while unregistered; onStart registers only when null and onStop
     * sets it back to null, so a receiver is never registered twice.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Set when the refresh animation was requested before the options menu existed;
     * onCreateOptionsMenu starts the animation when it sees it, and it is saved in the instance
     * state.
     */
    private boolean startProgressWhenReady;
    /**
     * The refresh menu item, or null when the menu has not been created or needRefreshAction
     * removed the item.
     */
    private MenuItem refreshMenuItem;
    /**
     * True when the track arrays need expansion by the playlist manager; it decides whether
     * onRestart reloads and whether onStop saves the playlist.
     */
    private boolean playlistExpandable;
    /**
     * The playlist shown in the list; replaced whole when the playlist manager reports a loaded or
     * expanded playlist.
     */
    private Playlist currentPlaylist;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean retained;
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * True while the track info dialog is showing; it is saved across recreation and makes
     * onCreate ask for a fresh playlist load.
     */
    boolean showingTrackInfo;
    /**
     * Asks refreshList or onServiceConnected to start track 0; it is cleared in onCreate and after
     * it is acted on.
     */
    private boolean refreshPending;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * The trackInfo fields hold the text shown in the track info dialog; they are written by
     * fillTrackInfo and the task callbacks, read by onPrepareDialog and saved in the instance
     * state so the dialog survives recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    private View trackInfoView;
    /**
     * The item whose info is being fetched; it is non-null from the context menu choice until a
     * task callback, a cancel or onDestroy clears it, and it is saved so a recreated screen can
     * restart the fetch.
     */
    AudioItem trackInfoItem;
    /**
     * The running info task, kept so the progress dialog's cancel and onDestroy can cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Volatile because it is read from the task callback path; a live stream whose URL equals it
     * skips the metadata fetch in isNewHtml.
     */
    volatile String lastBad7Html;
    /**
     * Last text set by setTrackTitle, including the no-track text; updatePlaybackUi and the
     * receivers compare against it, and it is saved in the instance state.
     */
    private String statusText;

    /**
     * Wires the screen: inflates the controls, hooks up buttons and the list, restores saved
     * state, then picks the playlist path, and finally sets the volume stream, the banner ad, the
     * rotation and the control colors; the playlist step depends on the flags restored just before
     * it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1593095999_2d575e0b01_activity_title);
        // Passing -1 (View.NO_ID) as the inflated id keeps the inflated root's own id; a stub that
        // inflates to nothing is hidden.
        ViewStub v = (ViewStub) findViewById(R.id.music_controls);
        if (v != null) {
            v.setLayoutResource(R.layout.music_controls);
            v.setInflatedId(-1);
            View inflated = v.inflate();
            if (inflated == null) {
                v.setVisibility(View.GONE);
            }
        }

        // The play and pause buttons are cached in fields because updatePlayPauseButtons toggles
        // their visibility often; the null checks let an earlier lookup stand.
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

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Fixed size tells the RecyclerView that adapter changes do not change its own size, so
        // notifyDataSetChanged does not trigger a relayout of the list's bounds.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean restored = false;
        // restored becomes true when the dialog was showing or an info fetch was in progress;
        // either one makes the playlist load below ignore the cached file's age.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            restored = showingTrackInfo;

            lastBad7Html = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                restored = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // The saved status text is shown right away so the title does not flash back to its
            // default before the player connects.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // A recreated screen does not start the auto-play track again.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        refreshPending = false;
        // When the playlist manager is idle, this screen chooses: an expandable playlist is loaded
        // from the saved file and flagged for a refresh action, while a plain one is built from
        // the four resource arrays and shown at once.
        if (!Audioplayer_1593095999_2d575e0b01_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist
                    .needsExpansion(this,
                            R.array.Audioplayer_1593095999_2d575e0b01_track_types,
                            R.array.Audioplayer_1593095999_2d575e0b01_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A restored track info state forces a fresh load; otherwise a day-old file is accepted.
                long maxAge = (showingTrackInfo || restored)
                        ? 0L
                        : 86400000L;
                loadPlaylistFromFile(maxAge);
            } else {
                // The expander uses the same key, source and class name as expandPlaylist, so a
                // playlist built here and one built by the manager compare as the same playlist.
                Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
                pe.key = "Audioplayer_1593095999_2d575e0b01/playlist_68";
                pe = pe.withResources(this,
                        R.array.Audioplayer_1593095999_2d575e0b01_track_files,
                        R.array.Audioplayer_1593095999_2d575e0b01_track_titles,
                        R.array.Audioplayer_1593095999_2d575e0b01_track_descriptions,
                        R.array.Audioplayer_1593095999_2d575e0b01_track_types
                );
                pe.source = Playlist.PlaylistSource.AUTOMATIC;
                // Modes come from preferences first, so a newly built playlist starts with the
                // shuffle and repeat choice the user last made.
                pe.shuffleMode = currentShuffleMode();
                pe.repeatMode = currentRepeatMode();
                pe.className = getClass().getName();
                currentPlaylist = pe.build();
                refreshList();
            }
        } else {
            // While the manager is already loading or expanding, a fresh start recomputes the two
            // flags and a recreated screen keeps the values restored from the bundle; the
            // broadcast from the manager will deliver the playlist later.
            if (savedInstanceState == null) {
                needRefreshAction = Playlist
                        .needsExpansion(this,
                                R.array.Audioplayer_1593095999_2d575e0b01_track_types,
                                R.array.Audioplayer_1593095999_2d575e0b01_track_files);
                playlistExpandable = needRefreshAction;
            }
            if (Audioplayer_1593095999_2d575e0b01_PlaylistManager.isExpanding(this)) {
                // The menu does not exist yet, so this only marks the animation as pending;
                // onCreateOptionsMenu starts it.
                startRefreshAnimation();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 asks applyToolbarColors to take the control color from the toolbar theme, since no
        // swatch is known yet.
        applyToolbarColors(-1);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Shows share as an action button when shareInMenu is set, and keeps the refresh item only
     * when needRefreshAction is true, starting its animation if one was requested before the menu
     * existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareInMenu) {
            MenuItem item = menu.findItem(R.id.share);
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
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Builds dialog 2, the track info view, and dialog 3, the indeterminate progress shown while a
     * track info task runs; onPrepareDialog fills dialog 2 and starts the task for dialog 3.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 2: {
                LayoutInflater li = LayoutInflater.from(this);
                // The inflated view is kept in a field because onPrepareDialog fills it and
                // onSaveInstanceState reads its scroll position.
                trackInfoView = li.inflate(R.layout.audio_track_info, null);
                Dialog dialog = new android.support.v7.app.c.a_2(this)
                        .a(R.string.track_info_dialog_title)
                        .a(trackInfoView)
                        .a(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // Both closing paths clear showingTrackInfo so a later recreation
                                // does not reopen the dialog.
                                showingTrackInfo = false;
                            }
                        })
                        .a(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        })
                        .c();
                return dialog;
            }
            case 3: {
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog cancels the running task and drops the
                        // dialog, so a new request builds and prepares it again.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
                return dialog;
            }
        }
        return super.onCreateDialog(id);
    }

    /**
     * For id 2 it copies the stored strings into the dialog, hiding each section's heading,
     * divider and text when its value is empty; for id 3 it starts the task that fetches the info,
     * and the task's callback swaps dialog 3 for dialog 2.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    // An empty or null title shows the no-title text instead of a blank line.
                    String s = (trackInfoTitle != null && trackInfoTitle.length() > 0)
                            ? trackInfoTitle
                            : getString(R.string.track_has_no_title);
                    tv.setText(s);
                }
                View artistHead = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // The same three-view pattern repeats for artist, album, year, stream and
                // description: all three views become visible with text, or all three are GONE.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHead != null) {
                        artistHead.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artist != null) {
                        artist.setText(trackInfoArtist);
                        artist.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHead != null) {
                        artistHead.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artist != null) {
                        artist.setVisibility(View.GONE);
                    }
                }
                View albumHead = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHead != null) {
                        albumHead.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (album != null) {
                        album.setText(trackInfoAlbum);
                        album.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHead != null) {
                        albumHead.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (album != null) {
                        album.setVisibility(View.GONE);
                    }
                }
                View yearHead = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHead != null) {
                        yearHead.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (year != null) {
                        year.setText(trackInfoYear);
                        year.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHead != null) {
                        yearHead.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (year != null) {
                        year.setVisibility(View.GONE);
                    }
                }
                View shoutcastHead = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHead != null) {
                        shoutcastHead.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcast != null) {
                        shoutcast.setText(trackInfoShoutcast);
                        shoutcast.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHead != null) {
                        shoutcastHead.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcast != null) {
                        shoutcast.setVisibility(View.GONE);
                    }
                }
                View descHead = trackInfoView.findViewById(R.id.description_heading);
                View descLine = trackInfoView.findViewById(R.id.description_line);
                TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descHead != null) {
                        descHead.setVisibility(View.VISIBLE);
                    }
                    if (descLine != null) {
                        descLine.setVisibility(View.VISIBLE);
                    }
                    if (description != null) {
                        description.setText(trackInfoDescription);
                        description.setVisibility(View.VISIBLE);

                        // The scroll is posted so it runs after the description has been laid out;
                        // scrolling before layout would be clamped to a shorter height and the
                        // saved trackInfoScrollY would be lost.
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
                    if (descHead != null) {
                        descHead.setVisibility(View.GONE);
                    }
                    if (descLine != null) {
                        descLine.setVisibility(View.GONE);
                    }
                    if (description != null) {
                        description.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // The item is copied into a final local because the callbacks below still need it
            // after trackInfoItem has been cleared.
            final AudioItem button = trackInfoItem;
            if (button != null) {
                if (button.type.isLive()) {
                    // A live stream whose URL is the last one in lastBad7Html gets no network
                    // fetch and shows the dialog straight away with empty metadata.
                    boolean needHtml = isNewHtml(button.url);
                    if (needHtml) {
                        trackInfoItem = button;
                        StreamMetadataCallback shoutcastTaskCallback = new StreamMetadataCallback() {
                            @Override
                            public void setStreamMetadata(StreamMetadata metadata) {
                                showTrackInfo(button, metadata);
                            }
                        };
                        // The stream task calls setStreamMetadata, which goes through
                        // showTrackInfo to replace the progress dialog with the info dialog.
                        ShoutcastInfoTask task = new ShoutcastInfoTask(shoutcastTaskCallback);
                        trackInfoTask = task;
                        task.execute(new String[]{button.url});
                    } else {
                        showTrackInfo(button, StreamMetadata.empty());
                    }
                } else {
                    trackInfoItem = button;
                    TrackInfoCallback taskCallback = new TrackInfoCallback() {
                        @Override
                        public void setTrackInfo(Bitmap albumArt, final String artist, final String album,
                                final String year) {
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(3);
                                        // fillTrackInfo sets artist, album and year to empty
                                        // strings, so the task's values must be assigned after it,
                                        // as done here.
                                        fillTrackInfo(button, null);
                                        trackInfoArtist = artist;
                                        trackInfoAlbum = album;
                                        trackInfoYear = year;
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(2);
                                    }
                                });
                            }
                        }
                    };
                    // Asset tracks are opened through the asset manager with the playlist folder
                    // as prefix; for example folder music and url a.mp3 open music/a.mp3, while a
                    // null or empty folder opens the url as is.
                    if (button.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(taskCallback);
                        trackInfoTask = task;
                        try {
                            String fileName = button.url;
                            String folder = currentPlaylist != null ? currentPlaylist.folder : null;
                            if (folder != null && !"".equals(folder)) {
                                fileName = folder + "/" + fileName;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(fileName);
                            task.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException e) {
                            e.printStackTrace();

                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(3);
                                        fillTrackInfo(button, null);
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(2);
                                    }
                                });
                            }
                        }
                    } else {
                        FileTrackInfoTask task = new FileTrackInfoTask(taskCallback);
                        trackInfoTask = task;
                        task.execute(new String[]{button.url});
                    }
                }
            } else {
                // With no item to describe, the progress dialog is removed and a toast says no
                // info is available.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(3);
                            Toast.makeText(Audioplayer_1593095999_2d575e0b01.this, R.string.no_track_info_avail, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }
    }

    /**
     * Cancels any info task and drops the item and the player reference so neither outlives the
     * screen.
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

    /**
     * Checks the menu entries that match the current modes: any shuffle mode other than SEQUENTIAL
     * checks the on entry, and an unknown repeat mode leaves the off entry checked.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeItem != null) {
            SubMenu shuffleModeMenu = shuffleModeItem.getSubMenu();
            if (shuffleModeMenu != null) {
                Playlist.ShuffleMode sm = currentShuffleMode();
                MenuItem shuffleModeCheckItem =
                        shuffleModeMenu.findItem((sm == Playlist.ShuffleMode.SEQUENTIAL) ?
                                R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (shuffleModeCheckItem != null) {
                    shuffleModeCheckItem.setChecked(true);
                }
            }
        }

        MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeItem != null) {
            SubMenu repeatModeMenu = repeatModeItem.getSubMenu();
            if (repeatModeMenu != null) {
                Playlist.RepeatMode rm = currentRepeatMode();
                int checkedId = R.id.repeat_mode_off;
                switch (rm) {
                    case ALL_TRACKS:
                        checkedId = R.id.repeat_mode_all;
                        break;
                    case ONE_TRACK:
                        checkedId = R.id.repeat_mode_single;
                        break;
                    case OFF:
                    default:
                        break;
                }
                MenuItem repeatModeCheckItem = repeatModeMenu.findItem(checkedId);
                if (repeatModeCheckItem != null) {
                    repeatModeCheckItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Refresh saves the list position and asks the manager to expand the playlist again; the
     * shuffle cases leave handled false, so super also receives them, and the repeat cases count
     * as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Playlist.RepeatMode repeatMode;
        Playlist.ShuffleMode shuffleMode;
        boolean handled = false;
        String message;
        switch (item.getItemId()) {
            case R.id.refresh: {
                saveListState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            }
            case R.id.goto_current_track: {
                message = getString(R.string.no_current_track);
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off: {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, null);
                break;
            }
            case R.id.shuffle_mode_on: {
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode, null);
                break;
            }
            case R.id.repeat_mode_off: {
                if (currentPlaylist != null) {
                    repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (currentPlaylist != null) {
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (currentPlaylist != null) {
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            }
            // With a player track, the share text is the listening_to string formatted with the
            // current title, unless that title is the no-track text, followed by a space and the
            // URL for a remote item; without one it falls back to the local playlist's current
            // item.
            case R.id.share: {
                message = "";
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getCurrentTitle();
                    if (title != null && title.length() > 0
                            && !title.equals(getString(R.string.no_track))) {
                        message = getString(R.string.listening_to, title);
                    }
                    AudioItem current = audioService.getCurrentItem();
                    if (current != null && current.isRemote()) {
                        if (message.length() > 0) {
                            message += " ";
                        }
                        message += current.url;
                    }
                } else if (currentPlaylist != null && currentPlaylist.getCurrentIndex() != -1) {
                    AudioItem item1 = currentPlaylist.getCurrent();
                    message = buildNowPlayingText(item1);
                }

                String displayText = message;
                // An empty message is replaced by listening_to formatted with the app label, so
                // the share intent never carries empty text.
                if (displayText.length() == 0) {
                    displayText = getString(R.string.listening_to,
                            AppLabels.getLabel(this, labelIndex));
                }
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, displayText);
                startActivity(sendIntent);
                handled = true;
                break;
            }
            // Stop goes to the player as a start intent with its stop action; with no bound player
            // the item is still reported as handled.
            case R.id.stop: {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }
                handled = true;
                break;
            }
        }

        if (!handled) {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * 50 is the request code handleWriteSettings uses for the system write-settings screen; if the
     * permission was granted and a ringtone action is still pending, it continues with the storage
     * permission step, otherwise the pending action is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequest != -1 && pendingTrack != -1) {
                    handleWriteStorage(pendingRequest, pendingTrack);
                }
            } else {
                pendingRequest = -1;
                pendingTrack = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Saves the list position and playback details each time the screen leaves the front, and
     * clears retained.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListState();
        retained = false;
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Called only when the activity is being recreated for a configuration change, so retained
     * marks that case until the next onPause.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retained = true;
        return super.onRetainCustomNonConfigurationInstance();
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
     * Writes the same keys that onCreate reads back; the dialog's scroll position is taken from
     * the live view only while the dialog shows, otherwise the last stored value is written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBad7Html);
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

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Request codes 1 to 3 come from handleWriteStorage and map to ringtone types 1, 2 and 4; a
     * denied or empty result does nothing, and the pending request is cleared in every case,
     * including codes passed to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrack, 1);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrack, 2);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrack, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequest = -1;
        pendingTrack = -1;
    }

    /**
     * Coming back to an expandable playlist, an EXPANDED status from the manager triggers a new
     * expansion and a SAVED status reloads the file, accepting one up to a day old (86,400,000
     * ms).
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.onRestart();
            PlaylistStatus status = Audioplayer_1593095999_2d575e0b01_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylistFromFile(86400000L);
            }
        }
    }

    /**
     * Binds the player with its START action unless bound or binding, then registers the player,
     * ringtone and playlist manager receivers for their actions, and finally refreshes the
     * controls from whatever state is known.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;

            Intent bindIntent = new Intent("com.ixlerel.dev6373.app802892.audio.action.START", null,
                    this, AudioService.class);
            bindIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);

            bindService(bindIntent, playerConnection, Context.BIND_AUTO_CREATE);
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
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_2d575e0b01.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_2d575e0b01.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_2d575e0b01.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_2d575e0b01.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_2d575e0b01.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        updatePlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache sync, unbinds the player, unregisters the receivers and drops cached views.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable) {
            boolean expanding = Audioplayer_1593095999_2d575e0b01_PlaylistManager.isSavingOrExpanding(this);
            if (!expanding) {
                savePlaylist();
            }
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // A bind still pending is unbound too. serviceBinding is reset here, so the next onStart
        // binds again.
        if (serviceBound || serviceBinding) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Clearing trackTitleView makes the next updatePlaybackUi take the title from the player
        // again, and clearing seekBar ends the progressUpdater loop, which stops rescheduling when
        // the field is null.
        trackTitleView = null;
        seekBar = null;

        stopRefreshAnimation();
    }

    /**
     * Control buttons either send an action intent to the player or, when the player is not on
     * this playlist, move the local playlist and redraw the list.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        String name;
        String label;
        switch (view.getId()) {
            case R.id.play: {
                // The player gets this playlist before the play intent, so the track index in the
                // intent refers to this screen's list; without a playlist index 0 is sent.
                if (audioService != null) {
                    audioService.setPlaylist(currentPlaylist);
                    audioService.queueStart = 0;
                    Intent playIntent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    int trackIndex = (currentPlaylist != null)
                            ? currentPlaylist.getCurrentIndex() : 0;
                    playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", trackIndex);
                    playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                    startService(playIntent);

                    name = getEventName();
                    label = getActivityTitleForAnalytics();
                }
                break;
            }
            case R.id.pause: {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass()));
                }
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }
                break;
            }
            case R.id.prev: {
                // When the player is on this playlist, previous and next go to the player;
                // otherwise only the highlighted track in the local playlist moves, and no
                // playback starts.
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(audioService.getPrevAction(), null,
                            this, audioService.getClass()));
                } else {
                    if (currentPlaylist != null) {
                        currentPlaylist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
            case R.id.next: {
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass()));
                } else {
                    if (currentPlaylist != null) {
                        currentPlaylist.advance(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
            case R.id.indicator_shuffle: {
                // The shuffle button toggles between SEQUENTIAL and SHUFFLE and shows a toast
                // naming the new state.
                if (currentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
                break;
            }
            case R.id.indicator_repeat: {
                // The repeat button cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a
                // toast for each step.
                Playlist.RepeatMode mode = currentRepeatMode();
                switch (mode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
                break;
            }
        }
    }

    /**
     * A row tap plays that row; negative positions are ignored.
     */
    @Override
    public void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        String name;
        String label;

        playTrack(position);

        name = getEventName();
        label = getActivityTitleForAnalytics();
    }

    /**
     * Every entry uses the track position as its item id and a group number as its action: 6 track
     * info, 1 ringtone, 2 notification sound, 3 alarm sound and 4 share; the ringtone entry also
     * needs a device with a phone radio.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, int position) {
        if (currentPlaylist != null && currentPlaylist.isValidIndex(position)) {
            AudioItem item = currentPlaylist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed) {
                if (hasPhoneService()) {
                    menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
                }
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
     * The item id is the track position and the group id selects the action; an id of
     * AdapterView.INVALID_POSITION (-1) or an unknown group goes to super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem receivedItem) {
        int position = receivedItem.getItemId();
        if (position == AdapterView.INVALID_POSITION) {
            return super.onContextItemSelected(receivedItem);
        }

        String message;
        int group = receivedItem.getGroupId();
        switch (group) {
            // Groups 1 to 3 first need permission to write system settings; if that is missing,
            // handleWriteSettings asks for it and onActivityResult resumes with the storage step.
            case 1: {
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        handleWriteStorage(1, position);
                    } else {
                        handleWriteSettings(1, position);
                    }
                }
                break;
            }
            case 2: {
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        handleWriteStorage(2, position);
                    } else {
                        handleWriteSettings(2, position);
                    }
                }
                break;
            }
            case 3: {
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        handleWriteStorage(3, position);
                    } else {
                        handleWriteSettings(3, position);
                    }
                }
                break;
            }
            case 4: {
                if (shareAllowed) {
                    // Share builds the text for the chosen row, not for the track that is playing.
                    Intent shareIntent = null;
                    if (currentPlaylist != null) {
                        AudioItem item = currentPlaylist.getItem(position);
                        if (item != null) {
                            message = buildNowPlayingText(item);
                            if (message.length() == 0) {
                                message = getString(R.string.listening_to,
                                        AppLabels.getLabel(this, labelIndex));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                        } else {
                            message = getString(R.string.error_could_not_get_selected_item);
                            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        message = getString(R.string.error_no_playlist);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            }
            // Track info stores the item and shows the progress dialog; onPrepareDialog then
            // starts the fetch for that item.
            case 6: {
                if (currentPlaylist != null) {
                    AudioItem item = currentPlaylist.getItem(position);
                    if (item != null) {
                        trackInfoItem = item;
                        showDialog(3);
                    }
                }
                break;
            }
            case 11: {
                if (currentPlaylist != null) {
                    AudioItem selectedItem = currentPlaylist.getItem(position);
                    if (selectedItem != null) {
                        // Group 11 downloads a cacheable, non-live track and plays it when the
                        // download ends: the play intent, with the playlist id, manager prefix,
                        // title and a pending load intent, is wrapped in a PendingIntent that the
                        // cache service fires on completion.
                        if (selectedItem.isCacheable() && !selectedItem.type.isLive()) {
                            // Each PendingIntent gets its own request code from
                            // RequestCodeGenerator, because with flags 0 an equal intent under the
                            // same code would return the existing PendingIntent instead of a new
                            // one.
                            int requestCode = RequestCodeGenerator.next();
                            Playlist playlist = currentPlaylist;
                            String title = selectedItem.title;
                            Intent playIntent = new Intent("com.ixlerel.dev6373.app802892.audio.action.PLAY",
                                    null, this, AudioService.class);
                            playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", position);
                            playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                            if (playlist != null) {
                                playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_ID",
                                        playlist.id);
                            }
                            playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_MANAGER_PREFIX",
                                    Audioplayer_1593095999_2d575e0b01_PlaylistManager.getPrefix());
                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TITLE", title);
                            }
                            Intent loadIntent = Audioplayer_1593095999_2d575e0b01_PlaylistManager.getLoadIntent(this,
                                    "Audioplayer_1593095999_2d575e0b01_playlist.json");
                            playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, RequestCodeGenerator.next(), loadIntent, 0));
                            PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                            if (pendingIntent != null) {
                                // A bound cache service is called directly; otherwise the same
                                // download is requested through a DOWNLOAD start intent carrying
                                // the URL, the autoplay flag and the play PendingIntent.
                                if (audioCacheService != null) {
                                    audioCacheService.download(selectedItem.url, false, true, pendingIntent);
                                } else {
                                    Intent cacheIntent = new Intent(
                                            "com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI",
                                            selectedItem.url);
                                    cacheIntent.putExtra(
                                            "com.ixlerel.dev6373.app802892.extra.AUTOPLAY", true);
                                    cacheIntent.putExtra(
                                            "com.ixlerel.dev6373.app802892.extra.AUTOPLAY_INTENT", pendingIntent);
                                    startService(cacheIntent);
                                }

                                String name = getEventName();
                                String label = getActivityTitleForAnalytics();
                            } else {
                                message = getString(R.string.error_unable_to_start_audio_service);
                                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                break;
            }
            case 12: {
                if (currentPlaylist != null) {
                    AudioItem selectedItem = currentPlaylist.getItem(position);
                    if (selectedItem != null) {
                        // Group 12 queues a download with no playback afterwards, again directly
                        // or through a start intent.
                        if (selectedItem.isCacheable() && !selectedItem.type.isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.requestDownload(selectedItem.url);
                            } else {
                                Intent cacheIntent = new Intent(
                                        "com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI",
                                        selectedItem.url);
                                cacheIntent.putExtra(
                                        "com.ixlerel.dev6373.app802892.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            }
                        }
                    }
                }
                break;
            }
            case 13: {
                // Group 13 cancels a download and works only while the cache service is bound.
                if (currentPlaylist != null && audioCacheService != null) {
                    AudioItem selectedItem = currentPlaylist.getItem(position);
                    if (selectedItem != null) {
                        audioCacheService.cancelDownload(selectedItem.url);
                    }
                }
                break;
            }
            case 14:
            case 15: {
                playTrack(position);

                String name = getEventName();
                String label = getActivityTitleForAnalytics();

                break;
            }
            case 16: {
                // Pause and stop act only when the player holds this playlist and the chosen
                // position can play; both turn autoplay off before sending the intent.
                boolean canPause = audioService != null
                        && currentPlaylist != null
                        && currentPlaylist.isSameAs(audioService.getPlaylist())
                        && currentPlaylist.canPlay(position);
                if (canPause) {
                    audioService.queueStart = 0;
                    audioService.setAutoPlay(false);
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(pauseIntent);
                }
                break;
            }
            case 17: {
                boolean canStop = audioService != null
                        && currentPlaylist != null
                        && currentPlaylist.isSameAs(audioService.getPlaylist())
                        && currentPlaylist.canPlay(position);
                if (canStop) {
                    audioService.queueStart = 0;
                    audioService.setAutoPlay(false);
                    Intent stopIntent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());

                    startService(stopIntent);
                }
                break;
            }
            case 18: {
                boolean success = false;
                if (audioService != null && currentPlaylist != null) {
                    // Rewind seeks the player to 0 when it plays this playlist and resets the
                    // cached size of that file to 0; otherwise it only resets the size, which
                    // needs the cache service. The list is redrawn only when one of these
                    // happened.
                    boolean canRewind = currentPlaylist
                            .isSameAs(audioService.getPlaylist())
                            && currentPlaylist.canPlay(position);
                    if (canRewind) {
                        audioService.queueStart = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setItemSize(currentPlaylist.getFileName(position), 0);
                        }
                        success = true;
                    } else {
                        if (audioCacheService != null) {
                            audioCacheService.setItemSize(currentPlaylist.getFileName(position), 0);
                            success = true;
                        }
                    }
                    if (success) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            case 19: {
                // Group 19 deletes the cached file for the row, directly or through a DELETE start
                // intent.
                if (currentPlaylist != null) {
                    AudioItem selectedItem = currentPlaylist.getItem(position);
                    if (selectedItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCache(selectedItem.url);
                        } else {
                            Intent cacheIntent = new Intent(
                                    "com.ixlerel.dev6373.app802892.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI",
                                    selectedItem.url);
                            startService(cacheIntent);
                        }
                    }
                }
                break;
            }
            default:
                return super.onContextItemSelected(receivedItem);
        }

        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1593095999_2d575e0b01_activity_title);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return activityHelper.isParentReachable(this, "material");
    }

    /**
     * A color of -1 means the swatch gave no toolbar color, so the controls' background is left as
     * it was; the complementary value is passed on in either case.
     */
    @Override
    protected void onToolbarSwatchReady(int color, int complementary) {
        if (color != -1) {
            toolbarColor = color;

            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }

        applyToolbarColors(complementary);
    }

    /**
     * -1 takes the active color from the control color of the toolbar theme, and any other value
     * uses the swatch's complementary color; the inactive color is then derived from the active
     * one through the same theme.
     */
    private void applyToolbarColors(int complementary) {
        if (complementary == -1) {
            int complementaryOverlayThemeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (complementaryOverlayThemeResId != 0) {
                activeColor = ThemeUtils.getControlColor(
                        ThemeUtils.themedContext(this, complementaryOverlayThemeResId));
            }
        } else {
            activeColor = complementary;
        }

        inactiveColor = activeColor;

        int adjustedComplementary = activeColor;

        int themeResourceId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (themeResourceId != 0) {
            inactiveColor = ThemeUtils.getInactiveColor(ThemeUtils.themedContext(this, themeResourceId),
                    adjustedComplementary);
        }

        // Buttons and time labels get the active color, while shuffle and repeat start inactive
        // until updateShuffleIndicator and updateRepeatIndicator set their mode colors.
        ImageView banner = (ImageView) findViewById(R.id.play);
        if (banner != null) {
            banner.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        banner = (ImageView) findViewById(R.id.pause);
        if (banner != null) {
            banner.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        TextView text = (TextView) findViewById(R.id.track_title);
        if (text != null) {
            text.setTextColor(activeColor);
        }

        text = (TextView) findViewById(R.id.time_current);
        if (text != null) {
            text.setTextColor(activeColor);
        }

        banner = (ImageView) findViewById(R.id.prev);
        if (banner != null) {
            banner.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        banner = (ImageView) findViewById(R.id.next);
        if (banner != null) {
            banner.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        banner = (ImageView) findViewById(R.id.indicator_shuffle);
        if (banner != null) {
            banner.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        banner = (ImageView) findViewById(R.id.indicator_repeat);
        if (banner != null) {
            banner.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        text = (TextView) findViewById(R.id.time_total);
        if (text != null) {
            text.setTextColor(activeColor);
        }
    }

    /**
     * Builds listening_to text from a title and any of artist, album and year in brackets; for
     * example title Song, artist A and year Y give Song (A, Y), album B and year Y give Song (B,
     * Y), and year Y alone gives Song (Y).
     */
    private String buildNowPlayingText(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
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
                // Remote items add a space and their URL after the title; an item with no title
                // uses the URL alone, and an item with neither yields listening_to formatted with
                // an empty string.
                text = item.isRemote() ? (title.length() > 0 ? title + " " : title) + item.url : title;
            } else {
                String url = item.url;
                if (url != null && url.length() > 0) {
                    text = item.url;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Records the request, then either asks for external storage write permission, showing a
     * rationale dialog first when the system says one is due, or goes straight to setRingtone when
     * it is already granted.
     */
    private void handleWriteStorage(int request, int track) {
        pendingRequest = request;
        pendingTrack = track;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The pending request doubles as the permission request
                                        // code, so onRequestPermissionsResult can tell which
                                        // ringtone type was asked for.
                                        ActivityCompat.requestPermissions(Audioplayer_1593095999_2d575e0b01.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequest);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingRequest = -1;
                                        pendingTrack = -1;
                                        break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                pendingRequest = -1;
                                pendingTrack = -1;
                            }
                        });
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request);
            return;
        }
        // Request codes 1, 2 and 3 map to ringtone types 1, 2 and 4.
        switch (request) {
            case 1:
                setRingtone(track, 1);
                break;
            case 2:
                setRingtone(track, 2);
                break;
            case 3:
                setRingtone(track, 4);
                break;
            default:
                break;
        }
        pendingRequest = -1;
        pendingTrack = -1;
    }

    /**
     * Records the request and asks the user to open the system screen that grants this package
     * permission to write settings; the answer comes back through onActivityResult with code 50.
     */
    private void handleWriteSettings(int request, int track) {
        pendingRequest = request;
        pendingTrack = track;
        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev6373.app802892"));
                                startActivityForResult(intent, 50);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequest = -1;
                                pendingTrack = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        pendingRequest = -1;
                        pendingTrack = -1;
                    }
                });
    }

    /**
     * The same listener is passed twice and tells the two buttons apart by its which argument; the
     * cancel listener clears the pending request when the dialog is dismissed.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener,
            DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.c.a_2(this).b(message).a(listener).b(listener).a(cancelListener).c().show();
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * track is not live and, for type 1, that the device has a phone radio; each failure shows its
     * own toast and returns.
     */
    private void setRingtone(int index, int type) {
        if (isExternalStorageMounted()) {
            if (currentPlaylist != null) {
                AudioItem item;
                if (currentPlaylist.isValidIndex(index)) {
                    item = currentPlaylist.getItem(index);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.type.isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasPhoneService() && type == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The track, the playlist folder and the type go to SetRingtoneService; its
                    // outcome is broadcast as RINGTONE_SET or ERROR to SetRingtoneReceiver.
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_FOLDER",
                            currentPlaylist.folder);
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
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Only types 1, 2 and 4 have names; any other value throws IllegalArgumentException, so
     * callers pass only those three.
     */
    private String getRingtoneTypeName(int type) {
        int resId;
        switch (type) {
            case 1:
                resId = R.string.ringtone;
                break;
            case 2:
                resId = R.string.notification_sound;
                break;
            case 4:
                resId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
        }
        return getString(resId);
    }

    /**
     * Asks the manager to load the saved playlist file if it is no older than maxAge milliseconds,
     * where 0 demands a fresh load; the manager answers with PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylistFromFile(long maxAge) {
        Intent intent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_2d575e0b01.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1593095999_2d575e0b01_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME",
                "Audioplayer_1593095999_2d575e0b01_playlist.json");
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Hands the manager an empty template playlist and the four resource array ids, asking it to
     * expand them, save the result to the playlist file and broadcast PLAYLIST_EXPANDED; the
     * refresh animation runs until that or an ERROR_EXPANDING broadcast.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_2d575e0b01.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1593095999_2d575e0b01_PlaylistManager.class);
        Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
        pe.key = "Audioplayer_1593095999_2d575e0b01/playlist_68";
        pe.source = Playlist.PlaylistSource.AUTOMATIC;
        pe.shuffleMode = currentShuffleMode();
        pe.repeatMode = currentRepeatMode();
        pe.className = getClass().getName();
        // The template goes through a static setter before the intent is sent, so it is in place
        // when the manager handles the EXPAND action.
        Audioplayer_1593095999_2d575e0b01_PlaylistManager.setPlaylist(pe.build());
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1593095999_2d575e0b01_track_files);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1593095999_2d575e0b01_track_titles);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1593095999_2d575e0b01_track_descriptions);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1593095999_2d575e0b01_track_types);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME",
                "Audioplayer_1593095999_2d575e0b01_playlist.json");
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_2d575e0b01.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1593095999_2d575e0b01_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME",
                "Audioplayer_1593095999_2d575e0b01_playlist.json");
        // The playlist to save is also passed through the static setter, not in the intent, and
        // must be set before startService.
        Audioplayer_1593095999_2d575e0b01_PlaylistManager.setPlaylist(currentPlaylist);
        startService(intent);
    }

    /**
     * Creates the adapter once and later only swaps its playlist, then restores the saved scroll
     * position and decides whether to start a track.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, currentPlaylist,
                    R.layout.audio_list_row_audioplayer_1593095999_2d575e0b01));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(currentPlaylist);
            }
        }
        restoreListPosition();
        if (currentPlaylist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = currentPlaylist.isSameAs(audioService.getPlaylist());
                // && binds tighter than ||, so a track starts when the player is stopped, or when
                // it is paused on a different playlist; a player paused on this playlist or
                // already playing is left alone.
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // Without an auto-play track or a pending refresh nothing more happens, and
                // refreshPending keeps its value.
                if (!refreshPending) {
                    return;
                }
                boolean samePlaylist = currentPlaylist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(0);
                }
            }
            refreshPending = false;
        }
    }

    // Carries the player's current position and state over to a freshly loaded playlist.
    private void mergePlaylist(Playlist playlist) {
        // Hands a freshly loaded playlist to the player; a player playlist with different tracks
        // keeps its own, while one with the same tracks passes its current index and playback
        // state to the new playlist before the player takes it.
        if (audioService != null && playlist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.isVerbose();
                if (!servicePlaylist.isEqualTo(currentPlaylist)) {
                    if (!servicePlaylist.isSameAs(playlist)) {
                        return;
                    }
                    // The player's index is trusted only if its item still matches the item the
                    // player is on; otherwise the item is looked up in the new playlist, first as
                    // an item and then by URL. For example a player on index 5 whose item now sits
                    // at 3 sets index 3.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = playlist.indexOf(current);
                            if (index == -1) {
                                index = playlist.indexOfUrl(current.url);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one outside the new playlist leaves its current index as
                    // it was.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                playlist.playbackState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(playlist);
            audioService.queueStart = 0;
        }
    }

    /**
     * SEQUENTIAL shows the shuffle icon in the inactive color, SHUFFLE keeps the current icon and
     * uses the active color, and any other mode falls back to the inactive look.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            int color;
            switch (mode) {
                case SEQUENTIAL:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = inactiveColor;
                    break;
                case SHUFFLE:
                    color = activeColor;
                    break;
                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Sets the mode on the local playlist and the player's playlist, reshuffling each in SHUFFLE
     * mode, then redraws the indicator, persists the mode and shows the message if one is given.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (currentPlaylist != null) {
            currentPlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                currentPlaylist.shuffle();
            }
        }
        Playlist playlist;
        if (audioService != null) {
            playlist = audioService.getPlaylist();
        } else {
            playlist = null;
        }
        if (playlist != null) {
            playlist.shuffleMode = mode;
            // The player's playlist is shuffled only when it is a different object from
            // currentPlaylist, so one shared instance is not shuffled twice.
            if (mode == Playlist.ShuffleMode.SHUFFLE
                    && (currentPlaylist == null || !playlist.isSameInstance(currentPlaylist))) {
                playlist.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Stored as the enum name under PLAYLIST_MODE, the key savedShuffleMode reads back
                // with valueOf.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * OFF uses the repeat icon in the inactive color and ONE_TRACK switches to the repeat-one icon
     * in the active color.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
            int color;
            switch (mode) {
                case OFF:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = inactiveColor;
                    break;
                case ONE_TRACK:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = activeColor;
                    break;
                case ALL_TRACKS:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(ThemeUtils.getColor(this, R.attr.colorPrimary));
                    color = activeColor;
                    break;
                default:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The player gets the mode first, then the local playlist, the indicator and the preferences
     * under REPEAT_MODE; the toast is shown only for a non-empty message.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (currentPlaylist != null) {
            currentPlaylist.repeatMode = mode;
        }
        updateRepeatIndicator(mode);
        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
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
     * One Toast is created and reused, so rapid taps replace its text instead of queueing several
     * toasts.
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

    /**
     * One private preferences file holds the REPEAT_MODE and PLAYLIST_MODE keys written by
     * setRepeatMode and setShuffleMode.
     */
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences("com.ixlerel.dev6373.app802892.AudioActivity", MODE_PRIVATE);
    }

    /**
     * savedRepeatMode returns OFF when the key is missing, so the playlist, player and OFF
     * fallbacks apply only when getAudioPreferences returns null.
     */
    private Playlist.RepeatMode currentRepeatMode() {
        Playlist.RepeatMode mode = savedRepeatMode();
        if (mode == null) {
            if (currentPlaylist != null) {
                mode = currentPlaylist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same order as currentRepeatMode: preferences first, defaulting to SEQUENTIAL, then the
     * playlist, the player and finally SEQUENTIAL.
     */
    private Playlist.ShuffleMode currentShuffleMode() {
        Playlist.ShuffleMode mode = savedShuffleMode();
        if (mode == null) {
            if (currentPlaylist != null) {
                mode = currentPlaylist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * valueOf throws IllegalArgumentException if the stored string is not a RepeatMode name; only
     * setRepeatMode writes this key in the shown code.
     */
    private Playlist.RepeatMode savedRepeatMode() {
        SharedPreferences preferences = getAudioPreferences();
        return preferences != null
                ? Playlist.RepeatMode.valueOf(preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()))
                : null;
    }

    private Playlist.ShuffleMode savedShuffleMode() {
        SharedPreferences preferences = getAudioPreferences();
        return preferences != null
                ? Playlist.ShuffleMode.valueOf(preferences.getString("PLAYLIST_MODE",
                        Playlist.ShuffleMode.SEQUENTIAL.name()))
                : null;
    }

    /**
     * Uses the activity's own preferences file, separate from the audio preferences, and scrolls
     * to the index saveListState stored, or to 0 if none.
     */
    private void restoreListPosition() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            int index = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * When no row is fully visible the position -1 is stored as 0; playback state and current
     * index are saved only when a playlist exists.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == -1) {
                firstVisible = 0;
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisible);
                    if (currentPlaylist != null) {
                        editor.putString("playerState", currentPlaylist.playbackState.name());
                        editor.putInt("currentTrack", currentPlaylist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * True only when the player is known and holds a playlist with the same tracks as this
     * screen's; most controls and the player receiver are gated on it.
     */
    private boolean isPlayingCurrentPlaylist() {
        return audioService != null && currentPlaylist != null && currentPlaylist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Below Android M there is no separate write-settings permission, so it is treated as granted.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE reports a device
     * without one.
     */
    private boolean hasPhoneService() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Starts the refresh item's animation, or marks it pending when the menu is not built yet; the
     * flag is saved in the instance state and checked by onCreateOptionsMenu.
     */
    private void startRefreshAnimation() {
        boolean pending;
        if (refreshMenuItem != null) {
            android.support.v4.view.g.b(refreshMenuItem);
            pending = false;
        } else {
            // The menu is not created yet; start once it is.
            pending = true;
        }
        startProgressWhenReady = pending;
    }

    /**
     * Clears the pending flag too, so a menu created later does not start an animation that was
     * already stopped.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.g.a(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * False when the cache service is not bound or the path is null or empty; otherwise it checks
     * the file at the cache service's path on disk.
     */
    private boolean cachedFileExists(String path) {
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getCacheFilePath(path)).exists();
    }

    /**
     * The label is looked up on first use and cached; a missing view is skipped quietly.
     */
    private void setCurrentTime(String currentTimeString) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTimeString);
        }
    }

    private void setCurrentTimeTotal(String totalTimeString) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTimeString);
        }
    }

    /**
     * statusText is updated even when the view is missing, so the saved and compared title stays
     * in step with what would be shown.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Sets the local index, then sends a play intent only if the adapter has an item at that index
     * and the player is known; the player gets this playlist first so the index refers to it.
     */
    private void playTrack(int trackIndex) {
        if (currentPlaylist != null) {
            currentPlaylist.setCurrentIndex(trackIndex);
        }

        AudioItem item = null;
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            item = (AudioItem) adapter.getItem(trackIndex);
        }

        if (item != null && audioService != null) {
            audioService.setPlaylist(currentPlaylist);
            audioService.queueStart = 0;
            audioService.setAutoPlay(false);

            Intent playIntent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
            playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", trackIndex);

            startService(playIntent);

            // Clearing the cached title view makes the next updatePlaybackUi reload the title from
            // the player.
            trackTitleView = null;

            // If the binding was lost, the play intent also serves to bind again; otherwise the
            // controls refresh at once.
            if (!serviceBound) {
                serviceBinding = true;

                bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Enables the seek bar only when the player is on this playlist, fills position, duration and
     * title from it and starts the one-second progress loop while playing; in any other case it
     * resets the controls to the no-track state.
     */
    private void updatePlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {

            boolean enable = (audioService != null) && isPlayingCurrentPlaylist();
            if (enable) {
                seekBar.setEnabled(true);
                boolean hasTrack = audioService.hasTrack();
                if (hasTrack) {
                    seekBar.setMax(audioService.getDuration());

                    // The title is taken from the player when the view was just reset, nothing was
                    // shown, or the no-track text is showing.
                    if (trackTitleView == null || statusText == null
                            || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getCurrentTitle());
                    }
                    int currentPosition;
                    String formattedTime = "0:00";
                    currentPosition = audioService.getPosition();
                    // A position or duration of -1 means the player has none yet, shown as 0:00
                    // with progress 0.
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        formattedTime = TimeFormatter.format(currentPosition);
                    } else {
                        seekBar.setProgress(0);
                    }
                    setCurrentTime(formattedTime);

                    currentPosition = audioService.getDuration();
                    formattedTime = "0:00";
                    if (currentPosition != -1) {
                        formattedTime = TimeFormatter.format(currentPosition);
                    }
                    setCurrentTimeTotal(formattedTime);

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only drags by the user seek the player, and only while it plays this
                        // playlist; the time label follows the thumb in any case.
                        if (fromUser && audioService != null) {
                            if (isPlayingCurrentPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                updatePlayPauseButtons(audioService.isPlaying());

            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);

                updatePlayPauseButtons(false);

                setCurrentTime("0:00");
                setCurrentTimeTotal("0:00");

                setTrackTitle(getString(R.string.no_track));
                stopBlink();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Exactly one of play and pause is visible; pause shows only when the player is playing and is
     * on this playlist.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        isPlaying = isPlaying && isPlayingCurrentPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stops the blink and leaves the time label visible, since the blink may have stopped it while
     * hidden.
     */
    private void stopBlink() {
        if (blinkController != null && currentTimeView != null) {
            blinkController.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the task and item at once, then on the handler swaps the progress dialog for the info
     * dialog with the fetched metadata and scroll reset to the top.
     */
    private void showTrackInfo(final AudioItem item, final StreamMetadata metadata) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    fillTrackInfo(item, metadata);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(item.url);
                }
            });
        }
    }

    /**
     * With real metadata the title is the item title, two line breaks and the stream title, and
     * the stream block lists status, current and unique listeners, peak, maximum and bitrate on
     * separate lines; artist, album and year are always reset to empty.
     */
    private void fillTrackInfo(AudioItem item, StreamMetadata metadata) {
        String shoutcast;
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            trackInfoTitle = metadata.getStreamTitle().length() > 0
                    ? item.title + newline + newline + metadata.getStreamTitle()
                    : item.title;
            shoutcast = new StringBuilder()
                    .append(getString(metadata.status != 0
                            ? R.string.metadata_status_online
                            : R.string.metadata_status_offline)).append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            metadata.currentListeners, metadata.uniqueListeners)).append(newline)
                    .append(getString(R.string.metadata_peak_listeners, metadata.peakListeners)).append(newline)
                    .append(getString(R.string.metadata_max_listeners, metadata.maxListeners)).append(newline)
                    .append(getString(R.string.metadata_bitrate, metadata.bitrate)).toString();
        } else {
            trackInfoTitle = item.title;
            shoutcast = "";
        }
        trackInfoShoutcast = shoutcast;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Gives audio_event, the lower-cased activity type with an _event suffix.
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * False for a null URL or one equal to lastBad7Html; any other URL counts as new and gets its
     * metadata fetched.
     */
    private boolean isNewHtml(String url) {
        return (url != null) && !url.equals(lastBad7Html);
    }

    /**
     * Applies the playlist manager's results to this screen: a loaded or expanded playlist
     * replaces currentPlaylist, a missing file starts an expansion, and an expansion error stops
     * the refresh animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_2d575e0b01.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Whether the player was on the old playlist, or had none, is captured before
                // currentPlaylist is replaced, because the comparison must use the old playlist.
                boolean reloadSameAsPlaying = (audioService != null) && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSameAs(currentPlaylist));
                Playlist.RepeatMode repeatMode = currentRepeatMode();
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                Playlist playlistFromFile =
                        Audioplayer_1593095999_2d575e0b01_PlaylistManager.getCurrentPlaylist();
                if (playlistFromFile != null) {
                    currentPlaylist = playlistFromFile;
                    // The saved modes are laid over the loaded playlist so the file cannot
                    // override the user's latest shuffle and repeat choice.
                    currentPlaylist.repeatMode = repeatMode;
                    currentPlaylist.shuffleMode = shuffleMode;
                    mergePlaylist(currentPlaylist);
                    refreshList();
                    updateShuffleIndicator(currentShuffleMode());
                    updateRepeatIndicator(currentRepeatMode());
                    // The loaded playlist, now merged with the player's position, is written back
                    // to the file.
                    savePlaylist();
                    if (reloadSameAsPlaying) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.queueStart = 0;
                    }
                    updatePlaybackUi();
                    if (audioService != null) {
                        // A player already paused on this playlist makes the time label blink, as
                        // in onServiceConnected.
                        if (isPlayingCurrentPlaylist() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                            if (blinkController != null) {
                                blinkController.start();
                            }
                        }
                    }
                }
            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_2d575e0b01.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                expandPlaylist();
            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_2d575e0b01.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // Same as the loaded case but without saving here, since the expand request
                // already asked the manager to save; the refresh animation stops even when no
                // playlist came back.
                boolean reloadSameAsPlaying = (audioService != null) && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSameAs(currentPlaylist));
                Playlist.RepeatMode repeatMode = currentRepeatMode();
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                Playlist playlistFromFile =
                        Audioplayer_1593095999_2d575e0b01_PlaylistManager.getCurrentPlaylist();
                if (playlistFromFile != null) {
                    currentPlaylist = playlistFromFile;
                    currentPlaylist.repeatMode = repeatMode;
                    currentPlaylist.shuffleMode = shuffleMode;
                    mergePlaylist(currentPlaylist);
                    refreshList();
                    updateShuffleIndicator(currentShuffleMode());
                    updateRepeatIndicator(currentRepeatMode());
                    if (reloadSameAsPlaying) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.queueStart = 0;
                    }
                }

                stopRefreshAnimation();
            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_2d575e0b01.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_2d575e0b01.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String statusString = intent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // valueOf turns the status extra into a PlaylistStatus; only ERROR_EXPANDING
                    // changes the screen.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                        default:
                            break;
                    }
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
     * Mirrors the player's broadcasts in the controls, but only while the player is on this
     * playlist; any other playlist's events are ignored.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlayingCurrentPlaylist()) {
                return;
            }

            if ("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.STATE");
                int playerType = intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);

                // Preparing shows the new title, the pause button and a zero position; Playing
                // refreshes everything; Paused shows play and starts the blink; Stopped resets the
                // position and clears the title.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);
                switch (state) {
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getCurrentTitle());
                        }

                        updatePlayPauseButtons(true);

                        stopBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    case Playing:
                        updatePlaybackUi();

                        updatePlayPauseButtons(true);

                        stopBlink();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);

                        if (blinkController != null) {
                            blinkController.start();
                        }
                        break;
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");

                        updatePlayPauseButtons(false);

                        stopBlink();

                        // A stopped player blanks the title, but leaves the no-track text in
                        // place.
                        if (statusText != null
                                && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }

                // The list is redrawn after each state change so rows show the new playback state.
                RecyclerView.Adapter adapter =
                        recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED".equals(action)) {
                int currentPosition;
                if (seekBar != null) {
                    // The seek position extra defaults to 0; nothing updates when the seek bar is
                    // not cached.
                    currentPosition = intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(currentPosition);
                    setCurrentTime(TimeFormatter.format(currentPosition));
                }
            } else if ("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String title = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.NOW_PLAYING_TEXT");
                // An empty text shows the no-track text; a non-empty one is blanked while the
                // player is stopped and something other than no-track is showing.
                if (title == null || title.length() == 0) {
                    title = getString(R.string.no_track);
                } else {
                    if (audioService != null
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped
                            && statusText != null
                            && !statusText.equals(getString(R.string.no_track))) {
                        title = "";
                    }
                }
                setTrackTitle(title);
            } else if ("com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.ixlerel.dev6373.app802892.broadcast.ERROR".equals(action)) {
                // Player errors replace the track title with the error message.
                String message = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    // Reconciles cache entries with the files on storage and with the player's current state.
    final class CacheSyncTask extends AsyncTask {
        /**
         * doInBackground reads the playlist, player and cache service through this reference, so
         * it must be set before the task is executed.
         */
        Audioplayer_1593095999_2d575e0b01 activity;

        /**
         * Runs on a background thread and returns whether any cache entry changed, so
         * onPostExecute knows whether to redraw the list; both loops stop early when the task is
         * cancelled.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist playlist = activity.currentPlaylist;
            boolean changed = false;
            if (playlist != null && activity.audioCacheService != null) {
                boolean readable = StorageState.isReadable();
                boolean writable = StorageState.isWritable();
                if (activity.audioService != null) {
                    boolean samePlaylist = activity.currentPlaylist.isSameAs(activity.audioService.getPlaylist());
                    // When the player is on another playlist, the current item is
                    // AudioItem.empty(), so no row counts as current.
                    AudioItem currentItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.currentPlaylist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.currentPlaylist.getItem(i);
                        if (item != null) {
                            String url = item.url;
                            boolean isCurrent = item.isSame(currentItem);
                            if (activity.audioCacheService.hasItem(url)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(url);
                                // An entry marked cached whose file is unreadable or gone is
                                // unmarked; a DOWNLOADED entry that is not yet marked becomes
                                // cached if its file exists, or drops back to NONE otherwise.
                                if (cacheItem.cached) {
                                    if (!(readable && activity.cachedFileExists(cacheItem.filePath))) {
                                        activity.audioCacheService.setCached(url, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.State.DOWNLOADED) {
                                    if (readable && activity.cachedFileExists(cacheItem.filePath)) {
                                        activity.audioCacheService.setCached(url, true);
                                    } else {
                                        activity.audioCacheService.setState(url, CacheItem.State.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.State state = cacheItem.state;
                                // A QUEUED entry is requested again only when storage is writable
                                // and the track is cacheable and not live.
                                if (writable && state == CacheItem.State.QUEUED) {
                                    if (item.isCacheable() && !item.type.isLive()) {
                                        activity.audioCacheService.requestDownload(item.url);
                                    }
                                } else if ((state == CacheItem.State.PLAYING || state == CacheItem.State.STREAMING)
                                        && (!samePlaylist || !isCurrent)) {
                                    activity.audioCacheService.setState(url, CacheItem.State.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current row takes the player's state: STREAMING or PLAYING while
                            // playing, PAUSED while paused, and no change when the player is
                            // neither.
                            if (samePlaylist && isCurrent) {
                                CacheItem.State newState;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        newState = CacheItem.State.STREAMING;
                                    } else {
                                        newState = CacheItem.State.PLAYING;
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    newState = CacheItem.State.PAUSED;
                                }
                                activity.audioCacheService.setState(url, newState);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // With no player, only the file checks run: a cached entry with its file
                    // present and any entry not DOWNLOADED are skipped, and every other entry is
                    // updated and counts as a change.
                    int count = activity.currentPlaylist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.currentPlaylist.getItem(i);
                        if (item != null) {
                            String url = item.url;
                            if (activity.audioCacheService.hasItem(url)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(url);
                                if (cacheItem.cached) {
                                    if (readable && activity.cachedFileExists(cacheItem.filePath)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setCached(url, false);
                                } else {
                                    if (cacheItem.state != CacheItem.State.DOWNLOADED) {
                                        continue;
                                    }
                                    if (readable && activity.cachedFileExists(cacheItem.filePath)) {
                                        activity.audioCacheService.setCached(url, true);
                                    } else {
                                        activity.audioCacheService.setState(url, CacheItem.State.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.currentPlaylist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * The list is redrawn only when the task was not cancelled, something changed and the list
         * still exists.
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

    /**
     * Reschedules itself every 1000 ms while the player is playing; it stops when playback stops
     * or when onStop clears seekBar, and a position of -1 shows 0:00.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };
}
