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

import com.ixlerel.dev6373.app802892.AudioService.PlaybackState;
import com.ixlerel.dev6373.app802892.Playlist.PlaylistSource;
import com.ixlerel.dev6373.app802892.Playlist.RepeatMode;
import com.ixlerel.dev6373.app802892.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

public class Audioplayer_1593095999_0ccfbdb821 extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    private static boolean enabled = true;
    /**
     * One checker shared by every instance of this screen; isParentReachable asks it with the key
     * "material".
     */
    private static ParentChecker parentChecker = new ParentChecker();
    /**
     * Decides in onCreateOptionsMenu whether the refresh item stays in the menu; it is set when
     * the playlist is expandable and is restored after recreation.
     */
    private boolean needRefreshAction;
    /**
     * Set by showRefreshAction when the refresh menu item does not exist yet, so that
     * onCreateOptionsMenu starts the progress once the item is found; hideRefreshAction clears it
     * and it is saved with the instance state.
     */
    private boolean startProgressWhenReady;

    /**
     * Looked up when first used by onCreate and updatePlayPauseButtons; updatePlayPauseButtons
     * always shows one of the two buttons and hides the other.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * The list the adapter shows. Loaded and expanded playlists replace it, and so does the
     * service's instance when both have the same origin, in which case the activity and the
     * service work on one object.
     */
    private Playlist playlist;
    /**
     * True when the track resources allow expansion through the playlist manager; onStop saves
     * only expandable playlists and onRestart reloads or re-expands only those.
     */
    private boolean playlistExpandable;
    /**
     * Set when a non-configuration instance is handed over and cleared again in onPause.
     */
    private boolean retainingInstance;
    /**
     * When true, refreshAdapter or the service connection plays track 0 and then clears it;
     * onCreate starts it as false.
     */
    private boolean reloadPending;
    /**
     * Sound type awaiting a permission answer (1 ringtone, 2 notification, 3 alarm), or -1 when
     * none. It is saved with the instance state, so a screen recreated during the system dialog
     * can still finish the request.
     */
    private int pendingRequestCode = -1;
    /**
     * Track index that goes with pendingRequestCode, or -1 when none; both are always set and
     * cleared together.
     */
    private int pendingPermissionArg = -1;
    /**
     * Read from PodcastPreferences on every onStart.
     */
    private PlayerType playerMode = PlayerType.STREAM;
    /**
     * A single Toast object reused by showToast, which only replaces its text before each show.
     */
    private Toast toast = null;

    /**
     * serviceBinding is set when bindService is called and serviceBound once the connection
     * arrives. onStart binds only when both are false, and onStop unbinds when either is true and
     * then clears both.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Set and cleared by cacheServiceConnection.
     */
    private boolean cacheBound;

    /**
     * Each sound-type context entry is added only when its flag is set; the ringtone entry also
     * needs telephony. onContextItemSelected checks the same flags before acting.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    /**
     * Taken from the binder when the connection arrives and cleared in onDestroy. Most code tests
     * it for null because it stays null until binding has completed.
     */
    private AudioService audioService;
    /**
     * When null, cache actions fall back to starting AudioCacheService with an intent that carries
     * the same data as extras.
     */
    private AudioCacheService audioCacheService;

    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;

    /**
     * Primary color from the toolbar swatch, used as the background of the music controls.
     */
    private int toolbarColor;

    /**
     * Registers and unregisters all three receivers, so only broadcasts sent through the local
     * manager reach them.
     */
    private LocalBroadcastManager broadcastManager;


    private TextView trackTitleView;
    private TextView timeCurrentView;
    private TextView timeTotalView;
    private SeekBar seekBar;

    /**
     * Found in onCreateOptionsMenu; it is null while the menu does not exist or when the refresh
     * action was removed.
     */
    private MenuItem refreshMenuItem;
    private boolean textVisible = false;
    /**
     * Created with the activity, so runnables that the info tasks post to it run together with the
     * rest of the UI code.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Last text passed to setTrackTitle. It is compared with the no_track string to decide whether
     * a title may be overwritten or cleared, and it is saved with the instance state.
     */
    private String statusText;

    /**
     * Rotation of the default display, recorded in onCreate.
     */
    private int displayRotation = -1;

    /**
     * True while the track-info dialog (id 2) is meant to be shown. It is saved with the instance
     * state, and onPrepareDialog leaves the dialog unfilled when it is false.
     */
    boolean showingTrackInfo;
    /**
     * Vertical scroll of the info dialog's content. It is saved in onSaveInstanceState and applied
     * again after the description is laid out.
     */
    int trackInfoScrollY;
    /**
     * Text for the info dialog's sections. fillTrackInfo and the tag listener fill it, and all of
     * it is saved with the instance state and restored in onCreate.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched while the progress dialog (id 3) is up. When it comes
     * back from saved state, onCreate treats track info as pending.
     */
    AudioItem gettingTrackItem;
    /**
     * Inflated view of dialog 2; onPrepareDialog fills it and onSaveInstanceState reads its scroll
     * position.
     */
    private View trackInfoView;
    /**
     * The running info task. Cancelling the progress dialog cancels it, and so does onDestroy.
     */
    TrackInfoTask trackInfoTask;

    /**
     * A stream uri equal to this value skips the stream-info task, and the info dialog then opens
     * with empty stream info.
     */
    volatile String lastBadHtml;

    /**
     * Cancelled and cleared in onStop.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Resource id passed to AppStrings.get for the share text when the built text is empty; it
     * starts at -1.
     */
    int fallbackIconRes = -1;

    /**
     * Cleared when the cache service disconnects.
     */
    private TrackInfoLoader metadataTask;

    /**
     * Tint colors for the controls; applyThemeColors replaces both from the theme or the toolbar
     * title color.
     */
    private int defaultIconColor = -536870913;
    private int activeIconColor = -536870913;

    /**
     * Track index from the launch intent's AutoPlayTrack extra, with -1 meaning none.
     * refreshAdapter or the service connection uses it once and then resets it to -1.
     */
    private int autoPlayTrack = -1;

    // toggles the current time label on every blink step
    private BlinkController blinker = new BlinkController(new Runnable() {
        @Override
        public void run() {
            // Does nothing until the current-time view has been looked up. Each run applies
            // textVisible and then flips it, so successive runs alternate between visible and
            // invisible.
            if (timeCurrentView != null) {
                if (textVisible) {
                    timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    timeCurrentView.setVisibility(View.INVISIBLE);
                }
                textVisible = !textVisible;
            }
        }
    });

    // refreshes the seek bar and current time once per second while playing
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Schedules itself again only while the service reports playing, so the
            // once-per-second loop ends by itself on pause or stop, and updateControls starts it
            // again later.
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getCurrentPosition();
                    // A position of -1 means the service has none; the label then shows 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(formatTime(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(Audioplayer_1593095999_0ccfbdb821.this.progressUpdater, 1000L);
                    }
                }
            }
        }
    };


    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Registered in onStart for the two SetRingtoneService result actions and unregistered in
     * onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // neither result needs any handling here
            if (!"com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Handles the playlist manager's broadcasts. A loaded or expanded playlist replaces the
     * current one, a missing saved playlist starts an expansion, and an expanding error stops the
     * refresh progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_0ccfbdb821.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

                // Worked out before the playlist is replaced, because afterwards the comparison
                // would be made against the new instance. It is true when the service has no
                // playlist at all or holds one with the same origin as the old list.
                final boolean wasServicePlaying = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().hasSameOrigin(playlist));
                // Read before the swap so that the new playlist takes over the current shuffle and
                // repeat settings; both getters give the stored preference first.
                final RepeatMode oldRepeatMode = getRepeatMode();
                final ShuffleMode oldShuffleMode = getShuffleMode();

                // The manager hands its result back through a static field, not through the
                // broadcast intent.
                final Playlist loadedPlaylist = Audioplayer_1593095999_0ccfbdb821_PlaylistManager.getPlaylist();

                // if a playlist has been loaded, get rid of the previous one
                if (loadedPlaylist != null) {
                    // The modes are copied as fields, so the newly loaded list is not reshuffled
                    // here.
                    playlist = loadedPlaylist;
                    playlist.repeatMode = oldRepeatMode;
                    playlist.shuffleMode = oldShuffleMode;
                    // re-sync the audio service's playlist with what we just loaded
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    updateModeIndicators();
                    // schedule a background save of the newly loaded playlist
                    savePlaylist();

                    // set the audio service's playlist
                    if (wasServicePlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                    // Updates the seek bar, time labels and buttons for the new list.
                    updateControls();

                    // When the service is paused on this playlist the current time blinks, as it
                    // does after a Paused broadcast.
                    if (audioService != null && isCurrentPlaying()) {
                        if (audioService.getState() == PlaybackState.Paused) {
                            if (blinker != null) {
                                blinker.start();
                            }
                        }
                    }
                }

            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_0ccfbdb821.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // no saved playlist found - expand one!
                expandPlaylist();
            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_0ccfbdb821.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

                // Same swap as for a loaded playlist, except that nothing is saved here
                // (expandPlaylist already asked the manager to save after expanding) and the
                // controls are not updated.
                final boolean wasServicePlaying = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().hasSameOrigin(playlist));
                final RepeatMode oldRepeatMode = getRepeatMode();
                final ShuffleMode oldShuffleMode = getShuffleMode();

                // if a playlist has been loaded, get rid of the previous one
                final Playlist loadedPlaylist = Audioplayer_1593095999_0ccfbdb821_PlaylistManager.getPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = oldRepeatMode;
                    playlist.shuffleMode = oldShuffleMode;
                    // re-sync the audio service's playlist with what we just loaded
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    updateModeIndicators();

                    // set the audio service's playlist
                    if (wasServicePlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                }

                // Runs whether or not the manager returned a playlist, so the refresh progress
                // always stops on PLAYLIST_EXPANDED.
                hideRefreshAction();

            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_0ccfbdb821.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // nothing to do when the playlist has been saved
            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_0ccfbdb821.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status travels as the name of a PlaylistStatus constant.
                String statusName = intent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    // Only ERROR_EXPANDING changes the UI; other error statuses leave the refresh
                    // progress as it is.
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshAction();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Builds share text from an item: the title, then artist, album and year in parentheses,
     * comma-separated and skipping empty parts, then the uri for web items. For example, title
     * "Song", artist "A" and year "2001" give "Song (A, 2001)", and a title alone stays "Song". An
     * item without a title uses its uri. The result always goes through the listening_to string,
     * with an empty argument for a null item.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlaying = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Parentheses are added only when at least one of artist, album or year is
                // non-empty; album "B" alone gives "Song (B)".
                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasAlbum) {
                        title += album;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }
                // A web item also carries its address after one space; the title is non-empty at
                // this point.
                if (item.isWebUrl()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.uri;
                }
                nowPlaying = title;
            } else {
                // An untitled item falls back to its uri, or to an empty argument when it has
                // none.
                if (item.uri != null && item.uri.length() > 0) {
                    nowPlaying = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Sets the sound for a track once permission to write external storage is granted. type is 1,
     * 2 or 3 for ringtone, notification or alarm and also serves as the permission request code,
     * so onRequestPermissionsResult can map the answer back to a sound type. The pending fields
     * are stored first so they outlast the dialog, the request and any recreation.
     */
    private void setSoundWithPermission(int type, int trackIndex) {
        pendingRequestCode = type;
        pendingPermissionArg = trackIndex;
        if (ContextCompat.checkSelfPermission(Audioplayer_1593095999_0ccfbdb821.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When a rationale is due, the request is made only after the user confirms; declining
            // or cancelling clears the pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(Audioplayer_1593095999_0ccfbdb821.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show confirm dialog
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        final String[] permissionArray = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                        // The request code comes from the pending field, which
                                        // holds type unless it has been cleared in the meantime.
                                        ActivityCompat.requestPermissions(Audioplayer_1593095999_0ccfbdb821.this,
                                                permissionArray,
                                                pendingRequestCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingRequestCode = -1;
                                        pendingPermissionArg = -1;
                                        break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingPermissionArg = -1;
                            }
                        });
            } else {
                // No rationale needed: ask at once with type as the request code.
                final String[] permissionArray = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(this, permissionArray, type);
            }
        } else {
            // Permission is already granted, so the sound is set right away; a type outside 1 to 3
            // sets nothing but still clears the pending fields.
            switch (type) {
                case 1:
                    setRingtoneForItem(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setRingtoneForItem(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setRingtoneForItem(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;

            }
            pendingRequestCode = -1;
            pendingPermissionArg = -1;
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, which is the same file
     * expandPlaylist and savePlaylist write. maxAgeMillis travels as the maximum-age extra, and
     * the answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis) {
        // schedule a background load of the saved playlist
        Intent intent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_0ccfbdb821.PlaylistManager.action.LOAD", null, this, Audioplayer_1593095999_0ccfbdb821_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", "Audioplayer_1593095999_0ccfbdb821_playlist.json");
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Called by the stream-info listener with the fetched info. The task fields are cleared at
     * once; the dialog swap then runs on mainHandler.
     */
    private void showTrackInfo(final AudioItem gettingItem, final ShoutcastInfo shoutcastInfo) {
        trackInfoTask = null;
        gettingTrackItem = null;
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The progress dialog is removed rather than dismissed, so onCreateDialog
                    // builds it anew the next time.
                    removeDialog(3);

                    // generate track info data
                    fillTrackInfo(gettingItem, shoutcastInfo);
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(2);
                    isNewBadHtml(gettingItem.uri);
                }
            });
        }
    }

    /**
     * Fills the info dialog fields from an item and optional stream info. With real info, the
     * stream's song title follows the item title after a blank line, and a five-line block is
     * built with status, current and unique listeners, peak, maximum and bitrate. Otherwise only
     * the item title is used. Artist, album and year are always reset to empty, so the tag
     * listener sets them after this call.
     */
    private void fillTrackInfo(AudioItem item, ShoutcastInfo shoutcastInfo) {
        String shoutcastText;
        // Compared by reference with the result of ShoutcastInfo.empty(), so only null and that
        // exact instance count as no info.
        if (shoutcastInfo != null && shoutcastInfo != ShoutcastInfo.empty()) {
            final String newline = System.getProperty("line.separator");
            if (shoutcastInfo.getSongTitle().length() > 0) {
                trackInfoTitle = item.title + newline + newline + shoutcastInfo.getSongTitle();
            } else {
                trackInfoTitle = item.title;
            }
            // A status of 0 selects the offline text and any other value the online text.
            shoutcastText = getString(shoutcastInfo.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newline +
                    getString(R.string.metadata_current_listeners, shoutcastInfo.currentListeners, shoutcastInfo.uniqueListeners) + newline +
                    getString(R.string.metadata_peak_listeners, shoutcastInfo.peakListeners) + newline +
                    getString(R.string.metadata_max_listeners, shoutcastInfo.maxListeners) + newline +
                    getString(R.string.metadata_bitrate, shoutcastInfo.bitrate);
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
     * Applies a shuffle mode to the activity's playlist and to the service's playlist, updates the
     * indicator, stores the mode name under PLAYLIST_MODE and shows the notice when one is given.
     * A null or empty notice, as the options menu passes, shows no toast.
     */
    private void setShuffleMode(ShuffleMode mode, String notice) {
        final Playlist audioPlaylist = playlist;
        if (audioPlaylist != null) {
            audioPlaylist.shuffleMode = mode;
            // Switching to SHUFFLE reshuffles every time, even when shuffle was already on;
            // SEQUENTIAL only changes the field.
            if (mode == ShuffleMode.SHUFFLE) {
                audioPlaylist.shuffle();
            }
        }

        final AudioService svc = audioService;
        final Playlist servicePlaylist = svc != null ? svc.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == ShuffleMode.SHUFFLE) {
                // The service's list is shuffled only when it does not already share the activity
                // list's order, and always when there is no activity list to compare with.
                boolean needsShuffle = audioPlaylist != null ? !servicePlaylist.sharesShuffleOrder(audioPlaylist) : true;
                if (needsShuffle) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);

        // commit writes the value before returning, so the getters read the new mode at once.
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                String value = mode.name();
                editor.putString("PLAYLIST_MODE", value);
                editor.commit();
            }
        }

        if (notice != null && notice.length() > 0) {
            showToast(notice);
        }
    }

    /**
     * Sets the shuffle indicator's icon and tint from the mode. SEQUENTIAL resets the icon and
     * uses activeIconColor, SHUFFLE keeps the current icon and uses defaultIconColor, and any
     * other mode resets the icon with the active tint and returns early.
     */
    private void updateShuffleIndicator(ShuffleMode mode) {

        ImageButton imageView = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            int activeColor = defaultIconColor;
            // The tint picked in the switch is applied after it, except on the default path, which
            // applies its own tint and returns.
            switch (mode) {
                case SEQUENTIAL:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    activeColor = activeIconColor;
                    break;
                case SHUFFLE:
                    activeColor = defaultIconColor;
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageView.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Sets the repeat mode on the service, the activity's playlist and the indicator, stores the
     * name under REPEAT_MODE and shows the notice when one is given. The service is told through
     * its own setRepeatMode, not through a playlist field.
     */
    private void setRepeatMode(RepeatMode mode, String notice) {
        final AudioService svc = audioService;
        if (svc != null) {
            // With no bound service, only the local playlist and the stored preference change; the
            // service picks the mode up later through getRepeatMode when needed.
            svc.setRepeatMode(mode);
        }
        final Playlist audioPlaylist = playlist;
        if (audioPlaylist != null) {
            audioPlaylist.repeatMode = mode;
        }
        updateRepeatIndicator(mode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                String value = mode.name();
                editor.putString("REPEAT_MODE", value);
                editor.commit();
            }
        }

        if (notice != null && notice.length() > 0) {
            showToast(notice);
        }
    }

    /**
     * Sets the repeat indicator's icon and tint from the mode. OFF uses the plain repeat icon with
     * the active tint, ONE_TRACK the repeat-one icon with the default tint, and ALL_TRACKS the
     * plain icon with a colorPrimary filter that the default tint applied after the switch then
     * replaces.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            int activeColor = defaultIconColor;
            // Only the default path returns early; the three known modes all end at the
            // setColorFilter call below.
            switch (mode) {
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    activeColor = activeIconColor;
                    break;
                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    activeColor = defaultIconColor;
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    activeColor = defaultIconColor;
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Reads both modes through the preference-first getters, so the indicators match the stored
     * settings after a playlist swap or a service connection.
     */
    private void updateModeIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Every caller passes one click listener that branches on which, plus a cancel listener; both
     * clear the pending permission state on anything but the positive choice.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener,
                                   DialogInterface.OnCancelListener onCancelListener) {
        android.support.v7.app.c.a_2 builder = new android.support.v7.app.c.a_2(this);
        builder.b(message)
                .a(onClickListener)
                .b(onClickListener)
                .a(onCancelListener);
        builder.c().show();
    }

    /**
     * Shows pause and hides play only when playingMode is true and the service is running this
     * playlist; in every other case play is shown.
     */
    private void updatePlayPauseButtons(boolean playingMode) {
        // A playing service on another screen's playlist still shows the play button here.
        boolean on = playingMode && isCurrentPlaying();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (on) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (on) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the name is non-empty and a file exists at the
     * path the service gives for that name.
     */
    private boolean isCachedFileAvailable(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getCachedFilePath(fileName)).exists();
    }

    /**
     * True for a non-null value that differs from lastBadHtml; a null uri never counts as new.
     */
    private boolean isNewBadHtml(String newValue) {
        return newValue != null && !(newValue.equals(lastBadHtml));
    }

    /**
     * Formats milliseconds through TimeFormatter for the time labels and the seek listener.
     */
    private static String formatTime(int millis) {
        return TimeFormatter.format(millis);
    }

    /**
     * Before Build.VERSION_CODES.M writing system settings counts as granted; from M on,
     * Settings.System.canWrite decides.
     */
    private boolean canWriteSettings() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite(this);
        }
        return result;
    }

    /**
     * Stores the pending type and track, then asks the user to open the system screen for
     * write-settings access for this package. That screen is started with request code 50, which
     * onActivityResult checks before going on to the storage permission step.
     */
    private void requestSettingsPermission(int type, int trackIndex) {
        pendingRequestCode = type;
        pendingPermissionArg = trackIndex;

        // Declining or cancelling the dialog clears the pending request, so a later result with
        // code 50 does nothing.
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev6373.app802892"));
                                startActivityForResult(intent, 50);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingPermissionArg = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingPermissionArg = -1;
                    }
                });
    }

    // makes the service's playlist follow the given one, keeping the current track where possible
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Makes the service play from newPlaylist while keeping the current track where possible.
        // It returns without touching the service when the service's list neither matches playlist
        // nor shares newPlaylist's origin. A service without a playlist simply receives
        // newPlaylist. In every other case newPlaylist takes the service's playback state and
        // replaces the service's list, with the resume position reset to 0.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareSync();
                // When the service's list matches the activity's playlist, which callers have just
                // set to newPlaylist, no index search is done and only the state is copied.
                if (!servicePlaylist.matches((Object) playlist)) {
                    if (!servicePlaylist.hasSameOrigin(newPlaylist)) {
                        return;
                    }
                    // The service list's index is kept only while it still points at the item the
                    // service is playing.
                    int index = servicePlaylist.getCurrentIndex();
                    // Example: index 4 no longer holds the playing item, and that item sits at 2
                    // in newPlaylist, so index becomes 2; when neither the item nor its uri is
                    // found, or nothing is playing, index ends as -1.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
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
                    // Only a valid index is applied, so -1 leaves newPlaylist's own current index
                    // as it is.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copied whether or not an index was carried over, so the new list shows the same
                // playing, paused or stopped state.
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.resumePosition = 0;
        }
    }

    /**
     * A device counts as having telephony unless the manager reports PHONE_TYPE_NONE; a missing
     * manager also counts as telephony.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Only the MEDIA_MOUNTED state counts; read-only and other states count as not mounted.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Null or empty messages are ignored.
     */
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            // Created with empty text once and reused for every message.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Looked up when first used, since the view may not exist when the method is first called.
     */
    private void setTotalTimeText(String text) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(text);
        }
    }

    /**
     * Works out the two tint colors and applies them to the controls. An argument of -1 means no
     * title color was given: the default then becomes the contrast color of the toolbar theme's
     * color when that theme attribute is set, and otherwise stays as it was. Any other value
     * becomes the default directly.
     */
    private void applyThemeColors(int defautTextColor) {
        int color, themeId;

        // onCreate passes -1; onToolbarSwatchReady passes the swatch's title color, which may also
        // be -1.
        if (defautTextColor == -1) {
            final int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                color = ThemeUtils.getThemeColor(this, toolbarTheme);
                color = ThemeUtils.getContrastColor(color);
                defaultIconColor = color;
            }
        } else {
            defaultIconColor = defautTextColor;
        }

        // The active color starts equal to the default and becomes the toolbar color muted against
        // the default when a toolbar theme exists.
        activeIconColor = defaultIconColor;
        themeId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            color = ThemeUtils.getThemeColor(this, themeId);
            activeIconColor = ThemeUtils.getMutedColor(color, defaultIconColor);
        }

        // Play, pause, prev, next and the time labels take the default color; only the shuffle and
        // repeat indicators take the active color.
        final int dc = defaultIconColor;
        final int ac = activeIconColor;

        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(dc, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(dc, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(defaultIconColor);
        }

        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(defaultIconColor);
        }

        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(dc, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(dc, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(ac, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(ac, PorterDuff.Mode.SRC_IN);
        }

        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(defaultIconColor);
        }
    }

    /**
     * Hands a track to SetRingtoneService after checking, in order, that external storage is
     * mounted, that a playlist exists, that the position holds an item, that the item is not a
     * live stream and, for ringtones, that the device has telephony. Each failed check shows a
     * long toast instead and stops. kind is a RingtoneManager TYPE constant, and the playlist
     * folder is sent along with the item.
     */
    private void setRingtoneForItem(int position, int kind) {
        final boolean media = isExternalStorageMounted();
        if (media) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (item != null) {
                    // a live stream can't be used as a ringtone, notification or alarm sound
                    if (item.type.isLiveStream()) {
                        Toast.makeText(Audioplayer_1593095999_0ccfbdb821.this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(kind)), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Notification and alarm sounds are still allowed on a device without
                    // telephony.
                    if (!hasTelephony() && kind == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(Audioplayer_1593095999_0ccfbdb821.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The result comes back as a RINGTONE_SET or ERROR broadcast, which
                    // SetRingtoneReceiver receives.
                    Intent intent = new Intent(Audioplayer_1593095999_0ccfbdb821.this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_TYPE", kind);
                    startService(intent);
                } else {
                    Toast.makeText(Audioplayer_1593095999_0ccfbdb821.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Audioplayer_1593095999_0ccfbdb821.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(Audioplayer_1593095999_0ccfbdb821.this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(kind)), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Looked up when first used; the blinker and showCurrentTimeLabel only act once this lookup
     * has happened.
     */
    private void setCurrentTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Starts a track. The playlist's current index is moved first; then, if the adapter yields an
     * item and the service is bound, the service gets the playlist with resume position and
     * auto-resume reset and is sent the play action with the track index.
     */
    private void playTrack(int trackIndex) {
        // set the playlist's current track index
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        // get selected audio item
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // The adapter set by refreshAdapter is always a PlaylistAdapter.
        PlaylistAdapter playlistAdapter = adapter != null ? ((PlaylistAdapter) adapter) : null;
        AudioItem item = playlistAdapter != null ? (AudioItem) playlistAdapter.getItem(trackIndex) : null;

        // Without both an item and a service nothing is started, though the playlist index has
        // already moved.
        if (item != null && audioService != null) {
            // update service's playlist
            audioService.setPlaylist(playlist);
            audioService.resumePosition = 0;
            audioService.setResumeOnStart(false);

            // start service
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", trackIndex);
            startService(intent);

            // Dropping the reference makes setTrackTitle look the view up again.
            trackTitleView = null;

            // bind service if not yet done
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                // update UI controls
                updateControls();
            }
        }
    }

    /**
     * Row clicks from the adapter play the tapped track.
     */
    @Override
    public void onItemClick(int position) {
        // Negative positions are ignored.
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * The group id selects the action in onContextItemSelected and the item id carries the track
     * position: 6 track info, 1 ringtone, 2 notification sound, 3 alarm sound, 4 share. Invalid
     * positions get no entries at all.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry needs both its flag and telephony, matching the check
            // setRingtoneForItem makes later.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1593095999_0ccfbdb821_activity_title);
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
     * Reads the parent class names from a string-array resource.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Delegates to the shared checker with the key "material".
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Yields "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts. Any other value throws
     * IllegalArgumentException, so callers must pass one of the three types.
     */
    private String getSoundTypeName(int type) {
        String name;

        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
        return name;
    }

    /**
     * Records the text in statusText even when the view cannot be found yet, so later comparisons
     * and the saved state still see it.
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

    // Playlist Expander

    private void expandPlaylist() {
        // schedule a background expansion of the audio folder
        Intent intent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_0ccfbdb821.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1593095999_0ccfbdb821_PlaylistManager.class);
        // A playlist built from an expander with path, source, modes and owner but no added tracks
        // is published through the manager's static slot before the service starts.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.path = "Audioplayer_1593095999_0ccfbdb821/playlist_63";
        expander.source = PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerClassName = getClass().getName();
        // The intent names the four track resource arrays and the JSON file and asks the manager
        // to save the result; the reply arrives as PLAYLIST_EXPANDED or an ERROR with status
        // ERROR_EXPANDING.
        Audioplayer_1593095999_0ccfbdb821_PlaylistManager.setPlaylist(expander.build());
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1593095999_0ccfbdb821_track_files);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1593095999_0ccfbdb821_track_titles);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1593095999_0ccfbdb821_track_descriptions);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1593095999_0ccfbdb821_track_types);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", "Audioplayer_1593095999_0ccfbdb821_playlist.json");
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);

        // show progress on the "refresh" menu item
        showRefreshAction();
    }

    /**
     * Puts playlist into the list: the adapter is created on the first call and otherwise given
     * the new playlist, and then the saved scroll position is restored. With a playlist and a
     * service it handles autoPlayTrack first, else reloadPending, and clears reloadPending
     * afterwards; with neither request it returns without touching it.
     */
    private void refreshAdapter() {
        if (recyclerView == null) {
            return;
        }
        // The adapter receives this activity as its item-click and context-menu listener.
        if (recyclerView.getAdapter() == null) {
            // set adapter
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audioplayer_1593095999_0ccfbdb821));
        } else {
            // get current playlist
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreScrollPosition();

        // Without a service, both requests wait for the service connection, which handles them
        // too.
        if (playlist != null && audioService != null) {
            // perform auto-play of a specific track if needed
            if (autoPlayTrack >= 0) {
                final boolean wasServicePlaying = playlist.hasSameOrigin(audioService.getPlaylist());
                // && binds tighter than ||: play when the service is stopped, or when it is paused
                // on a playlist of another origin, so a paused track from this list is not
                // restarted.
                if (audioService.isStopped() || audioService.isPaused() && !wasServicePlaying) {
                    playTrack(autoPlayTrack);
                }
                // autoPlayTrack is used only once, even when nothing was played.
                autoPlayTrack = -1;

            } else if (reloadPending) {
                // Same check as above; track 0 is played on reload.
                final boolean wasServicePlaying = playlist.hasSameOrigin(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !wasServicePlaying) {
                    playTrack(0);
                }
            } else {
                // Neither request is pending, so reloadPending keeps its value.
                return;
            }
            reloadPending = false;
        }
    }

    // Preferences

    private SharedPreferences getPrefs() {
        // Named preference file that holds REPEAT_MODE and PLAYLIST_MODE.
        return getSharedPreferences("com.ixlerel.dev6373.app802892.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * The stored preference wins. loadRepeatPref gives OFF when nothing is stored, so the playlist
     * and service fallbacks only apply when no preferences object is returned.
     */
    private RepeatMode getRepeatMode() {
        RepeatMode value = loadRepeatPref();
        if (value == null) {
            if (playlist != null) {
                value = playlist.repeatMode;
            } else if (audioService != null) {
                value = audioService.getRepeatMode();
            } else {
                value = RepeatMode.OFF;
            }
        }
        return value;
    }

    /**
     * Same order as getRepeatMode: preference, then playlist, then service, then SEQUENTIAL, with
     * SEQUENTIAL also being what an empty preference gives.
     */
    private ShuffleMode getShuffleMode() {
        ShuffleMode value = loadShufflePref();
        if (value == null) {
            if (playlist != null) {
                value = playlist.shuffleMode;
            } else if (audioService != null) {
                value = audioService.getShuffleMode();
            } else {
                value = ShuffleMode.SEQUENTIAL;
            }
        }
        return value;
    }

    /**
     * Returns null only when there is no preferences object.
     */
    private RepeatMode loadRepeatPref() {
        RepeatMode value = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // An unknown stored name makes valueOf throw IllegalArgumentException.
            value = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        return value;
    }

    private ShuffleMode loadShufflePref() {
        ShuffleMode value = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            value = ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
        }
        return value;
    }

    /**
     * Uses the activity's own preferences from getPreferences, separate from getPrefs; listIndex
     * defaults to the top row.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the list position, the playlist's state name and its current index in the activity's
     * preferences; it is called from onPause and before a refresh.
     */
    private void saveListState() {
        if (layoutManager != null) {
            // When no row is fully visible the result is -1, which is stored as 0.
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) {
                index = 0;
            }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * True when the service holds a playlist with the same origin as ours, whatever its playback
     * state. Receivers, controls and prev/next all use it to decide whether the service's state
     * belongs to this screen.
     */
    private boolean isCurrentPlaying() {
        return (audioService != null && playlist != null && playlist.hasSameOrigin(audioService.getPlaylist()));
    }

    /**
     * When the refresh item exists the progress starts now and nothing is remembered; otherwise
     * the request waits for onCreateOptionsMenu.
     */
    private void showRefreshAction() {
        boolean pending;
        if (refreshMenuItem != null) {
            android.support.v4.view.g.b(refreshMenuItem);
            pending = false;
        } else {
            // the menu item isn't there yet, start once the menu is created
            pending = true;
        }
        startProgressWhenReady = pending;
    }

    /**
     * Also drops a start that is still waiting, so a menu created later does not show progress.
     */
    private void hideRefreshAction() {
        if (refreshMenuItem != null) {
            android.support.v4.view.g.a(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Builds the seek bar, labels and buttons from the service. When the service is running this
     * playlist, seeking is enabled and, with a loaded track, the position and duration are shown
     * and the progress loop starts while playing. In every other case the controls are reset to an
     * idle state that shows no_track, and the list is redrawn.
     */
    private void updateControls() {
        // Looked up on every call because onStop clears seekBar.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isCurrentPlaying()) {
                seekBar.setEnabled(true);
                if (audioService.isTrackLoaded()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is replaced only when none has been shown or no_track is showing,
                    // so an error text set by AudioServiceReceiver stays.
                    if (trackTitleView == null || statusText == null
                            || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getCurrentPosition();
                    String positionText;
                    // -1 means no position; the bar and label then start from zero, and the
                    // duration does the same below.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        positionText = TimeFormatter.format(position);
                    } else {
                        seekBar.setProgress(0);
                        positionText = "0:00";
                    }
                    setCurrentTimeText(positionText);
                    int duration = audioService.getDuration();
                    setTotalTimeText(duration != -1 ? TimeFormatter.format(duration) : "0:00");
                    // Starts the once-per-second progressUpdater loop, which stops by itself when
                    // playback stops.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // Only moves made by the user are forwarded; the service seeks only while it is
                // running this playlist, but the label follows the thumb in both cases.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isCurrentPlaying()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTimeText(formatTime(progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar bar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar bar) {
                    }
                });
                updatePlayPauseButtons(audioService.isPlaying());
                return;
            }
            // Idle state: seeking disabled, times at 0:00, play shown and the label no longer
            // blinking.
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTimeText("0:00");
            setTotalTimeText("0:00");
            setTrackTitle(getString(R.string.no_track));
            showCurrentTimeLabel();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * On connection the controls are updated, the blink is restarted when paused, and the
     * playlists are reconciled. A service with no playlist or an empty one gets ours; a service
     * playlist with the same origin replaces ours and the adapter's, so both share one instance. A
     * pending auto-play or reload is then run, which refreshAdapter cannot do before the service
     * exists.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            // The binder carries the service in its serviceRef; this cast assumes the bound
            // service is an AudioService.
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;

            // Runs before the playlists are reconciled, so it compares origins with the list the
            // activity held so far.
            updateControls();

            if (audioService != null && isCurrentPlaying()) {
                if (audioService.getState() == PlaybackState.Paused) {
                    if (blinker != null) {
                        blinker.start();
                    }
                }
            }

            // Playlist reconciliation needs both sides; without a local playlist the service's
            // list is left as it is.
            if (playlist != null && audioService != null) {
                // attempt to recover service's playlist
                Playlist servicePlaylist = audioService.getPlaylist();

                // if service's playlist wasn't restored, use the current one!
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    // set the audio service's playlist
                    audioService.setPlaylist(playlist);
                    audioService.resumePosition = 0;
                    audioService.setResumeOnStart(false);
                } else {
                    // use the service's playlist instance if it has the same origin as ours
                    if (playlist.hasSameOrigin(servicePlaylist)) {
                        playlist = servicePlaylist;

                        audioService.resumePosition = 0;
                        audioService.setResumeOnStart(false);

                        // update adapter's playlist instance reference
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }

                // Unlike refreshAdapter, this plays without checking whether the service is
                // already playing something.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    reloadPending = false;
                } else if (reloadPending) {
                    playTrack(0);
                    reloadPending = false;
                }
            }

            updateModeIndicators();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag changes; audioService keeps its reference until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * Connection for the cache service; on connect it sets audio_cache.dat as the current file and
     * asks the service to merge and delete this screen's own cache file.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;

            // audio_cache.dat becomes the current cache file before the screen-specific file is
            // merged in.
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.mergeAndDeleteCache("Audioplayer_1593095999_0ccfbdb821_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Clears metadataTask along with the flag.
            cacheBound = false;
            metadataTask = null;
        }
    };

    // Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the controls and the list, restores saved fields, and then either starts loading
        // a saved playlist, builds the playlist directly from resources, or, while the manager is
        // busy, only restores the refresh indicator. Theme colors are applied last, once all views
        // exist.
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        // add our music controls layout
        setToolbarTitle(R.string.Audioplayer_1593095999_0ccfbdb821_activity_title);
        // The music controls are inflated into the stub.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID makes the inflated root keep its own id instead of getting the stub's.
            stub.setInflatedId(View.NO_ID);
            View view = stub.inflate();
            if (view == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Each control sends its clicks to onClick, which tells them apart by view id.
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

        // Setup RecyclerView
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // The layout manager is kept in a field for saveListState and restoreScrollPosition.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // True when the saved state had the info dialog showing or a fetch in progress; it makes
        // the playlist load below use a maximum age of 0.
        boolean trackInfoPending;
        // All saved fields written by onSaveInstanceState are read back here.
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            gettingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved item means a fetch was interrupted; onPrepareDialog starts it again for this
            // item when dialog 3 is shown.
            if (gettingTrackItem != null) {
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
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
            pendingRequestCode = savedInstanceState.getInt("PendingRequestCode", -1);
            pendingPermissionArg = savedInstanceState.getInt("PendingPermissionArg", -1);
        } else {
            trackInfoPending = false;
        }

        // The intent extras are read only on a fresh start.
        final Intent intent = getIntent();
        if (intent != null && savedInstanceState == null) {
            // -1 when the extra is absent. A recreated screen does not start it again.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        // Reload on start is never requested here; only autoPlayTrack can cause playback.
        reloadPending = false;

        // While the playlist manager is already working, no new load or build is started.
        if (!Audioplayer_1593095999_0ccfbdb821_PlaylistManager.isBusy(this)) {
            // Expandable playlists go through the manager; the others are built here from resource
            // arrays.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1593095999_0ccfbdb821_track_types, R.array.Audioplayer_1593095999_0ccfbdb821_track_files);
            if (playlistExpandable) {
                // we need to show refresh action
                needRefreshAction = true;

                // schedule a background load of the saved playlist
                long maxAge = (!showingTrackInfo && !trackInfoPending) ? 86400000L : 0L;
                // 86400000 ms is 24 hours; 0 is passed when track info was showing or pending.
                loadPlaylist(maxAge);
            } else {
                // populate playlist and show on list
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.path = "Audioplayer_1593095999_0ccfbdb821/playlist_63";
                // Tracks come straight from the four resource arrays, so no manager round trip is
                // needed for a playlist that is not expandable.
                Playlist.PlaylistExpander filledExpander = expander
                        .addTracks(this, R.array.Audioplayer_1593095999_0ccfbdb821_track_files, R.array.Audioplayer_1593095999_0ccfbdb821_track_titles,
                                R.array.Audioplayer_1593095999_0ccfbdb821_track_descriptions, R.array.Audioplayer_1593095999_0ccfbdb821_track_types);
                filledExpander.source = PlaylistSource.AUTOMATIC;
                filledExpander.shuffleMode = getShuffleMode();
                filledExpander.repeatMode = getRepeatMode();
                filledExpander.ownerClassName = getClass().getName();
                playlist = filledExpander.build();
                refreshAdapter();
            }
        } else {

            // Only a fresh start works out expandability again; after recreation the saved flags
            // are kept.
            if (savedInstanceState == null) {
                // show refresh action
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1593095999_0ccfbdb821_track_types, R.array.Audioplayer_1593095999_0ccfbdb821_track_files);
                needRefreshAction = playlistExpandable;
            }

            // Shows progress again for an expansion that is still running.
            final boolean isExpanding = Audioplayer_1593095999_0ccfbdb821_PlaylistManager.isExpanding(this);
            if (isExpanding) {
                // update UI
                showRefreshAction();
            }
        }

        // The hardware volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The banner goes into contentAdLayout; onDelayedAdLoad loads it again into the same
        // layout.
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // Records the default display's rotation.
        final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // Apply theme colors to dynamic views
        applyThemeColors(-1);
    }

    @Override
    public void onDestroy() {

        // Cancels a running info task with interruption allowed and drops the service reference;
        // unbinding already happened in onStop.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        // Dropping the item keeps the progress dialog from restarting a fetch for it.
        gettingTrackItem = null;

        audioService = null;

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves track-info state, the info dialog's scroll when it is shown, the refresh flags,
        // the status text and any pending permission request, which onCreate restores.
        super.onSaveInstanceState(outState);

        // Written only while a fetch is in progress; onCreate reads a missing item as null.
        if (gettingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll is read from the live dialog view only while it is shown; otherwise the key
        // is left out and onCreate restores 0.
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
        outState.putInt("PendingRequestCode", pendingRequestCode);
        outState.putInt("PendingPermissionArg", pendingPermissionArg);
    }

    @Override
    public void onStop() {
        // Saves an expandable playlist the manager has not saved, cancels cache sync, unbinds,
        // unregisters the receivers and forgets views that are looked up again later.
        super.onStop();

        // Only expandable playlists are written to the JSON file.
        if (playlistExpandable) {
            if (!Audioplayer_1593095999_0ccfbdb821_PlaylistManager.isSaved(this)) {
                savePlaylist();
            }
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // A bind still in progress is also undone, so a connection arriving after onStop does not
        // stay bound.
        if (serviceBound || serviceBinding) {
            unbindService(audioServiceConnection);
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

        // updateControls and setTrackTitle look these up again after the next start.
        trackTitleView = null;
        seekBar = null;

        hideRefreshAction();
    }

    @Override
    public void onPause() {
        // Saves the scroll position and playlist state each time the screen leaves the foreground.
        super.onPause();

        saveListState();

        // Cleared after any pause; only onRetainCustomNonConfigurationInstance sets it.
        retainingInstance = false;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the screen is handing over a non-configuration instance.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 50 comes from the write-settings screen opened by requestSettingsPermission. The
        // permission is checked again because the screen's result code does not say whether access
        // was granted.
        if (requestCode == 50) {
            final boolean hasPermission = canWriteSettings();
            if (hasPermission) {
                // When granted and a request is pending, the flow goes on to the storage
                // permission step with the same type and track.
                if (pendingRequestCode != -1 && pendingPermissionArg != -1) {
                    setSoundWithPermission(pendingRequestCode, pendingPermissionArg);
                }
            } else {
                pendingRequestCode = -1;
                pendingPermissionArg = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Play hands the playlist to the service and starts its current index, or 0 without a
        // playlist. Prev and next go through the service only when it is running this playlist;
        // otherwise they move the playlist's own index and redraw the list. The shuffle indicator
        // toggles, and the repeat indicator cycles OFF, ONE_TRACK, ALL_TRACKS with a toast for
        // each.
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.resumePosition = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // The current index can be -1 when nothing has been picked yet; the service
                    // receives it as it is.
                    intent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // Within this playlist the service moves to the previous track itself; returning
                // skips the toast below.
                if (isCurrentPlaying()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                    return;
                }
                // Without a service playing this list, only the highlighted row moves and nothing
                // plays.
                if (playlist != null) {
                    playlist.movePrevious();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if (id == R.id.next) {
                if (isCurrentPlaying()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                    return;
                }
                if (playlist != null) {
                    playlist.moveNext(Playlist.AdvanceType.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if (id == R.id.indicator_shuffle) {
                // Any mode other than SEQUENTIAL turns shuffle off.
                if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    return;
                }
                setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            } else if (id == R.id.indicator_repeat) {
                // The cycle runs OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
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
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The player type is read again on every start.
        playerMode = PodcastPreferences.getPlayerType(this);

        // Binds with the START action unless a bind is already done or pending; the connection
        // callback finishes the setup.
        if (!(serviceBound || serviceBinding)) {
            serviceBinding = true;

            final Intent intent = new Intent("com.ixlerel.dev6373.app802892.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only when onStop has cleared it, so repeated starts never
        // register twice.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_0ccfbdb821.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_0ccfbdb821.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_0ccfbdb821.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_0ccfbdb821.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_0ccfbdb821.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
        updateControls();
    }

    @Override
    protected void onToolbarSwatchReady(int mPrimaryColor, int mTitleColor) {
        // A primary color of -1 leaves the controls background as it is; the title color goes to
        // applyThemeColors, where -1 means colors from the theme.
        if (mPrimaryColor != -1) {
            toolbarColor = mPrimaryColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }

        applyThemeColors(mTitleColor);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes 1, 2 and 3 are the sound types from setSoundWithPermission. A grant sets
        // the pending track's sound; a denial or an empty result sets nothing.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneForItem(pendingPermissionArg, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneForItem(pendingPermissionArg, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneForItem(pendingPermissionArg, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

        }
        // Pending state is cleared for every code, including codes passed on to super.
        pendingRequestCode = -1;
        pendingPermissionArg = -1;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item ids are track positions, as set in onCreateItemContextMenu; -1 is not a track and
        // goes to the base handler.
        int trackIndex = item.getItemId();
        if (trackIndex == -1) {
            return super.onContextItemSelected(item);
        }

        // Groups 1 to 3 set sounds, 4 shares, 6 shows info, 11 downloads and then autoplays, 12
        // only downloads, 13 cancels a download, 14 and 15 play, 16 pauses, 17 stops, 18 resets
        // the position and 19 deletes the cached file.
        final int groupId = item.getGroupId();
        switch (groupId) {
            case 1: {
                if (ringtoneEnabled) {
                    // Write-settings access comes first; the storage permission is asked for only
                    // after it, through setSoundWithPermission.
                    if (!canWriteSettings()) {
                        requestSettingsPermission(1, trackIndex);
                    } else {
                        setSoundWithPermission(1, trackIndex);
                    }
                }
                break;
            }
            case 2: {
                if (notificationSoundEnabled) {
                    if (!canWriteSettings()) {
                        requestSettingsPermission(2, trackIndex);
                    } else {
                        setSoundWithPermission(2, trackIndex);
                    }
                }
                break;
            }
            case 3: {
                if (alarmSoundEnabled) {
                    if (!canWriteSettings()) {
                        requestSettingsPermission(3, trackIndex);
                    } else {
                        setSoundWithPermission(3, trackIndex);
                    }
                }
                break;
            }
            case 4: {
                if (shareEnabled) {
                    // The share text falls back to the AppStrings text when the built text is
                    // empty; errors show a toast and start nothing.
                    Intent sendIntent = null;
                    if (playlist != null) {
                        final AudioItem trackItem = playlist.getItem(trackIndex);
                        if (trackItem != null) {
                            String text = buildNowPlayingText(trackItem);
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, AppStrings.get(this, fallbackIconRes));
                            }
                            sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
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
            }
            case 6: {
                if (playlist != null) {
                    final AudioItem trackItem = playlist.getItem(trackIndex);
                    if (trackItem != null) {
                        // Showing dialog 3 leads to onPrepareDialog, which starts the fetch for
                        // gettingTrackItem.
                        gettingTrackItem = trackItem;
                        showDialog(3);
                    }
                }
                break;
            }
            case 11: {
                if (playlist == null) {
                    break;
                }
                final AudioItem trackItem = playlist.getItem(trackIndex);
                // Only downloadable items that are not live streams can be downloaded.
                if (trackItem == null || !trackItem.isDownloadable() || trackItem.type.isLiveStream()) {
                    break;
                }

                // The autoplay and load PendingIntents each get their own request code from
                // RequestCodes.next().
                final int requestCode = RequestCodes.next();
                // The local copy shadows the field for the rest of this case.
                final Playlist playlist = this.playlist;
                final String title = trackItem.title;

                // prepare final autoplay intent
                Intent autoPlayIntent = new Intent("com.ixlerel.dev6373.app802892.audio.action.PLAY", null, this, AudioService.class);
                autoPlayIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", trackIndex);
                autoPlayIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);

                // The playlist id and the manager prefix go with the autoplay intent along with
                // the track index.
                if (playlist != null) {
                    autoPlayIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_ID", playlist.id);
                }
                // The manager prefix is sent with the playlist id.
                autoPlayIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1593095999_0ccfbdb821_PlaylistManager.getPrefix());
                if (title != null && !title.isEmpty()) {
                    autoPlayIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TITLE", title);
                }

                // lets the service reload the playlist if needed
                final Intent loadIntent = Audioplayer_1593095999_0ccfbdb821_PlaylistManager.createLoadIntent(Audioplayer_1593095999_0ccfbdb821.this, "Audioplayer_1593095999_0ccfbdb821_playlist.json");
                autoPlayIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(Audioplayer_1593095999_0ccfbdb821.this, RequestCodes.next(), loadIntent, 0));

                // autoplay intent fired once the download has finished
                PendingIntent autoPlayPendingIntent = PendingIntent.getService(Audioplayer_1593095999_0ccfbdb821.this, requestCode, autoPlayIntent, 0);
                // With the cache service bound the download is asked for directly; otherwise the
                // service is started with the same uri, autoplay flag and PendingIntent as extras.
                if (autoPlayPendingIntent != null) {
                    // start download process
                    if (audioCacheService != null) {
                        audioCacheService.download(trackItem.uri, false, true, autoPlayPendingIntent);
                    } else {
                        final Intent intent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", trackItem.uri);
                        intent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", true);
                        intent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY_INTENT", autoPlayPendingIntent);
                        startService(intent);
                    }
                    getEventName();
                    getActivityTitleForAnalytics();
                } else {
                    Toast.makeText(Audioplayer_1593095999_0ccfbdb821.this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 12: {
                if (playlist == null) {
                    break;
                }
                final AudioItem trackItem = playlist.getItem(trackIndex);
                if (trackItem == null || !trackItem.isDownloadable() || trackItem.type.isLiveStream()) {
                    break;
                }
                // Same fallback as above, but with autoplay off and no PendingIntent.
                if (audioCacheService == null) {
                    final Intent intent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", trackItem.uri);
                    intent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", false);
                    startService(intent);
                } else {
                    audioCacheService.requestDownload(trackItem.uri);
                }
                break;
            }
            case 13: {
                if (playlist == null) {
                    break;
                }
                // Cancelling needs a bound cache service; without one nothing is sent.
                if (audioCacheService == null) {
                    break;
                }
                final AudioItem trackItem = playlist.getItem(trackIndex);
                if (trackItem == null) {
                    break;
                }
                audioCacheService.cancelDownload(trackItem.uri);
                break;
            }
            case 14:
            case 15: {
                // play selected track
                playTrack(trackIndex);

                getEventName();
                getActivityTitleForAnalytics();
                break;
            }
            case 16: {
                if (audioService != null && playlist != null) {
                    // Pause and stop only act when the service is running this playlist and the
                    // chosen row is its current track.
                    if (playlist.hasSameOrigin(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.resumePosition = 0;
                        audioService.setResumeOnStart(false);
                        // just do pause
                        final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            }
            case 17: {
                if (audioService != null && playlist != null) {
                    if (playlist.hasSameOrigin(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.resumePosition = 0;
                        audioService.setResumeOnStart(false);
                        // just do stop
                        final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            }
            case 18: {
                if (audioService != null && playlist != null) {
                    // For the current track the service seeks to 0 and the cached position is
                    // reset; for another track only the cached position is reset. Without a cache
                    // service nothing changes and the list is not redrawn.
                    boolean needsReset = playlist.hasSameOrigin(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex);
                    if (needsReset) {
                        audioService.resumePosition = 0;
                        audioService.setResumeOnStart(false);
                        // now reset
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            // now reset cached item
                            audioCacheService.setPlaybackPosition(playlist.getItemUri(trackIndex), 0);
                        }
                    } else if (audioCacheService != null) {
                        audioCacheService.setPlaybackPosition(playlist.getItemUri(trackIndex), 0);
                    } else {
                        break;
                    }
                    // update adapter's content
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            case 19: {
                if (playlist == null) {
                    break;
                }
                final AudioItem trackItem = playlist.getItem(trackIndex);
                if (trackItem == null) {
                    break;
                }
                // Deleting works with or without a bound cache service, falling back to a DELETE
                // intent.
                if (audioCacheService == null) {
                    final Intent intent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", trackItem.uri);
                    startService(intent);
                } else {
                    audioCacheService.deleteCache(trackItem.uri);
                }
                break;
            }
            default:
                return super.onContextItemSelected(item);
        }
        // Every handled group consumes the selection, even when its checks stopped it from doing
        // anything.
        return true;
    }

    /**
     * Asks for a save to the same JSON file that loadPlaylist reads; the reply arrives as
     * PLAYLIST_SAVED, which the receiver ignores.
     */
    private void savePlaylist() {
        // schedule a background save of the current playlist
        Intent intent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_0ccfbdb821.PlaylistManager.action.SAVE", null, this, Audioplayer_1593095999_0ccfbdb821_PlaylistManager.class);
        // Only the file name travels in the intent.
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", "Audioplayer_1593095999_0ccfbdb821_playlist.json");

        // pass the current playlist via "static class level variable"
        Audioplayer_1593095999_0ccfbdb821_PlaylistManager.setPlaylist(playlist);

        startService(intent);
    }

    @Override
    protected void onRestart() {
        // For expandable playlists the ad manager is reset and then the playlist is re-expanded if
        // the manager last reported EXPANDED, or the saved file is reloaded with a 24-hour maximum
        // age if it reported SAVED; any other status starts nothing.
        super.onRestart();

        // Playlists built from resources in onCreate need nothing here.
        if (playlistExpandable) {
            AdManager.reset();

            PlaylistStatus status = Audioplayer_1593095999_0ccfbdb821_PlaylistManager.getStatus(this);

            // Re-expanding also shows the refresh progress through expandPlaylist.
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                final long maxAge = 86400000L;
                loadPlaylist(maxAge);
            }
        }
    }

    @Override
    public void onDelayedAdLoad() {
        // Loads the banner again into the same layout as onCreate.
        super.onDelayedAdLoad();
        final LinearLayout rootLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, rootLayout);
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
    protected void onUserLeaveHint() {
    }

    // Menus

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share item becomes an always-shown action with the share icon when enabled and is
        // removed otherwise. The refresh item is kept only when needRefreshAction is set, and a
        // start remembered by showRefreshAction is applied now that the item exists.
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // show share action depending on setting
        if (shareMenuEnabled) {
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

        // Removing the item also clears refreshMenuItem, so later show and hide calls only touch
        // the flag.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // processed stays false for the shuffle items and for repeat items without a playlist, so
        // those selections also reach the base handler.
        boolean processed = false;
        switch (item.getItemId()) {
            case R.id.shuffle_mode_off: {
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                break;
            }
            case R.id.shuffle_mode_on: {
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                break;
            }
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    processed = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    processed = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    processed = true;
                }
                break;
            }
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                processed = true;
                break;
            }
            case R.id.share: {
                String text = "";
                // The service's now-playing text is used unless it is empty or no_track, and a web
                // item's uri is added after it. Without a loaded track, the playlist's current
                // item is used when there is one.
                if (audioService != null && audioService.isTrackLoaded()) {
                    final String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, title);
                    }
                    final AudioItem item1 = audioService.getCurrentItem();
                    if (item1 != null && item1.isWebUrl()) {
                        if (text.length() > 0) {
                            text += " ";
                        }
                        text += item1.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    text = buildNowPlayingText(playlist.getCurrentItem());
                }

                // When nothing could be built, the AppStrings text for fallbackIconRes is used.
                if (text.length() == 0) {
                    text = getString(R.string.listening_to, AppStrings.get(this, fallbackIconRes));
                }

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(sendIntent);

                processed = true;
                break;
            }
            case R.id.stop: {
                // Stop is sent only with a bound service but always counts as handled.
                final AudioService svc = audioService;
                if (svc != null) {
                    startService(new Intent(svc.getStopAction(), null, this, svc.getClass()));
                }
                processed = true;
                break;
            }
            case R.id.refresh: {

                // first save current list state
                saveListState();

                // before expanding the new playlist
                expandPlaylist();

                getEventName();
                getActivityTitleForAnalytics();

                processed = true;
                break;
            }
        }
        return processed || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // reflect the current shuffle mode
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        // Checks the submenu entry for the current shuffle mode; anything but SEQUENTIAL checks
        // the on entry.
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                ShuffleMode mode = getShuffleMode();
                menuItem = subMenu.findItem(mode == ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        // reflect the current repeat mode
        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                RepeatMode mode = getRepeatMode();
                // OFF and any unknown mode check the off entry.
                int menuId = R.id.repeat_mode_off;
                switch (mode) {
                    case ONE_TRACK:
                        menuId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        menuId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                menuItem = subMenu.findItem(menuId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    // Dialogs

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 3 is an indeterminate progress dialog shown while track info loads. Dialog 2 is
        // built around the inflated track-info layout, which is kept in trackInfoView for
        // onPrepareDialog and onSaveInstanceState; its click and cancel listeners clear
        // showingTrackInfo.
        Dialog dialog;
        switch (id) {
            case 3:
                // The dialog is created once and then kept; removeDialog(3) forces a new one.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the dialog cancels a running task, forgets the item and removes the
                // dialog so it is built fresh next time.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            gettingTrackItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                // The view is inflated without a parent because the dialog hosts it.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                android.support.v7.app.c.a_2 builder = new android.support.v7.app.c.a_2(this);
                builder.a(R.string.track_info_dialog_title)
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
                        });
                dialog = builder.c();
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Dialog 2 fills each section from the trackInfo fields and hides heading, divider and
        // text when the value is empty. Dialog 3 starts the right info fetch for gettingTrackItem,
        // or removes itself when there is none.
        super.onPrepareDialog(id, dialog);

        // onPrepareDialog runs on every showDialog, so the text is refreshed each time the dialog
        // is shown.
        if (id == 2) {
            if (!showingTrackInfo) {
                return;
            }
            if (trackInfoView != null) {
                // track's title
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                }

                // artist
                View headingView = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // The artist, album, year, stream and description sections below all follow this
                // pattern: a non-empty value shows all three views, and an empty or null value
                // hides them.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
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
                } else {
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

                // album
                headingView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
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
                } else {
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

                // year
                headingView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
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
                } else {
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

                // shoutcast info
                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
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
                } else {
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

                // description
                headingView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // The saved scroll is applied by posting it, after the text is laid out;
                        // this only happens when the description, the last section, is shown.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                        return;
                    }
                } else {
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
        } else if (id == 3) {

            // Live streams use StreamInfoTask unless their uri equals lastBadHtml, in which case
            // empty info is shown at once. Other items read their tags from an asset or a file
            // through a task.
            final AudioItem item = gettingTrackItem;
            if (item != null) {
                // The check uses the item's type, not its uri form.
                final boolean streaming = item.type.isLiveStream();
                if (streaming) {
                    // A null uri never counts as new, so it also gets empty info at once.
                    if (isNewBadHtml(item.uri)) {
                        // save reference
                        gettingTrackItem = item;
                        // start asynchronous stream info retrieval task
                        final StreamInfoTask.Listener listener = new StreamInfoTask.Listener() {
                            @Override
                            public void onStreamInfo(ShoutcastInfo info) {
                                showTrackInfo(item, info);
                            }
                        };
                        StreamInfoTask task = new StreamInfoTask(listener);
                        trackInfoTask = task;
                        task.execute(new String[] {item.uri});
                    } else {
                        showTrackInfo(item, ShoutcastInfo.empty());
                    }

                } else {
                    // save reference
                    gettingTrackItem = item;
                    // start asynchronous audio file info retrieval task
                    final TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {
                        @Override
                        public void onTrackInfo(final AudioItem info) {
                            // The task fields are cleared at once; the dialog work is posted to
                            // mainHandler.
                            trackInfoTask = null;
                            gettingTrackItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(3);
                                        // fillTrackInfo clears artist, album and year first, and
                                        // the tag values then overwrite them; an empty tag title
                                        // keeps the item's own title.
                                        fillTrackInfo(item, null);
                                        if (info != null) {
                                            if (info.title != null && info.title.length() > 0) {
                                                trackInfoTitle = info.title;
                                            }
                                            trackInfoArtist = info.artist;
                                            trackInfoAlbum = info.album;
                                            trackInfoYear = info.year;
                                        }
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(2);
                                    }
                                });
                            }
                        }
                    };
                    // Asset names are looked up under the playlist's folder when one is set; for
                    // example folder "music" and uri "a.mp3" open "music/a.mp3".
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(listener);
                        trackInfoTask = task;
                        try {
                            // The uri is the asset's name relative to the folder.
                            String assetName = item.uri;
                            String folder = playlist != null ? playlist.folder : null;
                            if (folder != null && !"".equals(folder)) {
                                assetName = folder + "/" + assetName;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(assetName);
                            task.execute(new AssetFileDescriptor[] {afd});
                        } catch (IOException e) {
                            // When the asset cannot be opened, the info dialog still appears with
                            // only the item's title and description.
                            e.printStackTrace();
                            trackInfoTask = null;
                            gettingTrackItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(3);
                                        fillTrackInfo(item, null);
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(2);
                                    }
                                });
                            }
                        }
                    } else {
                        FileTrackInfoTask task = new FileTrackInfoTask(listener);
                        trackInfoTask = task;
                        task.execute(new String[]{item.uri});
                    }
                }
            } else {
                // With no item there is nothing to fetch, so the progress dialog is removed.
                if (mainHandler != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(3);
                        }
                    });
                }
            }
        }
    }

    // Controls

    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Every playback broadcast is ignored unless the service is running this playlist, so
            // playback started from another screen does not change these controls.
            String action = intent.getAction();
            if (!isCurrentPlaying()) {
                return;
            }

            if ("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED".equals(action)) {
                // valueOf throws NullPointerException when the STATE extra is missing and
                // IllegalArgumentException for an unknown name.
                String name = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                switch (PlaybackState.valueOf(name)) {
                    // Preparing shows the new title, the pause button and a zeroed position with a
                    // steady label.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayPauseButtons(true);
                        showCurrentTimeLabel();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTimeText("0:00");
                        break;
                    }
                    // Stopped resets position and buttons and stops the blink.
                    case Stopped: {

                        // Looked up again because onStop may have cleared it.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        showCurrentTimeLabel();

                        // clear the title unless "No Track" is shown
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    }
                    // Playing rebuilds the controls, which also starts the progress loop.
                    case Playing: {
                        updateControls();

                        updatePlayPauseButtons(true);
                        showCurrentTimeLabel();
                        break;
                    }
                    // Paused shows the play button and makes the current time blink until the next
                    // state change.
                    case Paused: {
                        updatePlayPauseButtons(false);

                        // blink the current time while paused
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;
                    }
                    default:
                        break;
                }
                // After any state change the list is redrawn so rows can reflect the new state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A missing position counts as 0.
                    int currPosition = intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(currPosition);
                    setCurrentTimeText(formatTime(currPosition));
                }
            } else if ("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                final String nowPlayingText = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.NOW_PLAYING_TEXT");
                String text;
                // An empty text shows no_track. A non-empty text is dropped while the service is
                // stopped unless no_track is showing, which keeps the title cleared the same way
                // the Stopped case does.
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    text = nowPlayingText;
                    // keep the title cleared while stopped, unless "No Track" is shown
                    if (audioService != null && audioService.getState() == PlaybackState.Stopped &&
                            statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = getString(R.string.no_track);
                }
                setTrackTitle(text);
            } else if ("com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to do on track change
            } else if ("com.ixlerel.dev6373.app802892.broadcast.ERROR".equals(action)) {
                // A missing error message leaves the title as it is.
                String mErrorMessage = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.ERROR_MESSAGE");
                if (mErrorMessage != null) {
                    setTrackTitle(mErrorMessage);
                }
            }
        }
    }

    // Animations

    private void showCurrentTimeLabel() {
        // Stops the blink and makes the label visible; it does nothing until the view has been
        // looked up.
        if (blinker != null) {
            if (timeCurrentView != null) {
                blinker.stop();
                timeCurrentView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Brings cache records in line with the files on disk and with playback state, in the
     * background. It returns true when it changed anything, so onPostExecute redraws the list. It
     * returns false at once when there is no playlist or no cache service.
     */
    final class CacheSyncTask extends AsyncTask<Object, Void, Boolean> {

        /**
         * The activity whose playlist, services and list the task reads and updates.
         */
        Audioplayer_1593095999_0ccfbdb821 activity;

        @Override
        protected Boolean doInBackground(Object... params) {
            // result becomes true as soon as any cache record is changed.
            boolean result = false;
            if (activity.playlist == null || activity.audioCacheService == null) {
                return result;
            }

            // With caching disabled, no cached file counts as present, so every cached record
            // loses its flag.
            final boolean cacheEnabled = CacheSettings.isCachingEnabled();
            final boolean queueEnabled = CacheSettings.isQueueDownloadEnabled();

            if (activity.audioService != null) {
                final boolean playing = activity.playlist.hasSameOrigin(activity.audioService.getPlaylist());
                // When the service is running another playlist, each item is compared against
                // AudioItem.empty() instead of the service's item.
                final AudioItem currItem = playing ? activity.audioService.getCurrentItem() : AudioItem.empty();

                // The loop checks for cancellation before each item and stops early once
                // cancelled.
                for (int i = 0, n = activity.playlist.size(); i < n && !isCancelled(); ++i) {
                    final AudioItem item = activity.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }
                    final String url = item.uri;
                    // equal marks the item the service is playing from this playlist.
                    final boolean equal = item.isSameAs(currItem);

                    if (activity.audioCacheService.hasItem(url)) {

                        final CacheItem cacheItem = activity.audioCacheService.getCacheItem(url);
                        // A cached record whose file is gone, or any cached record while caching
                        // is disabled, loses its cached flag.
                        if (cacheItem.cached) {
                            boolean referenceExists = cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName);

                            if (!referenceExists) {
                                // remove invalid items from cache
                                activity.audioCacheService.setItemFlag(url, false);
                                result = true;
                            }
                        } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                            boolean referenceExists = cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName);

                            if (referenceExists) {
                                activity.audioCacheService.setItemFlag(url, true);
                            } else {
                                // marked as downloaded but there is no local data, reset state
                                activity.audioCacheService.setItemState(url, CacheItem.CacheState.NONE);
                            }
                            result = true;
                        }

                        // Read from the record fetched above, before any of the updates just made.
                        final CacheItem.CacheState state = cacheItem.state;
                        // A queued, downloadable, non-live item is requested again when queued
                        // downloads are enabled. A record still marked PLAYING or STREAMING for an
                        // item that is not playing here becomes STOPPED.
                        if (queueEnabled && state == CacheItem.CacheState.QUEUED) {
                            if (item.isDownloadable() && !item.type.isLiveStream()) {
                                activity.audioCacheService.requestDownload(item.uri);
                            }
                        } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) &&
                                (!playing || !equal)) {

                            activity.audioCacheService.setItemState(url, CacheItem.CacheState.STOPPED);
                            result = true;
                        }
                    }

                    // The playing item's record follows the service: STREAMING or PLAYING while it
                    // plays, PAUSED while paused, unchanged otherwise.
                    if (playing && equal) {

                        if (activity.audioService.isPlaying()) {

                            if (activity.audioService.isStreaming()) {
                                activity.audioCacheService.setItemState(url, CacheItem.CacheState.STREAMING);
                            } else {
                                activity.audioCacheService.setItemState(url, CacheItem.CacheState.PLAYING);
                            }
                            result = true;
                        } else if (activity.audioService.isPaused()) {

                            activity.audioCacheService.setItemState(url, CacheItem.CacheState.PAUSED);
                            result = true;
                        }
                    }
                }
            } else {
                // Without a service only the cached flags and DOWNLOADED records are checked;
                // playback states are left alone.
                for (int i = 0, n = activity.playlist.size(); i < n && !isCancelled(); ++i) {
                    final AudioItem item = activity.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }
                    final String url = item.uri;
                    if (activity.audioCacheService.hasItem(url)) {
                        final CacheItem cacheItem = activity.audioCacheService.getCacheItem(url);
                        // A cached record keeps its flag only when caching is enabled and its file
                        // exists.
                        if (cacheItem.cached) {
                            if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                continue;
                            }
                            activity.audioCacheService.setItemFlag(url, false);
                        } else {
                            // Records that are neither cached nor DOWNLOADED are skipped and do
                            // not count as changed.
                            if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                continue;
                            }
                            if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                activity.audioCacheService.setItemFlag(url, true);
                            } else {
                                activity.audioCacheService.setItemState(url, CacheItem.CacheState.NONE);
                            }
                        }
                        result = true;
                    }
                }
            }
            return result;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A cancelled task never touches the list.
            if (isCancelled()) {
                return;
            }
            // Nothing changed, so the list is not redrawn.
            if (!result) {
                return;
            }
            // update list
            if (activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
