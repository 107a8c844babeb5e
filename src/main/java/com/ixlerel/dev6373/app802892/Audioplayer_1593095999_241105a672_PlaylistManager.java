/*
 * Runs playlist load, expand and save requests one at a time on the service's worker thread and
 * reports each outcome through local broadcasts. Every step records a PlaylistStatus twice: in a
 * volatile field, and in private shared preferences that the static isLoading, isExpanding and
 * isSavingOrExpanding helpers read from any context. The static currentPlaylist passes the
 * playlist between requests: a successful load sets it, expanding reads and then replaces it, and
 * saving writes whatever it holds. Cancellation arrives on the main thread in onStartCommand, and
 * the worker sees it through volatile flags and the loader and expander states.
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
 * Background service to manage all {@link Playlist} related tasks including loading, saving and
 * expanding a playlist.
 */
public class Audioplayer_1593095999_241105a672_PlaylistManager extends IntentService {

    /**
     * NAME prefixes every action and broadcast string and is also the preferences file name, so
     * changing it makes a previously stored status unreadable.
     */
    private static final String NAME =
            "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_241105a672.PlaylistManager";

    private static final String EXTRA_PREFIX = "com.ixlerel.dev6373.app802892.PlaylistManager.";
    /**
     * Broadcast action when the current playlist was loaded.
     */
    public static final String ACTION_PLAYLIST_LOADED =
            NAME + ".broadcast.PLAYLIST_LOADED";

    /**
     * Broadcast action when the current playlist was not loaded.
     */
    public static final String ACTION_PLAYLIST_NOT_LOADED =
            NAME + ".broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Error broadcast action in case of any given error in this service.
     */
    public static final String ACTION_ERROR =
            NAME + ".broadcast.ERROR";

    /**
     * Broadcast action when the current playlist was expanded.
     */
    public static final String ACTION_PLAYLIST_EXPANDED =
            NAME + ".broadcast.PLAYLIST_EXPANDED";

    /**
     * Broadcast action when a playlist was saved.
     */
    public static final String ACTION_PLAYLIST_SAVED =
            NAME + ".broadcast.PLAYLIST_SAVED";

    /**
     * The request actions are private, so outside this class load intents come from
     * createLoadIntent.
     */
    private static final String ACTION_LOAD =
            NAME + ".action.LOAD";

    private static final String ACTION_SAVE =
            NAME + ".action.SAVE";

    private static final String ACTION_EXPAND =
            NAME + ".action.EXPAND";

    private static final String ACTION_CANCEL =
            NAME + ".action.CANCEL";

    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";

    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";

    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";

    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";

    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

    /**
     * This uniquely identifies where to store preferences for this manager.
     */
    private static final String PREFS_FILENAME = NAME;

