/*
 * Shows an audio playlist screen and drives a separately running playback service from it. The
 * list is built either straight from resource arrays or by a playlist manager service that loads,
 * expands and saves it and reports back through local broadcasts. The activity keeps its own
 * Playlist and hands it to the bound service, and most UI updates are gated on the two lists
 * matching. Playback state reaches the screen through broadcasts and a one-second position poll,
 * while shuffle mode, repeat mode and list scroll are kept in shared preferences. onCreate must
 * run before the other methods; onStart binds and registers receivers, and onStop undoes both.
 */
package com.ixlerel.dev6373.app802892;

import android.Manifest;
import android.annotation.TargetApi;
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

import com.ixlerel.dev6373.app802892.AudioService.PlaybackState;
import com.ixlerel.dev6373.app802892.CacheItem.CacheState;
import com.ixlerel.dev6373.app802892.Playlist.AdvanceReason;
import com.ixlerel.dev6373.app802892.Playlist.RepeatMode;
import com.ixlerel.dev6373.app802892.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * Listens for clicks on the control buttons, and for the playlist adapter's row click and row
 * context menu callbacks.
 */
public class Audioplayer_1593095999_422fd90de7
        extends
        AndromoActivity
        implements
        View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener {

    /**
     * Actions understood by the playlist manager service: LOAD is sent by loadPlaylist, EXPAND by
     * expandPlaylist and SAVE by savePlaylist. Each reply comes back as one of the PlaylistManager
     * broadcasts registered in onStart.
     */
    private static final String ACTION_PLAYLIST_LOAD = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_422fd90de7.PlaylistManager.action.LOAD";
    private static final String ACTION_PLAYLIST_EXPAND = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_422fd90de7.PlaylistManager.action.EXPAND";
    private static final String ACTION_PLAYLIST_SAVE = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_422fd90de7.PlaylistManager.action.SAVE";

    /**
     * The same file name goes with every load, expand and save request and with the load intent
     * built for download-and-play, so all of them read and write one stored playlist.
     */
    private static final String PLAYLIST_FILENAME = "Audioplayer_1593095999_422fd90de7_playlist.json";
    /**
     * Set as the cache service's current file as soon as that service connects.
     */
    private static final String AUDIOCACHE_FILENAME = "audio_cache.dat";

    /**
     * Both playlist builders in this class, the inline one in onCreate and the one in
     * expandPlaylist, stamp this key on the list they build.
     */
    private static final String KEY = "Audioplayer_1593095999_422fd90de7/playlist_35";
    /**
     * Passed to StationInfo.getStationName when share text would otherwise be empty; it starts at
     * -1.
     */
    int stationId = -1;

    // track last button pressed to handle permission result
    private int pendingRequestType = -1;
    /**
     * Together with pendingRequestType, remembers which sound type (1, 2 or 3) and which track a
     * sound request is for while permission dialogs or the system settings screen are open. -1 in
     * both means nothing is pending, and each finishing path resets both.
     */
    private int pendingTrackIndex = -1;
    /**
     * Reloaded from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Starting tints only; applyThemeColors replaces both once the toolbar theme or swatch color
     * is known.
     */
    private int activeColor = 0xdfffffff;
    private int inactiveColor = 0xdfffffff;

    /**
     * serviceBound turns true in onServiceConnected, and bindPending turns true when bindService
     * has been called. onStop unbinds when either is set, so a bind that has not connected yet is
     * also released.
     */
    private boolean serviceBound = false;
    private boolean bindPending = false;

    /**
     * Feature switches for the row context menu. onCreateContextMenu adds an entry only when its
     * switch is on, and onContextItemSelected checks the switch again before acting; the ringtone
     * entry also needs telephony.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareInMenu = true;

    /**
     * Background cache reconciliation task; cancelled and dropped in onStop.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Last text passed to setTrackTitle, kept even when the view is missing. Several checks
     * compare it with the no_track placeholder, and it survives recreation through the saved
     * bundle.
     */
    private String statusText;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Flipped on each blink tick; the tick shows the label when it is true and hides it when it is
     * false.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the activity, so runnables posted to it run on the main thread; the info task
     * callbacks use it to swap dialogs.
     */
    private final Handler handler = new Handler();
    private Playlist playlist;
    private SeekBar seekBar;
    private TextView totalTimeView;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int lastRotation = -1;
    /**
     * Track index from the AutoPlayTrack extra; -1 means none. It is set back to -1 as soon as one
     * of its two consumers has looked at it.
     */
    private int autoPlayIndex = -1;

    private int toolbarColor;

    private static boolean defaultFlag = true;

    /**
     * Shared by all instances; isParentReachable asks it whether the parent screen can be reached.
     */
    private static ParentChecker parentChecker = new ParentChecker();

    /**
     * Connection for the playback service. On connect it keeps the service reference, refreshes
     * the controls and then reconciles the playlists. A non-empty service list that matches the
     * activity's list replaces the activity's instance, so both sides then share one object. A
     * missing or empty service list is filled with the activity's list, and a non-empty list that
     * does not match is left in place. Last, it consumes a pending auto-play request and refreshes
     * the shuffle and repeat icons.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder carries a reference to the service; the null checks below allow for that
            // reference giving back null.
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceReference.get();
            serviceBound = true;

            // Runs before the playlists are reconciled, so it compares the service's list with the
            // activity's current list and shows the idle state when they do not match.
            updatePlaybackUi();

            if (audioService != null) {
                // While the service is paused on this list, any running blink is stopped so the
                // time label stays still.
                if (isPlayingCurrentPlaylist()) {
                    if (audioService.getPlaybackState() == PlaybackState.Paused) {
                        if (blinkTimer != null) {
                            blinkTimer.stop();
                        }
                    }
                }
            }

            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    // Adopting the service's instance means index, shuffle and state changes made
                    // by either side are seen by both; the adapter is pointed at that same
                    // instance.
                    if (playlist.matches(servicePlaylist)) {
                        playlist = servicePlaylist;

                        // The same reset of start index and auto-start that follows each hand-over
                        // of a list to the service in this class.
                        audioService.startIndex = 0;
                        audioService.setAutoStart(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }
                else {
                    // The service has no list yet, so it gets the activity's list.
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                }

                // A valid auto-play index wins over pendingScroll. Either one is consumed here, so
                // refreshPlaylistView does not start it a second time.
                if (autoPlayIndex >= 0) {
                    playTrackAt(autoPlayIndex);
                    autoPlayIndex = -1;
                    pendingScroll = false;
                }
                else if (pendingScroll) {
                    playTrackAt(0);
                    pendingScroll = false;
                }
            }

            // The icons follow the saved preferences first; see getShuffleMode and getRepeatMode.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; the service reference stays until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * Connection for the cache service. On connect it records the service, sets its current cache
     * file, and then asks it to merge this screen's own cache file into that one. On disconnect it
     * also drops the track info loader.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) binder.serviceReference.get();
            cacheBound = true;

            audioCacheService.setCurrentFile(AUDIOCACHE_FILENAME);

            // Screen-specific cache file name, built from the same prefix as the playlist file and
            // handed to mergeAndDeleteCache.
            String tmpFileName = "Audioplayer_1593095999_422fd90de7_cache.dat";

            audioCacheService.mergeAndDeleteCache(tmpFileName);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;

            trackInfoLoader = null;
        }
    };

    /**
     * Builds share text for one item: the title, then album, artist and extra in that order inside
     * parentheses, then the stream uri when the item has one, all wrapped in the listening_to
     * string. For title Song, album A, artist B and no extra, the inner text is Song (A, B); with
     * a stream uri u it becomes Song (A, B) u. With no title the uri alone is used, and with
     * neither the format argument is empty.
     */
    private String formatNowPlaying(AudioItem audioItem) {
        String result = "";

        if (audioItem != null) {
            String title = audioItem.title;

            if (title != null && title.length() > 0) {
                String result2 = title;

                String album = audioItem.album;
                String artist = audioItem.artist;
                String extra = audioItem.extra;

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasExtra = extra != null && extra.length() > 0;

                // Parentheses appear only when at least one part exists. Parts are joined with a
                // comma and a space, so an artist and an extra without an album give Title
                // (Artist, Extra).
                if (hasAlbum || hasArtist || hasExtra) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(result2);
                    sb.append(" (");

                    if (hasAlbum) {
                        sb.append(album); //append album
                        if (hasArtist) {
                            sb.append(", ");
                            sb.append(artist);
                        }
                        if (hasExtra) {
                            sb.append(", ");
                            sb.append(extra);
                        }
                    } else {
                        if (hasArtist) {
                            sb.append(artist); //append artist
                            if (hasExtra) {
                                sb.append(", ");
                                sb.append(extra);
                            }
                        } else {
                            if (hasExtra) {
                                sb.append(extra); // only append extra
                            }
                        }
                    }

                    // closing parenthesis
                    sb.append(")");

                    result2 = sb.toString();
                }

                // A space separates the uri from earlier text only when there is text before it.
                if (audioItem.hasStreamUri()) {
                    // append the stream uri to the text built so far
                    if (result2.length() > 0) {
                        result2 = result2 + " ";
                    }
                    result2 = result2 + audioItem.uri;
                }

                result = result2;
            } else {
                // title is empty, use uri if provided
                final String uri = audioItem.uri;
                if (uri != null && uri.length() > 0) {
                    result = audioItem.uri;
                }
            }
        }

        // Even an empty result is formatted, so the caller receives the listening_to text around
        // whatever was built.
        result = getString(R.string.listening_to, result);

        return result;
    }

    /**
     * First step of setting a sound: records the type and track, then makes sure storage write
     * permission is held. When it is missing, either a rationale dialog leads to the request or
     * the request is made at once. The type number doubles as the request code, so
     * onRequestPermissionsResult can map 1, 2 and 3 back to ringtone, notification and alarm. When
     * permission is already held, the sound is set straight away and the pending values are
     * cleared.
     */
    private void setRingtoneWithPermission(int phase2RequestType, int trackIndex) {
        pendingRequestType = phase2RequestType;
        pendingTrackIndex = trackIndex;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                showConfirmDialog(
                        getString(R.string.file_save_permission_request)
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Reads the field at click time rather than the argument;
                                        // both hold the same number unless another request
                                        // replaced it while the dialog was open.
                                        int type = pendingRequestType;
                                        ActivityCompat.requestPermissions(
                                                Audioplayer_1593095999_422fd90de7.this,
                                                new String[] {
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                },
                                                type);

                                        break;

                                    // Declining, any other button, or cancelling drops the pending
                                    // request, so a later permission result cannot act on it.
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingRequestType = -1;
                                        pendingTrackIndex = -1;
                                        break;

                                    default:
                                        pendingRequestType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        }
                        , new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                            }
                        }
                );
            }
            else {
                ActivityCompat.requestPermissions(this
                        , new String[] {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }
                        , phase2RequestType
                );
            }
        }
        else {
            // 1 sets the ringtone, 2 the notification sound and 3 the alarm sound; any other
            // number sets nothing but still clears the pending request.
            switch (phase2RequestType) {
                case 1:
                    setRingtoneOrSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:
                    setRingtoneOrSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:
                    setRingtoneOrSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRequestType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Start intent service to load playlist
     * @param ttl        time to live
     */
    private void loadPlaylist(long ttl) {
        // The ttl is sent as the manager's maximum age in milliseconds. The manager answers with
        // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, both handled in PlaylistManagerReceiver; the
        // second falls back to expandPlaylist.
        Intent intent = new Intent(
                ACTION_PLAYLIST_LOAD
                , null
                , this
                , Audioplayer_1593095999_422fd90de7_PlaylistManager.class);

        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS", ttl);

        startService(intent);
    }

    /*
     *    TRACK INFO
     */

    private static final int DIALOG_TRACK_INFO = 2;
    /**
     * Dialog ids for showDialog. Showing the loading dialog is what starts the info fetch in
     * onPrepareDialog, and the result replaces it with the track info dialog.
     */
    private static final int DIALOG_LOADING_TRACK_INFO = 3;

    /**
     * Set to null when the cache service disconnects.
     */
    private TrackInfoLoader trackInfoLoader;
    /**
     * Content view of the track info dialog, inflated in onCreateDialog and read by
     * onPrepareDialog and onSaveInstanceState.
     */
    private View trackInfoView;

    /**
     * showingTrackInfo is true from the moment the info dialog is shown until its button or cancel
     * fires. trackInfoScrollY carries the dialog's scroll offset through recreation.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;

    /**
     * Texts for the info dialog sections. onPrepareDialog hides each section whose text is null or
     * empty, and all of them are saved and restored with the instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Item whose information is being fetched. It is saved in the bundle, so a screen recreated
     * mid-fetch counts as restoring track info and onCreate asks for the playlist with a zero ttl.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running info task, cancelled when the loading dialog is cancelled or the activity is
     * destroyed.
     */
    TrackInfoTask pendingInfoTask;
    /**
     * isNewHtml treats a uri equal to this value as not new; the value is saved to and restored
     * from the instance state.
     */
    volatile String lastBadHtml;

    /**
     * playlistExpandable is true when the track resources describe a list that needs expanding,
     * which switches on loading, saving, refresh and onRestart handling. pendingScroll asks for
     * track 0 to start once the service and the list are both ready.
     */
    private boolean playlistExpandable;
    private boolean pendingScroll;
    /**
     * Set when the instance is retained across a configuration change and cleared in onPause.
     */
    private boolean retainingInstance;

    /**
     * Repeat and shuffle modes live in the PREFS file from getPrefs. List index, player state and
     * current track go to getPreferences(MODE_PRIVATE), which is a separate file. Changing a key
     * string loses the value saved under it.
     */
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
    private static final String PREF_SHUFFLE_MODE = "PLAYLIST_MODE";
    private static final String PREF_LIST_INDEX = "listIndex";
    private static final String PREF_PLAYER_STATE = "playerState";
    private static final String PREF_CURRENT_TRACK = "currentTrack";

    /**
     * Request code for the write-settings screen; onActivityResult matches on it.
     */
    private static final int REQ_ACCESS_NOTIFICATION_POLICY = 50;

    /**
     * startProgressPending remembers that the refresh animation was asked for before the menu item
     * existed, and onCreateOptionsMenu replays it. needRefreshAction decides whether the refresh
     * item stays in the menu, and refreshMenuItem is that item or null.
     */
    private boolean startProgressPending;
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;

    /**
     * Starts the refresh animation when the menu item exists; otherwise it remembers the request
     * so onCreateOptionsMenu can start it once the item is created.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.g.b(refreshMenuItem);
            startProgressPending = false;
        }
        else {
            startProgressPending = true;
        }
    }

    /**
     * Clears the pending flag even without a menu item, so a stop that arrives before the menu is
     * built also cancels a queued start.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.g.a(refreshMenuItem);
        }
        startProgressPending = false;
    }

    /**
     * Brings the seek bar, time labels, title and play/pause buttons in line with the service.
     * With no service, or one playing another list, everything shows the idle state and the rows
     * are redrawn. Otherwise the bar is sized to the track, position and duration are shown,
     * polling is scheduled while playing, and the user seek listener is attached.
     */
    private void updatePlaybackUi() {
        // Looked up again on every call, because onStop drops the cached reference.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if ((audioService == null || !isPlayingCurrentPlaylist())) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);

                updatePlayPauseButtons(false);

                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                // The idle state starts the blink and forces the label visible.
                showTimeLabel();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    // The bar's range is the track duration, in the same unit as getPosition and
                    // seekTo, so bar progress can be used as a position directly.
                    seekBar.setMax(audioService.getDuration());

                    // The service title is shown only when no real title is there yet: the view
                    // has not been looked up, nothing has been set, or the no_track placeholder is
                    // showing. A title set by a broadcast is left alone.
                    if (trackTitleView == null
                            || statusText == null
                            || statusText.equals(getString(R.string.no_track))) {

                        setTrackTitle(audioService.getCurrentTitle());
                    }

                    String formatted;
                    // -1 means the position is unknown and is shown as 0:00; the duration below
                    // follows the same rule.
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        formatted = (TimeFormatter.format(position));
                    }
                    else {
                        seekBar.setProgress(0);
                        formatted = ("0:00");
                    }
                    setCurrentTime(formatted);
                    int duration = audioService.getDuration();
                    formatted = (duration != -1) ? TimeFormatter.format(duration) : "0:00";
                    setTotalTime(formatted);

                    if (audioService.isPlaying()) {
                        // Starts the one-second polling loop in progressUpdater.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }

                // Only drags by the user act. The service seeks only when it plays this list, but
                // the current time label follows the thumb whenever a service is bound.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            if (audioService != null) {
                                if (isPlayingCurrentPlaylist()) {
                                    audioService.seekTo(progress);
                                }

                                String formatted = TimeFormatter.format(progress);
                                setCurrentTime(formatted);
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                // The play/pause buttons follow the service's playing flag, gated again on the
                // list match inside updatePlayPauseButtons.
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Cancels with interruption and forgets the task; the loop in doInBackground also checks
     * isCancelled between items.
     */
    private void cancelCacheSync() {
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
    }

    /**
     * Blink tick for the current time label. blinkVisible starts false, so the first tick hides
     * the label, the next shows it, and so on. Ticks do nothing until the label has been looked
     * up.
     */
    private BlinkController blinkTimer = new BlinkController(new Runnable() {
        @Override
        public void run() {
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
     * Starts blinking and makes the label visible at once, so the cycle begins from a shown label
     * whatever the last tick left.
     */
    private void showTimeLabel() {
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.start();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Polls the service once a second, updating the bar and the current time. It reschedules
     * itself only while the service reports playing, so the loop ends by itself after pause or
     * stop. It returns without rescheduling if the service or the bar is gone.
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

            int position = audioService.getPosition();
            if (position != -1) {
                seekBar.setProgress(position);

                String formatted = TimeFormatter.format(position);
                setCurrentTime(formatted);
            }
            else {
                // For an unknown position the bar gets the raw value and the label shows 0:00.
                seekBar.setProgress(position);
                String formatted = "0:00";
                setCurrentTime(formatted);
            }

            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000L);
            }
        }
    };

    /**
     * SEQUENTIAL and any unexpected mode set the plain shuffle icon with the inactive tint.
     * SHUFFLE only changes the tint to active and keeps the current drawable.
     */
    private void updateShuffleIndicator(ShuffleMode mode) {
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            switch (mode) {
                case SEQUENTIAL:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;

                case SHUFFLE:
                    button.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;

                // unexpected
                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Applies a shuffle mode to the activity's list and to the service's list, then updates the
     * icon, saves the mode name under PREF_SHUFFLE_MODE, and shows the message if one is given.
     * The menu passes null for the message, so only the button shows a toast.
     */
    private void setShuffleMode(ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;

            if (mode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        // sync service playlist
        Playlist servicePlaylist = null;

        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }

        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == ShuffleMode.SHUFFLE) {
                // The service list is reshuffled only when hasSameOrder says its order differs
                // from the activity list's. After onServiceConnected adopts the service list, both
                // fields may be the very same instance.
                if (playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString(PREF_SHUFFLE_MODE, mode.name());
                // commit writes synchronously, so a read right after, such as getShuffleMode on
                // the next click, sees the new mode.
                edit.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * OFF and unexpected modes show the plain repeat icon with the inactive tint. ONE_TRACK shows
     * the repeat-one icon and ALL_TRACKS the plain icon, both with the active tint.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView img = (ImageView) findViewById(R.id.indicator_repeat);
        if (img != null) {
            switch (mode) {
                case OFF:
                    img.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    img.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ONE_TRACK:
                    img.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    img.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ALL_TRACKS:
                    img.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    img.setColorFilter(ThemeUtils.resolveColorAttr(this, R.attr.colorPrimary));
                    img.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;

                // unexpected
                default:
                    img.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    img.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Pushes a repeat mode to the service and to the activity's list, updates the icon, saves the
     * mode name under PREF_REPEAT_MODE, and shows the message if one is given.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        updateRepeatIndicator(mode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString(PREF_REPEAT_MODE, mode.name());
                edit.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Keeps one Toast and changes its text, so quick repeated taps on shuffle or repeat update the
     * same toast instead of making a new one each time. Empty or null messages show nothing.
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
     * Builds and shows a confirmation dialog with the given message. The click listener is handed
     * to the builder twice and the cancel listener once. Both callers' listeners tell outcomes
     * apart by their which argument, and every non-positive outcome clears the pending request.
     */
    private void showConfirmDialog(String message
            , DialogInterface.OnClickListener positiveListener
            , DialogInterface.OnCancelListener cancelListener) {

        new android.support.v7.app.c.a_2(this)
                .b(message)
                .a(positiveListener)
                .b(positiveListener)
                .a(cancelListener)
                .c()
                .show();
    }

    /**
     * Shows exactly one of play and pause: pause only when playing is true and the service plays
     * this list, play otherwise. Both buttons are looked up lazily.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean isPlaying = (playing && isPlayingCurrentPlaylist());

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the track info fields for a live stream. Without stream info, or with the instance
     * from ShoutcastInfo.empty(), only the title is used and the status text is empty. Otherwise
     * the stream description is added under the title after a blank line, and a five-line status
     * block is built. Artist, album and year are cleared, so those sections are hidden.
     */
    private void fillTrackInfo(AudioItem audioItem, ShoutcastInfo shoutcastInfo) {
        // == compares with the shared empty instance by identity, so only that object and null
        // count as no info.
        if (shoutcastInfo == null || shoutcastInfo == ShoutcastInfo.empty()) {
            trackInfoTitle = audioItem.title;
            trackInfoShoutcast = "";
        }
        else {
            String nl = System.getProperty("line.separator");

            String description = shoutcastInfo.getDescription();
            if (description.length() > 0) {
                trackInfoTitle = audioItem.title + nl + nl + description;
            }
            else {
                trackInfoTitle = audioItem.title;
            }

            StringBuilder sb = new StringBuilder();
            // A non-zero online value picks the online text. The lines then give current and
            // unique listeners, peak, maximum and bitrate, separated by the system line separator.
            sb.append(getString(shoutcastInfo.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(nl);
            sb.append(getString(R.string.metadata_current_listeners, shoutcastInfo.currentListeners, shoutcastInfo.uniqueListeners)).append(nl);
            sb.append(getString(R.string.metadata_peak_listeners, shoutcastInfo.peakListeners)).append(nl);
            sb.append(getString(R.string.metadata_max_listeners, shoutcastInfo.maxListeners)).append(nl);
            sb.append(getString(R.string.metadata_bitrate, shoutcastInfo.bitrate));

            trackInfoShoutcast = sb.toString();
        }

        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.description;
    }

    /**
     * True for a non-null string that differs from lastBadHtml. With lastBadHtml null, any
     * non-null uri is new; a null uri is never new.
     */
    private boolean isNewHtml(String html) {
        boolean result = (html != null);
        if (result) {
            result = !html.equals(lastBadHtml);
        }
        return result;
    }

    /**
     * Ends a stream info fetch. It clears the pending task and item first, so a later save no
     * longer records a fetch in progress. Then, on the main thread, it swaps the loading dialog
     * for the info dialog with fresh fields and the scroll reset to the top.
     */
    private void showTrackInfo(final AudioItem audioItem, final ShoutcastInfo shoutcastInfo) {
        pendingInfoTask = null;
        pendingTrackInfoItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_LOADING_TRACK_INFO);
                    fillTrackInfo(audioItem, shoutcastInfo);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);

                    isNewHtml(audioItem.uri);
                }
            });
        }
    }

    /**
     * Zeroes the bar and shows 0:00 for the current time, looking the bar up again if onStop
     * dropped it.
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

    /**
     * Central test used throughout this class: true only with a bound service, a loaded list, and
     * the service playing a list that matches this one. Broadcast handling, button state and
     * seeking are all gated on it.
     */
    private boolean isPlayingCurrentPlaylist() {
        return ((audioService != null)
                && (playlist != null)
                && playlist.matches(audioService.getPlaylist()));
    }

    /**
     * Stores the text before touching the view, so statusText is right even when the view cannot
     * be found.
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

    /**
     * Lazily looks up and caches the view; if the view is missing, the text is silently ignored.
     * setCurrentTime below works the same way.
     */
    private void setTotalTime(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    private void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Name of a RingtoneManager type for toasts. Only the three types used in this class are
     * accepted; any other type throws.
     */
    private String getRingtoneTypeLabel(int type) {
        int stringId;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                stringId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                stringId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                stringId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
        return getString(stringId);
    }

    /**
     * On API 23 and later the app must hold the write-settings grant from the system screen; older
     * versions are treated as allowed.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return canWriteSettingsAPI23();
        }
        else {
            return true;
        }
    }

    /**
     * No telephony manager counts as having telephony; a manager reporting PHONE_TYPE_NONE, as on
     * a device without a phone radio, does not. The ringtone entry is offered and allowed only
     * when this is true.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (telephonyManager == null
                || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    @TargetApi(23)
    private boolean canWriteSettingsAPI23() {
        return Settings.System.canWrite(this);
    }

    /**
     * Only MEDIA_MOUNTED counts, so read-only or removed storage blocks setting a sound.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Asks for the write-settings grant before the storage step. It records type and track; a
     * confirm opens the system screen, whose result in onActivityResult resumes with
     * setRingtoneWithPermission. Any other outcome drops the request.
     */
    private void requestWriteSettingsPermission(int requestType, int trackIndex) {
        pendingRequestType = requestType;
        pendingTrackIndex = trackIndex;

        showConfirmDialog(
                getString(R.string.write_settings_permission_request)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                athenticateWriteSettings();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                                break;

                            default:
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                }
                , new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                    }
                }
        );
    }

    /**
     * Opens the system page for this package's write-settings grant; the result returns to
     * onActivityResult under REQ_ACCESS_NOTIFICATION_POLICY.
     */
    @TargetApi(23)
    private void athenticateWriteSettings() {
        // ask the user to grant WRITE_SETTINGS in the system settings screen
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:com.ixlerel.dev6373.app802892"));
        startActivityForResult(intent, REQ_ACCESS_NOTIFICATION_POLICY);
    }

    /**
     * Hands a newly loaded or expanded list to the service while keeping the service's current
     * track. If the service already has a list that is not the same as the activity's and does not
     * match the new one, the method returns and the service keeps its own list. Otherwise the
     * current index is carried over, the playback state is copied, and the new list becomes the
     * service's list.
     */
    private void applyPlaylist(Playlist newPlaylist) {
        if (audioService != null) {
            if (newPlaylist != null) {
                // previous service playlist
                Playlist prevServicePlaylist = audioService.getPlaylist();
                if (prevServicePlaylist != null) {
                    // Called whenever the service already has a list, before the comparisons
                    // below.
                    Playlist.prepare();

                    if (!prevServicePlaylist.isSameAs(playlist)) {
                        if (!prevServicePlaylist.matches(newPlaylist)) {
                            return;
                        }

                        // carry the current track over to the new list
                        int prevIndex = prevServicePlaylist.currentIndex();
                        // The old index is kept when it still points at the service's current
                        // item; otherwise the item is looked up in the new list, first as an item
                        // and then by uri. Example: the old list is at index 3 and the service
                        // plays the item at 3, so 3 is kept. If the service plays an item found at
                        // 5 in the new list, 5 is used.
                        if (prevIndex == -1
                                || !AudioItem.areSame(prevServicePlaylist.itemAt(prevIndex), audioService.getCurrentItem())) {
                            AudioItem prevItem = audioService.getCurrentItem();
                            if (prevItem != null) {
                                prevIndex = newPlaylist.indexOf(prevItem);
                                if (prevIndex == -1) {
                                    prevIndex = newPlaylist.indexOf(prevItem.uri);
                                }
                            }
                            else {
                                prevIndex = -1;
                            }
                        }

                        // An index the new list cannot hold, including -1 from a failed lookup,
                        // leaves the new list's own current index.
                        if (newPlaylist.isValidIndex(prevIndex)) {
                            newPlaylist.setCurrentIndex(prevIndex);
                        }
                    }
                    // Copied whenever the service had a list, so the new list reports the same
                    // playing, paused or stopped state.
                    newPlaylist.playbackState = audioService.getPlaybackState();
                }

                audioService.setPlaylist(newPlaylist);
                audioService.startIndex = 0;
            }
        }
    }

    /**
     * Derives the active and inactive tints and applies them to the control views. A color of -1
     * means use the text color of the toolbar theme; if that theme attribute is missing, the old
     * activeColor stays. The inactive tint is a blend of the toolbar theme with the active tint,
     * or equal to the active tint when there is no theme. Shuffle and repeat take the inactive
     * tint until their update methods run.
     */
    private void applyThemeColors(int color) {
        if (color == -1) {
            int theme = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (theme != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.resolveTheme(this, theme));
                activeColor = color;
            }
        }
        else {
            activeColor = color;
        }
        inactiveColor = activeColor;
        {
            int theme = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (theme != 0) {
                inactiveColor = ThemeUtils.blend(ThemeUtils.resolveTheme(this, theme), activeColor);
            }
        }

        {
            ImageView img = (ImageView) findViewById(R.id.play);
            if (img != null) {
                img.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
            }
        }

        {
            ImageView img = (ImageView) findViewById(R.id.pause);
            if (img != null) {
                img.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
            }
        }

        {
            TextView textView = (TextView) findViewById(R.id.track_title);
            if (textView != null) {
                textView.setTextColor(activeColor);
            }
        }

        {
            TextView textView = (TextView) findViewById(R.id.time_current);
            if (textView != null) {
                textView.setTextColor(activeColor);
            }
        }

        {
            ImageView img = (ImageView) findViewById(R.id.prev);
            if (img != null) {
                img.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
            }
        }

        {
            ImageView img = (ImageView) findViewById(R.id.next);
            if (img != null) {
                img.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
            }
        }

        {
            ImageView img = (ImageView) findViewById(R.id.indicator_shuffle);
            if (img != null) {
                img.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
            }
        }

        {
            ImageView img = (ImageView) findViewById(R.id.indicator_repeat);
            if (img != null) {
                img.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
            }
        }

        {
            TextView textView = (TextView) findViewById(R.id.time_total);
            if (textView != null) {
                textView.setTextColor(activeColor);
            }
        }

    }

    /**
     * Final step of setting a sound. It checks, in order, that external storage is mounted, that a
     * list exists, that the index is valid and gives an item, that the item is not a live stream,
     * and that a ringtone is set only on a device with telephony. Each failure shows a long toast.
     * On success it starts SetRingtoneService with the item, the list's folder and the
     * RingtoneManager type.
     */
    private void setRingtoneOrSound(int trackIndex, int type) {
        if (isExternalStorageMounted()) {
            boolean success = (playlist != null);

            AudioItem item = null;

            if (success) {
                item = (playlist.isValidIndex(trackIndex) ? playlist.itemAt(trackIndex) : null);
                success = (item != null);
            }

            if (success) {
                if (item.type.isLive()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
                    return;
                }

                if (!hasTelephony()
                        && type == RingtoneManager.TYPE_RINGTONE) {

                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    return;
                }

                Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                setRingtoneIntent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_ITEM", item);
                setRingtoneIntent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_FOLDER", playlist.folder);

                setRingtoneIntent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_TYPE", type);
                startService(setRingtoneIntent);
            }
            else {
                if (playlist == null) {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Created in onCreate. Several methods below read its adapter without a null check, so they
     * must run only after onCreate.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Plays a track: marks it current in the activity's list, takes the item from the adapter,
     * hands the list to the service, and sends the service a play request with the index. Without
     * an adapter item or a bound service, only the current index changes.
     */
    private void playTrackAt(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        AudioItem audioItem = null;
        if (adapter != null) {
            audioItem = (AudioItem) ((PlaylistAdapter) adapter).getItem(trackIndex);
        }

        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setAutoStart(false);

            // send message to audioService, request: Play
            String playAction = audioService.getPlayAction();
            Intent intent = new Intent(playAction, null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", trackIndex);

            // Starting the service, not only binding to it, keeps the service running after onStop
            // unbinds.
            startService(intent);
            // Dropping the cached title view makes the next setTrackTitle look it up again.
            trackTitleView = null;

            // If the service is not bound yet, the play intent is also used to bind, and the UI
            // refresh happens in onServiceConnected; otherwise the refresh happens now.
            if (!serviceBound) {
                bindPending = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                // service was already bound
                updatePlaybackUi();
            }
        }
    }

    /**
     * Scrolls to the saved first visible row, or to row 0 when nothing was saved.
     */
    private void restoreListScroll() {
        // If there is a saved list scroll state, show it.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt(PREF_LIST_INDEX, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Saves the first fully visible row, storing NO_POSITION as 0, plus the list's playback state
     * name and current index, in the activity's own preferences file. Nothing is written without a
     * layout manager.
     */
    private void saveListScroll() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor edit = prefs.edit();
                if (edit != null) {
                    edit.putInt(PREF_LIST_INDEX, listIndex);

                    if (playlist != null) {
                        edit.putString(PREF_PLAYER_STATE, playlist.playbackState.name());
                        edit.putInt(PREF_CURRENT_TRACK, playlist.currentIndex());
                    }

                    edit.commit();
                }
            }
        }
    }

    /**
     * Asks the playlist manager to rebuild the list from the track resource arrays. A builder
     * without resources carries the key, modes and owner name and is published through the
     * manager's static slot. The intent carries the four array ids and the file name, with a
     * request to save after expanding. The refresh animation runs until PLAYLIST_EXPANDED or an
     * ERROR_EXPANDING status arrives.
     */
    private void expandPlaylist() {
        Intent intent = new Intent(
                ACTION_PLAYLIST_EXPAND
                , null
                , getApplicationContext()
                , Audioplayer_1593095999_422fd90de7_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = KEY;
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerName = getClass().getName();

        // Set before the service is started; PlaylistManagerReceiver later reads the finished list
        // back through getCurrentPlaylist.
        Audioplayer_1593095999_422fd90de7_PlaylistManager.setCurrentPlaylist(expander.build());

        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1593095999_422fd90de7_track_files);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1593095999_422fd90de7_track_titles);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1593095999_422fd90de7_track_descriptions);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1593095999_422fd90de7_track_types);

        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);

        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);

        startRefreshAnimation();
    }

    /**
     * Shows the activity's list. It creates the adapter on first use and otherwise points the
     * existing adapter at the current list, then restores the saved scroll. With both a list and a
     * service, it may start auto-play under the rule below.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(
                    new PlaylistAdapter(
                            this
                            , this
                            , this
                            , playlist
                            , R.layout.audio_list_row_audioplayer_1593095999_422fd90de7
                    )
            );
        }
        else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListScroll();

        if (playlist != null && audioService != null) {
            // autoPlayIndex is consumed here whether or not playback starts, so a later call does
            // not act on it.
            if (autoPlayIndex >= 0) {
                boolean isPlayingCurrentPlaylist = playlist.matches(audioService.getPlaylist());

                // Auto-play only starts when the service is stopped or preparing, or is paused on
                // another list. pendingScroll starts index 0 under the same rule. With neither
                // pending, the method returns without touching pendingScroll.
                if (audioService.getPlaybackState() == PlaybackState.Stopped || audioService.isPreparing() || (audioService.isPaused() && !isPlayingCurrentPlaylist)) {
                    playTrackAt(autoPlayIndex);
                }

                autoPlayIndex = -1;
            }
            else if (pendingScroll) {
                boolean isPlayingCurrentPlaylist = playlist.matches(audioService.getPlaylist());

                if (audioService.getPlaybackState() == PlaybackState.Stopped || audioService.isPreparing() || (audioService.isPaused() && !isPlayingCurrentPlaylist)) {
                    playTrackAt(0);
                }
            }
            else {
                return;
            }

            pendingScroll = false;
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /*
     *   Shared preferences
     */

    private SharedPreferences getPrefs() {
        // Named preferences file for repeat and shuffle, separate from the getPreferences file
        // used for scroll and player state.
        return getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The saved preference wins. readSavedRepeatMode falls back to OFF when nothing is saved and
     * returns null only when getSharedPreferences does, so the list, service and OFF fallbacks
     * below apply only in that case.
     */
    private RepeatMode getRepeatMode() {
        RepeatMode result = readSavedRepeatMode();
        if (result == null) {
            if (playlist != null) {
                result = playlist.repeatMode;
            }
            else if (audioService != null) {
                result = audioService.getRepeatMode();
            }
            else {
                result = RepeatMode.OFF;
            }
        }
        return result;
    }

    /**
     * Same order as getRepeatMode: saved preference, then the list, then the service, then
     * SEQUENTIAL.
     */
    private ShuffleMode getShuffleMode() {
        ShuffleMode result = readSavedShuffleMode();
        if (result == null) {
            if (playlist != null) {
                result = playlist.shuffleMode;
            }
            else if (audioService != null) {
                result = audioService.getShuffleMode();
            }
            else {
                result = ShuffleMode.SEQUENTIAL;
            }
        }
        return result;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    private RepeatMode readSavedRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // Enum.valueOf throws IllegalArgumentException for a stored string that is not a
            // constant name; the writer here, setRepeatMode, stores mode.name().
            String repeatModeString = prefs.getString(PREF_REPEAT_MODE, RepeatMode.OFF.name());
            mode = RepeatMode.valueOf(repeatModeString);
        }
        return mode;
    }

    private ShuffleMode readSavedShuffleMode() {
        ShuffleMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // Same rule as the repeat mode; setShuffleMode stores mode.name().
            String shuffleModeString = prefs.getString(PREF_SHUFFLE_MODE, ShuffleMode.SEQUENTIAL.name());
            mode = ShuffleMode.valueOf(shuffleModeString);
        }
        return mode;
    }

    /**
     * Sets up the screen: inflates the controls, wires the buttons, creates the list view,
     * restores saved dialog and title state, and reads a one-time auto-play index. It then either
     * asks the playlist manager to load the list or builds the list from resources at once.
     * Binding and receiver registration are left to onStart.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1593095999_422fd90de7_activity_title);

        // The controls layout is inflated into the stub; if inflation yields nothing, the stub is
        // hidden.
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            musicControlsStub.setInflatedId(View.NO_ID);
            View musicControlsView = musicControlsStub.inflate();
            if (musicControlsView == null) {
                musicControlsStub.setVisibility(View.GONE);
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

        // recyclerView must be set here, before any code that reads its adapter.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean restoringTrackInfo = false;
        // The track info texts, scroll offset and title come back from the bundle; a pending fetch
        // item also marks the dialog as being restored.
        if (savedInstanceState != null) {
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoringTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                restoringTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

            // preserve scroll position
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // Reapplies the saved title through setTrackTitle so the view shows it.
                setTrackTitle(statusText);
            }

            startProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // AutoPlayTrack is -1 when absent. A valid index is used once, by onServiceConnected or
        // refreshPlaylistView. A recreated screen does not read it again.
        Intent intent = getIntent();
        if (intent != null && savedInstanceState == null) {
            autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        pendingScroll = false;
        // When the manager is already loading or expanding, no new request is made; its broadcast
        // will deliver the list.
        boolean playlistIsLoadingOrExpanding = Audioplayer_1593095999_422fd90de7_PlaylistManager.isLoadingOrExpanding(this);
        if (!playlistIsLoadingOrExpanding) {
            // An expandable list is loaded from the saved file, with the refresh item enabled.
            // Otherwise the list is built from the four resource arrays right here and shown at
            // once.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1593095999_422fd90de7_track_types, R.array.Audioplayer_1593095999_422fd90de7_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A normal start asks for a saved list up to 86,400,000 ms (24 hours) old; with
                // the info dialog open or being restored, the maximum age is 0.
                long ttl = (!showingTrackInfo && !restoringTrackInfo) ? 86400000L : 0L;
                loadPlaylist(ttl);
            }
            else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.key = KEY;
                Playlist.PlaylistExpander withResources = expander.withResources(
                        this
                        , R.array.Audioplayer_1593095999_422fd90de7_track_files
                        , R.array.Audioplayer_1593095999_422fd90de7_track_titles
                        , R.array.Audioplayer_1593095999_422fd90de7_track_descriptions
                        , R.array.Audioplayer_1593095999_422fd90de7_track_types
                );
                withResources.source = Playlist.PlaylistSource.AUTOMATIC;
                // Modes come from getShuffleMode and getRepeatMode, so saved preferences apply to
                // the freshly built list.
                withResources.shuffleMode = getShuffleMode();
                withResources.repeatMode = getRepeatMode();
                withResources.ownerName = getClass().getName();

                playlist = withResources.build();
                refreshPlaylistView();
            }
        }
        else {
            // Expandability is worked out only on a fresh start; after recreation, the saved
            // PlaylistIsExpandable value stands.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1593095999_422fd90de7_track_types, R.array.Audioplayer_1593095999_422fd90de7_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Resumes the spinner for an expansion still in progress.
            if (Audioplayer_1593095999_422fd90de7_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout container = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadInto(this, container);

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 means derive the colors from the toolbar theme; onToolbarSwatchReady may apply a
        // different color later.
        applyThemeColors(-1);
    }

    private static final String PREFS = "com.ixlerel.dev6373.app802892.AudioActivity";

    /**
     * Binds to the playback service unless it is already bound or a bind is in flight. It
     * registers the three local broadcast receivers, each of which is null after onStop, so they
     * are registered once per start. Then it refreshes the playback UI.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound) {
            if (!bindPending) {
                // initialize service
                bindPending = true;

                // The start action and player type 0 go with the bind; the actual hand-over of the
                // list happens in onServiceConnected.
                Intent intent = new Intent("com.ixlerel.dev6373.app802892.audio.action.START", null, this, AudioService.class);
                intent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            }
        }

        // register for service broadcasts
        if (audioServiceReceiver == null) {
            // Playback broadcasts for state, now-playing text, position, track change and error,
            // all handled by AudioServiceReceiver.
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
            // Results of SetRingtoneService.
            IntentFilter setRingtoneIntentFilter = new IntentFilter("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET");
            setRingtoneIntentFilter.addAction("com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR");
            setRingtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();

            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, setRingtoneIntentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            // Playlist manager results, handled by PlaylistManagerReceiver.
            IntentFilter playlistManagerIntentFilter = new IntentFilter("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_422fd90de7.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerIntentFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_422fd90de7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerIntentFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_422fd90de7.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerIntentFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_422fd90de7.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerIntentFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_422fd90de7.PlaylistManager.broadcast.ERROR");
            playlistManagerIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();

            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, playlistManagerIntentFilter);
            }
        }

        // Refreshes with whatever service reference survives from earlier; a fresh bind refreshes
        // again on connect.
        updatePlaybackUi();
    }

    /**
     * Receiver fields are null while unregistered. onStart registers only the null ones, and
     * onStop unregisters and clears them.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;

    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Set on connect and cleared only in onDestroy.
     */
    private AudioService audioService;
    private AudioCacheService audioCacheService;

    private boolean cacheBound;

    /**
     * True when the cache service is bound, the name is non-empty, and a file exists at the
     * service's cache path for that name.
     */
    private boolean isCachedFile(String fileName) {
        if (audioCacheService != null) {
            if (fileName != null && fileName.length() > 0) {
                File file = new File(audioCacheService.getCachedFilePath(fileName));
                return file.exists();
            }
        }
        return false;
    }

    /**
     * Background pass that reconciles the cache service's records with files on disk and with what
     * the service is playing. It returns true if any record changed, and onPostExecute then
     * redraws the rows unless the task was cancelled. It reads the activity's fields from the
     * worker thread through the explicit activity reference.
     */
    final class CacheSyncTask extends AsyncTask<Object, String, Object> {

        Audioplayer_1593095999_422fd90de7 activity;

        CacheSyncTask(Audioplayer_1593095999_422fd90de7 audioActivity) {
            activity = audioActivity;
        }

        @Override
        protected Object doInBackground(Object... args) {
            boolean result = false;
            // Nothing is done without a list and a bound cache service, and the result stays
            // false.
            if ((activity.playlist != null) && (activity.audioCacheService != null)) {
                boolean cacheAvailable = CacheSettings.isCacheAvailable();
                boolean isAutoDownload = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    boolean playlistMatchesServicePlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
                    // When the service plays another list, the comparison item is
                    // AudioItem.none(), so no track here counts as current.
                    AudioItem currentItem = playlistMatchesServicePlaylist ? activity.audioService.getCurrentItem() : AudioItem.none();

                    int n = activity.playlist.size();
                    for (int i = 0; i < n && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.itemAt(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrentTrack = item.isSameTrack(currentItem);

                            if (activity.audioCacheService.hasItem(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                // A kept item whose file is gone, or whose cache is not available,
                                // loses its keep flag.
                                if (cacheItem.keep) {
                                    if (!(cacheAvailable && activity.isCachedFile(cacheItem.fileName))) {
                                        // clean up cache info
                                        activity.audioCacheService.setItemFlag(uri, false);
                                        result = true;
                                    }
                                }
                                else if (cacheItem.state == CacheState.DOWNLOADED) {
                                    if (cacheAvailable && activity.isCachedFile(cacheItem.fileName)) {
                                        // set keep
                                        activity.audioCacheService.setItemFlag(uri, true);
                                    } else {
                                        // clean up cache info
                                        activity.audioCacheService.setItemState(uri, CacheState.NONE);
                                    }
                                    result = true;
                                }

                                CacheState state = cacheItem.state;

                                // With auto-download on, queued items that are downloadable and
                                // not live go to the downloader. Otherwise, a record still marked
                                // PLAYING or STREAMING for a track that is not current is set to
                                // STOPPED.
                                if (isAutoDownload && (state == CacheState.QUEUED)) {
                                    if (item.isDownloadable() && !item.type.isLive()) {
                                        activity.audioCacheService.requestDownload(item.uri);
                                    }
                                }
                                else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
                                        && (!playlistMatchesServicePlaylist || !isCurrentTrack)) {
                                    activity.audioCacheService.setItemState(uri, CacheState.STOPPED);
                                    result = true;
                                }
                            }

                            // The current track's record follows the service: STREAMING or PLAYING
                            // while playing, PAUSED while paused. In any other state the record is
                            // left as it is and the loop moves on.
                            if (playlistMatchesServicePlaylist && isCurrentTrack) {
                                CacheState newState;
                                if (activity.audioService.isPlaying()) {
                                    newState = activity.audioService.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING;
                                }
                                else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    newState = CacheState.PAUSED;
                                }
                                activity.audioCacheService.setItemState(uri, newState);
                                result = true;
                            }
                        }
                    }
                }
                else {
                    // Without a playback service, only the keep and downloaded reconciliation
                    // runs; playing states are not touched.
                    int n = activity.playlist.size();
                    for (int i = 0; i < n && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.itemAt(i);
                        if (item != null) {
                            String uri = item.uri;

                            if (activity.audioCacheService.hasItem(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                if (cacheItem.keep) {
                                    if (cacheAvailable && activity.isCachedFile(cacheItem.fileName)) {
                                        continue;
                                    }
                                    // clean up cache info
                                    activity.audioCacheService.setItemFlag(uri, false);
                                }
                                else {
                                    if (cacheItem.state != CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cacheAvailable && activity.isCachedFile(cacheItem.fileName)) {
                                        // set keep
                                        activity.audioCacheService.setItemFlag(uri, true);
                                    } else {
                                        // clean up cache info
                                        activity.audioCacheService.setItemState(uri, CacheState.NONE);
                                    }
                                }
                                result = true;
                            }
                        }
                    }
                }
            }

            return result;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Object data) {
            // doInBackground returns a boxed boolean, so the cast holds.
            Boolean changed = (Boolean)data;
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
     * Saves the info dialog state, the pending fetch item, the refresh flags and the title under
     * the keys onCreate reads. The scroll offset is taken from the live dialog only while the
     * dialog is shown.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && (trackInfoView != null)) {
            View childView = trackInfoView.findViewById(R.id.scrollview);
            if (childView != null) {
                trackInfoScrollY = childView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", startProgressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * For expandable lists returning from the background: after an earlier expansion the list is
     * expanded again, and after a save it is reloaded with a 24-hour maximum age. Other statuses
     * do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.onRestart();

            PlaylistStatus playlistStatus = Audioplayer_1593095999_422fd90de7_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Scroll and player state are saved on every pause, so a later onCreate can restore the list
     * position.
     */
    @Override
    public void onPause() {
        super.onPause();

        saveListScroll();
        retainingInstance = false;
    }

    /**
     * Mirror of onStart. It saves an expandable list unless the manager is already saving or
     * expanding, cancels cache sync, unbinds, unregisters all three receivers, drops cached views
     * and stops the refresh animation.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Audioplayer_1593095999_422fd90de7_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        cancelCacheSync();

        // Both flags go back to false, so the next onStart binds again.
        if (serviceBound || bindPending) {
            unbindService(playerConnection);
            serviceBound = false;
            bindPending = false;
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

        // These views are looked up again after a restart.
        trackTitleView = null;
        seekBar = null;

        stopRefreshAnimation();
    }

    /**
     * Publishes the current list through the manager's static slot, then asks the manager to write
     * it to PLAYLIST_FILENAME; the PLAYLIST_SAVED reply needs no action.
     */
    private void savePlaylist() {
        Intent intent = new Intent(
                ACTION_PLAYLIST_SAVE
                , null
                , this
                , Audioplayer_1593095999_422fd90de7_PlaylistManager.class);

        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);

        Audioplayer_1593095999_422fd90de7_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    /**
     * Cancels any info fetch and drops the service reference before the base class tears down.
     */
    @Override
    public void onDestroy() {
        if (pendingInfoTask != null) {
            pendingInfoTask.cancel(true);
            pendingInfoTask = null;
        }

        pendingTrackInfoItem = null;

        audioService = null;

        super.onDestroy();
    }

    /**
     * The share item is either forced into the toolbar or removed. The refresh item is kept only
     * when needRefreshAction is set, and a start requested earlier is replayed now that the item
     * exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.audio_list_options_menu, menu);

        if (shareInMenu) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (startProgressPending) {
                startRefreshAnimation();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(mi, menu, true);
    }

    /**
     * Each time the menu opens, checks the submenu entries that match the current shuffle and
     * repeat modes; an unexpected repeat mode checks the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu shuffleSubMenu = shuffleItem.getSubMenu();
            if (shuffleSubMenu != null) {
                ShuffleMode shuffleMode = getShuffleMode();
                int itemResId = (shuffleMode == ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem subItem = shuffleSubMenu.findItem(itemResId);
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu repeatSubMenu = repeatItem.getSubMenu();
            if (repeatSubMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int itemResId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case OFF:
                        break;

                    case ONE_TRACK:
                        itemResId = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        itemResId = R.id.repeat_mode_all;
                        break;

                    // unexpected
                    default:
                }
                MenuItem subItem = repeatSubMenu.findItem(itemResId);
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles the options menu. Refresh saves the scroll and re-expands the list; the shuffle
     * choices leave consumed false, so the base class also sees them; the repeat choices act only
     * with a list; stop goes to the service; share builds now-playing text.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;

        switch (item.getItemId()) {
            case R.id.refresh:
                saveListScroll();
                expandPlaylist();
                getAnalyticsEvent();
                getActivityTitleForAnalytics();

                consumed = true;
                break;

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                consumed = true;
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    consumed = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    consumed = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    consumed = true;
                }
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                consumed = true;
                break;

            case R.id.share:
                String nowPlayingText = "";

                // With a track in the service, the text is listening_to around the service title,
                // skipped when that title is empty or the placeholder, plus the stream uri if any.
                // Example: title Morning Show with stream uri u gives the listening_to text for
                // Morning Show, then a space and u. Without a service track, the list's current
                // item is formatted instead.
                if (audioService != null && audioService.hasTrack()) {
                    // player state
                    String currentTitle = audioService.getCurrentTitle();

                    if (currentTitle != null && currentTitle.length() > 0) {
                        if (!currentTitle.equals(getString(R.string.no_track))) {
                            // there is a valid title
                            nowPlayingText = getString(R.string.listening_to, currentTitle);
                        }
                    }

                    AudioItem audioItem = audioService.getCurrentItem();

                    if (audioItem != null && audioItem.hasStreamUri()) {
                        // append the stream uri to the text built so far
                        if (nowPlayingText.length() > 0) {
                            nowPlayingText = nowPlayingText + " ";
                        }
                        nowPlayingText = nowPlayingText + audioItem.uri;
                    }
                }
                else if (playlist != null && playlist.currentIndex() != -1) {
                    // player stopped, share the playlist's current track
                    nowPlayingText = formatNowPlaying(playlist.currentItem());
                }

                // If everything is still empty, the station name is used.
                if (nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.listening_to, StationInfo.getStationName(this, stationId));
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                startActivity(intent);
                consumed = true;
                break;

            default:
                consumed = false;
                break;
        }

        // Unhandled items and the shuffle choices go on to the base class.
        return consumed || super.onOptionsItemSelected(item);
    }

    /**
     * Fills a dialog before it is shown. For the info dialog, each section shows or hides with its
     * text and the scroll offset is restored. For the loading dialog, this is where the info fetch
     * starts, each time the dialog is prepared.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        TextView tv;
        switch (id) {
            case DIALOG_TRACK_INFO:
                if (showingTrackInfo && (trackInfoView != null)) {
                    tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (tv != null) {
                        // A null or empty title shows the track_has_no_title text.
                        String title = getString(R.string.track_has_no_title);
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            title = trackInfoTitle;
                        }
                        tv.setText(title);
                    }


                    {
                        // Artist
                        View headingView = trackInfoView.findViewById(R.id.artist_heading);
                        View lineView = trackInfoView.findViewById(R.id.artist_line);
                        TextView textView = (TextView) trackInfoView.findViewById(R.id.artist_text);

                        // Artist, album, year, stream status and description follow one rule:
                        // heading, divider and text are shown together when the text is non-empty,
                        // and all three are hidden otherwise.
                        if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                            if (headingView != null) {
                                headingView.setVisibility(View.VISIBLE);
                            }
                            if (lineView != null) {
                                lineView.setVisibility(View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(trackInfoArtist);
                                textView.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            if (headingView != null) {
                                headingView.setVisibility(View.GONE);
                            }
                            if (lineView != null) {
                                lineView.setVisibility(View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }
                    }

                    {
                        // Album
                        View headingView = trackInfoView.findViewById(R.id.album_heading);
                        View lineView = trackInfoView.findViewById(R.id.album_line);
                        TextView textView = (TextView) trackInfoView.findViewById(R.id.album_text);

                        if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                            if (headingView != null) {
                                headingView.setVisibility(View.VISIBLE);
                            }
                            if (lineView != null) {
                                lineView.setVisibility(View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(trackInfoAlbum);
                                textView.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            if (headingView != null) {
                                headingView.setVisibility(View.GONE);
                            }
                            if (lineView != null) {
                                lineView.setVisibility(View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }
                    }

                    {
                        // Year
                        View headingView = trackInfoView.findViewById(R.id.year_heading);
                        View lineView = trackInfoView.findViewById(R.id.year_line);
                        TextView textView = (TextView) trackInfoView.findViewById(R.id.year_text);

                        if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                            if (headingView != null) {
                                headingView.setVisibility(View.VISIBLE);
                            }
                            if (lineView != null) {
                                lineView.setVisibility(View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(trackInfoYear);
                                textView.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            if (headingView != null) {
                                headingView.setVisibility(View.GONE);
                            }
                            if (lineView != null) {
                                lineView.setVisibility(View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }
                    }

                    {
                        // Shoutcast info
                        View headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                        View lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                        TextView textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                        if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                            if (headingView != null) {
                                headingView.setVisibility(View.VISIBLE);
                            }
                            if (lineView != null) {
                                lineView.setVisibility(View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(trackInfoShoutcast);
                                textView.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            if (headingView != null) {
                                headingView.setVisibility(View.GONE);
                            }
                            if (lineView != null) {
                                lineView.setVisibility(View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }
                    }

                    {
                        // Description info
                        View headingView = trackInfoView.findViewById(R.id.description_heading);
                        View lineView = trackInfoView.findViewById(R.id.description_line);
                        TextView textView = (TextView) trackInfoView.findViewById(R.id.description_text);

                        if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                            if (headingView != null) {
                                headingView.setVisibility(View.VISIBLE);
                            }
                            if (lineView != null) {
                                lineView.setVisibility(View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(trackInfoDescription);
                                textView.setVisibility(View.VISIBLE);
                            }
                            else {
                                return;
                            }
                        }
                        else {
                            if (headingView != null) {
                                headingView.setVisibility(View.GONE);
                            }
                            if (lineView != null) {
                                lineView.setVisibility(View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                            return;
                        }
                    }

                    // try to preserve scroll position
                    final ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    // Posted so the scroll runs after the dialog content has been laid out.
                    if (scroll != null) {
                        scroll.post(new Runnable() {
                            @Override
                            public void run() {
                                scroll.scrollTo(0, trackInfoScrollY);
                            }
                        });
                    }
                }
                break;

            case DIALOG_LOADING_TRACK_INFO:
                // Live items fetch stream status only for a uri isNewHtml accepts; otherwise the
                // dialog opens right away with empty info. Other items read tags from an asset or
                // a file. Without a pending item, the loading dialog is removed with an error
                // toast.
                final AudioItem item = pendingTrackInfoItem;
                if (item != null) {
                    if (item.type.isLive()) {
                        // stream
                        boolean trackHasChanged = isNewHtml(item.uri);
                        if (trackHasChanged) {
                            pendingTrackInfoItem = item;
                            StreamInfoTask streamTask = new StreamInfoTask(new StreamInfoTask.Callback() {
                                @Override
                                public void onStreamInfo(ShoutcastInfo shoutcastInfo) {
                                    showTrackInfo(item, shoutcastInfo);
                                }
                            });
                            pendingInfoTask = streamTask;
                            streamTask.execute(new String[] { item.uri });
                        }
                        else {
                            showTrackInfo(item, ShoutcastInfo.empty());
                        }
                    }
                    else {
                        pendingTrackInfoItem = item;
                        // Shared callback for the asset and file tasks. It clears the pending
                        // state, then on the main thread replaces the loading dialog with the info
                        // dialog, using the item's title when the tags have none.
                        TrackInfoTask.Callback callback = new TrackInfoTask.Callback() {
                            @Override
                            public void onTrackInfo(final String title, final String album, final String artist, final String year) {
                                pendingInfoTask = null;
                                pendingTrackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_LOADING_TRACK_INFO);
                                            trackInfoTitle = (title != null && title.length() > 0) ? title : item.title;
                                            trackInfoAlbum = album;
                                            trackInfoArtist = artist;
                                            trackInfoYear = year;
                                            trackInfoShoutcast = "";
                                            trackInfoDescription = item.description;
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(DIALOG_TRACK_INFO);
                                        }
                                    });
                                }
                            }
                        };

                        if (item.isAssetTrack()) {
                            AssetInfoTask assetTask = new AssetInfoTask(callback);
                            pendingInfoTask = assetTask;
                            try {
                                // Assets are opened relative to the list's folder when it has one:
                                // folder music and uri a.mp3 give music/a.mp3.
                                String prettyFilePath = item.uri;
                                String audioFolder = playlist != null ? playlist.folder : null;
                                if ((audioFolder != null) && (!"".equals(audioFolder))) {
                                    prettyFilePath = audioFolder + "/" + prettyFilePath;
                                }
                                AssetFileDescriptor fd = getAssets().openFd(prettyFilePath);
                                assetTask.execute(new AssetFileDescriptor[] { fd });
                            } catch (IOException e) {
                                e.printStackTrace();
                                pendingInfoTask = null;
                                pendingTrackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_LOADING_TRACK_INFO);
                                            Toast.makeText(Audioplayer_1593095999_422fd90de7.this, R.string.error_getting_track_info, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        }
                        else {
                            // file
                            FileTrackInfoTask fileTask = new FileTrackInfoTask(callback);
                            pendingInfoTask = fileTask;
                            fileTask.execute(new String[] { item.uri });
                        }
                    }
                }
                else {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(DIALOG_LOADING_TRACK_INFO);
                                Toast.makeText(Audioplayer_1593095999_422fd90de7.this, R.string.error_getting_track_info, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
                break;
        }
    }

    /**
     * Creates the two dialogs. The info dialog inflates a fresh content view and keeps it in
     * trackInfoView; its button and its cancel both mark it as no longer shown. The loading dialog
     * is an indeterminate progress dialog whose cancel stops the fetch and removes the dialog, so
     * the next request creates it again.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.c.a_2(this)
                    .a(R.string.track_info_dialog_title)
                    .a(trackInfoView)
                    .a(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showingTrackInfo = false;
                                }
                            }
                    )
                    .a(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    showingTrackInfo = false;
                                }
                            }
                    )
                    .c();
                break;

            case DIALOG_LOADING_TRACK_INFO:
                ProgressDialog tempDialog = new ProgressDialog(this);
                dialog = tempDialog;
                tempDialog.setMessage(getString(R.string.getting_track_info));
                tempDialog.setIndeterminate(true);
                tempDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Only a running task is cancelled; a cancel with no task leaves the
                        // dialog to normal dismissal.
                        if (pendingInfoTask != null) {
                            pendingInfoTask.cancel(true);
                            pendingInfoTask = null;
                            pendingTrackInfoItem = null;

                            removeDialog(DIALOG_LOADING_TRACK_INFO);
                        }
                    }
                });
                break;

            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * A vibrant color other than -1 colors the controls bar. The text color is passed on, where -1
     * again means use the toolbar theme.
     */
    @Override
    protected void onToolbarSwatchReady(int vibrant, int textColor) {
        if (vibrant != -1) {
            toolbarColor = vibrant;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(textColor);
    }

    private static String getAnalyticsEvent() {
        // Gives audio_event.
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1593095999_422fd90de7_activity_title);
    }

    /**
     * @return an array of the parent activities' class names
     */
    @Override
    public String[] getParentClassNamesArray() {
        // Parent screen class names, read from resources.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable()   {
        // Passes the fixed style string material to the shared checker.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onDelayedAdLoad() {
        // Reloads the ad into the content ad layout, as onCreate does.
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadInto(this, contentAdLayout);
    }

    /**
     * Control buttons. Play hands the list to the service and plays the current index, while pause
     * and stop go straight to the service. Previous and next go to the service when it plays this
     * list; otherwise they only move this list's current row locally. Shuffle toggles, and repeat
     * cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();

            if (viewId == R.id.play) {
                // send message to audioService, request: Play
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;

                    String playAction = audioService.getPlayAction();
                    Intent intent = new Intent(playAction, null, Audioplayer_1593095999_422fd90de7.this, audioService.getClass());
                    // Without a list, index 0 is sent; PLAYER_TYPE 0 matches the bind in onStart.
                    int trackIndex = (playlist != null) ? playlist.currentIndex() : 0;
                    intent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);

                    startService(intent);

                    getAnalyticsEvent();
                    getActivityTitleForAnalytics();
                }
            }
            else if (viewId == R.id.pause) {
                // send message to audioService, request: Pause
                if (audioService != null) {
                    String pauseAction = audioService.getPauseAction();
                    Intent intent = new Intent(pauseAction, null, Audioplayer_1593095999_422fd90de7.this, audioService.getClass());

                    startService(intent);
                }
            }
            else if (viewId == R.id.stop) {
                // send message to audioService, request: Stop
                if (audioService != null) {
                    String stopAction = audioService.getStopAction();
                    Intent intent = new Intent(stopAction, null, Audioplayer_1593095999_422fd90de7.this, audioService.getClass());

                    startService(intent);
                }
            }
            else if (viewId == R.id.prev) {
                if (isPlayingCurrentPlaylist()) {
                    String prevAction = audioService.getPrevAction();
                    Intent intent = new Intent(prevAction, null, Audioplayer_1593095999_422fd90de7.this, audioService.getClass());

                    startService(intent);
                }
                else if (playlist != null) {
                    // A local move only; nothing plays until the user presses play or picks a row.
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (viewId == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    String nextAction = audioService.getNextAction();
                    Intent intent = new Intent(nextAction, null, Audioplayer_1593095999_422fd90de7.this, audioService.getClass());

                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.advance(AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (viewId == R.id.indicator_shuffle) {
                ShuffleMode shuffleMode = getShuffleMode();
                if (shuffleMode == ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (viewId == R.id.indicator_repeat) {
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;

                    // unexpected
                    default:
                }
            }
        }
    }

    /**
     * Negative positions are ignored.
     */
    @Override
    public void onItemClick(int position) {
        if (position >= 0) {
            playTrackAt(position);

            getAnalyticsEvent();
            getActivityTitleForAnalytics();
        }
    }

    /**
     * Builds the row menu: the group id names the action and the item id carries the row position,
     * which onContextItemSelected reads back. Group 6 is track info, 1 ringtone, 2 notification
     * sound, 3 alarm sound and 4 share. Nothing is added for an invalid position.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.itemAt(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasTelephony()) {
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

    /**
     * Dispatches row menu actions. The item id is the track index and the group id picks the
     * action; group 6 starts the info fetch. The sound types first need the write-settings grant
     * when it is missing, then storage permission.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int trackIndex = item.getItemId();
        if (trackIndex != -1) {
            int groupId = item.getGroupId();
            if (groupId != 6) {
                switch (groupId) {
                    case 1: // ringtone
                        if (ringtoneEnabled) {
                            if (canWriteSettings()) {
                                setRingtoneWithPermission(1, trackIndex);
                            }
                            else {
                                requestWriteSettingsPermission(1, trackIndex);
                            }
                        }
                        break;

                    case 2: // notification sound
                        if (notificationEnabled) {
                            if (canWriteSettings()) {
                                setRingtoneWithPermission(2, trackIndex);
                            }
                            else {
                                requestWriteSettingsPermission(2, trackIndex);
                            }
                        }
                        break;

                    case 3: // alarm sound
                        if (alarmEnabled) {
                            if (canWriteSettings()) {
                                setRingtoneWithPermission(3, trackIndex);
                            }
                            else {
                                requestWriteSettingsPermission(3, trackIndex);
                            }
                        }
                        break;

                    case 4: // share
                        if (shareEnabled) {
                            Intent intent = null;
                            if (playlist != null) {
                                AudioItem audioItem = playlist.itemAt(trackIndex);
                                if (audioItem != null) {
                                    String nowPlayingText = formatNowPlaying(audioItem);

                                    // if empty...
                                    if (nowPlayingText.length() == 0) {
                                        nowPlayingText = getString(R.string.listening_to, StationInfo.getStationName(this, stationId));
                                    }

                                    intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("text/plain");
                                    intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                                }
                                else {
                                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                }
                            }
                            else {
                                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            }

                            if (intent != null) {
                                startActivity(intent);
                            }
                        }
                        break;

                    case 11: // download and play
                        if (playlist != null) {
                            AudioItem audioItem = playlist.itemAt(trackIndex);
                            if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive()) {
                                // pending intent that plays the track once it is downloaded
                                int requestCode = RequestCodes.next();
                                Playlist finalPlaylist = playlist;
                                String title = audioItem.title;

                                Intent i = new Intent(
                                        "com.ixlerel.dev6373.app802892.audio.action.PLAY"
                                        , null
                                        , this
                                        , AudioService.class);

                                i.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", trackIndex);
                                i.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);

                                if (finalPlaylist != null) {
                                    i.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_ID", finalPlaylist.playlistId);
                                }
                                i.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1593095999_422fd90de7_PlaylistManager.getActionPrefix());

                                if ((title != null) && (!title.isEmpty())) {
                                    i.putExtra("com.ixlerel.dev6373.app802892.extra.TITLE", title);
                                }

                                // pending intent that loads the playlist
                                Intent playlistLoadIntent = Audioplayer_1593095999_422fd90de7_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
                                i.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_LOAD_INTENT",
                                        PendingIntent.getService(this, RequestCodes.next(), playlistLoadIntent, 0));

                                PendingIntent playIntent = PendingIntent.getService(this, requestCode, i, 0);
                                if (playIntent != null) {
                                    // With the cache service bound, the download is requested
                                    // directly. Otherwise the service is started with a DOWNLOAD
                                    // intent that asks for auto-play with the same pending intent.
                                    if (audioCacheService != null) {
                                        audioCacheService.download(audioItem.uri, false, true, playIntent);
                                    }
                                    else {
                                        Intent cacheIntent = new Intent(
                                                "com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD"
                                                , null
                                                , getApplicationContext()
                                                , AudioCacheService.class);

                                        cacheIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", audioItem.uri);
                                        cacheIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", true);
                                        cacheIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY_INTENT", playIntent);

                                        startService(cacheIntent);
                                    }

                                    getAnalyticsEvent();
                                    getActivityTitleForAnalytics();
                                }
                                else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        break;

                    case 12: // mark for download
                        if (playlist != null) {
                            AudioItem audioItem = playlist.itemAt(trackIndex);
                            if (audioItem != null && audioItem.isDownloadable() && !(audioItem.type.isLive())) {
                                // Queues a download without auto-play, either directly or through
                                // a DOWNLOAD intent when the cache service is not bound.
                                if (audioCacheService == null) {
                                    Intent intent = new Intent(
                                            "com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD"
                                            , null
                                            , getApplicationContext()
                                            , AudioCacheService.class);

                                    intent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", audioItem.uri);
                                    intent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                                else {
                                    audioCacheService.requestDownload(audioItem.uri);
                                }
                            }
                        }
                        break;

                    case 13: // cancel download
                        // Needs a bound cache service.
                        if (playlist != null && audioCacheService != null) {
                            AudioItem audioItem = playlist.itemAt(trackIndex);
                            if (audioItem != null) {
                                audioCacheService.cancelDownload(audioItem.uri);
                            }
                        }
                        break;

                    case 14: // play
                    case 15:
                        playTrackAt(trackIndex);
                        getAnalyticsEvent();
                        getActivityTitleForAnalytics();
                        break;

                    case 16: // pause
                        // Pause and stop act only on the row the service is currently playing from
                        // this list.
                        if (audioService != null && playlist != null
                                && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                            audioService.startIndex = 0;
                            audioService.setAutoStart(false);
                            String pauseAction = audioService.getPauseAction();
                            Intent i = new Intent(pauseAction, null, this, audioService.getClass());
                            startService(i);
                        }
                        break;

                    case 17: // stop
                        if (audioService != null && playlist != null
                                && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                            audioService.startIndex = 0;
                            audioService.setAutoStart(false);
                            String stopAction = audioService.getStopAction();
                            Intent i = new Intent(stopAction, null, this, audioService.getClass());
                            startService(i);
                        }
                        break;

                    case 18: // reset
                        // For the current row, the service seeks to 0 and the cached size is set
                        // to 0. For another row, only the size is reset, which needs the cache
                        // service. The rows are redrawn on either success.
                        if (audioService != null && playlist != null) {
                            boolean success = false;

                            if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                                audioService.startIndex = 0;
                                audioService.setAutoStart(false);
                                audioService.seekTo(0);

                                if (audioCacheService != null) {
                                    audioCacheService.setItemSize(playlist.uriAt(trackIndex), 0);
                                }
                                success = true;
                            }
                            else if (audioCacheService != null) {
                                audioCacheService.setItemSize(playlist.uriAt(trackIndex), 0);
                                success = true;
                            }

                            if (success) {
                                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;

                    case 19: // remove from cache
                        if (playlist != null) {
                            AudioItem audioItem = playlist.itemAt(trackIndex);
                            if (audioItem != null) {
                                // Deletes the cached file directly, or through a DELETE intent
                                // when the cache service is not bound.
                                if (audioCacheService == null) {
                                    Intent intent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DELETE"
                                            , null
                                            , getApplicationContext()
                                            , AudioCacheService.class);

                                    intent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", audioItem.uri);
                                    startService(intent);
                                }
                                else {
                                    audioCacheService.deleteCache(audioItem.uri);
                                }
                            }
                        }
                        break;

                    default:
                        // Unknown groups go to the base class.
                        return super.onContextItemSelected(item);
                }
            }
            else if (playlist != null) {
                // track info
                AudioItem audioItem = playlist.itemAt(trackIndex);
                if (audioItem != null) {
                    pendingTrackInfoItem = audioItem;
                    showDialog(DIALOG_LOADING_TRACK_INFO);
                }
            }
            // All known groups report handled, even when nothing could be done.
            return true;
        }
        // An item id of -1 is not a row action.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Return from the write-settings screen. With the grant now held, the pending request moves on
     * to the storage step; without it, the request is dropped. Other request codes go only to the
     * base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQ_ACCESS_NOTIFICATION_POLICY) {
            if (canWriteSettings()) {
                if (pendingRequestType != -1 && pendingTrackIndex != -1) {
                    setRingtoneWithPermission(pendingRequestType, pendingTrackIndex);
                }
            }
            else {
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Request codes 1, 2 and 3 are the sound types used as codes in setRingtoneWithPermission. A
     * grant sets that sound for the remembered track, and a denial does nothing. The pending
     * request is cleared afterwards in every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setRingtoneOrSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setRingtoneOrSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setRingtoneOrSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Applies playback broadcasts to the controls, ignoring all of them unless the service plays
     * this list.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            boolean playlistEquals = isPlayingCurrentPlaylist();
            if (!playlistEquals) {
                return;
            }

            if ("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED".equals(action)) {
                String status = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);

                // The state extra must be a PlaybackState name; Enum.valueOf throws otherwise.
                switch (PlaybackState.valueOf(status)) {
                    // Playing refreshes everything, which also restarts the one-second poll.
                    // Paused stops the blink. Preparing shows the new title with the pause button
                    // and a zero position. Stopped resets the position and blanks a real title.
                    case Playing:
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);

                        showTimeLabel();
                        break;

                    case Paused:
                        updatePlayPauseButtons(false);

                        if (blinkTimer != null) {
                            blinkTimer.stop();
                        }
                        break;

                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getCurrentTitle());
                        }

                        updatePlayPauseButtons(true);

                        showTimeLabel();

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;

                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);

                        showTimeLabel();

                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    default:
                        break;
                }

                // The rows are redrawn after every state change so the playing row's state shows.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A missing extra means position 0.
                    int seekPosition = intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);

                    String formatted = TimeFormatter.format(seekPosition);
                    setCurrentTime(formatted);
                }
            }
            else if ("com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to do, the state broadcast updates the list
            }
            else if ("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.NOW_PLAYING_TEXT");
                // Empty text shows the placeholder. While the service is stopped, a real title on
                // screen is blanked rather than replaced: a stopped service showing Song that
                // receives the text Song 2 ends up with an empty title.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                }
                else if (audioService != null) {
                    if (audioService.getPlaybackState() == PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }
                }

                setTrackTitle(nowPlayingText);
            }
            else if ("com.ixlerel.dev6373.app802892.broadcast.ERROR".equals(action)) {
                // A message, if present, takes the title's place.
                String errorMessage = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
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

    /**
     * Takes lists produced by the playlist manager. LOADED and EXPANDED adopt the manager's list
     * with the saved modes, pass it to applyPlaylist, redraw the rows and refresh the icons;
     * LOADED also saves the list back and refreshes the playback UI. NOT_LOADED falls back to
     * expandPlaylist, and an ERROR_EXPANDING status stops the animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_422fd90de7.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean started = false;
                if (audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    // Checked against the activity's previous list, before it is replaced below:
                    // the service takes the new list when it had none or was playing the old one.
                    if (servicePlaylist == null || servicePlaylist.matches(playlist)) {
                        started = true;
                    }
                }

                RepeatMode repeatMode = getRepeatMode();
                ShuffleMode shuffleMode = getShuffleMode();

                Playlist loadPlaylist = Audioplayer_1593095999_422fd90de7_PlaylistManager.getCurrentPlaylist();
                if (loadPlaylist != null) {
                    playlist = loadPlaylist;

                    // The modes were read before the swap, so the saved preferences win over what
                    // the manager stored.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    applyPlaylist(playlist);

                    refreshPlaylistView();

                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    // Written back through the manager after loading.
                    savePlaylist();

                    if (started) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }

                    updatePlaybackUi();
                    if (audioService != null) {
                        if (isPlayingCurrentPlaylist()) {
                            if (audioService.getPlaybackState() == PlaybackState.Paused) {
                                if (blinkTimer != null) {
                                    blinkTimer.stop();
                                }
                            }
                        }
                    }
                }
            }
            else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_422fd90de7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            }
            else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_422fd90de7.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean started = false;
                if (audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if (servicePlaylist == null || servicePlaylist.matches(playlist)) {
                        started = true;
                    }
                }

                RepeatMode repeatMode = getRepeatMode();
                ShuffleMode shuffleMode = getShuffleMode();

                Playlist loadedPlaylist = Audioplayer_1593095999_422fd90de7_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    applyPlaylist(playlist);

                    refreshPlaylistView();

                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    if (started) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }

                }

                // Stops the spinner even when the manager had no list to give.
                stopRefreshAnimation();
            }
            else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_422fd90de7.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            }
            else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_422fd90de7.PlaylistManager.broadcast.ERROR".equals(action)) {
                String playlistStatusString = intent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS");
                if (playlistStatusString != null) {
                    // The status extra must be a PlaylistStatus name; statuses other than
                    // ERROR_EXPANDING are ignored.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(playlistStatusString);
                    switch (playlistStatus) {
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
}
