/*
 * Runs a playlist screen for audio tracks and controls playback through a bound AudioService, with
 * play, pause, previous, next, shuffle, repeat and a seek bar. An expandable playlist is loaded,
 * expanded and saved through the playlist manager service, and the results come back as local
 * broadcasts to PlaylistManagerReceiver. A fixed playlist is built at once from resource arrays.
 * onStart binds the player service and registers three receivers, and onStop undoes both, so
 * service broadcasts reach the controls only while the screen is started. Shuffle and repeat modes
 * are kept in shared preferences, and context menu entries drive ringtone setting, sharing, track
 * info dialogs and cache downloads.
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
 * The activity is the click listener for the control bar buttons and the row-click and
 * context-menu listener for PlaylistAdapter, so those callbacks arrive in onClick, onItemClick and
 * onItemContextMenu below.
 */
public class Audioplayer_1593095999_fb9acb4b88 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    private static boolean featureEnabled = true;
    /**
     * Managed dialog ids used by showDialog, onCreateDialog and onPrepareDialog.
     * DIALOG_GET_TRACK_INFO is the progress dialog shown while info is fetched, and
     * DIALOG_SHOW_TRACK_INFO is the result. The fetch callbacks remove the first before they show
     * the second.
     */
    private static final int DIALOG_SHOW_TRACK_INFO = 2;
    private static final int DIALOG_GET_TRACK_INFO = 3;
    /**
     * Static, so every instance shares it; isParentReachable asks it about the "material" key.
     */
    private static AndromoActivity.ParentChecker themeHelper = new AndromoActivity.ParentChecker();
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Set only by cacheConnection. Each cache action checks it for null and, where it can, falls
     * back to starting AudioCacheService with an intent.
     */
    private AudioCacheService cacheService;
    /**
     * True while the track info dialog is up. It is saved and restored across recreation and
     * cleared by the dialog's button and cancel listeners. In onCreate, a true value also makes
     * the playlist load use a max age of 0.
     */
    boolean showingTrackInfo;
    /**
     * Content view inflated once for the info dialog in onCreateDialog; onPrepareDialog fills its
     * sections and onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Vertical offset of the info dialog's ScrollView. It survives recreation and is reapplied in
     * onPrepareDialog, and showTrackInfo resets it to 0 for a newly fetched track.
     */
    int trackInfoScrollY;
    /**
     * Texts shown by the info dialog. onPrepareDialog hides the heading, divider and text of any
     * section whose value is null or empty, and trackInfoTitleSetup sets artist, album and year to
     * empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being requested. It must be set before showDialog(DIALOG_GET_TRACK_INFO)
     * because onPrepareDialog reads it to start the fetch. It is cleared when the fetch finishes,
     * fails or is cancelled, and is saved as a parcelable across recreation.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running info fetch, kept so that the progress dialog's cancel listener and onDestroy can
     * cancel it.
     */
    TrackInfoTask infoTask;
    /**
     * Compared with a live stream's URI around a stream info fetch. If equal before the fetch, the
     * fetch is skipped; if equal afterwards, the request ends with an error toast instead of the
     * info dialog.
     */
    volatile String lastBadHtml;
    /**
     * Looked up with findViewById on first use. trackTitleView is reset to null in onStop and
     * playTrackAt, and refreshPlaybackUi treats a null one as a reason to replace the title with
     * the service's text.
     */
    private TextView trackTitleView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Obtained in onCreate; the three receivers register and unregister with it, so it has to
     * exist before onStart runs.
     */
    private LocalBroadcastManager localBroadcast;
    /**
     * Non-null only between onStart and onStop; the null checks in onStart keep a second copy from
     * being registered.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * The refresh action, kept only when needRefreshAction held at menu creation. The animation
     * helpers act on it only when it is non-null.
     */
    private MenuItem refreshMenuItem;
    /**
     * Decides whether the options menu keeps the refresh item. It follows playlistExpandable and
     * is saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * True when the resource track lists can be expanded. It selects the manager path (load,
     * expand, save) in onCreate, onRestart and onStop instead of building the playlist directly.
     */
    private boolean playlistExpandable;
    /**
     * Only one of the two is visible at a time; updatePlayPauseButtons shows pause only while the
     * service plays this screen's playlist.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Taken from the binder in playerConnection. It is cleared only in onDestroy and not on
     * disconnect, so uses null-check it rather than relying on serviceBound.
     */
    private AudioService audioService;
    /**
     * The screen's track list. When the service connects holding an equal playlist, the service's
     * instance replaces this one. PLAYLIST_LOADED and PLAYLIST_EXPANDED broadcasts replace it with
     * the manager's playlist.
     */
    private Playlist playlist;
    private boolean retainingInstance;
    int shareSourceId = -1;
    /**
     * Ringtone request carried across the asynchronous permission steps: type 1, 2 or 3 and the
     * playlist row index, with -1 meaning none. Each path that finishes or abandons the request
     * resets both to -1.
     */
    private int pendingRingtoneType = -1;
    private int pendingTrackIndex = -1;
    /**
     * serviceBound turns true only in onServiceConnected. serviceBindRequested marks a bindService
     * call that has been made. Together they stop onStart from binding twice and tell onStop
     * whether unbindService is due.
     */
    private boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    private boolean cacheBound;
    private TrackInfoLoader cacheBinding;
    /**
     * Player service connection. On connect it reconciles the two playlists. A service with no
     * tracks takes this screen's list. An equal list replaces this screen's instance, so both
     * share one object. A different list is left playing untouched. Then an auto-play index or
     * pending refresh starts a track.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder iBinder) {
            // The service comes out of the binder's serviceRef; the cast assumes the bound service
            // returns a ServiceBinder.
            audioService = (AudioService) ((ServiceBinder) iBinder).serviceRef.get();
            serviceBound = true;
            // Redraws the controls before the playlists are reconciled, so they first show
            // whatever the service was already doing.
            refreshPlaybackUi();
            // A paused service on this list starts the blinking clock, as a Paused state broadcast
            // would.
            if (audioService != null && isPlayingCurrentPlaylist() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                if (blinker != null) {
                    blinker.start();
                }
            }

            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // An empty service adopts this list with autoplay off; trackCounter is reset to 0
                // each time a playlist is handed to the service.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.trackCounter = 0;
                    audioService.setAutoResume(false);
                } else {
                    // With an equal playlist, the service's instance becomes the screen's and the
                    // adapter's, so the list shows the current index and state the service keeps.
                    // With a different one nothing is replaced.
                    boolean samePlaylist = playlist.isSame(servicePlaylist);
                    if (samePlaylist) {
                        playlist = servicePlaylist;
                        audioService.trackCounter = 0;
                        audioService.setAutoResume(false);
                        PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (playlistAdapter != null) {
                            playlistAdapter.setPlaylist(servicePlaylist);
                        }
                    }
                }

                // An auto-play index from the starting intent wins over a pending refresh. Both
                // are consumed here so refreshList does not start them again. Example:
                // AutoPlayTrack 2 plays row 2, then autoPlayIndex goes back to -1.
                if (autoPlayIndex >= 0) {
                    playTrackAt(autoPlayIndex);
                    autoPlayIndex = -1;
                    refreshPending = false;
                } else if (refreshPending) {
                    playTrackAt(0);
                    refreshPending = false;
                }
            }

            // The indicators use the saved preferences first, falling back to the playlist or
            // service modes.
            updateShuffleIndicator(getCurrentShuffleMode());
            updateRepeatIndicator(getCurrentRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy.
            serviceBound = false;
        }
    };
    /**
     * Cache service connection used by CacheSyncTask and the cache menu actions. On connect it
     * points the service at the shared audio_cache.dat file and has it merge and delete this
     * screen's own cache file.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.mergeAndDeleteCache("Audioplayer_1593095999_fb9acb4b88_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // Both the bound flag and cacheBinding are dropped when the cache service goes away.
            cacheBinding = null;
        }
    };
    /**
     * Each run flips the current time view between visible and invisible, which gives a blinking
     * clock while paused. stopBlinker stops it and leaves the view visible.
     */
    private BlinkController blinker = new BlinkController(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
                // timeVisible starts false, so the first run hides the time and the next one shows
                // it again.
                timeVisible = !timeVisible;
            }
        }
    });
    private SeekBar seekBar;
    /**
     * Tint colors for the control bar. applyThemeColors replaces both, and inactiveColor marks the
     * shuffle and repeat indicators when their mode is off.
     */
    private int activeColor = -536870913;
    private int inactiveColor = -536870913;
    /**
     * Records a refresh animation requested before the options menu existed. onCreateOptionsMenu
     * starts it once the refresh item is found, and the flag survives recreation through the saved
     * state.
     */
    private boolean startProgressWhenReady;
    /**
     * Switches for context menu entries and the share action; the ringtone, notification and alarm
     * entries are added and acted on only when their flag is true.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;
    private boolean timeVisible = false;
    /**
     * Last text passed to setTrackTitle. It is saved across recreation, and comparing it with the
     * no_track string tells whether a real title is showing.
     */
    private String statusText;
    /**
     * When true, row 0 is played once the playlist and the service are both available;
     * playerConnection and refreshList consume it.
     */
    private boolean refreshPending;
    /**
     * A single Toast reused by showToast, so each new message replaces the text of the same toast.
     */
    private Toast toast = null;
    /**
     * Created with the activity on the main thread, so runnables posted to it from the info fetch
     * callbacks run on the UI thread.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    private CacheSyncTask cacheSyncTask;
    private int swatchColor;
    private int autoPlayIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Copies the service position into the seek bar and current time. It posts itself again after
     * 1000 ms only while the service is playing, so it ends on its own after a pause or stop. A
     * position of -1 is shown as 0:00.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTimeText(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(pos);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Lower-cases the type word and appends a suffix, giving "audio_event".
     */
    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Builds the share text for a track. It uses the title, then album, artist and year in that
     * order inside parentheses, joined by ", " and skipping empty ones. Remote items get the URI
     * appended after a space. Without a title, the URI alone is used. Example: title "Song",
     * artist "Band", year "1999" gives "Song (Band, 1999)". The result always goes through the
     * listening_to format string.
     */
    private String buildNowPlayingText(AudioItem item) {
        String result = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                boolean hasDetails = hasAlbum || hasArtist || hasYear;
                // With no album, artist or year the bare title is kept without parentheses;
                // otherwise the first present detail follows the opening parenthesis and later
                // ones come after ", ".
                if (hasDetails) {
                    StringBuilder songInfo = new StringBuilder();
                    songInfo.append(title).append(" (");
                    if (hasAlbum) {
                        songInfo.append(album);
                        if (hasArtist) {
                            songInfo.append(", ").append(artist);
                        }
                        if (hasYear) {
                            songInfo.append(", ").append(year);
                        }
                    } else if (hasArtist) {
                        songInfo.append(artist);
                        if (hasYear) {
                            songInfo.append(", ").append(year);
                        }
                    } else if (hasYear) {
                        songInfo.append(year);
                    }
                    songInfo.append(")");
                    title = songInfo.toString();
                }
                if (item.isRemote()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.uri;
                }
                result = title;
            } else {
                // A track with neither title nor URI leaves result empty, and the empty string is
                // passed to the format.
                String url = item.uri;
                if (url != null && url.length() > 0) {
                    result = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, result);
    }

    /**
     * Storage step of the ringtone flow. If write storage permission is already granted, it calls
     * setAsRingtone at once and clears the pending request. Types 1, 2 and 3 map to TYPE_RINGTONE,
     * TYPE_NOTIFICATION and TYPE_ALARM. Otherwise it stores the request, may explain first in a
     * dialog, and asks the system. The type is the request code, so onRequestPermissionsResult can
     * map the answer back.
     */
    private void requestStoragePermission(int ringtoneType, int index) {
        // Stored before asking because the answer arrives later in onRequestPermissionsResult,
        // which reads the row index from here.
        pendingRingtoneType = ringtoneType;
        pendingTrackIndex = index;

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {

            // When the system reports that a rationale should be shown, the request is made only
            // after the user confirms in the explanation dialog. Declining or cancelling drops the
            // pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        ActivityCompat.requestPermissions(Audioplayer_1593095999_fb9acb4b88.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRingtoneType);
                                        break;
                                    }
                                    case DialogInterface.BUTTON_NEUTRAL:
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default: {
                                        pendingRingtoneType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                    }
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                            }
                        });
                return;
            }
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    ringtoneType);
            return;
        }

        // Permission is already held, so the sound is set immediately. A type outside 1-3 sets
        // nothing but still clears the request below.
        switch (ringtoneType) {
            case 1: {
                setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                break;
            }
            case 2: {
                setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                break;
            }
            case 3: {
                setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                break;
            }
        }
        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Asks the playlist manager service to load this screen's saved playlist JSON, passing
     * maxAgeMillis as the max age extra. The outcome arrives at PlaylistManagerReceiver as
     * PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which leads to expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent loadIntent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_fb9acb4b88.PlaylistManager.action.LOAD", null,
                this, Audioplayer_1593095999_fb9acb4b88_PlaylistManager.class);
        loadIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME",
                "Audioplayer_1593095999_fb9acb4b88_playlist.json");
        loadIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }

    /**
     * Ends a stream info request. It clears the task and pending item, then on the UI thread
     * closes the progress dialog, fills the dialog strings from the item and stream info, scrolls
     * back to the top and shows the info dialog. Posting to handler keeps the dialog calls on the
     * main thread whichever thread calls this.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {
        infoTask = null;
        pendingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(DIALOG_GET_TRACK_INFO);
                    trackInfoTitleSetup(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_SHOW_TRACK_INFO);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Fills the dialog strings for a track. Stream info that is neither null nor the
     * ShoutcastInfo.empty() instance adds the current song to the title after two line breaks. It
     * also yields a stream section with status, current and unique listeners, peak and max
     * listeners and bitrate, one per line. Otherwise the stream section is empty and
     * onPrepareDialog hides it.
     */
    private void trackInfoTitleSetup(AudioItem item, ShoutcastInfo info) {
        String shoutcastText;
        // The comparison is by reference, so only the exact object returned by
        // ShoutcastInfo.empty() counts as no info.
        if (info != null && info != ShoutcastInfo.empty()) {
            final String br = System.getProperty("line.separator");
            trackInfoTitle = info.getSongTitle().length() > 0 ? (item.title + br + br + info.getSongTitle()) : item.title;
            StringBuilder shoutcastBuilder = new StringBuilder();
            // A status of 0 reads as offline and any other value as online.
            shoutcastBuilder.append(getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(br);
            shoutcastBuilder.append(getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners)).append(br);
            shoutcastBuilder.append(getString(R.string.metadata_peak_listeners, info.peakListeners)).append(br);
            shoutcastBuilder.append(getString(R.string.metadata_max_listeners, info.maxListeners)).append(br);
            shoutcastBuilder.append(getString(R.string.metadata_bitrate, info.bitrate));
            shoutcastText = shoutcastBuilder.toString();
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
     * Applies a shuffle mode to both the screen's playlist and the service's, redraws the
     * indicator, saves the mode under PLAYLIST_MODE and shows the message when one is given.
     * Turning shuffle on shuffles the screen's list first. The service list is shuffled too unless
     * hasSameOrder reports it already matches the screen's list.
     */
    private void setShuffleMode(Playlist.ShuffleMode newMode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = newMode;
            if (newMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = newMode;
            if (newMode == Playlist.ShuffleMode.SHUFFLE) {
                boolean samePlaylist = playlist != null && servicePlaylist.hasSameOrder(playlist);
                if (!samePlaylist) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(newMode);
        SharedPreferences prefs = getAppPreferences();
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("PLAYLIST_MODE", newMode.name());
                // commit writes at once; getSavedShuffleMode reads this key back, and the saved
                // value takes precedence over the playlist and service modes.
                ed.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Only SHUFFLE gets the active tint, and it keeps the current drawable. SEQUENTIAL and any
     * other mode reset the shuffle icon and use the inactive tint.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton ib = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (ib != null) {
            switch (mode) {
                case SHUFFLE: {
                    ib.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case SEQUENTIAL: {
                    ib.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    ib.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default: {
                    ib.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    ib.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    /**
     * Sets the repeat mode on the service and the screen's playlist, redraws the indicator, saves
     * it under REPEAT_MODE and shows the optional message. Unlike shuffle, nothing is reordered.
     */
    private void setRepeatMode(Playlist.RepeatMode newMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }
        if (playlist != null) {
            playlist.repeatMode = newMode;
        }
        updateRepeatIndicator(newMode);
        SharedPreferences prefs = getAppPreferences();
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("REPEAT_MODE", newMode.name());
                ed.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * ONE_TRACK shows the repeat-one icon. ALL_TRACKS and OFF share the plain repeat icon and
     * differ only in active versus inactive tint.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView iv = (ImageView) findViewById(R.id.indicator_repeat);
        if (iv != null) {
            switch (mode) {
                case ALL_TRACKS: {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    iv.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    iv.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ONE_TRACK: {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    iv.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case OFF: {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    iv.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default: {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    iv.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    /**
     * Shows a message dialog with the given listeners. Both permission flows pass click listeners
     * that treat the positive button as consent and any other button, or a cancel, as refusal.
     */
    private void showPermissionDialog(String msg, DialogInterface.OnClickListener onOk, DialogInterface.OnCancelListener onCancel) {
        new android.support.v7.app.c.a_2(this)
                .b(msg)
                .a(onOk)
                .b(onOk)
                .a(onCancel)
                .c().show();
    }

    /**
     * Shows pause and hides play only when playing is true and the service works on this screen's
     * list. For another list the play button stays, and tapping it hands this list to the service.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean visible = playing && isPlayingCurrentPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (visible) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (visible) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only with a bound cache service, a non-empty name, and an existing file at the path the
     * service computes for it.
     */
    private boolean isFileCached(String file) {
        return cacheService != null
                && file != null && file.length() > 0
                && new File(cacheService.getCachedFilePath(file)).exists();
    }

    /**
     * True for any non-null URI that differs from lastBadHtml, including when lastBadHtml is still
     * null.
     */
    private boolean isNewBadHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Settings step of the ringtone flow, used when the app may not write system settings. After
     * the user confirms, it opens the system page for this package's write-settings permission
     * with request code 50. onActivityResult then continues with requestStoragePermission if
     * permission was granted. Declining or cancelling clears the pending request.
     */
    private void requestWriteSettingsPermission(int type, int trackIndex) {
        pendingRingtoneType = type;
        pendingTrackIndex = trackIndex;
        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                Intent perIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                perIntent.setData(Uri.parse("package:com.ixlerel.dev6373.app802892"));
                                startActivityForResult(perIntent, 50);
                            }
                            break;
                            case DialogInterface.BUTTON_NEUTRAL:
                            case DialogInterface.BUTTON_NEGATIVE:
                            default: {
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                                break;
                            }
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * Offers a freshly loaded or expanded playlist to the service. A service with no playlist
     * simply takes it. If the service's list neither matches the screen's playlist nor isSame the
     * new one, the service keeps its own list and the method returns early. Otherwise the new list
     * takes the service's playback state and, where needed, its current index. It then replaces
     * the service's list and trackCounter is reset.
     */
    private void applyPlaylistToService(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            // When the service holds an equal playlist, keep its current track selected in the new one.
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // Callers assign the new list to playlist before calling, so matches compares the
                // service's list with the list being offered.
                boolean samePlaylist = servicePlaylist.matches(playlist);
                if (!samePlaylist) {
                    samePlaylist = servicePlaylist.isSame(newPlaylist);
                    if (!samePlaylist) {
                        return;
                    }
                    // The service list's own current index is trusted only when its item equals
                    // the service's current item. Otherwise the new list is searched by item, then
                    // by URI, and -1 means not found. Example: a stale index of -1 with the
                    // current track at row 3 of the new list makes row 3 current.
                    int playingItem = servicePlaylist.getCurrentIndex();
                    if (playingItem == -1 || !AudioItem.same(servicePlaylist.getItem(playingItem), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            playingItem = newPlaylist.indexOf(item);
                            if (playingItem == -1) {
                                String music = item.uri;
                                playingItem = newPlaylist.indexOfUri(music);
                            }
                        } else {
                            playingItem = -1;
                        }
                    }
                    // An index of -1 or one outside the new list leaves the new list's current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(playingItem)) {
                        newPlaylist.setCurrentIndex(playingItem);
                    }
                }
                // The list takes the service's Playing, Paused or Stopped state, so the rows show
                // the live state.
                newPlaylist.state = audioService.getPlaybackState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.trackCounter = 0;
        }
    }

    /**
     * Ignores null or empty text. The first call creates the toast with empty text, and every
     * later call only swaps the text and shows it again.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Recolors the control bar. A swatch of -1 takes the active color from the toolbar theme's
     * text color when that attribute resolves, and keeps the old value otherwise. The inactive
     * color is derived from the active one through the toolbar theme, or equals it without one.
     * Buttons and times take the active color. The indicators take the inactive color until
     * updateShuffleIndicator and updateRepeatIndicator tint them by mode.
     */
    private void applyThemeColors(int swatch) {
        if (swatch == -1) {
            int toolbarThemeResId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (toolbarThemeResId != 0) {
                activeColor = ThemeUtils.getTextColor(ThemeUtils.wrapTheme(this, toolbarThemeResId));
            }
        } else {
            activeColor = swatch;
        }
        inactiveColor = activeColor;
        int toolbarThemeResId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (toolbarThemeResId != 0) {
            inactiveColor = ThemeUtils.getInactiveColor(ThemeUtils.wrapTheme(this, toolbarThemeResId), activeColor);
        }
        ImageView iv = (ImageView) findViewById(R.id.play);
        if (iv != null) {
            iv.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        iv = (ImageView) findViewById(R.id.pause);
        if (iv != null) {
            iv.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView tv = (TextView) findViewById(R.id.track_title);
        if (tv != null) {
            tv.setTextColor(activeColor);
        }
        tv = (TextView) findViewById(R.id.time_current);
        if (tv != null) {
            tv.setTextColor(activeColor);
        }
        iv = (ImageView) findViewById(R.id.prev);
        if (iv != null) {
            iv.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        iv = (ImageView) findViewById(R.id.next);
        if (iv != null) {
            iv.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        iv = (ImageView) findViewById(R.id.indicator_shuffle);
        if (iv != null) {
            iv.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        iv = (ImageView) findViewById(R.id.indicator_repeat);
        if (iv != null) {
            iv.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        tv = (TextView) findViewById(R.id.time_total);
        if (tv != null) {
            tv.setTextColor(activeColor);
        }
    }

    /**
     * Last step of the ringtone flow. It checks, in order, mounted external storage, a playlist, a
     * valid row with an item, and that the item is not a live stream. Only a ringtone also needs a
     * phone radio. On success it starts SetRingtoneService with the item, the playlist folder and
     * the type; each failed check shows its own long toast.
     */
    private void setAsRingtone(int itemIndex, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(itemIndex)) {
                    item = playlist.getItem(itemIndex);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (hasPhoneService() || type != RingtoneManager.TYPE_RINGTONE) {
                        Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                        ringtoneIntent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_ITEM", item);
                        ringtoneIntent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        ringtoneIntent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(ringtoneIntent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Looks the view up on first use and does nothing if the layout has no total time view.
     */
    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Plays the row at position. It marks the row current in the screen's playlist, hands that
     * playlist to the service with autoplay off and trackCounter reset, and sends the service's
     * play action with the index. If the adapter has no item there or no service is connected,
     * nothing is sent, but the row is still marked current.
     */
    private void playTrackAt(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = playlistAdapter != null ? (AudioItem) playlistAdapter.getItem(position) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.trackCounter = 0;
            audioService.setAutoResume(false);
            // The action name and target class come from the service instance, so the intent
            // addresses the class that is already bound.
            Intent startCacheService = new Intent(audioService.getPlayAction(), null, Audioplayer_1593095999_fb9acb4b88.this, audioService.getClass());
            startCacheService.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", position);
            startService(startCacheService);
            // A null trackTitleView makes the next refreshPlaybackUi replace the title with the
            // service's now-playing text.
            trackTitleView = null;
            if (!serviceBound) {
                // will be handled when service is bound
                serviceBindRequested = true;
                bindService(startCacheService, playerConnection, BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts. Any other value throws
     * IllegalArgumentException, so callers pass only the three constants.
     */
    private String getRingtoneTypeName(int type) {
        int stringId = 0;
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                stringId = R.string.alarm_sound;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                stringId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_RINGTONE:
                stringId = R.string.ringtone;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(stringId);
    }

    /**
     * statusText is updated even when the view is missing, so the saved state and later no_track
     * comparisons see the latest text.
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
     * Rebuilds the playlist from the resource arrays through the playlist manager service and asks
     * it to save afterwards. A playlist built from an expander carrying only the tag, source,
     * modes and creator is installed as the manager's current playlist first. The reply is
     * PLAYLIST_EXPANDED or an ERROR status, and either one stops the refresh animation started
     * here.
     */
    private void expandPlaylist() {
        Intent manageIntent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_fb9acb4b88.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audioplayer_1593095999_fb9acb4b88_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.tag = "Audioplayer_1593095999_fb9acb4b88/playlist_31";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getCurrentShuffleMode();
        expander.repeatMode = getCurrentRepeatMode();
        expander.creator = getClass().getName();
        Audioplayer_1593095999_fb9acb4b88_PlaylistManager.setCurrentPlaylist(expander.build());

        manageIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1593095999_fb9acb4b88_track_files);
        manageIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1593095999_fb9acb4b88_track_titles);
        manageIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1593095999_fb9acb4b88_track_descriptions);
        manageIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1593095999_fb9acb4b88_track_types);
        manageIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME",
                "Audioplayer_1593095999_fb9acb4b88_playlist.json");
        manageIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(manageIntent);
        startRefreshAnimation();
    }

    /**
     * Binds the playlist to the RecyclerView, creating the adapter on the first call and swapping
     * its playlist afterwards, then scrolls to the saved row. With a connected service it handles
     * a start request: the auto-play index, or row 0 for a pending refresh. The track plays only
     * if the service is stopped, or paused on a different list, so nothing already playing is
     * interrupted. Either request is consumed.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this,
                    this, this,
                    playlist,
                    R.layout.audio_list_row_audioplayer_1593095999_fb9acb4b88));
        } else {
            PlaylistAdapter pa = (PlaylistAdapter) recyclerView.getAdapter();
            if (pa != null) {
                pa.setPlaylist(playlist);
            }
        }
        restoreListPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayIndex >= 0) {
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean samePlaylist = playlist.isSame(servicePlaylist);
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                    playTrackAt(autoPlayIndex);
                }
                autoPlayIndex = -1;
                refreshPending = false;
            } else {
                if (refreshPending) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    boolean samePlaylist = playlist.isSame(servicePlaylist);
                    if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                        playTrackAt(0);
                    }
                    refreshPending = false;
                }
            }
        }
    }

    /**
     * Named preferences file that holds PLAYLIST_MODE and REPEAT_MODE, separate from the
     * per-activity getPreferences file that keeps the list position.
     */
    private SharedPreferences getAppPreferences() {
        return getSharedPreferences("com.ixlerel.dev6373.app802892.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * The saved preference wins. getSavedRepeatMode returns a value whenever preferences exist,
     * with OFF as the default, so the playlist and service fallbacks apply only when
     * getAppPreferences returns null.
     */
    private Playlist.RepeatMode getCurrentRepeatMode() {
        Playlist.RepeatMode repeatMode = getSavedRepeatMode();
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
     * Same precedence as getCurrentRepeatMode, with SEQUENTIAL as the default when nothing was
     * saved.
     */
    private Playlist.ShuffleMode getCurrentShuffleMode() {
        Playlist.ShuffleMode mode = getSavedShuffleMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * valueOf throws if the stored text is not a RepeatMode name; in this class the key is written
     * only from newMode.name().
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences sp = getAppPreferences();
        Playlist.RepeatMode repeatMode = null;
        if (sp != null) {
            String prefRepeatMode = sp.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            repeatMode = Playlist.RepeatMode.valueOf(prefRepeatMode);
        }
        return repeatMode;
    }

    /**
     * The stored text must be a ShuffleMode name or valueOf throws; setShuffleMode writes it from
     * name().
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        SharedPreferences sp = getAppPreferences();
        Playlist.ShuffleMode mode = null;
        if (sp != null) {
            String prefPlaylistMode = sp.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            mode = Playlist.ShuffleMode.valueOf(prefPlaylistMode);
        }
        return mode;
    }

    /**
     * Scrolls to the row saved by saveListPosition, or to row 0 if nothing was saved.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        int listPos = 0;
        if (prefs != null) {
            listPos = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listPos);
            }
        }
    }

    /**
     * Saves the first fully visible row, or 0 when no row is fully visible, plus the playlist's
     * state name and current index. It runs from onPause and before a refresh, so the list comes
     * back at the same place.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int listPos = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listPos == RecyclerView.NO_POSITION) {
                listPos = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor ed = prefs.edit();
                if (ed != null) {
                    ed.putInt("listIndex", listPos);
                    if (playlist != null) {
                        ed.putString("playerState", playlist.state.name());
                        ed.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    ed.commit();
                }
            }
        }
    }

    /**
     * The check that the service is working on this screen's list. Controls, the seek bar and
     * AudioServiceReceiver consult it before they act on service state.
     */
    private boolean isPlayingCurrentPlaylist() {
        return audioService != null
                && playlist != null
                && playlist.isSame(audioService.getPlaylist());
    }

    /**
     * Settings.System.canWrite exists from API 23 (M); earlier versions are treated as allowed.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this);
    }

    /**
     * Also true when no TelephonyManager is available, so only a device that reports
     * PHONE_TYPE_NONE is refused a ringtone.
     */
    private boolean hasPhoneService() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Without a refresh item only startProgressWhenReady is set, and onCreateOptionsMenu calls
     * this again once the item exists.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.g.b(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * The deferred flag is cleared in every case, so a later menu creation does not restart the
     * animation for a finished expansion.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.g.a(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Redraws the seek bar, times, title and buttons from the service. With this list active and a
     * prepared track, it sets the bar maximum to the duration, shows position and total time,
     * posts progressUpdater while playing and installs the seek listener. Otherwise it disables
     * the bar, zeroes the times, shows no_track, stops the blinker and redraws the rows. A layout
     * with no seek bar skips everything.
     */
    private void refreshPlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null) {
                if (isPlayingCurrentPlaylist()) {
                    seekBar.setEnabled(true);
                    if (audioService.isPrepared()) {
                        int mDuration = audioService.getDuration();
                        seekBar.setMax(mDuration);
                        // The service's text is used only when no title view is cached or nothing
                        // real is shown, so a title set by a broadcast is not overwritten.
                        if (trackTitleView == null || statusText == null ||
                                statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        String mMetaStringTime;
                        int pos = audioService.getPosition();
                        if (pos != -1) {
                            seekBar.setProgress(pos);
                            mMetaStringTime = TimeFormatter.format(pos);
                        } else {
                            seekBar.setProgress(0);
                            mMetaStringTime = "0:00";
                        }
                        setCurrentTimeText(mMetaStringTime);
                        int duration = audioService.getDuration();
                        mMetaStringTime = "0:00";
                        if (duration != -1) {
                            mMetaStringTime = TimeFormatter.format(duration);
                        }
                        setTotalTimeText(mMetaStringTime);
                        if (audioService.isPlaying()) {
                            seekBar.postDelayed(progressUpdater, 1000);
                        }
                    } else {
                        seekBar.setProgress(0);
                    }

                    // User drags seek the service only while it plays this list, and the time
                    // label follows the thumb in any case. Calls to setProgress from code arrive
                    // with fromUser false and are ignored.
                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            if (fromUser && audioService != null) {
                                if (isPlayingCurrentPlaylist()) {
                                    // update the audio service to move to the user-requested position
                                    audioService.seekTo(progress);
                                }
                                setCurrentTimeText(TimeFormatter.format(progress));
                            }
                        }

                        @Override
                        public final void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public final void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });
                    updatePlayPauseButtons(audioService.isPlaying());

                } else {
                    seekBar.setEnabled(false);
                    seekBar.setProgress(0);
                    updatePlayPauseButtons(false);
                    setCurrentTimeText("0:00");
                    setTotalTimeText("0:00");
                    setTrackTitle(getString(R.string.no_track));
                    stopBlinker();
                    RecyclerView.Adapter pa = recyclerView.getAdapter();
                    if (pa != null) {
                        pa.notifyDataSetChanged();
                    }
                }
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlinker();
                RecyclerView.Adapter pa = recyclerView.getAdapter();
                if (pa != null) {
                    pa.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The playlist reaches the manager through setCurrentPlaylist rather than as an intent extra,
     * so it is set before startService; the reply is PLAYLIST_SAVED.
     */
    private void savePlaylist() {
        Intent manageIntent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_fb9acb4b88.PlaylistManager.action.SAVE", null, this,
                Audioplayer_1593095999_fb9acb4b88_PlaylistManager.class);
        manageIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME",
                "Audioplayer_1593095999_fb9acb4b88_playlist.json");
        Audioplayer_1593095999_fb9acb4b88_PlaylistManager.setCurrentPlaylist(playlist);
        startService(manageIntent);
    }

    /**
     * Does nothing until currentTimeView has been looked up. Otherwise it stops the blinking and
     * forces the time visible, because the blinker may have stopped on a hidden tick.
     */
    private void stopBlinker() {
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the screen: inflates the control bar, wires the button clicks, sets up the list,
     * restores dialog and title state, and obtains a playlist. An expandable playlist goes through
     * the manager, either waiting for a load or expansion already under way or sending a new load.
     * A fixed one is built from resource arrays at once and shown. Binding the service is left to
     * onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcast = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1593095999_fb9acb4b88_activity_title);

        // find and inflate the music control toolbar, hide it if necessary
        ViewStub vs = (ViewStub) findViewById(R.id.music_controls);
        if (vs != null) {
            vs.setLayoutResource(R.layout.music_controls);
            vs.setInflatedId(View.NO_ID);
            View controlSurface = vs.inflate();
            if (controlSurface == null) {
                vs.setVisibility(View.GONE);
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
        ImageButton ib = (ImageButton) findViewById(R.id.prev);
        if (ib != null) {
            ib.setOnClickListener(this);
        }
        ib = (ImageButton) findViewById(R.id.next);
        if (ib != null) {
            ib.setOnClickListener(this);
        }
        ib = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (ib != null) {
            ib.setOnClickListener(this);
        }
        ib = (ImageButton) findViewById(R.id.indicator_repeat);
        if (ib != null) {
            ib.setOnClickListener(this);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean haveTrackInfo = false;
        // Restores what onSaveInstanceState wrote; the keys here must match the ones used there.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending info request also makes the playlist load below use a max age of 0.
            haveTrackInfo = pendingTrackInfoItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent startIntent = getIntent();
        if (startIntent != null && savedInstanceState == null) {
            // A recreated screen does not start the auto-play track again.
            autoPlayIndex = startIntent.getIntExtra("AutoPlayTrack", -1);
            startIntent.getBooleanExtra("fromNotification", false);
        }
        refreshPending = false;
        // While the manager is still loading or expanding for an earlier instance, no new request
        // is sent and the pending broadcast delivers the playlist. Expandability is recomputed
        // only on a fresh start, because a recreated screen restored it.
        if (Audioplayer_1593095999_fb9acb4b88_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1593095999_fb9acb4b88_track_types,
                        R.array.Audioplayer_1593095999_fb9acb4b88_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audioplayer_1593095999_fb9acb4b88_PlaylistManager.isExpanding(this)) {
                // Only an expansion shows the refresh animation; a plain load does not.
                startRefreshAnimation();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1593095999_fb9acb4b88_track_types,
                    R.array.Audioplayer_1593095999_fb9acb4b88_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 86,400,000 ms is 24 hours. A track info dialog that is showing or being fetched
                // forces a max age of 0 instead.
                long maxAgeMS = !showingTrackInfo && !haveTrackInfo ? 86400000L : 0L;
                loadPlaylist(maxAgeMS);
            } else {
                // A fixed playlist is built synchronously from the four track resource arrays,
                // with modes taken from preferences, and shown right away.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.tag = "Audioplayer_1593095999_fb9acb4b88/playlist_31";
                Playlist.PlaylistExpander loaded = expander.loadResources(this,
                        R.array.Audioplayer_1593095999_fb9acb4b88_track_files,
                        R.array.Audioplayer_1593095999_fb9acb4b88_track_titles,
                        R.array.Audioplayer_1593095999_fb9acb4b88_track_descriptions,
                        R.array.Audioplayer_1593095999_fb9acb4b88_track_types);
                loaded.source = Playlist.PlaylistSource.AUTOMATIC;
                loaded.shuffleMode = getCurrentShuffleMode();
                loaded.repeatMode = getCurrentRepeatMode();
                loaded.creator = getClass().getName();
                playlist = loaded.build();

                refreshList();
            }
        }

        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adHolder = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.showContentAd(this, adHolder);

        // The cast assumes the window service is present; a null display leaves lastRotation at
        // -1.
        Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (d != null) {
            lastRotation = d.getRotation();
        }

        // -1 means no swatch yet, so the colors come from the toolbar theme until
        // onToolbarSwatchReady supplies one.
        applyThemeColors(-1);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1593095999_fb9acb4b88_activity_title);
    }

    /**
     * Type label reported to the analytics base class; getAnalyticsEventName lower-cases the same
     * word.
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    /**
     * The list position is saved on every pause, so returning or recreating restores the scroll.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding. It cancels
     * cache syncing, unbinds the player service and unregisters all three receivers, so no
     * broadcast touches the hidden screen. The cached title view and seek bar are dropped, and the
     * next start looks them up again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Audioplayer_1593095999_fb9acb4b88_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Both flags are cleared together so onStart binds again. A bind that was requested
        // but has not connected yet is unbound as well.
        if (serviceBound || serviceBindRequested) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        if (audioServiceReceiver != null) {
            localBroadcast.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcast.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            localBroadcast.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    /**
     * Cancels a track info fetch that is still running and drops the pending item and the service
     * reference before the base class tears down.
     */
    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * A background of -1 leaves the control bar color unchanged. The swatch text color is passed
     * on as is, and applyThemeColors reads -1 as a request to use the toolbar theme.
     */
    @Override
    protected void onToolbarSwatchReady(int toolbarBackgroundColor, int swatchTextColor) {
        if (toolbarBackgroundColor != -1) {
            swatchColor = toolbarBackgroundColor;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(swatchColor);
            }
        }
        applyThemeColors(swatchTextColor);
    }

    /**
     * Binds the player service once per start/stop cycle with the START action and player type 0,
     * then registers the service, ringtone and playlist manager receivers. refreshPlaybackUi here
     * uses whatever audioService holds, which is null on the first start; playerConnection redraws
     * again once connected.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent serviceIntent = new Intent("com.ixlerel.dev6373.app802892.audio.action.START", null, this,
                    AudioService.class);
            serviceIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
            bindService(serviceIntent, playerConnection, BIND_AUTO_CREATE);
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
                localBroadcast.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcast.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_fb9acb4b88.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_fb9acb4b88.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_fb9acb4b88.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_fb9acb4b88.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_fb9acb4b88.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcast.registerReceiver(playlistReceiver, filter);
            }
        }

        refreshPlaybackUi();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * For expandable playlists, coming back from the background reads the manager's last status.
     * EXPANDED triggers a new expansion and SAVED a reload with a 24-hour max age; any other
     * status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Audioplayer_1593095999_fb9acb4b88_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAgeMS = 86400000L;
                loadPlaylist(maxAgeMS);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Marks that the instance is being kept across a configuration change; onPause clears the
     * flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves dialog, title and refresh state under the keys onCreate reads. The info dialog's
     * scroll offset is read from its ScrollView only while the dialog is shown. Otherwise the
     * offset is not written and comes back as 0.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (pendingTrackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected boolean isParentReachable() {
        return themeHelper.checkReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Shows the content ad again in the same holder as onCreate once delayed ad loading finishes.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.showContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Runs on every showDialog. For the info dialog it fills each section and hides empty ones.
     * For the progress dialog it starts the fetch that fits the pending item: stream info for live
     * streams, asset data for packaged assets, and file data otherwise. Each fetch ends in a
     * post-action that swaps the progress dialog for the info dialog or an error toast.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_SHOW_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    // An empty or null title falls back to the track_has_no_title text.
                    String titleText = (trackInfoTitle != null && trackInfoTitle.length() > 0) ?
                            trackInfoTitle : getString(R.string.track_has_no_title);
                    tv.setText(titleText);
                }
                // Each section is a heading, a divider line and a text that share one visibility,
                // so a missing value leaves no empty heading behind. The same pattern repeats for
                // album, year, stream and description.
                View infoView = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (infoView != null) {
                        infoView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (infoView != null) {
                        infoView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                infoView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (infoView != null) {
                        infoView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (infoView != null) {
                        infoView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                infoView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (infoView != null) {
                        infoView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (infoView != null) {
                        infoView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                infoView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (infoView != null) {
                        infoView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (infoView != null) {
                        infoView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                infoView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (infoView != null) {
                        infoView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);
                        ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                            final ScrollView fsv = sv;
                            // Posted so the scroll runs after the dialog has laid out the
                            // description, when the restored offset has content to scroll into.
                            sv.post(new Runnable() {
                                @Override
                                public final void run() {
                                    fsv.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (infoView != null) {
                        infoView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GET_TRACK_INFO) {
            final AudioItem item = pendingTrackInfoItem;
            if (item != null) {
                // Live streams are probed for stream info unless this URI already equals
                // lastBadHtml; in that case the dialog opens at once with empty stream info.
                if (item.type.isLiveStream()) {
                    String html = item.uri;
                    if (isNewBadHtml(html)) {
                        pendingTrackInfoItem = item;
                        final Runnable infoPostAction = new Runnable() {
                            @Override
                            public final void run() {
                                String stream = item.uri;
                                // A URI that equals lastBadHtml after the fetch counts as failure:
                                // the progress dialog closes with an error toast instead of the
                                // info dialog.
                                if (stream != null && lastBadHtml != null && lastBadHtml.equals(stream)) {
                                    removeDialog(DIALOG_GET_TRACK_INFO);
                                    Toast.makeText(Audioplayer_1593095999_fb9acb4b88.this, R.string.error_getting_shoutcast_from_bad_html, Toast.LENGTH_LONG).show();
                                } else {
                                    // Passing ShoutcastInfo.empty() makes trackInfoTitleSetup
                                    // leave the stream section empty and use only the item's title
                                    // and description.
                                    showTrackInfo(item, ShoutcastInfo.empty());
                                }
                            }
                        };
                        StreamInfoTask task = new StreamInfoTask(infoPostAction);
                        infoTask = task;
                        task.execute(new String[]{html});
                    } else {
                        showTrackInfo(item, ShoutcastInfo.empty());
                    }
                } else {
                    pendingTrackInfoItem = item;
                    // For files and assets, success is judged only by a non-empty URI. This
                    // post-action does not call trackInfoTitleSetup; it shows the dialog with the
                    // trackInfo strings as they stand when it runs.
                    final Runnable infoPostAction = new Runnable() {
                        @Override
                        public final void run() {
                            String file = item.uri;
                            if (file != null && file.length() > 0) {
                                removeDialog(DIALOG_GET_TRACK_INFO);
                                showingTrackInfo = true;
                                showDialog(DIALOG_SHOW_TRACK_INFO);
                            } else {
                                removeDialog(DIALOG_GET_TRACK_INFO);
                                Toast.makeText(Audioplayer_1593095999_fb9acb4b88.this, R.string.track_info_request_failed, Toast.LENGTH_LONG).show();
                            }
                        }
                    };
                    if (item.isAsset()) {
                        // asset
                        AssetInfoTask task = new AssetInfoTask(infoPostAction);
                        infoTask = task;
                        try {
                            String asset = item.uri;
                            // Asset paths are relative to the playlist's folder when it has one:
                            // folder "music" and URI "a.mp3" open "music/a.mp3".
                            String assetFolder = playlist != null ? playlist.folder : null;
                            String assetPath;
                            if (assetFolder != null && !"".equals(assetFolder)) {
                                assetPath = assetFolder + "/" + asset;
                            } else {
                                assetPath = asset;
                            }
                            AssetFileDescriptor descriptor = getAssets().openFd(assetPath);
                            task.execute(new AssetFileDescriptor[]{descriptor});
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            pendingTrackInfoItem = null;

                            // error obtaining info...
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        removeDialog(DIALOG_GET_TRACK_INFO);
                                        Toast.makeText(Audioplayer_1593095999_fb9acb4b88.this,
                                                getString(R.string.couldnt_read_media_file, item.uri),
                                                Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    } else {
                        // file on device
                        FileTrackInfoTask task = new FileTrackInfoTask(infoPostAction);
                        infoTask = task;
                        task.execute(new String[]{item.uri});
                    }
                }
            } else {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            Toast.makeText(Audioplayer_1593095999_fb9acb4b88.this,
                                    R.string.track_info_request_failed,
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }
    }

    /**
     * Each id is created once until removeDialog. The info dialog keeps trackInfoView for
     * onPrepareDialog, and its click and cancel listeners clear showingTrackInfo. Cancelling the
     * progress dialog cancels a running fetch and removes the dialog, so the next request builds a
     * fresh one.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_SHOW_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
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
            case DIALOG_GET_TRACK_INFO:
                ProgressDialog pDialog = new ProgressDialog(this);
                dialog = pDialog;
                pDialog.setMessage(getString(R.string.getting_track_info));
                pDialog.setIndeterminate(true);
                pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Handles the control bar. Pause and stop send the matching service actions. Prev and next go
     * through the service only while it plays this list; otherwise they just move the playlist's
     * current index and redraw the rows. Shuffle toggles between SEQUENTIAL and SHUFFLE, and
     * repeat cycles OFF to ONE_TRACK to ALL_TRACKS to OFF.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.play:
                    if (audioService != null) {
                        // Play hands this screen's list to the service even when it was playing
                        // another list, then starts the current row, or row 0 when there is no
                        // playlist.
                        audioService.setPlaylist(playlist);
                        audioService.trackCounter = 0;
                        Intent startCacheService = new Intent(audioService.getPlayAction(), null, Audioplayer_1593095999_fb9acb4b88.this, audioService.getClass());
                        int index = playlist != null ? playlist.getCurrentIndex() : 0;
                        startCacheService.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", index);
                        startCacheService.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                        startService(startCacheService);
                        getAnalyticsEventName();
                        getActivityTitleForAnalytics();
                    }
                    break;
                case R.id.pause:
                    if (audioService != null) {
                        Intent startCacheService = new Intent(audioService.getPauseAction(), null, Audioplayer_1593095999_fb9acb4b88.this, audioService.getClass());
                        startService(startCacheService);
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        Intent startCacheService = new Intent(audioService.getStopAction(), null, Audioplayer_1593095999_fb9acb4b88.this, audioService.getClass());
                        startService(startCacheService);
                    }
                    break;
                case R.id.prev:
                    if (isPlayingCurrentPlaylist()) {
                        Intent startCacheService = new Intent(audioService.getPreviousAction(), null, Audioplayer_1593095999_fb9acb4b88.this, audioService.getClass());
                        startService(startCacheService);
                    } else {
                        if (playlist != null) {
                            playlist.previous();
                            RecyclerView.Adapter pa = recyclerView.getAdapter();
                            if (pa != null) {
                                pa.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case R.id.next:
                    if (isPlayingCurrentPlaylist()) {
                        Intent startCacheService = new Intent(audioService.getNextAction(), null, Audioplayer_1593095999_fb9acb4b88.this, audioService.getClass());
                        startService(startCacheService);
                    } else {
                        if (playlist != null) {
                            playlist.next(Playlist.AdvanceReason.MANUAL);
                            RecyclerView.Adapter pa = recyclerView.getAdapter();
                            if (pa != null) {
                                pa.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case R.id.indicator_shuffle: {
                    // Any mode other than SEQUENTIAL counts as on, so a tap turns it off.
                    Playlist.ShuffleMode mode = getCurrentShuffleMode();
                    if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                }
                case R.id.indicator_repeat: {
                    Playlist.RepeatMode mode = getCurrentRepeatMode();
                    switch (mode) {
                        case ALL_TRACKS: {
                            setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;
                        }
                        case ONE_TRACK: {
                            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            break;
                        }
                        case OFF: {
                            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * With sharing on, the share item is forced into the action bar with its icon; otherwise it is
     * removed. The refresh item is kept only when needRefreshAction is set, and holding its
     * reference lets a deferred refresh animation start now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.audio_list_options_menu, menu);
        if (shareActionEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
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
        return super.onCreateOptionsMenu(mi, menu, true);
    }

    /**
     * Checks the submenu entries for the current modes each time the menu opens; any shuffle mode
     * other than SEQUENTIAL checks the "on" entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                Playlist.ShuffleMode mode = getCurrentShuffleMode();
                int idx = R.id.shuffle_mode_off;
                if (mode != Playlist.ShuffleMode.SEQUENTIAL) {
                    idx = R.id.shuffle_mode_on;
                }
                MenuItem mi = subMenu.findItem(idx);
                if (mi != null) {
                    mi.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode mode = getCurrentRepeatMode();
                int idx = R.id.repeat_mode_off;
                switch (mode) {
                    case OFF:
                        idx = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        idx = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        idx = R.id.repeat_mode_all;
                        break;
                }
                MenuItem mi = subMenu.findItem(idx);
                if (mi != null) {
                    mi.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handled items return true without calling super. The shuffle entries set actionHandled to
     * false, so after applying the mode the item still reaches the superclass, as the repeat
     * entries do when there is no playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean actionHandled = true;
        Playlist.RepeatMode repeatMode;
        Playlist.ShuffleMode shuffleMode;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            // Share text prefers the service's now-playing text when a track is prepared, with the
            // URI added for remote items; this branch is taken whichever list the service plays.
            // Otherwise it is built from the playlist's current item, and the app label is the
            // last fallback.
            case R.id.share: {
                String nowPlayingText = "";
                if (audioService != null && audioService.isPrepared()) {
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0 &&
                            !trackTitle.equals(getString(R.string.no_track))) {
                        nowPlayingText = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem item2 = audioService.getCurrentItem();
                    if (item2 != null) {
                        if (item2.isRemote()) {
                            if (nowPlayingText.length() > 0) {
                                nowPlayingText += " ";
                            }
                            nowPlayingText += item2.uri;
                        }
                    }
                } else if (playlist != null) {
                    int trackIndex = playlist.getCurrentIndex();
                    if (trackIndex != -1) {
                        nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
                    }
                }
                if (nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.listening_to, AppLabels.getLabel(this, shareSourceId));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                startActivity(shareIntent);
                break;
            }
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent startCacheService = new Intent(audioService.getStopAction(), null, Audioplayer_1593095999_fb9acb4b88.this, audioService.getClass());
                    startService(startCacheService);
                }
                break;
            case R.id.shuffle_mode_on:
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                actionHandled = false;
                setShuffleMode(shuffleMode, null);
                break;
            case R.id.shuffle_mode_off:
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                actionHandled = false;
                setShuffleMode(shuffleMode, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                    break;
                }
                actionHandled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                    break;
                }
                actionHandled = false;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                    break;
                }
                actionHandled = false;
                break;
            default:
                actionHandled = false;
                break;
        }
        return actionHandled || super.onOptionsItemSelected(item);
    }

    /**
     * Request codes 1, 2 and 3 are the ringtone types used by requestStoragePermission. A grant
     * sets the stored row as the matching sound, a denial sets nothing, other codes go to the
     * superclass, and the pending request is cleared in all cases.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // ringtone
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                // notification
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                // alarm
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Code 50 returns from the write-settings screen. The result code is not read;
     * canWriteSettings is checked instead. If it is granted and a request is pending, the flow
     * moves on to the storage permission step; otherwise the request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRingtoneType != -1 && pendingTrackIndex != -1) {
                    requestStoragePermission(pendingRingtoneType, pendingTrackIndex);
                }
            } else {
                pendingRingtoneType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A negative index is ignored; any other row starts playing through playTrackAt.
     */
    @Override
    public final void onItemClick(int itemIndex) {
        if (itemIndex < 0) {
            return;
        }
        playTrackAt(itemIndex);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Context menu items carry the playlist row as item id and the action as group id. Groups 1 to
     * 3 start the ringtone flow, checking write-settings permission first. Group 4 shares the
     * track, 6 opens track info, and 11 to 19 are cache and playback actions. Handled groups
     * return true; an id of -1 or an unknown group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id != -1) {
            switch (item.getGroupId()) {
                case 1: {
                    // ringtone
                    if (ringtoneEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermission(1, id);
                        } else {
                            requestWriteSettingsPermission(1, id);
                        }
                    }
                    break;
                }
                case 2: {
                    // notification
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermission(2, id);
                        } else {
                            requestWriteSettingsPermission(2, id);
                        }
                    }
                    break;
                }
                case 3: {
                    // alarm
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermission(3, id);
                        } else {
                            requestWriteSettingsPermission(3, id);
                        }
                    }
                    break;
                }
                case 4: {
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem sharingSong = playlist.getItem(id);
                            if (sharingSong != null) {
                                String nowPlayingText = buildNowPlayingText(sharingSong);
                                if (nowPlayingText.length() == 0) {
                                    String appName = AppLabels.getLabel(this, shareSourceId);
                                    nowPlayingText = getString(R.string.listening_to, appName);
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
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
                    // track info
                    AudioItem ti = null;
                    if (playlist != null) {
                        ti = playlist.getItem(id);
                        if (ti != null) {
                            // The pending item has to be set before showDialog, because
                            // onPrepareDialog reads it to start the fetch.
                            pendingTrackInfoItem = ti;
                            showDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                }
                break;
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19: {
                    // The group is switched on a second time to choose among the actions 11 to 19.
                    switch (item.getGroupId()) {
                        case 11: {
                            if (playlist != null) {
                                final AudioItem ti = playlist.getItem(id);
                                if (ti != null) {
                                    // Downloads the track into the cache and plays it when done.
                                    // It builds a PendingIntent for the service's PLAY action with
                                    // this row, the playlist id, manager prefix and title. A
                                    // nested PendingIntent reloads the saved playlist JSON. The
                                    // whole is given to the bound cache service, or to
                                    // AudioCacheService by intent when none is bound. Live streams
                                    // and tracks that cannot be cached are skipped.
                                    if (ti.isCacheable() && !ti.type.isLiveStream()) {
                                        // Each PendingIntent gets a fresh request code from
                                        // RequestCodes.next(), so one download's intent does not
                                        // replace another's.
                                        int pendingIntentId = RequestCodes.next();
                                        final Playlist trackList = playlist;
                                        final String trackTitle = ti.title;
                                        Intent playIntent = new Intent("com.ixlerel.dev6373.app802892.audio.action.PLAY", null,
                                                Audioplayer_1593095999_fb9acb4b88.this, AudioService.class);
                                        playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", id);
                                        playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                                        if (trackList != null) {
                                            playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_ID", trackList.id);
                                        }
                                        playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_MANAGER_PREFIX",
                                                Audioplayer_1593095999_fb9acb4b88_PlaylistManager.getActionPrefix());
                                        if (trackTitle != null && !trackTitle.isEmpty()) {
                                            playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TITLE", trackTitle);
                                        }
                                        Intent broadcast = Audioplayer_1593095999_fb9acb4b88_PlaylistManager.newLoadIntent(Audioplayer_1593095999_fb9acb4b88.this,
                                                "Audioplayer_1593095999_fb9acb4b88_playlist.json");
                                        PendingIntent refreshIntent = PendingIntent.getService(Audioplayer_1593095999_fb9acb4b88.this, RequestCodes.next(),
                                                broadcast, 0);
                                        playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_LOAD_INTENT", refreshIntent);
                                        PendingIntent pi = PendingIntent.getService(Audioplayer_1593095999_fb9acb4b88.this, pendingIntentId,
                                                playIntent, 0);
                                        if (pi != null) {
                                            if (cacheService != null) {
                                                cacheService.download(ti.uri, false, true, pi);
                                            } else {
                                                Intent startCacheService = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD", null,
                                                        getApplicationContext(), AudioCacheService.class);
                                                startCacheService.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", ti.uri);
                                                startCacheService.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", true);
                                                startCacheService.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY_INTENT", pi);
                                                startService(startCacheService);
                                            }
                                            getAnalyticsEventName();
                                            getActivityTitleForAnalytics();
                                        } else {
                                            Toast.makeText(Audioplayer_1593095999_fb9acb4b88.this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        case 12: {
                            // cache - download file
                            if (playlist != null) {
                                AudioItem ti = playlist.getItem(id);
                                if (ti != null) {
                                    // Queues a download without autoplay, with the same cacheable
                                    // and not-live checks as group 11.
                                    if (ti.isCacheable() && !ti.type.isLiveStream()) {
                                        if (cacheService != null) {
                                            cacheService.requestDownload(ti.uri);
                                        } else {
                                            Intent startCacheService = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD", null,
                                                    getApplicationContext(), AudioCacheService.class);
                                            startCacheService.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", ti.uri);
                                            startCacheService.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", false);
                                            startService(startCacheService);
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        case 13: {
                            // cache - cancel download
                            if (playlist != null) {
                                // Cancelling needs the bound cache service; without one nothing
                                // happens.
                                if (cacheService != null) {
                                    AudioItem ti = playlist.getItem(id);
                                    if (ti != null) {
                                        cacheService.cancelDownload(ti.uri);
                                    }
                                }
                            }
                            break;
                        }
                        case 14:
                        // Both groups play the chosen row immediately.
                        case 15: {
                            playTrackAt(id);
                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                            break;
                        }
                        // Acts only when the chosen row is the current track of the list the
                        // service is playing: autoplay is turned off and the service's pause
                        // action is sent.
                        case 16: {
                            if (audioService != null && playlist != null) {
                                boolean samePlaylist = playlist.isSame(audioService.getPlaylist());
                                boolean canStopAfter = samePlaylist && playlist.isCurrentIndex(id);
                                if (canStopAfter) {
                                    audioService.trackCounter = 0;
                                    audioService.setAutoResume(false);
                                    Intent startCacheService = new Intent(audioService.getPauseAction(), null,
                                            Audioplayer_1593095999_fb9acb4b88.this, audioService.getClass());
                                    startService(startCacheService);
                                }
                            }
                            break;
                        }
                        // Same check as group 16, but it sends the service's stop action instead
                        // of pause.
                        case 17: {
                            if (audioService != null && playlist != null) {
                                Playlist servicePlaylist = audioService.getPlaylist();
                                boolean pauseAfter = playlist.isSame(servicePlaylist) && playlist.isCurrentIndex(id);
                                if (pauseAfter) {
                                    audioService.trackCounter = 0;
                                    audioService.setAutoResume(false);
                                    Intent startCacheService = new Intent(audioService.getStopAction(), null, Audioplayer_1593095999_fb9acb4b88.this, audioService.getClass());
                                    startService(startCacheService);
                                }
                            }
                            break;
                        }
                        // For the row the service is currently playing it first seeks to 0. With a
                        // bound cache service, the row's cached size is set to 0 by its item key
                        // in either case. The rows are redrawn whenever something was done.
                        case 18: {
                            if (audioService != null && playlist != null) {
                                boolean stopCurrentTrack = false;
                                Playlist servicePlaylist = audioService.getPlaylist();
                                boolean samePlaylist = playlist.isSame(servicePlaylist);
                                if (samePlaylist && playlist.isCurrentIndex(id)) {
                                    stopCurrentTrack = true;
                                    audioService.trackCounter = 0;
                                    audioService.setAutoResume(false);
                                    audioService.seekTo(0);
                                    if (cacheService != null) {
                                        cacheService.setItemSize(playlist.getItemKey(id), 0);
                                    }
                                } else {
                                    if (cacheService != null) {
                                        cacheService.setItemSize(playlist.getItemKey(id), 0);
                                        stopCurrentTrack = true;
                                    }
                                }
                                if (stopCurrentTrack) {
                                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                            break;
                        }
                        case 19: {
                            // cache - delete file
                            if (playlist != null) {
                                AudioItem ti = playlist.getItem(id);
                                if (ti != null) {
                                    // A bound service deletes directly; otherwise a DELETE intent
                                    // starts AudioCacheService with the URI.
                                    if (cacheService != null) {
                                        cacheService.deleteCache(ti.uri);
                                    } else {
                                        Intent startCacheService = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DELETE", null,
                                                getApplicationContext(), AudioCacheService.class);
                                        startCacheService.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", ti.uri);
                                        startService(startCacheService);
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
                break;
                default: {
                    return super.onContextItemSelected(item);
                }
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Builds the long-press menu for a valid row, using the row index as every item's id so
     * onContextItemSelected can find the track. Track info needs an item at that row, ringtone
     * also needs a phone radio, and the other entries follow their feature flags. The group ids
     * match the cases in onContextItemSelected.
     */
    @Override
    public final void onItemContextMenu(ContextMenu menu, int id) {
        if (playlist != null) {
            if (playlist.isValidIndex(id)) {
                AudioItem audioItem = playlist.getItem(id);
                if (audioItem != null) {
                    menu.setHeaderTitle(audioItem.title);
                    menu.add(6, id, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneEnabled && hasPhoneService()) {
                    menu.add(1, id, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    menu.add(2, id, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(3, id, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(4, id, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Off the main thread, reconciles the cache service's record for each playlist track with the
     * files on disk and the player's state, and redraws the list if anything changed. activity has
     * to be set before execute. onStop cancels the task, and the loops stop at the next track once
     * cancelled.
     */
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1593095999_fb9acb4b88 activity;

        @Override
        protected final Object doInBackground(Object[] args) {
            boolean changed = false;
            if (activity.playlist != null && activity.cacheService != null) {
                boolean enableCache = CacheSettings.isCacheEnabled();
                boolean enableDownloads = CacheSettings.isDownloadEnabled();
                if (activity.audioService != null) {
                    boolean samePlaylist = activity.playlist.isSame(activity.audioService.getPlaylist());
                    // AudioItem.empty() stands in for no current item when the service plays
                    // another list, so no row matches as playing.
                    AudioItem serviceItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    for (int i = 0; i < count; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String path = item.uri;
                            boolean playing = samePlaylist && item.matches(serviceItem);
                            if (activity.cacheService.hasItem(path)) {
                                CacheItem cacheItem = activity.cacheService.getCacheItem(path);
                                // A record flagged as cached is unflagged unless caching is
                                // enabled and its file still exists.
                                if (cacheItem.cached) {
                                    boolean remove = true;
                                    if (enableCache) {
                                        if (activity.isFileCached(cacheItem.filePath)) {
                                            // nothing to do here - it's still cached
                                            remove = false;
                                        }
                                    }
                                    if (remove) {
                                        activity.cacheService.setItemFlag(path, false);
                                        changed = true;
                                    }
                                } else {
                                    // A DOWNLOADED record without the cached flag is flagged when
                                    // caching is on and the file exists; otherwise it is reset to
                                    // NONE.
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        boolean isCacheFile = false;
                                        if (enableCache) {
                                            if (activity.isFileCached(cacheItem.filePath)) {
                                                isCacheFile = true;
                                            }
                                        }
                                        if (isCacheFile) {
                                            activity.cacheService.setItemFlag(path, true);
                                        } else {
                                            activity.cacheService.setItemState(path, CacheItem.CacheState.NONE);
                                        }
                                        changed = true;
                                    }
                                }
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // QUEUED records restart their download when downloads are enabled
                                // and the track is cacheable and not live. PLAYING or STREAMING
                                // records of rows the service is not playing become STOPPED.
                                if (enableDownloads && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isCacheable() && !item.type.isLiveStream()) {
                                        activity.cacheService.requestDownload(item.uri);
                                    }
                                } else if (cacheState == CacheItem.CacheState.PLAYING ||
                                        cacheState == CacheItem.CacheState.STREAMING) {
                                    if (!(samePlaylist && playing)) {
                                        activity.cacheService.setItemState(path, CacheItem.CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                            // The playing row gets STREAMING, PLAYING or PAUSED from the service's
                            // live state; a stopped service leaves it unchanged.
                            if (samePlaylist) {
                                if (playing) {
                                    if (activity.audioService.isPlaying()) {
                                        if (activity.audioService.isStreaming()) {
                                            activity.cacheService.setItemState(path, CacheItem.CacheState.STREAMING);
                                        } else {
                                            activity.cacheService.setItemState(path, CacheItem.CacheState.PLAYING);
                                        }
                                        changed = true;
                                    } else if (activity.audioService.isPaused()) {
                                        activity.cacheService.setItemState(path, CacheItem.CacheState.PAUSED);
                                        changed = true;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Without a service, only the cached flag and DOWNLOADED checks run, and no
                    // play states are touched.
                    int count = activity.playlist.size();
                    for (int i = 0; i < count; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String path = item.uri;
                            if (activity.cacheService.hasItem(path)) {
                                CacheItem cacheItem = activity.cacheService.getCacheItem(path);
                                if (cacheItem.cached) {
                                    boolean remove = true;
                                    if (enableCache) {
                                        if (activity.isFileCached(cacheItem.filePath)) {
                                            remove = false;
                                        }
                                    }
                                    if (remove) {
                                        activity.cacheService.setItemFlag(path, false);
                                        changed = true;
                                    }
                                } else {
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        boolean isCacheFile = false;
                                        if (enableCache) {
                                            if (activity.isFileCached(cacheItem.filePath)) {
                                                isCacheFile = true;
                                            }
                                        }
                                        if (isCacheFile) {
                                            activity.cacheService.setItemFlag(path, true);
                                        } else {
                                            activity.cacheService.setItemState(path, CacheItem.CacheState.NONE);
                                        }
                                        changed = true;
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Runs on the main thread and redraws the adapter only for a finished, uncancelled run
         * that changed a record.
         */
        @Override
        protected final void onPostExecute(Object result) {
            boolean changed = (Boolean) result;
            if (!isCancelled()) {
                if (changed) {
                    if (activity.recyclerView != null) {
                        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts while the screen is started.
     */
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
     * Handles the playlist manager's replies. A loaded or expanded playlist replaces the screen's,
     * keeps the saved modes, is offered to the service and shown. A failed load falls back to
     * expanding from the resource arrays, and an expansion error stops the refresh animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_fb9acb4b88.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed against the old list before it is replaced: true when the service has
                // no list or plays the one this screen had. In that case the new list is also
                // handed to the service directly after applyPlaylistToService.
                boolean samePlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSame(playlist));
                Playlist.RepeatMode savedRepeatMode = getCurrentRepeatMode();
                Playlist.ShuffleMode savedShuffleMode = getCurrentShuffleMode();
                Playlist mPlaylist = Audioplayer_1593095999_fb9acb4b88_PlaylistManager.getCurrentPlaylist();
                if (mPlaylist != null) {
                    playlist = mPlaylist;
                    playlist.repeatMode = savedRepeatMode;
                    playlist.shuffleMode = savedShuffleMode;
                    applyPlaylistToService(playlist);

                    refreshList();
                    updateShuffleIndicator(getCurrentShuffleMode());
                    updateRepeatIndicator(getCurrentRepeatMode());
                    // A loaded list is saved again at once; the expanded branch does not, because
                    // expandPlaylist already asked the manager to save after expanding.
                    savePlaylist();
                    if (samePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.trackCounter = 0;
                    }
                    refreshPlaybackUi();
                    // As in playerConnection, a paused service on this list starts the blinking
                    // clock.
                    if (audioService != null && isPlayingCurrentPlaylist() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        if (blinker != null) {
                            blinker.start();
                        }
                    }
                }
            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_fb9acb4b88.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_fb9acb4b88.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean samePlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSame(playlist));
                Playlist.RepeatMode savedRepeatMode = getCurrentRepeatMode();
                Playlist.ShuffleMode savedShuffleMode = getCurrentShuffleMode();
                Playlist mPlaylist = Audioplayer_1593095999_fb9acb4b88_PlaylistManager.getCurrentPlaylist();
                if (mPlaylist != null) {
                    playlist = mPlaylist;
                    playlist.repeatMode = savedRepeatMode;
                    playlist.shuffleMode = savedShuffleMode;
                    applyPlaylistToService(playlist);

                    refreshList();
                    updateShuffleIndicator(getCurrentShuffleMode());
                    updateRepeatIndicator(getCurrentRepeatMode());
                    if (samePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.trackCounter = 0;
                    }
                }
                stopRefreshAnimation();
            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_fb9acb4b88.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_fb9acb4b88.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // valueOf throws for a status string that is not a PlaylistStatus name.
                    switch (PlaylistStatus.valueOf(status)) {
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

    /**
     * Applies the service's state, position, now-playing and error broadcasts to the controls, and
     * ignores every one of them while the service plays another list.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                // valueOf throws for a missing or unknown state string. Paused shows play and
                // blinks the time, and Playing redraws everything, which also posts
                // progressUpdater. Stopped zeroes the bar and blanks a real title. Preparing shows
                // the upcoming track's text and the pause button before playback starts.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;
                    case Playing:
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        stopBlinker();
                        break;
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        stopBlinker();
                        // A real title is blanked rather than replaced by no_track, so the
                        // placeholder shows only where it was already shown.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinker();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after each state change so the list marks the current track's
                // state.
                RecyclerView.Adapter pa = recyclerView.getAdapter();
                if (pa != null) {
                    pa.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int mMillis = intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(mMillis);
                    setCurrentTimeText(TimeFormatter.format(mMillis));
                }
            } else if ("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String title = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.NOW_PLAYING_TEXT");
                if (title == null || title.length() == 0) {
                    title = getString(R.string.no_track);
                } else {
                    // While stopped, new non-empty text becomes an empty title whenever something
                    // other than no_track is shown, matching the blank title the Stopped case
                    // sets.
                    if (audioService != null &&
                            audioService.getPlaybackState() == AudioService.PlaybackState.Stopped &&
                            statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        title = "";
                    }
                }
                setTrackTitle(title);
            } else if ("com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.ixlerel.dev6373.app802892.broadcast.ERROR".equals(action)) {
                // An error replaces the title with its message; a missing message leaves the title
                // unchanged.
                String message = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}