    /**
     * storage and expander hold the most recent loader and expander so that onStartCommand and
     * onDestroy, which run on the main thread, can cancel work on the worker thread; volatile
     * makes those writes visible across threads.
     */
    private volatile Playlist.PlaylistLoader storage;
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager broadcastManager;
    /**
     * Holds the value last given to setStatus; broadcastError and the not-loaded broadcast copy
     * its name into EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;
    /**
     * Static, so the playlist outlives one service instance: the service stops once its queue
     * drains, but a later EXPAND or SAVE intent still finds the playlist that an earlier LOAD set.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1593095999_241105a672_PlaylistManager() {
        super(Audioplayer_1593095999_241105a672_PlaylistManager.class.getSimpleName());
    }

    /**
     * Creates an intent that starts this service to load a playlist.
     *
     * @param context  context to use for this service.
     * @param fileName file name based on which to load a playlist
     */
    static Intent createLoadIntent(Context context, String fileName) {
        // A max age of 0 turns off the staleness check in loadPlaylist, so a playlist loaded
        // through this intent is never reported STALE; the 24-hour default in onHandleIntent
        // applies only when the extra is absent.
        final Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1593095999_241105a672_PlaylistManager.class);

        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Loads a playlist from file system.
     *
     * @param maxAgeMilliSecs the maximum age of a playlist in milliseconds beyond which this playlist is
     *                        reported stale.
     * @param fileName        the name of the file where the playlist is stored.
     * @return a {@link Playlist} object or <code>null</code>.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMilliSecs) {
        Playlist playlist = null;

        storage = new Playlist.PlaylistLoader();
        if (storage == null) {
            return playlist;
        }

        try {
            // The clock is sampled before the read, so the time spent reading does not count
            // toward the age.
            final long now = System.currentTimeMillis();

            storage.read(this, fileName);

            // early return in case the task was cancelled or failed meanwhile
            if (storage.isCancelled() || storage.hasFailed()) {
                // A cancelled read returns null without setting a status; onHandleIntent then sees
                // the cancelled loader and records CANCELLED_LOADING.
                if (!storage.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return playlist;
            }

            // Example: now 10,000 and timestamp 4,000 give an age of 6,000; with a max age of
            // 5,000 the status is STALE and null is returned, while with a max age of 0 the
            // playlist is built and marked FRESH. A negative age, from a timestamp later than now,
            // also counts as stale when a max age is set.
            final long age = now - storage.timestamp;

            if (maxAgeMilliSecs > 0 && (age < 0 || age > maxAgeMilliSecs)) {
                setStatus(PlaylistStatus.STALE);
            } else {
                playlist = storage.createPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
            }
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    /**
     * Gets the preference keys prefix.
     */
    public static String getPrefix() {
        return NAME + ".";
    }

    /**
     * Gets the last stored playlist status.
     *
     * @param context a {@link ContextWrapper}
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        // Reads the status from preferences rather than the field, so any context in the process
        // sees what the worker last committed. putStatus stores status.name(), which valueOf maps
        // back to the constant; any other string under "STATUS" would make valueOf throw
        // IllegalArgumentException.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(
                    (prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()))
            );
        }

        return status;
    }

    /**
     * Sets the currently loaded playlist.
     *
     * @param playlist playlist or <code>null</code>
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // Lets other components seed the playlist that EXPAND and SAVE requests act on.
        Audioplayer_1593095999_241105a672_PlaylistManager.currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String fileName) {
        // A null playlist or an empty file name is recorded as ERROR_SAVING and sent as an error
        // broadcast; when the file name is null, broadcastError leaves that extra out.
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // Wraps the playlist to write in a new loader, which replaces any loader kept from an
        // earlier load.
        storage = new Playlist.PlaylistLoader(playlist);
        if (storage == null) {
            return;
        }

        try {
            storage.write(this, fileName);
            // SAVED is recorded before the saved broadcast, so a receiver that calls getStatus
            // sees the final state.
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Every broadcast method uses broadcastManager, so it must be set here; IntentService
        // calls onCreate before any intent is handled.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // make sure to release all allocated resources
        if (status != PlaylistStatus.SAVING) { // but no way to cancel while saving
            if (storage != null && (storage.isPending() || storage.isRunning())) {
                // Marking the state cancelled makes loadPlaylist's isCancelled check return null
                // after the read.
                storage.state = Playlist.PlaylistLoader.State.CANCELLED; // graceful cancellation
            }
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    private void setStatus(PlaylistStatus status) {
        // The field serves the broadcasts sent by this instance, and the preferences copy serves
        // the static queries.
        this.status = status;
        putStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(String fileName) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(intent);
    }

    private void putStatus(String key, PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
        if (prefs == null) {
            return;
        }

        final SharedPreferences.Editor edit = prefs.edit();
        if (edit == null) {
            return;
        }

        edit.putString(key, status.name());
        // commit writes synchronously on the worker thread, so the status is stored before the
        // next step or broadcast runs.
        edit.commit();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // LOADING is stored before validation, so an empty or missing file name moves it
            // straight to ERROR_LOADING.
            setStatus(PlaylistStatus.LOADING);
            // use max age of 24 hours by default
            final String fileName = intent.getStringExtra(EXTRA_FILENAME);
            final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000L * 60 * 60 * 24);

            if (fileName == null || "".equals(fileName)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(fileName, null);
                return;
            }

            final Playlist playlist = loadPlaylist(fileName, maxAgeMilliSecs);

            // Cancellation can come from the flag set in onStartCommand or from the state of
            // either worker object. Because the check runs after the load, a playlist that was
            // read before a cancel is dropped and not broadcast.
            if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(fileName, null);
                return;
            }

            if (playlist != null) {
                // AudioService is told after the cancel check and before any broadcast.
                AudioService.onPlaylistLoaded(playlist);
                // broadcast loaded event to let interested parties know
                final Intent broadcast = new Intent();
                broadcast.setAction(ACTION_PLAYLIST_LOADED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                // currentPlaylist is set before the broadcast is sent, so receivers that call
                // getCurrentPlaylist get the new playlist.
                currentPlaylist = playlist;
                broadcast.putExtra(EXTRA_FILENAME, fileName);
                broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                broadcastManager.sendBroadcast(broadcast);
            } else {
                // broadcast playlist not loaded
                final Intent broadcast = new Intent();
                broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                // EXTRA_STATUS carries the reason set in loadPlaylist, such as NOT_FOUND, STALE or
                // ERROR_LOADING.
                broadcast.putExtra(EXTRA_STATUS, status.name());
                broadcast.putExtra(EXTRA_FILENAME, fileName);
                broadcastManager.sendBroadcast(broadcast);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            // Expanding needs a playlist already in currentPlaylist, placed there by a load or by
            // setCurrentPlaylist.
            setStatus(PlaylistStatus.EXPANDING);
            final Playlist currentPlaylist = Audioplayer_1593095999_241105a672_PlaylistManager.currentPlaylist;
            if (currentPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            final String playlistId = currentPlaylist.id;
            // The four resource ids default to 0, which is not a valid resource id, so an EXPAND
            // intent must carry all four.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            Playlist expandedPlaylist = null;
            String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
            // Saving needs the flag and a file name other than the empty string; a null name
            // passes this test, and savePlaylist then records ERROR_SAVING.
            final boolean save = !"".equals(playlistFilename)
                    && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, currentPlaylist.id);
                return;
            } else if (currentPlaylist != null) {
                final Resources res = getResources();
                if (res != null) {
                    expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                    if (expander != null) {
                        final String[] files = res.getStringArray(filesResId);
                        final String[] titles = res.getStringArray(titlesResId);
                        final String[] descriptions = res.getStringArray(descriptionsResId);
                        final String[] trackTypes = res.getStringArray(trackTypesResId);
                        // The expander copies the source playlist's id, title, description, image
                        // URL, author and category, and adds tracks built from the four resource
                        // arrays.
                        final Playlist.PlaylistExpander playlistExpander = expander;
                        playlistExpander.description = currentPlaylist.description;
                        playlistExpander.imageUrl = currentPlaylist.imageUrl;
                        playlistExpander.author = currentPlaylist.author;
                        playlistExpander.category = currentPlaylist.category;
                        expandedPlaylist = playlistExpander
                                .addTracks(files, titles, descriptions, trackTypes)
                                .build();
                    }
                }
            }

            // A cancel that marks the expander during addTracks or build takes priority over a
            // playlist that was already built.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            } else if (expandedPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);

                // AudioService receives the expanded playlist; the shared field is replaced with
                // the expanded one below.
                AudioService.onPlaylistExpanded(expandedPlaylist);

                // broadcast that the playlist was successfully expanded
                if (expandedPlaylist != null) {
                    final Intent broadcast = new Intent();
                    broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // Replacing currentPlaylist means a later SAVE intent writes the expanded
                    // playlist.
                    Audioplayer_1593095999_241105a672_PlaylistManager.currentPlaylist = expandedPlaylist;
                    broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                    broadcastManager.sendBroadcast(broadcast);
                }

                if (save) {
                    // savePlaylist moves the status from EXPANDED to SAVING and then to SAVED or
                    // ERROR_SAVING, and sends its own broadcast.
                    savePlaylist(expandedPlaylist, playlistFilename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            // Saves whatever currentPlaylist holds; if that is null, savePlaylist records
            // ERROR_SAVING.
            savePlaylist(Audioplayer_1593095999_241105a672_PlaylistManager.currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        } else if (ACTION_CANCEL.equals(action)) {
            // handled in onStartCommand method
        }
    }

    private void broadcastError(String fileName, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers read the kind of failure from EXTRA_STATUS, so each caller sets the status
        // before calling this method.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread before the intent is queued, so a cancel
            // takes effect while the worker is still busy with an earlier intent. The cancel
            // intent is still passed to super and later reaches onHandleIntent, which does nothing
            // with it.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (storage != null) {
                    storage.state = Playlist.PlaylistLoader.State.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // stopSelf leads to onDestroy, which again cancels any loader or expander that is
                // still pending or running.
                this.stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Tells whether this service is currently expanding a playlist.
     *
     * @param context a {@link ContextWrapper}
     */
    static boolean isExpanding(ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);

        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * Tells whether this service is currently saving or expanding a playlist.
     *
     * @param context a {@link ContextWrapper}
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Tells whether this service is currently loading or expanding a playlist.
     *
     * @param context a {@link ContextWrapper}
     */
    static boolean isLoading(ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);

        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Gets the currently loaded playlist.
     *
     * @return a playlist or <code>null</code>
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
}
