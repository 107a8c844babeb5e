/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * chosen by the intent action, and reports each outcome as a local broadcast carrying the file
 * name, playlist id or status name. Every step records a PlaylistStatus both in a field and in
 * shared preferences, so the static getStatus, isLoading, isExpanding and isSaving can read
 * progress from any context. A loaded or expanded playlist becomes the static current playlist,
 * which a later expand uses as its base and a later save writes out. A cancel intent is caught in
 * onStartCommand, before it is queued, so it can flag and cancel the FileStore or Builder the
 * worker is using.
 */
package com.ixlerel.dev6373.app802892;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1593095999_559beea60d_PlaylistManager extends IntentService {

    /**
     * Set in onCreate; all results go out through it, so only receivers registered with
     * LocalBroadcastManager in this app process see them.
     */
    private android.support.v4.content.LocalBroadcastManager broadcaster;
    /**
     * Set on the main thread by onStartCommand and read on the worker thread, hence volatile;
     * nothing in this class sets it back to false.
     */
    private volatile boolean cancelled;
    /**
     * Holds the FileStore of the latest read or write, replaced by each loadPlaylist and
     * savePlaylist call, so a cancel reaches only the one in use.
     */
    private volatile Playlist.FileStore loader;
    /**
     * Builder of the latest expand, kept in a field so onStartCommand and onDestroy can cancel it
     * while addTracks runs on the worker thread.
     */
    private volatile Playlist.Builder expander;
    /**
     * Copy of the last status passed to setStatus; broadcasts put its name in EXTRA_STATUS, and
     * onDestroy checks it for SAVING.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives a service instance and is shared with the static accessors; null
     * until a load or expand succeeds or setCurrentPlaylist is called.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1593095999_559beea60d_PlaylistManager() {
        super("Audioplayer_1593095999_559beea60d_PlaylistManager");
    }

    /**
     * Creates an  {@code Intent} which is going to make
     * an asynchronous call to {@link #loadPlaylist}
     * @param context The context
     * @param fileName The file name
     * @return The intent
     */
    static Intent createLoadIntent(Context context, String fileName) {
        // Max age 0 is put explicitly because onHandleIntent otherwise defaults to
        // DEFAULT_MAX_AGE_MS, so intents from this method load the file however old it is.
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1593095999_559beea60d_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Loads a play list from a file.
     * @param fileName file to load
     * @param maxAgeMilliSecs if 0 then ignore behaviour
     * @return The play list
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMilliSecs) {
        // Returns null when the read is cancelled or fails, when the file is too old, or on an
        // exception. A cancelled read leaves the status unchanged, at LOADING; a failed read sets
        // ERROR_LOADING.
        Playlist playlist = null;
        loader = new Playlist.FileStore();
        if (loader != null) {
            try {
                // The time is taken before reading; the age is this time minus the timestamp the
                // FileStore read from the file.
                long created = System.currentTimeMillis();
                loader.read(this, fileName);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = created - loader.timestamp;
                    // Example with the default one-day limit (86,400,000 ms): a file stamped 2
                    // hours earlier gives age 7,200,000 and loads as FRESH; one stamped 2 days
                    // earlier gives 172,800,000 and is STALE, as is any file whose timestamp is
                    // later than the current time, since its age is negative.
                    if (maxAgeMilliSecs <= 0 || ((age >= 0) && (age <= maxAgeMilliSecs))) {
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (!loader.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch(IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Gets the status
     * @param context The context wrapper
     * @return The status
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        // Falls back to UNKNOWN when the key has never been written, e.g. before any request has
        // run.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        String KEY = "STATUS";
        // Reads the same preferences file and key that setStatus writes, in private mode (0), so
        // any component of the app can query the worker's progress.
        SharedPreferences prefs = context.getSharedPreferences(
                "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_559beea60d.PlaylistManager", 0);
        if (prefs != null && prefs.contains(KEY)) {
            result = PlaylistStatus.valueOf(prefs.getString(KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }


    /**
     * Sets the status
     * @param status The status
     */
    private void setStatus(PlaylistStatus status) {
        String KEY = "STATUS";
        // The field feeds broadcast extras in this instance; the stored copy serves the static
        // queries.
        this.status = status;
        putStatus(KEY, status);
    }

    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(
                "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_559beea60d.PlaylistManager", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit updates the preferences synchronously, so a getStatus call made after
                // this returns sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Namespace for actions and broadcast names; getActionPrefix exposes it so callers can build
     * or match them.
     */
    private final static String PREFIX =
            "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_559beea60d.PlaylistManager.";
    // Extras use a shorter prefix than actions and broadcasts
    private final static String EXTRA_PREFIX = "com.ixlerel.dev6373.app802892.PlaylistManager.";

    public static String getActionPrefix(){
        return PREFIX;
    }

    public static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
    public static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
    public static final String EXTRA_FILES_RES_ID =  EXTRA_PREFIX + "extra.FILES_RES_ID";

    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    public static final String ACTION_SAVE = PREFIX + "action.SAVE";
    public static final String ACTION_LOAD = PREFIX + "action.LOAD";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    /**
     * AlarmManager.INTERVAL_DAY is one day in milliseconds; used as the max age when a load intent
     * carries no EXTRA_MAX_AGE_MILLISECS.
     */
    public static final long DEFAULT_MAX_AGE_MS = AlarmManager.INTERVAL_DAY;
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    /**
     * Each broadcast action below is built on this prefix, and every one is sent with
     * CATEGORY_DEFAULT.
     */
    public static final String NOTIFICATION_PREFIX = PREFIX + "broadcast.";
    public static final String PLAYLIST_NOT_LOADED = NOTIFICATION_PREFIX + "PLAYLIST_NOT_LOADED";
    public static final String PLAYLIST_LOADED = NOTIFICATION_PREFIX + "PLAYLIST_LOADED";
    public static final String PLAYLIST_SAVED = NOTIFICATION_PREFIX + "PLAYLIST_SAVED";
    public static final String PLAYLIST_EXPANDED = NOTIFICATION_PREFIX + "PLAYLIST_EXPANDED";
    /**
     * Sent for every failure or cancellation, with EXTRA_STATUS naming the PlaylistStatus and,
     * where known, the file name or playlist id.
     */
    public static final String ERROR = NOTIFICATION_PREFIX + "ERROR";

    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1593095999_559beea60d_PlaylistManager.currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * An expand request can also save its result (EXTRA_SAVE_AFTER_EXPANDING); EXPANDING counts as
     * loading here and as saving in isSaving.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING  || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent is handled; every broadcast sent by this service goes through
        // it.
        broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A write in progress is left to finish when the service is destroyed, while a pending or
        // running read is cancelled; the expander is cancelled in either case.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isPending() || loader.isRunning()) {
                    loader.state =  Playlist.FileStore.State.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Status goes to LOADING before the file name is checked, so a missing name still
                // passes through LOADING on its way to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMilliSecs = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MS);
                    if (fileName != null && !"".equals(fileName)) {
                        Playlist playlist = loadPlaylist(fileName, maxAgeMilliSecs);
                        // The cancel flag, a cancelled loader or a cancelled expander each turn
                        // the result into CANCELLED_LOADING, even when a playlist was read.
                        if (!cancelled && (loader == null || !loader.isCancelled())
                                && (expander == null || !expander.isCancelled())) {
                            if (playlist != null) {
                                // The audio service is told first, then the playlist becomes
                                // current before PLAYLIST_LOADED goes out, so receivers calling
                                // getCurrentPlaylist see it.
                                AudioService.notifyPlaylistLoaded(playlist);
                                if (playlist != null) {
                                    Intent broadcastIntent = new Intent();
                                    broadcastIntent.setAction(PLAYLIST_LOADED);
                                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                    setCurrentPlaylist(playlist);
                                    broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                    broadcaster.sendBroadcast(broadcastIntent);
                                }
                            } else {
                                // A null playlist without cancellation carries the status
                                // loadPlaylist set, for example STALE or NOT_FOUND, in
                                // EXTRA_STATUS.
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(PLAYLIST_NOT_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                                broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                                broadcaster.sendBroadcast(broadcastIntent);
                            }
                        } else {
                            setStatus(PlaylistStatus.CANCELLED_LOADING);
                            broadcastError(fileName, null);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                        broadcastError(fileName, null);
                    }
            } else if (ACTION_EXPAND.equals(action)) {
                // Builds a new playlist from the current one plus tracks from four string-array
                // resources; without a current playlist it fails at once with ERROR_EXPANDING and
                // no id.
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist fromPlaylist = getCurrentPlaylist();
                if (fromPlaylist != null) {
                    final String fromPlaylistId = fromPlaylist.id;
                    // Each id defaults to 0 when absent and is passed to getStringArray, so a
                    // request must supply all four as string-array resources.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the flag and a non-empty name; a null name passes this test,
                    // and savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(fileName)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist toPlaylist = null;
                    // A cancel that arrived before this point ends the request before any
                    // resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, fromPlaylist.id);
                        return;
                    } else {
                        if (fromPlaylist != null) {
                            Resources res = getResources();
                            if (res != null) {
                                expander = new Playlist.Builder(
                                        fromPlaylist.id, fromPlaylist.title);
                                if (expander != null) {
                                    final String[] paths =
                                            res.getStringArray(filesResId);
                                    final String[] titles =
                                            res.getStringArray(titlesResId);
                                    final String[] descriptions =
                                            res.getStringArray(descriptionsResId);
                                    final String[] trackTypes =
                                            res.getStringArray(trackTypesResId);

                                    // Only the id and title go through the Builder constructor;
                                    // the other metadata is copied field by field so the expanded
                                    // playlist keeps it.
                                    expander.description = fromPlaylist.description;
                                    expander.artworkUrl = fromPlaylist.artworkUrl;
                                    expander.author = fromPlaylist.author;
                                    expander.copyright = fromPlaylist.copyright;
                                    toPlaylist = expander
                                            .addTracks(paths, titles, descriptions, trackTypes)
                                            .build();
                                }
                            }
                        }
                    }
                    // Cancellation is checked before the result, so a playlist built while a
                    // cancel arrived is discarded.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, fromPlaylist.id);
                    } else if (toPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.notifyPlaylistExpanded(toPlaylist);
                        if (toPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(toPlaylist);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, toPlaylist.id);
                            broadcaster.sendBroadcast(broadcastIntent);
                        }
                        // The save runs after PLAYLIST_EXPANDED is sent, so receivers get the
                        // expansion broadcast first and then PLAYLIST_SAVED or ERROR.
                        if (saveAfterExpanding) {
                            savePlaylist(toPlaylist, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, fromPlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current; a null playlist or an empty or missing name
                // ends in ERROR_SAVING.
                Playlist playlist = getCurrentPlaylist();
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    /**
     * Writes through a new FileStore wrapping the playlist, stored in loader so a cancel intent
     * can mark it; success sets SAVED and broadcasts PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.FileStore(playlist);
            if (loader != null) {
                try {
                    loader.write(this, fileName);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(fileName);
                    // Returning here skips the shared failure path below, which every other
                    // outcome reaches.
                    return;
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    private void broadcastSaved(String fileName) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * Receivers get the name of the status field, so the failure status must be set first; every
     * caller calls setStatus just before this.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(broadcastIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null ) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state =  Playlist.FileStore.State.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf leads to onDestroy, which also cancels a pending or running expander.
                stopSelf();
            }
        }
        // The superclass still queues the cancel intent; onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
