/*
 * Runs an audio player screen that shows a playlist in a RecyclerView and controls a bound
 * AudioService by sending it action intents. The playlist is either built at once from resource
 * arrays or loaded and expanded by a playlist-manager service, which reports back through local
 * broadcasts. The playback service is bound in onStart and unbound in onStop, and three local
 * receivers registered in between keep the seek bar, title and play/pause buttons in step with the
 * service. The activity's playlist, the service's playlist and the shuffle and repeat modes saved
 * in SharedPreferences are shared state, and most actions first check that the service is playing
 * this screen's own list. A long press on a track offers a track-info dialog that loads
 * asynchronously (progress dialog 3, then info dialog 2), setting the track as a ringtone,
 * notification or alarm sound after permission checks, and sharing.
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

public class Audioplayer_1593095999_84affba43e extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    private static boolean enabled = true;
    /**
     * Shared by every instance and used only by isParentReachable.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    /**
     * Set from the toolbar swatch in onToolbarSwatchReady and used as the background of the music
     * controls.
     */
    private int toolbarColor;
    /**
     * Last text passed to setTrackTitle, kept even when no title view is found. It is saved in
     * instance state, and several methods compare it with the no_track string to decide whether
     * the title may be replaced.
     */
    private String statusText;
    /**
     * Taken from the binder in playbackConnection. It stays null until the service connects and is
     * cleared in onDestroy, so callers check it before use.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private boolean _cacheBound;
    /**
     * Null while the cache service is not bound; download and delete actions then start
     * AudioCacheService with an intent instead of calling it.
     */
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Cancelled and cleared in onStop so that a background pass never outlives the visible screen.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Inflated once in onCreateDialog for dialog 2 and reused by onPrepareDialog and
     * onSaveInstanceState to reach the dialog's views.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track-info text. It is saved only while the dialog is showing and
     * reapplied after layout in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings are filled by applyTrackInfo, written to and restored from instance
     * state, and rendered by onPrepareDialog; an empty or null value hides that section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. Non-null means a load is pending; it is saved as a
     * parcelable so a recreated activity can restart the load when dialog 3 is prepared again.
     */
    AudioItem gettingTrackItem;
    /**
     * The running info loader. It is cancelled when the progress dialog is cancelled or the
     * activity is destroyed, and cleared by showTrackInfo once results arrive.
     */
    TrackInfoTask trackInfoTask;
    /**
     * URI of the last stream whose info load returned null. It is written from a loader callback,
     * hence volatile, and hasNewBadHtml uses it to skip asking that stream again.
     */
    volatile String lastBadHtml;
    /**
     * True when the resource arrays need expanding by the playlist manager. It gates loading in
     * onCreate, reconciling in onRestart and saving in onStop, and survives recreation through
     * instance state.
     */
    private boolean playlistExpandable;
    /**
     * Asks for track 0 to start once both the playlist and the service are available. Whichever of
     * refreshPlaylistView and onServiceConnected sees both first consumes and clears it.
     */
    private boolean autoPlayNextTrack;
    /**
     * Set true when a configuration-change instance is retained and reset to false in onPause.
     */
    private boolean retainingConfig;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh action item. It is null before the options menu exists or when the refresh
     * action was removed, and showRefreshIndicator defers its work while it is null.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a refresh-indicator request made before the menu existed, so onCreateOptionsMenu
     * can start the indicator later; also saved across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is set only for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    /**
     * True while the info dialog is up, cleared by its button or by cancelling it. onPrepareDialog
     * fills dialog 2 only while it is true.
     */
    boolean showingTrackInfo;
    /**
     * This screen's own playlist. After onServiceConnected or a reload it can be the very object
     * the service holds, so changes to it can reach playback.
     */
    private Playlist playlist;
    /**
     * Dropped when the cache service disconnects.
     */
    private TrackInfoLoader pendingDeferredTask;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Passed to AppLabels.getLabel to build fallback share text when no track description is
     * available.
     */
    int appLabelRes = -1;
    /**
     * Together with pendingTrackIndex, records a sound assignment waiting on a permission step. -1
     * in both means nothing is pending, and every path that ends the permission flow resets both.
     */
    private int _requestCode = -1;
    private int pendingTrackIndex = -1;
    /**
     * Overwritten from PodcastPreferences each time the screen starts.
     */
    private PlayerType _pt = PlayerType.STREAM;
    /**
     * One toast is created lazily and reused, so each new message updates that single toast
     * instead of making another.
     */
    private Toast _tst = null;
    /**
     * The icon colours start at this value and are replaced by applyThemeColors during onCreate
     * and again when a toolbar swatch arrives.
     */
    private int activeIconColor = -536870913;
    private int inactiveIconColor = -536870913;
    /**
     * _serviceBound turns true once playbackConnection connects. _serviceBindRequested stops a
     * second bindService between the request and the connection, and onStop unbinds when either is
     * set.
     */
    private boolean _serviceBound = false;
    private boolean _serviceBindRequested = false;
    /**
     * The ringtone, notification and alarm flags are never changed in this class, so those menu
     * entries stay hidden and their handlers do nothing; sharing stays allowed.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean showShareAction = true;
    /**
     * Next visibility the blink runnable will apply to the current-time label; it flips on each
     * run.
     */
    private boolean blinkVisible = false;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables touch
     * dialogs and views on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation recorded during onCreate.
     */
    private int lastRotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, read only on a fresh start so a
     * recreated screen does not replay it. -1 means none, and it is cleared once used.
     */
    private int autoPlayTrack = -1;
    /**
     * Adopts the service on connection, lines up the service's playlist with this screen's and
     * runs any pending auto-play.
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder carries a reference to the service. The later null checks on audioService
            // cover a reference that yields nothing.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            _serviceBound = true;
            // The UI is refreshed first so the seek bar, times and title show the service's state
            // before any playlist hand-over.
            refreshPlayerUi();
            // A service paused on this list resumes the blinking time label that marks the paused
            // state.
            if (audioService != null && isPlayingThisPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlink();
            }
            if (playlist != null && audioService != null) {
                Playlist serviceList = audioService.getPlaylist();
                // A non-empty service list that isSame as ours is adopted as-is, so both sides
                // share one object with the service's current index and state; an empty or missing
                // service list gets ours. A different non-empty list is left alone so other
                // playback continues.
                if (serviceList != null && serviceList.size() != 0) {
                    if (playlist.isSame(serviceList)) {
                        playlist = serviceList;
                        audioService.startPosition = 0;
                        audioService.setResumePosition(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(serviceList);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setResumePosition(false);
                }
                // Auto-play may start only when the service is stopped or paused on some other
                // list. For example a service that is playing gives false, so nothing starts, but
                // the pending request is still cleared below.
                boolean canAutoPlay = audioService.isStopped()
                        || (audioService.isPaused() && !playlist.isSame(audioService.getPlaylist()));
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayTrack);
                    }
                    // Cleared whether or not playback started, so a later reconnect cannot replay
                    // the request.
                    autoPlayTrack = -1;
                    autoPlayNextTrack = false;
                } else if (autoPlayNextTrack) {
                    if (canAutoPlay) {
                        playTrack(0);
                    }
                    autoPlayNextTrack = false;
                }
            }
            // Icons are set from the saved modes, because the service's list may have replaced
            // ours above.
            updateModeIcons();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            _serviceBound = false;
        }
    };

    /**
     * Tracks the cache service binding and hands it this screen's cache file names when it
     * connects.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            _cacheBound = true;
            // Passes the shared cache file name, then this screen's own cache file name, to the
            // service.
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.mergeAndDeleteCache("Audioplayer_1593095999_84affba43e_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            _cacheBound = false;
            // A disconnected cache service drops any deferred loader.
            pendingDeferredTask = null;
        }
    };

    // Toggles the current time label on and off while playback is paused.
    private BlinkController blinker = new BlinkController(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                // Each run flips the label's visibility, so repeated runs make it blink; a null
                // label leaves the phase unchanged.
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Updates the seek bar and current-time label, then reposts itself every 1000 ms while the
     * service is playing. Once playback stops it stops reposting, and refreshPlayerUi or a Playing
     * broadcast starts it again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            // Returns quietly when the service is gone or the seek bar was released in onStop,
            // which also ends the repost chain.
            if (audioService == null) {
                return;
            }
            if (seekBar == null) {
                return;
            }
            int curPos = audioService.getCurrentPosition();
            // A position of -1 means the service has none, and the label then shows 0:00.
            if (curPos != -1) {
                seekBar.setProgress(curPos);
                setCurrentTimeText(TimeFormatter.format(curPos));
            } else {
                seekBar.setProgress(curPos);
                setCurrentTimeText("0:00");
            }
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000L);
            }
        }
    };

    /**
     * Builds the "listening to" text for sharing a track. Example: title "Song", no album, artist
     * "Band", year "1999" gives "Song (Band, 1999)"; if the item is a URL, a space and its URI
     * follow. With no title the URI alone is used, and with neither the text is formatted with an
     * empty string.
     */
    private String describeTrack(AudioItem item) {
        String desc = "";
        if (item != null) {
            String title = item.title;
            if ((title != null) && (title.length() > 0)) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean haveAlbum = (album != null) && (album.length() > 0);
                boolean haveArtist = (artist != null) && (artist.length() > 0);
                boolean haveYear = (year != null) && (year.length() > 0);
                // Parentheses are added only when at least one of album, artist and year is
                // present, and the present ones are joined with ", ".
                if ((haveAlbum) || (haveArtist) || (haveYear)) {
                    title += " (";
                    if (haveAlbum) {
                        title += album;
                        if (haveArtist) {
                            title += (", " + artist);
                        }
                        if (haveYear) {
                            title += (", " + year);
                        }
                    } else if (haveArtist) {
                        title += artist;
                        if (haveYear) {
                            title += (", " + year);
                        }
                    } else if (haveYear) {
                        title += year;
                    }
                    title += ")";
                }
                if (item.isUrl()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.uri;
                }
                desc = title;
            } else {
                String uri = item.uri;
                if ((uri != null) && (uri.length() > 0)) {
                    desc = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, desc);
    }

    /**
     * Stores the request code and track index in fields because a dialog or permission request may
     * finish later in a callback. Request codes 1, 2 and 3 map to sound types 1, 2 and 4 in
     * applySoundToTrack and onRequestPermissionsResult.
     */
    private void setTrackSoundWithPermission(int requestCode, int trackIndex) {
        _requestCode = requestCode;
        pendingTrackIndex = trackIndex;
        // Without storage permission the sound is not applied here. Either a rationale dialog or
        // the system request follows, and onRequestPermissionsResult finishes the job.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                // Uses the stored field, since the listener runs after this method
                                // has returned.
                                ActivityCompat.requestPermissions(Audioplayer_1593095999_84affba43e.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, _requestCode);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE:
                            default: {
                                // Refusing or dismissing the rationale ends the flow, so the
                                // pending request is cleared.
                                _requestCode = -1;
                                pendingTrackIndex = -1;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        _requestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            // Permission is already held, so the sound is applied at once; a request code outside
            // 1 to 3 does nothing.
            switch (requestCode) {
                case 1: {
                    applySoundToTrack(trackIndex, 1);
                    break;
                }
                case 2: {
                    applySoundToTrack(trackIndex, 2);
                    break;
                }
                case 3: {
                    applySoundToTrack(trackIndex, 4);
                    break;
                }
                default:
                    break;
            }
            // The pending request is cleared even for unknown codes, so nothing stale reaches a
            // later callback.
            _requestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Asks the playlist-manager service to load the saved JSON playlist no older than maxAge
     * milliseconds. The outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast
     * handled by PlaylistManagerReceiver, which expands the list from resources when none was
     * loaded.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_84affba43e.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1593095999_84affba43e_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", "Audioplayer_1593095999_84affba43e_playlist.json");
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Receives the result of an info loader. The task fields are cleared at once so cancelling the
     * progress dialog afterwards finds no task and does nothing.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {
        trackInfoTask = null;
        gettingTrackItem = null;
        if (handler != null) {
            // Dialog changes are posted to the handler, which runs them on the main thread
            // whichever thread delivered the result.
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    // The progress dialog is removed, not just dismissed, so the next
                    // showDialog(3) builds it again. showDialog(2) then creates the info dialog
                    // once and prepares it with the fields set just before.
                    removeDialog(3);
                    applyTrackInfo(item, info);
                    // A fresh result starts the info text scrolled to the top.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    hasNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Fills the trackInfo fields for the info dialog. Stream metadata is used only when info is
     * non-null and not the very object ShoutcastInfo.empty() returns; the song title goes two line
     * breaks under the item title, and status, listener counts and bitrate take one line each.
     */
    private void applyTrackInfo(AudioItem item, ShoutcastInfo info) {
        String m;
        if ((info != null) && (info != ShoutcastInfo.empty())) {
            String lineSep = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = item.title + lineSep + lineSep + info.getSongTitle();
            } else {
                trackInfoTitle = item.title;
            }

            String status;
            // A status of zero reads as offline and anything else as online.
            if (info.status != 0) {
                status = getString(R.string.metadata_status_online);
            } else {
                status = getString(R.string.metadata_status_offline);
            }

            m = "";
            m = m + status + lineSep;
            m = m + getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + lineSep;
            m = m + getString(R.string.metadata_peak_listeners, info.peakListeners) + lineSep;
            m = m + getString(R.string.metadata_max_listeners, info.maxListeners) + lineSep;
            m = m + getString(R.string.metadata_bitrate, info.bitrate);
        } else {
            trackInfoTitle = item.title;
            m = "";
        }
        trackInfoShoutcast = m;
        // Artist, album and year are cleared here, so onPrepareDialog hides those sections for
        // every track shown through this path.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Tints the shuffle button for the given mode. SHUFFLE keeps the current drawable and applies
     * only the active tint; the other modes reset the drawable and use the inactive tint.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            switch (mode) {
                case SEQUENTIAL: {
                    imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case SHUFFLE: {
                    imageButton.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default: {
                    imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    /**
     * Applies the mode to this screen's list and to the service's list, reshuffling when SHUFFLE
     * is chosen, then updates the icon, saves the mode and shows an optional toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist list = null;
        if (audioService != null) {
            list = audioService.getPlaylist();
        }

        if (list != null) {
            list.shuffleMode = mode;

            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist != null) {
                    // If the service holds a list whose order already matches ours, for example
                    // the same object just shuffled, a second shuffle is skipped so both keep one
                    // order.
                    if (!list.hasSameOrder(playlist)) {
                        list.shuffle();
                    }
                } else {
                    list.shuffle();
                }
            }
        }

        updateShuffleIcon(mode);
        SharedPreferences pref = getPlayerPreferences();
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                // Stored by enum name under PLAYLIST_MODE; loadShuffleMode reads it back with
                // valueOf. commit writes synchronously.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        // Menu actions pass null, so only the button toggle shows a toast.
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * Swaps the repeat drawable and tint to match the mode: ONE_TRACK gets its own drawable,
     * ALL_TRACKS and ONE_TRACK the active tint, OFF and anything else the inactive tint.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (mode) {
                case OFF: {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ONE_TRACK: {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    imageView.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ALL_TRACKS: {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    imageView.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default: {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    /**
     * Pushes the repeat mode to the service first, then to this screen's playlist, the icon and
     * the REPEAT_MODE preference. The service is told even when it plays another list.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        updateRepeatIcon(mode);
        SharedPreferences pref = getPlayerPreferences();
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * Builds and shows a message dialog. The cancel listener covers back presses and outside
     * touches, so callers can clear their pending state there as well.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener okOnClickListener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .a(okOnClickListener)
                .b(okOnClickListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Pause is shown only when playback is running and the service holds this screen's playlist;
     * otherwise play is shown, even while another list plays. The buttons are looked up once and
     * then cached.
     */
    private void updatePlayPauseButtons(final boolean playing) {
        final boolean isThis = ((playing) && (isPlayingThisPlaylist()));

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isThis) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isThis) {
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
    private boolean hasCachedFile(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getCachedFilePath(fileName)).exists();
    }

    /**
     * True for any non-null URL other than the one whose stream-info load last failed, so that
     * failed stream is not queried again; null gives false.
     */
    private boolean hasNewBadHtml(String url) {
        return ((url != null) && (url.equals(lastBadHtml) == false));
    }

    /**
     * Stores the pending request, then asks for confirmation before opening the system screen that
     * grants this package permission to modify system settings. That screen returns with request
     * code 50, and onActivityResult resumes from the storage-permission step.
     */
    private void requestWriteSettingsForTrack(int requestCode, int trackIndex) {
        _requestCode = requestCode;
        pendingTrackIndex = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev6373.app802892"));
                        // Request code 50 is what onActivityResult checks for.
                        startActivityForResult(intent, 50);
                        break;
                    }
                    case DialogInterface.BUTTON_NEGATIVE:
                    default: {
                        _requestCode = -1;
                        pendingTrackIndex = -1;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                _requestCode = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    // Brings the service's playlist in line with a freshly loaded or expanded one.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing unless the service is bound and a new list is given. A service without a
        // list simply receives the new one.
        if (audioService != null && newPlaylist != null) {
            Playlist oldServicePlaylist = audioService.getPlaylist();
            if (oldServicePlaylist != null) {
                Playlist.prepare();
                // When the service's list is not the one this screen had, it is replaced only if
                // it isSame as the new list; otherwise the method returns and the service keeps
                // playing its own list.
                if (!oldServicePlaylist.matches((Object) playlist)) {
                    if (!oldServicePlaylist.isSame(newPlaylist)) {
                        return;
                    }
                    // The old current index is kept only when its item still equals the service's
                    // current item. Otherwise the service's item is looked up in the new list,
                    // first as an item and then by URI, because reloaded items may be new objects.
                    // Example: if index 3 no longer holds the playing item, a match found at 5
                    // makes 5 current.
                    int newIndex = oldServicePlaylist.getCurrentIndex();
                    if (newIndex == -1 || !AudioItem.areSame(oldServicePlaylist.getItem(newIndex), audioService.getCurrentItem())) {
                        AudioItem newItem = audioService.getCurrentItem();
                        if (newItem != null) {
                            newIndex = newPlaylist.indexOf(newItem);
                            if (newIndex == -1) {
                                newIndex = newPlaylist.indexOfUri(newItem.uri);
                            }
                        } else {
                            newIndex = -1;
                        }
                    }
                    // An index of -1 or one outside the new list leaves the new list's current
                    // index as it was.
                    if (newPlaylist.isValidIndex(newIndex)) {
                        newPlaylist.setCurrentIndex(newIndex);
                    }
                }
                // The new list takes on the service's playback state so the rows draw the right
                // play or pause status.
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            // Start position 0 stops the service from resuming at an old offset when the list
            // changes.
            audioService.startPosition = 0;
        }
    }

    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
            if (_tst == null) {
                _tst = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (_tst != null) {
                _tst.setText(message);
                _tst.show();
            }
        }
    }

    /**
     * Works out the active and inactive icon colours and applies them to the controls. A
     * swatchColor of -1 means no swatch, so the active colour is taken as the contrast colour of
     * the toolbar theme background; any other value is used as given.
     */
    private void applyThemeColors(int swatchColor) {
        if (swatchColor == -1) {
            int tbt = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (tbt != 0) {
                activeIconColor = ThemeUtils.getContrastColor(ThemeUtils.getThemeBackground(this, tbt));
            }
        } else {
            activeIconColor = swatchColor;
        }

        // The inactive colour equals the active one unless a toolbar theme exists to derive a
        // dimmer colour from.
        inactiveIconColor = activeIconColor;
        int tbt = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (tbt != 0) {
            inactiveIconColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemeBackground(this, tbt), activeIconColor);
        }

        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
        }

        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(activeIconColor);
        }

        TextView tc = (TextView) findViewById(R.id.time_current);
        if (tc != null) {
            tc.setTextColor(activeIconColor);
        }

        ImageView prev = (ImageView) findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView next = (ImageView) findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
        }

        // Shuffle and repeat get the inactive tint here; updateModeIcons later applies the active
        // tint for modes that are on.
        ImageView indicatorShuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicatorShuffle != null) {
            indicatorShuffle.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView indicatorRepeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicatorRepeat != null) {
            indicatorRepeat.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
        }

        TextView tt = (TextView) findViewById(R.id.time_total);
        if (tt != null) {
            tt.setTextColor(activeIconColor);
        }
    }

    /**
     * Checks, in this order, mounted external storage, a playlist, a valid item, that the item is
     * not a live stream and, for ringtones, a phone radio. It then hands the item, the playlist
     * folder and soundType (1, 2 or 4) to SetRingtoneService. Each failure shows a long toast and
     * starts nothing.
     */
    private void applySoundToTrack(int index, int soundType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }

                if (item != null) {
                    if (item.type.isStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
                    } else if ((!hasCellularPhone()) && (soundType == 1)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_TYPE", soundType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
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
     * Makes the track current, hands this screen's list to the service and starts playback at the
     * start of the track. The item is read from the adapter at the same index, and nothing plays
     * when the adapter, item or service is missing.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            item = (AudioItem) adapter.getItem(index);
        }

        if ((item != null) && (audioService != null)) {
            // The list is handed over before the play intent so the service resolves TRACK_INDEX
            // against this screen's list.
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setResumePosition(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", index);
            startService(intent);

            // Clearing the cached title view makes refreshPlayerUi look it up again and take the
            // service's now-playing text.
            trackTitleView = null;

            // If the service is not bound yet, the same play intent is used to bind;
            // onServiceConnected then refreshes the UI.
            if (!_serviceBound) {
                _serviceBindRequested = true;
                bindService(intent, playbackConnection, BIND_AUTO_CREATE);
            } else {
                refreshPlayerUi();
            }
        }
    }

    private void setCurrentTimeText(String value) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(value);
        }
    }

    /**
     * Returns "audio_event".
     */
    private static String getAnalyticsEventName() {
        return ("Audio".toLowerCase() + "_event");
    }

    /**
     * Maps sound types 1, 2 and 4 to their display names and throws IllegalArgumentException for
     * any other value, so request code 3 must be turned into type 4 before it gets here.
     */
    private String getSoundTypeName(int soundType) {
        switch (soundType) {
            case 1: {
                return getString(R.string.ringtone);
            }
            case 2: {
                return getString(R.string.notification_sound);
            }
            case 4: {
                return getString(R.string.alarm_sound);
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + soundType);
            }
        }
    }

    /**
     * Records the text in statusText first, so it is kept for instance state even when no title
     * view exists.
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
     * Asks the playlist-manager service to rebuild this screen's playlist from the resource arrays
     * and save it once built. The list skeleton, carrying the current shuffle and repeat modes, is
     * handed over through the static pending slot before the service starts.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_84affba43e.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audioplayer_1593095999_84affba43e_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Audioplayer_1593095999_84affba43e/playlist_69";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerClassName = getClass().getName();
        Audioplayer_1593095999_84affba43e_PlaylistManager.setPendingPlaylist(expander.build());
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1593095999_84affba43e_track_files);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1593095999_84affba43e_track_titles);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1593095999_84affba43e_track_descriptions);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1593095999_84affba43e_track_types);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", "Audioplayer_1593095999_84affba43e_playlist.json");
        // With saving requested here, the PLAYLIST_EXPANDED handler does not save again.
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // The indicator stays on until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it, or
        // until onStop.
        showRefreshIndicator();
    }

    /**
     * Creates the adapter the first time and afterwards swaps the playlist into it, then restores
     * the saved scroll position. The auto-play check here runs only when both the playlist and the
     * service are present, so whichever of this and onServiceConnected happens last starts
     * playback.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1593095999_84affba43e));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        if ((playlist != null) && (audioService != null)) {
            if (autoPlayTrack >= 0) {
                boolean isSamePlaylist = playlist.isSame(audioService.getPlaylist());
                // Same rule as in onServiceConnected: start only when the service is stopped or
                // paused on another list.
                if (audioService.isStopped() || (audioService.isPaused() && (isSamePlaylist == false))) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoPlayNextTrack) {
                boolean isSamePlaylist = playlist.isSame(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && (isSamePlaylist == false))) {
                    playTrack(0);
                }
            } else {
                // With no auto-play request there is nothing to clear.
                return;
            }
            autoPlayNextTrack = false;
        }
    }

    /**
     * A fixed preferences file name, so any screen opening the same file shares the saved shuffle
     * and repeat modes.
     */
    private SharedPreferences getPlayerPreferences() {
        return getSharedPreferences("com.ixlerel.dev6373.app802892.AudioActivity", MODE_PRIVATE);
    }

    /**
     * The saved mode wins. Because loadRepeatMode supplies OFF when nothing is saved, the
     * playlist, service and OFF fallbacks apply only when no preferences object is returned.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode result = loadRepeatMode();
        if (result == null) {
            if (playlist != null) {
                result = playlist.repeatMode;
            } else {
                if (audioService != null) {
                    result = audioService.getRepeatMode();
                } else {
                    result = Playlist.RepeatMode.OFF;
                }
            }
        }

        return result;
    }

    /**
     * Same chain as getRepeatMode: saved mode, else the playlist's, else the service's, else
     * SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode result = loadShuffleMode();
        if (result == null) {
            if (playlist != null) {
                result = playlist.shuffleMode;
            } else {
                if (audioService != null) {
                    result = audioService.getShuffleMode();
                } else {
                    result = Playlist.ShuffleMode.SEQUENTIAL;
                }
            }
        }

        return result;
    }

    private Playlist.RepeatMode loadRepeatMode() {
        SharedPreferences pref = getPlayerPreferences();
        // valueOf throws IllegalArgumentException if the stored string is not a RepeatMode
        // constant name.
        return pref != null ? Playlist.RepeatMode.valueOf(pref.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()))
                : null;
    }

    private Playlist.ShuffleMode loadShuffleMode() {
        SharedPreferences pref = getPlayerPreferences();
        return pref != null
                ? Playlist.ShuffleMode.valueOf(pref.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    /**
     * Scrolls to the row index saved by saveListState in this activity's own preferences; index 0
     * is the default.
     */
    private void restoreListPosition() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            int listIndex = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Saves the first fully visible row, using 0 when none is fully visible, plus the playlist's
     * state and current index. Nothing is written before the layout manager exists.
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
     * Also looks up the seek bar if onStop released it.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * False when the service or either playlist is missing; the service's list is compared with
     * isSame.
     */
    private boolean isPlayingThisPlaylist() {
        return ((audioService != null) && (playlist != null) && (playlist.isSame(audioService.getPlaylist())));
    }

    /**
     * Below API 23 no runtime grant exists for system settings, so writing counts as allowed.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Devices with no TelephonyManager are treated as having a phone, and only an explicit
     * PHONE_TYPE_NONE gives false.
     */
    private boolean hasCellularPhone() {
        boolean result = false;

        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (manager != null) {
            if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                result = true;
            }
        } else {
            result = true;
        }

        return result;
    }

    private void startBlink() {
        if (blinker != null) {
            blinker.start();
        }
    }

    private static boolean isExternalStorageMounted() {
        String storageStatus = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(storageStatus);
    }

    /**
     * When the menu item does not exist yet, the request is remembered and onCreateOptionsMenu
     * starts the indicator once the item exists.
     */
    private void showRefreshIndicator() {
        if (refreshMenuItem != null) {
            android.support.v4.view.g.b(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * The deferred request is cleared even when there is no menu item.
     */
    private void hideRefreshIndicator() {
        if (refreshMenuItem != null) {
            android.support.v4.view.g.a(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Redraws the player area from the service. The seek bar is looked up afresh on each call
     * because onStop releases it.
     */
    private void refreshPlayerUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The seek bar works only when the service holds this screen's playlist; otherwise
            // everything resets to no track.
            if ((audioService != null) && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                boolean hasTrack = audioService.isTrackLoaded();
                if (hasTrack) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is replaced only when no view is cached, no text is recorded, or
                    // the no_track text is showing, so a title set by a now-playing broadcast is
                    // kept.
                    if ((trackTitleView == null) || (statusText == null) ||
                            (statusText.equals(getString(R.string.no_track)))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int curPos = audioService.getCurrentPosition();
                    String curTime;
                    if (curPos != -1) {
                        seekBar.setProgress(curPos);
                        curTime = TimeFormatter.format(curPos);
                    } else {
                        seekBar.setProgress(0);
                        curTime = "0:00";
                    }
                    setCurrentTimeText(curTime);
                    int dur = audioService.getDuration();
                    setTotalTimeText(dur != -1 ? TimeFormatter.format(dur) : "0:00");
                    // Posting the updater here starts the once-per-second progress loop.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only drags by the user seek, and only when the service is playing this
                        // list; the time label follows the thumb either way.
                        if ((fromUser) && (audioService != null)) {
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
                });
                updatePlayPauseButtons(audioService.isPlaying());
                return;
            }
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTimeText("0:00");
            setTotalTimeText("0:00");
            setTrackTitle(getString(R.string.no_track));
            stopBlink();
            // Rows are redrawn so no row still shows a playing state after the reset.
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Hands the current playlist to the manager through the static pending slot, then starts a
     * save into the same JSON file loadPlaylist reads.
     */
    private void savePlaylistFile() {
        Intent intent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_84affba43e.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1593095999_84affba43e_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", "Audioplayer_1593095999_84affba43e_playlist.json");
        Audioplayer_1593095999_84affba43e_PlaylistManager.setPendingPlaylist(playlist);
        startService(intent);
    }

    private void updateModeIcons() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    /**
     * Stops the blinker only when the time label exists, and forces the label visible so blinking
     * never leaves it hidden.
     */
    private void stopBlink() {
        if (blinker != null) {
            if (currentTimeView != null) {
                blinker.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Starts the tapped row; negative positions are ignored.
     */
    @Override
    public final void onTrackSelected(int position) {
        if (position < 0) {
            return;
        }

        playTrack(position);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
        if (playlist == null) {
            return;
        }

        if (playlist.isValidIndex(position) == false) {
            return;
        }

        AudioItem item = playlist.getItem(position);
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

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1593095999_84affba43e_activity_title);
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

    /**
     * Request code 50 returns from the system settings screen. If writing is now allowed and a
     * request is pending, the storage-permission step runs next; otherwise the pending request is
     * dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if ((_requestCode != -1) && (pendingTrackIndex != -1)) {
                    setTrackSoundWithPermission(_requestCode, pendingTrackIndex);
                }
            } else {
                _requestCode = -1;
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
     * Sends play, pause and stop to the service, moves through the list, and cycles the shuffle
     * and repeat modes.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        int vid = v.getId();
        if (vid == R.id.play) {
            if (audioService != null) {
                // Play hands over this screen's list and starts from its current index, or index 0
                // when there is no playlist.
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                int trackIndex = ((playlist != null) ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                startService(intent);

                getAnalyticsEventName();
                getActivityTitleForAnalytics();
            }
        } else
        if (vid == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else
        if (vid == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else
        if (vid == R.id.prev) {
            // When the service plays this list, it moves to the previous track itself. Otherwise
            // only this screen's cursor moves and the rows are redrawn, with no playback.
            if (isPlayingThisPlaylist()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else
        if (vid == R.id.next) {
            if (isPlayingThisPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            } else
            if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else
        if (vid == R.id.indicator_shuffle) {
            // Any mode other than SEQUENTIAL counts as on, so a click switches back to SEQUENTIAL.
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else
        if (vid == R.id.indicator_repeat) {
            // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again, each change with
            // a toast.
            Playlist.RepeatMode mode = getRepeatMode();
            switch (mode) {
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

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the track position, set in onCreateTrackContextMenu; items with id
        // -1 are left to the superclass.
        int menuTrackIndex = item.getItemId();
        if (menuTrackIndex == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 6: {
                if (playlist != null) {
                    AudioItem ti = playlist.getItem(menuTrackIndex);
                    if (ti != null) {
                        // The item is stored before showDialog(3), because onPrepareDialog reads
                        // it to choose and start the loader.
                        gettingTrackItem = ti;
                        showDialog(3);
                    }
                }
                break;
            }
            case 1: {
                if (ringtoneAllowed) {
                    // Write-settings access is checked before storage permission; the group number
                    // doubles as the request code carried through both steps.
                    if (canWriteSettings()) {
                        setTrackSoundWithPermission(1, menuTrackIndex);
                    } else {
                        requestWriteSettingsForTrack(1, menuTrackIndex);
                    }
                }
                break;
            }
            case 2: {
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        setTrackSoundWithPermission(2, menuTrackIndex);
                    } else {
                        requestWriteSettingsForTrack(2, menuTrackIndex);
                    }
                }
                break;
            }
            case 3: {
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        setTrackSoundWithPermission(3, menuTrackIndex);
                    } else {
                        requestWriteSettingsForTrack(3, menuTrackIndex);
                    }
                }
                break;
            }
            case 4: {
                if (shareAllowed) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem currentItem = playlist.getItem(menuTrackIndex);
                        if (currentItem != null) {
                            // Share text comes from the long-pressed track, with the app label as
                            // a fallback when the text is empty.
                            String shareText = describeTrack(currentItem);
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to, AppLabels.getLabel(this, appLabelRes));
                            }

                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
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
            case 11: {
                if (this.playlist != null) {
                    AudioItem ti = this.playlist.getItem(menuTrackIndex);
                    // Download-and-play covers only downloadable items that are not live streams.
                    if ((ti != null) && (ti.isDownloadable()) && (ti.type.isStream() == false)) {
                        // A separate request code per PendingIntent keeps the reload and play
                        // intents from being merged, since PendingIntent matching ignores extras.
                        int receiverResultCode = RequestCodeGenerator.next();
                        Playlist playlist = this.playlist;
                        String nowPlaying = ti.title;

                        // The play intent carries everything needed to restart this playlist
                        // later: the track index, the playlist id, the manager prefix, the title
                        // and a pending intent that reloads the saved list.
                        Intent intent = new Intent("com.ixlerel.dev6373.app802892.audio.action.PLAY", null,
                                this, AudioService.class);
                        intent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", menuTrackIndex);
                        intent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                        if (playlist != null) {
                            intent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_ID", playlist.id);
                        }
                        intent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1593095999_84affba43e_PlaylistManager.getPrefix());
                        if ((nowPlaying != null) && (nowPlaying.isEmpty() == false)) {
                            intent.putExtra("com.ixlerel.dev6373.app802892.extra.TITLE", nowPlaying);
                        }
                        Intent loadIntent = Audioplayer_1593095999_84affba43e_PlaylistManager.getLoadIntent(this, "Audioplayer_1593095999_84affba43e_playlist.json");
                        intent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodeGenerator.next(), loadIntent, 0));
                        PendingIntent autoPlayPendingIntent = PendingIntent.getService(this, receiverResultCode, intent, 0);
                        if (autoPlayPendingIntent != null) {
                            // The bound cache service is called directly; otherwise the download
                            // request and the auto-play intent go to AudioCacheService in a start
                            // intent.
                            if (audioCacheService != null) {
                                audioCacheService.download(ti.uri, false, true, autoPlayPendingIntent);
                            } else {
                                Intent cacheIntent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", ti.uri);
                                cacheIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", true);
                                cacheIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY_INTENT", autoPlayPendingIntent);
                                startService(cacheIntent);
                            }
                            getAnalyticsEventName();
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
                    AudioItem ti = playlist.getItem(menuTrackIndex);
                    if ((ti != null) && ti.isDownloadable() && (ti.type.isStream() == false)) {
                        // Same direct-or-intent choice as above, without auto-play.
                        if (audioCacheService == null) {
                            Intent cacheIntent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", ti.uri);
                            cacheIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", false);
                            startService(cacheIntent);
                        } else {
                            audioCacheService.requestDownload(ti.uri);
                        }
                    }
                }
                break;
            }
            case 13: {
                // Cancelling needs the bound cache service; without it the entry does nothing.
                if ((playlist != null) && (audioCacheService != null)) {
                    AudioItem ti = playlist.getItem(menuTrackIndex);
                    if (ti != null) {
                        audioCacheService.cancelDownload(ti.uri);
                    }
                }
                break;
            }
            case 14:
            case 15: {
                playTrack(menuTrackIndex);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            }
            case 16: {
                // Pause and stop in the menu act only when the long-pressed row is the current
                // track of the list the service is playing.
                if ((audioService != null) && (playlist != null)
                        && playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentIndex(menuTrackIndex)) {
                    audioService.startPosition = 0;
                    audioService.setResumePosition(false);
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            }
            case 17: {
                if ((audioService != null) && (playlist != null)
                        && playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentIndex(menuTrackIndex)) {
                    audioService.startPosition = 0;
                    audioService.setResumePosition(false);
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            }
            case 18: {
                if ((audioService != null) && (playlist != null)) {
                    boolean updateAdapter = false;
                    // For the current track the service seeks to 0 and the cached position resets;
                    // for any other track only the cached position resets, which needs the cache
                    // service.
                    if (playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentIndex(menuTrackIndex)) {
                        audioService.startPosition = 0;
                        audioService.setResumePosition(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(menuTrackIndex), 0);
                        }
                        updateAdapter = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setPosition(playlist.getUri(menuTrackIndex), 0);
                        updateAdapter = true;
                    }
                    if (updateAdapter) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            // Deletes the track's cached copy, either directly or through a DELETE intent when the
            // cache service is not bound.
            case 19: {
                if (playlist != null) {
                    AudioItem ti = playlist.getItem(menuTrackIndex);
                    if (ti != null) {
                        if (audioCacheService == null) {
                            Intent cacheIntent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", ti.uri);
                            startService(cacheIntent);
                        } else {
                            audioCacheService.deleteCache(ti.uri);
                        }
                    }
                }
                break;
            }
            default: {
                return super.onContextItemSelected(item);
            }
        }

        // Every group handled above reports the item as consumed, even when its checks made it do
        // nothing.
        return true;
    }

    /**
     * Builds the player controls, restores saved state and starts getting a playlist. The service
     * binding and receivers are left to onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1593095999_84affba43e_activity_title);

        // The controls layout is inflated into the stub; if inflation returns nothing, the stub is
        // hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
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

        ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setOnClickListener(this);
        }

        ImageButton repeat = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setOnClickListener(this);
        }

        // The RecyclerView is assumed to exist in the layout, as the calls below do not check it.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean trackInfoPending;
        // These keys must match those written in onSaveInstanceState, including LastBad7Html. A
        // saved gettingTrackItem also marks a track-info load as pending.
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            gettingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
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
        } else {
            trackInfoPending = false;
        }

        Intent intent = getIntent();
        // The auto-play extra is read only on a fresh start so rotation does not restart a track.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayNextTrack = false;
        // If the manager service is idle, an expandable list is loaded from its saved file, and a
        // fixed list is built from resources at once and shown.
        if (!Audioplayer_1593095999_84affba43e_PlaylistManager.isRunning(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1593095999_84affba43e_track_types, R.array.Audioplayer_1593095999_84affba43e_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Normally a saved list up to 86,400,000 ms (24 hours) old is accepted; while the
                // track-info dialog is showing or pending, 0 is passed instead.
                long maxAge = (((!showingTrackInfo) && (!trackInfoPending)) ? 86400000L : 0L);
                loadPlaylist(maxAge);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.name = "Audioplayer_1593095999_84affba43e/playlist_69";
                Playlist.PlaylistExpander resourceExpander = expander.fromResources(this,
                        R.array.Audioplayer_1593095999_84affba43e_track_files,
                        R.array.Audioplayer_1593095999_84affba43e_track_titles,
                        R.array.Audioplayer_1593095999_84affba43e_track_descriptions,
                        R.array.Audioplayer_1593095999_84affba43e_track_types);
                resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceExpander.shuffleMode = getShuffleMode();
                resourceExpander.repeatMode = getRepeatMode();
                resourceExpander.ownerClassName = getClass().getName();
                playlist = resourceExpander.build();
                refreshPlaylistView();
            }
        } else {
            // With the manager already running, a fresh start only works out whether the list is
            // expandable; a recreated screen restored that flag from the bundle.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1593095999_84affba43e_track_types, R.array.Audioplayer_1593095999_84affba43e_track_files);
            }
            if (Audioplayer_1593095999_84affba43e_PlaylistManager.isExpanding(this)) {
                showRefreshIndicator();
            }
        }

        // Makes the hardware volume keys adjust music volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadAd(this, adContainer);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 means no swatch yet, so colours come from the toolbar theme until
        // onToolbarSwatchReady supplies one.
        applyThemeColors(-1);
    }

    /**
     * Dialog 2 shows track info in a view kept in trackInfoView; dialog 3 is an indeterminate
     * progress dialog shown while info loads. Other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        final Dialog dialog;
        switch (id) {
            case 2: {
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .a(new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int whichButton) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            }
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog aborts the loader and removes the dialog so the
                // next request builds a fresh one; with no task running it does nothing.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            gettingTrackItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * Pins the share action when sharing is shown and keeps the refresh item only when
     * needRefreshAction is set, starting a deferred refresh indicator now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (showShareAction == false) {
            menu.removeItem(R.id.share);
        } else {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Reloads the ad into the same container used in onCreate.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout adContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadAd(this, adContainer);
    }

    /**
     * Cancels any info loader and drops the service reference so late callbacks find no service.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        gettingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            // The scroll position is saved before the rebuild so the list can return to it.
            case R.id.refresh: {
                saveListState();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.share: {
                String shareText = "";

                // With a track loaded, the service's now-playing text is used unless it is empty
                // or no_track, and a URL item's URI is appended. Otherwise the playlist's current
                // item is described, and finally the app label is used.
                if ((audioService != null) && audioService.isTrackLoaded()) {
                    String nowPlaying = audioService.getNowPlayingText();
                    if ((nowPlaying != null) && (nowPlaying.length() > 0) &&
                            (nowPlaying.equals(getString(R.string.no_track)) == false)) {
                        shareText = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if ((currentItem != null) && currentItem.isUrl()) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }
                        shareText += currentItem.uri;
                    }
                } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                    shareText = describeTrack(playlist.getCurrentItem());
                }

                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to, AppLabels.getLabel(this, appLabelRes));
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(shareIntent);

                handled = true;
                break;
            }
            case R.id.shuffle_mode_off: {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            }
            case R.id.shuffle_mode_on: {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            }
            default:
                break;
        }
        // Unhandled items, and the shuffle items, which leave handled false, are also passed to
        // the superclass.
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the scroll position and current track each time the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();

        saveListState();
        retainingConfig = false;
    }

    /**
     * Dialog 2 is filled from the trackInfo fields; dialog 3 starts the loader matching the
     * pending item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 2: {
                // Preparation is skipped while showingTrackInfo is false, so a dialog restored
                // after closing is not refilled.
                if (showingTrackInfo == false) {
                    return;
                }
                if (trackInfoView == null) {
                    return;
                }

                TextView infoTitleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (infoTitleTextView != null) {
                    if ((trackInfoTitle == null) || (trackInfoTitle.length() == 0)) {
                        infoTitleTextView.setText(getString(R.string.track_has_no_title));
                    } else {
                        infoTitleTextView.setText(trackInfoTitle);
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each section's heading, divider and text are hidden together when its value is
                // empty and shown together otherwise.
                if ((trackInfoArtist == null) || (trackInfoArtist.length() == 0)) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum == null) || (trackInfoAlbum.length() == 0)) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear == null) || (trackInfoYear.length() == 0)) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast == null) || (trackInfoShoutcast.length() == 0)) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription == null) || (trackInfoDescription.length() == 0)) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after layout; scrolling earlier
                            // would be clamped to the content not yet measured.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
                break;
            }
            case 3: {
                // Streams ask the station for metadata unless that URI failed before, in which
                // case the dialog opens at once with empty info. Assets and files use their own
                // tasks.
                final AudioItem item = gettingTrackItem;
                if (item != null) {
                    if (item.type.isStream()) {
                        if (hasNewBadHtml(item.uri)) {
                            gettingTrackItem = item;
                            StreamInfoTask task = new StreamInfoTask(new TrackInfoLoader<ShoutcastInfo>() {
                                @Override
                                public void onLoaded(ShoutcastInfo result) {
                                    // A null result records the URI as failed so later requests
                                    // skip it, and the dialog still opens with whatever is known.
                                    if (result == null) {
                                        lastBadHtml = item.uri;
                                    }
                                    showTrackInfo(item, result);
                                }
                            });
                            trackInfoTask = task;
                            task.execute(new String[]{item.uri});
                        } else {
                            showTrackInfo(item, ShoutcastInfo.empty());
                        }
                    } else {
                        gettingTrackItem = item;
                        TrackInfoLoader<ShoutcastInfo> listener = new TrackInfoLoader<ShoutcastInfo>() {
                            @Override
                            public void onLoaded(ShoutcastInfo result) {
                                showTrackInfo(item, result);
                            }
                        };
                        if (item.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(listener);
                            trackInfoTask = task;
                            try {
                                String filename = item.uri;
                                // Asset paths are relative to the playlist folder when it is
                                // non-empty; for example "song.mp3" in folder "audio" opens
                                // "audio/song.mp3".
                                String folder = (playlist != null) ? playlist.folder : null;
                                if ((folder != null) && ("".equals(folder) == false)) {
                                    filename = folder + "/" + filename;
                                }
                                task.execute(new AssetFileDescriptor[]{getAssets().openFd(filename)});
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                gettingTrackItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showTrackInfo(item, null);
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
                    // No pending item, as after a restore with nothing loading, so the leftover
                    // progress dialog is removed.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(3);
                            }
                        });
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Checks the submenu entries that match the current modes before the menu is shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem modeItem = menu.findItem(R.id.shuffle_mode);
        if (modeItem != null) {
            SubMenu modeSubMenu = modeItem.getSubMenu();
            if (modeSubMenu != null) {
                // Any shuffle mode other than SEQUENTIAL checks the "on" entry.
                MenuItem subitem = modeSubMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (subitem != null) {
                    subitem.setChecked(true);
                }
            }
        }

        modeItem = menu.findItem(R.id.repeat_mode);
        if (modeItem != null) {
            SubMenu modeSubMenu = modeItem.getSubMenu();
            if (modeSubMenu != null) {
                MenuItem subitem = null;
                switch (getRepeatMode()) {
                    case ONE_TRACK: {
                        subitem = modeSubMenu.findItem(R.id.repeat_mode_single);
                        break;
                    }
                    case ALL_TRACKS: {
                        subitem = modeSubMenu.findItem(R.id.repeat_mode_all);
                        break;
                    }
                    default: {
                        subitem = modeSubMenu.findItem(R.id.repeat_mode_off);
                        break;
                    }
                }
                if (subitem != null) {
                    subitem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1, 2 and 3 apply sound types 1, 2 and 4 to the stored track when the first
     * permission was granted. The pending request is cleared afterwards for every code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    applySoundToTrack(pendingTrackIndex, 1);
                }
                break;
            }
            case 2: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    applySoundToTrack(pendingTrackIndex, 2);
                }
                break;
            }
            case 3: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    applySoundToTrack(pendingTrackIndex, 4);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }

        _requestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * When coming back to an expandable list, ads are refreshed and the playlist is reconciled
     * with the manager's last status: EXPANDED means expanding again, and SAVED means reloading a
     * file up to 24 hours old.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.refreshAds();
            PlaylistStatus oldStatus = Audioplayer_1593095999_84affba43e_PlaylistManager.getStatus(this);
            if (oldStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (oldStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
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
     * Marks that a configuration change is retaining state; onPause resets the flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the pending info item, the failed stream URI, the dialog contents and the menu flags
     * under the keys onCreate reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (gettingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is read from the live view only while the dialog is showing.
        if ((showingTrackInfo) && (trackInfoView != null)) {
            View scrollViewFrame = trackInfoView.findViewById(R.id.scrollview);
            if (scrollViewFrame != null) {
                trackInfoScrollY = scrollViewFrame.getScrollY();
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
     * Reads the player type, binds the playback service once, registers the three local receivers
     * and refreshes the player area.
     */
    @Override
    public void onStart() {
        super.onStart();

        _pt = PodcastPreferences.getPlayerType(this);

        // Both flags must be false, so a bind still in progress from playTrack is not repeated.
        if ((_serviceBound == false) && (_serviceBindRequested == false)) {
            _serviceBindRequested = true;
            Intent intent = new Intent("com.ixlerel.dev6373.app802892.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
            bindService(intent, playbackConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is registered only while its field is null; onStop unregisters it and
        // clears the field so the next start registers it again.
        if (audioServiceReceiver == null) {
            IntentFilter iff = new IntentFilter("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED");
            iff.addAction("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED");
            iff.addAction("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED");
            iff.addAction("com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED");
            iff.addAction("com.ixlerel.dev6373.app802892.broadcast.ERROR");
            iff.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, iff);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter iff = new IntentFilter("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET");
            iff.addAction("com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR");
            iff.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, iff);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter iff = new IntentFilter("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_84affba43e.PlaylistManager.broadcast.PLAYLIST_LOADED");
            iff.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_84affba43e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            iff.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_84affba43e.PlaylistManager.broadcast.PLAYLIST_SAVED");
            iff.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_84affba43e.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            iff.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_84affba43e.PlaylistManager.broadcast.ERROR");
            iff.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, iff);
            }
        }

        refreshPlayerUi();
    }

    /**
     * Saves an expandable list unless the manager is already saving, cancels the cache pass,
     * unbinds and unregisters everything, and releases cached views.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Audioplayer_1593095999_84affba43e_PlaylistManager.isSaving(this)) {
            savePlaylistFile();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinding also covers a bind requested but not yet connected.
        if (_serviceBound || _serviceBindRequested) {
            unbindService(playbackConnection);
            _serviceBound = false;
            _serviceBindRequested = false;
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

        // These views are looked up again on the next refresh, since the layout may be rebuilt
        // before then.
        trackTitleView = null;
        seekBar = null;

        hideRefreshIndicator();
    }

    /**
     * A vibrant colour of -1 means none, so the controls keep their background; the text colour
     * goes to applyThemeColors, where -1 likewise selects theme-derived colours.
     */
    @Override
    protected void onToolbarSwatchReady(final int vibrant, final int textColor) {
        if (vibrant != -1) {
            toolbarColor = vibrant;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarColor);
            }
        }

        applyThemeColors(textColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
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
     * Applies the playlist manager's results: loaded and expanded lists replace this screen's
     * playlist, a missing saved list starts an expansion, and expansion errors hide the indicator.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean isPlayingThis = true;
            if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_84affba43e.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Whether the service plays this screen's list is decided before the playlist is
                // replaced: a service with no list counts as playing this one, and no service
                // counts as not.
                if ((audioService == null) || ((audioService.getPlaylist() != null) && !audioService.getPlaylist().isSame(playlist))) {
                    isPlayingThis = false;
                }

                // The saved modes override whatever the loaded file carries.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1593095999_84affba43e_PlaylistManager.getLoadedPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateModeIcons();
                    // The loaded list is saved again with the overriding modes.
                    savePlaylistFile();

                    // If the service was playing this screen's list, it gets the new object
                    // directly, so playback and rows share one list.
                    if (isPlayingThis) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    refreshPlayerUi();

                    if ((audioService != null) && (isPlayingThisPlaylist())
                            && (audioService.getState() == AudioService.PlaybackState.Paused)) {
                        startBlink();
                    }
                }
                return;
            }
            // No saved list could be loaded, so the list is built from resources instead.
            if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_84affba43e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
                return;
            }
            // Same steps as for a loaded list, minus the save, which expandPlaylist already asked
            // the manager to do; the refresh indicator is hidden afterwards.
            if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_84affba43e.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                if ((audioService == null) || ((audioService.getPlaylist() != null) && !audioService.getPlaylist().isSame(playlist))) {
                    isPlayingThis = false;
                }

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1593095999_84affba43e_PlaylistManager.getLoadedPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateModeIcons();

                    if (isPlayingThis) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                hideRefreshIndicator();
                return;
            }
            if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_84affba43e.PlaylistManager.broadcast.ERROR".equals(action)) {
                String str = intent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS");
                if (str != null) {
                    // The status extra holds a PlaylistStatus name; only ERROR_EXPANDING changes
                    // anything.
                    PlaylistStatus status = PlaylistStatus.valueOf(str);
                    switch (status) {
                        case ERROR_EXPANDING: {
                            hideRefreshIndicator();
                            break;
                        }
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
     * Mirrors the service's broadcasts into the player area.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts are ignored while the service plays another list or is not bound.
            if (!isPlayingThisPlaylist()) {
                return;
            }

            if ("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED".equals(action)) {
                String str = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                // The state extra holds a PlaybackState name parsed with valueOf.
                switch (AudioService.PlaybackState.valueOf(str)) {
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        // Preparing shows pause and zero progress so the controls react before the
                        // track starts.
                        updatePlayPauseButtons(true);
                        stopBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    }
                    case Stopped: {
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlink();
                        // A stopped track clears the title, unless the no_track text is already
                        // showing.
                        if ((statusText != null) && (statusText.equals(getString(R.string.no_track)) == false)) {
                            setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                        // A full refresh restarts the once-per-second progress loop.
                        refreshPlayerUi();
                        updatePlayPauseButtons(true);
                        stopBlink();
                        break;
                    }
                    case Paused: {
                        updatePlayPauseButtons(false);
                        startBlink();
                        break;
                    }
                    default:
                        break;
                }
                // Every state change redraws the rows so their per-track indicators follow.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // Positions are in milliseconds, the same unit the seek bar and TimeFormatter
                    // use here.
                    int posInMilli = intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(posInMilli);
                    setCurrentTimeText(TimeFormatter.format(posInMilli));
                }
            } else if ("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.NOW_PLAYING_TEXT");
                // Empty text shows no_track; while stopped, any other text blanks the title unless
                // no_track is already showing.
                if ((nowPlaying == null) || (nowPlaying.length() == 0)) {
                    nowPlaying = getString(R.string.no_track);
                } else if ((audioService != null) && (audioService.getState() == AudioService.PlaybackState.Stopped)) {
                    if ((statusText != null) && (statusText.equals(getString(R.string.no_track)) == false)) {
                        nowPlaying = "";
                    }
                }
                setTrackTitle(nowPlaying);
            } else if ("com.ixlerel.dev6373.app802892.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    // Reconciles the cache service's item states with the playlist and the player.
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1593095999_84affba43e activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            // Reads the activity's fields from the background thread and checks isCancelled on
            // each row so onStop can end the pass early.
            Playlist playlist = activity.playlist;
            boolean needRefresh = false;
            if ((playlist != null) && (activity.audioCacheService != null)) {
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean autoDownloadEnabled = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean isPlayingThis = activity.playlist.isSame(activity.audioService.getPlaylist());
                    // When another list is playing, the empty item is compared instead of the
                    // service's current item.
                    AudioItem playingItem = isPlayingThis ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isPlayingCurrentTrack = item.isSameTrack(playingItem);
                            if (activity.audioCacheService.hasItem(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                // A flagged item whose file vanished, or any flagged item when
                                // caching is off, loses its flag. An unflagged DOWNLOADED item is
                                // flagged if its file exists and otherwise goes back to NONE.
                                if (cacheItem.flag) {
                                    if (!(cacheEnabled && activity.hasCachedFile(cacheItem.fileName))) {
                                        activity.audioCacheService.setItemFlag(uri, false);
                                        needRefresh = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled && activity.hasCachedFile(cacheItem.fileName)) {
                                        activity.audioCacheService.setItemFlag(uri, true);
                                    } else {
                                        activity.audioCacheService.setItemState(uri, CacheItem.CacheState.NONE);
                                    }
                                    needRefresh = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // With auto-download on, queued downloadable non-stream items are
                                // requested again; items left PLAYING or STREAMING that are not
                                // the current track become STOPPED.
                                if (autoDownloadEnabled && (state == CacheItem.CacheState.QUEUED)) {
                                    if (item.isDownloadable() && !item.type.isStream()) {
                                        activity.audioCacheService.requestDownload(item.uri);
                                    }
                                } else if (((state == CacheItem.CacheState.PLAYING) || (state == CacheItem.CacheState.STREAMING))
                                        && (!isPlayingThis || !isPlayingCurrentTrack)) {
                                    activity.audioCacheService.setItemState(uri, CacheItem.CacheState.STOPPED);
                                    needRefresh = true;
                                }
                            }
                            // The current track's cache state follows the service: STREAMING or
                            // PLAYING while playing, PAUSED while paused, and untouched in any
                            // other state.
                            if (isPlayingThis && isPlayingCurrentTrack) {
                                CacheItem.CacheState newState;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                activity.audioCacheService.setItemState(uri, newState);
                                needRefresh = true;
                            }
                        }
                    }
                } else {
                    // Without the playback service, only the flag and file checks above run, with
                    // the same outcomes.
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.audioCacheService.hasItem(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                if (cacheItem.flag) {
                                    if (cacheEnabled && activity.hasCachedFile(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setItemFlag(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cacheEnabled && activity.hasCachedFile(cacheItem.fileName)) {
                                        activity.audioCacheService.setItemFlag(uri, true);
                                    } else {
                                        activity.audioCacheService.setItemState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                needRefresh = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            // True when any cache entry changed, so the rows need redrawing.
            return needRefresh;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean needRefresh = (Boolean) result;
            // Redraws only if the pass was not cancelled and something changed, and only while the
            // list view exists.
            if (!isCancelled() && needRefresh && (activity.recyclerView != null)) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
