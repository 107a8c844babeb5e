/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. onHandleIntent picks the work by intent
 * action: loading reads a file through Playlist.PlaylistLoader under an age limit, expanding
 * rebuilds the static current playlist from four string-array resources through
 * Playlist.PlaylistExpander and can save afterwards, and saving writes the current playlist to a
 * file. Status changes after construction go through setStatus, which also commits them to private
 * SharedPreferences so other components can poll them with readStatus and the is... helpers.
 * Cancel requests act in onStartCommand, setting flags that onHandleIntent and the loader or
 * expander check.
 */
package com.ixlerel.dev6373.app802892;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1593095999_d79933625d_PlaylistManager extends IntentService {

    /**
     * Acted on in onStartCommand on the main thread, so it can reach work that onHandleIntent is
     * already running; the queued copy does nothing.
     */
    public static final String ACTION_CANCEL = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_d79933625d.PlaylistManager.action.CANCEL";

    public static final String ACTION_EXPAND = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_d79933625d.PlaylistManager.action.EXPAND";
    public static final String ACTION_LOAD = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_d79933625d.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_d79933625d.PlaylistManager.action.SAVE";
    /**
     * Carries EXTRA_STATUS with the status name at send time, plus EXTRA_FILENAME and
     * EXTRA_PLAYLIST_ID when the sender knows them.
     */
    public static final String BROADCAST_ERROR = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_d79933625d.PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_d79933625d.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    public static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_d79933625d.PlaylistManager.broadcast.PLAYLIST_LOADED";

    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_d79933625d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    public static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_d79933625d.PlaylistManager.broadcast.PLAYLIST_SAVED";

    static final String EXTRA_FILENAME = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME";

    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID";

    public static final String EXTRA_STATUS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS";

    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID";

    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID";

    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * When true and the filename extra is not empty, a successful expand is followed by
     * savePlaylist with that filename.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Zero or negative turns off the age check in loadPlaylist; when the extra is absent,
     * onHandleIntent falls back to DEFAULT_MAX_AGE_MILLISECS.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * One day: 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * Preferences file written by putStatus and read by readStatus; the status is stored under
     * KEY_STATUS as the enum constant's name.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_d79933625d.PlaylistManager";

    private static final String KEY_STATUS = "STATUS";

    /**
     * Static, so the last loaded or expanded playlist outlives each service instance;
     * ACTION_EXPAND and ACTION_SAVE read it, and successful loads and expands replace it.
     */
    private static Playlist sPlaylist;
    /**
     * These four are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent reads and writes them on the worker thread.
     */
    private volatile PlaylistStatus mStatus;
    private volatile boolean mCancelled;
    private volatile Playlist.PlaylistLoader mLoader;
    private volatile Playlist.PlaylistExpander mExpander;

    private LocalBroadcastManager mLocalBroadcastManager;

    public Audioplayer_1593095999_d79933625d_PlaylistManager() {
        // The string names the worker thread; the initial UNKNOWN is held in memory only and is
        // not written to preferences.
        super("Audioplayer_1593095999_d79933625d_PlaylistManager");
        mStatus = PlaylistStatus.UNKNOWN;
    }

    static Intent createLoadIntent(Context context, String filename) {
        Intent i = new Intent(ACTION_LOAD, null, context, Audioplayer_1593095999_d79933625d_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 makes loadPlaylist accept a saved file of any age.
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return i;
    }

    /**
     * Opens the file, compares its stored timestamp with the current time and reads the body only
     * when the age fits, returning the playlist or null and leaving the outcome in mStatus.
     * Example: with maxAge 86,400,000 and a file saved 90,000,000 ms ago, age exceeds maxAge,
     * status becomes STALE and null is returned.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        mLoader = new Playlist.PlaylistLoader();
        if (mLoader != null) {
            try {
                // Taken before open, so the age is measured against the start of the load.
                long current = System.currentTimeMillis();
                mLoader.open(Audioplayer_1593095999_d79933625d_PlaylistManager.this, filename);
                // If the loader is cancelled, null is returned and the status stays LOADING; a
                // failed load sets ERROR_LOADING. onHandleIntent decides what to report.
                if (!mLoader.isCancelled() && !mLoader.isFailed()) {
                    long age = current - mLoader.timestamp;
                    // A timestamp later than now gives a negative age, which counts as stale
                    // unless the check is turned off.
                    if (maxAge <= 0L || (age >= 0L && age <= maxAge)) {
                        playlist = mLoader.read(Audioplayer_1593095999_d79933625d_PlaylistManager.this);
                        // Set only after read returns, so an IOException from read ends in
                        // ERROR_LOADING instead.
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (!mLoader.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        sPlaylist = playlist;
    }

    public static String getPrefix() {
        return "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_d79933625d.PlaylistManager.";
    }

    /**
     * Ends either with status SAVED and BROADCAST_PLAYLIST_SAVED, or with ERROR_SAVING and
     * BROADCAST_ERROR; a null playlist or a null or empty filename goes straight to the error.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Kept in mLoader so onDestroy can see it, though onDestroy leaves the loader alone
            // while the status is SAVING.
            mLoader = new Playlist.PlaylistLoader(playlist);
            if (mLoader != null) {
                try {
                    mLoader.write(Audioplayer_1593095999_d79933625d_PlaylistManager.this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Keeps memory and preferences in step; commit writes synchronously, so once this returns
     * readStatus in another component sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        mStatus = status;
        putStatus(KEY_STATUS, status);
    }

    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences settings = Audioplayer_1593095999_d79933625d_PlaylistManager.this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when nothing has been stored; otherwise maps the stored name back with
     * valueOf, which throws IllegalArgumentException for a name that is not a PlaylistStatus
     * constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sp != null && sp.contains(KEY_STATUS))
            status = PlaylistStatus.valueOf(sp.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    static Playlist getCurrentPlaylist() {
        return sPlaylist;
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Callers set mStatus first, because its name is what receivers get in EXTRA_STATUS.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, mStatus.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    /**
     * These helpers read the persisted status, so they answer from any component without a
     * reference to the service.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any intent reaches onStartCommand or onHandleIntent, so the broadcast code
        // can rely on this field.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(Audioplayer_1593095999_d79933625d_PlaylistManager.this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish; otherwise a started or running loader is marked
        // CANCELLED and an active expander cancelled, so the worker thread can stop early.
        if (mStatus != PlaylistStatus.SAVING) {
            if (mLoader != null && (mLoader.isStarted() || mLoader.isRunning())) {
                mLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (mExpander != null && (mExpander.isStarted() || mExpander.isRunning())) {
            mExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Persisted before the filename check, so isLoadingOrExpanding reports true for
                // the whole load.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // createLoadIntent always sends 0; the one-day default applies only to intents
                // built without this extra.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked before the result, so a cancel that arrives during
                    // the load wins even when a playlist was read.
                    if (mCancelled || (mLoader != null && mLoader.isCancelled()) || (mExpander != null && mExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            // AudioService is told first, and sPlaylist is set before the
                            // broadcast so receivers calling getCurrentPlaylist see the new
                            // playlist.
                            AudioService.onPlaylistLoaded(playlist);
                            Intent intent1 = new Intent();
                            intent1.setAction(BROADCAST_PLAYLIST_LOADED);
                            intent1.addCategory(Intent.CATEGORY_DEFAULT);
                            sPlaylist = playlist;
                            intent1.putExtra(EXTRA_FILENAME, filename);
                            intent1.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            mLocalBroadcastManager.sendBroadcast(intent1);
                        }
                        return;
                    } else {
                        // Reached with status STALE, NOT_FOUND or ERROR_LOADING; receivers tell these
                        // apart by EXTRA_STATUS.
                        Intent intent1 = new Intent();
                        intent1.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        intent1.addCategory(Intent.CATEGORY_DEFAULT);
                        intent1.putExtra(EXTRA_STATUS, mStatus.name());
                        intent1.putExtra(EXTRA_FILENAME, filename);
                        mLocalBroadcastManager.sendBroadcast(intent1);
                        return;
                    }
                } else {
                    // Null or empty filename: nothing to open.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Rebuilds the current playlist from four string-array resource IDs, copying
                // description, artist, album and artwork from it.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                Playlist currentPlaylist = sPlaylist;
                if (currentPlaylist != null) {
                    String playlistId = currentPlaylist.id;
                    int resIdFiles = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int resIdTitles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int resIdDescriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int resIdTrackTypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename is not equal to "", so with the flag set saving is true and
                    // savePlaylist then reports ERROR_SAVING.
                    boolean saving = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (mCancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    } else {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Stored in mExpander so onStartCommand and onDestroy can cancel it
                            // while expand runs.
                            mExpander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                            if (mExpander != null) {
                                String[] files = resources.getStringArray(resIdFiles);
                                String[] titles = resources.getStringArray(resIdTitles);
                                String[] descriptions = resources.getStringArray(resIdDescriptions);
                                String[] trackTypes = resources.getStringArray(resIdTrackTypes);
                                mExpander.description = currentPlaylist.description;
                                mExpander.artist = currentPlaylist.artist;
                                mExpander.album = currentPlaylist.album;
                                mExpander.artwork = currentPlaylist.artwork;
                                playlist = mExpander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancel during expand throws away any built playlist and reports
                    // CANCELLED_EXPANDING with the ID read before expanding.
                    if (mExpander != null && mExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    if (playlist != null) { // playlist expanded
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            Intent intent1 = new Intent();
                            intent1.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            intent1.addCategory(Intent.CATEGORY_DEFAULT);
                            sPlaylist = playlist;
                            intent1.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            mLocalBroadcastManager.sendBroadcast(intent1);
                        }
                        // When saving, the final status becomes SAVED or ERROR_SAVING in place of
                        // EXPANDED; receivers get BROADCAST_PLAYLIST_EXPANDED first, then the save
                        // outcome.
                        if (saving) {
                            savePlaylist(playlist, filename);
                            return;
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // No current playlist to expand, so the error carries neither filename nor ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                Playlist currentPlaylist = sPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // savePlaylist sets SAVING again, or ERROR_SAVING when no playlist is current or
                // the filename is null or empty.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                mCancelled = true;
                if (mLoader != null)
                    mLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (mExpander != null)
                    mExpander.cancel();
                // Stops the service; onDestroy then cancels any loader or expander still started
                // or running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
