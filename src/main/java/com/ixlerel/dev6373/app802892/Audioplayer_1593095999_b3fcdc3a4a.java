/*
 * Runs an audio playlist screen. It loads or builds a playlist from resource arrays through the
 * Audioplayer_1593095999_b3fcdc3a4a_PlaylistManager service, shows it in a RecyclerView, and sends
 * play, pause, stop, seek and track choices to a bound AudioService. Playback state comes back as
 * local broadcasts to AudioServiceReceiver. PlaylistManagerReceiver swaps in newly loaded or
 * expanded playlists and passes them to the service. Shuffle and repeat modes are kept in three
 * places: the activity's playlist, the service's playlist and a private preferences file, with the
 * saved value read first. Binding and receiver registration happen in onStart and are undone in
 * onStop.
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
import android.text.format.DateUtils;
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
import java.util.Map;

/**
 * Implements the adapter's item-click and context-menu callbacks, so row taps reach onItemClick
 * and long presses reach onCreateContextMenu; refreshList passes this instance to the
 * PlaylistAdapter constructor in three argument slots.
 */
public class Audioplayer_1593095999_b3fcdc3a4a extends AndromoActivity
        implements
        View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener
{
    /**
     * Group ids for per-track context menu entries. The menu puts one of these in an item's group
     * id and the track position in its item id, and onContextItemSelected switches on the group.
     * The values only need to differ from one another.
     */
    private static final int
            RINGTONE_CONTEXT_MENU_ID = 1,
            NOTIFICATION_CONTEXT_MENU_ID = 2,
            ALARM_CONTEXT_MENU_ID = 3,
            SHARE_CONTEXT_MENU_ID = 4,
            TRACK_INFO_CONTEXT_MENU_ID = 6,
            DOWNLOAD_CONTEXT_MENU_ID = 11,
            DOWNLOAD_ONLY_CONTEXT_MENU_ID = 12,
            CANCEL_DOWNLOAD_CONTEXT_MENU_ID = 13,
            PLAY_CONTEXT_MENU_ID = 14,
            PLAY_AUDIO_SERVICE_CONTEXT_MENU_ID = 15,
            PAUSE_CONTEXT_MENU_ID = 16,
            STOP_CONTEXT_MENU_ID = 17,
            RESET_CONTEXT_MENU_ID = 18,
            DELETE_CACHE_CONTEXT_MENU_ID = 19;

    /**
     * REQUEST_WRITE_SETTINGS is the activity-result code for the system write-settings screen. The
     * other three are both the storage-permission request codes and the values kept in
     * pendingRequestCode; setRingtoneWithPermission and onRequestPermissionsResult map them to
     * ringtone, notification and alarm sounds.
     */
    private static final int
            REQUEST_WRITE_SETTINGS = 50,
            REQUEST_WRITE_PERMISSION_RINGTONE = 1,
            REQUEST_WRITE_PERMISSION_NOTIFICATION = 2,
            REQUEST_WRITE_PERMISSION_ALARM = 3;

    /**
     * Ids for the two managed dialogs built in onCreateDialog and filled in onPrepareDialog. The
     * GETTING_TRACK_INFO progress dialog is shown while a background task reads metadata, and
     * TRACK_INFO then shows the result.
     */
    private static final int
            TRACK_INFO_DIALOG_ID = 2,
            GETTING_TRACK_INFO_DIALOG_ID = 3;

    private static boolean firstRun = true;
    /**
     * Static and shared by all instances; isParentReachable asks it with the key "material".
     */
    private static ParentChecker parentChecker = new ParentChecker();

    /**
     * Passed to LabelUtils.getLabel when share text is empty; nothing in this class assigns it
     * another value.
     */
    int appLabelId = -1;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Sound action and track position waiting on a permission or settings result. A value of -1 in
     * both means nothing is pending, and each decline or cancel path resets both to -1.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;

    /**
     * The playlist this screen shows. It can be a different object from the service's playlist, so
     * isPlayingCurrentPlaylist compares the two with isSameAs. serviceConnection replaces it with
     * the service's own instance when they match.
     */
    private Playlist playlist;

    /**
     * Set from the binder in serviceConnection and cleared only in onDestroy; every caller
     * null-checks it before use.
     */
    private AudioService audioService;
    private PlayerType playerType = PlayerType.STREAM;
    private AudioServiceReceiver audioServiceReceiver;
    private static final String AUDIO_PREFS_FILENAME = "com.ixlerel.dev6373.app802892.AudioActivity";
    private static final String PLAYLIST_MODE_SAVE_KEY = "PLAYLIST_MODE";
    private static final String REPEAT_MODE_SAVE_KEY = "REPEAT_MODE";
    private static final String GETTING_TRACK_INFO_SAVE_KEY = "GettingTrackInfo";
    private static final String LAST_BAD7_HTML_SAVE_KEY =
    "LastBad7Html";
    private static final String SHOW_TRACK_INFO_SAVE_KEY = "ShowingTrackInfo";
    private static final String TRACK_INFO_TITLE_SAVE_KEY = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM_SAVE_KEY = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST_SAVE_KEY = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR_SAVE_KEY = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST_SAVE_KEY = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION_SAVE_KEY = "TrackInfoDescription";
    private static final String START_PROGRESS_WHEN_READY_SAVE_KEY =
    "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION_SAVE_KEY =
    "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE_SAVE_KEY =
    "PlaylistIsExpandable";
    private static final String STATUS_TEXT_SAVE_KEY = "StatusText";

    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    /**
     * Last text passed to setTrackTitle, kept even when the view was not found. It is compared
     * with the no_track string to decide whether the title may be replaced, and it is saved in the
     * instance state.
     */
    private String statusText;
    private View trackInfoView;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    boolean showingTrackInfo;
    AudioItem trackInfoItem;
    TrackInfoTask trackInfoTask;
    /**
     * Compared with a track uri by isTrackChanged, and restored from and written to the instance
     * state. While it is null, any non-null stream uri counts as changed, so stream info is
     * fetched.
     */
    volatile String lastBad7Html;
    /**
     * Records a spinner request made before the refresh menu item existed. onCreateOptionsMenu
     * replays it, and it is carried across recreation in the saved state.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; onCreate sets it whenever the
     * playlist source is expandable.
     */
    private boolean needRefreshAction;
    /**
     * Result of Playlist.loadFromResources. It gates the save in onStop and the reload in
     * onRestart.
     */
    private boolean playlistExpandable;
    /**
     * When true, refreshList or serviceConnection plays track 0 once and then clears the flag;
     * onCreate starts it at false.
     */
    private boolean pendingAutoPlay;
    private MenuItem refreshItem;
    /**
     * The running cache reconciliation, if any; onStop cancels it and clears the field.
     */
    private CacheSyncTask cacheSyncTask;

    private SetRingtoneReceiver setRingtoneReceiver;

    private PlaylistManagerReceiver playlistManagerReceiver;

    private TrackInfoLoader trackInfoLoader;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause resets it.
     */
    private boolean retainingInstance;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private int toolbarColor;
    /**
     * Created on first use by showToast and reused for every later message.
     */
    private Toast toast = null;

    /**
     * Tints for the controls. They are overwritten by applyColors, which onCreate calls with -1
     * and onToolbarSwatchReady calls with the swatch color.
     */
    private int accentColor = 0xdfffffff;
    private int inactiveColor = 0xdfffffff;

    /**
     * serviceBinding is set when bindService is called and serviceBound once the connection
     * arrives. onStart binds only when both are false. onStop unbinds when either is true, so a
     * bind that is still in progress is released too.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    private AudioCacheService audioCacheService;
    private boolean cacheBound;

    /**
     * Switches for the per-track context menu. onCreateContextMenu adds only the enabled entries
     * and onContextItemSelected checks them again. With these values, share is the only one of the
     * four that is offered.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * Keeps the toolbar share action; when false, onCreateOptionsMenu removes it.
     */
    private boolean shareMenuEnabled = true;

    /**
     * Resolves the repeat mode in this order: saved preference, activity playlist, service, then
     * OFF. getSavedRepeatMode already falls back to OFF's name when the key is absent, so the
     * later branches run only when getPrefs returns null.
     */
    private Playlist.RepeatMode getRepeatMode()
    {
        Playlist.RepeatMode repeatMode = getSavedRepeatMode();
        if (repeatMode == null)
        {
            if (playlist != null)
            {
                repeatMode = playlist.repeatMode;
            }
            else if (audioService != null)
            {
                repeatMode = audioService.getRepeatMode();
            }
            else
            {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Uses the same order as getRepeatMode: saved value, playlist, service, then SEQUENTIAL. A
     * missing key already yields SEQUENTIAL from the saved lookup.
     */
    private Playlist.ShuffleMode getShuffleMode()
    {
        Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();
        if (shuffleMode == null)
        {
            if (playlist != null)
            {
                shuffleMode = playlist.shuffleMode;
            }
            else if (audioService != null)
            {
                shuffleMode = audioService.getShuffleMode();
            }
            else
            {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Scrolls to the row index that saveListState stored in the activity's own preferences
     * (getPreferences, not the AUDIO_PREFS_FILENAME file). With nothing saved, the default index 0
     * scrolls to the top.
     */
    private void restoreScroll() {
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        if (settings != null) {
            int listIndex = settings.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Records the first fully visible row, plus the playlist's player state and current index.
     * Called from onPause and before a manual refresh, so refreshList's restoreScroll can return
     * to the same row.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            // findFirstCompletelyVisibleItemPosition returns -1 when no row fits entirely on
            // screen, for example one row taller than the list. Storing 0 instead keeps
            // restoreScroll from receiving a negative position.
            if (listIndex == -1) {
                listIndex = 0;
            }
            SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
            if (settings == null) {
                return;
            }
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                if (playlist != null) {
                    editor.putString("playerState", playlist.playerState.name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                // commit writes synchronously, so the values are on disk before onPause returns.
                editor.commit();
            }
        }
    }

    /**
     * On connect it sets audio_cache.dat as the cache service's file and merges this screen's own
     * cache file into it. Every use of audioCacheService in the class checks for null, and the
     * download and delete actions fall back to start intents when it is null.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // The binder must be a ServiceBinder whose serviceReference holds an
            // AudioCacheService; any other binder type throws ClassCastException here.
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheBound = true;

            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.mergeAndDeleteCache("Audioplayer_1593095999_b3fcdc3a4a_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            cacheBound = false;
            trackInfoLoader = null;
        }
    };

    /**
     * Runs off the main thread and compares each playlist track's cache entry with the files on
     * disk and with the live player, then reports whether any entry changed. The activity field
     * must be set before execute, because doInBackground reads through it without a null check.
     * Both loops apply the same file checks. Only the loop used while audioService is set also
     * corrects QUEUED, PLAYING and STREAMING entries.
     */
    final class CacheSyncTask extends AsyncTask<Object, Void, Object>
    {
        Audioplayer_1593095999_b3fcdc3a4a activity;

        @Override
        protected void onCancelled()
        {
            // do nothing
        }

        @Override
        protected Object doInBackground(Object ... params)
        {
            Playlist playlist = activity.playlist;
            boolean changed = false;
            if (playlist != null && activity.audioCacheService != null)
            {
                // With caching disabled, fileExists below is false for every item, so flagged
                // entries are unflagged and DOWNLOADED entries drop to NONE.
                boolean getAllEnabled = CacheSettings.isCacheEnabled();
                boolean getAllQueued = CacheSettings.isQueueEnabled();
                if (activity.audioService != null) // active playlist
                {
                    // When the playlists differ, activeItem is AudioItem.empty(), and the later
                    // !sameAsActivePlaylist test marks every PLAYING or STREAMING entry STOPPED
                    // whatever that item matches.
                    boolean sameAsActivePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem activeItem;
                    if (sameAsActivePlaylist)
                    {
                        activeItem = activity.audioService.getCurrentItem();
                    }
                    else
                    {
                        activeItem = AudioItem.empty();
                    }
                    int listSize = activity.playlist.size();
                    for (int i = 0; i < listSize; ++i)
                    {
                        // Checked for each track, so the cancel(true) in onStop ends the scan
                        // between items.
                        if (isCancelled())
                        {
                            break;
                        }
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null)
                        {
                            String uri = item.uri;

                            // check state of the track
                            boolean sameAsActiveItem = item.isSameAs(activeItem);
                            // if cache contains track
                            if (activity.audioCacheService.hasItem(uri))
                            {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                // A flagged entry stays flagged only while its file exists. An
                                // unflagged DOWNLOADED entry is flagged when its file is found and
                                // otherwise reset to NONE. Both outcomes count as a change.
                                if (cacheItem.flagged)
                                {
                                    boolean fileExists = getAllEnabled && activity.hasCachedFile(cacheItem.filePath);
                                    if (!fileExists)
                                    {
                                        activity.audioCacheService.setItemFlag(uri, false);
                                        changed = true;
                                    }
                                }
                                else
                                {
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                    {
                                        boolean fileExists = getAllEnabled && activity.hasCachedFile(cacheItem.filePath);
                                        if (fileExists)
                                        {
                                            activity.audioCacheService.setItemFlag(uri, true);
                                        }
                                        else
                                        {
                                            activity.audioCacheService.setItemState(uri, CacheItem.CacheState.NONE);
                                        }
                                        changed = true;
                                    }
                                }
                                CacheItem.CacheState itemState = cacheItem.state;

                                // QUEUED entries are resubmitted only when queueing is on and the
                                // track is downloadable and not a stream. A PLAYING or STREAMING
                                // entry for a track the service is not on is set to STOPPED.
                                if (getAllQueued && itemState == CacheItem.CacheState.QUEUED)
                                {
                                    if (item.isDownloadable() && !item.type.isStream())
                                    {
                                        activity.audioCacheService.requestDownload(item.uri);
                                    }
                                }
                                else if (itemState == CacheItem.CacheState.PLAYING ||
                                        itemState == CacheItem.CacheState.STREAMING)
                                {
                                    if (!sameAsActivePlaylist || !sameAsActiveItem)
                                    {
                                        activity.audioCacheService.setItemState(uri, CacheItem.CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }

                            // must use service's state
                            if (sameAsActivePlaylist && sameAsActiveItem)
                            {
                                // check player state
                                if (activity.audioService.isPlaying())
                                {
                                    // The live track's entry follows the service: PLAYING while
                                    // playing a file, STREAMING while playing a stream, PAUSED
                                    // when paused. A stopped service leaves the entry as the
                                    // earlier steps set it.
                                    CacheItem.CacheState state;
                                    if (activity.audioService.isStreaming())
                                    {
                                        state = CacheItem.CacheState.STREAMING;
                                    }
                                    else
                                    {
                                        state = CacheItem.CacheState.PLAYING;
                                    }
                                    activity.audioCacheService.setItemState(uri, state);
                                    changed = true;
                                }
                                else if (activity.audioService.isPaused())
                                {
                                    CacheItem.CacheState state = CacheItem.CacheState.PAUSED;
                                    activity.audioCacheService.setItemState(uri, state);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
                else // inactive playlist
                {
                    // With no bound service there is no player state to compare against, so only
                    // the file checks run.
                    int listSize = activity.playlist.size();
                    for (int i = 0; i < listSize; ++i)
                    {
                        if (isCancelled())
                        {
                            break;
                        }
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null)
                        {
                            String uri = item.uri;
                            // if cache contains track
                            if (activity.audioCacheService.hasItem(uri))
                            {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                if (cacheItem.flagged)
                                {
                                    boolean fileExists = getAllEnabled && activity.hasCachedFile(cacheItem.filePath);
                                    if (!fileExists)
                                    {
                                        activity.audioCacheService.setItemFlag(uri, false);
                                        changed = true;
                                    }
                                }
                                else
                                {
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                    {
                                        boolean fileExists = getAllEnabled && activity.hasCachedFile(cacheItem.filePath);
                                        if (fileExists)
                                        {
                                            activity.audioCacheService.setItemFlag(uri, true);
                                        }
                                        else
                                        {
                                            activity.audioCacheService.setItemState(uri, CacheItem.CacheState.NONE);
                                        }
                                        changed = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else if (activity.playlist != null)
            {
                AudioCacheService audioCacheService = activity.audioCacheService;
            }
            // The result is boxed as a Boolean and unboxed in onPostExecute.
            return changed;
        }

        @Override
        protected void onPostExecute(Object obj)
        {
            // A cancelled task skips the refresh. When changed is true, every row is rebound so
            // the list redraws from the updated cache states.
            if (!isCancelled())
            {
                boolean changed = Boolean.valueOf((Boolean) obj);
                if (changed && activity.recyclerView != null)
                {
                    RecyclerView.Adapter ra = activity.recyclerView.getAdapter();
                    if (ra != null)
                    {
                        ra.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * True only when the cache service is bound, the stored path is non-empty, and the path the
     * service resolves from it exists on disk. An empty filePath returns false without touching
     * the file system.
     */
    private boolean hasCachedFile(String filePath)
    {
        return audioCacheService != null && filePath != null && filePath.length() > 0
                && new File(audioCacheService.getCachedFilePath(filePath)).exists();
    }

    /**
     * Storage-permission step of setting a sound. It ensures WRITE_EXTERNAL_STORAGE and then calls
     * setRingtone with the RingtoneManager type that matches the request code. The code and track
     * are stored first, so onRequestPermissionsResult can finish the job after the system prompt.
     * When the permission is already held, the pending pair is cleared right after dispatch.
     */
    private void setRingtoneWithPermission(int type, int position)
    {
        pendingRequestCode = type;
        pendingTrackIndex = position;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String msg = getString(R.string.file_save_permission_request);

                // The positive button requests the permission with pendingRequestCode as the
                // request code; any other button clears the pending pair. showAlert passes this
                // one listener twice, so the button id decides the outcome.
                DialogInterface.OnClickListener listener =
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                switch (id) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(
                                                Audioplayer_1593095999_b3fcdc3a4a.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingRequestCode = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                    default:
                                        pendingRequestCode = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        };

                // Dismissing the dialog without pressing a button also clears the pending pair, so
                // no later result acts on an old track.
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                };

                showAlert(msg, listener, cancelListener);
            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }
        } else {
            // Permission has already been granted
            switch (type) {
                case REQUEST_WRITE_PERMISSION_RINGTONE:
                    setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case REQUEST_WRITE_PERMISSION_NOTIFICATION:
                    setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case REQUEST_WRITE_PERMISSION_ALARM:
                    setRingtone(position, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }

    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing maxAge in
     * milliseconds. The answer returns to PlaylistManagerReceiver as PLAYLIST_LOADED, or as
     * PLAYLIST_NOT_LOADED, which starts a rebuild. onCreate passes 0 when restoring with track
     * info open and DateUtils.DAY_IN_MILLIS (86,400,000) otherwise.
     */
    private void loadPlaylist(long maxAge)
    {
        Intent intent = new Intent(
                "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_b3fcdc3a4a.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1593095999_b3fcdc3a4a_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME",
                "Audioplayer_1593095999_b3fcdc3a4a_playlist.json");
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAge);
        startService(intent);
    }

    /**
     * Builds share text as: the title; then album, artist and year in parentheses, joined by
     * commas; then the shareable uri. Example: title "Song", no album, artist "Band", year "1999"
     * and a shareable uri u give "Song (Band, 1999) u". With no title, only the uri is used. The
     * result always passes through the listening_to format, so it is empty only if that formatted
     * string is empty.
     */
    private String getNowPlayingText(AudioItem audioItem)
    {
        String nowPlayingText = "";
        if (audioItem != null)
        {
            String trackTitle = audioItem.title;
            if (trackTitle != null && trackTitle.length() > 0)
            {
                nowPlayingText = trackTitle;
                // add album, artist, year metadata
                String album = audioItem.album;
                String artist = audioItem.artist;
                String year = audioItem.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear)
                {
                    nowPlayingText += " (";
                    if (hasAlbum)
                    {
                        nowPlayingText += album;
                        if (hasArtist)
                        {
                            nowPlayingText += ", " + artist;
                        }
                        if (hasYear)
                        {
                            nowPlayingText += ", " + year;
                        }
                    }
                    else if (hasArtist)
                    {
                        nowPlayingText += artist;
                        if (hasYear)
                        {
                            nowPlayingText += ", " + year;
                        }
                    }
                    else if (hasYear)
                    {
                        nowPlayingText += year;
                    }
                    nowPlayingText += ")";
                }
                // add url to track title
                if (audioItem.hasShareableUri())
                {
                    // Text always precedes this point in the title branch, so the separating space
                    // is always added.
                    if (nowPlayingText.length() > 0)
                    {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += audioItem.uri;
                }
            }
            // if no track title
            else
            {
                String trackUri = audioItem.uri;
                if (trackUri != null && trackUri.length() > 0)
                {
                    nowPlayingText += audioItem.uri;
                }
            }
        }
        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * Callers tell the buttons apart by the id passed to onClick, because the same listener is
     * passed for both buttons.
     */
    private void showAlert(
            final String message,
            final DialogInterface.OnClickListener listener,
            final DialogInterface.OnCancelListener cancelListener)
    {
        new android.support.v7.app.c.a_2(this)
                .b(message)
                .a(listener)
                .b(listener)
                .a(cancelListener)
                .c().show();
    }

    /**
     * Sets the mode on the activity playlist and on the service's playlist, shuffling each when
     * the mode is SHUFFLE. It then redraws the indicator, saves the mode name, and shows msg as a
     * toast when it is non-empty. The service's list is not reshuffled when hasSameTracks reports
     * that it matches the playlist just shuffled here.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String msg)
    {
        if (playlist != null)
        {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE)
            {
                playlist.shuffle();
            }
        }
        Playlist audioServicePlaylist = null;
        if (audioService != null)
        {
            audioServicePlaylist = audioService.getPlaylist();
        }
        if (audioServicePlaylist != null)
        {
            audioServicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE)
            {
                // With no activity playlist, sameTracks is false, so the service's list is always
                // shuffled.
                boolean sameTracks = playlist != null ? audioServicePlaylist.hasSameTracks(playlist) : false;
                if (!sameTracks)
                {
                    audioServicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences settings = getPrefs();
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                editor.putString(PLAYLIST_MODE_SAVE_KEY, mode.name());
                // getShuffleMode reads this saved name first, so it overrides both playlists'
                // fields on the next lookup.
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0)
        {
            showToast(msg);
        }
    }

    /**
     * Sends the mode to the service first, copies it into the activity playlist, redraws the
     * indicator and saves the mode name under REPEAT_MODE. Menu choices pass null for msg, so no
     * toast appears; the indicator button passes text.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String msg)
    {
        // UI -> audio service
        if (audioService != null)
        {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null)
        {
            playlist.repeatMode = mode;
        }
        updateRepeatIndicator(mode);
        SharedPreferences settings = getPrefs();
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                editor.putString(REPEAT_MODE_SAVE_KEY, mode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0)
        {
            showToast(msg);
        }
    }

    /**
     * One Toast is created on first use and reused, so each message replaces the text of the
     * previous one instead of queuing another toast. Null or empty messages are ignored.
     */
    private void showToast(String msg)
    {
        if (msg != null && msg.length() > 0)
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null)
            {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * ONE_TRACK shows the repeat-one icon and ALL_TRACKS the plain repeat icon, both tinted with
     * accentColor. OFF shows the plain icon tinted with inactiveColor. The setColorFilter after
     * the switch sets the tint the view keeps, replacing the colorPrimary filter set in the
     * ALL_TRACKS case.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode)
    {
        ImageView iv = (ImageView) findViewById(R.id.indicator_repeat);
        if (iv != null)
        {
            int color;
            switch (repeatMode)
            {
                case ONE_TRACK:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = accentColor;
                    break;
                case ALL_TRACKS:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    iv.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    color = accentColor;
                    break;
                case OFF:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = inactiveColor;
                    break;
                default:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    iv.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            iv.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * SHUFFLE keeps the current drawable and tints it accentColor; SEQUENTIAL resets the shuffle
     * icon and tints it inactiveColor. When applyColors left both colors equal because the theme
     * attribute was missing, the two states look the same.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode)
    {
        ImageButton ib = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (ib != null)
        {
            int color;
            switch (shuffleMode)
            {
                case SHUFFLE:
                    color = accentColor;
                    break;
                case SEQUENTIAL:
                    ib.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = inactiveColor;
                    break;
                default:
                    ib.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    ib.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            ib.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Reads both modes through the saved-first lookups and redraws the two indicators. Called
     * after binding and after each playlist swap.
     */
    private void updateModeIndicators()
    {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Only MEDIA_MOUNTED counts. A read-only mount returns false, so setRingtone refuses in that
     * state.
     */
    private static boolean isExternalStorageMounted()
    {
        String state = Environment.getExternalStorageState();
        boolean mExternalStorageAvailable = false;
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            // We can read and write the media
            mExternalStorageAvailable = true;
        }
        return mExternalStorageAvailable;
    }

    /**
     * When the refresh item exists, the call on it runs now and the deferred flag is cleared.
     * Before the menu is built, startProgressWhenReady records the request, and
     * onCreateOptionsMenu calls this method again once refreshItem is found.
     */
    private void showRefreshSpinner()
    {
        // start refresh animation
        if (refreshItem != null)
        {
            android.support.v4.view.g.b(refreshItem);
            startProgressWhenReady = false;
        }
        else
        {
            startProgressWhenReady = true;
        }
    }

    /**
     * Always clears the deferred flag, which also drops a spinner request made before the menu
     * existed. Called when expansion finishes or fails, and in onStop.
     */
    private void hideRefreshSpinner()
    {
        // stop refresh animation
        if (refreshItem != null)
        {
            android.support.v4.view.g.a(refreshItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Final step of the stream-info flow. It clears the task fields, then on the main thread
     * removes the progress dialog, fills the trackInfo fields and shows TRACK_INFO, which
     * onPrepareDialog fills from those fields. Artist, album and year are always blanked here, so
     * those sections stay hidden. The listener status block appears only when shoutcastInfo is
     * non-null and not ShoutcastInfo.empty().
     */
    private void showTrackInfo(final AudioItem audioItem, final ShoutcastInfo shoutcastInfo) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(GETTING_TRACK_INFO_DIALOG_ID);

                    String lineBreak = System.getProperty("line.separator");
                    String statusMessage = "";
                    if (shoutcastInfo != null && shoutcastInfo != ShoutcastInfo.empty()) {
                        // A stream description is added after a blank line. For example, title
                        // "Radio" and description "Jazz" give "Radio", an empty line, then "Jazz".
                        if (shoutcastInfo.getDescription().length() > 0) {
                            trackInfoTitle = audioItem.title + lineBreak + lineBreak + shoutcastInfo.getDescription();
                        } else {
                            trackInfoTitle = audioItem.title;
                        }
                        // Builds one line each for online state, current and unique listeners,
                        // peak listeners, maximum listeners and bitrate, joined by the platform
                        // line separator. An online value of 0 selects the offline text.
                        statusMessage =
                                getString(shoutcastInfo.online == 0
                                                ? R.string.metadata_status_offline
                                                : R.string.metadata_status_online) + lineBreak +
                                        getString(R.string.metadata_current_listeners, shoutcastInfo.currentListeners,
                                                shoutcastInfo.uniqueListeners) + lineBreak +
                                        getString(R.string.metadata_peak_listeners, shoutcastInfo.peakListeners) + lineBreak +
                                        getString(R.string.metadata_max_listeners, shoutcastInfo.maxListeners) + lineBreak +
                                        getString(R.string.metadata_bitrate, shoutcastInfo.bitrate);
                    } else {
                        trackInfoTitle = audioItem.title;
                    }

                    trackInfoShoutcast = statusMessage;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = audioItem.description;

                    // The scroll offset is reset so a new dialog opens at the top;
                    // onSaveInstanceState records the real offset later.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG_ID);

                    isTrackChanged(audioItem.uri);
                }
            });
        }
    }

    /**
     * Gives the service a newly loaded playlist while trying to keep the service's current track.
     * Callers have already set the playlist field to newPlaylist. If the service's playlist does
     * not match it, the new list is adopted only when isSameAs says it is the same list. The new
     * list also takes the service's playback state. No playback starts here: the method sets the
     * playlist and resets playlistStartIndex to 0.
     */
    private void setPlaylistAndStart(Playlist newPlaylist)
    {
        if (audioService == null || newPlaylist == null)
        {
            return;
        }
        Playlist activePlaylist = audioService.getPlaylist();
        if (activePlaylist != null)
        {
            Playlist.init();
            if (!activePlaylist.matches((Object) playlist))
            {
                if (!activePlaylist.isSameAs(newPlaylist))
                {
                    return;
                }
                // find the track the service is on in the new playlist
                int index = activePlaylist.getCurrentIndex();
                // The service list's own index is trusted only if the item at that index is the
                // one the service is on. Otherwise the new list is searched by item, then by uri.
                // Example: the service reports -1 while on item X, and X sits at 6 in the new
                // list, so 6 becomes current. A failed search leaves the index unset.
                if (index == -1 || !AudioItem.areSame(activePlaylist.getItem(index), audioService.getCurrentItem()))
                {
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null)
                    {
                        index = newPlaylist.findIndex(currentItem);
                        if (index == -1)
                        {
                            index = newPlaylist.findIndexByUri(currentItem.uri);
                        }
                    }
                    else
                    {
                        index = -1;
                    }
                }
                if (newPlaylist.isValidIndex(index))
                {
                    newPlaylist.setCurrentIndex(index);
                }
            }
            newPlaylist.playerState = audioService.getPlaybackState();
        }
        audioService.setPlaylist(newPlaylist);
        audioService.playlistStartIndex = 0;
    }

    /**
     * Refreshes the seek bar, times, title and play/pause buttons from the service when it is
     * playing this screen's playlist. Otherwise it zeroes the bar and times and shows the no_track
     * title. The seek bar's maximum is the service duration and its progress is the position, both
     * in the unit TimeFormatter formats.
     */
    private void updatePlaybackUi()
    {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if(seekBar != null)
        {
            boolean playFromActive = audioService != null && isPlayingCurrentPlaylist();

            if (playFromActive) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is replaced only when no view is cached yet, no status text
                    // exists, or the status still reads no_track, so text set by the now-playing
                    // broadcast is kept.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getTrackTitle());
                    }

                    int position = audioService.getPosition();
                    String t;
                    // A position of -1 from the service means none is known and shows as 0:00; the
                    // duration uses the same rule.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        t = TimeFormatter.format(position);
                    } else {
                        seekBar.setProgress(0);
                        t = "0:00";
                    }
                    setTimeCurrent(t);

                    int duration = audioService.getDuration();
                    t = "0:00";
                    if (duration != -1) {
                        t = TimeFormatter.format(duration);
                    }
                    setTimeTotal(t);

                    if (audioService.isPlaying()) {
                        // progressRunnable reposts itself every second while the service plays, so
                        // a single post here starts the update loop.
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is installed on each call. A user drag seeks the service only
                // while it plays this playlist; the time label follows the drag in either case.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStartTrackingTouch(SeekBar sb) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlayingCurrentPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            String t = TimeFormatter.format(progress);
                            setTimeCurrent(t);
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar sb) {
                    }
                });

                setPlayPauseVisible(audioService.isPlaying());

            } else // Not from active
            {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                setPlayPauseVisible(false);
                setTimeCurrent("0:00");
                setTimeTotal("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlink();

                // update adapter
                RecyclerView.Adapter ra = recyclerView.getAdapter();
                if (ra != null) {
                    ra.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Used when playback stops. It looks the bar up again if onStop cleared the field, zeroes it
     * and shows 0:00.
     */
    private void resetProgress()
    {
        if (seekBar == null)
        {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }
        setTimeCurrent("0:00");
    }

    /**
     * statusText is updated before the view lookup, so the saved state and the no_track
     * comparisons stay correct even when the view is missing.
     */
    private void setTrackTitle(String title)
    {
        statusText = title;
        if(trackTitleView == null)
        {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if(trackTitleView != null)
        {
            trackTitleView.setText(title);
        }
    }

    private void setTimeCurrent(String time)
    {
        if(timeCurrentView == null)
        {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if(timeCurrentView != null)
        {
            timeCurrentView.setText(time);
        }
    }

    private void setTimeTotal(String time)
    {
        if(timeTotalView == null)
        {
            timeTotalView = (TextView)findViewById(R.id.time_total);
        }
        if(timeTotalView != null)
        {
            timeTotalView.setText(time);
        }
    }

    /**
     * True when the service is bound and this screen's playlist isSameAs the service's.
     * AudioServiceReceiver drops every broadcast when this is false. The prev and next controls
     * use it to choose between service intents and local cursor moves.
     */
    private boolean isPlayingCurrentPlaylist()
    {
        return audioService != null &&
               playlist != null &&
               playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Before Android 6.0 (API 23), writing system settings needed no runtime grant, so true is
     * returned.
     */
    private boolean canWriteSettings()
    {
        boolean canWrite = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            canWrite = Settings.System.canWrite(this);
        }
        return canWrite;
    }

    /**
     * First step when the app may not write system settings. It stores the pending action and
     * track, then asks the user to open the system write-settings screen. The result returns to
     * onActivityResult with REQUEST_WRITE_SETTINGS, which continues to setRingtoneWithPermission
     * if access was granted.
     */
    private void setRingtoneRequest(int type, int trackIndex)
    {
        pendingRequestCode = type;
        pendingTrackIndex = trackIndex;

        String msg = getString(R.string.write_settings_permission_request);

        DialogInterface.OnClickListener listener =
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // YES button
                Intent intent;
                switch (id) {
                    case DialogInterface.BUTTON_POSITIVE:
                        intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package uri opens the write-settings screen on this app's own entry.
                        intent.setData(Uri.parse("package:com.ixlerel.dev6373.app802892"));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                        break;
                    // NO button
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                    default:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        };

        DialogInterface.OnCancelListener cancelListener =
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                };

        showAlert(msg, listener, cancelListener);
    }

    /**
     * False only when a TelephonyManager exists and reports PHONE_TYPE_NONE, as on a device
     * without a phone radio. A missing manager counts as having phone service.
     */
    private boolean hasPhoneService()
    {
        boolean hasService = true;

        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
        {
            hasService = false;
        }
        return hasService;
    }

    /**
     * Maps a RingtoneManager type to its label string for toasts. Any other value throws; for
     * example TYPE_ALL (7) gives "Invalid type: 7".
     */
    private String getTypeLabel(int type)
    {
        int resId;
        if (type != RingtoneManager.TYPE_ALARM)
        {
            switch (type)
            {
                case RingtoneManager.TYPE_RINGTONE:
                    resId = R.string.ringtone;
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    resId = R.string.notification_sound;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
            }
        }
        else
        {
            resId = R.string.alarm_sound;
        }
        return getString(resId);
    }

    /**
     * Last step of setting a sound. It requires external storage to be mounted, a playlist, and a
     * valid track that is not a stream; ringtones also require phone service. When all checks
     * pass, it starts SetRingtoneService with the item, the playlist's folder and the type. Each
     * failed check shows a long toast instead.
     */
    private void setRingtone(int index, int type)
    {
        if (isExternalStorageMounted())
        {
            if (playlist != null)
            {
                AudioItem item = null;
                if (playlist.isValidIndex(index))
                {
                    item = playlist.getItem(index);
                }
                if (item != null)
                {
                    if (item.type.isStream())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                                       getTypeLabel(type)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE)
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                       Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                      Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist,
                                  Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                                              getTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True for any non-null uri that differs from lastBad7Html. A null uri gives false, so
     * onPrepareDialog shows the dialog with empty stream info.
     */
    private boolean isTrackChanged(String uri) {
        return uri != null && !uri.equals(lastBad7Html);
    }

    /**
     * Moves the playlist cursor to index. If the adapter has an item at that index and the service
     * is known, it gives the service this playlist and sends its play action with TRACK_INDEX.
     * trackTitleView is dropped so the next title update looks the view up again.
     */
    private void playTrack(int index)
    {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        RecyclerView.Adapter ra = recyclerView.getAdapter();
        // The adapter is cast to PlaylistAdapter, so the item check uses the displayed list; a
        // null adapter skips playback.
        if ((ra != null ? (AudioItem) ((PlaylistAdapter) ra).getItem(index) : null) != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playlistStartIndex = 0;
                audioService.setAutoStart(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", index);
                startService(intent);

                trackTitleView = null;

                if (!serviceBound)
                {
                    serviceBinding = true;
                    // The play intent is also used for binding, and onServiceConnected then
                    // refreshes the UI.
                    bindService(intent, serviceConnection, BIND_AUTO_CREATE);
                }
                else
                {
                    updatePlaybackUi();
                }
            }
        }
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when playing is true and the
     * service is on this screen's playlist. For example, a track playing from another playlist
     * still shows play here.
     */
    private void setPlayPauseVisible(boolean playing)
    {
        boolean play = !playing || !isPlayingCurrentPlaylist();
        if(playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if(playButton != null)
        {
            if(!play)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if(pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(pauseButton != null)
        {
            if(!play)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the playlist from resource arrays. A seed playlist, carrying the current shuffle
     * and repeat modes and this class as owner, is stored in the manager's static slot. An EXPAND
     * intent then names the four arrays and asks for the result to be saved. The finished list
     * returns as PLAYLIST_EXPANDED; a failure returns as ERROR with ERROR_EXPANDING. Both paths
     * hide the spinner started here.
     */
    private void expandPlaylist()
    {
        Intent intent = new Intent(
                "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_b3fcdc3a4a.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1593095999_b3fcdc3a4a_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audioplayer_1593095999_b3fcdc3a4a/playlist_10";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerClassName = getClass().getName();
        // The seed goes into the manager's static slot rather than into the intent, which carries
        // only resource ids, the filename and the save flag.
        Audioplayer_1593095999_b3fcdc3a4a_PlaylistManager.setPlaylist(expander.build());
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1593095999_b3fcdc3a4a_track_files);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1593095999_b3fcdc3a4a_track_titles);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1593095999_b3fcdc3a4a_track_descriptions);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1593095999_b3fcdc3a4a_track_types);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME",
                "Audioplayer_1593095999_b3fcdc3a4a_playlist.json");
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // start refresh animation
        showRefreshSpinner();
    }

    /**
     * Attaches the adapter or updates it with the current playlist, restores the saved scroll, and
     * then serves at most one auto-play request. An explicit autoPlayTrack takes priority over
     * pendingAutoPlay, which plays track 0.
     */
    private void refreshList()
    {
        if(recyclerView == null) return;

        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(
                    this,
                    this,
                    this,
                    playlist,
                    R.layout.audio_list_row_audioplayer_1593095999_b3fcdc3a4a);
            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreScroll();

        // Auto-play needs both the playlist and the service. When either is missing, the request
        // waits for serviceConnection, which plays it without the playback-state test used here.
        if(playlist != null && audioService != null)
        {
            if(autoPlayTrack >= 0)
            {
                boolean sameAsActivePlayist = playlist.isSameAs(audioService.getPlaylist());
                // Auto-play fires only when the service is stopped or active, or paused on another
                // playlist. The request is consumed in every case, so it never fires twice.
                if(audioService.getPlaybackState() == AudioService.PlaybackState.Stopped || audioService.isActive() || (audioService.isPaused() && !sameAsActivePlayist))
                {
                    playTrack(autoPlayTrack);
                }
                // reset auto play
                autoPlayTrack = -1;
                pendingAutoPlay = false;
            }
            // auto play was previously requested
            else if(pendingAutoPlay)
            {
                boolean sameAsActivePlayist = playlist.isSameAs(audioService.getPlaylist());
                if(audioService.getPlaybackState() == AudioService.PlaybackState.Stopped || audioService.isActive() || (audioService.isPaused() && !sameAsActivePlayist))
                {
                    // start audio service with selected track
                    playTrack(0);
                }
                // reset auto play
                pendingAutoPlay = false;
            }
        }
    }

    /**
     * Opens the AUDIO_PREFS_FILENAME file, which holds the shuffle and repeat modes. Scroll
     * position is stored separately, in the activity's own preferences.
     */
    private SharedPreferences getPrefs()
    {
        return getSharedPreferences(AUDIO_PREFS_FILENAME, Context.MODE_PRIVATE);
    }

    /**
     * Enum.valueOf throws IllegalArgumentException if the stored name is not a RepeatMode
     * constant; a missing key yields OFF.
     */
    private Playlist.RepeatMode getSavedRepeatMode()
    {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences settings = getPrefs();
        if (settings != null)
        {
            //noinspection ConstantConditions
            repeatMode = Enum.valueOf(Playlist.RepeatMode.class,
                                      settings.getString(REPEAT_MODE_SAVE_KEY,
                                      Playlist.RepeatMode.OFF.name()));
        }
        return repeatMode;
    }

    /**
     * The same rules apply with SEQUENTIAL as the default when the key is missing.
     */
    private Playlist.ShuffleMode getSavedShuffleMode()
    {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences settings = getPrefs();
        if (settings != null)
        {
            //noinspection ConstantConditions
            shuffleMode = Enum.valueOf(Playlist.ShuffleMode.class,
                                       settings.getString(PLAYLIST_MODE_SAVE_KEY,
                                                          Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return shuffleMode;
    }

    /**
     * Routes the control buttons. Pause and stop go to the service as start intents. Play first
     * gives the service this playlist and starts at the playlist's current index. Prev and next go
     * to the service when it plays this playlist; otherwise they move the local cursor and redraw
     * rows. The shuffle button toggles between the two modes, and the repeat button cycles OFF,
     * ONE_TRACK, ALL_TRACKS, then back to OFF.
     */
    @Override
    public void onClick(View v)
    {
        if (v != null)
        {
            switch (v.getId())
            {
                case R.id.pause:
                    if (audioService != null)
                    {
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case R.id.stop:
                    if (audioService != null)
                    {
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case R.id.play:
                    if (audioService != null)
                    {
                        // always set playlist
                        audioService.setPlaylist(playlist);
                        audioService.playlistStartIndex = 0;

                        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        // Without a playlist, the index sent stays 0.
                        int trackIndex = 0;
                        if (playlist != null)
                        {
                            trackIndex = playlist.getCurrentIndex();
                        }
                        intent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", trackIndex);
                        intent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                        startService(intent);

                        getEventName();
                        getActivityTitleForAnalytics();
                    }
                    break;
                case R.id.prev:
                    if(isPlayingCurrentPlaylist())
                    {
                        Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    else if (playlist != null)
                    {
                        playlist.previous();

                        // UI
                        RecyclerView.Adapter ra = recyclerView.getAdapter();
                        if (ra != null)
                        {
                            ra.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.next:
                    if(isPlayingCurrentPlaylist())
                    {
                        Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    else if (playlist != null)
                    {
                        playlist.advance(Playlist.AdvanceReason.MANUAL);
                        // UI
                        RecyclerView.Adapter ra = recyclerView.getAdapter();
                        if (ra != null)
                        {
                            ra.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.indicator_shuffle:
                    if(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
                    {
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    }
                    else
                    {
                        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                case R.id.indicator_repeat:
                    Playlist.RepeatMode repeatMode = getRepeatMode();
                    switch (repeatMode)
                    {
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
                    break;
            }
        }
    }

    private static String getEventName()
    {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Cache actions for one track. Download-and-play wraps a service PLAY intent for the track in
     * a PendingIntent, adds a second PendingIntent that reloads the saved playlist, and hands both
     * to the cache service with the download. Download-only, cancel and delete act on the track's
     * uri. When the cache service is not bound, download and delete go through AudioCacheService
     * start intents, while cancel does nothing.
     */
    private void handleCacheMenuIds(int menuId, int trackIndex)
    {
        switch (menuId)
        {
            case DOWNLOAD_CONTEXT_MENU_ID:
                if (playlist != null)
                {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null && item.isDownloadable() && !item.type.isStream())
                    {
                        // Each PendingIntent gets a fresh request code from RequestCodeGenerator.
                        // PendingIntents whose intents differ only in extras would otherwise be
                        // matched and reused.
                        int autoPlayRequestId = RequestCodeGenerator.next();
                        Playlist newPlaylist = playlist;
                        String name = item.title;
                        Intent intent = new Intent(
                                "com.ixlerel.dev6373.app802892.audio.action.PLAY",
                                null, this, AudioService.class);
                        intent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", trackIndex);
                        intent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                        if (newPlaylist != null)
                        {
                            intent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_ID", newPlaylist.ownerClassName);
                        }
                        intent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_MANAGER_PREFIX",
                                        Audioplayer_1593095999_b3fcdc3a4a_PlaylistManager.getPrefix());
                        if (name != null && !name.isEmpty())
                        {
                            intent.putExtra("com.ixlerel.dev6373.app802892.extra.TITLE", name);
                        }
                        Intent loadIntent = Audioplayer_1593095999_b3fcdc3a4a_PlaylistManager.createLoadIntent(this,
                                                        "Audioplayer_1593095999_b3fcdc3a4a_playlist.json");
                        intent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_LOAD_INTENT",
                                        PendingIntent.getService(this, RequestCodeGenerator.next(), loadIntent, 0));
                        PendingIntent scheduledIntent = PendingIntent.getService(this, autoPlayRequestId, intent, 0);
                        if (scheduledIntent != null)
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.download(item.uri, false, true, scheduledIntent);
                            }
                            else
                            {
                                requestCacheDownload(item, scheduledIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case DOWNLOAD_ONLY_CONTEXT_MENU_ID:
                if (playlist != null)
                {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null)
                    {
                        if (item.isDownloadable() && !item.type.isStream())
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.requestDownload(item.uri);
                            }
                            else
                            {
                                requestCacheDownloadOnly(item);
                            }
                        }
                    }
                }
                break;
            case CANCEL_DOWNLOAD_CONTEXT_MENU_ID:
                if (playlist != null && audioCacheService != null)
                {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null)
                    {
                        audioCacheService.cancelDownload(item.uri);
                    }
                }
                break;
            case DELETE_CACHE_CONTEXT_MENU_ID:
                if (playlist != null)
                {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null)
                    {
                        if (audioCacheService != null)
                        {
                            audioCacheService.deleteCache(item.uri);
                        }
                        else
                        {
                            requestCacheDelete(item);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Playback actions from the row menu. Play works for any track. Pause and stop apply only when
     * this playlist is the service's and the row is selectable. Reset rewinds the service for an
     * active row, sets the cache item size to 0 when the cache service is bound, and redraws the
     * rows if either happened.
     */
    private void handleAudioServiceMenuIds(int menuId, int trackIndex)
    {
        Intent intent;
        switch (menuId)
        {
            case PLAY_AUDIO_SERVICE_CONTEXT_MENU_ID:
            case PLAY_CONTEXT_MENU_ID:
                playTrack(trackIndex);

                getEventName();
                getActivityTitleForAnalytics();
                break;
            case PAUSE_CONTEXT_MENU_ID:
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isSelectable(trackIndex))
                {
                    audioService.playlistStartIndex = 0;
                    audioService.setAutoStart(false);
                    intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case STOP_CONTEXT_MENU_ID:
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isSelectable(trackIndex))
                {
                    audioService.playlistStartIndex = 0;
                    audioService.setAutoStart(false);
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case RESET_CONTEXT_MENU_ID:
                boolean changed = false;
                if (audioService != null && playlist != null)
                {
                    boolean sameAsActivePlaylist = playlist.isSameAs(audioService.getPlaylist());
                    boolean activeAndResettable = sameAsActivePlaylist && playlist.isSelectable(trackIndex);
                    if (activeAndResettable)
                    {
                        audioService.playlistStartIndex = 0;
                        audioService.setAutoStart(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null)
                        {
                            audioCacheService.setItemSize(playlist.indexOf(trackIndex), 0);
                        }
                        changed = true;
                    }
                    else if (audioCacheService != null)
                    {
                        audioCacheService.setItemSize(playlist.indexOf(trackIndex), 0);
                        changed = true;
                    }
                    if (changed)
                    {
                        // update adapter
                        RecyclerView.Adapter ra = recyclerView.getAdapter();
                        if (ra != null)
                        {
                            ra.notifyDataSetChanged();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Used when the cache service is not bound; the DELETE action and the FROM_URI extra carry the
     * request to AudioCacheService.
     */
    private void requestCacheDelete(AudioItem item) {
        Intent intent = new Intent(
                "com.ixlerel.dev6373.app802892.AudioCache.action.DELETE",
                null, getApplicationContext(), AudioCacheService.class);
        intent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", item.uri);
        startService(intent);
    }

    /**
     * Sends DOWNLOAD with AUTOPLAY false, the start-intent counterpart of requestDownload on a
     * bound cache service.
     */
    private void requestCacheDownloadOnly(AudioItem item) {
        Intent intent = new Intent(
                "com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD",
                null, getApplicationContext(), AudioCacheService.class);
        intent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", item.uri);
        intent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", false);
        startService(intent);
    }

    /**
     * Sends DOWNLOAD with AUTOPLAY true and the prepared play PendingIntent in AUTOPLAY_INTENT,
     * the same data the bound path passes to download().
     */
    private void requestCacheDownload(AudioItem item, PendingIntent scheduledIntent) {
        Intent intent = new Intent(
                "com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD",
                null, getApplicationContext(), AudioCacheService.class);
        intent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", item.uri);
        intent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", true);
        intent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY_INTENT", scheduledIntent);
        startService(intent);
    }

    /**
     * Return from the write-settings screen. If access is now granted and a request is pending,
     * the flow resumes at the storage-permission step; otherwise the pending pair is dropped.
     * Other request codes go only to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case REQUEST_WRITE_SETTINGS:
                if (canWriteSettings())
                {
                    if (pendingRequestCode != -1 && pendingTrackIndex != -1)
                    {
                        setRingtoneWithPermission(pendingRequestCode, pendingTrackIndex);
                    }
                }
                else
                {
                    pendingRequestCode = -1;
                    pendingTrackIndex = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Finishes the storage-permission step with the track saved in pendingTrackIndex. A denial or
     * an empty result array does nothing, and the pending pair is cleared after the switch in
     * every case, including the default.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // If request is cancelled, the result arrays are empty.

        switch (requestCode) {
            case REQUEST_WRITE_PERMISSION_RINGTONE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case REQUEST_WRITE_PERMISSION_NOTIFICATION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case REQUEST_WRITE_PERMISSION_ALARM:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Context items carry the track position as their item id and the action as their group id.
     * Sound actions go straight to the storage step when settings are writable, and through
     * setRingtoneRequest when they are not. Track info shows the progress dialog, whose
     * preparation starts the metadata task. Cache and playback groups go to their helpers. An item
     * id of -1 or an unknown group falls to super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int trackIndex = item.getItemId();
        if (trackIndex == -1)
        {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        Intent intent;
        switch (groupId)
        {
            case RINGTONE_CONTEXT_MENU_ID:
                if (ringtoneEnabled)
                {
                    if (canWriteSettings())
                    {
                        setRingtoneWithPermission(REQUEST_WRITE_PERMISSION_RINGTONE, trackIndex);
                    }
                    else
                    {
                        setRingtoneRequest(REQUEST_WRITE_PERMISSION_RINGTONE, trackIndex);
                    }
                }
                break;
            case NOTIFICATION_CONTEXT_MENU_ID:
                if (notificationEnabled)
                {
                    if (canWriteSettings())
                    {
                        setRingtoneWithPermission(REQUEST_WRITE_PERMISSION_NOTIFICATION, trackIndex);
                    }
                    else
                    {
                        setRingtoneRequest(REQUEST_WRITE_PERMISSION_NOTIFICATION, trackIndex);
                    }
                }
                break;
            case ALARM_CONTEXT_MENU_ID:
                if (alarmEnabled)
                {
                    if (canWriteSettings())
                    {
                        setRingtoneWithPermission(REQUEST_WRITE_PERMISSION_ALARM, trackIndex);
                    }
                    else
                    {
                        setRingtoneRequest(REQUEST_WRITE_PERMISSION_ALARM, trackIndex);
                    }
                }
                break;
            case SHARE_CONTEXT_MENU_ID:
                if (shareEnabled)
                {
                    intent = null;
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null)
                        {
                            String nowPlayingText = getNowPlayingText(audioItem);
                            // Uses the app label only when the formatted text is empty.
                            if (nowPlayingText.length() == 0)
                            {
                                nowPlayingText = getString(R.string.listening_to, LabelUtils.getLabel(this, appLabelId));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                              Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist,
                                          Toast.LENGTH_LONG).show();
                    }
                    if (intent != null)
                    {
                        startActivity(intent);
                    }
                }
                break;
            case TRACK_INFO_CONTEXT_MENU_ID:
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null)
                    {
                        trackInfoItem = audioItem;
                        showDialog(GETTING_TRACK_INFO_DIALOG_ID);
                    }
                }
                break;
            case DOWNLOAD_CONTEXT_MENU_ID:
            case DOWNLOAD_ONLY_CONTEXT_MENU_ID:
            case CANCEL_DOWNLOAD_CONTEXT_MENU_ID:
            case DELETE_CACHE_CONTEXT_MENU_ID:
                handleCacheMenuIds(groupId, trackIndex);
                break;
            case PLAY_CONTEXT_MENU_ID:
            case PAUSE_CONTEXT_MENU_ID:
            case STOP_CONTEXT_MENU_ID:
            case RESET_CONTEXT_MENU_ID:
            case PLAY_AUDIO_SERVICE_CONTEXT_MENU_ID:
                handleAudioServiceMenuIds(groupId, trackIndex);
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Taps on negative positions are ignored; other taps play the tapped row.
     */
    @Override
    public void onItemClick(int position)
    {
        if(position < 0) return;
        playTrack(position);

        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Builds a row menu only for a valid index. The header is the track title, followed by a
     * track-info entry, then the enabled sound and share entries. The ringtone entry also requires
     * phone service, the same check setRingtone applies.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, int position)
    {
        if(playlist != null)
        {
            if (playlist.isValidIndex(position))
            {
                AudioItem audioItem = playlist.getItem(position);
                if (audioItem != null)
                {
                    menu.setHeaderTitle(audioItem.title);
                    menu.add(TRACK_INFO_CONTEXT_MENU_ID, position, 0,
                            R.string.audio_context_menu_track_info);
                }
                else
                {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneEnabled && hasPhoneService())
                {
                    menu.add(RINGTONE_CONTEXT_MENU_ID, position, 0,
                             R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled)
                {
                    menu.add(NOTIFICATION_CONTEXT_MENU_ID, position, 0,
                             R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled)
                {
                    menu.add(ALARM_CONTEXT_MENU_ID, position, 0,
                             R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled)
                {
                    menu.add(SHARE_CONTEXT_MENU_ID, position, 0,
                             R.string.audio_context_menu_share);
                }
            }
        }
    }

    private void startBlink()
    {
        if (blinkController != null)
        {
            blinkController.start();
        }
    }

    /**
     * The label is forced visible because the blink may have stopped on its hidden phase.
     */
    private void stopBlink()
    {
        if(blinkController != null && timeCurrentView != null)
        {
            blinkController.stop();
            // if last visibility was invisible make it visible
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Blink phase. Each tick shows the label when true and hides it when false, then flips the
     * value, so visibility alternates on every tick while paused.
     */
    private boolean timeBlinkOn = false;
    private BlinkController blinkController = new BlinkController(
            new Runnable()
            {
                @Override
                public void run()
                {
                    if(timeCurrentView != null)
                    {
                        // show or hide text
                        int visibility = timeBlinkOn ? View.VISIBLE : View.INVISIBLE;
                        timeCurrentView.setVisibility(visibility);
                        // toggle
                        timeBlinkOn = !timeBlinkOn;
                    }
                }
            });

    /**
     * Created on the main thread with the activity; track-info results and removals are posted
     * through it before they touch dialogs.
     */
    private final Handler handler = new Handler();
    /**
     * Reads the service position every second and reposts only while the service is playing, so a
     * pause or stop ends the loop at the next tick. A position of -1 is written to the bar as it
     * is, while the label shows 0:00.
     */
    private Runnable progressRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // stop updating once the activity has lost its service or views
            if (audioService == null) return;
            if (seekBar == null) return;

            int position = audioService.getPosition();
            String t;
            if (position != -1)
            {
                seekBar.setProgress(position);
                t = TimeFormatter.format(position);
            }
            else
            {
                seekBar.setProgress(position);
                t = "0:00";
            }
            setTimeCurrent(t);

            if (audioService.isPlaying())
            {
                seekBar.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Display rotation captured once in onCreate.
     */
    private int lastRotation = -1;

    private int autoPlayTrack = -1;

    /**
     * On connect, refreshes the UI, starts the blink if the service is paused on this playlist,
     * then reconciles playlists. A missing or empty service playlist receives this one; a matching
     * one replaces the activity's copy. Auto-play requests then run without the state test used in
     * refreshList, and the indicators are redrawn last.
     */
    private ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            serviceBound = true;

            updatePlaybackUi();
            // A paused state found at bind time starts the blink here, because the receiver reacts
            // only to later state changes.
            if (audioService != null && isPlayingCurrentPlaylist()) {
                if (audioService.getPlaybackState() ==
                        AudioService.PlaybackState.Paused) {
                    startBlink();
                }
            }
            if (playlist != null && audioService != null)
            {
                Playlist audioServicePlaylist = audioService.getPlaylist();
                if (audioServicePlaylist == null || audioServicePlaylist.size() == 0)
                {
                    audioService.setPlaylist(playlist);
                    audioService.playlistStartIndex = 0;
                    audioService.setAutoStart(false);
                }
                else if (playlist.isSameAs(audioServicePlaylist))
                {
                    // Adopting the service's instance means cursor moves here and in the service
                    // act on the same object.
                    playlist = audioServicePlaylist;
                    audioService.playlistStartIndex = 0;
                    audioService.setAutoStart(false);
                    // reflect new audio service playlist in adapter
                    PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.setPlaylist(audioServicePlaylist);
                    }
                }
                // if auto play was requested by notification
                if (autoPlayTrack >= 0)
                {
                    // start audio service with selected track
                    playTrack(autoPlayTrack);
                    // reset auto play track
                    autoPlayTrack = -1;
                    // in case auto play was previously requested
                    pendingAutoPlay = false;
                }
                // auto play was previously requested
                else if (pendingAutoPlay)
                {
                    // start audio service with selected track
                    playTrack(0);
                    // reset auto play
                    pendingAutoPlay = false;
                }
            }
            updateModeIndicators();
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            serviceBound = false;
        }
    };

    /**
     * Handles the manager's results. A loaded or expanded list replaces the activity playlist
     * while keeping the current repeat and shuffle modes, then goes through setPlaylistAndStart,
     * the adapter and the indicators. It is also given to the service when the service had no
     * playlist or held one isSameAs the old list. NOT_LOADED starts a rebuild, and an ERROR with
     * ERROR_EXPANDING stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            String playlistLoaded = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_b3fcdc3a4a.PlaylistManager.broadcast.PLAYLIST_LOADED";
            String playlistNotLoaded = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_b3fcdc3a4a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
            String playlistExpanded = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_b3fcdc3a4a.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
            String playlistSaved = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_b3fcdc3a4a.PlaylistManager.broadcast.PLAYLIST_SAVED";
            String error = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_b3fcdc3a4a.PlaylistManager.broadcast.ERROR";
            if (playlistLoaded.equals(action))
            {
                // promote is decided before the playlist field is replaced; afterwards the
                // comparison would be against the new list.
                boolean promote = audioService != null &&
                        (audioService.getPlaylist() == null ||  audioService.getPlaylist().isSameAs(playlist));
                // The modes are read before the swap, because the lookups fall back to the
                // playlist field; the new list inherits them.
                Playlist.RepeatMode oldRepeatMode = getRepeatMode();
                Playlist.ShuffleMode oldShuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1593095999_b3fcdc3a4a_PlaylistManager.getPlaylist();
                if (newPlaylist != null)
                {
                    playlist = newPlaylist;
                    playlist.repeatMode = oldRepeatMode;
                    playlist.shuffleMode = oldShuffleMode;
                    setPlaylistAndStart(playlist);
                    refreshList();
                    updateModeIndicators();
                    // make sure that shuffle and repeat modes persist
                    savePlaylist();

                    if (promote)
                    {
                        // set audio service to new playlist
                        audioService.setPlaylist(playlist);
                        audioService.playlistStartIndex = 0;
                    }
                    updatePlaybackUi();
                    if (audioService != null && isPlayingCurrentPlaylist())
                    {
                        if (audioService.getPlaybackState() ==
                                AudioService.PlaybackState.Paused)
                        {
                            startBlink();
                        }
                    }
                }
            }
            else if (playlistNotLoaded.equals(action)) {
                expandPlaylist();
            }
            else if (playlistExpanded.equals(action))
            {
                boolean promote = audioService != null &&
                        (audioService.getPlaylist() == null ||  audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode oldRepeatMode = getRepeatMode();
                Playlist.ShuffleMode oldShuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1593095999_b3fcdc3a4a_PlaylistManager.getPlaylist();
                if (newPlaylist != null)
                {
                    playlist = newPlaylist;
                    playlist.repeatMode = oldRepeatMode;
                    playlist.shuffleMode = oldShuffleMode;
                    setPlaylistAndStart(playlist);
                    refreshList();
                    updateModeIndicators();
                    if (promote)
                    {
                        // set audio service to new playlist
                        audioService.setPlaylist(playlist);
                        audioService.playlistStartIndex = 0;
                    }
                }
                hideRefreshSpinner();
            }
            else if (!playlistSaved.equals(action) && error.equals(action))
            {
                String playlistStatusString = intent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS");
                if (playlistStatusString != null)
                {
                    // valueOf throws IllegalArgumentException for a status name that is not a
                    // PlaylistStatus constant.
                    PlaylistStatus status = PlaylistStatus.valueOf(playlistStatusString);
                    switch (status)
                    {
                        case ERROR_EXPANDING:
                            hideRefreshSpinner();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (!"com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET".equals(action))
            {
                "com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Copies service broadcasts into the controls, but only while the service plays this screen's
     * playlist. STATE_CHANGED switches the UI for each playback state and redraws rows.
     * POSITION_CHANGED moves the bar. NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR shows its
     * message as the title. TRACK_CHANGED is in the filter but changes nothing here.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (!isPlayingCurrentPlaylist())
            {
                return;
            }

            String stateChangedId = "com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED";
            String positionChangedId = "com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED";
            String nowPlayingTextChangedId = "com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED";
            String trackChangedId = "com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED";
            String errorId = "com.ixlerel.dev6373.app802892.broadcast.ERROR";

            if(stateChangedId.equals(action))
            {
                String playerState = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);

                // valueOf throws if the STATE extra is missing (null) or is not a PlaybackState
                // name.
                switch (AudioService.PlaybackState.valueOf(playerState)) {
                    case Stopped:
                        resetProgress();
                        setPlayPauseVisible(false);
                        stopBlink();

                        // A stop blanks the title unless it already reads no_track, in which case
                        // that text stays.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            String emptyText = "";
                            setTrackTitle(emptyText);
                        }
                        break;
                    case Playing:
                        // updatePlaybackUi restarts the one-second progress loop while the service
                        // plays.
                        updatePlaybackUi();
                        setPlayPauseVisible(true);
                        stopBlink();

                        break;
                    case Paused:
                        setPlayPauseVisible(false);
                        startBlink();
                        break;
                    case Preparing:
                        // While preparing, the title follows the service, pause is shown, and the
                        // position is zeroed ahead of the next track.
                        if (audioService != null) {
                            setTrackTitle(audioService.getTrackTitle());
                        }
                        setPlayPauseVisible(true);
                        stopBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeCurrent("0:00");
                        break;
                    default:
                        break;
                }
                // update adapter
                RecyclerView.Adapter ra = recyclerView.getAdapter();
                if (ra != null)
                {
                    ra.notifyDataSetChanged();
                }
            }
            else if(positionChangedId.equals(action))
            {
                // Position broadcasts move the bar and label even when the progress loop is not
                // running.
                if (seekBar != null)
                {
                    int progress = intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(progress);
                    String t = TimeFormatter.format(progress);
                    setTimeCurrent(t);
                }
            }
            // bad7 status message
            else if(nowPlayingTextChangedId.equals(action))
            {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.NOW_PLAYING_TEXT");
                // Empty text becomes no_track. While the service is stopped, new text is blanked
                // unless the title already reads no_track, matching the Stopped case above.
                if(nowPlayingText == null || nowPlayingText.length() == 0)
                {
                    nowPlayingText = getString(R.string.no_track);
                }
                else if (audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped)
                {
                    if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                    {
                        nowPlayingText = "";
                    }
                }
                setTrackTitle(nowPlayingText);
            }
            // error
            else if(!trackChangedId.equals(action) && errorId.equals(action))
            {
                String errorMsg = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.ERROR_MESSAGE");
                // A missing message leaves the title unchanged.
                if(errorMsg == null) return;

                setTrackTitle(errorMsg);
            }
        }
    }

    /**
     * Stores the playlist in the manager's static slot before the SAVE intent starts the service,
     * because the intent carries only the filename.
     */
    private void savePlaylist()
    {
        Intent intent = new Intent(
                "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_b3fcdc3a4a.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1593095999_b3fcdc3a4a_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME",
                "Audioplayer_1593095999_b3fcdc3a4a_playlist.json");
        Audioplayer_1593095999_b3fcdc3a4a_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected boolean isParentReachable()
    {
        return parentChecker.check(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        // Parent activity class names come from the activity_000_classes string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Audioplayer_1593095999_b3fcdc3a4a_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Audio";
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    /**
     * Runs in this order: inflates the controls stub, wires the buttons, sets up the list,
     * restores the saved dialog and status state, and reads the auto-play extra. It then obtains a
     * playlist. When no expansion is needed, an expandable source is loaded through the manager
     * and a fixed one is built directly from the resource arrays. When expansion is needed and one
     * is running, the spinner starts. Finally it binds the volume keys to music, loads ads,
     * records the rotation and applies theme colors.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager
                .getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1593095999_b3fcdc3a4a_activity_title);

        ViewStub vs = (ViewStub) findViewById(R.id.music_controls);
        if(vs != null)
        {
            vs.setLayoutResource(R.layout.music_controls);
            // NO_ID leaves the inflated root with the id from its own layout file.
            vs.setInflatedId(View.NO_ID);
            View inflatedView = vs.inflate();
            if(inflatedView == null)
            {
                vs.setVisibility(View.GONE);
            }
        }

        if(playButton == null) playButton = (ImageButton)findViewById(R.id.play);
        if(playButton != null) playButton.setOnClickListener(this);
        if(pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
        if(pauseButton != null) pauseButton.setOnClickListener(this);
        ImageButton b = (ImageButton)findViewById(R.id.prev);
        if(b != null) b.setOnClickListener(this);
        b = (ImageButton)findViewById(R.id.next);
        if(b != null) b.setOnClickListener(this);

        b = (ImageButton)findViewById(R.id.indicator_shuffle);
        if(b != null) b.setOnClickListener(this);
        b = (ImageButton)findViewById(R.id.indicator_repeat);
        if(b != null) b.setOnClickListener(this);

        boolean fromSaveInstance = false;

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // A fixed size lets RecyclerView skip measuring itself again when adapter contents change.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if(savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean(SHOW_TRACK_INFO_SAVE_KEY);
            // fromSaveInstance becomes true when a track-info dialog was open or being prepared,
            // which later forces a playlist load with max age 0.
            fromSaveInstance = showingTrackInfo;
            lastBad7Html = savedInstanceState.getString(LAST_BAD7_HTML_SAVE_KEY);

            trackInfoItem =
                    (AudioItem)savedInstanceState.getParcelable(GETTING_TRACK_INFO_SAVE_KEY);
            if(trackInfoItem != null) fromSaveInstance = true;
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_SAVE_KEY);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_SAVE_KEY);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_SAVE_KEY);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_SAVE_KEY);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_SAVE_KEY);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_SAVE_KEY);
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString(STATUS_TEXT_SAVE_KEY);
            if(statusText != null)
            {
                setTrackTitle(statusText);
            }
            startProgressWhenReady =
                    savedInstanceState.getBoolean(START_PROGRESS_WHEN_READY_SAVE_KEY);
            needRefreshAction =
                    savedInstanceState.getBoolean(NEED_REFRESH_ACTION_SAVE_KEY);
            playlistExpandable =
                    savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_SAVE_KEY);
        }

        Intent intent = getIntent();

        if (intent != null && savedInstanceState == null)
        {
            // -1 means no track was requested. refreshList or the service connection plays a
            // non-negative index once and then resets it to -1.
            // A recreated screen does not start it again.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        // pendingAutoPlay always starts false here, so on creation only autoPlayTrack from the
        // intent can start playback.
        pendingAutoPlay = false;

        // needsExpanding and isExpanding query the manager's stored state. During an expansion
        // only the spinner starts here, and the playlist arrives later as a broadcast.
        boolean needsExpanding = Audioplayer_1593095999_b3fcdc3a4a_PlaylistManager.needsExpanding(this);
        if (!needsExpanding)
        {
            playlistExpandable = Playlist.loadFromResources(this,
                            R.array.Audioplayer_1593095999_b3fcdc3a4a_track_types,
                            R.array.Audioplayer_1593095999_b3fcdc3a4a_track_files);
            if(playlistExpandable)
            {
                needRefreshAction = true;
                // Example: a screen recreated with the info dialog open gets maxAge 0; a fresh
                // start gets 86,400,000 ms.
                boolean force = fromSaveInstance || showingTrackInfo;
                long maxAge;
                if (force)
                {
                    maxAge = 0;
                }
                else
                {
                    maxAge = DateUtils.DAY_IN_MILLIS;
                }
                loadPlaylist(maxAge);
            }
            else
            {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audioplayer_1593095999_b3fcdc3a4a/playlist_10";
                expander = expander.withResources(this,
                                                  R.array.Audioplayer_1593095999_b3fcdc3a4a_track_files,
                                                  R.array.Audioplayer_1593095999_b3fcdc3a4a_track_titles,
                                                  R.array.Audioplayer_1593095999_b3fcdc3a4a_track_descriptions,
                                                  R.array.Audioplayer_1593095999_b3fcdc3a4a_track_types);
                expander.source = Playlist.PlaylistSource.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.ownerClassName = getClass().getName();
                playlist = expander.build();
                // A fixed playlist is ready at once, so the list is filled now. It reaches the
                // service when serviceConnection finds an empty service playlist.
                refreshList();
            }
        }
        else
        {
            if(savedInstanceState == null)
            {
                // Only a fresh start works out expandability again; a recreated screen keeps the
                // flags restored from the saved state.
                playlistExpandable = Playlist.loadFromResources(this,
                            R.array.Audioplayer_1593095999_b3fcdc3a4a_track_types,
                            R.array.Audioplayer_1593095999_b3fcdc3a4a_track_files);
                needRefreshAction = playlistExpandable;
            }
            if(Audioplayer_1593095999_b3fcdc3a4a_PlaylistManager.isExpanding(this))
            {
                // start refresh animation
                showRefreshSpinner();
            }
        }

        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.load(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if(display != null)
        {
            lastRotation = display.getRotation();
        }

        // Passing -1 makes applyColors take the accent from the toolbar theme;
        // onToolbarSwatchReady supplies the swatch color later.
        applyColors(-1);
    }

    /**
     * Inflates the list menu, keeps or removes share, and keeps refresh only when
     * needRefreshAction is set. Keeping it stores refreshItem and replays any spinner requested
     * earlier.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled)
        {
            MenuItem item = menu.findItem(R.id.share);
            if(item != null)
            {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            if (item != null)
            {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction)
        {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady)
            {
                showRefreshSpinner();
            }
        }
        else
        {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Checks the submenu entries that match the current modes each time the menu opens. Any repeat
     * value other than ALL_TRACKS or ONE_TRACK checks Off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // shuffle mode submenu
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if(item != null)
        {
            SubMenu shuffleSubMenu = item.getSubMenu();
            if(shuffleSubMenu != null)
            {
                item = shuffleSubMenu.findItem(
                        getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if(item != null) item.setChecked(true);
            }
        }
        // repeat mode submenu
        item = menu.findItem(R.id.repeat_mode);
        if(item != null)
        {
            SubMenu repeatSubMenu = item.getSubMenu();
            if(repeatSubMenu != null)
            {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int id = R.id.repeat_mode_off;
                switch (repeatMode)
                {
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                }
                item = repeatSubMenu.findItem(id);
                if(item != null) item.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Repeat entries apply only when a playlist exists. Shuffle entries always apply but leave
     * handled false, so super also receives them. Share prefers the service's current track, then
     * the playlist's current item, then the app label. Refresh saves the scroll position before
     * rebuilding the list.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        switch(item.getItemId())
        {
            case R.id.repeat_mode_off:
                if(playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if(playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if(playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track,
                                  Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.share:
                String nowPlayingText = "";
                // Example: service title "Song" and a shareable uri u give the listening_to text
                // for "Song" followed by " u". A title that is empty or equals no_track adds only
                // the uri.
                if (audioService != null && audioService.hasTrack())
                {
                    String title = audioService.getTrackTitle();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
                    {
                        nowPlayingText = getString(R.string.listening_to, title);
                    }
                    AudioItem ai = audioService.getCurrentItem();
                    if (ai != null && ai.hasShareableUri())
                    {
                        if (nowPlayingText.length() > 0)
                        {
                            nowPlayingText += " ";
                        }
                        nowPlayingText += ai.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1)
                {
                    AudioItem ai = playlist.getCurrentItem();
                    nowPlayingText = getNowPlayingText(ai);
                }
                if (nowPlayingText.length() == 0)
                {
                    nowPlayingText = getString(R.string.listening_to, LabelUtils.getLabel(this, appLabelId));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                startActivity(shareIntent);
                handled = true;
                break;
            case R.id.refresh:
                saveListState();
                expandPlaylist();

                getEventName();
                getActivityTitleForAnalytics();

                handled = true;
                break;
            case R.id.stop:
                if(audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * A toolbarBgColor of -1 marks a failed swatch. The controls background then keeps its color,
     * but fab is still passed to applyColors.
     */
    @Override
    protected void onToolbarSwatchReady(int toolbarBgColor, int fab) {
        // if not error
        if (toolbarBgColor != -1) {
            toolbarColor = toolbarBgColor;
            LinearLayout ll = (LinearLayout) findViewById(R.id.music_controls);
            if (ll != null) {
                ll.setBackgroundColor(toolbarColor);
            }
        }
        applyColors(fab);
    }

    @Override
    protected void onUserLeaveHint() {}

    /**
     * A color of -1 resolves the accent from the toolbar theme style; if that theme attribute is
     * missing, the accent keeps its current value. inactiveColor starts equal to the accent and
     * takes the theme's color when the attribute exists. Play, pause, prev, next, the title and
     * the times use the accent. The shuffle and repeat indicators start with the inactive tint
     * until updateModeIndicators recolors them.
     */
    private void applyColors(int color) {
        if (color == -1) {
            int identifier = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if (identifier != 0) {
                color = ThemeUtils.getStyleColor(ThemeUtils.getThemeStyle(this, identifier));
                accentColor = color;
            }
        } else {
            accentColor = color;
        }
        inactiveColor = accentColor;
        int identifier = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
        if (identifier != 0) {
            inactiveColor = ThemeUtils.getThemeColor(ThemeUtils.getThemeStyle(this, identifier), accentColor);
        }
        // buttons
        ImageView iv = (ImageView) findViewById(R.id.play);
        if (iv != null) {
            iv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        iv = (ImageView) findViewById(R.id.pause);
        if (iv != null) {
            iv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView tv = (TextView)findViewById(R.id.track_title);
        if(tv != null)
        {
            tv.setTextColor(accentColor);
        }
        tv = (TextView)findViewById(R.id.time_current);
        if(tv != null)
        {
            tv.setTextColor(accentColor);
        }
        iv = (ImageView) findViewById(R.id.prev);
        if (iv != null) {
            iv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        iv = (ImageView) findViewById(R.id.next);
        if (iv != null) {
            iv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        // indicators
        iv = (ImageView) findViewById(R.id.indicator_shuffle);
        if (iv != null) {
            iv.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        iv = (ImageView) findViewById(R.id.indicator_repeat);
        if (iv != null) {
            iv.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        tv = (TextView)findViewById(R.id.time_total);
        if(tv != null) {
            tv.setTextColor(accentColor);
        }
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();

        AdManager.load(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    /**
     * Saves the track-info flow and status text so onCreate can rebuild them. The dialog's scroll
     * offset is read from the live view and written only while the dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if(trackInfoItem != null)
            outState.putParcelable(GETTING_TRACK_INFO_SAVE_KEY, trackInfoItem);
        outState.putString(LAST_BAD7_HTML_SAVE_KEY, lastBad7Html);
        outState.putBoolean(SHOW_TRACK_INFO_SAVE_KEY, showingTrackInfo);
        if(showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if(scrollView != null)
            {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE_SAVE_KEY, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM_SAVE_KEY, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST_SAVE_KEY, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR_SAVE_KEY, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST_SAVE_KEY, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION_SAVE_KEY, trackInfoDescription);
        outState.putBoolean(START_PROGRESS_WHEN_READY_SAVE_KEY, startProgressWhenReady);
        outState.putBoolean(NEED_REFRESH_ACTION_SAVE_KEY, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE_SAVE_KEY, playlistExpandable);
        outState.putString(STATUS_TEXT_SAVE_KEY, statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Returning with an expandable playlist: EXPANDED status starts a rebuild, and SAVED reloads
     * the stored list with a one-day max age. Any other status does nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if(playlistExpandable)
        {
            AdManager.resume();

            PlaylistStatus status = Audioplayer_1593095999_b3fcdc3a4a_PlaylistManager.getStatus(this);
            if(status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if(status == PlaylistStatus.SAVED)
            {
                // update list
                long maxAge = DateUtils.DAY_IN_MILLIS;
                loadPlaylist(maxAge);
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // connect to service in onStart(...) state and
        // disconnect in onStop(...) state
        if(!serviceBound && !serviceBinding)
        {
            serviceBinding = true;
            // connect to audio service
            Intent startIntent = new Intent("com.ixlerel.dev6373.app802892.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
            bindService(startIntent, serviceConnection, BIND_AUTO_CREATE);
        }

        // register audio receiver in onStart(...) state and
        // unregister in onStop(...) state
        if(audioServiceReceiver == null)
        {
            // register local broadcast receiver
            IntentFilter filter = new IntentFilter(
                    "com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev6373.app802892.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if(audioServiceReceiver != null)
            {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        // register ringtone set receiver in onStart(...) state and
        // unregister in onStop(...) state
        if(setRingtoneReceiver == null)
        {
            // register local broadcast receiver
            IntentFilter filter = new IntentFilter(
                    "com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if(setRingtoneReceiver != null)
            {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        // register playlist manager receiver in onStart(...) state and
        // unregister in onStop(...) state
        if(playlistManagerReceiver == null)
        {
            // register local broadcast receiver
            IntentFilter filter = new IntentFilter(
                    "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_b3fcdc3a4a.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_b3fcdc3a4a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_b3fcdc3a4a.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_b3fcdc3a4a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_b3fcdc3a4a.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if(playlistManagerReceiver != null)
            {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // update ui in onStart(...) state and
        // leave ui in its state in onStop(...) state
        updatePlaybackUi();
    }

    /**
     * Saves an expandable playlist that is not yet saved, cancels the cache sync, unbinds,
     * unregisters the three receivers and drops cached views. hideRefreshSpinner also clears any
     * deferred spinner request.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        // save playlist
        if(playlistExpandable)
        {
            if(!Audioplayer_1593095999_b3fcdc3a4a_PlaylistManager.isSaved(this))
            {
                savePlaylist();
            }
        }

        if(cacheSyncTask != null)
        {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // disconnect service in onStop(...) state and
        // connect in onStart(...) state
        if (serviceBound || serviceBinding) {
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        // unregister audio service receiver in onStop(...) state and
        // register in onStart(...) state
        if(audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        // unregister ringtone set receiver in onStop(...) state and
        // register in onStart(...) state
        if(setRingtoneReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        // unregister playlist manager receiver in onStop(...) state and
        // register in onStart(...) state
        if(playlistManagerReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // null out fields with ui objects to help with garbage collection
        trackTitleView = null;
        seekBar = null;

        hideRefreshSpinner();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // save list state
        saveListState();

        retainingInstance = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Marks the instance as retained across a configuration change; the next onPause resets the
     * flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        retainingInstance = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Cancels any running metadata task and clears the info item and the service reference before
     * super runs.
     */
    @Override
    public void onDestroy()
    {
        if(trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;

        super.onDestroy();
    }

    /**
     * Creates a managed dialog the first time it is shown, or again after removeDialog;
     * onPrepareDialog sets its contents on every show.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
            case GETTING_TRACK_INFO_DIALOG_ID:
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                // When a task is running, cancelling the progress dialog stops the task, forgets
                // the item and removes the dialog, so the next request builds a new one.
                pd.setOnCancelListener(new DialogInterface.OnCancelListener()
                            {
                                @Override
                                public void onCancel(DialogInterface dialog)
                                {
                                    if(trackInfoTask != null)
                                    {
                                        trackInfoTask.cancel(true);
                                        trackInfoTask = null;

                                        trackInfoItem = null;

                                        Audioplayer_1593095999_b3fcdc3a4a.this.removeDialog(GETTING_TRACK_INFO_DIALOG_ID);
                                    }
                                }
                            });
                break;
            case TRACK_INFO_DIALOG_ID:
                LayoutInflater li = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView, so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll offset.
                trackInfoView = li.inflate(R.layout.audio_track_info, null);

                dialog = new android.support.v7.app.c.a_2(this)
                        .a(R.string.track_info_dialog_title)
                        .a(trackInfoView)
                            .a(new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int whichButton)
                                {
                                    // Both listeners passed here clear showingTrackInfo, so a
                                    // dismissed dialog is not restored after recreation.
                                    showingTrackInfo = false;
                                }
                            })
                            .a(new DialogInterface.OnCancelListener()
                            {
                                @Override
                                public void onCancel(DialogInterface dialog)
                                {
                                    showingTrackInfo = false;
                                }
                            })
                        .c();

                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * For TRACK_INFO it fills each section from the trackInfo fields and hides a section's
     * heading, line and text when its value is empty. For GETTING_TRACK_INFO it starts loading the
     * metadata, or removes the dialog when there is no item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        if (id == TRACK_INFO_DIALOG_ID)
        {
            if (showingTrackInfo && trackInfoView != null)
            {
                // title
                TextView titleTv = (TextView)trackInfoView.findViewById(R.id.title_text);
                if(titleTv != null)
                {
                    // An empty or null title shows the track_has_no_title text instead.
                    String text = (trackInfoTitle != null && trackInfoTitle.length() > 0)
                                  ? trackInfoTitle
                                  : getString(R.string.track_has_no_title);
                    titleTv.setText(text);
                }
                // artist
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView contentTv = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if(trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if(heading != null) heading.setVisibility(View.VISIBLE);
                    if(line != null) line.setVisibility(View.VISIBLE);
                    if(contentTv != null)
                    {
                        contentTv.setText(trackInfoArtist);
                        contentTv.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if(heading != null) heading.setVisibility(View.GONE);
                    if(line != null) line.setVisibility(View.GONE);
                    if(contentTv != null)
                    {
                        contentTv.setVisibility(View.GONE);
                    }
                }
                // album
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                contentTv = (TextView)trackInfoView.findViewById(R.id.album_text);
                if(trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if(heading != null) heading.setVisibility(View.VISIBLE);
                    if(line != null) line.setVisibility(View.VISIBLE);
                    if(contentTv != null)
                    {
                        contentTv.setText(trackInfoAlbum);
                        contentTv.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if(heading != null) heading.setVisibility(View.GONE);
                    if(line != null) line.setVisibility(View.GONE);
                    if(contentTv != null)
                    {
                        contentTv.setVisibility(View.GONE);
                    }
                }
                // year
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                contentTv = (TextView)trackInfoView.findViewById(R.id.year_text);
                if(trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if(heading != null) heading.setVisibility(View.VISIBLE);
                    if(line != null) line.setVisibility(View.VISIBLE);
                    if(contentTv != null)
                    {
                        contentTv.setText(trackInfoYear);
                        contentTv.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if(heading != null) heading.setVisibility(View.GONE);
                    if(line != null) line.setVisibility(View.GONE);
                    if(contentTv != null)
                    {
                        contentTv.setVisibility(View.GONE);
                    }
                }
                // shoutcast
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                contentTv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if(heading != null) heading.setVisibility(View.VISIBLE);
                    if(line != null) line.setVisibility(View.VISIBLE);
                    if(contentTv != null)
                    {
                        contentTv.setText(trackInfoShoutcast);
                        contentTv.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if(heading != null) heading.setVisibility(View.GONE);
                    if(line != null) line.setVisibility(View.GONE);
                    if(contentTv != null)
                    {
                        contentTv.setVisibility(View.GONE);
                    }
                }
                // description
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                contentTv = (TextView)trackInfoView.findViewById(R.id.description_text);
                if(trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if(heading != null) heading.setVisibility(View.VISIBLE);
                    if(line != null) line.setVisibility(View.VISIBLE);
                    if (contentTv != null)
                    {
                        contentTv.setText(trackInfoDescription);
                        contentTv.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            // The scroll restore is posted so it runs after layout, when the
                            // ScrollView knows its content height; only the description section
                            // triggers it.
                            scrollView.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
                else
                {
                    if(heading != null) heading.setVisibility(View.GONE);
                    if(line != null) line.setVisibility(View.GONE);
                    if(contentTv != null)
                    {
                        contentTv.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if(id == GETTING_TRACK_INFO_DIALOG_ID)
        {
            // Metadata loading starts here. Streams query stream info only when isTrackChanged is
            // true; local files read tags from the uri; assets read them from an opened
            // descriptor. Every path ends by filling the trackInfo fields and showing TRACK_INFO.
            final AudioItem item = trackInfoItem;
            if(item != null)
            {
                final Audioplayer_1593095999_b3fcdc3a4a activity = this;
                if(item.type.isStream())
                {
                    // For an unchanged stream uri no request is made, and the dialog shows only
                    // the title and description.
                    if(isTrackChanged(item.uri))
                    {
                        // run task
                        trackInfoItem = item;
                        StreamInfoTask.ResultListener listener = new StreamInfoTask.ResultListener()
                        {
                            @Override
                            public void onResult(ShoutcastInfo shoutcastInfo)
                            {
                                activity.showTrackInfo(item, shoutcastInfo);
                            }
                        };
                        StreamInfoTask streamInfoTask = new StreamInfoTask(listener);
                        trackInfoTask = streamInfoTask;
                        streamInfoTask.execute(new String[]{item.uri});
                    }
                    else
                    {
                        showTrackInfo(item, ShoutcastInfo.empty());
                    }
                }
                else
                {
                    trackInfoItem = item;
                    LocalFileInfoTask.ResultListener listener = new LocalFileInfoTask.ResultListener()
                    {
                        @Override
                        public void onResult(Map<String, String> metadata)
                        {
                            // Repeats showTrackInfo's steps inline but fills album, artist and
                            // year from the metadata map; a null map leaves all three empty.
                            activity.trackInfoTask = null;
                            activity.trackInfoItem = null;
                            activity.removeDialog(GETTING_TRACK_INFO_DIALOG_ID);

                            String album = metadata != null ? metadata.get("album") : null;
                            String artist = metadata != null ? metadata.get("artist") : null;
                            String year = metadata != null ? metadata.get("year") : null;

                            activity.trackInfoTitle = item.title;
                            // Missing keys become empty strings, so onPrepareDialog hides those
                            // sections.
                            activity.trackInfoAlbum = album != null ? album : "";
                            activity.trackInfoArtist = artist != null ? artist : "";
                            activity.trackInfoYear = year != null ? year : "";
                            activity.trackInfoShoutcast = "";
                            activity.trackInfoDescription = item.description;
                            activity.trackInfoScrollY = 0;
                            activity.showingTrackInfo = true;
                            activity.showDialog(TRACK_INFO_DIALOG_ID);
                        }
                    };
                    if(!item.isAsset())
                    {
                        LocalFileInfoTask getFileInfoTask = new LocalFileInfoTask(listener);
                        trackInfoTask = getFileInfoTask;
                        getFileInfoTask.execute(new String[]{item.uri});
                    }
                    else
                    {
                        AssetFileDescriptor afd;
                        AssetInfoTask getFileInfoTask = new AssetInfoTask(listener);
                        trackInfoTask = getFileInfoTask;
                        try
                        {
                            String uri = item.uri;
                            String folder = playlist != null ? playlist.folder : null;
                            // Assets are opened under the playlist folder when one is set. For
                            // example, folder "audio" and uri "a.mp3" open "audio/a.mp3"; a null
                            // or empty folder opens the uri as it is.
                            String path = (folder != null && !"".equals(folder)) ?
                                          (folder + "/" + uri) : uri;
                            afd = getAssets().openFd(path);
                            getFileInfoTask.execute(new AssetFileDescriptor[]{afd});
                        }
                        catch(IOException e)
                        {
                            // A missing asset still shows the dialog, with only the title and
                            // description.
                            e.printStackTrace();

                            trackInfoTask = null;
                            trackInfoItem = null;
                            if(handler != null)
                            {
                                handler.post(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    activity.showTrackInfo(item, ShoutcastInfo.empty());
                                                }
                                            });
                            }
                        }
                    }
                }
            }
            else
            {
                // With no item to load, the progress dialog is removed in a posted runnable that
                // runs after this preparation returns.
                if(handler != null)
                {
                    final Audioplayer_1593095999_b3fcdc3a4a a = this;
                    handler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        a.removeDialog(GETTING_TRACK_INFO_DIALOG_ID);
                                    }
                                });
                }
            }
        }
    }
}
