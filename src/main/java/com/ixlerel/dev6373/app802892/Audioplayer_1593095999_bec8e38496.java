/*
 * Drives a playlist-based audio screen: it lists tracks in a RecyclerView, sends play, pause,
 * stop, previous and next to a bound AudioService as start intents, and mirrors the service's
 * state through local broadcasts. The track list comes either straight from resource arrays or,
 * when it is expandable, from the playlist manager service, which loads, expands and saves it and
 * reports each result by broadcast. Shuffle and repeat modes are kept in shared preferences and
 * pushed into both the screen's playlist and the service's playlist. The service is bound and the
 * receivers registered in onStart and both are released in onStop, so audioService can be null
 * whenever the screen is not started or not yet connected. Row context menus lead to ringtone
 * setting, sharing, a track info dialog and cache actions.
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
import java.util.ArrayList;

/**
 * Acts as its own click, row click and context menu listener, so PlaylistAdapter calls straight
 * back into onItemClick and onCreateItemContextMenu here and every button reaches onClick.
 */
public class Audioplayer_1593095999_bec8e38496 extends AndromoActivity implements
	View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener   {

    /**
     * Keys for the instance state bundle written in onSaveInstanceState and read back in onCreate;
     * each must stay unique within the bundle. GETTING_TRACK_INFO holds the Parcelable pending
     * item rather than a flag.
     */
    private static final String STATUS_TEXT = "StatusText";
    private static final String LAST_BAD_7_HTML = "LastBad7Html";
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String TRACK_INFO_SCROLLY = "TrackInfoScrollY";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String START_PROGRESS = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH = "NeedRefreshAction";
    private static final String PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";

    /**
     * Ids for the managed dialog flow of showDialog, onCreateDialog and onPrepareDialog. Showing
     * DIALOG_GETTING_TRACK_INFO starts the metadata lookup in onPrepareDialog, and
     * DIALOG_TRACK_INFO then displays the result.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Passed to AppLabels.getLabel for the fallback share text; nothing in this class assigns it,
     * so it stays -1.
     */
    int appLabelIndex = -1;
    
    /**
     * The playlist this screen lists and edits. It can be a different object from the service's
     * playlist; isSame checks against audioService.getPlaylist() decide whether broadcasts and
     * transport buttons act on it. It is null until onCreate builds it or the playlist manager
     * delivers one.
     */
    private Playlist currentPlaylist;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text passed to setTrackTitle. It is kept even when the title view is missing, is saved
     * across recreation and is compared with the no_track string to tell whether a real title is
     * showing.
     */
    private String statusText;

    /**
     * Refresh action found in onCreateOptionsMenu; null before the menu exists or when the refresh
     * item was removed, in which case startRefreshAnimation only records startProgressWhenReady.
     */
    private MenuItem refreshMenuItem;
    /**
     * startProgressWhenReady defers the refresh animation until the menu exists, needRefreshAction
     * decides whether the refresh item is kept, and playlistExpandable says the list must go
     * through the playlist manager. All three are saved across recreation.
     */
    private boolean startProgressWhenReady;
    private boolean needRefreshAction;
    private boolean playlistExpandable;

    /**
     * State of the track info dialog: the text of each section and the description's scroll
     * offset. All of it is saved in onSaveInstanceState so a recreated screen can rebuild the
     * managed dialog with the same content.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    private View trackInfoView;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The running metadata lookup, a StreamInfoTask, AssetInfoTask or FileTrackInfoTask as chosen
     * in onPrepareDialog. Its listeners clear it when they finish, and it is cancelled when the
     * progress dialog is cancelled or in onDestroy.
     */
    TrackInfoTask trackInfoTask;
    private TrackInfoLoader trackInfoLoader;
    /**
     * Item whose info is being fetched. The context menu sets it before showing the progress
     * dialog, and it is cleared when the lookup ends or is cancelled; when a saved value is
     * restored, onCreate loads the playlist with a zero max age.
     */
    AudioItem pendingTrack;
    /**
     * Which sound type (1 ringtone, 2 notification, 3 alarm) and which row a permission request is
     * for, since the answer arrives later in onRequestPermissionsResult or onActivityResult. -1 in
     * both means no request is pending.
     */
    private int pendingRequestCode = -1;
    private int pendingItemIndex = -1;
    /**
     * Compared with a live stream URI by isNewBadHtml; a stream whose URI equals it skips the
     * network query and shows empty stream info. It is volatile so reads from any thread see the
     * latest write, and it is saved across recreation.
     */
    volatile String lastBadHtml;

    /**
     * Refreshed from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * One Toast reused by showToast, so a quick series of mode changes replaces the shown text
     * instead of queueing several toasts.
     */
    private Toast toast = null;

    /**
     * toolbarColor is the swatch color given to onToolbarSwatchReady. primaryColor and
     * secondaryColor tint the controls and mode indicators and are recomputed by
     * applyToolbarColor, so the initial values stay only while no toolbar theme attribute
     * resolves.
     */
    private int toolbarColor;
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;

    /**
     * Set in onRetainCustomNonConfigurationInstance, which runs when the screen is recreated for a
     * configuration change, and cleared again in onPause.
     */
    private boolean configChanging;

    /**
     * Feature switches: shareInActionBar pins the share action, and the other four decide which
     * context menu entries are added. onContextItemSelected checks them again before acting.
     */
    private boolean shareInActionBar = true;
    private boolean shareAllowed = true;
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;

    /**
     * serviceBinding is set when bindService is called and serviceBound when the connection
     * arrives. onStart binds only when neither is set, and onStop unbinds when either is, so a
     * bind still in flight is released too.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * autoPlayTrack comes from the AutoPlayTrack extra of a fresh launch; pendingAutoPlay asks for
     * track 0 in the same way. Whichever of updateList and onServiceConnected first sees both a
     * playlist and a service plays the track and clears the request.
     */
    private boolean pendingAutoPlay;
    private int autoPlayTrack = -1;
    private AudioService audioService;
    /**
     * Receivers registered here see only broadcasts sent inside this process through
     * LocalBroadcastManager.
     */
    private LocalBroadcastManager localBroadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Filled by cacheConnection. While audioCacheService is null the download and delete actions
     * fall back to sending intents to AudioCacheService, and the cancel action does nothing.
     */
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    private CacheSyncTask cacheSyncTask;

    private static boolean sFirstRun = true;

    /**
     * Static, so one checker is shared by every instance; isParentReachable asks it about the
     * "material" parent.
     */
    private static ParentChecker parentChecker = new ParentChecker();

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1593095999_bec8e38496_activity_title);
    }

    /**
     * Class names of the screens treated as parents, read from the activity_000_classes string
     * array.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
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
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Inflates audio_main, which must hold the music_controls stub, the recycler and
     * contentAdLayout looked up in onCreate; the recycler is used there without a null check.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Dispatches the transport and mode buttons by view id. Play, pause and stop do nothing until
     * the service is bound. Previous and next only go to the service when it is on this playlist;
     * otherwise they move the selection in the local list without starting playback, or show
     * error_no_playlist when there is none.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.play:
                if (audioService != null) {
                    // The service receives this playlist before every play, so the TRACK_INDEX
                    // extra refers to the list the user sees; retryCount is cleared as on every
                    // other play path here.
                    audioService.setPlaylist(currentPlaylist);
                    audioService.retryCount = 0;
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Index 0 is sent when there is no playlist; otherwise the playlist's own
                    // current index is passed as it is, including -1 when nothing is selected.
                    int trackIndex = 0;
                    if (currentPlaylist != null) {
                        trackIndex = currentPlaylist.getCurrentIndex();
                    }
                    playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", trackIndex);
                    playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                    startService(playIntent);
                    eventName();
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
                    Intent previousIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(previousIntent);
                } else {
                    if (currentPlaylist != null) {
                        currentPlaylist.previous();
                        // The adapter is redrawn because the current row changed locally and no
                        // service broadcast will report it.
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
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
                    if (currentPlaylist != null) {
                        currentPlaylist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.indicator_shuffle:
                // Toggles shuffle: SEQUENTIAL becomes SHUFFLE and any other mode becomes
                // SEQUENTIAL, each with its own toast.
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
                break;
            case R.id.indicator_repeat:
                // Cycles repeat OFF to ONE_TRACK to ALL_TRACKS and back to OFF. getRepeatMode
                // reads the saved preference first, so the cycle continues from the last stored
                // choice even after a restart.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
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
                }
                break;
        }
    }

    /**
     * A tapped row plays at once; a negative index is dropped so playTrack never selects a
     * position below zero.
     */
    @Override
    public void onItemClick(int itemIndex) {
        if (itemIndex < 0) {
            return;
        }

        playTrack(itemIndex);

        eventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Builds the analytics event name from the activity type; it always returns "audio_event".
     */
    private static String eventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Builds the long-press menu for one row. Each entry's item id is the row index and its group
     * id the action, which onContextItemSelected decodes: 6 track info, 1 to 3 the sound types, 4
     * share. Rows outside the playlist get no entries; a row whose item is null gets the generic
     * header and no info entry.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int rowIndex) {
        if (currentPlaylist == null) {
            return;
        }

        if (currentPlaylist.isValidIndex(rowIndex)) {
            AudioItem selectedItem = currentPlaylist.getItem(rowIndex);

            if (selectedItem != null) {
                menu.setHeaderTitle(selectedItem.title);
                menu.add(6, rowIndex, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneAllowed) {
                // The ringtone entry is offered only where hasPhone is true; a missing
                // TelephonyManager also counts as a phone.
                if (hasPhone()) {
                    menu.add(1, rowIndex, 0, R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationAllowed) {
                menu.add(2, rowIndex, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, rowIndex, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, rowIndex, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Decodes entries built by onCreateItemContextMenu: the item id is the row and the group id
     * the action. An id of -1 goes to the base class. Every group handled here returns true even
     * when nothing could be done, so the base class never sees it; unknown groups fall to the base
     * class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int rowIndex = item.getItemId();

        if (rowIndex == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1:
                if (ringtoneAllowed) {
                    // From Android M, changing system sounds needs the write settings grant.
                    // Without it the user is sent to the settings page first and the request
                    // resumes in onActivityResult with the same type and row.
                    if (canWriteSettings()) {
                        requestSetSound(1, rowIndex);
                    } else {
                        requestWriteSettings(1, rowIndex);
                    }
                }
                break;
            case 2:
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        requestSetSound(2, rowIndex);
                    } else {
                        requestWriteSettings(2, rowIndex);
                    }
                }
                break;
            case 3:
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        requestSetSound(3, rowIndex);
                    } else {
                        requestWriteSettings(3, rowIndex);
                    }
                }
                break;
            case 4: {
                if (shareAllowed) {
                    Intent shareIntent = null;
                    if (currentPlaylist != null) {
                        AudioItem selectedItem = currentPlaylist.getItem(rowIndex);
                        if (selectedItem != null) {
                            String shareString = getShareText(selectedItem);
                            // getShareText returns an empty string when the item has neither title
                            // nor URI; the app label is then shared so the text is never empty.
                            if (shareString.length() == 0) {
                                shareString = getString(R.string.listening_to,
                                        AppLabels.getLabel(this, appLabelIndex));
                            }
                            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareString);
                        } else {
                            Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            }
            // Only records the item and opens the progress dialog; the lookup itself starts in
            // onPrepareDialog, which reads pendingTrack.
            case 6:
                if (currentPlaylist != null) {
                    AudioItem selectedItem = currentPlaylist.getItem(rowIndex);
                    if (selectedItem != null) {
                        pendingTrack = selectedItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
            // Download then play: builds a PendingIntent that will later ask AudioService to play
            // this row of this playlist, and hands it over with the download request. Live streams
            // and items that are not cacheable are skipped.
            case 11:
                if (currentPlaylist != null) {
                    AudioItem selectedItem = currentPlaylist.getItem(rowIndex);
                    if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.type.isLiveStream()) {
                        // Each PendingIntent takes its own request code from RequestCodes.next().
                        // Intents that differ only in extras compare equal, so a repeated code
                        // with flags 0 would return an earlier PendingIntent with its old extras.
                        int requestCode = RequestCodes.next();
                        Playlist savedPlaylist = currentPlaylist;
                        int trackIndex = rowIndex;
                        String title = selectedItem.title;
                        Intent playIntent = new Intent("com.ixlerel.dev6373.app802892.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", trackIndex);
                        playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                        if (savedPlaylist != null) {
                            playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_ID", savedPlaylist.id);
                        }
                        // The playlist travels as an id, the manager prefix and a PendingIntent
                        // that loads PLAYLIST_FILENAME, because an intent can carry only
                        // parcelable or serializable extras and not the live Playlist object.
                        playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1593095999_bec8e38496_PlaylistManager.getPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TITLE", title);
                        }
                        Intent loadIntent = Audioplayer_1593095999_bec8e38496_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
                        playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (pendingIntent != null) {
                            // With the cache service bound it is called directly; otherwise the
                            // same request goes as a DOWNLOAD intent with AUTOPLAY true and the
                            // play PendingIntent, which starts the service if needed.
                            if (audioCacheService != null) {
                                audioCacheService.downloadAndPlay(selectedItem.uri, false, true, pendingIntent);
                            } else {
                                Intent downloadIntent = new Intent(
                                        "com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", selectedItem.uri);
                                downloadIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(downloadIntent);
                            }
                            eventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Queues a download with no playback, using the same bound-or-intent split as group 11
            // with AUTOPLAY false.
            case 12:
                if (currentPlaylist != null) {
                    AudioItem selectedItem = currentPlaylist.getItem(rowIndex);

                    if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.type.isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.queueDownload(selectedItem.uri);
                        } else {
                            Intent downloadIntent = new Intent(
                                    "com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", selectedItem.uri);
                            downloadIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                    }
                }
                break;
            // Cancelling needs a bound cache service; without one the entry does nothing but is
            // still reported as handled.
            case 13:
                if (currentPlaylist != null && audioCacheService != null) {
                    AudioItem selectedItem = currentPlaylist.getItem(rowIndex);
                    if (selectedItem != null) {
                        audioCacheService.cancelDownload(selectedItem.uri);
                    }
                }
                break;
            // Groups 14 and 15 both play the row, the same as tapping it.
            case 14:
            case 15:
                playTrack(rowIndex);
                eventName();
                getActivityTitleForAnalytics();
                break;
            // Pause and stop from the menu act only when the service is on this playlist and the
            // row is its current track. setResumePending(false) is set first so the service does
            // not resume on its own; any other row is ignored.
            case 16:
                if (audioService != null && currentPlaylist != null) {
                    boolean paused = currentPlaylist.isSame(audioService.getPlaylist())
                            && currentPlaylist.isCurrentIndex(rowIndex);
                    if (paused) {
                        audioService.retryCount = 0;
                        audioService.setResumePending(false);
                        Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(pauseIntent);
                    }
                }
                break;
            case 17:
                if (audioService != null && currentPlaylist != null) {
                    boolean stopped = currentPlaylist.isSame(audioService.getPlaylist())
                            && currentPlaylist.isCurrentIndex(rowIndex);
                    if (stopped) {
                        audioService.retryCount = 0;
                        audioService.setResumePending(false);
                        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(stopIntent);
                    }
                }
                break;
            // Restarts a track from the start. For the service's current track it seeks to 0 and
            // also resets the cached position; for any other row only the cache position is reset,
            // which needs the cache service, so successful stays false without it and the list is
            // not redrawn.
            case 18: {
                boolean successful = false;
                if (audioService != null && currentPlaylist != null) {
                    if (currentPlaylist.isSame(audioService.getPlaylist())
                            && currentPlaylist.isCurrentIndex(rowIndex)) {
                        audioService.retryCount = 0;
                        audioService.setResumePending(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setPosition(currentPlaylist.getTrackId(rowIndex), 0);
                        }
                        successful = true;
                    } else {
                        if (audioCacheService != null) {
                            audioCacheService.setPosition(currentPlaylist.getTrackId(rowIndex), 0);
                            successful = true;
                        }
                    }
                }

                if (successful) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
                break;
            }
            // Deletes the row's cached copy, directly or through a DELETE intent when the cache
            // service is not bound.
            case 19: {
                if (currentPlaylist != null) {
                AudioItem selectedItem = currentPlaylist.getItem(rowIndex);
                if (selectedItem != null) {
                    if (audioCacheService != null) {
                        audioCacheService.delete(selectedItem.uri);
                    } else {
                        Intent deleteIntent = new Intent(
                                "com.ixlerel.dev6373.app802892.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        deleteIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", selectedItem.uri);
                        startService(deleteIntent);
                    }
                }
                }
                break;
            }
            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Sets up the controls, restores the saved dialog and refresh state, then gets the playlist. A
     * non-expandable list is built from resources at once. An expandable one is requested from the
     * playlist manager, whose answer comes back later to PlaylistManagerReceiver. When the manager
     * is already active no request is made and the screen waits for its broadcasts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1593095999_bec8e38496_activity_title);

        // setInflatedId(-1) leaves the inflated layout with the id from its own layout file
        // instead of giving it a new one; onToolbarSwatchReady looks the controls up by
        // R.id.music_controls.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            viewStub.setInflatedId(-1);
            View view = viewStub.inflate();

            if (view == null) {
                viewStub.setVisibility(View.GONE);
            }
        }

        // playButton and pauseButton are kept in fields because updatePlayPauseButtons swaps their
        // visibility on every state broadcast.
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
        if (prevButton != null) prevButton.setOnClickListener(this);
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) nextButton.setOnClickListener(this);
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) shuffleButton.setOnClickListener(this);
        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) repeatButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // setHasFixedSize tells RecyclerView that adapter changes do not change its own size, so
        // the many notifyDataSetChanged calls in this class do not relayout the parent.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean gettingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            lastBadHtml = savedInstanceState.getString(LAST_BAD_7_HTML);
            // A saved pendingTrack means a lookup was running; gettingTrackInfo then makes the
            // playlist load below ask for a zero max age.
            pendingTrack = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            gettingTrackInfo = pendingTrack != null;
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLLY, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT);
            // The saved title is written to the view again because the recreated layout starts
            // empty.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean(START_PROGRESS);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE);
        }

        Intent intent = getIntent();
        if (intent != null && savedInstanceState == null) {
            // A recreated screen does not start the auto-play track again.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        // pendingAutoPlay starts false on every creation, so on this path only autoPlayTrack
        // carries a launch request.
        pendingAutoPlay = false;

        // When the manager is not active this screen chooses the source itself. When it is active,
        // no load is started: on a first creation only the flags are set, and the refresh
        // animation is started while the manager reports that it is expanding.
        if (!Audioplayer_1593095999_bec8e38496_PlaylistManager.isActive(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1593095999_bec8e38496_track_types,
                    R.array.Audioplayer_1593095999_bec8e38496_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The max age is one day, 1000 * 60 * 60 * 24 = 86,400,000 ms, the same value
                // onRestart uses; it becomes 0 while track info is showing or being fetched.
                long maxAgeMillis = (showingTrackInfo || gettingTrackInfo) ? 0 : 1000 * 60 * 60 * 24;
                loadPlaylist(maxAgeMillis);
            } else {
                // The non-expandable list is built synchronously from the files, titles,
                // descriptions and types arrays with the saved shuffle and repeat modes, and shown
                // at once by updateList. Its id is the one expandPlaylist uses, so both paths give
                // the playlist the same id.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audioplayer_1593095999_bec8e38496/playlist_39";
                Playlist.PlaylistExpander loadedExpander = expander.fromResources(this,
                        R.array.Audioplayer_1593095999_bec8e38496_track_files,
                        R.array.Audioplayer_1593095999_bec8e38496_track_titles,
                        R.array.Audioplayer_1593095999_bec8e38496_track_descriptions,
                        R.array.Audioplayer_1593095999_bec8e38496_track_types);
                loadedExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                loadedExpander.shuffleMode = getShuffleMode();
                loadedExpander.repeatMode = getRepeatMode();
                loadedExpander.ownerClassName = getClass().getName();
                currentPlaylist = loadedExpander.build();
                updateList();
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1593095999_bec8e38496_track_types,
                        R.array.Audioplayer_1593095999_bec8e38496_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audioplayer_1593095999_bec8e38496_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Volume control keys should control playback
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, adLayout);

        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        if (d != null) lastRotation = d.getRotation();

        // -1 makes applyToolbarColor take the primary color from the toolbar theme, since no
        // swatch color is known yet; onToolbarSwatchReady calls it again with the dark swatch
        // color.
        applyToolbarColor(-1);
    }

    /**
     * Repeats the banner load from onCreate into the same contentAdLayout container.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, adLayout);
    }

    /**
     * Saves the list position, current track and player state on every pause, so
     * restoreListPosition can scroll back when the list is next filled.
     */
    @Override
    public void onPause() {
        super.onPause();

        saveListPosition();
        configChanging = false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    /**
     * Writes every field onCreate reads back. pendingTrack is stored only when set, so a missing
     * key restores as null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pendingTrack != null) {
            outState.putParcelable(GETTING_TRACK_INFO, pendingTrack);
        }
        outState.putString(LAST_BAD_7_HTML, lastBadHtml);
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        // The description scroll offset is read from the live dialog view only while the info
        // dialog is showing; otherwise the key is left out and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLLY, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(START_PROGRESS, startProgressWhenReady);
        outState.putBoolean(NEED_REFRESH, needRefreshAction);
        outState.putBoolean(PLAYLIST_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT, statusText);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Marks a configuration change in progress; the retained object itself comes unchanged from
     * the base class.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onUserLeaveHint() {}

    /**
     * Binds to AudioService, registers the three local receivers, each only if not already done,
     * and refreshes the controls. Every step is undone in onStop, so no binding or receiver
     * outlives the started screen.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // The flag 1 is Context.BIND_AUTO_CREATE, so binding creates the service if it is not
        // running; the START action and player type 0 travel in the bind intent.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent playerIntent = new Intent("com.ixlerel.dev6373.app802892.audio.action.START", null, this, AudioService.class);
            playerIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
            bindService(playerIntent, playerConnection, 1);
        }

        // Each receiver is registered only while its field is null, and onStop nulls the field
        // after unregistering, so repeated onStart calls never register the same receiver twice.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev6373.app802892.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null)
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_bec8e38496.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_bec8e38496.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_bec8e38496.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_bec8e38496.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_bec8e38496.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null)
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
        }

        // Runs before the service connects as well: with audioService still null it shows the idle
        // state (seek bar disabled, 0:00, no_track), and onServiceConnected refreshes again once
        // the service arrives.
        refreshPlaybackUi();
    }

    /**
     * Saves an expandable playlist, stops cache syncing, unbinds, unregisters the receivers and
     * stops the refresh animation. titleView and seekBar are cleared so the next start looks them
     * up again and progressUpdater stops re-posting.
     */
    @Override
    public void onStop() {
        super.onStop();

        // The save is skipped while the manager reports itself busy, so stopping during a load or
        // expansion does not start a second request.
        if (playlistExpandable && !Audioplayer_1593095999_bec8e38496_PlaylistManager.isBusy(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // unbindService also releases a bind that has not connected yet; both flags are cleared so
        // the next onStart binds again.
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

        titleView = null;
        seekBar = null;

        stopRefreshAnimation();
    }

    /**
     * On return from the background an expandable playlist is refreshed from the manager's status:
     * EXPANDED starts a new expansion and returns, SAVED loads the file with a one-day max age of
     * 86,400,000 ms, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Audioplayer_1593095999_bec8e38496_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * A primaryColor of -1 leaves the controls' background as it was. The dark color goes to
     * applyToolbarColor, where -1 likewise falls back to the toolbar theme's text color.
     */
    @Override
    protected void onToolbarSwatchReady(int primaryColor, int primaryDarkColor) {
        if (primaryColor != -1) {
            toolbarColor = primaryColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }

        applyToolbarColor(primaryDarkColor);
    }

    /**
     * Display rotation recorded in onCreate; -1 until then or when no display is returned.
     */
    private int lastRotation = -1;

    /**
     * Inflates the options menu, pins or removes the share action, and keeps the refresh item only
     * when the playlist can be refreshed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareInActionBar) {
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

        // A refresh animation asked for before the menu existed is started now that
        // refreshMenuItem is known.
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
     * Checks the submenu entries matching the stored shuffle and repeat modes each time the menu
     * opens, so the radio marks follow changes made with the indicator buttons.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem subMenuItem = menu.findItem(R.id.shuffle_mode);
        if (subMenuItem != null) {
            SubMenu sub = subMenuItem.getSubMenu();
            if (sub != null) {
                Playlist.ShuffleMode mode = getShuffleMode();
                int res = (mode == Playlist.ShuffleMode.SEQUENTIAL) ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem modeItem = sub.findItem(res);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }
        subMenuItem = menu.findItem(R.id.repeat_mode);
        if (subMenuItem != null) {
            SubMenu sub = subMenuItem.getSubMenu();
            if (sub != null) {
                Playlist.RepeatMode mode = getRepeatMode();
                int res = R.id.repeat_mode_off;
                switch (mode) {
                    case OFF:
                        res = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        res = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        res = R.id.repeat_mode_all;
                        break;
                }
                MenuItem modeItem = sub.findItem(res);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles the options menu. Share text prefers what the service plays: listening_to with the
     * now-playing text, unless it is empty or no_track, then a space and the item's URI if
     * shareable. Without a prepared service the playlist's current item is used, and as a last
     * resort the app label.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            case R.id.share:
                String shareString = "";
                if (audioService != null && audioService.isPrepared()) {
                    String nowTitle = audioService.getNowPlayingText();
                    if (nowTitle != null && nowTitle.length() > 0 && !nowTitle.equals(getString(R.string.no_track))) {
                        shareString = getString(R.string.listening_to, nowTitle);
                    }
                    AudioItem mediaItem = audioService.getCurrentItem();
                    if (mediaItem != null && mediaItem.hasShareableUri()) {
                        if (shareString.length() > 0) shareString += " ";
                        shareString += mediaItem.uri;
                    }
                } else if (currentPlaylist != null && currentPlaylist.getCurrentIndex() != -1) {
                    AudioItem item2 = currentPlaylist.getCurrentItem();
                    shareString = getShareText(item2);
                }
                if (shareString.length() == 0) {
                    shareString = getString(R.string.listening_to,
                            AppLabels.getLabel(this, appLabelIndex));
                }
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareString);
                startActivity(intent);
                handled = true;
                break;
            // Shuffle can be set with no playlist, but handled stays false, so these entries are
            // also passed to the base class; the repeat entries act only when a playlist exists.
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_all:
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            // No track is located; the entry only shows the no_current_track toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // The scroll position is saved before expanding, so updateList can restore it when the
            // rebuilt list arrives.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                eventName();
                getActivityTitleForAnalytics();
                handled = true;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Creates the two managed dialogs. The info dialog keeps trackInfoView so onPrepareDialog and
     * onSaveInstanceState can fill and read it, and both its button and a cancel clear
     * showingTrackInfo. Cancelling the progress dialog cancels a running lookup and removes the
     * dialog so it is built again next time.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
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
                        }).c();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(
                        getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrack = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Runs each time a managed dialog is shown. For the info dialog it fills the sections from the
     * trackInfo fields. For the progress dialog it starts the lookup that fits the item: a stream
     * query for live streams, or asset or file metadata otherwise; results come back through
     * listeners and are posted to handler.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO:
                if (showingTrackInfo && trackInfoView != null) {
                    TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (text != null) {
                        // A null or empty title shows track_has_no_title instead.
                        String title = ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) ?
                                trackInfoTitle : getString(R.string.track_has_no_title);
                        text.setText(title);
                    }

                    ScrollView scrollView = null;

                    // Each optional section is a heading, a divider line and a text; all three are
                    // shown or hidden together so no empty heading is left.
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (text != null) {
                            text.setText(trackInfoArtist);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (text != null) text.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    text = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (text != null) {
                            text.setText(trackInfoAlbum);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (text != null) text.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    text = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (text != null) {
                            text.setText(trackInfoYear);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (text != null) text.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (text != null) {
                            text.setText(trackInfoShoutcast);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (text != null) text.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    text = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (text != null) {
                            text.setText(trackInfoDescription);
                            text.setVisibility(View.VISIBLE);
                            // The saved offset is applied in a posted runnable, because
                            // ScrollView.scrollTo clamps to the content height, which is not laid
                            // out yet while the dialog is being prepared.
                            scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                final ScrollView v = scrollView;
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        v.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (text != null) text.setVisibility(View.GONE);
                    }

                }
                break;
            case DIALOG_GETTING_TRACK_INFO:
                if (pendingTrack != null) {
                final AudioItem mediaItem = pendingTrack;
                if (mediaItem.type.isLiveStream()) {
                    // A live stream is queried only when its URI differs from lastBadHtml; an
                    // equal URI, or a null one, shows the dialog at once with empty stream info.
                    if (isNewBadHtml(mediaItem.uri)) {
                        pendingTrack = mediaItem;

                        // Every callback clears trackInfoTask. Completions go through
                        // showTrackInfo, which posts the dialog change to handler, and
                        // cancellations post removeDialog the same way.
                        StreamInfoTask.CompletionListener listener =
                                new StreamInfoTask.CompletionListener() {
                            @Override
                            public void onCompletePlaylist(
                                    ArrayList<ShoutcastInfo> playList) {
                                trackInfoTask = null;
                                ShoutcastInfo info = null;
                                // Only the first entry of a playlist result is shown; a null or
                                // empty list falls back to ShoutcastInfo.empty().
                                if (playList != null &&
                                        playList.size() > 0) {
                                    info = playList.get(0);
                                }
                                showTrackInfo(mediaItem, info != null ? info : ShoutcastInfo.empty());
                            }

                            @Override
                            public void onCompleteInfo(ShoutcastInfo info) {
                                trackInfoTask = null;
                                showTrackInfo(mediaItem, info != null ? info : ShoutcastInfo.empty());
                            }

                            @Override
                            public void onCancelledPlaylist() {
                                trackInfoTask = null;
                                pendingTrack = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onCancelledInfo() {
                                trackInfoTask = null;
                                pendingTrack = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                                        }
                                    });
                                }
                            }
                        };

                        trackInfoTask = new StreamInfoTask(listener);
                        ((StreamInfoTask) trackInfoTask).execute(mediaItem.uri);
                        return;
                    } else {
                        showTrackInfo(mediaItem, ShoutcastInfo.empty());
                        return;
                    }
                } else {
                    // Other items read embedded tags: assets through an AssetFileDescriptor,
                    // anything else by URI through FileTrackInfoTask.
                    pendingTrack = mediaItem;
                    TrackInfoTask.CompletionListener listener =
                            new TrackInfoTask.CompletionListener() {
                                @Override
                                public void onComplete(
                                        final TrackInfo trackInfo) {
                                    // The fields are cleared at once, but the dialog work is
                                    // posted to handler, so it runs on the main thread that
                                    // created it.
                                    trackInfoTask = null;
                                    pendingTrack = null;
                                    if (handler != null) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                                                trackInfoYear = trackInfo.getYear();
                                                trackInfoAlbum = trackInfo.getAlbum();
                                                trackInfoArtist = trackInfo.getArtist();
                                                String s = trackInfo.getTitle();
                                                // A non-empty tag title wins over the playlist
                                                // title; the description falls back to the playlist
                                                // description when the tag is null or empty.
                                                if (s.length() > 0) {
                                                    trackInfoTitle = s;
                                                } else {
                                                    trackInfoTitle = mediaItem.title;
                                                }
                                                String b = trackInfo.getDescription();
                                                if (b == null || b.length() == 0 ) {
                                                    b = mediaItem.description;
                                                }
                                                trackInfoDescription = b;
                                                trackInfoScrollY = 0;
                                                showingTrackInfo = true;
                                                showDialog(DIALOG_TRACK_INFO);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onCancelled() {
                                    trackInfoTask = null;
                                    pendingTrack = null;
                                    if (handler != null) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                                            }
                                        });
                                    }
                                }
                            };
                    if (mediaItem.isAsset()) {
                        trackInfoTask = new AssetInfoTask(listener);
                        try {
                            String trackName = mediaItem.uri;
                            // The asset path is the playlist folder joined to the item URI. For
                            // example, folder "music" and URI "a.mp3" open "music/a.mp3", and an
                            // empty folder leaves the URI unchanged. A null
                            // currentPlaylist, as after recreation, counts as no folder.
                            String path = currentPlaylist != null ? currentPlaylist.folder : null;
                            if (path != null && !path.equals("")) {
                                trackName = path + "/" + trackName;
                            }
                            // openFd opens only assets stored uncompressed in the package; a
                            // compressed or missing asset raises an IOException, handled below by
                            // removing the progress dialog.
                            AssetFileDescriptor fd = getAssets().openFd(trackName);
                            ((AssetInfoTask)trackInfoTask).execute(fd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrack = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                                    }
                                });
                            }
                        }
                        return;
                    } else {
                        trackInfoTask = new FileTrackInfoTask(listener);
                        ((FileTrackInfoTask)trackInfoTask).execute(mediaItem.uri);
                        return;
                    }
                }
                }
                // Reached only when pendingTrack was null, for example after a cancel; the
                // progress dialog has nothing to wait for and is removed.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Cancels a running info lookup and drops the pending item and the service reference; the
     * binding itself was already released in onStop.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrack = null;
        audioService = null;

        super.onDestroy();
    }

    /**
     * Background pass that reconciles each row's cache state with the files on disk and with what
     * the service is playing, then redraws the list once if anything changed. It checks
     * isCancelled between rows so onStop's cancel ends the loop early.
     */
    final class CacheSyncTask extends AsyncTask<Object, String, Boolean> {
        Audioplayer_1593095999_bec8e38496 activity;

        @Override
        protected Boolean doInBackground(Object... inParams) {
            Playlist playlist = activity.currentPlaylist;
            boolean updatedUi = false;

            // Nothing is done without both a playlist and a cache service.
            if (playlist != null && activity.audioCacheService != null) {
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean cacheOnQueue = CacheSettings.isCacheOnQueueEnabled();

                if (activity.audioService != null) {
                    boolean serviceShowingPlaylist = activity.currentPlaylist.isSame(activity.audioService.getPlaylist());
                    // When the service plays another playlist, AudioItem.empty() is compared
                    // instead of its current item, and serviceShowingPlaylist stays false, so the
                    // play state of rows in this list is not kept.
                    AudioItem serviceAudioItem = serviceShowingPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();

                    int count = activity.currentPlaylist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.currentPlaylist.getItem(i);
                        if (item == null) continue;
                        String fileName = item.uri;
                        boolean isServiceItem = item.matches(serviceAudioItem);

                        // A cached flag is cleared when caching is off or the file is gone. A
                        // DOWNLOADED item whose file exists becomes cached, and one whose file is
                        // gone drops back to NONE.
                        if (activity.audioCacheService.contains(fileName)) {
                            CacheItem cacheItem = activity.audioCacheService.getCacheItem(fileName);
                            if (cacheItem.cached) {
                                boolean isCached = cacheEnabled && activity.cacheExists(cacheItem.cacheKey);
                                if (!isCached) {
                                    activity.audioCacheService.setCached(fileName, false);
                                    updatedUi = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean isCached = cacheEnabled && activity.cacheExists(cacheItem.cacheKey);
                                if (isCached) {
                                    activity.audioCacheService.setCached(fileName, true);
                                } else {
                                    activity.audioCacheService.setState(fileName, CacheItem.CacheState.NONE);
                                }
                                updatedUi = true;
                            }
                            CacheItem.CacheState state = cacheItem.state;
                            // With cache-on-queue enabled, QUEUED items are queued again; a
                            // PLAYING or STREAMING mark on a row the service is not playing from
                            // this list becomes STOPPED.
                            if (cacheOnQueue && state == CacheItem.CacheState.QUEUED) {
                                if (item.isCacheable() && !item.type.isLiveStream()) {
                                    activity.audioCacheService.queueDownload(item.uri);
                                }
                            } else if ((state == CacheItem.CacheState.PLAYING
                                    || state == CacheItem.CacheState.STREAMING)
                                    && (!serviceShowingPlaylist || !isServiceItem)) {
                                activity.audioCacheService.setState(fileName, CacheItem.CacheState.STOPPED);
                                updatedUi = true;
                            }
                        }

                        // The service's own item gets STREAMING, PLAYING or PAUSED from the live
                        // player; when it is neither playing nor paused the row keeps the state
                        // set above.
                        if (serviceShowingPlaylist && isServiceItem) {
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
                            activity.audioCacheService.setState(fileName, newState);
                            updatedUi = true;
                        }
                    }
                } else {
                    // Without the audio service only the disk checks run; play states are left
                    // alone.
                    int count = activity.currentPlaylist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.currentPlaylist.getItem(i);
                        if (item == null) continue;
                        String fileName = item.uri;
                        if (activity.audioCacheService.contains(fileName)) {
                            CacheItem cacheItem = activity.audioCacheService.getCacheItem(fileName);
                            if (cacheItem.cached) {
                                if (cacheEnabled && activity.cacheExists(cacheItem.cacheKey)) {
                                    continue;
                                }
                                activity.audioCacheService.setCached(fileName, false);
                            } else {
                                if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                    continue;
                                }
                                if (cacheEnabled && activity.cacheExists(cacheItem.cacheKey)) {
                                    activity.audioCacheService.setCached(fileName, true);
                                } else {
                                    activity.audioCacheService.setState(fileName, CacheItem.CacheState.NONE);
                                }
                            }
                            updatedUi = true;
                        }
                    }
                }
            } else if (activity.currentPlaylist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            return updatedUi;
        }

        @Override
        protected void onPostExecute(Boolean updatedUi) {
            // Runs on the main thread and redraws the list only when some state changed and the
            // task was not cancelled.
            if (!isCancelled() && updatedUi && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled() {}
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    /**
     * Mirrors AudioService broadcasts into the controls. Every broadcast is ignored unless the
     * service is playing this screen's playlist, so playback of another playlist never changes
     * this list.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlayingCurrentPlaylist()) {
                return;
            }

            if ("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED".equals(action)) {
                String stateValue = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                // The STATE extra must be the name of an AudioService.PlaybackState constant,
                // since valueOf accepts nothing else.
                switch (AudioService.PlaybackState.valueOf(stateValue)) {
                    // While preparing, the pause button shows, blinking stops and the time resets
                    // to 0:00 before any position arrives.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    // Stopped clears the title unless it already shows no_track.
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        if (statusText != null && !statusText.equals(
                                getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    // Paused shows the play button and blinks the elapsed time.
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;
                }

                // The list is redrawn after each state change so the adapter binds every row with
                // the new state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else if ("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED".equals(action)) {
                // The position uses the same units as the seek bar maximum, which
                // refreshPlaybackUi sets from getDuration.
                if (seekBar != null) {
                    int position = intent.getIntExtra(
                            "com.ixlerel.dev6373.app802892.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    String s = TimeFormatter.format(position);
                    setCurrentTimeText(s);
                }
            } else if ("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String stateValue = intent.getStringExtra(
                        "com.ixlerel.dev6373.app802892.extra.NOW_PLAYING_TEXT");
                // An empty text becomes no_track. A non-empty text is blanked when the service is
                // stopped and a title other than no_track already shows.
                if ((stateValue == null) || stateValue.length() == 0) {
                    stateValue = getString(R.string.no_track);
                } else {
                    if (audioService != null){
                        AudioService.PlaybackState state = audioService.getPlaybackState();
                        if (state == AudioService.PlaybackState.Stopped) {
                            if (statusText != null && !statusText.equals(
                                    getString(R.string.no_track))) {
                                stateValue = "";
                            }
                        }
                    }
                }
                setTrackTitle(stateValue);
            } else if ("com.ixlerel.dev6373.app802892.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra(
                        "com.ixlerel.dev6373.app802892.extra.ERROR_MESSAGE");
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

            if ("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // no UI update for this broadcast
            } else if ("com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR".equals(action)) {
                // no UI update for this broadcast
            }
        }
    }

    /**
     * Takes playlists produced by the playlist manager. A loaded or expanded list replaces
     * currentPlaylist with the current shuffle and repeat modes and goes to the service; a failed
     * load starts an expansion instead. Expansion results and ERROR_EXPANDING stop the refresh
     * animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_bec8e38496.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Whether the service was idle or on this playlist is decided before
                // currentPlaylist is replaced, because the isSame test has to compare with the old
                // list.
                boolean serviceIsPlayingPlaylist =
                        (audioService != null) && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSame(currentPlaylist));
                Playlist.RepeatMode mode = getRepeatMode();
                Playlist.ShuffleMode m = getShuffleMode();
                Playlist savedPlaylist = Audioplayer_1593095999_bec8e38496_PlaylistManager.getLoadedPlaylist();
                if (savedPlaylist != null) {
                    currentPlaylist = savedPlaylist;
                    currentPlaylist.repeatMode = mode;
                    currentPlaylist.shuffleMode = m;
                    replacePlaylistInService(currentPlaylist);
                    updateList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // A freshly loaded list is saved again right away and then handed to the
                    // service if it was idle or on this playlist.
                    savePlaylist();
                    if (serviceIsPlayingPlaylist) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.retryCount = 0;
                    }
                    // The controls are refreshed and blinking restarted because the new list may
                    // now match the service's playlist.
                    refreshPlaybackUi();
                    if (audioService != null && isPlayingCurrentPlaylist() &&
                            audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_bec8e38496.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_bec8e38496.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean shouldPlayService =
                        (audioService != null) && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSame(currentPlaylist));
                Playlist.RepeatMode mode = getRepeatMode();
                Playlist.ShuffleMode m = getShuffleMode();
                Playlist savedPlaylist = Audioplayer_1593095999_bec8e38496_PlaylistManager.getLoadedPlaylist();
                if (savedPlaylist != null) {
                    currentPlaylist = savedPlaylist;
                    currentPlaylist.repeatMode = mode;
                    currentPlaylist.shuffleMode = m;
                    replacePlaylistInService(currentPlaylist);
                    updateList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (shouldPlayService) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.retryCount = 0;
                    }
                }
                stopRefreshAnimation();
            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_bec8e38496.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The STATUS extra must be a PlaylistStatus name. Only ERROR_EXPANDING needs
                // action; other statuses leave the screen as it is.
                String statusValue = intent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS");
                if (statusValue != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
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

    /**
     * On connect the service is taken from the binder, the controls are refreshed, a paused
     * service on this playlist blinks the time, the two playlists are reconciled and a pending
     * auto-play starts. The shuffle and repeat indicators are then redrawn.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            // serviceRef.get() may give null, which every later check in this method allows for.
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;

            refreshPlaybackUi();

            if (audioService != null && isPlayingCurrentPlaylist()) {
                if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                    startBlinking();
                }
            }

            if (currentPlaylist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // An empty or missing service playlist takes this screen's list. When the service
                // already holds the same playlist, its instance replaces currentPlaylist and the
                // adapter's list, so both sides then share one object.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(currentPlaylist);
                    audioService.retryCount = 0;
                    audioService.setResumePending(false);
                } else if (currentPlaylist.isSame(servicePlaylist)) {
                    currentPlaylist = servicePlaylist;
                    audioService.retryCount = 0;
                    audioService.setResumePending(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
                // autoPlayTrack takes priority over pendingAutoPlay; both are cleared after one
                // use so a later reconnect does not play again.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    pendingAutoPlay = false;
                } else if (pendingAutoPlay) {
                    playTrack(0);
                    pendingAutoPlay = false;
                }
            }

            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Stores the cache service and gives it two file names: one shared data file and one for this
     * screen.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;
            String engineName = "audio_cache.dat";
            audioCacheService.setSharedCacheFile(engineName);
            String componentName = "Audioplayer_1593095999_bec8e38496_cache.dat";
            audioCacheService.setCacheFile(componentName);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            cacheBound = false;
            trackInfoLoader = null;
        }
    };

    /**
     * True only when the service is bound, a playlist exists and the service's playlist isSame as
     * it; the receiver, the prev and next routing and the play and pause buttons all depend on it.
     */
    private boolean isPlayingCurrentPlaylist() {
        return audioService != null && currentPlaylist != null &&
                currentPlaylist.isSame(audioService.getPlaylist());
    }

    /**
     * File the playlist manager loads and saves this screen's playlist under; group 11 also puts
     * it in its load PendingIntent.
     */
    private static final String PLAYLIST_FILENAME = "Audioplayer_1593095999_bec8e38496_playlist.json";

    /**
     * Second step of setting a sound: checks storage write permission. Without it, a rationale
     * dialog asks first or the system prompt opens directly, with the sound type as request code
     * so onRequestPermissionsResult knows which sound to set. With it, the sound is set at once
     * and the pending values are cleared.
     */
    private void requestSetSound(int type, final int index) {
        pendingRequestCode = type;
        pendingItemIndex = index;
        final boolean hasPermissionToSetSound =
                (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED);
        if (!hasPermissionToSetSound) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener =
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // pendingRequestCode is read when the button is pressed, so it
                                    // must still hold the type stored above.
                                    ActivityCompat.requestPermissions(Audioplayer_1593095999_bec8e38496.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            pendingRequestCode);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                default:
                                    pendingRequestCode = -1;
                                    pendingItemIndex = -1;
                                    break;
                                }
                            }
                        };
                DialogInterface.OnCancelListener cancelListener =
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingItemIndex = -1;
                            }
                        };
                showConfirmDialog(message, listener, cancelListener);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }
        } else {
            switch (type) {
            case 1:
                setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setAsSound(index, RingtoneManager.TYPE_ALARM);
                break;
            }
            pendingRequestCode = -1;
            pendingItemIndex = -1;
        }
    }

    /**
     * Request codes 1 to 3 are the sound types sent by requestSetSound; a grant sets the row in
     * pendingItemIndex as that sound. The pending values are cleared after every result, including
     * codes passed to the base class.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
        case 1:
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsSound(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
            }
            break;
        case 2:
            if (grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsSound(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;
        case 3:
            if (grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsSound(pendingItemIndex, RingtoneManager.TYPE_ALARM);
            }
            break;
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }

        pendingRequestCode = -1;
        pendingItemIndex = -1;
    }

    /**
     * Shows a yes or no message; the listeners passed in here clear the pending sound request on
     * any answer other than the positive button, and on cancel.
     */
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener) {

        new android.support.v7.app.c.a_2(this)
                .b(message)
                .a(listener)
                .b(listener)
                .a(cancelListener)
                .c()
                .show();
    }

    /**
     * Setting a sound needs external storage in the MEDIA_MOUNTED state; a read-only mount reports
     * a different state and counts as unavailable.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A device without telephony reports PHONE_TYPE_NONE; a null TelephonyManager is counted as a
     * phone, so the ringtone option stays available.
     */
    private boolean hasPhone() {
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Asks the playlist manager to load PLAYLIST_FILENAME with the given max age; the outcome
     * arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_bec8e38496.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1593095999_bec8e38496_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * The playlist object goes to the manager through its static pending slot, not through the
     * intent, so setPendingPlaylist must run before the SAVE intent is started.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_bec8e38496.PlaylistManager.action.SAVE", null, this, Audioplayer_1593095999_bec8e38496_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audioplayer_1593095999_bec8e38496_PlaylistManager.setPendingPlaylist(currentPlaylist);
        startService(intent);
    }

    /**
     * Asks the playlist manager to rebuild the list from the resource arrays and save it to
     * PLAYLIST_FILENAME. A playlist built from an expander with only the id, source and current
     * modes goes through the pending slot, the array ids through extras, and the refresh animation
     * runs until PLAYLIST_EXPANDED or ERROR_EXPANDING arrives.
     */
    private void expandPlaylist() {
        Intent intent = new Intent(
                "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_bec8e38496.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1593095999_bec8e38496_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audioplayer_1593095999_bec8e38496/playlist_39";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerClassName = getClass().getName();
        Audioplayer_1593095999_bec8e38496_PlaylistManager.setPendingPlaylist(expander.build());
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1593095999_bec8e38496_track_files);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1593095999_bec8e38496_track_titles);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1593095999_bec8e38496_track_descriptions);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1593095999_bec8e38496_track_types);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        startRefreshAnimation();
    }

    /**
     * With the menu item present it acts on the item now and clears the flag; otherwise the
     * request is kept in startProgressWhenReady and onCreateOptionsMenu starts it once the item
     * exists.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.g.b(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.g.a(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Puts currentPlaylist into the list, creating the adapter on first use, restores the scroll
     * position and plays a pending auto-play track. Auto-play starts only if the service is
     * stopped, or paused on another playlist, so it never cuts into something playing nor resumes
     * over a paused track of this list.
     */
    private void updateList() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            int layoutResourceId = R.layout.audio_list_row_audioplayer_1593095999_bec8e38496;

            recyclerView.setAdapter(new PlaylistAdapter(
                    this, this, this, currentPlaylist, layoutResourceId));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) adapter.setPlaylist(currentPlaylist);
        }

        restoreListPosition();

        if (currentPlaylist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean serviceShowingPlaylist =
                        currentPlaylist.isSame(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        audioService.isPaused() && !serviceShowingPlaylist) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // With no request there is nothing to do; returning here leaves pendingAutoPlay
                // unchanged.
                if (!pendingAutoPlay) {
                    return;
                }
                boolean serviceShowingPlaylist =
                        currentPlaylist.isSame(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        audioService.isPaused() && !serviceShowingPlaylist) {
                    playTrack(0);
                }
            }
            pendingAutoPlay = false;
        }
    }

    /**
     * Selects the index in the playlist and, if the adapter has an item there and the service is
     * bound, makes the service play it. The service gets the playlist first so TRACK_INDEX refers
     * to it. If not yet bound, the same intent is used to bind; otherwise the controls are
     * refreshed at once.
     */
    private void playTrack(int index) {
        if (currentPlaylist != null) {
            currentPlaylist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            AudioItem item = (AudioItem)adapter.getItem(index);

            if (item != null && audioService != null) {
                audioService.setPlaylist(currentPlaylist);
                audioService.retryCount = 0;
                audioService.setResumePending(false);
                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", index);
                startService(playIntent);
                // Clearing titleView makes the hasTitle check in refreshPlaybackUi fail, so the
                // new track's now-playing text is fetched from the service.
                titleView = null;
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
                } else {
                    refreshPlaybackUi();
                }
            }
        }
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE; both mode keys live in this preferences file.
     */
    private SharedPreferences getPlayerPreferences() {
        return getSharedPreferences("com.ixlerel.dev6373.app802892.AudioActivity", 0);
    }

    /**
     * The stored preference always wins. readShufflePreference returns null only when no
     * preferences object is given, so the fallbacks to the playlist, the service and finally
     * SEQUENTIAL apply only then.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = readShufflePreference();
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

    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = readRepeatPreference();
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
     * Applies the mode to both playlists, stores it and shows the toast. Turning shuffle on
     * reshuffles the screen's list; the service's list is reshuffled only when its order differs
     * from the screen's list, so two lists in the same order are not shuffled a second time.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastMessage) {
        if (currentPlaylist != null) {
            currentPlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) currentPlaylist.shuffle();
        }
        Playlist servicePlaylist = (audioService != null) ?
                audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                boolean shuffle = (currentPlaylist == null) ||
                        !servicePlaylist.hasSameOrder(currentPlaylist);
                if (shuffle) servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences prefs = getPlayerPreferences();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", mode.name());
                // commit writes to disk before returning, and later reads see the new value at
                // once.
                edit.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * The service takes the mode through its own setter and the screen's list directly; the mode
     * is then stored under REPEAT_MODE and the toast shown if one is given.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (currentPlaylist != null) {
            currentPlaylist.repeatMode = mode;
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getPlayerPreferences();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", mode.name());
                edit.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Defaults to OFF when nothing is stored; a stored string must be a RepeatMode name, as
     * valueOf accepts nothing else.
     */
    private Playlist.RepeatMode readRepeatPreference() {
        SharedPreferences prefs = getPlayerPreferences();
        return (prefs != null) ? Playlist.RepeatMode.valueOf(prefs.getString(
                "REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
    }

    /**
     * Defaults to SEQUENTIAL when nothing is stored under PLAYLIST_MODE; the stored value must be
     * a ShuffleMode name.
     */
    private Playlist.ShuffleMode readShufflePreference() {
        SharedPreferences prefs = getPlayerPreferences();
        return (prefs != null) ? Playlist.ShuffleMode.valueOf(prefs.getString(
                "PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    /**
     * Scrolls to the row saved by saveListPosition, or row 0; getPreferences gives a file private
     * to this activity.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * findFirstCompletelyVisibleItemPosition gives -1 when no row is fully visible, for example
     * with an empty list, and that is stored as 0. Player state and current track are saved
     * alongside when a playlist exists.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) listIndex = 0;
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor edit = prefs.edit();
                if (edit != null) {
                    edit.putInt("listIndex", listIndex);
                    if (currentPlaylist != null) {
                        edit.putString("playerState", currentPlaylist.playerState.name());
                        edit.putInt("currentTrack", currentPlaylist.getCurrentIndex());
                    }
                    edit.commit();
                }
            }
        }
    }

    /**
     * Gives the service a new playlist object without losing its place. A service on an unrelated
     * playlist is left untouched. When the service holds another instance of the same playlist,
     * its current track is carried over, and in every case except an empty service the new list
     * also takes the service's playback state.
     */
    private void replacePlaylistInService(Playlist playlist) {
        if (audioService != null && playlist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.init();
                if (!servicePlaylist.matches((Object) currentPlaylist)) {
                    if (!servicePlaylist.isSame(playlist)) {
                        return;
                    }
                    // Keep the service's current track selected in the new playlist
                    int index = servicePlaylist.getCurrentIndex();
                    // The service list's index is trusted only while it still names the item being
                    // played. For example, if it says 3 but the playing item is found at 5 with
                    // indexOf, or failing that by URI, 5 is selected; a -1 result leaves the new
                    // list's selection as it was.
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = playlist.indexOf(item);
                            if (index == -1) {
                                index = playlist.indexOfUri(item.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The new list records the service's playback state, so saveListPosition later
                // stores the right playerState.
                playlist.playerState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
        }
    }

    /**
     * statusText is updated even when the title view is missing, so the text is kept for saving
     * and later comparisons.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * The time views are looked up once and then kept; both setters do nothing when the layout
     * lacks the view.
     */
    private void setCurrentTimeText(String s) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(s);
        }
    }

    private void setTotalTimeText(String s) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(s);
        }
    }

    /**
     * Null or empty messages are dropped; the single Toast has its text replaced and is shown
     * again.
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
     * Derives the two tint colors and applies them: primaryColor to play, pause, previous, next,
     * the title and both times, secondaryColor to the shuffle and repeat indicators. A color of -1
     * takes the toolbar theme's text color; with no theme attribute primaryColor keeps its earlier
     * value and secondaryColor equals it.
     */
    private void applyToolbarColor(int color) {
        if (color == -1) {
            int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                primaryColor = ThemeUtils.getTextColor(ThemeUtils.getToolbarTheme(this, toolbarTheme));
            }
        } else {
            primaryColor = color;
        }

        this.secondaryColor = primaryColor;

        int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            this.secondaryColor = ThemeUtils.getSecondaryTextColor(
                    ThemeUtils.getToolbarTheme(this, toolbarTheme), primaryColor);
        }

        ImageView playView = (ImageView) findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(primaryColor);
        }
        TextView currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null) {
            currentTimeView.setTextColor(primaryColor);
        }
        ImageView prevView = (ImageView) findViewById(R.id.prev);
        if (prevView != null) {
            prevView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextView = (ImageView) findViewById(R.id.next);
        if (nextView != null) {
            nextView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {
            shuffleView.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            repeatView.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null) {
            totalTimeView.setTextColor(primaryColor);
        }
    }

    /**
     * Rebuilds the controls from the service. When the service plays this playlist the seek bar is
     * enabled and, once prepared, gets duration, position and one-second progress polling;
     * otherwise everything shows the idle state and the list is redrawn. Nothing happens when the
     * layout has no seek bar.
     */
    private void refreshPlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if ((audioService != null) && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                boolean playbackPrepared = audioService.isPrepared();
                if (playbackPrepared) {
                    seekBar.setMax(audioService.getDuration());
                    // The service's title is fetched only when no real title shows; a null
                    // titleView also counts as none.
                    boolean hasTitle = (titleView != null) &&
                            (statusText != null) &&
                            !statusText.equals(
                                    getString(R.string.no_track));
                    if (!hasTitle) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getCurrentPosition();
                    // A position or duration of -1 shows 0:00 instead of a formatted time.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        String s = TimeFormatter.format(position);
                        setCurrentTimeText(s);
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        String s = TimeFormatter.format(duration);
                        setTotalTimeText(s);
                    } else {
                        setTotalTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Starts the one-second polling in progressUpdater, which re-posts itself
                        // for as long as the service keeps playing.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // The listener is replaced on every refresh. Only user drags seek, and only on
                // this playlist; the elapsed time text follows the thumb either way.
                seekBar.setOnSeekBarChangeListener(
                        new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar,
                                                          int progress,
                                                          boolean fromUser) {
                                if (fromUser && (audioService != null)) {
                                    if (isPlayingCurrentPlaylist()) {
                                        audioService.seekTo(progress);
                                    }
                                    String convertedTime = TimeFormatter.format(progress);
                                    setCurrentTimeText(convertedTime);
                                }
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {}

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {}
                        });

                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlinking();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Each tick flips the elapsed time between visible and invisible, with the timing left to
     * BlinkController; ticks do nothing before currentTimeView has been looked up.
     */
    private BlinkController blinkController = new BlinkController(
            new Runnable() {
                @Override
                public void run() {
                    if (currentTimeView == null) {
                        return;
                    }

                    if (blinkOn) {
                        currentTimeView.setVisibility(View.VISIBLE);
                    } else {
                        currentTimeView.setVisibility(View.INVISIBLE);
                    }

                    blinkOn = !blinkOn;
                }
            });

    private boolean blinkOn = false;

    private void startBlinking() {
        if (blinkController != null) {
            blinkController.start();
        }
    }

    /**
     * The view is made visible again so blinking never ends in the hidden phase.
     */
    private void stopBlinking() {
        if (blinkController != null && currentTimeView != null) {
            blinkController.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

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
     * Null or empty keys count as absent; otherwise the path comes from the cache service and the
     * file is checked on disk.
     */
    private boolean cacheExists(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getCacheFilePath(fileName)).exists();
    }

    /**
     * True for any non-null URI other than lastBadHtml; for example, while lastBadHtml is null
     * every non-null URI is new.
     */
    private boolean isNewBadHtml(String disposition) {
        return disposition != null && !disposition.equals(lastBadHtml);
    }

    /**
     * Builds text in the form "Title (Album, Artist, Year) URI", leaving out any empty part and
     * the parentheses when all three are empty. For example, title "Song" with album "A" and
     * artist "B" gives "Song (A, B)". With no title, only the URI is used. A non-empty result is
     * wrapped in the listening_to string, and an empty one is returned as it is.
     */
    private String getShareText(AudioItem selectedItem) {
        String shareText = "";

        if (selectedItem != null) {
            String title = selectedItem.title;
            boolean hasTitle = title != null && title.length() > 0;
            if (hasTitle) {
                String album = selectedItem.album;
                String artist = selectedItem.artist;
                String year = selectedItem.year;
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);

                shareText = title;
                if (hasAlbum || hasArtist || hasYear) {
                    shareText += " (";
                    if (hasAlbum) {
                        shareText += album;
                        if (hasArtist) shareText += ", " + artist;
                        if (hasYear) shareText += ", " + year;
                    } else if (hasArtist) {
                        shareText += artist;
                        if (hasYear) shareText += ", " + year;
                    } else if (hasYear) {
                        shareText += year;
                    }
                    shareText += ")";
                }
                // The URI is added only when the item reports a shareable URI, so a titled item
                // may be shared without one.
                if (selectedItem.hasShareableUri()) {
                    if (shareText.length() > 0) {
                        shareText += " ";
                    }
                    shareText += selectedItem.uri;
                }
            } else {
                // With no title the URI is used even when hasShareableUri would refuse it.
                String s = selectedItem.uri;
                if (s != null && s.length() > 0) {
                    shareText = selectedItem.uri;
                }
            }
        }

        return shareText.length() > 0 ? getString(R.string.listening_to, shareText) : shareText;
    }

    /**
     * Fills the info fields for a live stream and shows the info dialog on the main thread. With
     * real stream info the title gains the current song and the stream section lists status,
     * listeners, peak, maximum and bitrate; with ShoutcastInfo.empty() only the playlist title and
     * description appear. Artist, album and year are always cleared.
     */
    private void showTrackInfo(final AudioItem mediaItem, final ShoutcastInfo info) {
        trackInfoTask = null;
        pendingTrack = null;
        if (handler != null) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                removeDialog(DIALOG_GETTING_TRACK_INFO);
                String title = "";
                if (info != null && info != ShoutcastInfo.empty()) {
                    // With title "Radio" and song "Tune" the dialog title is "Radio", two line
                    // separators, then "Tune"; an empty song title leaves just "Radio".
                    String newLine = System.getProperty("line.separator");
                    if (info.getSongTitle().length() > 0) {
                        title = mediaItem.title + newLine + newLine + info.getSongTitle();
                    } else {
                        title = mediaItem.title;
                    }
                    // A status of 0 shows offline and any other value online.
                    String status = getString((info.status != 0) ?
                            R.string.metadata_status_online : R.string.metadata_status_offline);
                    status += newLine + getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners);
                    status += newLine + getString(R.string.metadata_peak_listeners, info.peakListeners);
                    status += newLine + getString(R.string.metadata_max_listeners, info.maxListeners);
                    status += newLine + getString(R.string.metadata_bitrate, info.bitrate);
                    trackInfoShoutcast = status;
                } else {
                    title = mediaItem.title;
                    trackInfoShoutcast = "";
                }
                trackInfoTitle = title;
                trackInfoArtist = "";
                trackInfoAlbum = "";
                trackInfoYear = "";
                trackInfoDescription = mediaItem.description;
                trackInfoScrollY = 0;
                showingTrackInfo = true;
                showDialog(DIALOG_TRACK_INFO);
                isNewBadHtml(mediaItem.uri);
            }
        });
        }
    }

    /**
     * Pause shows only when playing is true and the service is on this playlist; in every other
     * case play shows, so playback of another playlist never shows pause here.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = isPlayingCurrentPlaylist();
        if (playing && showPause) {
            if (playButton == null) {
                playButton = (ImageButton) findViewById(R.id.play);
            }
            if (playButton != null) {
                playButton.setVisibility(View.GONE);
            }

            if (pauseButton == null) {
                pauseButton = (ImageButton) findViewById(R.id.pause);
            }
            if (pauseButton != null) {
                pauseButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (playButton == null) {
                playButton = (ImageButton) findViewById(R.id.play);
            }
            if (playButton != null) {
                playButton.setVisibility(View.VISIBLE);
            }

            if (pauseButton == null) {
                pauseButton = (ImageButton) findViewById(R.id.pause);
            }
            if (pauseButton != null) {
                pauseButton.setVisibility(View.GONE);
            }

        }
    }

    /**
     * SHUFFLE tints with primaryColor; SEQUENTIAL and any other value reset the icon and tint with
     * secondaryColor.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode state) {
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            switch (state) {
                case SHUFFLE:
                    shuffleButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SEQUENTIAL:
                default:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * ONE_TRACK and ALL_TRACKS get their own icons tinted with primaryColor; OFF and any other
     * value show the plain repeat icon with secondaryColor.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode state) {
        ImageView repeatButton = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            switch (state) {
                case ONE_TRACK:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatButton.setColorFilter(ThemeUtils.getAttributeColor(this, R.attr.colorPrimary));
                    repeatButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case OFF:
                default:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Built while the activity is constructed on the main thread, so runnables posted from task
     * callbacks run there.
     */
    private final Handler handler = new Handler();

    /**
     * Polls the service once a second while it plays. The chain ends once the service is not
     * playing, the service reference is gone, or onStop has cleared the seek bar.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        String s = TimeFormatter.format(position);
                        setCurrentTimeText(s);
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(this, 1000);
                    }
                }
            }
        }
    };

    /**
     * Last step of setting a sound: after the storage and item checks it sends the item, its
     * playlist folder and the RingtoneManager type to SetRingtoneService, whose outcome arrives as
     * a broadcast. Live streams cannot be set, and a ringtone also needs a phone.
     */
    private void setAsSound(int itemIndex, int soundType) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (currentPlaylist != null) {
            AudioItem mediaItem = currentPlaylist.isValidIndex(itemIndex) ? currentPlaylist.getItem(itemIndex) : null;
            if (mediaItem != null) {
                if (mediaItem.type.isLiveStream()) {
                    StringBuilder sb = new StringBuilder();
                    int stringId = R.string.unable_to_set_live_stream;
                    String typeName = getSoundTypeName(soundType);
                    sb.append(getString(stringId, typeName));
                    Toast.makeText(this, sb.toString(), Toast.LENGTH_LONG).show();
                } else if (!hasPhone() && soundType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_ITEM", mediaItem);
                    intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_FOLDER", currentPlaylist.folder);
                    intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_TYPE", soundType);
                    startService(intent);
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Accepts only the three RingtoneManager types used here; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int soundType) {
        String typeName;
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return typeName;
    }

    /**
     * Settings.System.canWrite exists from Android M; before that there is no runtime check, so
     * true is returned.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    /**
     * Stores the pending type and row, then asks the user. The positive button opens the system
     * write settings page for this package with request code 50, read in onActivityResult; any
     * other button or a cancel clears the pending values.
     */
    private void requestWriteSettings(int type, final int index) {
        pendingRequestCode = type;
        pendingItemIndex = index;
        String message = getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener listener =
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
                            pendingItemIndex = -1;
                            break;
                        }
                    }
                };
        DialogInterface.OnCancelListener cancelListener =
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingItemIndex = -1;
                    }
                };
        showConfirmDialog(message, listener, cancelListener);
    }

    /**
     * Request code 50 is the return from the write settings page. The result code is not used; the
     * permission is checked again, and if granted requestSetSound resumes with the stored type and
     * row, otherwise the pending values are cleared.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 50) {
            boolean granted = canWriteSettings();
            if (granted) {
                if (pendingRequestCode != -1 && pendingItemIndex != -1) {
                    requestSetSound(pendingRequestCode, pendingItemIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingItemIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
