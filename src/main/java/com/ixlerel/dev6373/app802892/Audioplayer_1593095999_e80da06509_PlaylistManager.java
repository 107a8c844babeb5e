/*
 * Runs on a worker thread and handles three kinds of request: it loads a playlist from its
 * definition file, expands the in-memory playlist with tracks drawn from string-array resources,
 * or saves a playlist, and it reports each outcome as a local broadcast carrying status, file name
 * and playlist id extras. Every step records a PlaylistStatus in a private shared-preferences file
 * through setStatus, so other components can check progress with readStatus and the is... helpers
 * without binding to the service. The static loadedPlaylist is state shared across calls: a
 * successful load or expand replaces it and notifies AudioService, and expand and save both act on
 * whatever was loaded or set last. A CANCEL intent is handled at once in onStartCommand on the
 * main thread, which sets the cancelled flag and cancels the current loader or expander; the
 * worker thread checks these after its load or expand step.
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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1593095999_e80da06509_PlaylistManager extends IntentService {

    /**
     * onHandleIntent and onStartCommand match these action strings by exact equality, and outgoing
     * broadcast actions are this prefix plus a "broadcast." suffix.
     */
    private static final String ACTION_PREFIX = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_e80da06509.PlaylistManager.";
    private static final String ACTION_LOAD   = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE   = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /**
     * Extra keys use a prefix different from ACTION_PREFIX, and the same keys are read from
     * incoming intents and written into outgoing broadcasts, so senders and receivers must use
     * these constants.
     */
    private static final String EXTRA_PREFIX                = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.";
    private static final String EXTRA_FILENAME              = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS     = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS                = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_PLAYLIST_ID           = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID          = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID         = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID   = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID    = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING  = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    /**
     * The prefs file holds only the status, stored under PREF_STATUS as the enum constant's name.
     */
    private static final String PREF_NAME   = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_e80da06509.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    // Default maximum age of a playlist definition file (one day).
    private static final long FRESHNESS_AGE_MILLISECS = 86400000L;

    // The most recently loaded or expanded playlist.
    private static Playlist loadedPlaylist;

    // Android "local" broadcast manager.
    private LocalBroadcastManager broadcastManager;

    // Current status (saved to shared prefs)
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // Internal
    private volatile Playlist.PlaylistLoader   loader;
    /**
     * The loader and expander are volatile because the worker thread creates them while
     * onStartCommand and onDestroy, on the main thread, read them to cancel work.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Only a CANCEL intent sets this, and nothing here clears it. Once it is set, every later LOAD
     * or EXPAND handled by the same service instance reports a cancellation.
     */
    private volatile boolean                cancelled;

    /**
     * Creates the service; the name is used for the worker thread.
     */
    public Audioplayer_1593095999_e80da06509_PlaylistManager() {
        // The name passed to IntentService becomes the worker thread's name.
        super("Audioplayer_1593095999_e80da06509_PlaylistManager");
    }

    /**
     * Receivers append suffixes such as "broadcast.ERROR" or "broadcast.PLAYLIST_LOADED" to this
     * prefix to build the actions they listen for.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Creates an Intent to load a new Playlist from a file.
     */
    static Intent createLoadIntent(Context context, String filename) {
        // The explicit component makes the intent start this service, where onHandleIntent
        // dispatches it as a LOAD.
        Intent intent = new Intent(ACTION_LOAD,
                                   null,
                                   context,
                                   Audioplayer_1593095999_e80da06509_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 always loads, whatever the age of the file.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return(intent);
    }

    /**
     * Returns the most recently saved status.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // Returns UNKNOWN when the prefs or the key are absent. Values are written only by
        // saveStatusPref using name(), so valueOf parses them back to the same constant.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (sharedPref != null && sharedPref.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(sharedPref.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Reads the persisted status rather than an instance field, so callers need no running service
     * instance.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        if (status == PlaylistStatus.LOADING ||
            status == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    /**
     * Returns true for SAVING or EXPANDING, the states in which the playlist is being written or
     * replaced.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        if (status == PlaylistStatus.SAVING ||
            status == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only for EXPANDING.
     */
    static boolean isExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        if (status == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    /**
     * Returns a reference to the most recently-loaded/created Playlist.
     */
    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }
    /**
     * Replaces the base playlist that later EXPAND and SAVE requests act on.
     */
    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * Save current status to shared prefs.
     */
    private void setStatus(PlaylistStatus status) {
        // The field is written first because broadcastError and the not-loaded broadcast read
        // this.status, so they report the same value that was just persisted.
        this.status = status;
        saveStatusPref(PREF_STATUS, this.status);
    }

    /**
     * Save a status pref (fire and forget).
     */
    private void saveStatusPref(String propName, PlaylistStatus propValue) {
        final SharedPreferences sharedPref = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (sharedPref != null) {
            final SharedPreferences.Editor editor = sharedPref.edit();
            if (editor != null) {
                editor.putString(propName, propValue.name());
                // commit writes synchronously before returning, so a readStatus call that follows
                // sees the new value. Its boolean result is not checked.
                editor.commit();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here, before any onHandleIntent call, because every broadcast path uses it.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Load a Playlist from its definition file. Returns null if any error.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMilliSecs) {
        // Returns null when the file is stale, missing, failed or cancelled, and records the
        // status for each of those cases.
        Playlist playlist = null;
        this.loader       = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                // The time is taken before open, so the time spent opening the file does not count
                // toward its age.
                final long now = System.currentTimeMillis();
                this.loader.open(this, fileName);
                // If the loader was cancelled without an exception, the status is left unchanged
                // and null is returned; a failure without one sets ERROR_LOADING.
                if (!this.loader.isCancelled() && !this.loader.isFailed()) {
                    // Example: with a maximum of 86,400,000 ms, a file modified 90,000,000 ms ago
                    // is STALE and null is returned, while one modified 3,600,000 ms ago is read
                    // and marked FRESH. A negative age, meaning a modification time in the future,
                    // also counts as stale, and a maximum of 0 or less skips the check.
                    final long age = (now - this.loader.lastModified);
                    if ((maxAgeMilliSecs > 0) &&
                        ((age < 0L) || (age > maxAgeMilliSecs))) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        playlist = this.loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (this.loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException fnf) {
                // This catch comes before IOException because FileNotFoundException is a subclass;
                // in the other order a missing file would be reported as ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return(playlist);
    }

    /**
     * Save the current playlist.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        // A null playlist or a null or empty name skips saving and falls through to ERROR_SAVING
        // with an error broadcast. The file name, which may be null, is passed on to that
        // broadcast.
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader == null) {
                return;
            }
            try {
                this.loader.save(this, fileName);
                // The return below keeps the success path from reaching the error status and error
                // broadcast at the end.
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(fileName);
                return;
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * Broadcast notification that there was an error. The status string tells
     * what exactly happened, in case receivers don't already know from the call
     * they made to us. The filename or playlistId (or both) will also be sent
     * as appropriate, for disambiguation (ie, for receivers handling multiple
     * files).
     */
    private void broadcastError(String fileName, String playlistId) {
        // The status sent is whatever the instance field holds, so callers set the status before
        // they call this.
        Intent intent = new Intent();
        intent.setAction(getActionPrefix() + "broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME,    fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Broadcast notification that a Playlist has been SAVED to persistence.
     */
    private void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        this.broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // Cancel a loader or expander that is still running.
        // NOTE: The loader is not cancelled while saving.
        if (status != PlaylistStatus.SAVING) {
            // Only a loader that is still connecting or reading is marked cancelled; a finished
            // loader is left as it is.
            if (this.loader != null) {
                if (this.loader.isConnecting() || this.loader.isReading()) {
                    this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        // The expander is cancelled only while it is running or pending.
        if (this.expander != null) {
            if (this.expander.isRunning() ||
                this.expander.isPending()) {
                this.expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService passes intents here one at a time, in arrival order, and each action first
        // records its starting status.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // The one-day default applies only when the extra is absent. createLoadIntent
                // always puts 0, so loads started through it skip the freshness check.
                long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, FRESHNESS_AGE_MILLISECS);
                if (fileName != null && !"".equals(fileName)) {
                    final Playlist playlist = loadPlaylist(fileName, maxAgeMilliSecs);
                    // Cancellation is checked after the load returns and overrides its result, so
                    // even a playlist that was read is discarded. this.expander may remain from an
                    // earlier EXPAND in this instance, so if that expander was cancelled this load
                    // also reports CANCELLED_LOADING.
                    if (this.cancelled ||
                        (this.loader != null && this.loader.isCancelled()) ||
                        (this.expander != null && this.expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                        return;
                    }
                    if (playlist != null) {
                        AudioService.onPlaylistLoaded(playlist);
                        // On success, broadcast that it was loaded
                        // (so receiver can use it).
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static field is set before sending, so a receiver that calls
                        // getLoadedPlaylist gets the playlist just announced.
                        loadedPlaylist = playlist;
                        loadedIntent.putExtra(EXTRA_FILENAME,    fileName);
                        loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        this.broadcastManager.sendBroadcast(loadedIntent);
                    }
                    else {
                        // On failure, broadcast "fail" message...
                        Intent failIntent = new Intent();
                        // Receivers can tell STALE, NOT_FOUND and ERROR_LOADING apart through
                        // EXTRA_STATUS, because loadPlaylist set the status before returning null.
                        failIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
                        failIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        failIntent.putExtra(EXTRA_STATUS,   this.status.name());
                        failIntent.putExtra(EXTRA_FILENAME, fileName);
                        this.broadcastManager.sendBroadcast(failIntent);
                    }
                    return;
                }
                // Error -no fileName to load.
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(fileName, null);
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The static field is read once into a local, so a concurrent setLoadedPlaylist
                // cannot change the base partway through expansion.
                final Playlist basePlaylist = Audioplayer_1593095999_e80da06509_PlaylistManager.loadedPlaylist;
                if (basePlaylist != null) {
                    final String baseId             = basePlaylist.id;
                    // Each of the four ids must name a string-array resource. The default 0 is not
                    // a valid id, and getStringArray throws Resources.NotFoundException for an
                    // unknown id; nothing in this method catches it.
                    final int fileNamesResId        = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId           = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int desResId              = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypeResId        = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String fileName           = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty name turns saving off. A null name passes this test, and
                    // savePlaylist then rejects it with ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expandedPlaylist = null;
                    // A cancel that arrived earlier stops the request before any resources are
                    // read.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.id);
                        return;
                    }
                    else if (basePlaylist != null) {
                        Resources resources = this.getResources();
                        if (resources != null) {
                            // The expander takes the base playlist's id, title, base URL, artist,
                            // album and image URL. addTracks receives the four arrays as read, and
                            // build produces the new playlist.
                            this.expander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.title);
                            if (this.expander != null) {
                                final String[] fileNames = resources.getStringArray(fileNamesResId);
                                final String[] titles    = resources.getStringArray(titlesResId);
                                final String[] descrips  = resources.getStringArray(desResId);
                                final String[] trackTypes = resources.getStringArray(trackTypeResId);
                                this.expander.baseUrl  = basePlaylist.baseUrl;
                                this.expander.artist   = basePlaylist.artist;
                                this.expander.album    = basePlaylist.album;
                                this.expander.imageUrl = basePlaylist.imageUrl;
                                expandedPlaylist = this.expander.addTracks(fileNames,
                                                                titles,
                                                                descrips,
                                                                trackTypes).build();
                            }
                        }
                    }
                    // If the user cancelled, then notify the callback
                   if (this.expander != null && this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, baseId);
                        return;
                    }
                    if (expandedPlaylist != null) {
                        // On success, broadcast that it was expanded
                        // (so receiver can use it).
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the loaded one, so later SAVE or
                            // EXPAND requests act on it.
                            loadedPlaylist = expandedPlaylist;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            this.broadcastManager.sendBroadcast(expandedIntent);
                        }
                        // OK, done (or try saving)?
                        if (!saveAfterExpanding) {
                            return;
                        }
                        // Expand succeeded; save the newly-expanded playlist.
                        savePlaylist(expandedPlaylist, fileName);
                        return;
                    }
                    // No expanded playlist result; error!
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, baseId);
                    return;
                }
                // Error - no playlist to expand!
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
            else if (ACTION_SAVE.equals(action)) {
                // SAVE always writes the static loadedPlaylist; if none is set, savePlaylist
                // reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist loadedPlaylist = getLoadedPlaylist();
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(loadedPlaylist, fileName);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand().
            }
        }
    }

    /**
     * This runs on the main thread before the intent is queued, so a cancel takes effect at once
     * instead of waiting behind the work it targets.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (this.loader != null) {
                    // The loader's state is set directly here, while the expander is cancelled
                    // through its own method.
                    this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                // If nothing else is pending, then onDestroy()
                // gets called for final shutdown...
                this.stopSelf();
            }
        }
        // The superclass queues every intent, CANCEL included, for onHandleIntent, where CANCEL
        // does nothing further.
        return super.onStartCommand(intent, flags, startId);
    }
}
