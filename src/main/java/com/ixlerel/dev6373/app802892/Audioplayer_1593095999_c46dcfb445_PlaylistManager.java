/*
 * Runs playlist loading, expanding and saving as queued work on the IntentService worker thread,
 * and reports each outcome through local broadcasts. Each request moves a PlaylistStatus, which is
 * kept both in the instance field and in private SharedPreferences, so static helpers can check
 * progress from any ContextWrapper without a reference to the service. A successful load or expand
 * replaces the shared static currentPlaylist and notifies AudioService. A save writes
 * currentPlaylist, or a freshly expanded playlist, through Playlist.PlaylistLoader. A cancel
 * request is caught in onStartCommand on the main thread, so it does not wait in the queue; it
 * flags the active loader and expander, and the worker sees the cancel when they return.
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

public class Audioplayer_1593095999_c46dcfb445_PlaylistManager extends IntentService {

    private static final String PKG_NAME = "com.ixlerel.dev6373.app802892";
    private static final String APP_NAME = "Audioplayer_1593095999_c46dcfb445";

    private static final String PKG_PREFIX = PKG_NAME + ".";
    private static final String APP_PREFIX = APP_NAME + ".";
    private static final String CLASSNAME = "PlaylistManager";
    /**
     * Every action and broadcast name below is this prefix plus a short suffix, and
     * getActionPrefix exposes the prefix.
     */
    private static final String ACTION_PREFIX = PKG_PREFIX + APP_PREFIX + CLASSNAME + ".";

    public static final String ACTION_LOAD_PLAYLIST = ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_EXPAND_PLAYLIST = ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_SAVE_PLAYLIST = ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_CANCEL_PLAYLIST = ACTION_PREFIX + "action.CANCEL";

    public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

    public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    /**
     * Extra keys leave out the app name, so their form differs from the action strings; build
     * intents with these constants rather than typed-out keys.
     */
    private static final String EXTRA_PREFIX = PKG_PREFIX + CLASSNAME + ".extra.";
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

    /**
     * This preferences file holds only the PREF_STATUS key, which storeStatus writes and the
     * static getStatus reads.
     */
    private static final String PREFS_FILE_NAME = PKG_PREFIX + APP_PREFIX + CLASSNAME;
    private static final String PREF_STATUS = "STATUS";

    /**
     * This is static so it outlives each service instance, since IntentService stops once its
     * queue is empty. Expand and save read it, and a successful load or expand broadcast replaces
     * it.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Set in onCreate. Every broadcast method uses it, so none of them may run before onCreate.
     */
    private LocalBroadcastManager broadcaster = null;
    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent runs on the worker thread. playlistFile holds the loader of the latest load
     * or save, and expander holds that of the latest expand.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Only ever set to true, so after a cancel, every later load or expand queued on the same
     * instance reports a cancelled status.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the persisted status; the broadcast methods read this field, not the
     * preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Must run before any broadcastError or broadcastPlaylistNotLoaded that should carry the new
     * status, because those read the field.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        storeStatus(PREF_STATUS, status);
    }

    /**
     * Reads the persisted value, so it reflects the last status any instance stored, even after
     * the service has stopped; it returns UNKNOWN when nothing has been stored. valueOf throws
     * IllegalArgumentException if the stored string names no constant.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            String name = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(name);
        }
        return status;
    }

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
     * Every caller of setStatus runs on the worker thread, so the synchronous commit does not
     * block the main thread.
     */
    private void storeStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    public Audioplayer_1593095999_c46dcfb445_PlaylistManager() {
        // The name passed to super becomes the name of the IntentService worker thread.
        super(Audioplayer_1593095999_c46dcfb445_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster  = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader used for saving is left alone, so an ongoing save is not cut off. Otherwise, a
        // loader that is still opening or reading is marked CANCELLED by direct state assignment.
        if (status != PlaylistStatus.SAVING && playlistFile != null) {
            if (playlistFile.isOpening() || playlistFile.isReading()) {
                playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPreparing() || expander.isExpanding())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread as soon as an intent arrives, while
            // onHandleIntent would see the cancel only after the current request. Handling it here
            // lets it interrupt the request in progress.
            if (ACTION_CANCEL_PLAYLIST.equals(action)) {
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // super still queues the intent, the cancel one included, for onHandleIntent on the worker
        // thread.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                // LOADING is stored before validation, so isLoadingOrExpanding returns true for
                // the whole load.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // default maximum age is one day
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                // A null or empty filename fails at once with ERROR_LOADING, and no file is
                // opened.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                final Playlist playlist = loadPlaylist(filename, maxAge);
                // loadPlaylist returns null without setting a status when cancelled, so this
                // branch supplies CANCELLED_LOADING before broadcastError reads it.
                if (cancelled ||
                        (playlistFile != null && playlistFile.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // The status is already FRESH from loadPlaylist. AudioService is notified before
                // broadcastPlaylistLoaded replaces currentPlaylist, so during that call
                // getCurrentPlaylist still returns the previous playlist.
                if (playlist != null) {
                    AudioService.onPlaylistLoaded(playlist);
                    broadcastPlaylistLoaded(playlist, filename);
                } else {
                    // The status extra gives the reason: STALE, NOT_FOUND or ERROR_LOADING.
                    broadcastPlaylistNotLoaded(filename);
                }
            }
            else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion always starts from the static current playlist. With none, it fails
                // with ERROR_EXPANDING and a broadcast that has neither filename nor id.
                Playlist current = getCurrentPlaylist();
                if (current == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                Playlist playlist = null;
                String currentId = current.id;

                // Each of these extras names a string-array resource. The arrays go to the
                // expander in this order: files, titles, descriptions, track types.
                int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String newFilename = intent.getStringExtra(EXTRA_FILENAME);
                // Saving needs the flag and a filename other than the empty string. A null
                // filename still passes here, and savePlaylist then rejects it with ERROR_SAVING.
                boolean save = (!"".equals(newFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                // A cancel that arrived before this point ends the expand early, and the broadcast
                // carries the current playlist id.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentId);
                    return;
                } else {
                    Resources res = getResources();
                    if (res != null) {
                        // The expander takes the current playlist's id and name. The four fields
                        // copied below carry over repeat mode, current track, shuffle and track
                        // position into the expanded playlist.
                        expander = new Playlist.PlaylistExpander(current.id, current.name);

                        if (expander != null) {
                            String[] files = res.getStringArray(filesResID);
                            String[] titles = res.getStringArray(titlesResID);
                            String[] descriptions = res.getStringArray(descriptionsResID);
                            String[] trackTypes = res.getStringArray(trackTypesResID);

                            expander.repeatMode = current.repeatMode;
                            expander.currentTrack = current.currentTrack;
                            expander.shuffle = current.shuffle;
                            expander.trackPosition = current.trackPosition;

                            playlist = expander.expand(files, titles, descriptions, trackTypes)
                                    .build();
                        }
                    }
                }

                // A cancel that lands while expand runs is seen here. Any result is dropped, and
                // currentPlaylist stays unchanged.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentId);
                    return;
                }

                if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // Receives the expanded playlist, which the broadcast below then makes
                    // currentPlaylist.
                    AudioService.onPlaylistExpanded(playlist);
                    broadcastPlaylistExpanded(playlist);
                    // Saving starts only after EXPANDED has been stored and broadcast, so
                    // listeners see EXPANDED first. The status then moves to SAVING, and then to
                    // SAVED or ERROR_SAVING.
                    if (save) {
                        savePlaylist(playlist, newFilename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, currentId);
                }
            }
            else if (ACTION_SAVE_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // A null current playlist or a missing filename becomes ERROR_SAVING inside
                // savePlaylist, which overwrites the SAVING just set.
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL_PLAYLIST.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Returns null when the file is cancelled, failed, stale, missing or unreadable. It sets the
     * matching status, except after cancel.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        playlistFile = new Playlist.PlaylistLoader();
        if (playlistFile != null) {
            try {
                // now is taken before open, so the time spent opening does not add to the file's
                // age.
                long now = System.currentTimeMillis();

                playlistFile.open(this, filename);

                // A cancelled open returns null with the status untouched, and onHandleIntent then
                // sets CANCELLED_LOADING.
                if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
                    if (!playlistFile.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }

                // With the one-day default of 86400000 ms, a file stamped 90000000 ms before now
                // is STALE. A timestamp later than now gives a negative age, which is also STALE.
                // A maxAge of 0, as createLoadIntent passes, skips the check.
                long fileAge = now - playlistFile.timestamp;
                if (maxAge > 0 && (fileAge < 0 || fileAge > maxAge)) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }

                // FRESH is set only after the whole read succeeds. An IOException from
                // readPlaylist falls into the catch below as ERROR_LOADING.
                Playlist playlist = playlistFile.readPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                return playlist;
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return null;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A missing playlist or filename is rejected with ERROR_SAVING and an error broadcast, and
        // playlistFile is left as it was.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // The save loader replaces playlistFile, so a cancel in onStartCommand marks this saver
        // rather than an earlier load.
        playlistFile = new Playlist.PlaylistLoader(playlist);
        if (playlistFile == null) {
            return;
        }
        try {
            playlistFile.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The current status is the reason. Filename and playlist id are added only when non-null, so
     * receivers must handle either being absent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent         intent         =          new Intent();
        intent.setAction             (BROADCAST_ERROR);
        intent.addCategory           (Intent.CATEGORY_DEFAULT);
        intent.putExtra              (EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra          (EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra          (EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent         intent         =          new Intent();
            intent.setAction             (BROADCAST_PLAYLIST_LOADED);
            intent.addCategory           (Intent.CATEGORY_DEFAULT);
            // The playlist becomes current here rather than in onHandleIntent, so a null playlist
            // leaves the previous one in place.
            currentPlaylist              =          playlist;
            intent.putExtra              (EXTRA_FILENAME, filename);
            intent.putExtra              (EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent         intent =          new Intent();
        intent.setAction     (BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory   (Intent.CATEGORY_DEFAULT);
        intent.putExtra      (EXTRA_STATUS, status.name());
        // Unlike broadcastError, this always adds the filename extra, even when it is null.
        intent.putExtra      (EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent         intent =          new Intent();
            intent.setAction     (BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory   (Intent.CATEGORY_DEFAULT);
            currentPlaylist      =          playlist;
            intent.putExtra      (EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent         intent =          new Intent();
        intent.setAction     (BROADCAST_PLAYLIST_SAVED);
        intent.addCategory   (Intent.CATEGORY_DEFAULT);
        intent.putExtra      (EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Builds an explicit load intent with a max age of 0, which turns off the staleness check in
     * loadPlaylist, so the file loads however old it is.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, context, Audioplayer_1593095999_c46dcfb445_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
}
