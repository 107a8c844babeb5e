/*
 * Runs a music player screen that lists a playlist in a RecyclerView and controls a bound
 * AudioService by sending it play, pause, stop, previous and next intents, then mirrors the
 * service state in a seek bar, time labels, a title and play/pause buttons. Loading, expanding and
 * saving the playlist are handed to a separate PlaylistManager service, and its results come back
 * as local broadcasts; PlaylistManagerReceiver swaps in the new playlist and syncs it with the
 * audio service. Player state changes reach AudioServiceReceiver, which is registered in onStart
 * and unregistered in onStop along with the service binding. Shuffle and repeat modes are stored
 * in shared preferences and read back in preference to the playlist's own fields. Row context
 * menus open track info dialogs filled by background tasks, set ringtones after two permission
 * steps, share text, or start cache downloads.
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

import com.ixlerel.dev6373.app802892.AudioService.PlaybackState;
import com.ixlerel.dev6373.app802892.CacheItem.CacheState;
import com.ixlerel.dev6373.app802892.Playlist.AdvanceReason;
import com.ixlerel.dev6373.app802892.Playlist.PlaylistExpander;
import com.ixlerel.dev6373.app802892.Playlist.PlaylistSource;
import com.ixlerel.dev6373.app802892.Playlist.RepeatMode;
import com.ixlerel.dev6373.app802892.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * The activity acts as the click listener for the control buttons, the row tap listener and the
 * row context menu listener; refreshPlaylistView passes this same instance as all three listeners
 * when it creates the PlaylistAdapter.
 */
