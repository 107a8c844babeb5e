/*
 * Runs a playlist screen for audio tracks. It binds to the playback service and the cache service,
 * shows the playlist in a RecyclerView, and turns button, menu and context-menu choices into
 * intents or direct calls on those services. The playlist is built straight from resource arrays,
 * or, when the list can be expanded, a playlist manager service loads, expands and saves it and
 * answers with local broadcasts that PlaylistManagerReceiver handles. Playback changes reach the
 * screen through AudioServiceReceiver broadcasts and a one-second progress ticker, and
 * CacheSyncTask reconciles each row's cache state in the background. currentPlaylist, audioService
 * and audioCacheService stay null until loaded or bound, and onStart and onStop pair up the binds
 * and the receiver registrations.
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
import android.content.res.AssetFileDescriptor;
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
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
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
 * The activity is its own click listener for the control buttons and the adapter's item-click and
 * context-menu listener, so a row hands its list position straight to onItemClick and
 * onCreateContextMenu.
 */
public class Audioplayer_1593095999_e80da06509
extends AndromoActivity
implements View.OnClickListener,
PlaylistAdapter.ItemClickListener,
PlaylistAdapter.ContextMenuListener {
    /**
     * Shared by every instance of this screen and set once in the static block; isParentReachable
     * asks it whether the parent screen can be reached.
     */
    private static AndromoActivity.ParentChecker parentChecker;
    private static boolean initialized;
    /**
     * Found in onCreate and then used by most methods that redraw rows, such as refreshList,
     * startCacheSync and the receivers, so the layout must contain R.id.recycler.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshItem;
    /**
     * At most one sync runs at a time: startCacheSync cancels the previous task before starting a
     * new one, and onStop cancels and clears it.
     */
    private CacheSyncTask cacheSyncTask;
    private int toolbarColor;
    /**
     * The list this screen shows. It is null until onCreate builds it from resources or the
     * playlist manager delivers it. When the service already holds a matching list,
     * onServiceConnected swaps in the service's instance so both sides share one current index and
     * state.
     */
    private Playlist currentPlaylist;
    /**
     * Set when the playback service connects and cleared in onDestroy; every use checks it for
     * null first, because clicks and broadcasts can arrive before the bind completes.
     */
    private AudioService audioService;
    /**
     * Holds the bound cache service while it is connected and null otherwise; startCacheSync hands
     * it to the adapter so rows can read cache details.
     */
    private TrackInfoLoader trackInfoLoader;
    private LocalBroadcastManager localBroadcastManager;
    private AudioCacheService audioCacheService;
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Passed to AppInfo.getName to build the fallback share text when no track text is available.
     */
    int shareAppIndex;
    /**
     * Describes a ringtone request that is waiting on a permission. pendingType holds a permission
     * code from 1 to 3 (ringtone, notification, alarm) and pendingPosition the playlist row. -1 in
     * either field means nothing is pending, and every path that finishes or abandons the request
     * sets both back to -1.
     */
    private int pendingType;
    private int pendingPosition;
    /**
     * Holds PlayerType.STREAM from the constructor until onStart reads the stored player type from
     * PodcastPreferences.
     */
    private PlayerType playerType;
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private Toast toast;
    private int textColor;
    private int accentColor;
    /**
     * serviceBound is true only between onServiceConnected and an unbind or disconnect.
     * serviceBinding marks a bind that has been requested and not yet answered, so onStart does
     * not bind twice and onStop still unbinds a pending bind.
     */
    private boolean serviceBound;
    private boolean serviceBinding;
    private boolean cacheBound;
    /**
     * Switches for the context-menu entries. onCreateContextMenu offers an entry only when its
     * switch is on, and onContextItemSelected checks it again. As the constructor sets them,
     * ringtone, notification and alarm are off and share is on.
     */
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled;
    /**
     * Decides in onCreateOptionsMenu whether the share item stays in the menu, pinned as an action
     * button, or is removed.
     */
    private boolean shareVisible;
    /**
     * True when the playlist is loaded and expanded through the playlist manager rather than built
     * from resources. It is saved in the bundle, and onRestart and onStop test it before reloading
     * or saving.
     */
    private boolean playlistExpandable;
    private boolean blinkVisible;
    /**
     * Set when the refresh spinner is requested before the options menu exists.
     * onCreateOptionsMenu starts the spinner once the refresh item is found, and the flag is saved
     * across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Asks refreshList or onServiceConnected to start track 0 once both the playlist and the
     * service are ready; onCreate sets it to false.
     */
    private boolean autoPlayPending;
    /**
     * Keeps the refresh item in the options menu. It is set when the playlist can be expanded and
     * survives recreation through the bundle.
     */
    private boolean needRefreshAction;
    /**
     * Created in the constructor, so it posts to the thread that built the activity; the
     * track-info updates are posted through it.
     */
    private final Handler handler;
    private int lastRotation;
    /**
     * Index of the track to start on its own once playback is possible, or -1 for none. It is
     * cleared after one attempt in refreshList or onServiceConnected.
     */
    private int autoPlayTrack;
    private boolean retainingConfig;
    /**
     * Last text given to setTrackTitle. It is saved as StatusText, and several paths compare it
     * with the no_track string to decide whether to replace it.
     */
    private String currentTitle;
    /**
     * True while dialog 2 shows track info. onPrepareDialog fills the dialog only when it is set,
     * and onSaveInstanceState saves the dialog's scroll offset only when it is set.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * Scroll offset of dialog 2's scroll view. It is captured on save and reapplied after the
     * dialog is prepared; new info resets it to 0 so the dialog opens at the top.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info lookup dialog 3 is running. It is set before showDialog(3) and cleared when
     * the lookup ends or is cancelled, and it is saved as GettingTrackInfo so a recreated screen
     * knows a lookup was in progress.
     */
    AudioItem pendingInfoItem;
    /**
     * The running lookup task, if any; the progress dialog's cancel listener and onDestroy cancel
     * it.
     */
    TrackInfoTask infoTask;
    /**
     * Compared with a stream's uri in isNewErrorHtml, and saved and restored under the
     * LastBad7Html key.
     */
    volatile String lastErrorHtml;
    boolean trackInfoReady;
    /**
     * Receives the playback-service bind that onStart and playTrackAt start.
     */
    private ServiceConnection playbackConnection = new ServiceConnection(){

        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            Audioplayer_1593095999_e80da06509.this.audioService = (AudioService)((ServiceBinder)binder).service.get();
            Audioplayer_1593095999_e80da06509.this.serviceBound = true;
            // The seek bar is refreshed first, from whatever list the service holds; the
            // reconciliation below can then replace currentPlaylist.
            Audioplayer_1593095999_e80da06509.this.updateSeekBar();
            // When the service is already paused on this list, the blink timer is stopped, as a
            // Paused broadcast does.
            if (Audioplayer_1593095999_e80da06509.this.audioService != null && Audioplayer_1593095999_e80da06509.this.isThisPlaylistPlaying() && Audioplayer_1593095999_e80da06509.this.audioService.getPlaybackState() == AudioService.PlaybackState.Paused && Audioplayer_1593095999_e80da06509.this.blinkTimer != null) {
                Audioplayer_1593095999_e80da06509.this.blinkTimer.stop();
            }
            if (Audioplayer_1593095999_e80da06509.this.currentPlaylist != null && Audioplayer_1593095999_e80da06509.this.audioService != null) {
                Playlist playlist = Audioplayer_1593095999_e80da06509.this.audioService.getPlaylist();
                // A missing or empty service list is replaced by this screen's list. A non-empty
                // one is adopted only when it matches, and a different list the service holds is
                // left alone.
                if (playlist != null && playlist.size() != 0) {
                    if (Audioplayer_1593095999_e80da06509.this.currentPlaylist.matches(playlist)) {
                        // The service's own instance is adopted so the rows show the service's
                        // current index and playback state.
                        Audioplayer_1593095999_e80da06509.this.currentPlaylist = playlist;
                        Audioplayer_1593095999_e80da06509.this.audioService.trackIndex = 0;
                        Audioplayer_1593095999_e80da06509.this.audioService.setAutoPlay(false);
                        PlaylistAdapter playlistAdapter = (PlaylistAdapter)Audioplayer_1593095999_e80da06509.this.recyclerView.getAdapter();
                        if (playlistAdapter != null) {
                            playlistAdapter.setPlaylist(playlist);
                        }
                    }
                } else {
                    Audioplayer_1593095999_e80da06509.this.audioService.setPlaylist(Audioplayer_1593095999_e80da06509.this.currentPlaylist);
                    Audioplayer_1593095999_e80da06509.this.audioService.trackIndex = 0;
                    Audioplayer_1593095999_e80da06509.this.audioService.setAutoPlay(false);
                }
                // An explicit track from the launching intent takes precedence over the plain
                // auto-play flag, and both are cleared after one attempt so a later reconnect does
                // not start playback again.
                if (Audioplayer_1593095999_e80da06509.this.autoPlayTrack >= 0) {
                    Audioplayer_1593095999_e80da06509.this.playTrackAt(Audioplayer_1593095999_e80da06509.this.autoPlayTrack);
                    Audioplayer_1593095999_e80da06509.this.autoPlayTrack = -1;
                    Audioplayer_1593095999_e80da06509.this.autoPlayPending = false;
                } else if (Audioplayer_1593095999_e80da06509.this.autoPlayPending) {
                    Audioplayer_1593095999_e80da06509.this.playTrackAt(0);
                    Audioplayer_1593095999_e80da06509.this.autoPlayPending = false;
                }
            }
            // The indicators are redrawn once the service is known, because getShuffleMode and
            // getRepeatMode can fall back to the service's modes.
            Audioplayer_1593095999_e80da06509.this.updateShuffleIndicator(Audioplayer_1593095999_e80da06509.this.getShuffleMode());
            Audioplayer_1593095999_e80da06509.this.updateRepeatIndicator(Audioplayer_1593095999_e80da06509.this.getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            Audioplayer_1593095999_e80da06509.this.serviceBound = false;
        }
    };
    /**
     * Receives the cache-service bind from onStart; onStop unbinds it when cacheBound is set.
     */
    private ServiceConnection cacheConnection = new ServiceConnection(){

        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            Audioplayer_1593095999_e80da06509.this.audioCacheService = (AudioCacheService)((ServiceBinder)binder).service.get();
            Audioplayer_1593095999_e80da06509.this.cacheBound = true;
            // The cache service also acts as the track-info loader for the rows, and
            // startCacheSync passes it to the adapter.
            Audioplayer_1593095999_e80da06509.this.trackInfoLoader = Audioplayer_1593095999_e80da06509.this.audioCacheService;
            // The current cache file is set before the screen's own cache file is merged, and the
            // sync starts only after both calls.
            Audioplayer_1593095999_e80da06509.this.audioCacheService.setCurrentFile("audio_cache.dat");
            Audioplayer_1593095999_e80da06509.this.audioCacheService.mergeAndDeleteCache("Audioplayer_1593095999_e80da06509_cache.dat");
            // The sync is started here because CacheSyncTask changes nothing while
            // audioCacheService is null, so a sync that ran before the bind has to run again.
            Audioplayer_1593095999_e80da06509.this.startCacheSync();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            Audioplayer_1593095999_e80da06509.this.cacheBound = false;
            Audioplayer_1593095999_e80da06509.this.trackInfoLoader = null;
        }
    };
    /**
     * Each run toggles the current-time label. With blinkVisible false the label is hidden and the
     * flag flips to true, so the next run shows it again. resetBlinker forces the label visible
     * when blinking should end.
     */
    private BlinkController blinkTimer = new BlinkController(new Runnable(){

        @Override
        public final void run() {
            if (Audioplayer_1593095999_e80da06509.this.timeCurrentView != null) {
                if (Audioplayer_1593095999_e80da06509.this.blinkVisible) {
                    Audioplayer_1593095999_e80da06509.this.timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the view's layout space, so the time label blinks without
                    // shifting the other controls the way GONE would.
                    Audioplayer_1593095999_e80da06509.this.timeCurrentView.setVisibility(View.INVISIBLE);
                }
                Audioplayer_1593095999_e80da06509.this.blinkVisible = !Audioplayer_1593095999_e80da06509.this.blinkVisible;
            }
        }
    });
    /**
     * Keeps the seek bar and current-time label in step with the service while a track plays.
     */
    private Runnable progressUpdater = new Runnable(){

        @Override
        public final void run() {
            if (Audioplayer_1593095999_e80da06509.this.audioService != null) {
                if (Audioplayer_1593095999_e80da06509.this.seekBar != null) {
                    int position = Audioplayer_1593095999_e80da06509.this.audioService.getPosition();
                    // A position of -1 shows as 0:00 instead of a formatted time.
                    if (position != -1) {
                        Audioplayer_1593095999_e80da06509.this.seekBar.setProgress(position);
                        Audioplayer_1593095999_e80da06509.this.setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        Audioplayer_1593095999_e80da06509.this.seekBar.setProgress(position);
                        Audioplayer_1593095999_e80da06509.this.setCurrentTimeText("0:00");
                    }
                    // The ticker reposts itself every 1000 ms only while the service reports
                    // playing, so a pause or stop ends the loop; updateSeekBar starts it again.
                    // Posting through the seek bar runs it on the UI thread.
                    if (Audioplayer_1593095999_e80da06509.this.audioService.isPlaying()) {
                        Audioplayer_1593095999_e80da06509.this.seekBar.postDelayed(Audioplayer_1593095999_e80da06509.this.progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    static {
        // Runs once per class load, so every instance shares one checker.
        parentChecker = new AndromoActivity.ParentChecker();
        initialized = true;
    }

    /**
     * The -1 values here mean "none": no share app index, no pending ringtone request, no rotation
     * recorded yet and no auto-play track.
     */
    public Audioplayer_1593095999_e80da06509() {
        this.shareAppIndex = -1;
        this.pendingType = -1;
        this.pendingPosition = -1;
        this.playerType = PlayerType.STREAM;
        this.toast = null;
        this.textColor = -536870913;
        this.accentColor = -536870913;
        this.serviceBound = false;
        this.serviceBinding = false;
        this.ringtoneEnabled = false;
        this.notificationEnabled = false;
        this.alarmEnabled = false;
        this.shareEnabled = true;
        this.shareVisible = true;
        this.blinkVisible = false;
        // Created during construction, which ties it to the thread that builds the activity;
        // showTrackInfo and the asset-lookup failure post their work through it.
        this.handler = new Handler();
        this.lastRotation = -1;
        this.autoPlayTrack = -1;
    }

    /**
     * Builds the share line for one item. Artist, album and detail, where present, are joined with
     * ", " in that order inside parentheses after the title, and a shareable item also gets its
     * uri after a space. The result is always passed through the listening_to string as its
     * argument.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String text = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String detail = audioItem.detail;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasDetail = detail != null && detail.length() > 0;
                // Example: title "Song", no artist, album "LP" and detail "Live" take the album
                // branch and give "Song (LP, Live)". Artist "A" with only a detail gives "Song (A,
                // Live)".
                if (hasArtist || hasAlbum || hasDetail) {
                    String combined = title + " (";
                    if (hasArtist) {
                        combined = combined + artist;
                        if (hasAlbum) {
                            combined = combined + ", " + album;
                        }
                        if (hasDetail) {
                            combined = combined + ", " + detail;
                        }
                    } else if (!hasAlbum) {
                        if (hasDetail) {
                            combined = combined + detail;
                        }
                    } else {
                        combined = combined + album;
                        if (hasDetail) {
                            combined = combined + ", " + detail;
                        }
                    }
                    title = combined + ")";
                }
                // For a shareable item the uri follows the combined title after one space, so
                // "Song (A)" becomes "Song (A) " followed by the uri.
                text = audioItem.isShareable() ? (title.length() > 0 ? title + " " : title) + audioItem.uri : title;
            } else {
                // An item without a title falls back to its bare uri. With neither, an empty
                // string is passed to listening_to.
                String uri = audioItem.uri;
                if (uri != null && uri.length() > 0) {
                    text = audioItem.uri;
                }
            }
        }
        return this.getString(R.string.listening_to, text);
    }

    /**
     * Gives "audio_event": the activity type lowercased with "_event" appended.
     */
    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps a ringtone type (1 ringtone, 2 notification, 4 alarm) to its display name for error
     * toasts; any other value throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        int resId;
        switch (type) {
            case 1: {
                resId = R.string.ringtone;
                break;
            }
            case 2: {
                resId = R.string.notification_sound;
                break;
            }
            case 4: {
                resId = R.string.alarm_sound;
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
            }
        }
        return this.getString(resId);
    }

    /**
     * A phone type of 0 is TelephonyManager.PHONE_TYPE_NONE, so only a device reporting no phone
     * radio returns false; a missing telephony service counts as having a radio.
     */
    private boolean hasCellularRadio() {
        TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != 0;
    }

    /**
     * "mounted" is the value of Environment.MEDIA_MOUNTED, so this is true only when shared
     * storage is mounted read-write.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * True only for a non-null uri that differs from lastErrorHtml. onPrepareDialog uses it to
     * choose between a stream lookup and showing empty stream info.
     */
    private boolean isNewErrorHtml(String uri) {
        return uri != null && !uri.equals(this.lastErrorHtml);
    }

    /**
     * Most playback UI gates on this: it is true only when the service is bound, this screen has a
     * list, and that list matches the one the service holds.
     */
    private boolean isThisPlaylistPlaying() {
        return this.audioService != null && this.currentPlaylist != null && this.currentPlaylist.matches(this.audioService.getPlaylist());
    }

    /**
     * True only when the cache service is bound, the name is non-empty and the file at the cache
     * service's path for it exists on disk.
     */
    private boolean cachedFileExists(String fileName) {
        return this.audioCacheService != null && fileName != null && fileName.length() > 0 && new File(this.audioCacheService.getCachedFilePath(fileName)).exists();
    }

    /**
     * Asks the playlist manager to load the saved JSON file, passing the caller's maximum age. The
     * answer comes back later as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to
     * PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_e80da06509.PlaylistManager.action.LOAD", null, this, Audioplayer_1593095999_e80da06509_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", "Audioplayer_1593095999_e80da06509_playlist.json");
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    /**
     * Used when the app may not change system settings. The request is stored first, then the user
     * is sent to the system write-settings screen with request code 50. onActivityResult retries
     * through setSoundWithPermission only if access was granted, and clears the request otherwise.
     */
    private void requestWriteSettingsPermission(int type, int position) {
        this.pendingType = type;
        this.pendingPosition = position;
        this.showConfirmDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener(){

            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
                // showConfirmDialog gives both buttons this one listener, so which is the only way
                // to tell them apart.
                switch (which) {
                    case -2: {
                        Audioplayer_1593095999_e80da06509.this.pendingType = -1;
                        Audioplayer_1593095999_e80da06509.this.pendingPosition = -1;
                        return;
                    }
                    case -1: {
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        // The package URI opens the write-settings page for this app instead of
                        // the general list.
                        intent.setData(Uri.parse("package:com.ixlerel.dev6373.app802892"));
                        Audioplayer_1593095999_e80da06509.this.startActivityForResult(intent, 50);
                        return;
                    }
                    default: {
                        Audioplayer_1593095999_e80da06509.this.pendingType = -1;
                        Audioplayer_1593095999_e80da06509.this.pendingPosition = -1;
                        return;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener(){

            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                Audioplayer_1593095999_e80da06509.this.pendingType = -1;
                Audioplayer_1593095999_e80da06509.this.pendingPosition = -1;
            }
        });
    }

    /**
     * Resets the blink timer and makes the time label visible, so a label hidden mid-blink does
     * not stay hidden.
     */
    private void resetBlinker() {
        if (this.blinkTimer != null && this.timeCurrentView != null) {
            this.blinkTimer.reset();
            this.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Second step of a ringtone request, run once system-settings access is granted. Without
     * storage permission it either shows a rationale dialog or asks directly, passing the
     * permission code as the request code so onRequestPermissionsResult can finish the job. With
     * permission it maps code 1, 2 or 3 to ringtone type 1, 2 or 4, starts the change, and clears
     * the pending request.
     */
    private void setSoundWithPermission(int type, int position) {
        this.pendingType = type;
        this.pendingPosition = position;
        // 0 is PackageManager.PERMISSION_GRANTED, so this branch runs while storage write
        // permission is missing.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                this.showConfirmDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener(){

                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case -2: {
                                Audioplayer_1593095999_e80da06509.this.pendingType = -1;
                                Audioplayer_1593095999_e80da06509.this.pendingPosition = -1;
                                return;
                            }
                            case -1: {
                                // pendingType doubles as the request code, which is how
                                // onRequestPermissionsResult knows which sound to set;
                                // pendingPosition stays stored for it.
                                ActivityCompat.requestPermissions(Audioplayer_1593095999_e80da06509.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Audioplayer_1593095999_e80da06509.this.pendingType);
                                return;
                            }
                            default: {
                                Audioplayer_1593095999_e80da06509.this.pendingType = -1;
                                Audioplayer_1593095999_e80da06509.this.pendingPosition = -1;
                                return;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener(){

                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        Audioplayer_1593095999_e80da06509.this.pendingType = -1;
                        Audioplayer_1593095999_e80da06509.this.pendingPosition = -1;
                    }
                });
                return;
            }
            // No rationale is needed, so the permission is requested at once, again with the code
            // as the request code.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, type);
            return;
        }
        // Permission codes 1-3 map to ringtone types 1, 2 and 4.
        switch (type) {
            case 1: {
                this.setRingtoneFromItem(position, 1);
                break;
            }
            case 2: {
                this.setRingtoneFromItem(position, 2);
                break;
            }
            case 3: {
                this.setRingtoneFromItem(position, 4);
                break;
            }
            default: {
                break;
            }
        }
        // The request is done, or was an unknown code, so nothing stays pending.
        this.pendingType = -1;
        this.pendingPosition = -1;
    }

    /**
     * The label is looked up on first use and kept; a missing view makes the call do nothing.
     */
    private void setCurrentTimeText(String text) {
        if (this.timeCurrentView == null) {
            this.timeCurrentView = this.findViewById(R.id.time_current);
        }
        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText(text);
        }
    }

    private void setTotalTimeText(String text) {
        if (this.timeTotalView == null) {
            this.timeTotalView = this.findViewById(R.id.time_total);
        }
        if (this.timeTotalView != null) {
            this.timeTotalView.setText(text);
        }
    }

    /**
     * currentTitle is updated even when the view is missing, so the saved state and later no_track
     * comparisons still see the latest text.
     */
    private void setTrackTitle(String title) {
        this.currentTitle = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    /**
     * One listener serves both buttons and tells them apart by the which argument; a back-press or
     * outside touch goes to the cancel listener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
    }

    // The stream lookup's callback reaches the screen through this static form.
    static void showTrackInfo(Audioplayer_1593095999_e80da06509 player, AudioItem audioItem, ShoutcastInfo shoutcastInfo) {
        player.showTrackInfo(audioItem, shoutcastInfo);
    }

    // The tag lookups' callbacks clear the lookup state as showTrackInfo does.
    void clearTrackInfoLookup() {
        this.infoTask = null;
        this.pendingInfoItem = null;
    }

    // This screen keeps no favourites, so there is no artist and title to set.
    void setAddToFavouritesArtistTitle() {
    }

    // Dialog 2 fills its view only while showingTrackInfo is set, and opens at the top.
    void showTextInfo() {
        this.trackInfoScrollY = 0;
        this.showingTrackInfo = true;
    }

    /**
     * Loads the lookup result into the trackInfo fields and swaps the progress dialog for the info
     * dialog. The lookup state is cleared at once; the dialog work is posted through the handler.
     */
    private void showTrackInfo(final AudioItem audioItem, final ShoutcastInfo shoutcastInfo) {
        this.infoTask = null;
        this.pendingInfoItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable(){

                @Override
                public final void run() {
                    // removeDialog discards the managed progress dialog, so the next showDialog(3)
                    // builds and prepares a fresh one and starts a new lookup.
                    Audioplayer_1593095999_e80da06509.this.removeDialog(3);
                    // Missing stream data, or the shared empty instance compared by identity,
                    // leaves only the item's title and no stream section.
                    if (shoutcastInfo == null || shoutcastInfo == ShoutcastInfo.empty()) {
                        Audioplayer_1593095999_e80da06509.this.trackInfoTitle = audioItem.title;
                        Audioplayer_1593095999_e80da06509.this.trackInfoShoutcast = "";
                    } else {
                        String separator = System.getProperty("line.separator");
                        // The stream description follows the title after a blank line. Title
                        // "Radio" with description "Jazz" gives "Radio", two line separators, then
                        // "Jazz"; an empty description leaves the title alone.
                        Audioplayer_1593095999_e80da06509.this.trackInfoTitle = shoutcastInfo.getDescription().length() > 0 ? audioItem.title + separator + separator + shoutcastInfo.getDescription() : audioItem.title;
                        // Builds five lines: the online or offline status (any non-zero status
                        // counts as online), current and unique listeners, peak listeners, maximum
                        // listeners and bitrate.
                        Audioplayer_1593095999_e80da06509.this.trackInfoShoutcast = Audioplayer_1593095999_e80da06509.this.getString(shoutcastInfo.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + separator
                                + Audioplayer_1593095999_e80da06509.this.getString(R.string.metadata_current_listeners, shoutcastInfo.currentListeners, shoutcastInfo.uniqueListeners) + separator
                                + Audioplayer_1593095999_e80da06509.this.getString(R.string.metadata_peak_listeners, shoutcastInfo.peakListeners) + separator
                                + Audioplayer_1593095999_e80da06509.this.getString(R.string.metadata_max_listeners, shoutcastInfo.maxListeners) + separator
                                + Audioplayer_1593095999_e80da06509.this.getString(R.string.metadata_bitrate, shoutcastInfo.bitrate);
                    }
                    // These fields are emptied so onPrepareDialog hides the artist, album and year
                    // sections for this kind of info.
                    Audioplayer_1593095999_e80da06509.this.trackInfoArtist = "";
                    Audioplayer_1593095999_e80da06509.this.trackInfoAlbum = "";
                    Audioplayer_1593095999_e80da06509.this.trackInfoYear = "";
                    Audioplayer_1593095999_e80da06509.this.trackInfoDescription = audioItem.description;
                    Audioplayer_1593095999_e80da06509.this.trackInfoScrollY = 0;
                    // The flag is set before showDialog(2), because onPrepareDialog fills the view
                    // only while it is set; the scroll offset of 0 opens the dialog at the top.
                    Audioplayer_1593095999_e80da06509.this.showingTrackInfo = true;
                    Audioplayer_1593095999_e80da06509.this.showDialog(2);
                    Audioplayer_1593095999_e80da06509.this.isNewErrorHtml(audioItem.uri);
                }
            });
        }
    }

    private void updatePlayPauseButtons(boolean playing) {
        // Pause is shown only while playing and only when the service plays this activity's list.
        // Exactly one of the two buttons is visible.
        boolean showPause = playing && this.isThisPlaylistPlaying();
        // The buttons are looked up lazily and kept, as the time and title labels are.
        if (this.playButton == null) {
            this.playButton = this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
                return;
            }
            this.pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * OFF shows the plain repeat icon in the dimmed accent colour. ONE_TRACK shows the repeat-one
     * icon and ALL_TRACKS the plain icon, both ending tinted with the full text colour, so the
     * mode shows through both icon and tint.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView imageView = this.findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            int color;
            switch (repeatMode) {
                case OFF: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = this.accentColor;
                    break;
                }
                case ONE_TRACK: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = this.textColor;
                    break;
                }
                case ALL_TRACKS: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(ThemeUtils.getColorAttr(this, R.attr.colorPrimary));
                    color = this.textColor;
                    break;
                }
                default: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
                    return;
                }
            }
            // The SRC_IN tint chosen in the switch is applied last, after any filter set inside a
            // case.
            imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * SEQUENTIAL resets the icon and dims it with the accent colour; SHUFFLE keeps the current
     * icon and tints it with the text colour.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton imageButton = this.findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            int color;
            switch (shuffleMode) {
                case SEQUENTIAL: {
                    imageButton.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = this.accentColor;
                    break;
                }
                case SHUFFLE: {
                    color = this.textColor;
                    break;
                }
                default: {
                    imageButton.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
                    return;
                }
            }
            imageButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Colours the player controls from the toolbar's foreground colour. -1 means no colour was
     * supplied: the text colour is then taken from the toolbar theme if one resolves, and
     * otherwise the previous textColor is kept. The accent colour is a dimmed version of the text
     * colour from the same theme, and shuffle and repeat use the accent colour while the other
     * controls use the text colour.
     */
    private void applyThemeColors(int color) {
        if (color == -1) {
            int toolbarTheme = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.wrapTheme(this, toolbarTheme));
                this.textColor = color;
            }
        } else {
            this.textColor = color;
        }
        // The accent starts equal to the text colour and is dimmed only when the toolbar theme
        // resolves.
        this.accentColor = this.textColor;
        int toolbarTheme = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            this.accentColor = ThemeUtils.getDimmedColor(ThemeUtils.wrapTheme(this, toolbarTheme), this.textColor);
        }
        ImageView playView = this.findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = this.findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleView = this.findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(this.textColor);
        }
        TextView currentView = this.findViewById(R.id.time_current);
        if (currentView != null) {
            currentView.setTextColor(this.textColor);
        }
        ImageView prevView = this.findViewById(R.id.prev);
        if (prevView != null) {
            prevView.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextView = this.findViewById(R.id.next);
        if (nextView != null) {
            nextView.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleView = this.findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {
            shuffleView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatView = this.findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            repeatView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalView = this.findViewById(R.id.time_total);
        if (totalView != null) {
            totalView.setTextColor(this.textColor);
        }
    }

    /**
     * Write access to system settings needs a separate user grant only from API 23; before that it
     * is always allowed.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Asks the playlist manager to rebuild the list from the resource arrays and save it
     * afterwards. A fresh playlist carrying this screen's key, id and current modes is placed in
     * the manager's static slot before the EXPAND intent starts, since the intent itself carries
     * only resource ids and the file name.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_e80da06509.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audioplayer_1593095999_e80da06509_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Audioplayer_1593095999_e80da06509/playlist_21";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = this.getShuffleMode();
        expander.repeatMode = this.getRepeatMode();
        expander.id = this.getClass().getName();
        Audioplayer_1593095999_e80da06509_PlaylistManager.setLoadedPlaylist(expander.build());
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1593095999_e80da06509_track_files);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1593095999_e80da06509_track_titles);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1593095999_e80da06509_track_descriptions);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1593095999_e80da06509_track_types);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", "Audioplayer_1593095999_e80da06509_playlist.json");
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        // The refresh spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status stops it.
        this.startRefreshAnimation();
    }

    /**
     * A negative position means the click did not resolve to a row, so it is ignored.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        this.playTrackAt(position);
        Audioplayer_1593095999_e80da06509.getAnalyticsEventName();
        this.getActivityTitleForAnalytics();
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Audioplayer_1593095999_e80da06509_activity_title);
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
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * The mode preferences live in a named file shared under this name, apart from the
     * activity-private file that Activity.getPreferences(0) returns for the list position.
     */
    private SharedPreferences getPreferences() {
        return this.getSharedPreferences("com.ixlerel.dev6373.app802892.AudioActivity", 0);
    }

    /**
     * The fallbacks run only when the preferences object is null, because loadRepeatMode otherwise
     * returns OFF for a missing key. They try the screen's list, then the service, then OFF.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = this.loadRepeatMode();
        if (repeatMode == null) {
            if (this.currentPlaylist != null) {
                repeatMode = this.currentPlaylist.repeatMode;
            } else if (this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = this.loadShuffleMode();
        if (shuffleMode == null) {
            if (this.currentPlaylist != null) {
                shuffleMode = this.currentPlaylist.shuffleMode;
            } else if (this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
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

    /**
     * Returns the stored mode, or OFF when none is stored; a stored string that names no
     * RepeatMode constant makes valueOf throw IllegalArgumentException.
     */
    private Playlist.RepeatMode loadRepeatMode() {
        SharedPreferences preferences = this.getPreferences();
        return preferences != null ? Playlist.RepeatMode.valueOf(preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
    }

    /**
     * Same pattern for shuffle, with SEQUENTIAL as the default and PLAYLIST_MODE as the key.
     */
    private Playlist.ShuffleMode loadShuffleMode() {
        SharedPreferences preferences = this.getPreferences();
        return preferences != null ? Playlist.ShuffleMode.valueOf(preferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    /**
     * Request code 50 comes back from the write-settings screen. The stored ringtone request is
     * retried only if access is now granted and both pending values are set; otherwise the request
     * is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 50) {
            if (this.canWriteSettings()) {
                if (this.pendingType != -1 && this.pendingPosition != -1) {
                    this.setSoundWithPermission(this.pendingType, this.pendingPosition);
                }
            } else {
                this.pendingType = -1;
                this.pendingPosition = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches on the view id of the control that was tapped. Play, pause and stop need a bound
     * service; prev and next work on the local list when the service is not playing this one.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.play) {
            if (this.audioService != null) {
                // The service is given this screen's list before the play intent so the track
                // index refers to it; with no current index the intent asks for track 0.
                this.audioService.setPlaylist(this.currentPlaylist);
                this.audioService.trackIndex = 0;
                Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                intent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", this.currentPlaylist != null ? this.currentPlaylist.getCurrentIndex() : 0);
                intent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                this.startService(intent);
                Audioplayer_1593095999_e80da06509.getAnalyticsEventName();
                this.getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (this.audioService != null) {
                this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            }
        } else if (id == R.id.stop) {
            if (this.audioService != null) {
                this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
        } else if (id == R.id.prev) {
            // While this list plays, the service moves to the previous track. Otherwise only the
            // local cursor moves and the rows are redrawn to show it, and without a list a toast
            // explains why nothing happened.
            if (this.isThisPlaylistPlaying()) {
                this.startService(new Intent(this.audioService.getPrevAction(), null, this, this.audioService.getClass()));
                return;
            }
            if (this.currentPlaylist != null) {
                this.currentPlaylist.previous();
                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else if (id == R.id.next) {
            if (this.isThisPlaylistPlaying()) {
                this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                return;
            }
            if (this.currentPlaylist != null) {
                this.currentPlaylist.advance(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else if (id == R.id.indicator_shuffle) {
            // The shuffle button toggles between SEQUENTIAL and SHUFFLE and announces the new
            // state in a toast.
            if (this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                this.setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                return;
            }
            this.setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
        } else if (id == R.id.indicator_repeat) {
            // The repeat button cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, announcing
            // each step.
            Playlist.RepeatMode repeatMode = this.getRepeatMode();
            switch (repeatMode) {
                case OFF: {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                    break;
                }
                case ONE_TRACK: {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                    return;
                }
                case ALL_TRACKS: {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * The menu group picks the action and the item id carries the list position.
     * onContextItemSelected decodes both: 6 is track info, 1 ringtone, 2 notification, 3 alarm, 4
     * share, 11 to 19 the cache and playback actions.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu contextMenu, int position) {
        // Nothing is added for an invalid row, so the menu stays empty.
        if (this.currentPlaylist != null && this.currentPlaylist.isValidIndex(position)) {
            AudioItem audioItem = this.currentPlaylist.getItem(position);
            if (audioItem != null) {
                contextMenu.setHeaderTitle(audioItem.title);
                contextMenu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs a phone radio, matching the check setRingtoneFromItem
            // makes for ringtone type 1.
            if (this.ringtoneEnabled && this.hasCellularRadio()) {
                contextMenu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationEnabled) {
                contextMenu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmEnabled) {
                contextMenu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                contextMenu.add(4, position, 0, R.string.audio_context_menu_share);
            }
            if (audioItem != null) {
                // Downloads are offered by the row's cache state: cancel while queued or
                // downloading, delete once its file is cached, otherwise download.
                if (audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                    // With the cache service unbound, the state counts as NONE, so the download
                    // entries are offered.
                    CacheItem.CacheState cacheState = this.audioCacheService != null ? this.audioCacheService.getCacheItem(audioItem.uri).state : CacheItem.CacheState.NONE;
                    if (cacheState == CacheItem.CacheState.QUEUED || cacheState == CacheItem.CacheState.DOWNLOADING) {
                        contextMenu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                    } else if (this.audioCacheService != null && this.audioCacheService.hasCachedFile(audioItem.uri)) {
                        contextMenu.add(19, position, 0, R.string.audio_context_menu_delete_from_cache);
                    } else {
                        contextMenu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                        contextMenu.add(12, position, 0, R.string.audio_context_menu_download);
                    }
                }
                // Playback entries follow whether the row is the track the service holds.
                boolean current = this.isThisPlaylistPlaying() && this.currentPlaylist.isCurrentIndex(position);
                // A row counts as current only when the service plays this list and the row is the
                // list's current index. Such a row gets pause or resume as its state allows, plus
                // stop and restart; every other row gets play.
                if (current && this.audioService.isPlaying()) {
                    contextMenu.add(16, position, 0, R.string.audio_context_menu_pause);
                } else if (current && this.audioService.isPaused()) {
                    contextMenu.add(15, position, 0, R.string.audio_context_menu_resume);
                } else {
                    contextMenu.add(14, position, 0, R.string.audio_context_menu_play);
                }
                if (current && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                    contextMenu.add(17, position, 0, R.string.audio_context_menu_stop);
                    contextMenu.add(18, position, 0, R.string.audio_context_menu_restart);
                }
            }
        }
    }

    /**
     * The group id selects the action and the item id is the playlist row, as onCreateContextMenu
     * encoded them. Handled groups return true, and unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // An item id of -1 carries no row, so the superclass handles it.
        if (itemId == -1) {
            return super.onContextItemSelected(menuItem);
        }
        int groupId = menuItem.getGroupId();
        // The item is stored before showDialog(3) because that dialog's onPrepareDialog starts the
        // lookup from pendingInfoItem and posts an error when it is null.
        if (groupId == 6) {
            if (this.currentPlaylist != null) {
                AudioItem audioItem = this.currentPlaylist.getItem(itemId);
                if (audioItem != null) {
                    this.pendingInfoItem = audioItem;
                    this.showDialog(3);
                }
            }
            return true;
        }
        switch (groupId) {
            // Each sound type asks for system-settings access first if needed, passing the
            // permission code (1, 2 or 3) and the row on to the permission steps.
            case 1: {
                if (this.ringtoneEnabled) {
                    if (this.canWriteSettings()) {
                        this.setSoundWithPermission(1, itemId);
                    } else {
                        this.requestWriteSettingsPermission(1, itemId);
                    }
                }
                break;
            }
            case 2: {
                if (this.notificationEnabled) {
                    if (this.canWriteSettings()) {
                        this.setSoundWithPermission(2, itemId);
                    } else {
                        this.requestWriteSettingsPermission(2, itemId);
                    }
                }
                break;
            }
            case 3: {
                if (this.alarmEnabled) {
                    if (this.canWriteSettings()) {
                        this.setSoundWithPermission(3, itemId);
                    } else {
                        this.requestWriteSettingsPermission(3, itemId);
                    }
                }
                break;
            }
            case 4: {
                if (this.shareEnabled) {
                    Intent intent = null;
                    if (this.currentPlaylist != null) {
                        AudioItem audioItem = this.currentPlaylist.getItem(itemId);
                        if (audioItem != null) {
                            String text = this.buildNowPlayingText(audioItem);
                            // Falls back to a listening_to line built from the app name when the
                            // item text is empty.
                            String shareText = text.length() == 0 ? this.getString(R.string.listening_to, AppInfo.getName(this, this.shareAppIndex)) : text;
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        this.startActivity(intent);
                    }
                }
                break;
            }
            // Download and play: a play PendingIntent for AudioService is built and handed to the
            // cache service, to be used once the download finishes. It carries the row, player
            // type, playlist id, the manager's action prefix, an optional title and a nested
            // PendingIntent that reloads the saved playlist.
            case 11: {
                if (this.currentPlaylist != null) {
                    AudioItem audioItem = this.currentPlaylist.getItem(itemId);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                        // Separate request codes keep the two PendingIntents distinct, since
                        // PendingIntents with the same code and equivalent intents would be
                        // treated as one.
                        int requestCode = RequestCodes.nextCode();
                        Playlist playlist = this.currentPlaylist;
                        String title = audioItem.title;
                        Intent playIntent = new Intent("com.ixlerel.dev6373.app802892.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", itemId);
                        playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                        if (playlist != null) {
                            playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_ID", playlist.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1593095999_e80da06509_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TITLE", title);
                        }
                        Intent loadIntent = Audioplayer_1593095999_e80da06509_PlaylistManager.createLoadIntent(this, "Audioplayer_1593095999_e80da06509_playlist.json");
                        playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.nextCode(), loadIntent, 0));
                        PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (playPendingIntent != null) {
                            // A bound cache service is called directly; otherwise the same request
                            // is sent as a DOWNLOAD intent with AUTOPLAY set and the play
                            // PendingIntent attached.
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(audioItem.uri, false, true, playPendingIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY_INTENT", playPendingIntent);
                                this.startService(downloadIntent);
                            }
                            Audioplayer_1593095999_e80da06509.getAnalyticsEventName();
                            this.getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            // Download only: the same call or intent as above, but with AUTOPLAY false and no play
            // intent.
            case 12: {
                if (this.currentPlaylist != null) {
                    AudioItem audioItem = this.currentPlaylist.getItem(itemId);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                        if (this.audioCacheService == null) {
                            Intent intent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", false);
                            this.startService(intent);
                        } else {
                            this.audioCacheService.requestDownload(audioItem.uri);
                        }
                    }
                }
                break;
            }
            // Cancelling needs the bound cache service; without it the choice does nothing.
            case 13: {
                if (this.currentPlaylist != null && this.audioCacheService != null) {
                    AudioItem audioItem = this.currentPlaylist.getItem(itemId);
                    if (audioItem != null) {
                        this.audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            }
            // Play and resume both go through playTrackAt, which sends a play action for the row.
            case 14:
            case 15: {
                this.playTrackAt(itemId);
                Audioplayer_1593095999_e80da06509.getAnalyticsEventName();
                this.getActivityTitleForAnalytics();
                break;
            }
            // Pause and stop act only when the row is the current track of the list the service
            // holds, so a stale menu cannot stop another list.
            case 16: {
                if (this.audioService != null && this.currentPlaylist != null && this.currentPlaylist.matches(this.audioService.getPlaylist()) && this.currentPlaylist.isCurrentIndex(itemId)) {
                    this.audioService.trackIndex = 0;
                    this.audioService.setAutoPlay(false);
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
                break;
            }
            case 17: {
                if (this.audioService != null && this.currentPlaylist != null && this.currentPlaylist.matches(this.audioService.getPlaylist()) && this.currentPlaylist.isCurrentIndex(itemId)) {
                    this.audioService.trackIndex = 0;
                    this.audioService.setAutoPlay(false);
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                break;
            }
            // Restart rewinds the service to 0 when the row is the one playing. In both branches
            // the cache service's size for that row's uri is set to 0, and the rows are redrawn
            // only when something changed.
            case 18: {
                if (this.audioService != null && this.currentPlaylist != null) {
                    boolean changed = false;
                    if (this.currentPlaylist.matches(this.audioService.getPlaylist()) && this.currentPlaylist.isCurrentIndex(itemId)) {
                        this.audioService.trackIndex = 0;
                        this.audioService.setAutoPlay(false);
                        this.audioService.seekTo(0);
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setItemSize(this.currentPlaylist.getUri(itemId), 0);
                        }
                        changed = true;
                    } else if (this.audioCacheService != null) {
                        this.audioCacheService.setItemSize(this.currentPlaylist.getUri(itemId), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            // Deletion calls a bound cache service directly, otherwise it starts the cache service
            // with a DELETE intent for the uri.
            case 19: {
                if (this.currentPlaylist != null) {
                    AudioItem audioItem = this.currentPlaylist.getItem(itemId);
                    if (audioItem != null) {
                        if (this.audioCacheService == null) {
                            Intent intent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", audioItem.uri);
                            this.startService(intent);
                        } else {
                            this.audioCacheService.deleteCache(audioItem.uri);
                        }
                    }
                }
                break;
            }
            default: {
                return super.onContextItemSelected(menuItem);
            }
        }
        return true;
    }

    /**
     * Sets up the controls and list, restores saved state, reads auto-play extras, then either
     * asks the playlist manager for the list or builds it from resources. The playlist, the
     * service and the auto-play request meet later in refreshList or onServiceConnected, whichever
     * finds the other ready.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        this.setToolbarTitle(R.string.Audioplayer_1593095999_e80da06509_activity_title);
        ViewStub stub = this.findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // View.NO_ID (-1) leaves the inflated layout root with the id from its own layout
            // file; an inflation that returns null hides the stub.
            stub.setInflatedId(-1);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }
        if (this.playButton == null) {
            this.playButton = this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = this.findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = this.findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleButton = this.findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = this.findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
        this.recyclerView = this.findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        boolean restoringTrackInfo;
        // Track-info fields, title and refresh flags come back from the bundle; a saved pending
        // lookup item also counts as restoring track info.
        if (bundle != null) {
            restoringTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = restoringTrackInfo;
            this.lastErrorHtml = bundle.getString("LastBad7Html");
            this.pendingInfoItem = bundle.getParcelable("GettingTrackInfo");
            if (this.pendingInfoItem != null) {
                restoringTrackInfo = true;
            }
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.currentTitle = bundle.getString("StatusText");
            if (this.currentTitle != null) {
                this.setTrackTitle(this.currentTitle);
            }
            this.startProgressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }
        Intent intent = this.getIntent();
        // Auto-play extras are read only on a fresh start, never from a bundle restore.
        if (intent != null && bundle == null) {
            // An AutoPlayTrack extra of -1, or none, means no track should start on its own. A
            // recreated screen does not start it again.
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        this.autoPlayPending = false;
        // When the manager is not already loading or expanding, this screen starts the work
        // itself. An expandable list is loaded from the saved file; any other list is built
        // straight from the four resource arrays and shown at once.
        if (!Audioplayer_1593095999_e80da06509_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1593095999_e80da06509_track_types, R.array.Audioplayer_1593095999_e80da06509_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // 86,400,000 ms is 24 hours. While track info is shown or being restored, a
                // maximum age of 0 is passed instead.
                this.loadPlaylist(!this.showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.key = "Audioplayer_1593095999_e80da06509/playlist_21";
                Playlist.PlaylistExpander resourceExpander = expander.withResources(this, R.array.Audioplayer_1593095999_e80da06509_track_files, R.array.Audioplayer_1593095999_e80da06509_track_titles, R.array.Audioplayer_1593095999_e80da06509_track_descriptions, R.array.Audioplayer_1593095999_e80da06509_track_types);
                resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceExpander.shuffleMode = this.getShuffleMode();
                resourceExpander.repeatMode = this.getRepeatMode();
                resourceExpander.id = this.getClass().getName();
                this.currentPlaylist = resourceExpander.build();
                this.refreshList();
            }
        } else {
            // The manager is already busy. A fresh start only recomputes whether the list is
            // expandable, and the spinner is shown if an expansion is under way; the result
            // arrives by broadcast.
            if (bundle == null) {
                this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1593095999_e80da06509_track_types, R.array.Audioplayer_1593095999_e80da06509_track_files);
            }
            if (Audioplayer_1593095999_e80da06509_PlaylistManager.isExpanding(this)) {
                this.startRefreshAnimation();
            }
        }
        // The volume keys change media volume on this screen.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadBanner(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
        // The display rotation is recorded at creation time.
        Display defaultDisplay = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.lastRotation = defaultDisplay.getRotation();
        }
        // -1 means no toolbar swatch yet, so the colours come from the toolbar theme until
        // onToolbarSwatchReady supplies them.
        this.applyThemeColors(-1);
    }

    /**
     * Dialog 2 shows track info from the trackInfo fields. Dialog 3 is the indeterminate progress
     * dialog whose preparation starts the lookup.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 2: {
                // The inflated view is kept in a field so onPrepareDialog and onSaveInstanceState
                // can reach its text views and scroll view.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){

                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // OK and cancel both clear the flag, so a later save does not record an
                        // open dialog.
                        Audioplayer_1593095999_e80da06509.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener(){

                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        Audioplayer_1593095999_e80da06509.this.showingTrackInfo = false;
                    }
                }).create();
            }
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        // Cancelling the progress dialog interrupts the running lookup, clears the
                        // lookup state and discards the dialog so a new lookup gets a fresh one.
                        if (Audioplayer_1593095999_e80da06509.this.infoTask != null) {
                            Audioplayer_1593095999_e80da06509.this.infoTask.cancel(true);
                            Audioplayer_1593095999_e80da06509.this.infoTask = null;
                            Audioplayer_1593095999_e80da06509.this.pendingInfoItem = null;
                            Audioplayer_1593095999_e80da06509.this.removeDialog(3);
                        }
                    }
                });
                return progressDialog;
            }
            default: {
                return super.onCreateDialog(id);
            }
        }
    }

    /**
     * Decides which items the menu keeps: share stays only when shareVisible is set, and refresh
     * only when needRefreshAction is set.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.shareVisible) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                // 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, which keeps share on the toolbar instead of
                // the overflow menu.
                menuItem.setShowAsAction(2);
            }
            if (menuItem != null) {
                menuItem.setShowAsAction(2);
                menuItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The refresh item is kept for startRefreshAnimation, and a spinner requested before the
        // menu existed starts now.
        if (this.needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                this.startRefreshAnimation();
            }
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
    }

    /**
     * Any running lookup is interrupted and the service reference dropped, so no later callback
     * reaches the bound service through this screen.
     */
    @Override
    public void onDestroy() {
        if (this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }
        this.pendingInfoItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    /**
     * Handles toolbar actions. Some return true, and unhandled items fall through to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled;
        switch (menuItem.getItemId()) {
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            case R.id.refresh: {
                // The list position is saved first because refreshing replaces the list and
                // refreshList restores the saved position.
                this.saveListPosition();
                this.expandPlaylist();
                Audioplayer_1593095999_e80da06509.getAnalyticsEventName();
                this.getActivityTitleForAnalytics();
                handled = true;
                break;
            }
            // Each repeat choice is handled only when a list exists; otherwise it falls through to
            // the superclass.
            case R.id.repeat_mode_all: {
                if (this.currentPlaylist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_off: {
                if (this.currentPlaylist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.currentPlaylist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            // Prefers what the service is playing: its title, unless it is no_track, plus the
            // current item's uri when shareable. Otherwise the local current item is used, and
            // with neither a listening_to line with the app name is shared.
            case R.id.share: {
                String text = "";
                if (this.audioService != null && this.audioService.hasTrack()) {
                    String title = this.audioService.getTitle();
                    if (title != null && title.length() > 0 && !title.equals(this.getString(R.string.no_track))) {
                        text = this.getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isShareable()) {
                        if (text.length() > 0) {
                            text = text + " ";
                        }
                        text = text + currentItem.uri;
                    }
                } else if (this.currentPlaylist != null && this.currentPlaylist.getCurrentIndex() != -1) {
                    text = this.buildNowPlayingText(this.currentPlaylist.getCurrentItem());
                }
                String shareText = text.length() == 0 ? this.getString(R.string.listening_to, AppInfo.getName(this, this.shareAppIndex)) : text;
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", shareText);
                this.startActivity(intent);
                handled = true;
                break;
            }
            // The shuffle choices change the mode silently (no toast) and still report unhandled,
            // so the superclass also sees them.
            case R.id.shuffle_mode_off: {
                this.setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            }
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            }
            default: {
                handled = false;
                break;
            }
        }
        return handled || super.onOptionsItemSelected(menuItem);
    }

    /**
     * The first fully visible row is saved each time the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.saveListPosition();
        this.retainingConfig = false;
    }

    /**
     * Fills a managed dialog each time it is shown: for dialog 2 it fills the info fields, and for
     * dialog 3 it starts the lookup for pendingInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleText = this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty or missing title shows the track_has_no_title string.
                    titleText.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0 ? this.trackInfoTitle : this.getString(R.string.track_has_no_title));
                }
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = this.trackInfoView.findViewById(R.id.artist_text);
                // Each section (artist, album, year, stream data, description) shows its heading,
                // divider line and text only when its field is non-empty, and hides all three
                // otherwise.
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
                TextView albumText = this.trackInfoView.findViewById(R.id.album_text);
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
                TextView yearText = this.trackInfoView.findViewById(R.id.year_text);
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
                TextView shoutcastText = this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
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
                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = this.trackInfoView.findViewById(R.id.description_text);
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
                        // The scroll is posted so it runs after the new text is laid out;
                        // scrolling earlier would clamp against the old content height.
                        final ScrollView scrollView = this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable(){

                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Audioplayer_1593095999_e80da06509.this.trackInfoScrollY);
                                }
                            });
                        }
                        // Returns early, since the description is the last section.
                        return;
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
            AudioItem audioItem = this.pendingInfoItem;
            if (audioItem != null) {
                // A live stream with a new uri gets a stream-info lookup; one matching
                // lastErrorHtml skips the network and shows the item with empty stream data.
                if (audioItem.type.isLiveStream()) {
                    if (this.isNewErrorHtml(audioItem.uri)) {
                        this.pendingInfoItem = audioItem;
                        AudioPlayerTrackCallback callback = new AudioPlayerTrackCallback(this, audioItem);
                        StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
                        this.infoTask = streamInfoTask;
                        streamInfoTask.execute(new String[]{audioItem.uri});
                        return;
                    }
                    this.showTrackInfo(audioItem, ShoutcastInfo.empty());
                    return;
                }
                this.pendingInfoItem = audioItem;
                AudioPlayerInfoCallback callback = new AudioPlayerInfoCallback(this, audioItem);
                // Assets are read through a file descriptor into the package; other items are
                // looked up by uri.
                if (audioItem.isAsset()) {
                    AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
                    this.infoTask = assetInfoTask;
                    try {
                        String uri = audioItem.uri;
                        String folder = this.currentPlaylist != null ? this.currentPlaylist.folder : null;
                        // The playlist folder prefixes the asset path: folder "music" and uri
                        // "a.mp3" open "music/a.mp3", while a null or empty folder opens "a.mp3".
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        // AssetManager.openFd works only on assets stored uncompressed in the
                        // package. A compressed track raises an IOException and ends in the catch
                        // below, which shows the item's own title and description instead.
                        assetInfoTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(path)});
                        return;
                    }
                    catch (IOException exception) {
                        exception.printStackTrace();
                        // The task and pending item are cleared before the item's own info is
                        // posted, so a later save does not store an item whose lookup already
                        // failed.
                        this.infoTask = null;
                        this.pendingInfoItem = null;
                        if (this.handler != null) {
                            this.handler.post(new AudioPlayerTrackInfoRunnable(this, audioItem));
                        }
                        return;
                    }
                }
                FileTrackInfoTask fileTrackInfoTask = new FileTrackInfoTask(callback);
                this.infoTask = fileTrackInfoTask;
                fileTrackInfoTask.execute(new String[]{audioItem.uri});
                return;
            }
            // Showing dialog 3 with no pending item posts the error runnable instead of starting a
            // lookup.
            if (this.handler != null) {
                this.handler.post(new AudioPlayerTrackErrorRunnable(this));
            }
        }
    }

    /**
     * Checks the submenu entries that match the current shuffle and repeat modes each time the
     * menu opens; any repeat mode other than ONE_TRACK or ALL_TRACKS checks "off".
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = this.getRepeatMode();
                int checkedId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK: {
                        checkedId = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        checkedId = R.id.repeat_mode_all;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                MenuItem checkedItem = subMenu.findItem(checkedId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1 to 3 are the permission codes set in setSoundWithPermission, mapped to
     * ringtone types 1, 2 and 4. The sound is set only when the first result is granted (0).
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    this.setRingtoneFromItem(this.pendingPosition, 1);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    this.setRingtoneFromItem(this.pendingPosition, 2);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    this.setRingtoneFromItem(this.pendingPosition, 4);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        // The request is cleared whether the permission was granted, refused or unknown.
        this.pendingType = -1;
        this.pendingPosition = -1;
    }

    /**
     * On return to the screen an expandable list is refreshed from the manager's last status:
     * EXPANDED expands again, and SAVED reloads the file with the 24-hour maximum age.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdManager.resume();
            PlaylistStatus playlistStatus = Audioplayer_1593095999_e80da06509_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
                return;
            }
            if (playlistStatus == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Marks that the activity is being kept for a configuration change; onPause clears the mark.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the lookup and track-info state, the refresh flags and the title so onCreate can
     * restore them.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.pendingInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.pendingInfoItem);
        }
        bundle.putString("LastBad7Html", this.lastErrorHtml);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll offset is read from the live view only while dialog 2 is shown; otherwise the
        // last stored value is written.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View view = this.trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                this.trackInfoScrollY = view.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.currentTitle);
    }

    /**
     * Reads the player type, binds both services, and registers the four local receivers. Each
     * registration is guarded by a null field, so a repeated onStart does not register twice;
     * onStop unregisters each one and clears its field.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        // serviceBinding stops a second bind while one is in progress. onStop clears both flags so
        // the next start binds again.
        if (!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;
            // Binding uses the START action with player type 0, and BIND_AUTO_CREATE creates the
            // service if it is not running.
            Intent intent = new Intent("com.ixlerel.dev6373.app802892.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.playbackConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound beside the playback service and unbound in onStop.
        if (!this.cacheBound) {
            this.bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (this.audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new SetRingtoneReceiver();
            if (this.setRingtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.setRingtoneReceiver, intentFilter);
            }
        }
        if (this.audioCacheServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev6373.app802892.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            this.localBroadcastManager.registerReceiver(this.audioCacheServiceReceiver, intentFilter);
        }
        if (this.playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_e80da06509.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_e80da06509.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_e80da06509.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_e80da06509.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_e80da06509.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistManagerReceiver, intentFilter);
            }
        }
        // The controls are refreshed now from whatever service is already bound, before any
        // broadcast arrives.
        this.updateSeekBar();
    }

    /**
     * Undoes onStart in reverse: saves an expandable list unless the manager is busy with it,
     * cancels the sync, unbinds both services, unregisters the receivers and stops the spinner.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Audioplayer_1593095999_e80da06509_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        // A pending bind is unbound too, so no connection callback arrives after the screen stops.
        if (this.serviceBound || this.serviceBinding) {
            this.unbindService(this.playbackConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
        }
        if (this.cacheBound) {
            this.unbindService(this.cacheConnection);
            this.cacheBound = false;
        }
        if (this.audioServiceReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        if (this.audioCacheServiceReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioCacheServiceReceiver);
            this.audioCacheServiceReceiver = null;
        }
        // The title view and seek bar are dropped so they are looked up again next time; a null
        // title view also makes updateSeekBar reload the title.
        this.trackTitleView = null;
        this.seekBar = null;
        this.stopRefreshAnimation();
    }

    /**
     * A background colour of -1 means none was supplied and the controls' background stays as it
     * is; the foreground colour always goes to applyThemeColors.
     */
    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int foregroundColor) {
        if (backgroundColor != -1) {
            this.toolbarColor = backgroundColor;
            LinearLayout linearLayout = this.findViewById(R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(this.toolbarColor);
            }
        }
        this.applyThemeColors(foregroundColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Marks the row as current, then sends a play action for that row with this list. It returns
     * quietly when the adapter has no item there or the service is not bound.
     */
    private void playTrackAt(int position) {
        if (this.currentPlaylist != null) {
            this.currentPlaylist.setCurrentIndex(position);
        }
        PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.recyclerView.getAdapter();
        AudioItem audioItem = playlistAdapter != null ? playlistAdapter.getItem(position) : null;
        if (audioItem != null && this.audioService != null) {
            this.audioService.setPlaylist(this.currentPlaylist);
            this.audioService.trackIndex = 0;
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", position);
            this.startService(intent);
            // Clearing the cached title view makes updateSeekBar look it up again and load the new
            // track's title.
            this.trackTitleView = null;
            // If the connection was lost, the play intent is also used to bind again, and
            // onServiceConnected then refreshes the controls.
            if (!this.serviceBound) {
                this.serviceBinding = true;
                this.bindService(intent, this.playbackConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            this.updateSeekBar();
        }
    }

    /**
     * Shows currentPlaylist in the list, restores the scroll position, starts a cache sync and
     * then tries any waiting auto-play.
     */
    private void refreshList() {
        if (this.recyclerView == null) {
            return;
        }
        // The adapter is created once; later loads only swap its playlist.
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.currentPlaylist, R.layout.audio_list_row_audioplayer_1593095999_e80da06509));
        } else {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.recyclerView.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(this.currentPlaylist);
            }
        }
        this.restoreListPosition();
        this.startCacheSync();
        // Auto-play needs both the list and the bound service. Without the service,
        // onServiceConnected handles the request later.
        if (this.currentPlaylist != null && this.audioService != null) {
            if (this.autoPlayTrack >= 0) {
                boolean samePlaylist = this.currentPlaylist.matches(this.audioService.getPlaylist());
                // Auto-play starts only when the service is stopped or active, or paused on a
                // different list. The request is dropped either way.
                if (this.audioService.getPlaybackState() == AudioService.PlaybackState.Stopped || this.audioService.isActive() || this.audioService.isPaused() && !samePlaylist) {
                    this.playTrackAt(this.autoPlayTrack);
                }
                this.autoPlayTrack = -1;
            } else {
                if (!this.autoPlayPending) {
                    return;
                }
                boolean samePlaylist = this.currentPlaylist.matches(this.audioService.getPlaylist());
                if (this.audioService.getPlaybackState() == AudioService.PlaybackState.Stopped || this.audioService.isActive() || this.audioService.isPaused() && !samePlaylist) {
                    this.playTrackAt(0);
                }
            }
            this.autoPlayPending = false;
        }
    }

    // Reconciles the rows' cache states again; a sync still running is cancelled first. The rows
    // read the states through the track info loader.
    private void startCacheSync() {
        PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.recyclerView.getAdapter();
        if (playlistAdapter != null) {
            playlistAdapter.setTrackInfoLoader(this.trackInfoLoader);
        }
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
        }
        this.cacheSyncTask = new CacheSyncTask();
        this.cacheSyncTask.activity = this;
        this.cacheSyncTask.execute();
    }

    /**
     * Reads the row saved by saveListPosition from the activity-private preferences, defaulting to
     * the top (0).
     */
    private void restoreListPosition() {
        SharedPreferences sharedPreferences = this.getPreferences(0);
        if (sharedPreferences != null) {
            int listIndex = sharedPreferences.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveListPosition() {
        if (this.layoutManager != null) {
            int firstVisible = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            // No fully visible row gives -1, which is saved as 0.
            if (firstVisible == -1) {
                firstVisible = 0;
            }
            SharedPreferences sharedPreferences = this.getPreferences(0);
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisible);
                    if (this.currentPlaylist != null) {
                        editor.putString("playerState", this.currentPlaylist.playbackState.name());
                        editor.putInt("currentTrack", this.currentPlaylist.getCurrentIndex());
                    }
                    // commit writes synchronously, so the position and track are stored before the
                    // screen is torn down.
                    editor.commit();
                }
            }
        }
    }

    /**
     * The current list is placed in the manager's static slot before the SAVE intent starts, since
     * the intent carries only the file name.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_e80da06509.PlaylistManager.action.SAVE", null, this, Audioplayer_1593095999_e80da06509_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", "Audioplayer_1593095999_e80da06509_playlist.json");
        Audioplayer_1593095999_e80da06509_PlaylistManager.setLoadedPlaylist(this.currentPlaylist);
        this.startService(intent);
    }

    // Hands a freshly loaded playlist to the service, keeping its current track when it is the same list.
    private void syncServicePlaylist(Playlist playlist) {
        // With no service list, the new list is simply given to the service. A service still
        // holding this screen's own list only has its playback state copied over. A different list
        // that does not match the new one is left alone.
        if (this.audioService != null && playlist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.sameAs(this.currentPlaylist)) {
                    if (!servicePlaylist.matches(playlist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service list's current index is trusted only if its item equals the
                    // service's current item. Otherwise the new list is searched by item, then by
                    // uri. For example, a current track that moved from row 3 to row 5 is found at
                    // 5 by indexOfItem.
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = playlist.indexOfItem(currentItem);
                            if (index == -1) {
                                index = playlist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The new list takes the service's playback state so the rows show the right play
                // or pause marks.
                playlist.playbackState = this.audioService.getPlaybackState();
            }
            this.audioService.setPlaylist(playlist);
            this.audioService.trackIndex = 0;
        }
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.audio_main);
    }

    /**
     * Applies the shuffle mode to the screen's list and to the service's list, redraws the
     * indicator, persists the mode as PLAYLIST_MODE and toasts a non-empty message. Callers from
     * the options menu pass null and get no toast.
     */
    private void setPlaylistMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (this.currentPlaylist != null) {
            this.currentPlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                this.currentPlaylist.shuffle();
            }
        }
        Playlist servicePlaylist = this.audioService != null ? this.audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            // The service's list is reshuffled separately only when this screen has no list or the
            // service's list holds other tracks.
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (this.currentPlaylist != null ? !servicePlaylist.sameTracksAs(this.currentPlaylist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        this.updateShuffleIndicator(shuffleMode);
        SharedPreferences preferences = this.getPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Sets the repeat mode on the service and on the screen's list, redraws the indicator,
     * persists it as REPEAT_MODE and toasts a non-empty message.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.currentPlaylist != null) {
            this.currentPlaylist.repeatMode = repeatMode;
        }
        this.updateRepeatIndicator(repeatMode);
        SharedPreferences preferences = this.getPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Checks in order that storage is mounted, a list exists, the row holds an item and the item
     * is not a live stream, and that a ringtone (type 1) has a phone radio. The first failure
     * shows a toast and stops. On success, SetRingtoneService gets the item, the list's folder and
     * the type.
     */
    private void setRingtoneFromItem(int position, int ringtoneType) {
        if (!Audioplayer_1593095999_e80da06509.isExternalStorageMounted()) {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }
        if (this.currentPlaylist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        AudioItem audioItem = null;
        if (this.currentPlaylist.isValidIndex(position)) {
            audioItem = this.currentPlaylist.getItem(position);
        }
        if (audioItem == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }
        if (audioItem.type.isLiveStream()) {
            Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }
        if (!this.hasCellularRadio() && ringtoneType == 1) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_ITEM", audioItem);
        intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_FOLDER", this.currentPlaylist.folder);
        intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
        this.startService(intent);
    }

    /**
     * One Toast is reused and its text replaced, so rapid mode toggles update a single toast
     * instead of queuing several.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * Expands the refresh item's action view when the menu exists; otherwise it records the
     * request for onCreateOptionsMenu.
     */
    private void startRefreshAnimation() {
        if (this.refreshItem != null) {
            MenuItemCompat.expandActionView(this.refreshItem);
            this.startProgressWhenReady = false;
            return;
        }
        this.startProgressWhenReady = true;
    }

    /**
     * Collapses the action view if present and always drops any deferred request.
     */
    private void stopRefreshAnimation() {
        if (this.refreshItem != null) {
            MenuItemCompat.collapseActionView(this.refreshItem);
        }
        this.startProgressWhenReady = false;
    }

    /**
     * Syncs the seek bar, time labels, title and play and pause buttons with the service. The bar
     * is active only while the service plays this screen's list. Otherwise everything resets to an
     * idle state showing no_track.
     */
    private void updateSeekBar() {
        // The seek bar is looked up again on every call because onStop drops it.
        this.seekBar = this.findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService != null && this.isThisPlaylistPlaying()) {
                this.seekBar.setEnabled(true);
                if (this.audioService.hasTrack()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    // The title is taken from the service when the view was dropped, no title is
                    // known, or the no_track placeholder is showing.
                    if (this.trackTitleView == null || this.currentTitle == null || this.currentTitle.equals(this.getString(R.string.no_track))) {
                        this.setTrackTitle(this.audioService.getTitle());
                    }
                    int position = this.audioService.getPosition();
                    String positionText;
                    if (position != -1) {
                        this.seekBar.setProgress(position);
                        positionText = TimeFormatter.format(position);
                    } else {
                        this.seekBar.setProgress(0);
                        positionText = "0:00";
                    }
                    this.setCurrentTimeText(positionText);
                    int duration = this.audioService.getDuration();
                    this.setTotalTimeText(duration != -1 ? TimeFormatter.format(duration) : "0:00");
                    if (this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.progressUpdater, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }
                // Only user drags seek, and only while this list plays; the time label follows the
                // drag either way.
                this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

                    @Override
                    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        if (fromUser && Audioplayer_1593095999_e80da06509.this.audioService != null) {
                            if (Audioplayer_1593095999_e80da06509.this.isThisPlaylistPlaying()) {
                                Audioplayer_1593095999_e80da06509.this.audioService.seekTo(progress);
                            }
                            Audioplayer_1593095999_e80da06509.this.setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar bar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar bar) {
                    }
                });
                this.updatePlayPauseButtons(this.audioService.isPlaying());
                return;
            }
            // Idle state: a disabled bar at 0, 0:00 for both times, the play button, the no_track
            // title and a steady label; the rows are redrawn to clear playing marks.
            this.seekBar.setEnabled(false);
            this.seekBar.setProgress(0);
            this.updatePlayPauseButtons(false);
            this.setCurrentTimeText("0:00");
            this.setTotalTimeText("0:00");
            this.setTrackTitle(this.getString(R.string.no_track));
            this.resetBlinker();
            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    // Reconciles cache states of the playlist's tracks with the cached files and the player.
    final class CacheSyncTask
    extends AsyncTask {
        /**
         * The screen to reconcile, set by startCacheSync before execute. The task reads its list
         * and services from a worker thread.
         */
        Audioplayer_1593095999_e80da06509 activity;

        /**
         * Walks every row of the current list and corrects its cache entry against the cache
         * settings, the files on disk and the service's playback. It returns whether any entry
         * changed so the UI redraws only when needed.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist playlist = this.activity.currentPlaylist;
            boolean changed = false;
            if (playlist != null && this.activity.audioCacheService != null) {
                // Whether cached files may be used and whether queued downloads should be started,
                // read once for the whole pass.
                boolean useCachedFiles = CacheSettings.useCachedFiles();
                boolean downloadQueued = CacheSettings.downloadQueued();
                if (this.activity.audioService != null) {
                    boolean playlistPlaying = playlist.matches(this.activity.audioService.getPlaylist());
                    // Rows are compared with the service's current item only when the service
                    // plays this list; otherwise AudioItem.empty() is compared instead.
                    AudioItem currentItem = playlistPlaying ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                    int size = playlist.size();
                    // Cancellation is checked before each row, so a newer sync stops this one
                    // between rows.
                    for (int index = 0; index < size && !this.isCancelled(); ++index) {
                        AudioItem track = playlist.getItem(index);
                        if (track == null) continue;
                        String uri = track.uri;
                        boolean isCurrent = track.isSameAs(currentItem);
                        if (this.activity.audioCacheService.hasItem(uri)) {
                            CacheItem cacheItem = this.activity.audioCacheService.getCacheItem(uri);
                            // A flagged entry loses its flag when cached files are disabled or its
                            // file is missing. An unflagged DOWNLOADED entry gains the flag when
                            // its file can be used, and otherwise drops back to NONE.
                            if (cacheItem.flagged) {
                                if (!(useCachedFiles && this.activity.cachedFileExists(cacheItem.fileName))) {
                                    this.activity.audioCacheService.setItemFlag(uri, false);
                                    changed = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                if (useCachedFiles && this.activity.cachedFileExists(cacheItem.fileName)) {
                                    this.activity.audioCacheService.setItemFlag(uri, true);
                                } else {
                                    this.activity.audioCacheService.setItemState(uri, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }
                            CacheItem.CacheState state = cacheItem.state;
                            // With queued downloads enabled, a QUEUED cacheable non-stream track
                            // is requested again; otherwise a PLAYING or STREAMING entry that is
                            // not the current track of the playing list becomes STOPPED.
                            if (downloadQueued && state == CacheItem.CacheState.QUEUED) {
                                if (track.isCacheable() && !track.type.isLiveStream()) {
                                    this.activity.audioCacheService.requestDownload(track.uri);
                                }
                            } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!playlistPlaying || !isCurrent)) {
                                this.activity.audioCacheService.setItemState(uri, CacheItem.CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current row is marked STREAMING or PLAYING while the service plays,
                        // PAUSED while it is paused, and left unchanged otherwise.
                        if (playlistPlaying && isCurrent) {
                            CacheItem.CacheState newState;
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    newState = CacheItem.CacheState.STREAMING;
                                } else {
                                    newState = CacheItem.CacheState.PLAYING;
                                }
                            } else {
                                if (!this.activity.audioService.isPaused()) continue;
                                newState = CacheItem.CacheState.PAUSED;
                            }
                            this.activity.audioCacheService.setItemState(uri, newState);
                            changed = true;
                        }
                    }
                } else {
                    // Without the service only the flag and DOWNLOADED checks run; playback states
                    // are left as they are.
                    int size = playlist.size();
                    for (int index = 0; index < size && !this.isCancelled(); ++index) {
                        AudioItem track = playlist.getItem(index);
                        if (track == null) continue;
                        String uri = track.uri;
                        if (!this.activity.audioCacheService.hasItem(uri)) continue;
                        CacheItem cacheItem = this.activity.audioCacheService.getCacheItem(uri);
                        if (cacheItem.flagged) {
                            if (useCachedFiles && this.activity.cachedFileExists(cacheItem.fileName)) continue;
                            this.activity.audioCacheService.setItemFlag(uri, false);
                        } else {
                            if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) continue;
                            if (useCachedFiles && this.activity.cachedFileExists(cacheItem.fileName)) {
                                this.activity.audioCacheService.setItemFlag(uri, true);
                            } else {
                                this.activity.audioCacheService.setItemState(uri, CacheItem.CacheState.NONE);
                            }
                        }
                        changed = true;
                    }
                }
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Runs on the UI thread and redraws the rows only when the pass finished uncancelled and
         * changed something.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean)result;
            if (!this.isCancelled() && changed && this.activity.recyclerView != null) {
                RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Registered in onStart for the cache service's STATUS_CHANGE broadcast and unregistered in
     * onStop.
     */
    public class AudioCacheServiceReceiver
    extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A cache entry changed state, so the rows are redrawn to show it.
            RecyclerView.Adapter adapter = Audioplayer_1593095999_e80da06509.this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Mirrors the playback service's broadcasts into the controls. Registered in onStart and
     * unregistered in onStop.
     */
    public class AudioServiceReceiver
    extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts about a list other than this screen's are ignored entirely.
            if (!Audioplayer_1593095999_e80da06509.this.isThisPlaylistPlaying()) {
                return;
            }
            if ("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                // STATE must name a PlaybackState constant; a missing or unknown name makes
                // valueOf throw.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Preparing shows the new title and the pause button and zeroes the bar and
                    // time ahead of playback.
                    case Preparing: {
                        if (Audioplayer_1593095999_e80da06509.this.audioService != null) {
                            Audioplayer_1593095999_e80da06509.this.setTrackTitle(Audioplayer_1593095999_e80da06509.this.audioService.getTitle());
                        }
                        Audioplayer_1593095999_e80da06509.this.updatePlayPauseButtons(true);
                        Audioplayer_1593095999_e80da06509.this.resetBlinker();
                        if (Audioplayer_1593095999_e80da06509.this.seekBar != null) {
                            Audioplayer_1593095999_e80da06509.this.seekBar.setProgress(0);
                        }
                        Audioplayer_1593095999_e80da06509.this.setCurrentTimeText("0:00");
                        break;
                    }
                    // Stopped zeroes the controls, shows the play button and blanks any real
                    // title, keeping the no_track placeholder.
                    case Stopped: {
                        if (Audioplayer_1593095999_e80da06509.this.seekBar == null) {
                            Audioplayer_1593095999_e80da06509.this.seekBar = Audioplayer_1593095999_e80da06509.this.findViewById(R.id.seekbar);
                        }
                        if (Audioplayer_1593095999_e80da06509.this.seekBar != null) {
                            Audioplayer_1593095999_e80da06509.this.seekBar.setProgress(0);
                        }
                        Audioplayer_1593095999_e80da06509.this.setCurrentTimeText("0:00");
                        Audioplayer_1593095999_e80da06509.this.updatePlayPauseButtons(false);
                        Audioplayer_1593095999_e80da06509.this.resetBlinker();
                        if (Audioplayer_1593095999_e80da06509.this.currentTitle != null && !Audioplayer_1593095999_e80da06509.this.currentTitle.equals(Audioplayer_1593095999_e80da06509.this.getString(R.string.no_track))) {
                            Audioplayer_1593095999_e80da06509.this.setTrackTitle("");
                        }
                        break;
                    }
                    // Playing calls updateSeekBar, which sets the range and restarts the
                    // one-second ticker.
                    case Playing: {
                        Audioplayer_1593095999_e80da06509.this.updateSeekBar();
                        Audioplayer_1593095999_e80da06509.this.updatePlayPauseButtons(true);
                        Audioplayer_1593095999_e80da06509.this.resetBlinker();
                        break;
                    }
                    // Paused shows the play button and stops the blink timer.
                    case Paused: {
                        Audioplayer_1593095999_e80da06509.this.updatePlayPauseButtons(false);
                        if (Audioplayer_1593095999_e80da06509.this.blinkTimer != null) {
                            Audioplayer_1593095999_e80da06509.this.blinkTimer.stop();
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // Every state change redraws the rows so their playing and paused marks follow the
                // service.
                RecyclerView.Adapter adapter = Audioplayer_1593095999_e80da06509.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            // A seek or position update moves the bar and time label without waiting for the next
            // tick.
            if ("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED".equals(action)) {
                if (Audioplayer_1593095999_e80da06509.this.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.SEEK_POSITION", 0);
                    Audioplayer_1593095999_e80da06509.this.seekBar.setProgress(seekPosition);
                    Audioplayer_1593095999_e80da06509.this.setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
                return;
            }
            // Empty text becomes no_track. While the service is stopped and a real title is
            // showing, incoming text is blanked instead.
            if ("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.NOW_PLAYING_TEXT");
                if (nowPlaying != null && nowPlaying.length() != 0) {
                    if (Audioplayer_1593095999_e80da06509.this.audioService != null && Audioplayer_1593095999_e80da06509.this.audioService.getPlaybackState() == AudioService.PlaybackState.Stopped && Audioplayer_1593095999_e80da06509.this.currentTitle != null && !Audioplayer_1593095999_e80da06509.this.currentTitle.equals(Audioplayer_1593095999_e80da06509.this.getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                } else {
                    nowPlaying = Audioplayer_1593095999_e80da06509.this.getString(R.string.no_track);
                }
                Audioplayer_1593095999_e80da06509.this.setTrackTitle(nowPlaying);
                return;
            }
            // Only ERROR updates the title, with the error message; TRACK_CHANGED takes no action
            // here.
            if (!"com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED".equals(action) && "com.ixlerel.dev6373.app802892.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    Audioplayer_1593095999_e80da06509.this.setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Handles the playlist manager's results. A loaded or expanded list replaces currentPlaylist
     * with the stored modes and is synced to the service and redrawn. A missing file triggers an
     * expansion, and an expansion error stops the spinner.
     */
    public class PlaylistManagerReceiver
    extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_e80da06509.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Whether the service should get the new list is decided against the old
                // currentPlaylist, before it is replaced. The service is updated only when it is
                // bound and holds no list or a matching one.
                boolean updateService = true;
                if (Audioplayer_1593095999_e80da06509.this.audioService == null || Audioplayer_1593095999_e80da06509.this.audioService.getPlaylist() != null && !Audioplayer_1593095999_e80da06509.this.audioService.getPlaylist().matches(Audioplayer_1593095999_e80da06509.this.currentPlaylist)) {
                    updateService = false;
                }
                // The stored modes are read before the new list is adopted, so the loaded list
                // takes the user's modes instead of the ones it was saved with.
                Playlist.RepeatMode repeatMode = Audioplayer_1593095999_e80da06509.this.getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Audioplayer_1593095999_e80da06509.this.getShuffleMode();
                Playlist playlist = Audioplayer_1593095999_e80da06509_PlaylistManager.getLoadedPlaylist();
                if (playlist != null) {
                    Audioplayer_1593095999_e80da06509.this.currentPlaylist = playlist;
                    Audioplayer_1593095999_e80da06509.this.currentPlaylist.repeatMode = repeatMode;
                    Audioplayer_1593095999_e80da06509.this.currentPlaylist.shuffleMode = shuffleMode;
                    Audioplayer_1593095999_e80da06509.this.syncServicePlaylist(Audioplayer_1593095999_e80da06509.this.currentPlaylist);
                    Audioplayer_1593095999_e80da06509.this.refreshList();
                    Audioplayer_1593095999_e80da06509.this.updateShuffleIndicator(Audioplayer_1593095999_e80da06509.this.getShuffleMode());
                    Audioplayer_1593095999_e80da06509.this.updateRepeatIndicator(Audioplayer_1593095999_e80da06509.this.getRepeatMode());
                    // The adopted list is saved straight away so the file matches what is shown.
                    Audioplayer_1593095999_e80da06509.this.savePlaylist();
                    if (updateService) {
                        Audioplayer_1593095999_e80da06509.this.audioService.setPlaylist(Audioplayer_1593095999_e80da06509.this.currentPlaylist);
                        Audioplayer_1593095999_e80da06509.this.audioService.trackIndex = 0;
                    }
                    Audioplayer_1593095999_e80da06509.this.updateSeekBar();
                    // A service already paused on this list keeps the blink timer stopped, as
                    // onServiceConnected does.
                    if (Audioplayer_1593095999_e80da06509.this.audioService != null && Audioplayer_1593095999_e80da06509.this.isThisPlaylistPlaying() && Audioplayer_1593095999_e80da06509.this.audioService.getPlaybackState() == AudioService.PlaybackState.Paused && Audioplayer_1593095999_e80da06509.this.blinkTimer != null) {
                        Audioplayer_1593095999_e80da06509.this.blinkTimer.stop();
                    }
                }
                return;
            }
            // No usable saved file, so the list is rebuilt from resources by expanding.
            if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_e80da06509.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                Audioplayer_1593095999_e80da06509.this.expandPlaylist();
                return;
            }
            // Same adoption as PLAYLIST_LOADED but without saving, since the expand request
            // already asked the manager to save; the spinner stops even when no list arrived.
            if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_e80da06509.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean updateService = true;
                if (Audioplayer_1593095999_e80da06509.this.audioService == null || Audioplayer_1593095999_e80da06509.this.audioService.getPlaylist() != null && !Audioplayer_1593095999_e80da06509.this.audioService.getPlaylist().matches(Audioplayer_1593095999_e80da06509.this.currentPlaylist)) {
                    updateService = false;
                }
                Playlist.RepeatMode repeatMode = Audioplayer_1593095999_e80da06509.this.getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Audioplayer_1593095999_e80da06509.this.getShuffleMode();
                Playlist playlist = Audioplayer_1593095999_e80da06509_PlaylistManager.getLoadedPlaylist();
                if (playlist != null) {
                    Audioplayer_1593095999_e80da06509.this.currentPlaylist = playlist;
                    Audioplayer_1593095999_e80da06509.this.currentPlaylist.repeatMode = repeatMode;
                    Audioplayer_1593095999_e80da06509.this.currentPlaylist.shuffleMode = shuffleMode;
                    Audioplayer_1593095999_e80da06509.this.syncServicePlaylist(Audioplayer_1593095999_e80da06509.this.currentPlaylist);
                    Audioplayer_1593095999_e80da06509.this.refreshList();
                    Audioplayer_1593095999_e80da06509.this.updateShuffleIndicator(Audioplayer_1593095999_e80da06509.this.getShuffleMode());
                    Audioplayer_1593095999_e80da06509.this.updateRepeatIndicator(Audioplayer_1593095999_e80da06509.this.getRepeatMode());
                    if (updateService) {
                        Audioplayer_1593095999_e80da06509.this.audioService.setPlaylist(Audioplayer_1593095999_e80da06509.this.currentPlaylist);
                        Audioplayer_1593095999_e80da06509.this.audioService.trackIndex = 0;
                    }
                }
                Audioplayer_1593095999_e80da06509.this.stopRefreshAnimation();
                return;
            }
            // An ERROR broadcast's STATUS must name a PlaylistStatus constant; only
            // ERROR_EXPANDING has an effect, stopping the spinner.
            if (!"com.ixlerel.dev6373.app802892.Audioplayer_1593095999_e80da06509.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_e80da06509.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS");
                if (status != null) {
                    switch (PlaylistStatus.valueOf(status)) {
                        case ERROR_EXPANDING: {
                            Audioplayer_1593095999_e80da06509.this.stopRefreshAnimation();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts and
     * unregistered in onStop.
     */
    public class SetRingtoneReceiver
    extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

}
