/*
 * Runs playlist jobs on the IntentService worker thread: onHandleIntent sends LOAD intents through
 * loadPlaylist, EXPAND intents through a PlaylistExpander, and SAVE intents (and optionally
 * expanded results) through savePlaylist. CANCEL is acted on earlier, in onStartCommand on the
 * main thread, which sets the volatile flags and loader or expander state that the worker checks.
 * Every step goes through setStatus, which updates the in-memory status and commits it to a
 * private preferences file, so the static getStatus and is...() helpers can read progress from any
 * context. Results are kept in the static currentPlaylist, handed to AudioService, then packed
 * into Intents with EXTRA_STATUS, EXTRA_FILENAME or EXTRA_PLAYLIST_ID and passed to
 * broadcastManager.a.
 */
package com.ixlerel.dev6373.app802892;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1593095999_17178a06ab_PlaylistManager extends IntentService {
    /**
     * Root of every action string, and also used as the preferences file name through PREF_FILE.
     */
    private static final String ACTION_BASE = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_17178a06ab.PlaylistManager";

    //the prefix shared by the extras of the Intents received and broadcast
    private static final String EXTRA_BASE = "com.ixlerel.dev6373.app802892.PlaylistManager";

    /**
     * All ACTION_ and BROADCAST_ constants start with this prefix, e.g. ACTION_LOAD is the base
     * plus ".action.LOAD"; the EXTRA_ names do not, since they are built from the shorter
     * EXTRA_BASE.
     */
    public static String getActionPrefix() {
        return ACTION_BASE + '.';
    }

    private static final String BROADCAST_ACTION_BASE = ACTION_BASE + ".broadcast";

    //the file name for the preferences file where the PlaylistManager status is saved
    private static final String PREF_FILE = ACTION_BASE;

    //the preference name where the PlaylistManager status is saved
    private static final String PREF_STATUS = "STATUS";

    //Broadcasts sent from the PlaylistManager to broadcast listeners
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_ACTION_BASE + ".PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_ACTION_BASE + ".PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_ACTION_BASE + ".PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_ACTION_BASE + ".PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR = BROADCAST_ACTION_BASE + ".ERROR";
    //The Intent received contains an extra named:
    public static final String EXTRA_STATUS = EXTRA_BASE + ".extra.STATUS";
    /**
     * Carries playlist.id on the LOADED and EXPANDED Intents, and on error Intents when an id is
     * known.
     */
    public static final String EXTRA_PLAYLIST_ID = EXTRA_BASE + ".extra.PLAYLIST_ID";

    //Extras for the Intent that can be set when starting the PlaylistManager and
    //read back when the PlaylistManager broadcasts its status
    public static final String EXTRA_FILENAME = EXTRA_BASE + ".extra.FILENAME";
    //Extras received by the PlaylistManager when loading a playlist
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE + ".extra.MAX_AGE_MILLISECS";
    //Extras received by the PlaylistManager when expanding a playlist
    public static final String EXTRA_FILES_RES_ID = EXTRA_BASE + ".extra.FILES_RES_ID";
    /**
     * Like EXTRA_FILES_RES_ID, these three are int ids of string-array resources read during
     * EXPAND; all four arrays go to addTracks together.
     */
    public static final String EXTRA_TITLES_RES_ID = EXTRA_BASE + ".extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE + ".extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE + ".extra.TRACK_TYPES_RES_ID";
    /**
     * Honoured only when EXTRA_FILENAME is not the empty string; see the save flag in
     * onHandleIntent.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE + ".extra.SAVE_AFTER_EXPANDING";

    /**
     * Actions for the Intent the PlaylistManager expects to receive
     */
    public static final String ACTION_LOAD = ACTION_BASE + ".action.LOAD";
    public static final String ACTION_EXPAND = ACTION_BASE + ".action.EXPAND";
    public static final String ACTION_SAVE = ACTION_BASE + ".action.SAVE";
    /**
     * Dispatched in onStartCommand; by the time onHandleIntent sees it, there is nothing left to
     * do.
     */
    public static final String ACTION_CANCEL = ACTION_BASE + ".action.CANCEL";

    /**
     * Written on the main thread by onStartCommand and read on the worker thread, hence volatile.
     */
    private volatile boolean cancelled;
    /**
     * Holds the most recent loader from either a load or a save, so onStartCommand and onDestroy
     * can mark it cancelled while the worker is using it.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Static, so it outlives a single service instance and is shared with the static getter and
     * setter; EXPAND reads its source from here.
     */
    private static Playlist currentPlaylist;
    /**
     * Starts as UNKNOWN for each new instance even if the preferences file still holds an older
     * value; onDestroy and the error Intents use this copy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Null until onCreate runs.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    /**
     * Returns the playlist only when the file opens, is not stale and reads successfully; every
     * other path returns null after setting a status, except a cancelled open, which leaves the
     * status at LOADING for the caller's cancel check.
     */
    private Playlist loadPlaylist(
        String fileName,
        long maxAgeMilliSecs
    ) {
        Playlist result = null;
        loader =  new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                long now = System.currentTimeMillis();
                loader.open(this, fileName);
                if (loader.isCancelled() || loader.isFailed()) {
                    if (!loader.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }
                // Age is measured from the time taken just before opening, against the timestamp
                // the loader reports.
                long pAge = now - loader.timestamp;
                // A max age of 0 or less turns the check off; otherwise a future timestamp also
                // counts as stale. Example: max age 86,400,000 and a file 90,000,000 ms old gives
                // STALE, no read, and a null result.
                if (maxAgeMilliSecs > 0 && (pAge < 0 || pAge > maxAgeMilliSecs)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    result = loader.read(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            } catch (FileNotFoundException fnfEx) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioEx) {
                ioEx.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * A null playlist, or a null or empty file name, fails at once with ERROR_SAVING and an error
     * Intent carrying only the file name.
     */
    private void savePlaylist(
        Playlist playlist,
        String fileName
    ) {
        if (playlist == null || fileName == null || "".equals(fileName.toString())) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }
        // SAVING is set before the write so onDestroy, which checks for SAVING, does not mark this
        // loader cancelled.
        setStatus(PlaylistStatus.SAVING);
        loader =  new Playlist.PlaylistLoader(playlist);
        if (loader != null) {
            try {
                loader.write(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(fileName);
            } catch (IOException ioEx) {
                ioEx.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(fileName, null);
            }
        }
    }

    /**
     * Every status change is written through to preferences, so the static helpers see it without
     * access to this instance.
     */
    private void setStatus(PlaylistStatus val) {
        status = val;
        putStatus(PREF_STATUS, status);
    }

    /**
     * commit() writes synchronously on the calling worker thread, so the value is stored before
     * the next step runs.
     */
    private void putStatus(String key, PlaylistStatus val) {
        SharedPreferences sharedPref = getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (editor != null) {
                editor.putString(key, val.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet; valueOf expects the stored text to be a
     * PlaylistStatus name, which setStatus always writes with name().
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        if (sharedPref != null) {
            if (sharedPref.contains(PREF_STATUS)) {
                String sVal = sharedPref.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
                result = PlaylistStatus.valueOf(sVal);
            }
        }
        return result;
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.a(intent);
    }

    /**
     * Puts the current status name in EXTRA_STATUS, so callers must set the failing status first;
     * null file names and ids are left out of the Intent.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null)
            intent.putExtra(EXTRA_FILENAME, fileName);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.a(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist val) {
        currentPlaylist = val;
    }

    /**
     * These checks read the persisted status, not the in-memory field, so any ContextWrapper can
     * use them while the service runs on its own thread.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Sets the max age to 0, which turns off the staleness check in loadPlaylist; an Intent
     * without this extra gets the one-day default instead.
     */
    static Intent createLoadIntent(
        Context context,
        String fileName
    ) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1593095999_17178a06ab_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);
        return intent;
    }

    public Audioplayer_1593095999_17178a06ab_PlaylistManager() {
        // The name is handed to IntentService, which uses it for its worker thread.
        super(Audioplayer_1593095999_17178a06ab_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish; only reading or writing loaders of other jobs are
        // marked cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isReading() || loader.isWriting())
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null) {
            if (expander.isRunning() || expander.isWaiting())
                expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService may redeliver a null Intent; nothing is done then.
        if (intent == null)
            return;
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // LOADING is stored first so isLoadingOrExpanding reports true for the whole load.
            setStatus(PlaylistStatus.LOADING);
            final String fileName = intent.getStringExtra(EXTRA_FILENAME);
            // Without the extra, the default is 24 × 60 × 60000 = 86,400,000 ms, one day.
            final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60000);
            if (fileName != null && !"".equals(fileName.toString())) {
                Playlist playlist = loadPlaylist(fileName, maxAgeMilliSecs);
                // Any of the cancel signals wins over the load result, even when a playlist was
                // read, and is reported as CANCELLED_LOADING.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                if (playlist != null)
                {
                    // AudioService hears of the playlist here, after the cancel check and before
                    // it becomes currentPlaylist.
                    AudioService.playlistLoaded(playlist);
                    if (playlist != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlist;
                        broadcast.putExtra(EXTRA_FILENAME, fileName);
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.a(broadcast);
                    }
                } else {
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_STATUS, status.name());
                    broadcast.putExtra(EXTRA_FILENAME, fileName);
                    broadcastManager.a(broadcast);
                }
            } else {
                // A null or empty file name never reaches the loader.
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(fileName, null);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Taken once, so the rest of the expand works on this playlist even if the static
            // field is replaced meanwhile.
            Playlist source = currentPlaylist;
            if (source != null) {
                String playlistId = source.id;
                Playlist result = null;
                // A missing id defaults to 0, which is not a valid resource id; getStringArray
                // then throws Resources.NotFoundException, and nothing here catches it.
                int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // A null file name passes this test; savePlaylist then rejects it and reports
                // ERROR_SAVING.
                boolean save = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, source.id);
                    return;
                }
                else if (source != null)
                {
                    Resources resources = getResources();
                    if (resources != null)
                    {
                        // Stored in the field before building so onStartCommand or onDestroy can
                        // cancel it; the new playlist keeps the source's id, title, creator,
                        // image, annotation and info.
                        expander = new Playlist.PlaylistExpander(source.id, source.title);
                        if (expander != null) {
                            String[] files = resources.getStringArray(filesResID);
                            String[] titles = resources.getStringArray(titlesResID);
                            String[] descriptions = resources.getStringArray(descriptionsResID);
                            String[] trackTypes = resources.getStringArray(trackTypesResID);
                            expander.creator = source.creator;
                            expander.image = source.image;
                            expander.annotation = source.annotation;
                            expander.info = source.info;
                            result = expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // A cancel during building overrides any result that was produced.
                if ((expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                // The EXPANDED Intent is passed on before any save, so listeners learn of the
                // expansion even if the save that follows fails.
                if (result != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService gets the expanded playlist, which currentPlaylist then
                    // switches to.
                    AudioService.playlistExpanded(result);
                    if (result != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = result;
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, result.id);
                        broadcastManager.a(broadcast);
                    }
                    if (save) {
                        savePlaylist(result, fileName);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // savePlaylist sets SAVING again, or ERROR_SAVING if currentPlaylist is null or the
            // file name is missing.
            setStatus(PlaylistStatus.SAVING);
            String fileName = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(currentPlaylist, fileName);
        } else if (ACTION_CANCEL.equals(action)) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the Intent is queued, so a cancel takes effect while the
        // worker is still busy with an earlier job.
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;
                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                // super.onStartCommand still queues the CANCEL Intent, which onHandleIntent then
                // ignores.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
