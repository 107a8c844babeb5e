/*
 * Runs an audio playlist screen. It binds to AudioService for playback, shows the playlist in a
 * RecyclerView, and mirrors the service's state in a seek bar, time labels, play and pause
 * buttons, and shuffle and repeat indicators. A playlist is built straight from resource arrays,
 * or for expandable playlists it is requested from the playlist manager service. That service
 * answers with LOADED or EXPANDED broadcasts, and PlaylistManagerReceiver then takes the playlist
 * from the manager's static getter and pushes it to the audio service. onStart binds the player
 * and registers three local receivers, and onStop releases them, so broadcasts update the UI only
 * between those calls. Setting a ringtone, notification or alarm sound passes through a
 * write-settings step and then a storage-permission step, with the sound type and row index kept
 * in two pending fields until a result callback consumes them.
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
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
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
 * Registered in onCreate as the click listener for each transport button it finds. It is also
 * handed to PlaylistAdapter as both its item-click and its context-menu listener, so row taps and
 * long presses come back here as onItemClick and onItemContextMenu with the row's position.
 */
public class Audioplayer_1593095999_835f0d96c2 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    private static boolean flagEnabled = true;
    /**
     * Last text passed to setTrackTitle. It is saved across recreation. Several places compare it
     * with the no_track string to decide whether a new now-playing text may replace what is shown.
     */
    private String statusText;
    /**
     * When true, track 0 is played once both the service and the playlist are available. onCreate
     * sets it false, and onServiceConnected and refreshPlaylistView clear it after acting on it,
     * so it fires at most once.
     */
    private boolean autoPlayFirst;
    /**
     * Set from the binder in onServiceConnected and cleared in onDestroy. Binding completes
     * asynchronously, so code that runs before the connection callback must cope with it being
     * null, and nearly every caller checks for that.
     */
    private AudioService audioService;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * True from onServiceConnected until onServiceDisconnected or onStop. playTrackAt checks it to
     * decide whether it must bind before the UI can be refreshed.
     */
    private boolean serviceBound = false;
    /**
     * Marks a bindService call that has been made but not yet released by unbindService. Together
     * with serviceBound it stops onStart from binding twice and tells onStop that an unbind is
     * due.
     */
    private boolean serviceBinding = false;
    private AudioCacheService audioCacheService;
    /**
     * Request code for the system write-settings screen opened by requestWriteSettingsPermission.
     * onActivityResult matches on it to resume a pending sound request.
     */
    private static final int CHECK_SYSTEM_WRITE_SETTINGS_PERMISSION = 50;
    /**
     * These four flags decide which entries onItemContextMenu adds. onContextItemSelected checks
     * them again before acting. The ringtone entry also requires hasPhoneRadio to be true.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private TextView trackTitleView;
    private boolean showShareIcon = true;
    /**
     * Blink phase for the current-time label. The titleBlinker runnable shows the label when it is
     * true and hides it when it is false, then flips it on every run.
     */
    private boolean titleVisible = false;
    private LocalBroadcastManager localBroadcastManager;
    private PlaylistManagerReceiver playlistReceiver;
    private SeekBar seekBar;
    private Toast toast = null;
    /**
     * Colour for active controls and text. It starts equal to inactiveTint. applyThemeColors
     * replaces both from the toolbar theme or the dominant colour.
     */
    private int activeTint = -536870913;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneSetReceiver;
    private View trackInfoView;
    /**
     * The fields from here to trackInfoScrollY hold the content of the track-info dialog, id 2.
     * They are filled before showDialog(2), read in onPrepareDialog, and saved in
     * onSaveInstanceState so the dialog can be rebuilt with the same text after recreation.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll offset of the track-info dialog. It is captured from the live ScrollView
     * when state is saved and reapplied by a posted scrollTo in onPrepareDialog. New dialog
     * content resets it to 0.
     */
    int trackInfoScrollY;
    /**
     * Track whose details the progress dialog, id 3, is waiting for. onPrepareDialog reads it to
     * start a fetch task. It is cleared when the result is shown, when the progress dialog is
     * cancelled, and in onDestroy. It is parcelled into saved state so a fetch in progress
     * restarts after recreation.
     */
    AudioItem pendingTrack;
    /**
     * Running fetch task for the progress dialog. It is kept so that cancelling the dialog or
     * destroying the activity can call cancel(true) on it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Handler bound to the looper of the thread that constructs the activity. Task callbacks post
     * their dialog changes through it.
     */
    private final Handler handler = new Handler();

    /**
     * Assigned in onCreate before any listener or receiver exists. playTrackAt, refreshPlaybackUi
     * and the receivers call getAdapter on it directly, so it must be set before those can run.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Toolbar colour used as the background of the music controls. It is only stored when
     * onToolbarSwatchReady reports a colour other than white.
     */
    private int toolbarSwatch;
    /**
     * Tracks whether cacheConnection is connected. onServiceDisconnected clears it along with
     * cacheLoader.
     */
    private boolean cacheBound;
    private CacheSyncTask cacheSyncTask;
    private int inactiveTint = -536870913;
    /**
     * HTML handed to the StreamInfoTask onBadHtml callback. isDifferentFromLastBadHtml compares a
     * stream URI against it, and when they are equal a later info request for that stream skips
     * the network task and shows empty stream info. It survives recreation under the LastBad7Html
     * key.
     */
    volatile String lastBadHtml;
    /**
     * Row index from the launching intent's AutoPlayTrack extra, with -1 meaning none. Whichever
     * of onServiceConnected and refreshPlaylistView first sees both a service and a playlist
     * consumes it and resets it to -1.
     */
    private int autoPlayTrack = -1;
    /**
     * Records that the refresh animation was requested while no refresh menu item existed yet.
     * onCreateOptionsMenu restarts the animation once the item has been found.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps its refresh item. It is set from playlistExpandable in
     * onCreate and restored from saved state.
     */
    private boolean needRefreshAction;
    /**
     * True when the resource track arrays describe a playlist that the playlist manager must
     * expand. When it is set, onRestart reloads or re-expands the playlist and onStop saves it.
     */
    private boolean playlistExpandable;
    private boolean retainingInstance;
    private MenuItem refreshMenuItem;
    /**
     * Playlist shown in the list. onServiceConnected can swap it for the service's own instance
     * when isSamePlaylist holds. After that, index and shuffle changes made here act on the object
     * that the service plays.
     */
    private Playlist playlist;
    private CacheLoader cacheLoader;
    private PlayerType playerType = PlayerType.STREAM;
    private int displayRotation = -1;

    /**
     * Receives the playback service binder. It publishes the service, brings the UI in line with
     * it, reconciles the two playlists, and then performs any auto-play that was waiting for the
     * connection.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder rawBinder) {
            // The binder keeps a reference to the service, and get() on it can yield null. The
            // code below therefore checks audioService before it uses it.
            ServiceBinder binder = (ServiceBinder) rawBinder;
            Audioplayer_1593095999_835f0d96c2.this.audioService = (AudioService) binder.serviceReference.get();
            Audioplayer_1593095999_835f0d96c2.this.serviceBound = true;
            // Refreshes first, so the seek bar, times and buttons reflect what the service is
            // already doing before the playlist handling below can start a new track.
            Audioplayer_1593095999_835f0d96c2.this.refreshPlaybackUi();
            // A pause that happened while this activity was stopped produced no broadcast here,
            // because the receivers are unregistered in onStop. The blinking that the Paused
            // broadcast would start is therefore started directly.
            if (Audioplayer_1593095999_835f0d96c2.this.audioService != null
                    && Audioplayer_1593095999_835f0d96c2.this.isPlayingCurrentPlaylist()
                    && Audioplayer_1593095999_835f0d96c2.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                if (Audioplayer_1593095999_835f0d96c2.this.titleBlinker != null)
                    Audioplayer_1593095999_835f0d96c2.this.titleBlinker.start();
            }
            if (Audioplayer_1593095999_835f0d96c2.this.playlist != null
                    && Audioplayer_1593095999_835f0d96c2.this.audioService != null) {
                Playlist existingPlaylist = Audioplayer_1593095999_835f0d96c2.this.audioService.getPlaylist();
                // If the service has no playlist, or an empty one, it takes ours. Its error count
                // and pending resume are reset so that the next play starts from a clean state.
                if (existingPlaylist == null || existingPlaylist.size() == 0) {
                    Audioplayer_1593095999_835f0d96c2.this.audioService.setPlaylist(Audioplayer_1593095999_835f0d96c2.this.playlist);
                    Audioplayer_1593095999_835f0d96c2.this.audioService.errorCount = 0;
                    Audioplayer_1593095999_835f0d96c2.this.audioService.setResumePending(false);
                } else {
                    // If the service already holds this same playlist, the activity and adapter
                    // switch to the service's instance. The list then shows the service's current
                    // index and state, and later changes are made on one shared object.
                    if (Audioplayer_1593095999_835f0d96c2.this.playlist.isSamePlaylist(existingPlaylist)) {
                        Audioplayer_1593095999_835f0d96c2.this.playlist = existingPlaylist;
                        Audioplayer_1593095999_835f0d96c2.this.audioService.errorCount = 0;
                        Audioplayer_1593095999_835f0d96c2.this.audioService.setResumePending(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) Audioplayer_1593095999_835f0d96c2.this.recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(existingPlaylist);
                    }
                }
                // An explicit track index from the intent takes priority over autoPlayFirst. Both
                // are cleared after the first attempt, so a later reconnection does not restart
                // playback.
                if (Audioplayer_1593095999_835f0d96c2.this.autoPlayTrack >= 0) {
                    Audioplayer_1593095999_835f0d96c2.this.playTrackAt(Audioplayer_1593095999_835f0d96c2.this.autoPlayTrack);
                    Audioplayer_1593095999_835f0d96c2.this.autoPlayTrack = -1;
                    Audioplayer_1593095999_835f0d96c2.this.autoPlayFirst = false;
                } else if (Audioplayer_1593095999_835f0d96c2.this.autoPlayFirst) {
                    Audioplayer_1593095999_835f0d96c2.this.playTrackAt(0);
                    Audioplayer_1593095999_835f0d96c2.this.autoPlayFirst = false;
                }
            }
            // The indicators are redrawn here because getShuffleMode and getRepeatMode can fall
            // back to the service's modes, which were not known before the connection.
            Audioplayer_1593095999_835f0d96c2.this.updateShuffleIndicator(Audioplayer_1593095999_835f0d96c2.this.getShuffleMode());
            Audioplayer_1593095999_835f0d96c2.this.updateRepeatIndicator(Audioplayer_1593095999_835f0d96c2.this.getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared. audioService keeps its last reference, and code that
            // depends on a live connection relies on serviceBound or on the next
            // onServiceConnected.
            Audioplayer_1593095999_835f0d96c2.this.serviceBound = false;
        }
    };

    /**
     * Connection to the download cache service. On connect it points the service at the shared
     * audio_cache.dat file and has it merge in, then delete, this screen's own cache file.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(final ComponentName className, final IBinder rawBinder) {
            ServiceBinder binder = (ServiceBinder) rawBinder;
            Audioplayer_1593095999_835f0d96c2.this.audioCacheService = (AudioCacheService) binder.serviceReference.get();
            Audioplayer_1593095999_835f0d96c2.this.cacheBound = true;
            Audioplayer_1593095999_835f0d96c2.this.audioCacheService.setCurrentFile("audio_cache.dat");
            Audioplayer_1593095999_835f0d96c2.this.audioCacheService.mergeAndDeleteCache("Audioplayer_1593095999_835f0d96c2_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(final ComponentName arg0) {
            Audioplayer_1593095999_835f0d96c2.this.cacheBound = false;
            // The loader depends on the cache service, so it is dropped together with the
            // connection.
            Audioplayer_1593095999_835f0d96c2.this.cacheLoader = null;
        }
    };

    // toggles the current time text on and off while playback is paused
    private BlinkController titleBlinker = new BlinkController(new Runnable() {
        @Override
        public final void run() {
            // Nothing happens until the current-time view has been looked up by
            // setCurrentTimeText. Each run shows or hides the label according to titleVisible and
            // then inverts titleVisible, which makes the text blink.
            if (Audioplayer_1593095999_835f0d96c2.this.currentTimeView != null) {
                if (Audioplayer_1593095999_835f0d96c2.this.titleVisible)
                    Audioplayer_1593095999_835f0d96c2.this.currentTimeView.setVisibility(View.VISIBLE);
                else
                    Audioplayer_1593095999_835f0d96c2.this.currentTimeView.setVisibility(View.INVISIBLE);
                Audioplayer_1593095999_835f0d96c2.this.titleVisible = !Audioplayer_1593095999_835f0d96c2.this.titleVisible;
            }
        }
    });

    /**
     * Once-a-second progress poll. It moves the seek bar and the current-time label to the
     * service's position and reposts itself through the seek bar only while isPlaying is true. A
     * pause, a stop, or a seekBar nulled by onStop ends the chain.
     */
    private Runnable progressTicker = new Runnable() {
        @Override
        public final void run() {
            if (Audioplayer_1593095999_835f0d96c2.this.audioService != null) {
                if (Audioplayer_1593095999_835f0d96c2.this.seekBar != null) {
                    int position = Audioplayer_1593095999_835f0d96c2.this.audioService.getCurrentPosition();
                    // A position of -1 means the service has none yet. The bar is handed -1
                    // unchanged, while the label shows 0:00 instead of a formatted negative time.
                    if (position != -1) {
                        Audioplayer_1593095999_835f0d96c2.this.seekBar.setProgress(position);
                        Audioplayer_1593095999_835f0d96c2.this.setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        Audioplayer_1593095999_835f0d96c2.this.seekBar.setProgress(position);
                        Audioplayer_1593095999_835f0d96c2.this.setCurrentTimeText("0:00");
                    }
                    if (Audioplayer_1593095999_835f0d96c2.this.audioService.isPlaying())
                        Audioplayer_1593095999_835f0d96c2.this.seekBar.postDelayed(Audioplayer_1593095999_835f0d96c2.this.progressTicker, 1000L);
                }
            }
        }
    };

    /**
     * Resolves the shuffle mode from the saved preference first, then the playlist, then the
     * service, and finally SEQUENTIAL. loadShufflePref already supplies SEQUENTIAL when nothing is
     * stored, so the later fallbacks apply only when it returns null.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = this.loadShufflePref();
        if (shuffleMode == null) {
            if (this.playlist != null)
                shuffleMode = this.playlist.shuffleMode;
            else if (this.audioService != null)
                shuffleMode = this.audioService.getShuffleMode();
            else
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return shuffleMode;
    }

    /**
     * SEQUENTIAL redraws the plain shuffle icon with the inactive tint. SHUFFLE keeps the current
     * drawable and applies the active tint. Any other value restores the icon with the inactive
     * tint and returns before the shared tint line below.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffleIndicator = (ImageButton) this.findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            int tint;
            switch (shuffleMode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    tint = this.inactiveTint;
                    break;
                case SHUFFLE:
                    tint = this.activeTint;
                    break;
                default:
                    shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(this.inactiveTint, PorterDuff.Mode.SRC_IN);
                    return;
            }
            shuffleIndicator.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Same resolution order as getShuffleMode: the saved preference, then the playlist, then the
     * service, then OFF. Because the preference defaults to OFF, the other sources are reached
     * only when getPrefs yields null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = this.loadRepeatPref();
        if (repeatMode == null) {
            if (this.playlist != null)
                repeatMode = this.playlist.repeatMode;
            else if (this.audioService != null)
                repeatMode = this.audioService.getRepeatMode();
            else
                repeatMode = Playlist.RepeatMode.OFF;
        }
        return repeatMode;
    }

    /**
     * Reads the REPEAT_MODE key, defaulting to the name of OFF. valueOf throws
     * IllegalArgumentException if the stored string is not a RepeatMode name, so only names
     * written by setRepeatMode should be stored under this key.
     */
    private Playlist.RepeatMode loadRepeatPref() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences prefs = this.getPrefs();
        if (prefs != null)
            repeatMode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        return repeatMode;
    }

    /**
     * Reads the PLAYLIST_MODE key, which setShuffleMode writes, defaulting to SEQUENTIAL. An
     * unknown stored string makes valueOf throw.
     */
    private Playlist.ShuffleMode loadShufflePref() {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            String modeString = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            shuffleMode = Playlist.ShuffleMode.valueOf(modeString);
        }
        return shuffleMode;
    }

    /**
     * OFF shows the repeat icon with the inactive tint. ONE_TRACK swaps in the repeat-one icon and
     * ALL_TRACKS the plain repeat icon, both with the active tint. The colour filter applied after
     * the switch decides the final tint for these three cases.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            int tint;
            switch (repeatMode) {
                case OFF:
                    repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    tint = this.inactiveTint;
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    tint = this.activeTint;
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    tint = this.activeTint;
                    break;
                default:
                    repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(this.inactiveTint, PorterDuff.Mode.SRC_IN);
                    return;
            }
            repeatIndicator.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Sound request kept across dialogs and system results: 1 for ringtone, 2 for notification, 3
     * for alarm. It doubles as the storage-permission request code. The value -1 in either pending
     * field means nothing is pending.
     */
    private int pendingRequestType = -1;
    private int pendingTrackIndex = -1;
    /**
     * Passed to AppLabels.getAppLabel to build the fallback share text when no track text is
     * available.
     */
    int appIdentifier = -1;

    /**
     * Shared by every instance of this screen and used by isParentReachable.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /**
     * True only when the service is playing this exact playlist. Seek handling, play and pause
     * button state, prev and next routing, and every AudioServiceReceiver update depend on it, so
     * playback started from another playlist does not drive this screen's controls.
     */
    private boolean isPlayingCurrentPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * Applies the mode to the displayed playlist and, separately, to the service's playlist. The
     * service's copy is shuffled again only when isSameOrder reports that its order differs from
     * ours, so two lists that are already aligned are not reshuffled into different orders. The
     * mode is then drawn, persisted, and announced.
     */
    private void setShuffleMode(final Playlist.ShuffleMode shuffleMode, String message) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE)
                this.playlist.shuffle();
        }
        Playlist playlist = null;
        if (this.audioService != null)
            playlist = this.audioService.getPlaylist();
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                if (this.playlist != null) {
                    if (!playlist.isSameOrder(this.playlist))
                        playlist.shuffle();
                } else {
                    playlist.shuffle();
                }
            }
        }
        this.updateShuffleIndicator(shuffleMode);
        // commit writes synchronously, so a preference read right after this call, for example in
        // onPrepareOptionsMenu, already sees the new mode.
        SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        // The options menu passes null, so choosing a mode from the menu shows no toast. The
        // indicator button passes a message.
        if (message != null && message.length() > 0)
            this.showToast(message);
    }

    /**
     * From API 23 on, changing system sounds needs the user to grant write-settings on a system
     * screen. Earlier releases grant it at install, so the check reports true.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= 23 ? Settings.System.canWrite(this) : true;
    }

    /**
     * Stores the pending sound type and row, then explains the request in a dialog. The positive
     * button opens the system write-settings screen for this package, and onActivityResult later
     * resumes the request. The negative button, any other button, or cancelling clears both
     * pending fields.
     */
    private void requestWriteSettingsPermission(int type, int trackIndex) {
        this.pendingRequestType = type;
        this.pendingTrackIndex = trackIndex;
        this.showPermissionDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.ixlerel.dev6373.app802892"));
                        Audioplayer_1593095999_835f0d96c2.this.startActivityForResult(intent, CHECK_SYSTEM_WRITE_SETTINGS_PERMISSION);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        Audioplayer_1593095999_835f0d96c2.this.pendingRequestType = -1;
                        Audioplayer_1593095999_835f0d96c2.this.pendingTrackIndex = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                Audioplayer_1593095999_835f0d96c2.this.pendingRequestType = -1;
                Audioplayer_1593095999_835f0d96c2.this.pendingTrackIndex = -1;
            }
        });
    }

    /**
     * Storage-permission step for setting a sound. The sound type is used as the request code, so
     * onRequestPermissionsResult can map 1, 2 or 3 back to a ringtone type. When the permission is
     * already granted, the sound is set at once and the pending fields are cleared here.
     */
    private void setSoundWithPermission(int requestCode, int trackIndex) {
        this.pendingRequestType = requestCode;
        this.pendingTrackIndex = trackIndex;
        String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
        if (android.support.v4.content.a_2.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            // When a rationale is due, a dialog explains the request first and asks for the
            // permission only after a positive answer. Otherwise the system prompt is shown
            // directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(Audioplayer_1593095999_835f0d96c2.this, permission))
                this.showPermissionDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                Audioplayer_1593095999_835f0d96c2.this.pendingRequestType = -1;
                                Audioplayer_1593095999_835f0d96c2.this.pendingTrackIndex = -1;
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                // The request code is read from pendingRequestType, which was set
                                // on entry to this method, so it carries the same sound type as
                                // requestCode.
                                ActivityCompat.requestPermissions(Audioplayer_1593095999_835f0d96c2.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        Audioplayer_1593095999_835f0d96c2.this.pendingRequestType);
                                break;
                            default:
                                Audioplayer_1593095999_835f0d96c2.this.pendingRequestType = -1;
                                Audioplayer_1593095999_835f0d96c2.this.pendingTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Audioplayer_1593095999_835f0d96c2.this.pendingRequestType = -1;
                        Audioplayer_1593095999_835f0d96c2.this.pendingTrackIndex = -1;
                    }
                });
            else
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        } else {
            // Maps request code 1 to TYPE_RINGTONE, 2 to TYPE_NOTIFICATION and 3 to TYPE_ALARM.
            // Any other code starts nothing but still clears the pending state below.
            switch (requestCode) {
                case 1:
                    this.startSetSoundService(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    this.startSetSoundService(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    this.startSetSoundService(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            this.pendingRequestType = -1;
            this.pendingTrackIndex = -1;
        }
    }

    /**
     * Builds and shows a message dialog that uses the given click and cancel listeners. The
     * callers' click listeners switch on which button was pressed to decide between going ahead
     * and clearing the pending request.
     */
    private void showPermissionDialog(final String message, final DialogInterface.OnClickListener onClickListener,
                                      final DialogInterface.OnCancelListener onCancelListener) {
        new android.support.v7.app.c.a_2(this)
                .b(message)
                .a(onClickListener)
                .b(onClickListener)
                .a(onCancelListener)
                .c()
                .show();
    }

    /**
     * True when the device reports a phone type, and also when no TelephonyManager is available.
     * The ringtone entry is hidden, and ringtone requests are refused, only when the device
     * clearly has no phone radio.
     */
    private boolean hasPhoneRadio() {
        TelephonyManager manager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Asks the playlist manager service to load this screen's saved playlist JSON, passing the
     * allowed file age in milliseconds. The outcome comes back as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast, and PlaylistManagerReceiver expands the playlist from
     * resources in the second case.
     */
    private void loadPlaylist(long maxFileAgeMillis) {
        Intent intent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_835f0d96c2.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1593095999_835f0d96c2_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME",
                "Audioplayer_1593095999_835f0d96c2_playlist.json");
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS", maxFileAgeMillis);
        this.startService(intent);
    }

    /**
     * Builds share text for a track as the title followed by whatever album, artist and year are
     * present, in parentheses and separated by commas. Web links get their URI appended. For
     * example, title Intro, album Live and artist Band with no year give "Intro (Live, Band)". A
     * track without a title falls back to its URI alone. The result is always wrapped in the
     * listening_to string.
     */
    private String formatTrackText(AudioItem trackItem) {
        String trackText = "";
        if (trackItem != null) {
            String title = trackItem.title;
            if (title != null && title.length() > 0) {
                String album = trackItem.album;
                String artist = trackItem.artist;
                String year = trackItem.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    trackText = title + " (";
                    if (hasAlbum) {
                        trackText += album;
                        if (hasArtist)
                            trackText += ", " + artist;
                        if (hasYear)
                            trackText += ", " + year;
                    } else if (hasArtist) {
                        trackText += artist;
                        if (hasYear)
                            trackText += ", " + year;
                    } else if (hasYear) {
                        trackText += year;
                    }
                    trackText += ")";
                } else {
                    trackText = title;
                }
                if (trackItem.isWebLink()) {
                    if (trackText.length() > 0)
                        trackText += " ";
                    trackText += trackItem.uri;
                }
            } else {
                String fileName = trackItem.uri;
                if (fileName != null && fileName.length() > 0)
                    trackText = trackItem.uri;
            }
        }
        return getString(R.string.listening_to, trackText);
    }

    /**
     * Shows the track-info dialog for a live stream once the stream lookup has finished or has
     * been skipped. The fetch state is cleared immediately. The posted runnable then closes the
     * progress dialog, fills the dialog fields and shows dialog 2.
     */
    private void showTrackInfoDialog(final AudioItem trackItem, final ShoutcastInfo info) {
        this.trackInfoTask = null;
        this.pendingTrack = null;
        Handler uiHandler = handler;
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public final void run() {
                    Audioplayer_1593095999_835f0d96c2.this.removeDialog(3);
                    String shoutcast = "";
                    // The comparison is by identity with ShoutcastInfo.empty(). Only real server
                    // info adds the server name under the title and the status, listener and
                    // bitrate lines to the stream section.
                    if (info != null && info != ShoutcastInfo.empty()) {
                        String newline = System.getProperty("line.separator");
                        String metaName = info.getServerName();
                        Audioplayer_1593095999_835f0d96c2.this.trackInfoTitle = metaName.length() > 0 ? trackItem.title + newline + newline + info.getServerName() : trackItem.title;
                        // A non-zero status is shown as online and zero as offline.
                        String status = Audioplayer_1593095999_835f0d96c2.this.getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
                        shoutcast = status + newline + Audioplayer_1593095999_835f0d96c2.this.getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + newline + Audioplayer_1593095999_835f0d96c2.this.getString(R.string.metadata_peak_listeners, info.peakListeners) + newline + Audioplayer_1593095999_835f0d96c2.this.getString(R.string.metadata_max_listeners, info.maxListeners) + newline + Audioplayer_1593095999_835f0d96c2.this.getString(R.string.metadata_bitrate, info.bitrate);
                    } else {
                        Audioplayer_1593095999_835f0d96c2.this.trackInfoTitle = trackItem.title;
                    }
                    Audioplayer_1593095999_835f0d96c2.this.trackInfoShoutcast = shoutcast;
                    // Artist, album and year are blanked for streams, so onPrepareDialog hides
                    // those sections instead of showing values left over from an earlier track.
                    Audioplayer_1593095999_835f0d96c2.this.trackInfoArtist = "";
                    Audioplayer_1593095999_835f0d96c2.this.trackInfoAlbum = "";
                    Audioplayer_1593095999_835f0d96c2.this.trackInfoYear = "";
                    Audioplayer_1593095999_835f0d96c2.this.trackInfoDescription = trackItem.description;
                    Audioplayer_1593095999_835f0d96c2.this.trackInfoScrollY = 0;
                    Audioplayer_1593095999_835f0d96c2.this.showingTrackInfo = true;
                    Audioplayer_1593095999_835f0d96c2.this.showDialog(2);
                    Audioplayer_1593095999_835f0d96c2.this.isDifferentFromLastBadHtml(trackItem.uri);
                }
            });
        }
    }

    /**
     * False for a null name. Otherwise true unless the name equals the last bad HTML recorded from
     * a stream lookup.
     */
    private boolean isDifferentFromLastBadHtml(String fileName) {
        return fileName != null && !fileName.equals(this.lastBadHtml);
    }

    /**
     * Checks the disk for the cache file at the path the cache service reports. The check is false
     * when no cache service is connected or the name is empty.
     */
    private boolean isCachedFilePresent(String fileName) {
        return this.audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(this.audioCacheService.getCachedFilePath(fileName)).exists();
    }

    // hands the loaded playlist to the audio service, keeping the current track where possible
    private void syncPlaylistWithService(Playlist loadedPlaylist) {
        // If the service has no playlist, the loaded one is handed over as it is. If the service's
        // playlist already matches the content of this.playlist, only the player state is copied.
        // If it differs and is not the same playlist at all, the method returns and the service
        // keeps what it is playing. Otherwise the current track is carried over before the loaded
        // playlist replaces the service's.
        if (this.audioService != null && loadedPlaylist != null) {
            Playlist audioServicePlaylist = this.audioService.getPlaylist();
            if (audioServicePlaylist != null) {
                Playlist.checkInitialized();
                if (!audioServicePlaylist.matchesContent(this.playlist)) {
                    if (!audioServicePlaylist.isSamePlaylist(loadedPlaylist)) {
                        return;
                    }
                    // The service's own index is kept unless it is -1 or points at a different
                    // item than the one playing. In that case the playing item is searched for in
                    // the loaded list, first as an item and then by URI. For example, if the index
                    // is -1 and b.mp3 is playing at position 5 of the loaded list, the loaded
                    // list's current index becomes 5.
                    int activeIndex = audioServicePlaylist.getCurrentIndex();
                    if (activeIndex == -1 || !AudioItem.areSame(audioServicePlaylist.getItem(activeIndex), this.audioService.getCurrentItem())) {
                        AudioItem currentAudio = this.audioService.getCurrentItem();
                        if (currentAudio != null) {
                            activeIndex = loadedPlaylist.indexOf(currentAudio);
                            if (activeIndex == -1) {
                                activeIndex = loadedPlaylist.indexOf(currentAudio.uri);
                            }
                        } else {
                            activeIndex = -1;
                        }
                    }
                    if (loadedPlaylist.isValidIndex(activeIndex)) {
                        loadedPlaylist.setCurrentIndex(activeIndex);
                    }
                }
                // Copies the service's playback state into the loaded list, so the rows show the
                // same state the service reports after the swap.
                loadedPlaylist.playerState = this.audioService.getState();
            }
            this.audioService.setPlaylist(loadedPlaylist);
            this.audioService.errorCount = 0;
        }
    }

    /**
     * Pushes the repeat mode to the service and to the displayed playlist, redraws the indicator,
     * and persists the mode under REPEAT_MODE. A toast appears only when a message is given.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (this.audioService != null)
            this.audioService.setRepeatMode(repeatMode);
        if (this.playlist != null)
            this.playlist.repeatMode = repeatMode;
        this.updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
            this.showToast(message);
    }

    /**
     * Reuses one Toast and only changes its text, so tapping the shuffle or repeat button quickly
     * replaces the message instead of queueing several toasts.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null)
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * White is treated as no usable dominant colour. In that case the active tint comes from the
     * primary text colour of the toolbar theme, when the theme attribute resolves. Any other
     * colour is used directly. The inactive tint is derived from the theme's secondary text colour
     * and the active tint, and it stays equal to the active tint when no toolbar theme exists.
     */
    private void applyThemeColors(int dominantColor) {
        if (dominantColor == Color.WHITE) {
            int theme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (theme != 0)
                this.activeTint = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemeContext(this, theme));
        } else {
            this.activeTint = dominantColor;
        }
        this.inactiveTint = this.activeTint;
        int theme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (theme != 0)
            this.inactiveTint = ThemeUtils.getSecondaryTextColor(ThemeUtils.getThemeContext(this, theme), this.activeTint);
        ImageView playButton = (ImageView) this.findViewById(R.id.play);
        if (playButton != null)
            playButton.setColorFilter(this.activeTint, PorterDuff.Mode.SRC_IN);
        ImageView pauseButton = (ImageView) this.findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setColorFilter(this.activeTint, PorterDuff.Mode.SRC_IN);
        TextView trackTitle = (TextView) this.findViewById(R.id.track_title);
        if (trackTitle != null)
            trackTitle.setTextColor(this.activeTint);
        TextView currentTime = (TextView) this.findViewById(R.id.time_current);
        if (currentTime != null)
            currentTime.setTextColor(this.activeTint);
        ImageView prevButton = (ImageView) this.findViewById(R.id.prev);
        if (prevButton != null)
            prevButton.setColorFilter(this.activeTint, PorterDuff.Mode.SRC_IN);
        ImageView nextButton = (ImageView) this.findViewById(R.id.next);
        if (nextButton != null)
            nextButton.setColorFilter(this.activeTint, PorterDuff.Mode.SRC_IN);
        // The shuffle and repeat indicators get the inactive tint here. updateShuffleIndicator and
        // updateRepeatIndicator apply the active tint when a mode is on.
        ImageView shuffle = (ImageView) this.findViewById(R.id.indicator_shuffle);
        if (shuffle != null)
            shuffle.setColorFilter(this.inactiveTint, PorterDuff.Mode.SRC_IN);
        ImageView repeat = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (repeat != null)
            repeat.setColorFilter(this.inactiveTint, PorterDuff.Mode.SRC_IN);
        TextView trackTime = (TextView) this.findViewById(R.id.time_total);
        if (trackTime != null)
            trackTime.setTextColor(this.activeTint);
    }

    /**
     * The play button is shown unless this screen's playlist is playing, and the pause button is
     * shown only then, so exactly one of the two is visible. Both buttons are looked up lazily,
     * because onCreate may run before the controls stub has been inflated.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean isPlaying = playing && this.isPlayingCurrentPlaylist();
        if (this.playButton == null)
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        if (this.playButton != null) {
            if (isPlaying) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (isPlaying) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Named preference file holding the PLAYLIST_MODE and REPEAT_MODE keys. The list scroll
     * position and saved player state go to the activity's own getPreferences file instead.
     */
    private SharedPreferences getPrefs() {
        return this.getSharedPreferences("com.ixlerel.dev6373.app802892.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Records the text in statusText even when the title view is not present yet, so that
     * refreshPlaybackUi and the receivers compare against the latest value.
     */
    private void setTrackTitle(String text) {
        this.statusText = text;
        if (this.trackTitleView == null)
            this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        if (this.trackTitleView != null)
            this.trackTitleView.setText(text);
    }

    /**
     * Setting a sound needs mounted external storage. Without it, startSetSoundService explains
     * the problem in a toast instead of starting the service.
     */
    private static boolean isExternalStorageMounted() {
        return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
    }

    /**
     * Starts SetRingtoneService with the track, the playlist's audio folder and the ringtone type.
     * Each precondition that fails gets its own toast: no mounted storage, no playlist, an invalid
     * row, or a live stream. A ringtone also needs a phone radio, so on a device without one only
     * notification and alarm sounds can be set.
     */
    private void startSetSoundService(int trackIndex, int ringtoneType) {
        AudioItem audioItem;

        if (isExternalStorageMounted()) {
            if (this.playlist != null) {
                if (this.playlist.isValidIndex(trackIndex))
                    audioItem = this.playlist.getItem(trackIndex);
                else
                    audioItem = null;
                if (audioItem != null) {
                    if (!audioItem.type.isLiveStream()) {
                        if (this.hasPhoneRadio() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_ITEM", audioItem);
                            intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_FOLDER", this.playlist.audioFolder);
                            intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            this.startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the user-facing name for one of the three RingtoneManager types. Any other type
     * throws, and callers pass only those three.
     */
    private String getSoundTypeName(int type) {
        int typeId;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                typeId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return this.getString(typeId);
    }

    private void setTotalTimeText(String text) {
        if (this.totalTimeView == null)
            this.totalTimeView = (TextView) this.findViewById(R.id.time_total);
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(text);
        }
    }

    private void setCurrentTimeText(String text) {
        if (this.currentTimeView == null)
            this.currentTimeView = (TextView) this.findViewById(R.id.time_current);
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    /**
     * Looks the seek bar up again if onStop cleared it, so a Stopped broadcast after a restart can
     * still zero the bar.
     */
    private void resetProgress() {
        if (this.seekBar == null)
            this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        if (this.seekBar != null)
            this.seekBar.setProgress(0);
        this.setCurrentTimeText("0:00");
    }

    /**
     * Marks the row as current, and when the adapter has an item there and the service is known,
     * hands the service this playlist and sends a PLAY intent with the row index. trackTitleView
     * is cleared so the next title update looks the view up again.
     */
    private void playTrackAt(int trackIndex) {
        if (this.playlist != null)
            this.playlist.setCurrentIndex(trackIndex);
        PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        if ((adapter != null ? (AudioItem) adapter.getItem(trackIndex) : null) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.errorCount = 0;
            this.audioService.setResumePending(false);
            Intent intent = new Intent(this.audioService.getActionPlay(), null, this, this.audioService.getClass());
            intent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", trackIndex);
            this.startService(intent);
            this.trackTitleView = null;
            // If no binding is active, the bind is made here and the method returns.
            // onServiceConnected then performs the UI refresh that would otherwise happen directly
            // below.
            if (!this.serviceBound) {
                this.serviceBinding = true;
                this.bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            this.refreshPlaybackUi();
        }
    }

    /**
     * Asks the playlist manager service to rebuild the playlist from the track resource arrays and
     * save the result. A playlist carrying the id, source, current modes and class name is handed
     * over first through the manager's static setter. The spinner started here stops on
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_835f0d96c2.PlaylistManager.action.EXPAND", null,
                this.getApplicationContext(), Audioplayer_1593095999_835f0d96c2_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.id = "Audioplayer_1593095999_835f0d96c2/playlist_27";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = this.getShuffleMode();
        builder.repeatMode = this.getRepeatMode();
        builder.className = this.getClass().getName();
        Audioplayer_1593095999_835f0d96c2_PlaylistManager.setPlaylist(builder.build());
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1593095999_835f0d96c2_track_files);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1593095999_835f0d96c2_track_titles);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1593095999_835f0d96c2_track_descriptions);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1593095999_835f0d96c2_track_types);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", "Audioplayer_1593095999_835f0d96c2_playlist.json");
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on first use and afterwards only swaps its playlist, so the RecyclerView
     * keeps a single adapter. The saved scroll position is then restored.
     */
    private void refreshPlaylistView() {
        if (this.recyclerView != null) {
            if (this.recyclerView.getAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audioplayer_1593095999_835f0d96c2);
                this.recyclerView.setAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
                if (adapter != null)
                    adapter.setPlaylist(this.playlist);
            }
            this.restoreListPosition();
            if (this.playlist != null && this.audioService != null) {
                // A pending auto-play starts only when the service is stopped, or paused on some
                // other playlist. For example, if the service is paused on this same playlist,
                // nothing restarts, but the request is still consumed. With neither request
                // pending the method returns, because autoPlayFirst is already false.
                if (this.autoPlayTrack >= 0) {
                    boolean isPlaying = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                    if (this.audioService.isStopped() || (this.audioService.isPaused() && !isPlaying))
                        this.playTrackAt(this.autoPlayTrack);
                    this.autoPlayTrack = -1;
                } else {
                    if (this.autoPlayFirst) {
                        boolean isPlaying = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                        if (this.audioService.isStopped() || (this.audioService.isPaused() && !isPlaying))
                            this.playTrackAt(0);
                    } else {
                        return;
                    }
                }
                this.autoPlayFirst = false;
            }
        }
    }

    /**
     * Scrolls to the first fully visible row saved by saveListPosition, or to row 0 when nothing
     * was saved.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int firstItem = prefs.getInt("listIndex", 0);
            if (this.layoutManager != null)
                this.layoutManager.scrollToPosition(firstItem);
        }
    }

    /**
     * findFirstCompletelyVisibleItemPosition gives -1 when no row is fully on screen, and that
     * case is stored as 0. The playlist's player state name and current index are written to the
     * same file.
     */
    private void saveListPosition() {
        if (this.layoutManager != null) {
            int firstVisibleItemIndex = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisibleItemIndex == -1)
                firstVisibleItemIndex = 0;
            SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisibleItemIndex);
                    if (this.playlist != null) {
                        editor.putString("playerState", this.playlist.playerState.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Starts the animation on the refresh item when it exists. When it does not exist yet, the
     * request is remembered in startProgressWhenReady for onCreateOptionsMenu.
     */
    private void startRefreshAnimation() {
        if (this.refreshMenuItem != null)
            android.support.v4.view.g.b(this.refreshMenuItem);
        this.startProgressWhenReady = this.refreshMenuItem == null;
    }

    private void stopRefreshAnimation() {
        if (this.refreshMenuItem != null)
            android.support.v4.view.g.a(this.refreshMenuItem);
        this.startProgressWhenReady = false;
    }

    /**
     * Lower-cases the type name and appends a suffix, which yields audio_event.
     */
    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Rebuilds the playback UI from the service. The seek bar is looked up again on every call,
     * because onStop clears the cached reference. Without a seek bar the method changes nothing.
     */
    private void refreshPlaybackUi() {
        this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        boolean hasSeekBar = this.seekBar != null;
        if (hasSeekBar) {
            if (this.audioService != null && this.isPlayingCurrentPlaylist()) {
                this.seekBar.setEnabled(true);
                // Until the service reports it is prepared, duration and position are not read,
                // and the bar just shows 0.
                if (this.audioService.isPrepared()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    // The title is replaced with the service's now-playing text only when nothing
                    // has been shown yet or it still reads no_track. Error messages and stream
                    // titles set by broadcasts are therefore not overwritten.
                    if (this.trackTitleView == null || statusText == null
                            || statusText.equals(getString(R.string.no_track))) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }
                    int position = this.audioService.getCurrentPosition();
                    if (position != -1) {
                        this.seekBar.setProgress(position);
                        this.setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        this.seekBar.setProgress(0);
                        this.setCurrentTimeText("0:00");
                    }
                    int duration = this.audioService.getDuration();
                    // A duration of -1 means none is known yet, and the total time then shows
                    // 0:00.
                    if (duration != -1)
                        this.setTotalTimeText(TimeFormatter.format(duration));
                    else
                        this.setTotalTimeText("0:00");
                    // Starts the once-a-second progress poll when playback is running.
                    if (this.audioService.isPlaying())
                        this.seekBar.postDelayed(this.progressTicker, 1000L);
                } else {
                    this.seekBar.setProgress(0);
                }
                // Only drags made by the user seek, and only while this playlist is the one
                // playing. The label still follows the thumb in every case, so the bar reads
                // consistently even when no seek happens.
                this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && Audioplayer_1593095999_835f0d96c2.this.audioService != null) {
                            if (Audioplayer_1593095999_835f0d96c2.this.isPlayingCurrentPlaylist()) {
                                Audioplayer_1593095999_835f0d96c2.this.audioService.seekTo(progress);
                            }
                            String text = TimeFormatter.format(progress);
                            Audioplayer_1593095999_835f0d96c2.this.setCurrentTimeText(text);
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                this.updatePlayPauseButtons(this.audioService.isPlaying());
            } else {
                // When another playlist or nothing at all is playing, every control is reset, the
                // title shows no_track, the blink stops, and the rows are redrawn to drop any
                // playing state.
                this.seekBar.setEnabled(false);
                this.seekBar.setProgress(0);
                this.updatePlayPauseButtons(false);
                this.setCurrentTimeText("0:00");
                this.setTotalTimeText("0:00");
                this.setTrackTitle(this.getString(R.string.no_track));
                this.stopTitleBlink();
                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Hands the current playlist to the manager through its static setter and then starts the SAVE
     * action. The manager replies with PLAYLIST_SAVED.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_835f0d96c2.PlaylistManager.action.SAVE", null, this,
                Audioplayer_1593095999_835f0d96c2_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", "Audioplayer_1593095999_835f0d96c2_playlist.json");
        Audioplayer_1593095999_835f0d96c2_PlaylistManager.setPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Restores the label to visible after stopping the blinker, so a blink that stops mid-cycle
     * does not leave the current time hidden.
     */
    private void stopTitleBlink() {
        if (this.titleBlinker != null && this.currentTimeView != null) {
            this.titleBlinker.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
        if (position < 0) {
            return;
        }
        this.playTrackAt(position);
        getAnalyticsEventName();
        this.getActivityTitleForAnalytics();
    }

    /**
     * The group id encodes the action (6 track info, 1 ringtone, 2 notification, 3 alarm, 4 share)
     * and the item id carries the row position. onContextItemSelected reads both back. Nothing is
     * added for an invalid position.
     */
    @Override
    public final void onItemContextMenu(ContextMenu menu, int position) {
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem item = this.playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry needs both the enabling flag and a phone radio, matching the
            // check in startSetSoundService.
            if (this.ringtoneEnabled && this.hasPhoneRadio()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Class names read from a resource array. The superclass uses them to work out this
        // screen's parents.
        return this.getResources().getStringArray(R.array.activity_000_classes);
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
    protected void setContentView() {
        this.setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Audioplayer_1593095999_835f0d96c2_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int dominantColor) {
        // A white toolbar colour is skipped for the control background, but applyThemeColors still
        // runs with the dominant colour.
        if (toolbarColor != Color.WHITE) {
            this.toolbarSwatch = toolbarColor;
            LinearLayout musicControls = (LinearLayout) this.findViewById(R.id.music_controls);
            if (musicControls != null)
                musicControls.setBackgroundColor(this.toolbarSwatch);
        }
        this.applyThemeColors(dominantColor);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Shows the content ad in contentAdLayout once the superclass has done its delayed ad
        // loading.
        AdManager.showContentAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View clickedView) {
        if (clickedView != null) {
            int viewId = clickedView.getId();
            // Play hands the service this playlist and sends PLAY with the playlist's current
            // index, or 0 without a playlist, together with player type 0.
            if (viewId == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.errorCount = 0;
                    Intent intent = new Intent(this.audioService.getActionPlay(), null, this, this.audioService.getClass());
                    int trackIndex = this.playlist != null ? this.playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                    this.startService(intent);
                    getAnalyticsEventName();
                    this.getActivityTitleForAnalytics();
                }
            } else if (viewId == R.id.pause) {
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getActionPause(), null, Audioplayer_1593095999_835f0d96c2.this,
                            this.audioService.getClass());
                    this.startService(intent);
                }
            } else if (viewId == R.id.stop) {
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getActionStop(), null, this, this.audioService.getClass());
                    this.startService(intent);
                }
            } else if (viewId == R.id.prev) {
                // When this playlist is the one playing, previous and next go to the service.
                // Otherwise only the displayed playlist's current index moves and the rows are
                // redrawn. With no playlist at all a toast says so.
                if (this.isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(this.audioService.getActionPrevious(), null, this, this.audioService.getClass());
                    this.startService(intent);
                } else if (this.playlist != null) {
                    this.playlist.previous();
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (this.isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(this.audioService.getActionNext(), null, this, this.audioService.getClass());
                    this.startService(intent);
                } else if (this.playlist != null) {
                    this.playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle) {
                // Each tap toggles between SEQUENTIAL and SHUFFLE and announces the result.
                Playlist.ShuffleMode shuffleMode = this.getShuffleMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL)
                    this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                else
                    this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
            } else if (viewId == R.id.indicator_repeat) {
                // Each tap cycles the repeat mode from OFF to ONE_TRACK to ALL_TRACKS and back to
                // OFF.
                Playlist.RepeatMode repeatMode = this.getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        // When the share icon is enabled, the share item is pinned to the action bar with its
        // icon. Otherwise the item is removed from the menu.
        if (this.showShareIcon) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (menuItem != null) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The refresh item stays only for expandable playlists. If a refresh started before the
        // menu existed, its animation begins now that the item is available.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady)
                this.startRefreshAnimation();
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The shuffle items do not set handled, so the superclass also sees them. The repeat items
        // count as handled only when a playlist exists.
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.shuffle_mode_on:
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.share: {
                // Share text comes from the service's now-playing text plus the URI of a web link
                // when the service is prepared. Otherwise it is built from the playlist's current
                // item with formatTrackText. When both give nothing, listening_to with the app
                // label is shared instead.
                String tweetText = "";
                if (this.audioService != null && this.audioService.isPrepared()) {
                    String currentTrackTitle = this.audioService.getNowPlayingText();
                    if (currentTrackTitle != null && currentTrackTitle.length() > 0 && !currentTrackTitle.equals(this.getString(R.string.no_track))) {
                        tweetText = this.getString(R.string.listening_to, currentTrackTitle);
                    }
                    AudioItem currentTrack = this.audioService.getCurrentItem();
                    if (currentTrack != null && currentTrack.isWebLink()) {
                        if (tweetText.length() > 0)
                            tweetText += " ";
                        tweetText += currentTrack.uri;
                    }
                } else {
                    if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                        AudioItem currentTrack = this.playlist.getCurrentItem();
                        tweetText = this.formatTrackText(currentTrack);
                    }
                }
                String shareText = tweetText.length() == 0 ? this.getString(R.string.listening_to,
                        AppLabels.getAppLabel(this, this.appIdentifier)) : tweetText;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                this.startActivity(shareIntent);
                handled = true;
                break;
            }
            case R.id.refresh:
                // The scroll position is saved before expansion replaces the list, so
                // refreshPlaylistView can restore it when PLAYLIST_EXPANDED arrives.
                this.saveListPosition();
                this.expandPlaylist();
                getAnalyticsEventName();
                this.getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.stop:
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getActionStop(), null, this, this.audioService.getClass());
                    this.startService(intent);
                }
                handled = true;
                break;
            case R.id.goto_current_track:
                // This entry always answers with the no_current_track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the row position stored by onItemContextMenu. An id of -1 means no row,
        // and those items go to the superclass.
        int idx = item.getItemId();
        if (idx != -1) {
            switch (item.getGroupId()) {
                // Groups 1 to 3 set a sound. When write-settings access is already granted, the
                // flow goes straight to the storage-permission step. Otherwise the system settings
                // screen is requested first, and onActivityResult continues from there.
                case 1:
                    if (this.ringtoneEnabled) {
                        if (this.canWriteSettings()) {
                            this.setSoundWithPermission(1, idx);
                        } else {
                            this.requestWriteSettingsPermission(1, idx);
                        }
                    }
                    break;
                case 2:
                    if (this.notificationEnabled) {
                        if (this.canWriteSettings()) {
                            this.setSoundWithPermission(2, idx);
                        } else {
                            this.requestWriteSettingsPermission(2, idx);
                        }
                    }
                    break;
                case 3:
                    if (this.alarmEnabled) {
                        if (this.canWriteSettings()) {
                            this.setSoundWithPermission(3, idx);
                        } else {
                            this.requestWriteSettingsPermission(3, idx);
                        }
                    }
                    break;
                case 4:
                    // Shares the selected row's formatted text through an ACTION_SEND chooser. A
                    // missing playlist or an invalid row produces a toast instead.
                    if (this.shareEnabled) {
                        Intent tweetIntent = null;
                        if (this.playlist != null) {
                            AudioItem currentTrack = this.playlist.getItem(idx);
                            if (currentTrack != null) {
                                String tweetText = this.formatTrackText(currentTrack);
                                String shareText = tweetText.length() == 0 ? this.getString(R.string.listening_to,
                                        AppLabels.getAppLabel(this, this.appIdentifier)) : tweetText;
                                tweetIntent = new Intent(Intent.ACTION_SEND);
                                tweetIntent.setType("text/plain");
                                tweetIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (tweetIntent != null) {
                            this.startActivity(tweetIntent);
                        }
                    }
                    break;
                case 6:
                    if (this.playlist != null) {
                        AudioItem selectedTrack = this.playlist.getItem(idx);
                        if (selectedTrack != null) {
                            // Remembers the track and shows the progress dialog. onPrepareDialog
                            // for id 3 starts the actual lookup.
                            this.pendingTrack = selectedTrack;
                            this.showDialog(3);
                        }
                    }
                    break;
                // Download and then play. A PLAY intent for this row is wrapped in a
                // PendingIntent, along with a second PendingIntent that reloads the playlist file.
                // The download is sent to the connected cache service directly, or through a
                // DOWNLOAD intent with AUTOPLAY set. Each PendingIntent gets a fresh request code
                // from RequestCodes.next() so they stay distinct.
                case 11:
                    if (this.playlist != null) {
                        AudioItem selectedTrack = this.playlist.getItem(idx);
                        if (selectedTrack != null && selectedTrack.isDownloadable() && !selectedTrack.type.isLiveStream()) {
                            int requestId = RequestCodes.next();
                            Playlist currentPlaylist = this.playlist;
                            String trackTitle = selectedTrack.title;
                            Intent intent = new Intent("com.ixlerel.dev6373.app802892.audio.action.PLAY", null, this, AudioService.class);
                            intent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", idx);
                            intent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                            if (currentPlaylist != null) {
                                intent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_ID", currentPlaylist.id);
                            }
                            intent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_MANAGER_PREFIX",
                                    Audioplayer_1593095999_835f0d96c2_PlaylistManager.getPrefix());
                            if (trackTitle != null && !trackTitle.isEmpty()) {
                                intent.putExtra("com.ixlerel.dev6373.app802892.extra.TITLE", trackTitle);
                            }
                            Intent playlistLoadIntent = Audioplayer_1593095999_835f0d96c2_PlaylistManager.createLoadIntent(this, "Audioplayer_1593095999_835f0d96c2_playlist.json");
                            PendingIntent pendingLoadIntent = PendingIntent.getService(this, RequestCodes.next(), playlistLoadIntent, 0);
                            intent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_LOAD_INTENT", pendingLoadIntent);
                            PendingIntent pendingService = PendingIntent.getService(this, requestId, intent, 0);
                            if (pendingService != null) {
                                if (this.audioCacheService != null) {
                                    this.audioCacheService.download(selectedTrack.uri, false, true, pendingService);
                                } else {
                                    Intent downloadIntent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", selectedTrack.uri);
                                    downloadIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY_INTENT", pendingService);
                                    this.startService(downloadIntent);
                                }
                                getAnalyticsEventName();
                                this.getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                // Queues a download without playing. Only downloadable tracks that are not live
                // streams qualify.
                case 12:
                    if (this.playlist != null) {
                        AudioItem selectedTrack = this.playlist.getItem(idx);
                        if (selectedTrack != null && selectedTrack.isDownloadable() && !selectedTrack.type.isLiveStream()) {
                            if (audioCacheService != null) {
                                this.audioCacheService.requestDownload(selectedTrack.uri);
                            } else {
                                Intent intent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", selectedTrack.uri);
                                intent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", false);
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                // Cancelling needs a connected cache service. Without one this group does nothing.
                case 13:
                    if (this.playlist != null) {
                        if (audioCacheService != null) {
                            AudioItem selectedTrack = this.playlist.getItem(idx);
                            if (selectedTrack != null)
                                audioCacheService.cancelDownload(selectedTrack.uri);
                        }
                    }
                    break;
                case 14:
                case 15:
                    this.playTrackAt(idx);
                    getAnalyticsEventName();
                    this.getActivityTitleForAnalytics();
                    break;
                // Groups 16 and 17 pause or stop only when the row is the current track of the
                // playlist the service is playing. Other rows are ignored.
                case 16:
                    if (this.audioService != null) {
                        boolean playlistsMatch = this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                        boolean indexesMatch = playlistsMatch && this.playlist.isCurrentIndex(idx);
                        if (indexesMatch) {
                            this.audioService.errorCount = 0;
                            this.audioService.setResumePending(false);
                            Intent intent = new Intent(this.audioService.getActionPause(), null, Audioplayer_1593095999_835f0d96c2.this,
                                    this.audioService.getClass());
                            this.startService(intent);
                        }
                    }
                    break;
                case 17:
                    if (this.audioService != null) {
                        boolean playlistsMatch = this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                        boolean indexesMatch = playlistsMatch && this.playlist.isCurrentIndex(idx);
                        if (indexesMatch) {
                            this.audioService.errorCount = 0;
                            this.audioService.setResumePending(false);
                            Intent intent = new Intent(this.audioService.getActionStop(), null, this, this.audioService.getClass());
                            this.startService(intent);
                        }
                    }
                    break;
                // For the playing row, the service seeks to 0. In every case with a connected
                // cache service, the cached size recorded for the row is reset to 0. Rows are
                // redrawn only when one of these changes happened.
                case 18:
                    if (this.audioService != null) {
                        if (this.playlist != null) {
                            boolean playlistsMatch = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                            boolean indexesMatch = playlistsMatch && this.playlist.isCurrentIndex(idx);
                            boolean shouldRefreshUi = false;
                            if (indexesMatch) {
                                this.audioService.errorCount = 0;
                                this.audioService.setResumePending(false);
                                this.audioService.seekTo(0);
                                if (this.audioCacheService != null) {
                                    audioCacheService.setItemSize(this.playlist.getCacheKey(idx), 0);
                                }
                                shouldRefreshUi = true;
                            } else {
                                if (this.audioCacheService != null) {
                                    audioCacheService.setItemSize(this.playlist.getCacheKey(idx), 0);
                                    shouldRefreshUi = true;
                                }
                            }
                            if (shouldRefreshUi) {
                                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                                if (adapter != null)
                                    adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the row's cached file through the connected cache service, or through a
                // DELETE intent when none is connected.
                case 19:
                    if (this.playlist != null) {
                        AudioItem selectedTrack = this.playlist.getItem(idx);
                        if (selectedTrack != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCache(selectedTrack.uri);
                            } else {
                                Intent intent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", selectedTrack.uri);
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }
        // Every handled group, including one whose conditions were not met, consumes the
        // selection.
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            // Dialog 2 shows track info. The inflated view is kept in trackInfoView so
            // onPrepareDialog can fill it and onSaveInstanceState can read its scroll offset. Both
            // dismissing and cancelling clear showingTrackInfo, so the dialog is not rebuilt after
            // recreation.
            case 2:
                LayoutInflater factory = LayoutInflater.from(this);
                final View trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                this.trackInfoView = trackInfoView;
                dialog = new android.support.v7.app.c.a_2(this)
                        .a(R.string.track_info_dialog_title)
                        .a(trackInfoView)
                        .a(new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(final DialogInterface dialog, final int which) {
                                Audioplayer_1593095999_835f0d96c2.this.showingTrackInfo = false;
                            }
                        }).a(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(final DialogInterface dialog) {
                                Audioplayer_1593095999_835f0d96c2.this.showingTrackInfo = false;
                            }
                        }).c();
                break;
            // Dialog 3 is an indeterminate progress dialog. Cancelling it cancels the running
            // lookup and removes the dialog, so a late result finds no pending track.
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialog) {
                        if (Audioplayer_1593095999_835f0d96c2.this.trackInfoTask != null) {
                            Audioplayer_1593095999_835f0d96c2.this.trackInfoTask.cancel(true);
                            Audioplayer_1593095999_835f0d96c2.this.trackInfoTask = null;
                            Audioplayer_1593095999_835f0d96c2.this.pendingTrack = null;
                            Audioplayer_1593095999_835f0d96c2.this.removeDialog(3);
                        }
                    }
                });
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 2:
                // Each section has a heading, a divider line and a text view. They are shown only
                // when the matching field is non-empty and hidden otherwise, so an empty field
                // leaves no blank block in the dialog.
                if (this.showingTrackInfo) {
                    if (this.trackInfoView != null) {
                        TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                        if (titleText != null) {
                            // An empty or null title falls back to the track_has_no_title string.
                            titleText.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0 ? this.trackInfoTitle :
                                    this.getString(R.string.track_has_no_title));
                        }
                        View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                        View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                        TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                        if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                            if (artistHeading != null) {
                                artistHeading.setVisibility(View.VISIBLE);
                            }
                            if (artistLine != null) {
                                artistLine.setVisibility(View.VISIBLE);
                            }
                            if (artistText != null) {
                                artistText.setText(this.trackInfoArtist);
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
                        View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                        View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                        TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                        if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                            if (albumHeading != null) {
                                albumHeading.setVisibility(View.VISIBLE);
                            }
                            if (albumLine != null) {
                                albumLine.setVisibility(View.VISIBLE);
                            }
                            if (albumText != null) {
                                albumText.setText(this.trackInfoAlbum);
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
                        View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                        View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                        TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                        if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                            if (yearHeading != null) {
                                yearHeading.setVisibility(View.VISIBLE);
                            }
                            if (yearLine != null) {
                                yearLine.setVisibility(View.VISIBLE);
                            }
                            if (yearText != null) {
                                yearText.setText(this.trackInfoYear);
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
                        View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                        View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                        TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                        if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                            if (shoutcastHeading != null)
                                shoutcastHeading.setVisibility(View.VISIBLE);
                            if (shoutcastLine != null)
                                shoutcastLine.setVisibility(View.VISIBLE);
                            if (shoutcastText != null) {
                                shoutcastText.setText(this.trackInfoShoutcast);
                                shoutcastText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (shoutcastHeading != null)
                                shoutcastHeading.setVisibility(View.GONE);
                            if (shoutcastLine != null)
                                shoutcastLine.setVisibility(View.GONE);
                            if (shoutcastText != null)
                                shoutcastText.setVisibility(View.GONE);
                        }
                        View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                        View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                        TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                        if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                            if (descriptionHeading != null) {
                                descriptionHeading.setVisibility(View.VISIBLE);
                            }
                            if (descriptionLine != null) {
                                descriptionLine.setVisibility(View.VISIBLE);
                            }
                            if (descriptionText != null) {
                                descriptionText.setText(this.trackInfoDescription);
                                descriptionText.setVisibility(View.VISIBLE);
                                final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                                if (scrollView != null) {
                                    // The scroll is posted so it runs after the new text has been
                                    // laid out. Scrolling immediately could be clamped to the old
                                    // content height.
                                    scrollView.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            scrollView.scrollTo(0, Audioplayer_1593095999_835f0d96c2.this.trackInfoScrollY);
                                        }
                                    });
                                }
                            }
                        } else {
                            if (descriptionHeading != null)
                                descriptionHeading.setVisibility(View.GONE);
                            if (descriptionLine != null)
                                descriptionLine.setVisibility(View.GONE);
                            if (descriptionText != null)
                                descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case 3:
                // Starts the info lookup for the pending track. Without one, the progress dialog
                // is removed instead.
                if (this.pendingTrack != null) {
                    final AudioItem theTrack = this.pendingTrack;
                    if (theTrack.type.isLiveStream()) {
                        // A stream whose URI equals the last bad HTML is not queried again and
                        // shows empty stream info. Every callback path of the stream task ends in
                        // showTrackInfoDialog, with empty info on failure or bad HTML.
                        if (isDifferentFromLastBadHtml(theTrack.uri)) {
                            this.pendingTrack = theTrack;
                            StreamInfoTask.Callbacks cb = new StreamInfoTask.Callbacks() {
                                @Override
                                public final void onFailed() {
                                    Audioplayer_1593095999_835f0d96c2.this.showTrackInfoDialog(theTrack, ShoutcastInfo.empty());
                                }

                                @Override
                                public final void onInfoLoaded(ShoutcastInfo info) {
                                    Audioplayer_1593095999_835f0d96c2.this.showTrackInfoDialog(theTrack, info);
                                }

                                @Override
                                public final void onBadHtml(String html) {
                                    Audioplayer_1593095999_835f0d96c2.this.lastBadHtml = html;
                                    Audioplayer_1593095999_835f0d96c2.this.showTrackInfoDialog(theTrack, ShoutcastInfo.empty());
                                }
                            };
                            StreamInfoTask streamTask = new StreamInfoTask(cb);
                            this.trackInfoTask = streamTask;
                            streamTask.execute(new String[]{theTrack.uri});
                        } else {
                            this.showTrackInfoDialog(theTrack, ShoutcastInfo.empty());
                        }
                    } else {
                        // Local tracks read their tags with a task. A failure shows the dialog
                        // with only the track's own title and description. Loaded tags fill title,
                        // artist, album and year, each falling back to the track's title or to an
                        // empty string.
                        this.pendingTrack = theTrack;
                        TrackInfoTask.Callbacks cb = new TrackInfoTask.Callbacks() {
                            @Override
                            public final void onFailed() {
                                Audioplayer_1593095999_835f0d96c2.this.showTrackInfoDialog(theTrack, null);
                            }

                            @Override
                            public final void onInfoLoaded(final AudioInfo trackInfo) {
                                Audioplayer_1593095999_835f0d96c2.this.trackInfoTask = null;
                                Audioplayer_1593095999_835f0d96c2.this.pendingTrack = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            Audioplayer_1593095999_835f0d96c2.this.removeDialog(3);
                                            Audioplayer_1593095999_835f0d96c2.this.trackInfoTitle = trackInfo.title != null ? trackInfo.title : theTrack.title;
                                            Audioplayer_1593095999_835f0d96c2.this.trackInfoArtist = trackInfo.artist != null ? trackInfo.artist : "";
                                            Audioplayer_1593095999_835f0d96c2.this.trackInfoAlbum = trackInfo.album != null ? trackInfo.album : "";
                                            Audioplayer_1593095999_835f0d96c2.this.trackInfoYear = trackInfo.year != null ? trackInfo.year : "";
                                            Audioplayer_1593095999_835f0d96c2.this.trackInfoShoutcast = "";
                                            Audioplayer_1593095999_835f0d96c2.this.trackInfoDescription = theTrack.description != null ? theTrack.description : "";
                                            Audioplayer_1593095999_835f0d96c2.this.trackInfoScrollY = 0;
                                            Audioplayer_1593095999_835f0d96c2.this.showingTrackInfo = true;
                                            Audioplayer_1593095999_835f0d96c2.this.showDialog(2);
                                        }
                                    });
                                }
                            }
                        };
                        // Assets are opened from the playlist's audio folder when it has one. For
                        // example, folder music and URI a.mp3 open music/a.mp3.
                        if (theTrack.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(cb);
                            this.trackInfoTask = assetTask;
                            try {
                                String fileName = theTrack.uri;
                                String audioFolder = this.playlist != null ? this.playlist.audioFolder : null;
                                if (audioFolder != null && !"".equals(audioFolder)) {
                                    fileName = audioFolder + "/" + fileName;
                                }
                                // openFd throws when the asset cannot be opened as a file
                                // descriptor. The catch then clears the fetch state and still
                                // shows the dialog with the track's own details.
                                assetTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(fileName)});
                            } catch (IOException e) {
                                e.printStackTrace();
                                this.trackInfoTask = null;
                                this.pendingTrack = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            Audioplayer_1593095999_835f0d96c2.this.showTrackInfoDialog(theTrack, null);
                                        }
                                    });
                                }
                            }
                        } else {
                            FileTrackInfoTask fileTask = new FileTrackInfoTask(cb);
                            this.trackInfoTask = fileTask;
                            fileTask.execute(new String[]{theTrack.uri});
                        }
                    }
                } else {
                    // With nothing pending, the stale progress dialog is removed through a post,
                    // so the removal happens after this prepare call has returned.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                removeDialog(3);
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case CHECK_SYSTEM_WRITE_SETTINGS_PERMISSION:
                // The grant is checked again here instead of relying on the result code from the
                // settings screen. When it is granted and a request is pending, the flow continues
                // to the storage-permission step.
                if (this.canWriteSettings()) {
                    if (this.pendingRequestType != -1 && this.pendingTrackIndex != -1) {
                        this.setSoundWithPermission(this.pendingRequestType, this.pendingTrackIndex);
                    }
                } else {
                    this.pendingRequestType = -1;
                    this.pendingTrackIndex = -1;
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Request codes 1 to 3 are the sound types set by setSoundWithPermission. An empty
        // grantResults array, as when the request is interrupted, counts as a denial. The pending
        // fields are cleared in every case.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.startSetSoundService(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.startSetSoundService(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.startSetSoundService(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        this.pendingRequestType = -1;
        this.pendingTrackIndex = -1;
    }

    @Override
    public void onDestroy() {
        // The lookup is cancelled so its callbacks do not post dialogs to a destroyed activity.
        // The service reference is dropped as well.
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.pendingTrack = null;
        this.audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu item that matches the current mode each time the menu opens, so the
        // menu agrees with the indicator buttons.
        MenuItem shuffleModeMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeMenu != null) {
            SubMenu shuffleSubMenu = shuffleModeMenu.getSubMenu();
            if (shuffleSubMenu != null) {
                Playlist.ShuffleMode shuffleMode = this.getShuffleMode();
                MenuItem shuffleMenuItem = null;
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL)
                    shuffleMenuItem = shuffleSubMenu.findItem(R.id.shuffle_mode_off);
                else
                    shuffleMenuItem = shuffleSubMenu.findItem(R.id.shuffle_mode_on);
                if (shuffleMenuItem != null)
                    shuffleMenuItem.setChecked(true);
            }
        }
        MenuItem repeatModeMenu = menu.findItem(R.id.repeat_mode);
        if (repeatModeMenu != null) {
            SubMenu repeatSubMenu = repeatModeMenu.getSubMenu();
            if (repeatSubMenu != null) {
                Playlist.RepeatMode repeatMode = this.getRepeatMode();
                // Starts at the OFF item, so a mode outside the three cases checks OFF.
                int menuItemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case OFF:
                        menuItemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        menuItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        menuItemId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem repeatMenuItem = repeatSubMenu.findItem(menuItemId);
                if (repeatMenuItem != null)
                    repeatMenuItem.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scroll position is saved on every pause, so the list reopens where the user left it.
        this.saveListPosition();
        this.retainingInstance = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On returning to an expandable playlist, the manager's status decides the next step. If
        // the playlist was expanded, it is expanded again. If it was saved, it is reloaded with a
        // limit of 86400000 ms, which is one day.
        if (this.playlistExpandable) {
            AdManager.reset();
            PlaylistStatus status = Audioplayer_1593095999_835f0d96c2_PlaylistManager.getStatus(Audioplayer_1593095999_835f0d96c2.this);
            if (status == PlaylistStatus.EXPANDED) {
                Audioplayer_1593095999_835f0d96c2.this.expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                Audioplayer_1593095999_835f0d96c2.this.loadPlaylist(86400000L);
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

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Set during a configuration-change handoff and cleared in onPause.
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The scroll offset is read from the live dialog view only while the dialog is showing.
        // Otherwise the last stored offset is not written. The LastBad7Html key has to match the
        // one onCreate reads.
        super.onSaveInstanceState(savedInstanceState);
        if (pendingTrack != null)
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrack);
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", this.trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", this.trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", this.trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", this.trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        savedInstanceState.putString("StatusText", this.statusText);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reads the player type from podcast preferences on every start.
        this.playerType = PodcastPreferences.getPlayerType(this);
        // Both flags are checked so a bind already in flight is not repeated. onStop unbinds
        // whenever either flag is set.
        if (!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;
            // BIND_AUTO_CREATE creates the service if it is not running. The result arrives in
            // playerConnection.
            Intent serviceIntent = new Intent("com.ixlerel.dev6373.app802892.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
            this.bindService(serviceIntent, this.playerConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is registered only when its field is null. onStop unregisters it and nulls
        // the field, so each start registers exactly once. localBroadcastManager must already have
        // been set in onCreate.
        if (this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev6373.app802892.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null)
                this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, filter);
        }
        if (this.ringtoneSetReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneSetReceiver = new SetRingtoneReceiver();
            if (this.ringtoneSetReceiver != null)
                this.localBroadcastManager.registerReceiver(this.ringtoneSetReceiver, filter);
        }
        if (this.playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_835f0d96c2.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_835f0d96c2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_835f0d96c2.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_835f0d96c2.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_835f0d96c2.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistReceiver, filter);
            }
        }
        // Refreshes with whatever service reference is left from before. A new connection
        // refreshes again in onServiceConnected.
        this.refreshPlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();
        // An expandable playlist that the manager does not report as saved is written out before
        // the screen goes to the background.
        if (Audioplayer_1593095999_835f0d96c2.this.playlistExpandable
                && !Audioplayer_1593095999_835f0d96c2_PlaylistManager.isSaved(Audioplayer_1593095999_835f0d96c2.this)) {
            Audioplayer_1593095999_835f0d96c2.this.savePlaylist();
        }
        // Stops any cache reconciliation that is still running, so its onPostExecute does not
        // redraw a stopped screen.
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        // The service is unbound after any bind call, whether it completed, is still in flight or
        // its service has disconnected, so the connection is always released.
        if (this.serviceBound || this.serviceBinding) {
            this.unbindService(this.playerConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
        }
        if (this.audioServiceReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneSetReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.ringtoneSetReceiver);
            this.ringtoneSetReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        // Cached views are cleared so the next start looks them up again. Clearing the seek bar
        // also ends the progress poll.
        this.trackTitleView = null;
        this.seekBar = null;
        this.stopRefreshAnimation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        this.setToolbarTitle(R.string.Audioplayer_1593095999_835f0d96c2_activity_title);
        // Inflates the music controls into the stub. With an inflated id of NO_ID, the inflated
        // root keeps its own id from the layout.
        ViewStub stub = (ViewStub) this.findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null)
                stub.setVisibility(View.GONE);
        }
        if (this.playButton == null)
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        if (this.playButton != null)
            this.playButton.setOnClickListener(this);
        if (this.pauseButton == null)
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        if (this.pauseButton != null)
            this.pauseButton.setOnClickListener(this);
        ImageButton prevButton = (ImageButton) this.findViewById(R.id.prev);
        if (prevButton != null)
            prevButton.setOnClickListener(this);
        ImageButton nextButton = (ImageButton) this.findViewById(R.id.next);
        if (nextButton != null)
            nextButton.setOnClickListener(this);
        ImageButton shuffleButton = (ImageButton) this.findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null)
            shuffleButton.setOnClickListener(this);
        ImageButton repeatButton = (ImageButton) this.findViewById(R.id.indicator_repeat);
        if (repeatButton != null)
            repeatButton.setOnClickListener(this);
        recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        boolean savedPendingTrackInfo = false;
        // Restores the dialog fields, the bad-HTML marker, any pending lookup, the title and the
        // refresh flags. If a track lookup was pending, the playlist load below passes an age of
        // 0.
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
            savedPendingTrackInfo = this.pendingTrack != null;
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null)
                this.setTrackTitle(this.statusText);
            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = this.getIntent();
        // Intent extras are read only on a fresh start, so a rotation does not play the
        // AutoPlayTrack row again.
        if (intent != null && savedInstanceState == null) {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        this.autoPlayFirst = false;
        // When the manager has no playlist yet, an expandable playlist is loaded asynchronously,
        // and the result arrives as a broadcast. Any other playlist is built synchronously from
        // the four resource arrays and shown at once.
        if (!Audioplayer_1593095999_835f0d96c2_PlaylistManager.hasPlaylist(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1593095999_835f0d96c2_track_types, R.array.Audioplayer_1593095999_835f0d96c2_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // The age limit is 0 when a track-info dialog was showing or pending, and one day
                // (86400000 ms) otherwise.
                this.loadPlaylist(this.showingTrackInfo || savedPendingTrackInfo ? 0L : 86400000L);
            } else {
                Playlist.PlaylistExpander playlistBuilder = new Playlist.PlaylistExpander(this);
                playlistBuilder.id = "Audioplayer_1593095999_835f0d96c2/playlist_27";
                playlistBuilder = playlistBuilder.fromResources(this, R.array.Audioplayer_1593095999_835f0d96c2_track_files,
                        R.array.Audioplayer_1593095999_835f0d96c2_track_titles,
                        R.array.Audioplayer_1593095999_835f0d96c2_track_descriptions,
                        R.array.Audioplayer_1593095999_835f0d96c2_track_types);
                playlistBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                Playlist.ShuffleMode shuffleMode = this.getShuffleMode();
                playlistBuilder.shuffleMode = shuffleMode;
                Playlist.RepeatMode repeatMode = this.getRepeatMode();
                playlistBuilder.repeatMode = repeatMode;
                playlistBuilder.className = this.getClass().getName();
                this.playlist = playlistBuilder.build();
                this.refreshPlaylistView();
            }
        } else {
            // When the manager already has a playlist, the flags are recomputed only on a fresh
            // start, because recreation restored them. A spinner is resumed if an expansion is
            // still running.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1593095999_835f0d96c2_track_types,
                        R.array.Audioplayer_1593095999_835f0d96c2_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Audioplayer_1593095999_835f0d96c2_PlaylistManager.isExpanding(this)) {
                this.startRefreshAnimation();
            }
        }
        // Volume keys control the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout contentAdLayout = (LinearLayout) this.findViewById(R.id.contentAdLayout);
        AdManager.showContentAd(this, contentAdLayout);
        {
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            if (display != null) {
                this.displayRotation = display.getRotation();
            }
        }
        // Applies the initial tints from the toolbar theme. onToolbarSwatchReady calls this again
        // with the real dominant colour later.
        this.applyThemeColors(Color.WHITE);
    }

    /**
     * Background pass that brings cache entries in line with the files on disk and with what the
     * service is playing. It returns whether any entry changed, so onPostExecute redraws the list
     * only when needed.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        Audioplayer_1593095999_835f0d96c2 activity;

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final Boolean doInBackground(final Void[] unused) {
            boolean result = false;
            // Needs both a playlist and a connected cache service. With a playback service,
            // playing states are reconciled too. Without one, only availability is checked.
            if (this.activity.playlist != null && this.activity.audioCacheService != null) {
                boolean isCachingEnabled = CacheSettings.isCacheEnabled();
                boolean isDownloadQueueingEnabled = CacheSettings.isAutoDownloadEnabled();
                if (this.activity.audioService != null) {
                    boolean isCurrentPlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                    // When the service plays a different playlist, the empty item is used, so no
                    // row of this playlist counts as the current track.
                    AudioItem currentTrack = isCurrentPlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                    int size = this.activity.playlist.size();
                    for (int i = 0; i < size; ++i) {
                        if (this.isCancelled())
                            break;
                        AudioItem currentItem = this.activity.playlist.getItem(i);
                        if (currentItem != null) {
                            String fileName = currentItem.uri;
                            boolean isCurrentTrack = currentItem.isSameAs(currentTrack);
                            if (this.activity.audioCacheService.hasItem(fileName)) {
                                CacheItem item = this.activity.audioCacheService.getCacheItem(fileName);
                                // An entry marked available loses the mark if caching is off or
                                // its file is missing. A DOWNLOADED entry not marked available is
                                // marked available when its file exists and caching is on, and is
                                // reset to NONE otherwise.
                                if (item.available) {
                                    if (!(isCachingEnabled && this.activity.isCachedFilePresent(item.cacheFileName))) {
                                        this.activity.audioCacheService.setItemFlag(fileName, false);
                                        result = true;
                                    }
                                } else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (isCachingEnabled && this.activity.isCachedFilePresent(item.cacheFileName)) {
                                        this.activity.audioCacheService.setItemFlag(fileName, true);
                                    } else {
                                        this.activity.audioCacheService.setItemState(fileName, CacheItem.CacheState.NONE);
                                    }
                                    result = true;
                                }
                                CacheItem.CacheState newState = item.state;
                                // Queued entries are requested again when auto-download is on, but
                                // only for downloadable tracks that are not live streams.
                                if (isDownloadQueueingEnabled && newState == CacheItem.CacheState.QUEUED) {
                                    if (currentItem.isDownloadable() && !currentItem.type.isLiveStream()) {
                                        this.activity.audioCacheService.requestDownload(currentItem.uri);
                                    }
                                } else if (newState == CacheItem.CacheState.PLAYING ||
                                        newState == CacheItem.CacheState.STREAMING) {
                                    if (!isCurrentPlaylist || !isCurrentTrack) {
                                        this.activity.audioCacheService.setItemState(fileName, CacheItem.CacheState.STOPPED);
                                        result = true;
                                    }
                                }
                            }
                            // The current track is marked STREAMING or PLAYING while it plays, or
                            // PAUSED while it is paused. The stop check runs before this, so these
                            // states are set last.
                            if (isCurrentPlaylist && isCurrentTrack) {
                                if (this.activity.audioService.isPlaying()) {
                                    if (this.activity.audioService.isStreaming()) {
                                        this.activity.audioCacheService.setItemState(fileName, CacheItem.CacheState.STREAMING);
                                        result = true;
                                    } else {
                                        this.activity.audioCacheService.setItemState(fileName, CacheItem.CacheState.PLAYING);
                                        result = true;
                                    }
                                } else if (this.activity.audioService.isPaused()) {
                                    this.activity.audioCacheService.setItemState(fileName, CacheItem.CacheState.PAUSED);
                                    result = true;
                                }
                            }
                        }
                    }
                } else {
                    int size = this.activity.playlist.size();
                    for (int i = 0; i < size; ++i) {
                        if (this.isCancelled())
                            break;
                        AudioItem currentItem = this.activity.playlist.getItem(i);
                        if (currentItem != null) {
                            String fileName = currentItem.uri;
                            if (this.activity.audioCacheService.hasItem(fileName)) {
                                CacheItem item = this.activity.audioCacheService.getCacheItem(fileName);
                                if (item.available) {
                                    if (!(isCachingEnabled && this.activity.isCachedFilePresent(item.cacheFileName))) {
                                        this.activity.audioCacheService.setItemFlag(fileName, false);
                                        result = true;
                                    }
                                } else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (isCachingEnabled && this.activity.isCachedFilePresent(item.cacheFileName)) {
                                        this.activity.audioCacheService.setItemFlag(fileName, true);
                                    } else {
                                        this.activity.audioCacheService.setItemState(fileName, CacheItem.CacheState.NONE);
                                    }
                                    result = true;
                                }
                            }
                        }
                    }
                }
            } else if (this.activity.playlist != null) {
                AudioCacheService service = this.activity.audioCacheService;
            }
            return result;
        }

        @Override
        protected final void onPostExecute(final Boolean result) {
            // A cancelled task does not touch the list. A completed one redraws only when some
            // entry changed.
            if (!this.isCancelled()) {
                if (result && this.activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Handles the playlist manager's results: loaded, not loaded, expanded, saved and error. A
     * loaded or expanded playlist becomes this.playlist, inherits the current modes, is reconciled
     * with the service, and is redrawn.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_835f0d96c2.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // forceUpdate is decided before this.playlist is replaced, while it still names
                // the old list. It is true when the service has no playlist or is holding this
                // screen's playlist. The service then gets the new list even if
                // syncPlaylistWithService returned early.
                boolean forceUpdate = false;
                if (Audioplayer_1593095999_835f0d96c2.this.audioService != null) {
                    if (Audioplayer_1593095999_835f0d96c2.this.audioService.getPlaylist() == null ||
                            Audioplayer_1593095999_835f0d96c2.this.audioService.getPlaylist().isSamePlaylist(Audioplayer_1593095999_835f0d96c2.this.playlist)) {
                        forceUpdate = true;
                    }
                }
                // The modes are read before the playlist is swapped, so the new list takes on the
                // modes in use now, not the ones stored with it.
                Playlist.RepeatMode repeatMode = Audioplayer_1593095999_835f0d96c2.this.getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Audioplayer_1593095999_835f0d96c2.this.getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1593095999_835f0d96c2_PlaylistManager.getPlaylist();
                if (loadedPlaylist != null) {
                    Audioplayer_1593095999_835f0d96c2.this.playlist = loadedPlaylist;
                    Audioplayer_1593095999_835f0d96c2.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1593095999_835f0d96c2.this.playlist.shuffleMode = shuffleMode;
                    Audioplayer_1593095999_835f0d96c2.this.syncPlaylistWithService(Audioplayer_1593095999_835f0d96c2.this.playlist);
                    Audioplayer_1593095999_835f0d96c2.this.refreshPlaylistView();
                    Audioplayer_1593095999_835f0d96c2.this.updateShuffleIndicator(Audioplayer_1593095999_835f0d96c2.this.getShuffleMode());
                    Audioplayer_1593095999_835f0d96c2.this.updateRepeatIndicator(Audioplayer_1593095999_835f0d96c2.this.getRepeatMode());
                    // The loaded playlist is saved straight back through the manager.
                    Audioplayer_1593095999_835f0d96c2.this.savePlaylist();
                    if (forceUpdate) {
                        Audioplayer_1593095999_835f0d96c2.this.audioService.setPlaylist(Audioplayer_1593095999_835f0d96c2.this.playlist);
                        Audioplayer_1593095999_835f0d96c2.this.audioService.errorCount = 0;
                    }
                    Audioplayer_1593095999_835f0d96c2.this.refreshPlaybackUi();
                    // As in onServiceConnected, a pause that happened while this screen was not
                    // listening is shown by starting the blink.
                    if (Audioplayer_1593095999_835f0d96c2.this.audioService != null
                            && Audioplayer_1593095999_835f0d96c2.this.isPlayingCurrentPlaylist()
                            && Audioplayer_1593095999_835f0d96c2.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (Audioplayer_1593095999_835f0d96c2.this.titleBlinker != null)
                            Audioplayer_1593095999_835f0d96c2.this.titleBlinker.start();
                    }
                }
            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_835f0d96c2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist could be loaded, so it is built again from the resource
                // arrays.
                Audioplayer_1593095999_835f0d96c2.this.expandPlaylist();
            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_835f0d96c2.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean forceUpdate = false;
                if (Audioplayer_1593095999_835f0d96c2.this.audioService != null) {
                    if (Audioplayer_1593095999_835f0d96c2.this.audioService.getPlaylist() == null ||
                            Audioplayer_1593095999_835f0d96c2.this.audioService.getPlaylist().isSamePlaylist(Audioplayer_1593095999_835f0d96c2.this.playlist)) {
                        forceUpdate = true;
                    }
                }
                Playlist.RepeatMode repeatMode = Audioplayer_1593095999_835f0d96c2.this.getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Audioplayer_1593095999_835f0d96c2.this.getShuffleMode();
                Playlist expandedPlaylist = Audioplayer_1593095999_835f0d96c2_PlaylistManager.getPlaylist();
                if (expandedPlaylist != null) {
                    Audioplayer_1593095999_835f0d96c2.this.playlist = expandedPlaylist;
                    Audioplayer_1593095999_835f0d96c2.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1593095999_835f0d96c2.this.playlist.shuffleMode = shuffleMode;
                    Audioplayer_1593095999_835f0d96c2.this.syncPlaylistWithService(Audioplayer_1593095999_835f0d96c2.this.playlist);
                    Audioplayer_1593095999_835f0d96c2.this.refreshPlaylistView();
                    Audioplayer_1593095999_835f0d96c2.this.updateShuffleIndicator(Audioplayer_1593095999_835f0d96c2.this.getShuffleMode());
                    Audioplayer_1593095999_835f0d96c2.this.updateRepeatIndicator(Audioplayer_1593095999_835f0d96c2.this.getRepeatMode());
                    if (forceUpdate) {
                        Audioplayer_1593095999_835f0d96c2.this.audioService.setPlaylist(Audioplayer_1593095999_835f0d96c2.this.playlist);
                        Audioplayer_1593095999_835f0d96c2.this.audioService.errorCount = 0;
                    }
                }
                // The spinner stops even when no expanded playlist could be fetched.
                Audioplayer_1593095999_835f0d96c2.this.stopRefreshAnimation();
            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_835f0d96c2.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // nothing to do once the playlist is saved
            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_835f0d96c2.PlaylistManager.broadcast.ERROR".equals(action)) {
                String errorType = intent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS");
                if (errorType != null) {
                    // The STATUS extra must hold a PlaylistStatus name, otherwise valueOf throws.
                    // Only ERROR_EXPANDING stops the refresh animation.
                    PlaylistStatus state = PlaylistStatus.valueOf(errorType);
                    switch (state) {
                        case ERROR_EXPANDING:
                            Audioplayer_1593095999_835f0d96c2.this.stopRefreshAnimation();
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
     * Applies playback broadcasts from the service to the controls. Every action is ignored unless
     * the service is playing this screen's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!Audioplayer_1593095999_835f0d96c2.this.isPlayingCurrentPlaylist())
                return;
            if ("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED".equals(action)) {
                String playbackStateString = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold a PlaybackState name. valueOf throws for a null or
                // unknown value.
                AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(playbackStateString);
                switch (playbackState) {
                    // Preparing shows the new now-playing text and the pause button and rewinds
                    // the bar to 0 before playback starts.
                    case Preparing:
                        if (Audioplayer_1593095999_835f0d96c2.this.audioService != null)
                            Audioplayer_1593095999_835f0d96c2.this.setTrackTitle(Audioplayer_1593095999_835f0d96c2.this.audioService.getNowPlayingText());
                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                        break;
                    // Stopped rewinds and shows the play button. A title that is not no_track is
                    // blanked.
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopTitleBlink();
                        if (statusText != null) {
                            if (!statusText.equals(getString(R.string.no_track))) {
                                Audioplayer_1593095999_835f0d96c2.this.setTrackTitle("");
                            }
                        }
                        break;
                    // Playing rebuilds the UI from the service, which also restarts the progress
                    // poll.
                    case Playing:
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                        break;
                    // Paused shows the play button and makes the current time blink until playback
                    // resumes or stops.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (Audioplayer_1593095999_835f0d96c2.this.titleBlinker != null)
                            Audioplayer_1593095999_835f0d96c2.this.titleBlinker.start();
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after every state change, so the playing row's appearance
                // follows the service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A missing SEEK_POSITION extra counts as 0.
                    int position = intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.NOW_PLAYING_TEXT");
                // Empty text becomes no_track. While the service is stopped, a title other than
                // no_track is replaced with an empty string instead of the new text.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = Audioplayer_1593095999_835f0d96c2.this.getString(R.string.no_track);
                } else {
                    if (audioService != null) {
                        if (audioService.getState() == AudioService.PlaybackState.Stopped) {
                            if (statusText != null) {
                                if (!statusText.equals(getString(R.string.no_track))) {
                                    nowPlayingText = "";
                                }
                            }
                        }
                    }
                }
                Audioplayer_1593095999_835f0d96c2.this.setTrackTitle(nowPlayingText);
            } else if ("com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev6373.app802892.broadcast.ERROR".equals(action)) {
                // Errors are shown in the title line. Later refreshes keep that text, because
                // refreshPlaybackUi overwrites the title only when it is blank or no_track.
                String errorMessage = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                    Audioplayer_1593095999_835f0d96c2.this.setTrackTitle(errorMessage);
            }
        }
    }
}