public class Audioplayer_1593095999_145974c04b extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    private static boolean debugEnabled = true;

    /**
     * A single static checker is shared by every instance of the screen, and isParentReachable
     * asks it about the "material" parent.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    // variables for toolbar background of music controls to support dynamic toolbar color
    private int toolbarColor;

    // status text to be shown in the track title view
    private String statusText;

    // audio service
    private AudioService audioService;

    // audio service status receiver
    private AudioServiceReceiver audioServiceReceiver;

    // audio item cache service
    private AudioCacheService audioCacheService;

    // set ringtone service receiver
    private SetRingtoneReceiver setRingtoneReceiver;

    // playlist manager completion receiver
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Obtained in onCreate. All three receivers are registered with it in onStart, so they only
     * hear broadcasts that are sent through the in-process LocalBroadcastManager.
     */
    private LocalBroadcastManager localBroadcastManager;

    // Background task for playlist caching support
    private PlaylistCacheTask playlistCacheTask;

    // Track info dialog data
    private View trackInfoView;
    /**
     * The track info dialog's scroll offset. onSaveInstanceState reads it from the live scroll
     * view, and onPrepareDialog applies it after the description is set, so a recreated dialog
     * reopens at the same place.
     */
    int trackInfoScrollY;
    /**
     * These strings are filled by prepareTrackInfo and read by onPrepareDialog for dialog 2, where
     * each empty or null value hides its heading, divider and text. prepareTrackInfo sets artist,
     * album and year to empty strings, so those rows only show values that were restored from
     * saved state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    // Track info getting member data
    AudioItem trackInfoItem;
    /**
     * The background task currently fetching info. It is cancelled when the progress dialog is
     * cancelled or the activity is destroyed, and prepareTrackInfo clears it once a result
     * arrives, so a later cancel does not target a finished task.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Holds the uri of the last live stream that returned no Shoutcast info. isDifferentHtml
     * compares against it, so asking again for the same stream skips the network task and shows
     * the plain info at once. The field is volatile because task listeners may run off the main
     * thread.
     */
    volatile String lastBadHtml;
    private TrackInfoLoader trackInfoLoader;

    /**
     * Passed to AppLabels.getAppTitle when the share text has to fall back to the app title.
     */
    int labelIndex = -1;

    // Bundle flags for track info shared between dialog and task
    boolean showingTrackInfo;

    // Service state
    private boolean serviceBound = false;
    /**
     * Set when a bind has been requested and not yet completed or undone. It is cleared in
     * `onStop` when the binding is undone.
     */
    private boolean serviceBinding = false;
    private boolean cacheBound;

    // Playlist data
    private Playlist playlist;

    // Playlist UI arrangement data
    private boolean playlistExpandable;
    /**
     * The share, prev/next and seek-bar paths call recyclerView.getAdapter() without a null check,
     * so they rely on onCreate having assigned this view first.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    // Options menu data
    private MenuItem refreshMenuItem;

    // Flag for starting the refresh menu item animation
    private boolean progressWhenReady;

    // Flag for showing the refresh menu item
    private boolean needRefreshAction;

    /**
     * When set, track 0 is played once both the playlist and the service are ready. onCreate
     * resets it to false, and both refreshPlaylistView and onServiceConnected clear it after use.
     */
    private boolean pendingAutoPlay;

    // Set when the instance is retained across a configuration change
    private boolean retainedInstance;

    // Music player data
    private SeekBar seekBar;
    /**
     * Views looked up lazily and cached. onStop drops trackTitleView and seekBar, and the setters
     * search for them again on next use.
     */
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    // Sound selection permission data
    private int pendingRequestType = -1;
    /**
     * A sound request kept across the permission dialog, the system settings screen and the
     * permission callback. The type is 1 for ringtone, 2 for notification and 3 for alarm, and it
     * also serves as the runtime permission request code. -1 in either field means no request is
     * pending.
     */
    private int pendingTrackIndex = -1;

    // Player type from the podcast preferences
    private PlayerType playerType = PlayerType.STREAM;

    // Message display support for shuffle/repeat mode
    private Toast toast = null;

    // Colors
    private int iconColor = 0xDFFFFFFF;
    /**
     * Both colors start with the same default; applyThemeColors replaces them from the toolbar
     * theme or the toolbar swatch.
     */
    private int inactiveIconColor = 0xDFFFFFFF;

    // Player button and status indicator support
    private boolean blinkVisible = false;
    /**
     * Created when the activity is constructed on the main thread, so posted runnables run on the
     * UI thread. Task callbacks use it to touch dialogs and toasts.
     */
    private final Handler handler = new Handler();

    // Sets ringtone/notification/alarm/menu item availability
    private boolean ringtoneAllowed = false;
    /**
     * Context menu items are only added for flags that are true, and onContextItemSelected checks
     * the flags again before acting. The ringtone item also needs hasPhoneService().
     */
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean showShareItem = true;

    // Rotation detection data
    private int lastRotation = -1;

    // Track to play automatically, taken from the launch intent
    private int autoPlayTrack = -1;

    /**
     * Receives the bound AudioService. On connect it refreshes the player views, reconciles which
     * playlist object the service and the activity share, and runs any pending auto play.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // The binder carries a reference to the service rather than the service itself. Its
            // get() result is checked for null below before any service call.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            serviceBound = true;
            // Runs before the playlist is reconciled, so the seek bar first reflects whether the
            // service was already playing the activity's playlist.
            updateSeekBar();
            if (audioService != null) {
                // A service that is already paused on this playlist makes the current time label
                // start blinking straight away, just as a Paused broadcast would.
                if (isPlayingCurrentPlaylist()) {
                    if (audioService.getPlaybackState() == PlaybackState.Paused) {
                        if (blinkController != null) {
                            blinkController.start();
                        }
                    }
                }
            }
            // The reconciliation has three cases. If the service holds a non-empty playlist that
            // isSamePlaylist matches, the activity adopts the service's instance so the current
            // index and order agree. If the service has no playlist or an empty one, the
            // activity's playlist is pushed to it. If the service holds a different non-empty
            // playlist, neither side is changed.
            if (playlist != null && audioService != null) {
                Playlist newPlaylist = audioService.getPlaylist();
                if (newPlaylist != null && newPlaylist.getCount() != 0) {
                    // restore playlist from service
                    if (playlist.isSamePlaylist(newPlaylist)) {
                        playlist = newPlaylist;
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        // The adapter is pointed at the adopted instance so that the rows display
                        // the same current index and shuffle order that the service uses.
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(newPlaylist);
                        }
                    }
                } else {
                    // set playable playlist on the service
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                }
                // A track from the launch intent takes priority over pendingAutoPlay. Both are
                // cleared afterwards so that a later rebind does not start playback again.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    pendingAutoPlay = false;
                } else if (pendingAutoPlay) {
                    playTrack(0);
                    pendingAutoPlay = false;
                }
            }
            // Refreshed after the playlist may have been replaced, because getShuffleMode and
            // getRepeatMode fall back to the playlist's modes when no preference is stored.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            // Only the flag is cleared. audioService keeps its last value until onDestroy sets it
            // to null.
            serviceBound = false;
        }
    };

    /**
     * On connect this loads the cache index file and sets the per-screen playlist cache file on
     * the AudioCacheService.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheBound = true;
            audioCacheService.loadCacheIndex("audio_cache.dat");
            audioCacheService.setPlaylistCacheFile("Audioplayer_1593095999_145974c04b_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            cacheBound = false;
            trackInfoLoader = null;
        }
    };

    /**
     * Each tick applies the current blinkVisible value and then flips it. Starting from false, the
     * first tick hides the current time and the second shows it again. stopBlink stops the ticks
     * and forces the label to be visible.
     */
    private BlinkController blinkController = new BlinkController(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Moves the seek bar and the time label to the service position, then reschedules itself after
     * 1000 ms only while the service reports it is playing. Ticks therefore stop by themselves
     * once playback pauses or stops. A position of -1 means there is none, and the label then
     * shows 0:00.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int ms = audioService.getCurrentPosition();
                    if (ms != -1) {
                        seekBar.setProgress(ms);
                        setCurrentTimeText(TimeFormatter.format(ms));
                    } else {
                        seekBar.setProgress(ms);
                        setCurrentTimeText("0:00");
                    }
                    boolean playing = audioService.isPlaying();
                    if (playing) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                }
            }
        }
    };

    /**
     * Builds share text as title, then an optional parenthesised group, then the uri when it is
     * shareable. For title "Song", no album, year "1999" and network "Net" the text is "Song
     * (1999, Net)". Without a title the raw uri is used. Every result is passed through the
     * listening_to format string, even when itemText is empty.
     */
    private String getListeningText(AudioItem audioItem) {

        String itemText = "";

        if (audioItem != null) {
            String artist = audioItem.title;
            if (artist != null && artist.length() > 0) {
                String album = audioItem.album;
                String year = audioItem.year;
                String network = audioItem.network;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                boolean hasNetwork = network != null && network.length() > 0;
                // The parentheses are added only when at least one extra exists. The album comes
                // first, then ", year" and ", network" in that order, and a missing album lets the
                // year or network start the group.
                if (hasAlbum || hasYear || hasNetwork) {
                    itemText = itemText + artist + " (";
                    if (hasAlbum) {
                        itemText = itemText + album;
                        if (hasYear) {
                            itemText = itemText + ", " + year;
                        }
                        if (hasNetwork) {
                            itemText = itemText + ", " + network;
                        }
                    } else {
                        if (hasYear) {
                            itemText = itemText + year;
                            if (hasNetwork) {
                                itemText = itemText + ", " + network;
                            }
                        } else {
                            if (hasNetwork) {
                                itemText = itemText + network;
                            }
                        }
                    }
                    itemText += ")";
                } else {
                    itemText = itemText + artist;
                }
                // The uri is appended only to a non-empty title, so an item with no title never
                // shows its uri twice.
                if (audioItem.hasShareableUri()) {
                    if (itemText.length() > 0) {
                        itemText = itemText + " " + audioItem.uri;
                    } else {
                        itemText = itemText + audioItem.uri;
                    }
                }
            } else {
                // No title: use the item uri
                String title = audioItem.uri;
                if (title != null && title.length() > 0) {
                    itemText = audioItem.uri;
                }
            }
        }

        return getString(R.string.listening_to, itemText);
    }

    /**
     * The request is stored first because the rationale dialog and onRequestPermissionsResult both
     * read the pending fields later. Without WRITE_EXTERNAL_STORAGE it shows a rationale dialog or
     * asks directly, using the type as the request code. With the permission granted it sets the
     * sound right away and clears the pending request.
     */
    private void setSoundWithPermission(int newType, int trackIndex) {

        pendingRequestType = newType;
        pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String prompt = getString(R.string.file_save_permission_request);
                showMessageDialog(
                        prompt
                        ,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int button) {
                                switch (button) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Uses the stored type as the request code, so
                                        // onRequestPermissionsResult can map codes 1, 2 and 3 back
                                        // to ringtone, notification and alarm.
                                        ActivityCompat.requestPermissions(Audioplayer_1593095999_145974c04b.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestType);
                                        break;
                                    // Any answer other than the positive button drops the pending
                                    // request, so a stale track index is never applied later.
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
                        ,
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                            }
                        }
                );
            } else {
                // No rationale is needed, so permission is requested straight away; the request is
                // resolved in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE}, newType);
            }
        } else {
            // Maps the request type to a RingtoneManager type. Any other type sets nothing, but
            // the pending pair is still cleared.
            switch (newType) {
                case 1:
                    setSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingRequestType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Asks the PlaylistManager service to load the saved JSON playlist and passes the allowed age
     * in milliseconds as an extra. The outcome comes back as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast, which PlaylistManagerReceiver handles.
     */
    private void startPlaylistLoad(long maxAgeMillisecs) {

        Intent loadIntent = new Intent(
                "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_145974c04b.PlaylistManager.action.LOAD", null, this, Audioplayer_1593095999_145974c04b_PlaylistManager.class);

        loadIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", "Audioplayer_1593095999_145974c04b_playlist.json");

        loadIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);

        startService(loadIntent);
    }

    /**
     * Called from the info task listeners. The task and item fields are cleared at once so that a
     * cancel of the progress dialog no longer targets this task. The dialog work is posted to the
     * handler so it runs on the UI thread: dialog 3 is removed, the info fields are filled, and
     * dialog 2 is shown.
     */
    private void prepareTrackInfo(final AudioItem item, final ShoutcastInfo info) {

        // Asynchronously prepare (update) track info data
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    // Compares by reference with the shared empty instance, so only a real info
                    // object adds the song title and the listener statistics.
                    if (info != null && info != ShoutcastInfo.empty()) {
                        String crlf = System.getProperty("line.separator");
                        // With item title "Radio" and song title "Tune" the title becomes "Radio",
                        // a blank line, then "Tune". An empty song title leaves just the item
                        // title.
                        trackInfoTitle = info.getSongTitle().length() > 0 ? (item.title + crlf + crlf + info.getSongTitle()) : item.title;
                        // A non-zero status is shown as online. Each later statistic goes on its
                        // own line, separated by the platform line separator.
                        trackInfoShoutcast = getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + crlf
                                + getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + crlf
                                + getString(R.string.metadata_peak_listeners, info.peakListeners) + crlf
                                + getString(R.string.metadata_max_listeners, info.maxListeners) + crlf
                                + getString(R.string.metadata_bitrate, info.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    // A live stream that produced no info has its uri recorded, so the next
                    // request for the same stream goes straight to prepareTrackInfo with empty
                    // info instead of starting another StreamInfoTask.
                    if (item.trackType.isLiveStream() && (info == null || info == ShoutcastInfo.empty())
                            && isDifferentHtml(item.uri)) {
                        lastBadHtml = item.uri;
                    }
                }
            });
        }
    }

    /**
     * SHUFFLE only tints the current drawable with the active color. Every other mode resets the
     * shuffle drawable and tints it inactive.
     */
    private void updateShuffleIcon(ShuffleMode mode) {

        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            switch (mode) {
                case SHUFFLE:
                    shuffleButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SEQUENTIAL:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, updates the icon,
     * stores the choice and shows an optional toast. If the service holds the same playlist
     * object, or one whose order already matches after the local shuffle, it is not shuffled a
     * second time.
     */
    private void setShuffleMode(ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist audioPlaylist = null;
        if (audioService != null) {
            audioPlaylist = audioService.getPlaylist();
        }
        if (audioPlaylist != null) {
            audioPlaylist.shuffleMode = mode;
            if (mode == ShuffleMode.SHUFFLE) {
                // Reshuffles the service playlist only when there is no local playlist or when
                // hasSameOrder reports that the two orders differ.
                if (playlist == null || !audioPlaylist.hasSameOrder(playlist)) {
                    audioPlaylist.shuffle();
                }
            }
        }
        updateShuffleIcon(mode);
        SharedPreferences preferences = getPlayerPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Stored by enum constant name. getSavedShuffleMode reads it back with valueOf,
                // which throws IllegalArgumentException for a name that is no longer in the enum.
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so the new mode is on disk before the toast
                // appears.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * OFF and any unknown mode use the plain repeat icon with the inactive tint. ONE_TRACK
     * switches to the repeat-one drawable, and ALL_TRACKS keeps the plain drawable, both with the
     * active tint.
     */
    private void updateRepeatIcon(RepeatMode mode) {

        ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIcon != null) {
            switch (mode) {
                case OFF:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIcon.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIcon.setColorFilter(ThemeUtils.getColorAttribute(this, R.attr.colorPrimary));
                    repeatIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIcon.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * The service receives the mode first, then the local playlist, so both agree before the icon
     * and the stored preference are updated.
     */
    private void setRepeatMode(RepeatMode mode, String message) {

        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;

        }
        updateRepeatIcon(mode);
        SharedPreferences preferences = getPlayerPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor!= null) {
                // Stored under REPEAT_MODE as the enum name and read back with valueOf by
                // getSavedRepeatMode.
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Callers supply one click listener that switches on the DialogInterface button constant, and
     * a cancel listener. In setSoundWithPermission and requestWriteSettings every path other than
     * the positive button clears the pending request.
     */
    private void showMessageDialog(String messageText, DialogInterface.OnClickListener buttonListener, DialogInterface.OnCancelListener cancelListener) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        AlertDialog dialog = dialogBuilder
                .b(messageText)
                .a(buttonListener)
                .b(buttonListener)
                .a(cancelListener)
                .c();

        dialog.show();
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when show is true and the service
     * holds this screen's playlist; play shows otherwise. Missing views are looked up on first
     * use.
     */
    private void updatePlayPauseButtons(boolean show) {

        boolean playing = show && isPlayingCurrentPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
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
     * Returns false for a null uri, so a null stream uri never starts a stream task and is never
     * recorded as bad. For example, with lastBadHtml equal to "a", the uri "a" gives false and "b"
     * gives true.
     */
    private boolean isDifferentHtml(String html) {

        boolean isDifferent = false;

        if (html != null) {
            if (!html.equals(lastBadHtml)) {
                isDifferent = true;
            }
        }

        return isDifferent;
    }

    /**
     * True only when the cache service is bound, the name is non-empty and the resolved path
     * exists on disk. PlaylistCacheTask calls it from its background thread.
     */
    private boolean isCachedFileExisting(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getCachedFilePath(fileName)).exists();
    }

    /**
     * From API 23, writing system settings needs a grant that the user gives on the system
     * ACTION_MANAGE_WRITE_SETTINGS screen. The request is stored, and onActivityResult checks
     * request code 50 to continue with the storage permission step.
     */
    private void requestWriteSettings(int newType, int trackIndex) {

        pendingRequestType = newType;
        pendingTrackIndex = trackIndex;
        String prompt = getString(R.string.write_settings_permission_request);
        showMessageDialog(
                prompt
                ,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        switch (button) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent grantIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The package uri makes the settings screen open this app's own
                                // entry.
                                grantIntent.setData(Uri.parse("package:com.ixlerel.dev6373.app802892"));
                                startActivityForResult(grantIntent, 50);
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
                ,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                    }
                }
        );
    }

    /**
     * One Toast is reused, so rapid shuffle or repeat taps change its text instead of queueing one
     * toast per tap.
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
     * A defaultColor of -1 derives the active color from the toolbar theme attribute. If that
     * attribute is missing, iconColor keeps its current value. The inactive color is derived from
     * the theme when available, and equals iconColor otherwise.
     */
    private void applyThemeColors(int defaultColor) {
        if (defaultColor == -1) {
            // get a themed icon color according to the toolbar theme if any
            int themeResId = ThemeUtils.getResourceId(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                iconColor = ThemeUtils.getIconColor(ThemeUtils.getThemedContext(this, themeResId));
            }
        } else {
            // get icon color according to default toolbar background color
            iconColor = defaultColor;
        }
        // Starts equal to the active color so that a screen without a toolbar theme tints both
        // states alike.
        inactiveIconColor = iconColor;
        int themeResId = ThemeUtils.getResourceId(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            inactiveIconColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, themeResId), iconColor);
        }
        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(iconColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(iconColor);
        }
        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        // The shuffle and repeat indicators are reset to the inactive tint here. updateShuffleIcon
        // and updateRepeatIcon then give the active tint to whichever mode is on.
        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
        }
        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(iconColor);
        }
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream, and that a device without a phone is not asked for a ringtone.
     * Each failure shows a long toast. On success SetRingtoneService receives the item, the
     * playlist folder and the type, and it reports back through broadcasts that
     * SetRingtoneReceiver listens for.
     */
    private void setSound(int position, int type) {

        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.trackType.isLiveStream()) {
                        // getRingtoneTypeName throws for any type other than ringtone,
                        // notification or alarm; setSound is only called with those three.
                        String typeName = getRingtoneTypeName(type);
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName), Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                        setRingtoneIntent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_ITEM", item);
                        setRingtoneIntent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        setRingtoneIntent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(setRingtoneIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String typeName = getRingtoneTypeName(type);
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeName), Toast.LENGTH_LONG).show();
        }
    }

    private void setTotalTimeText(String text) {

        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Marks the track as current, takes the row item from the adapter, then hands the playlist to
     * the service and starts a play intent with the track index. If the service is not bound yet
     * the same intent is used to bind; otherwise the seek bar is refreshed. Without a bound
     * service only the current index changes.
     */
    private void playTrack(int position) {

        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        // The adapter's item at the given position must exist; a null item skips playback
        // entirely.
        AudioItem item = adapter != null ? (AudioItem)adapter.getItem(position) : null;

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setAutoResume(false);
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", position);
            startService(playIntent);

            // Dropping the cached title view makes updateSeekBar treat the title as unset, so it
            // shows the service's now playing text for the new track.
            trackTitleView = null;

            if (!serviceBound) {
                // Recorded before binding so that onStart does not bind again and onStop knows to
                // unbind even if the connection has not completed yet.
                serviceBinding = true;
                bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    private void setCurrentTimeText(String text) {

        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Lowercases "Audio" and appends "_event", giving "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Turns a RingtoneManager type into its display name for error toasts. Unknown types throw
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {

        int stringResourceId;
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                stringResourceId = R.string.alarm_sound;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                stringResourceId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_RINGTONE:
                stringResourceId = R.string.ringtone;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(stringResourceId);
    }

    /**
     * statusText records the text even when the view cannot be found. It is saved in instance
     * state and compared against the no_track string in several places.
     */
    private void setTrackTitle(String title) {

        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Builds an empty base playlist with this screen's folder, automatic source, current modes and
     * activity class, then asks the PlaylistManager to expand it from four parallel resource
     * arrays and save the result. A PLAYLIST_EXPANDED broadcast, or an ERROR broadcast with
     * ERROR_EXPANDING, later stops the refresh animation that starts here.
     */
    private void expandPlaylist() {

        Intent expandIntent = new Intent(
                "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_145974c04b.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1593095999_145974c04b_PlaylistManager.class);

        PlaylistExpander expander = new PlaylistExpander(this);
        expander.folder = "Audioplayer_1593095999_145974c04b/playlist_59";
        expander.source = PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.activityClassName = getClass().getName();

        // The base playlist reaches the manager through a static setter rather than as an intent
        // extra, and it is set before startService is called.
        Audioplayer_1593095999_145974c04b_PlaylistManager.setPlaylist(expander.build());
        expandIntent.putExtra(
                "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1593095999_145974c04b_track_files
        );
        expandIntent.putExtra(
                "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1593095999_145974c04b_track_titles
        );
        expandIntent.putExtra(
                "com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1593095999_145974c04b_track_descriptions
        );
        expandIntent.putExtra(
                "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1593095999_145974c04b_track_types
        );
        expandIntent.putExtra(
                "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME",
                "Audioplayer_1593095999_145974c04b_playlist.json"
        );

        // Asks the manager to also write the expanded playlist to the JSON file named above.
        expandIntent.putExtra(
                "com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true
        );
        startService(expandIntent);
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on first use with this activity as all three listeners; later calls only
     * swap the playlist. The scroll position saved in preferences is then restored. If both the
     * playlist and the service exist, a pending auto play runs. If the service is missing, the
     * pending flags stay set for onServiceConnected.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1593095999_145974c04b));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListState();
        if (playlist != null && audioService != null) {
            // A stopped service always plays the requested track, and a paused service only does
            // so when it holds a different playlist. A playing service is left alone. For example,
            // with autoPlayTrack 2 and the service paused on this same playlist, nothing is played
            // and autoPlayTrack is reset to -1.
            if (autoPlayTrack >= 0) {
                boolean playingCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped()) {
                    playTrack(autoPlayTrack);
                } else if (audioService.isPaused()) {
                    if (!playingCurrentPlaylist) {
                        playTrack(autoPlayTrack);
                    }
                }
                autoPlayTrack = -1;
            } else if (pendingAutoPlay) {
                boolean playingCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped()) {
                    playTrack(0);
                } else if (audioService.isPaused()) {
                    if (!playingCurrentPlaylist) {
                        playTrack(0);
                    }
                }
            }
            pendingAutoPlay = false;
        }
    }

    /**
     * Negative positions, such as RecyclerView's NO_POSITION, are ignored.
     */
    @Override
    public void onItemClick(int position) {
        if (position < 0) return;
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * A named preferences file in mode 0 (MODE_PRIVATE). The shuffle and repeat modes live here
     * rather than in the activity's own preferences, so any code that uses the same name sees the
     * same modes.
     */
    private SharedPreferences getPlayerPreferences() {
        return getSharedPreferences("com.ixlerel.dev6373.app802892.AudioActivity", 0);
    }

    /**
     * The stored preference takes priority. Because the stored read defaults to OFF when the key
     * is missing, the playlist and service fallbacks apply only when no preferences object is
     * returned.
     */
    private RepeatMode getRepeatMode() {
        RepeatMode mode = getSavedRepeatMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else {
                if (audioService != null) {
                    mode = audioService.getRepeatMode();
                } else {
                    mode = RepeatMode.OFF;
                }
            }
        }
        return mode;
    }

    /**
     * Same priority as getRepeatMode; the stored read defaults to SEQUENTIAL when the key is
     * missing.
     */
    private ShuffleMode getShuffleMode() {
        ShuffleMode mode = getSavedShuffleMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else {
                if (audioService != null) {
                    mode = audioService.getShuffleMode();
                } else {
                    mode = ShuffleMode.SEQUENTIAL;
                }
            }
        }
        return mode;
    }

    private RepeatMode getSavedRepeatMode() {
        SharedPreferences preferences = getPlayerPreferences();
        // valueOf throws IllegalArgumentException if the stored string is not the name of a
        // RepeatMode constant.
        return preferences != null ? RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name())) : null;
    }

    private ShuffleMode getSavedShuffleMode() {
        SharedPreferences preferences = getPlayerPreferences();
        return preferences != null ? ShuffleMode.valueOf(preferences.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name())) : null;
    }

    /**
     * Reads the activity's own preferences from getPreferences, which are separate from the player
     * preferences, and scrolls to the stored first row, defaulting to 0.
     */
    private void restoreListState() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences == null) {
            return;
        }
        int position = preferences.getInt("listIndex", 0);
        if (layoutManager != null) {
            layoutManager.scrollToPosition(position);
        }
    }

    /**
     * Stores the first fully visible row and treats -1 (no row fully visible) as 0. The player
     * state name and current index of the playlist are stored as well. Nothing is stored when the
     * layout manager is missing.
     */
    private void saveListState() {
        int position = 0;
        if (layoutManager != null) {
            position = layoutManager.findFirstCompletelyVisibleItemPosition();
            position = position == -1 ? 0 : position;
        } else {
            return;
        }
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        if (editor == null) {
            return;
        }
        editor.putInt("listIndex", position);
        if (playlist != null) {
            editor.putString("playerState", playlist.playerState.name());
            editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
    }

    /**
     * True only when the service and the playlist both exist and isSamePlaylist matches them. This
     * check gates seek-bar updates, prev/next routing and every AudioServiceReceiver broadcast.
     */
    private boolean isPlayingCurrentPlaylist() {
        return audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Below API 23 no runtime grant exists for system settings, so true is returned.
     */
    private boolean canWriteSettings() {
        boolean isGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isGranted = Settings.System.canWrite(this);
        }
        return isGranted;
    }

    /**
     * A missing TelephonyManager is treated as a device with a phone. PHONE_TYPE_NONE returns
     * false, which hides the ringtone menu item and makes setSound refuse ringtone requests.
     */
    private boolean hasPhoneService() {
        TelephonyManager manager =  (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        // getExternalStorageState returns MEDIA_MOUNTED only for read-write media; read-only media
        // reports a different state and counts as not mounted.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * When the refresh menu item does not exist yet, the flag is set so that onCreateOptionsMenu
     * starts the animation once the item is created. The flag is also kept in instance state.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.b(refreshMenuItem);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    /**
     * The flag is always cleared, even when there is no menu item, so a later menu creation does
     * not restart the animation.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.a(refreshMenuItem);
        }
        progressWhenReady = false;
    }

    /**
     * Looks up the seek bar again on every call. When the service holds this playlist, the bar is
     * enabled and the duration, position, title, times, seek listener and play/pause buttons are
     * set from it. Otherwise everything is reset to zero with the no_track title, blinking stops,
     * and the list is redrawn.
     */
    private void updateSeekBar() {

        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            if (audioService != null && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The service text replaces the title only when no title view is cached, no
                    // status is recorded, or the status is no_track, so an error message shown in
                    // the title is not overwritten.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    String timeText;
                    int ms = audioService.getCurrentPosition();
                    if (ms != -1) {
                        seekBar.setProgress(ms);
                        timeText = TimeFormatter.format(ms);
                    } else {
                        seekBar.setProgress(0);
                        timeText = "0:00";
                    }
                    setCurrentTimeText(timeText);
                    ms = audioService.getDuration();
                    // A duration of -1 is shown as 0:00 in the total time label.
                    timeText = ms != -1 ? TimeFormatter.format(ms) : "0:00";
                    setTotalTimeText(timeText);
                    boolean playing = audioService.isPlaying();
                    if (playing) {
                        // Starts the once-per-second progress ticks only while playing;
                        // progressRunnable reschedules itself from then on.
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(
                        new SeekBar.OnSeekBarChangeListener()
                        {
                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar)
                            {

                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar)
                            {

                            }

                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                            {
                                // Only user drags seek. The setProgress calls from
                                // progressRunnable and the broadcasts also reach this callback,
                                // but with fromUser false they do not cause a seek.
                                if (fromUser && audioService != null) {
                                    boolean playingCurrentPlaylist = isPlayingCurrentPlaylist();
                                    if (playingCurrentPlaylist) {
                                        audioService.seekTo(progress);
                                    }
                                    setCurrentTimeText(TimeFormatter.format(progress));
                                }
                            }
                        }
                );
                boolean playing = audioService.isPlaying();
                // Passing the playing state means pause is shown only while the service is
                // actually playing this playlist.
                updatePlayPauseButtons(playing);
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                boolean playing = false;
                updatePlayPauseButtons(playing);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlink();

                // Redrawn so that the row playback indicators drop their state when the service is
                // not on this playlist.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Hands the current playlist to the manager through its static setter, then starts a SAVE of
     * the JSON file. The PLAYLIST_SAVED broadcast that follows is received without further action.
     */
    private void savePlaylist() {

        Intent saveIntent = new Intent(
                "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_145974c04b.PlaylistManager.action.SAVE", null, this, Audioplayer_1593095999_145974c04b_PlaylistManager.class);


        saveIntent.putExtra(
                "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME",
                "Audioplayer_1593095999_145974c04b_playlist.json"
        );

        Audioplayer_1593095999_145974c04b_PlaylistManager.setPlaylist(playlist);

        startService(saveIntent);
    }

    // Hands a newly loaded playlist to the audio service, carrying over the service's current track and state
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing unless the service and the new playlist both exist. When the service has no
        // playlist, the new one is handed over without copying any index or state.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.syncState();
                // At the call sites playlist has already been set to newPlaylist. If the service's
                // playlist differs from it and isSamePlaylist also says they differ, the method
                // returns and the service keeps its own playlist.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept while it still points at the item the service is
                    // playing. Otherwise the playing item is searched for in the new playlist by
                    // item, then by uri. For example, with index -1 and the playing item found at
                    // 5 in the new list, the new current index becomes 5.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // Only a valid index is applied; -1 or an out-of-range value leaves the new
                    // playlist's current index as it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the live playback state so the new playlist reports the same player state
                // as the one it replaces.
                newPlaylist.playerState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * Only acts when the current time view has been found, which makes sure the label is left
     * visible rather than stuck in its hidden blink phase.
     */
    private void stopBlink() {

        if (blinkController != null) {
            if (currentTimeView != null) {
                blinkController.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each menu item uses its group id for the action and its item id for the row position;
     * onContextItemSelected reads both back. The track info item appears only when the row's item
     * exists, and the ringtone item also needs a device with a phone.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem selectedItem = playlist.getItem(position);
            if (selectedItem != null) {
                menu.setHeaderTitle(selectedItem.title);
                // Group 6 opens the track info progress dialog; the row position travels as the
                // item id.
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && hasPhoneService()) {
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

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1593095999_145974c04b_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * The parent class names come from a string array resource.
     */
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
        // Delegates to the shared static checker with the "material" key.
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Request code 50 comes from requestWriteSettings. If the grant was given and a request is
     * still pending, the flow continues with the storage permission step; otherwise the pending
     * request is dropped. The superclass always receives the result as well.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequestType != -1 && pendingTrackIndex != -1) {
                    setSoundWithPermission(pendingRequestType, pendingTrackIndex);
                }
            } else {
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the music control buttons. Play hands the playlist to the service and starts its
     * current index, or 0 with no playlist. Pause and stop send the service's own actions. Prev
     * and next go to the service only when it holds this playlist, and otherwise move the local
     * current index and redraw the list.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.play:
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                        Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        // The play intent carries the current track index and player type 0.
                        startIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                        startIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                        startService(startIntent);
                        getEventName();
                        getActivityTitleForAnalytics();
                    }
                    break;
                case R.id.pause:
                    if (audioService != null) {
                        Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(pauseIntent);
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(stopIntent);
                    }
                    break;
                case R.id.prev:
                    if (isPlayingCurrentPlaylist()) {
                        Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                        startService(prevIntent);
                    } else {
                        // When the service is on another playlist, only the local highlight moves;
                        // nothing starts playing.
                        if (playlist != null) {
                            playlist.previous();
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case R.id.next:
                    if (isPlayingCurrentPlaylist()) {
                        Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                        startService(nextIntent);
                    } else {
                        if (playlist != null) {
                            playlist.next(AdvanceReason.MANUAL);
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case R.id.indicator_shuffle:
                    // Toggles between SEQUENTIAL and SHUFFLE, so any mode other than SEQUENTIAL
                    // switches back to sequential.
                    if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                        setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                case R.id.indicator_repeat:
                    // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step with its
                    // own toast.
                    RepeatMode mode = getRepeatMode();
                    switch (mode) {
                        case OFF:
                            setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            break;
                        case ONE_TRACK:
                            setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            break;
                        case ALL_TRACKS:
                            setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * The item id is the row position, and -1 is passed to the superclass. Groups 1 to 3 set
     * sounds after permission checks, 4 shares, 6 shows track info, 11 and 12 download, 13 cancels
     * a download, 14 and 15 play, 16 and 17 pause and stop, 18 resets the resume position and 19
     * deletes the cached file. Handled groups return true and unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int position = item.getItemId();
        if (position != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneAllowed) {
                        // Write-settings access is checked first. Without it the user is sent to
                        // the system screen, and onActivityResult then resumes the storage
                        // permission step.
                        if (canWriteSettings()) {
                            setSoundWithPermission(1, position);
                        } else {
                            requestWriteSettings(1, position);
                        }
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(2, position);
                        } else {
                            requestWriteSettings(2, position);
                        }
                    }
                    break;
                case 3:
                    if (alarmAllowed) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(3, position);
                        } else {
                            requestWriteSettings(3, position);
                        }
                    }
                    break;
                case 4:
                    if (shareAllowed) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem;
                            audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String listeningText = getListeningText(audioItem);
                                // Falls back to the app title when the share text comes back
                                // empty.
                                if (listeningText.length() == 0) {
                                    String appTitle = AppLabels.getAppTitle(this, labelIndex);
                                    listeningText = getString(R.string.listening_to, appTitle);
                                }
                                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, listeningText);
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
                case 6:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            trackInfoItem = selectedItem;
                            // Dialog 3 is the progress dialog. onPrepareDialog reads trackInfoItem
                            // to start the matching info task, so the item has to be set before
                            // this call.
                            showDialog(3);
                        }
                    }
                    break;
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            audioCacheService.cancelDownload(selectedItem.uri);
                        }
                    }
                    break;
                case 14:
                case 15:
                    playTrack(position);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;
                case 16: // Pause for menu item
                    if (audioService != null) {
                        if (playlist != null) {
                            // Pause applies only to the track the service is on within this
                            // playlist; other rows are ignored.
                            boolean playingCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                            if (playingCurrentPlaylist) {
                                if (playlist.isCurrentIndex(position)) {
                                    audioService.startPosition = 0;
                                    audioService.setAutoResume(false);
                                    Intent startIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                                    startService(startIntent);
                                }
                            }
                        }
                    }
                    break;
                case 17: // Stop for menu item
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean playingCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                            if (playingCurrentPlaylist) {
                                if (playlist.isCurrentIndex(position)) {
                                    audioService.startPosition = 0;
                                    audioService.setAutoResume(false);
                                    Intent startIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                                    startService(startIntent);
                                }
                            }
                        }
                    }
                    break;
                case 18: // Reset the playback position for menu item
                    if (audioService != null) {
                        if (playlist != null) {
                            // Tracks whether anything was reset, so the list is redrawn only when
                            // a resume position actually changed.
                            boolean changed = false;
                            boolean playingCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                            if (playingCurrentPlaylist && playlist.isCurrentIndex(position)) {
                                audioService.startPosition = 0;
                                audioService.setAutoResume(false);
                                // The current track is rewound in the player and its stored resume
                                // position is cleared, so a later resume also starts from the
                                // beginning.
                                audioService.seekTo(0);
                                if (audioCacheService != null) {
                                    audioCacheService.setResumePosition(playlist.getUri(position), 0);
                                }
                                changed = true;
                            } else if (audioCacheService != null) {
                                audioCacheService.setResumePosition(playlist.getUri(position), 0);
                                changed = true;
                            }

                            if (changed) {
                                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;
                case 19: // Delete for menu item
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            Intent deleteIntent = null;
                            // Without a bound cache service the request goes through a DELETE
                            // intent to AudioCacheService; otherwise the bound service is called
                            // directly. The download groups use the same pattern.
                            if (audioCacheService == null) {
                                deleteIntent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);

                                deleteIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", selectedItem.uri);

                                startService(deleteIntent);
                            } else {
                                audioCacheService.delete(selectedItem.uri);
                            }
                        }
                    }
                    break;
                case 11: // Download and play for menu item
                    if (playlist != null) {
                        final AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            // Live streams and items that are not downloadable are skipped without
                            // feedback.
                            if (selectedItem.isDownloadable() && !selectedItem.trackType.isLiveStream()) {
                                // Each PendingIntent gets its own request code from
                                // RequestCodes.next(). PendingIntents that differ only in extras
                                // would otherwise be matched as the same one and share extras.
                                int requestCode = RequestCodes.next();
                                Playlist currentPlaylist = playlist;
                                String itemTitle = selectedItem.title;
                                // The PLAY intent carries the track index, player type, playlist
                                // id, manager prefix, title and a pending intent that loads the
                                // saved playlist. It is wrapped so the cache service can fire it
                                // as its autoplay intent.
                                Intent serviceIntent = new Intent("com.ixlerel.dev6373.app802892.audio.action.PLAY", null, this, AudioService.class);
                                serviceIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", position);
                                serviceIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);

                                // Send current playlist id and playlist manager prefix for later check
                                if (currentPlaylist != null) {
                                    serviceIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_ID", currentPlaylist.id);
                                }

                                serviceIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1593095999_145974c04b_PlaylistManager.getPrefix());

                                if (itemTitle != null && !itemTitle.isEmpty()) {
                                    serviceIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TITLE", itemTitle);
                                }
                                Intent startIntent = Audioplayer_1593095999_145974c04b_PlaylistManager.getLoadIntent(
                                        this,
                                        "Audioplayer_1593095999_145974c04b_playlist.json"
                                );

                                // Built from the manager's load intent for this screen's JSON
                                // file, with flags 0.
                                PendingIntent loadIntent = PendingIntent.getService(this, RequestCodes.next(), startIntent, 0);
                                serviceIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_LOAD_INTENT", loadIntent);
                                PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, serviceIntent, 0);
                                if (pendingIntent != null) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(selectedItem.uri, false, true, pendingIntent);
                                    } else {
                                        Intent downloadAndPlayIntent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(), AudioCacheService.class);

                                        downloadAndPlayIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", selectedItem.uri);


                                        downloadAndPlayIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", true);
                                        downloadAndPlayIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY_INTENT", pendingIntent);

                                        startService(downloadAndPlayIntent);
                                    }
                                    getEventName();
                                    getActivityTitleForAnalytics();
                                } else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                    break;
                case 12: // Download for menu item
                    if (playlist != null) {
                        final AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            if (selectedItem.isDownloadable() && !selectedItem.trackType.isLiveStream()) {
                                // Queues a download without autoplay, either through an intent or
                                // by calling the bound cache service directly.
                                if (audioCacheService == null) {
                                    Intent downloadIntent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);

                                    downloadIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", selectedItem.uri);
                                    downloadIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", false);

                                    startService(downloadIntent);
                                } else {
                                    audioCacheService.queueDownload(selectedItem.uri);
                                }
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Sets up the controls, the list and the restored state, takes any auto play track from a
     * fresh launch, and then obtains a playlist. If the manager has no pending work, an expandable
     * playlist is loaded asynchronously and a fixed one is built at once from resources; otherwise
     * the in-flight work supplies it. Ads, the rotation value and the theme colors are set last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1593095999_145974c04b_activity_title);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 equals View.NO_ID, so the inflated controls keep the id from their own layout
            // instead of taking a new one.
            stub.setInflatedId(-1);
            boolean success = stub.inflate() != null;
            if (!success) {
                stub.setVisibility(View.GONE);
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
        ImageButton imageButton = (ImageButton) findViewById(R.id.prev);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = (ImageButton) findViewById(R.id.next);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Row changes do not resize the RecyclerView itself, which lets adapter updates skip a
        // full relayout.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Set when track info is being shown or fetched
        boolean trackInfoPending = false;

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // Track info counts as pending when the dialog was showing or an item was still being
            // fetched. Either case shortens the playlist load age below.
            trackInfoPending = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                trackInfoPending = true;
            }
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
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent launchIntent = getIntent();
        // A recreated screen does not start the auto-play track again.
        if (launchIntent != null && savedInstanceState == null) {
            // -1 means no auto play. A valid index is played by onServiceConnected or
            // refreshPlaylistView, whichever runs when both the service and the playlist are
            // ready.
            autoPlayTrack = launchIntent.getIntExtra("AutoPlayTrack", -1);
            launchIntent.getBooleanExtra("fromNotification", false);
        }

        // Cleared on every creation, so only autoPlayTrack from the launch intent can start
        // playback by itself.
        pendingAutoPlay = false;
        if (!Audioplayer_1593095999_145974c04b_PlaylistManager.hasPendingWork(this)) {
            playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Audioplayer_1593095999_145974c04b_track_types,
                    R.array.Audioplayer_1593095999_145974c04b_track_files
            );
            if (playlistExpandable) {
                needRefreshAction = true;
                // Passes 0 when track info is pending or showing, and otherwise 86400000 ms, which
                // is 24 hours. The result arrives through PlaylistManagerReceiver.
                startPlaylistLoad(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                // A playlist that cannot be expanded is built on the UI thread from the four
                // resource arrays and shown at once, with no refresh menu item.
                PlaylistExpander expander = new PlaylistExpander(this);
                expander.folder = "Audioplayer_1593095999_145974c04b/playlist_59";
                PlaylistExpander playlistExpander =
                        expander
                                .withTracks(
                                        this,
                                        R.array.Audioplayer_1593095999_145974c04b_track_files,
                                        R.array.Audioplayer_1593095999_145974c04b_track_titles,
                                        R.array.Audioplayer_1593095999_145974c04b_track_descriptions,
                                        R.array.Audioplayer_1593095999_145974c04b_track_types
                                );
                playlistExpander.source = PlaylistSource.AUTOMATIC;
                playlistExpander.shuffleMode = getShuffleMode();
                playlistExpander.repeatMode = getRepeatMode();
                playlistExpander.activityClassName = getClass().getName();

                playlist = playlistExpander.build();
                refreshPlaylistView();
            }
        } else {
            // There's a queued or running asynchronous playlist load or expansion
            if (savedInstanceState == null) {
                // A recreated screen keeps the flags restored from its saved state; only a fresh
                // start recomputes them.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(
                        this,
                        R.array.Audioplayer_1593095999_145974c04b_track_types,
                        R.array.Audioplayer_1593095999_145974c04b_track_files
                );
            }
            boolean isBusyOrQueued = Audioplayer_1593095999_145974c04b_PlaylistManager.isBusyOrQueued(this);
            // Shows the refresh animation only while the manager is actually busy or has queued
            // work.
            if (isBusyOrQueued) {
                startRefreshAnimation();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout root = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdManager.loadAds(this, root);

        // init lastRotation
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation =  display.getRotation();
        }

        // -1 asks for colors derived from the toolbar theme; onToolbarSwatchReady may apply swatch
        // colors later.
        applyThemeColors(-1);
    }

    /**
     * Creates managed dialogs. Dialog 2 inflates the track info view once and keeps it for
     * onPrepareDialog; its button and its cancel both clear showingTrackInfo so that saved state
     * does not reopen it. Dialog 3 is an indeterminate progress dialog whose cancel stops the
     * running task.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog;

        switch (id) {
            case 2: // Track info dialog
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                AlertDialog alertDialog = dialogBuilder.a(R.string.track_info_dialog_title)
                        .a(trackInfoView)
                        .a(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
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
                dialog = alertDialog;
                break;
            case 3: // Getting track info progress dialog
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            // Removing dialog 3 makes the next showDialog(3) build it again and
                            // run onPrepareDialog, which starts a fresh task.
                            removeDialog(3);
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
     * Shows share as an action item or removes it. The refresh item is kept only when
     * needRefreshAction is set; a refresh animation deferred by startRefreshAnimation starts once
     * the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (showShareItem) {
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
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            // Cleared so that startRefreshAnimation goes back to setting the deferred flag while
            // no refresh item exists.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout root = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdManager.loadAds(this, root);
    }

    /**
     * Cancels any info task and sets audioService to null, so late callbacks find no service.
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
     * Handles menu actions. Refresh saves the scroll position and re-expands the playlist. Share
     * builds listening text. Stop and the repeat items change the player. The shuffle items leave
     * handled false, so the superclass also receives them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.goto_current_track:
                // Always answers with the no current track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.share:
                String listeningText = "";
                // Share text prefers the service's now playing text, excluding the no_track
                // string, and adds the shareable uri of the playing item. Without a track it uses
                // the playlist's current item, and it finally falls back to the app title.
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        listeningText = getString(R.string.listening_to, title);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.hasShareableUri()) {
                        if (listeningText.length() > 0) {
                            listeningText += " ";
                        }
                        listeningText += audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    listeningText = getListeningText(playlist.getCurrentItem());
                }
                if (listeningText.length() == 0) {
                    String appTitle = AppLabels.getAppTitle(this, labelIndex);
                    listeningText = getString(R.string.listening_to, appTitle);
                }
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, listeningText);
                startActivity(intent);
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            case R.id.repeat_mode_single:
                // The repeat items only apply when a playlist exists; otherwise they fall through
                // to the superclass.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Stores the list scroll position for restoreListState. retainedInstance is set true in
     * onRetainCustomNonConfigurationInstance and cleared here on the next pause.
     */
    @Override
    public void onPause() {

        super.onPause();
        saveListState();
        retainedInstance = false;
    }

    /**
     * Dialog 2 copies the stored info strings into the view, hiding each section whose text is
     * empty and falling back to a no-title string. Dialog 3 starts the info task that fits the
     * item: a stream task for a new live stream, direct preparation for a stream already known to
     * lack info, an asset task for bundled files, and a file task otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2: // Track info
                if (showingTrackInfo && trackInfoView != null) {
                    // Title
                    TextView trackInfoTitleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (trackInfoTitleText != null) {
                        trackInfoTitleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0
                                ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }

                    // Artist
                    View headingView = trackInfoView.findViewById(R.id.artist_heading);
                    View lineView = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);

                    // Each section shows its heading, divider and text together, or hides all
                    // three together, so no empty heading is left on screen.
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (artistTextView != null) {
                            artistTextView.setText(trackInfoArtist);
                            artistTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (artistTextView != null) {
                            artistTextView.setVisibility(View.GONE);
                        }
                    }

                    // Album
                    headingView = trackInfoView.findViewById(R.id.album_heading);
                    lineView = trackInfoView.findViewById(R.id.album_line);
                    TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);

                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (albumTextView != null) {
                            albumTextView.setText(trackInfoAlbum);
                            albumTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (albumTextView != null) {
                            albumTextView.setVisibility(View.GONE);
                        }
                    }

                    // Year
                    headingView = trackInfoView.findViewById(R.id.year_heading);
                    lineView = trackInfoView.findViewById(R.id.year_line);
                    TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);

                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (yearTextView != null) {
                            yearTextView.setText(trackInfoYear);
                            yearTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (yearTextView != null) {
                            yearTextView.setVisibility(View.GONE);
                        }
                    }

                    // Shoutcast  data
                    headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setText(trackInfoShoutcast);
                            shoutcastTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setVisibility(View.GONE);
                        }
                    }

                    // Description
                    headingView = trackInfoView.findViewById(R.id.description_heading);
                    lineView = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);

                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (descriptionTextView != null) {
                            descriptionTextView.setText(trackInfoDescription);
                            descriptionTextView.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posted so that the scroll runs after the new description has
                                // been laid out; ScrollView clamps scrollTo to its content, so
                                // scrolling before layout could stop short.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (descriptionTextView != null) {
                            descriptionTextView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case 3: // Getting track info
                if (trackInfoItem != null) {
                    final AudioItem item = trackInfoItem;
                    // Live streams go through the lastBadHtml check; the other types always fetch.
                    if (item.trackType.isLiveStream()) {
                        if (isDifferentHtml(item.uri)) {
                            trackInfoItem = item;
                            TrackInfoTask.Listener streamListener = new TrackInfoTask.Listener() {
                                @Override
                                public void onTrackInfoReady(ShoutcastInfo info) {
                                    prepareTrackInfo(item, info);
                                }
                            };
                            StreamInfoTask streamInfoTask = new StreamInfoTask(streamListener);
                            trackInfoTask = streamInfoTask;
                            streamInfoTask.execute(new String[]{item.uri});
                        } else {
                            // The same stream already returned no info, so the dialog is filled
                            // straight away with empty Shoutcast data.
                            prepareTrackInfo(item, ShoutcastInfo.empty());
                        }
                    } else {
                        trackInfoItem = item;
                        TrackInfoTask.Listener trackInfoListener = new TrackInfoTask.Listener() {
                            @Override
                            public void onTrackInfoReady(ShoutcastInfo info) {
                                prepareTrackInfo(item, info);
                            }
                        };
                        if (item.isAsset()) {
                            AssetInfoTask assetInfoTask = new AssetInfoTask(trackInfoListener);
                            trackInfoTask = assetInfoTask;
                            try {
                                String filename = item.uri;
                                String folder = playlist != null ? playlist.folder : null;

                                // Bundled assets live under the playlist folder. An empty or null
                                // folder, or a null `playlist`, means the uri is the asset path
                                // itself.
                                String path = folder != null && !"".equals(folder) ? folder + "/" + filename : filename;
                                // openFd throws an IOException for a missing asset and for an
                                // asset stored compressed in the package; both lead to the error
                                // toast below.
                                AssetFileDescriptor afd = getAssets().openFd(path);
                                assetInfoTask.execute(new AssetFileDescriptor[] { afd });
                            } catch (IOException e) {
                                // The failure clears the task and item, then posts the toast and
                                // the dialog removal to the handler.
                                e.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Show error and finish
                                            Toast.makeText(
                                                    Audioplayer_1593095999_145974c04b.this,
                                                    getString(R.string.error_could_not_get_selected_item),
                                                    Toast.LENGTH_LONG
                                            ).show();
                                            removeDialog(3);
                                        }
                                    });
                                }
                            }
                        } else {
                            FileTrackInfoTask trackTask = new FileTrackInfoTask(trackInfoListener);
                            trackInfoTask = trackTask;
                            trackTask.execute(new String[] { item.uri });
                        }
                    }
                } else {
                    // With no item to fetch, the dialog removal and the error toast are posted so
                    // they run after this preparation returns rather than inside showDialog.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(3);

                                // Show error and finish
                                Toast.makeText(
                                        Audioplayer_1593095999_145974c04b.this,
                                        getString(R.string.error_could_not_get_selected_item),
                                        Toast.LENGTH_LONG
                                ).show();
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks the radio items that match the current modes. For example, with SEQUENTIAL stored the
     * shuffle off item is checked, and with ONE_TRACK stored the single repeat item is checked.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Set current shuffle/repeat modes for menu items
        boolean checked;
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                checked = getShuffleMode() == ShuffleMode.SEQUENTIAL;
                item = subMenu.findItem(checked ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                RepeatMode mode = getRepeatMode();
                int itemId = R.id.repeat_mode_off;
                switch (mode) {
                    case OFF:
                        itemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                item = subMenu.findItem(itemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Codes 1, 2 and 3 come from setSoundWithPermission and map to ringtone, notification and
     * alarm. An empty grant array means the request was cancelled. The pending request is cleared
     * afterwards for every request code, including codes passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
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
     * Only expandable playlists are refreshed here. An EXPANDED status expands again from
     * resources, and a SAVED status reloads the file with a one-day limit.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refreshAds();
            PlaylistStatus status =
                    Audioplayer_1593095999_145974c04b_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // 24 * 60 * 60 * 1000 is 86,400,000, which fits in an int before being widened to
                // long.
                long millis = 24 * 60 * 60 * 1000;
                startPlaylistLoad(millis);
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
     * Marks the instance as retained across a configuration change; onPause clears the mark.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {

        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the same keys that onCreate restores. The scroll offset is read from the live view
     * only while the track info dialog is showing; otherwise the previous offset is not written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save UI state changes to the savedInstanceState.
        super.onSaveInstanceState(outState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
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
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Reads the player type, binds to the audio service unless a bind is already done or pending,
     * registers each receiver once, and refreshes the seek bar. The receivers are nulled in
     * onStop, so each restart registers them again.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent serviceIntent = new Intent("com.ixlerel.dev6373.app802892.audio.action.START", null, this, AudioService.class);
            // The bind intent uses the START action with player type 0; BIND_AUTO_CREATE creates
            // the service if it is not running.
            serviceIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
            bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            final String ACTION_STATE_CHANGED = "com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED";
            final String ACTION_NOW_PLAYING_TEXT_CHANGED = "com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED";
            final String ACTION_POSITION_CHANGED = "com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED";
            final String ACTION_TRACK_CHANGED = "com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED";
            final String ACTION_ERROR = "com.ixlerel.dev6373.app802892.broadcast.ERROR";
            IntentFilter filter = new IntentFilter(ACTION_STATE_CHANGED);
            filter.addAction(ACTION_NOW_PLAYING_TEXT_CHANGED);
            filter.addAction(ACTION_POSITION_CHANGED);
            filter.addAction(ACTION_TRACK_CHANGED);
            filter.addAction(ACTION_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                // Listens for player state, now playing text, position, track change and error
                // broadcasts; the DEFAULT category is required by the filter.
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_145974c04b.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_145974c04b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_145974c04b.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_145974c04b.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_145974c04b.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Called before the connection may have arrived, so it first shows the reset state;
        // onServiceConnected refreshes it again.
        updateSeekBar();
    }

    /**
     * Saves an expandable playlist unless a save is already pending, cancels the cache task,
     * unbinds the player service, unregisters the three receivers, drops cached views and stops
     * the refresh animation.
     */
    @Override
    public void onStop() {

        super.onStop();

        if (playlistExpandable &&
                !Audioplayer_1593095999_145974c04b_PlaylistManager.isSavePending(this)) {
            savePlaylist();
        }

        if (playlistCacheTask != null) {
            playlistCacheTask.cancel(true);
            playlistCacheTask = null;
        }

        // Unbind whenever a bind was requested, pending or completed. `unbindService` throws
        // `IllegalArgumentException` for a connection that is not registered.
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
        // Dropped so the next onStart and later setters look the views up again.
        trackTitleView = null;
        seekBar = null;

        stopRefreshAnimation();
    }

    /**
     * A background swatch other than -1 colors the music controls to match the toolbar. The text
     * color is passed on, and -1 there means theme-derived icon colors.
     */
    @Override
    protected void onToolbarSwatchReady(int defaultColor, int defaultTextColor) {

        if (defaultColor != -1) {
            toolbarColor = defaultColor;
            LinearLayout musicControlsLayout = (LinearLayout)findViewById(R.id.music_controls);
            if (musicControlsLayout != null) {
                musicControlsLayout.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(defaultTextColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Registered in onStart for the ringtone service's set and error broadcasts.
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
     * Ignores every broadcast unless the service holds this screen's playlist. State changes
     * update the buttons, time, title and blinking, and redraw the list. Position, now playing
     * text and error broadcasts update the bar and the title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (!isPlayingCurrentPlaylist()) {
                return;
            }

            if ("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED".equals(action)) {
                String stateExtra = "com.ixlerel.dev6373.app802892.extra.STATE";
                String state = intent.getStringExtra(stateExtra);
                intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                // valueOf throws if the STATE extra is missing or does not name a PlaybackState
                // constant.
                switch (PlaybackState.valueOf(state)) {
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        // Preparing shows pause when this playlist is current and resets the bar
                        // and time to zero for the new track.
                        updatePlayPauseButtons(true);
                        stopBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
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
                        stopBlink();
                        // A stop clears the title to an empty string unless it already shows
                        // no_track.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // Playing refreshes the whole seek bar, which also restarts the progress
                        // ticks.
                        updateSeekBar();
                        updatePlayPauseButtons(true);
                        stopBlink();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkController != null) {
                            // Paused starts blinking the current time; any other state stops it.
                            blinkController.start();
                        }
                        break;
                    default:
                        break;
                }

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingTextExtra = "com.ixlerel.dev6373.app802892.extra.NOW_PLAYING_TEXT";
                String text = intent.getStringExtra(nowPlayingTextExtra);
                // An empty text becomes no_track. A non-empty text is blanked while the service is
                // stopped and the title is not no_track, so a stopped player does not show stale
                // track text.
                if (text != null && text.length() != 0) {
                    if (audioService != null && audioService.getPlaybackState() == PlaybackState.Stopped
                            && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = getString(R.string.no_track);
                }
                setTrackTitle(text);
            } else if ("com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.ixlerel.dev6373.app802892.broadcast.ERROR".equals(action)) {
                String messageExtra = "com.ixlerel.dev6373.app802892.extra.ERROR_MESSAGE";
                // The error message replaces the track title.
                String nowPlayingText = intent.getStringExtra(messageExtra);
                if (nowPlayingText != null) {
                    setTrackTitle(nowPlayingText);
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
     * Handles manager results. A loaded or expanded playlist replaces the current one, keeps the
     * stored modes, is synced with the service and redrawn; a load also saves it and refreshes the
     * seek bar. NOT_LOADED falls back to expanding from resources, and ERROR_EXPANDING stops the
     * animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_145974c04b.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Evaluated before the playlist is replaced, because afterwards the comparison
                // would be against the new playlist. A service with no playlist counts as playing
                // this one.
                boolean playingCurrentPlaylist = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));


                RepeatMode savedRepeatMode = getRepeatMode();
                ShuffleMode savedShuffleMode = getShuffleMode();
                Playlist newPlaylist =
                        Audioplayer_1593095999_145974c04b_PlaylistManager.getPlaylist();

                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    // The stored modes overwrite whatever modes the loaded playlist carried.
                    playlist.repeatMode = savedRepeatMode;
                    playlist.shuffleMode = savedShuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    savePlaylist();

                    // A service that was on the old playlist receives the new instance with its
                    // start position reset.
                    if (playingCurrentPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    updateSeekBar();
                    if (audioService != null) {
                        if (isPlayingCurrentPlaylist()) {
                            // A paused service on this playlist keeps the time label blinking
                            // after the swap.
                            if (audioService.getPlaybackState() == PlaybackState.Paused) {
                                if (blinkController != null) {
                                    blinkController.start();
                                }
                            }
                        }
                    }
                }
            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_145974c04b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_145974c04b.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean playingCurrentPlaylist = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                RepeatMode savedRepeatMode = getRepeatMode();
                ShuffleMode savedShuffleMode = getShuffleMode();
                Playlist newPlaylist =
                        Audioplayer_1593095999_145974c04b_PlaylistManager.getPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = savedRepeatMode;
                    playlist.shuffleMode = savedShuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (playingCurrentPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                stopRefreshAnimation();
            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_145974c04b.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_145974c04b.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusExtra = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS";
                String status = intent.getStringExtra(statusExtra);
                if (status != null) {
                    // valueOf throws for a STATUS extra that does not name a PlaylistStatus
                    // constant.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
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

    /**
     * Reconciles cache entries with the files on disk and with the player state on a background
     * thread, and returns whether anything changed so onPostExecute can redraw. doInBackground
     * dereferences activity without a check, so the field must be set before execute.
     */
    final class PlaylistCacheTask extends AsyncTask<Void, Void, Boolean> {

        Audioplayer_1593095999_145974c04b activity;

        @Override
        protected Boolean doInBackground(Void... params) {

            boolean changed = false;

            if (activity.playlist != null &&
                    activity.audioCacheService != null) {
                // Both settings are read once per run, so a settings change during the loop only
                // takes effect on the next run.
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                boolean nextAutoDownload = CacheSettings.isNextAutoDownloadEnabled();

                if (activity.audioService != null) {
                    boolean playingCurrentPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // For another playlist the empty item stands in as the current track, so no
                    // row matches it in isSameAs.
                    AudioItem currentTrack = playingCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.getCount();
                    // The loop checks isCancelled each pass, so onStop's cancel ends the scan
                    // early.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrent = item.isSameAs(currentTrack);

                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                // A cached entry whose file is missing, or any cached entry while
                                // auto download is off, has its cached flag cleared.
                                if (cacheItem.cached) {
                                    // Clean up stale items in the disk cache
                                    if (!(autoDownload && activity.isCachedFileExisting(cacheItem.fileName))) {
                                        activity.audioCacheService.setItemFlag(uri, false);
                                        changed = true;
                                    }
                                } else {
                                    // An uncached DOWNLOADED entry gets its flag back when auto
                                    // download is on and the file exists; otherwise its state
                                    // becomes NONE. Either branch counts as a change.
                                    if (cacheItem.state == CacheState.DOWNLOADED) {
                                        if (autoDownload && activity.isCachedFileExisting(cacheItem.fileName)) {
                                            // Bring back the item since its cached file exists
                                            activity.audioCacheService.setItemFlag(uri, true);
                                        } else {
                                            // Delete the item since the cached file has been deleted
                                            activity.audioCacheService.setItemState(uri, CacheState.NONE);
                                        }
                                        changed = true;
                                    }
                                }
                                CacheState state = cacheItem.state;
                                // Queued entries are queued again when next-track auto download is
                                // on, for downloadable tracks that are not live streams. Playing
                                // or streaming entries that are not the service's current track
                                // are marked STOPPED.
                                if (nextAutoDownload && state == CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.trackType.isLiveStream()) {
                                        activity.audioCacheService.queueDownload(item.uri);
                                    }
                                } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) &&
                                        (!playingCurrentPlaylist || !isCurrent)) {
                                    activity.audioCacheService.setItemState(uri, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            if (playingCurrentPlaylist && isCurrent) {
                                // Map the player state of the current track to its cache state
                                if (activity.audioService.isPlaying()) {
                                    CacheState state;
                                    if (activity.audioService.isStreaming()) {
                                        state = CacheState.STREAMING;
                                    } else {
                                        state = CacheState.PLAYING;
                                    }
                                    activity.audioCacheService.setItemState(uri, state);
                                    changed = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setItemState(uri, CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a service only the disk and flag reconciliation runs; no player
                    // states are touched.
                    int count = activity.playlist.getCount();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.cached) {
                                    // Clean up stale items in the disk cache
                                    if (!(autoDownload && activity.isCachedFileExisting(cacheItem.fileName))) {
                                        activity.audioCacheService.setItemFlag(uri, false);
                                        changed = true;
                                    }
                                } else {
                                    if (cacheItem.state == CacheState.DOWNLOADED) {
                                        if (autoDownload && activity.isCachedFileExisting(cacheItem.fileName)) {
                                            // Bring back the item since its cached file exists
                                            activity.audioCacheService.setItemFlag(uri, true);
                                        } else {
                                            // Delete the item since the cached file has been deleted
                                            activity.audioCacheService.setItemState(uri, CacheState.NONE);
                                        }
                                        changed = true;
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            return changed;
        }

        @Override
        protected void onCancelled() {
        }

        /**
         * Runs on the UI thread and redraws only when the task was not cancelled and something
         * changed.
         */
        @Override
        protected void onPostExecute(Boolean changed) {
            if (!isCancelled() && changed) {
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
