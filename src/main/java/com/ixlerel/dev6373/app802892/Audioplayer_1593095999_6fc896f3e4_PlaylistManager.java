/*
 * Loads, expands and saves playlists on an IntentService worker thread, dispatching by action
 * strings built on ACTION_PREFIX. LOAD stores its result in the static loadedPlaylist, which
 * EXPAND and SAVE then use, so without a prior load or setLoadedPlaylist they end in
 * ERROR_EXPANDING or ERROR_SAVING. Each status change passes through setStatus, which keeps it in
 * a volatile field and commits its name to SharedPreferences, where the static readStatus helpers
 * read it back. CANCEL is acted on in onStartCommand, before queuing, by setting flags the worker
 * checks between steps; results leave as intents passed to broadcastManager.a.
 */
package com.ixlerel.dev6373.app802892;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1593095999_6fc896f3e4_PlaylistManager extends IntentService {
    /**
     * Every action and broadcast action string is ACTION_PREFIX plus a suffix; getActionPrefix
     * exposes the prefix to other code.
     */
    private static final String ACTION_PREFIX = "com.ixlerel.dev6373.app802892" + ".Audioplayer_1593095999_6fc896f3e4.PlaylistManager.";
    /**
     * Key under which setStatus stores the status name in the preferences file named by
     * SHARED_PREFS_PL_MGR_NAME.
     */
    private static final String STATUS = "STATUS";
    private static final String SHARED_PREFS_PL_MGR_NAME = "com.ixlerel.dev6373.app802892" + ".Audioplayer_1593095999_6fc896f3e4.PlaylistManager";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String EXTRA_FILENAME = "com.ixlerel.dev6373.app802892" + ".PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev6373.app802892" + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev6373.app802892" + ".PlaylistManager.extra.PLAYLIST_ID";

    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev6373.app802892" + ".PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev6373.app802892" + ".PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev6373.app802892" + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev6373.app802892" + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev6373.app802892" + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.ixlerel.dev6373.app802892" + ".PlaylistManager.extra.STATUS";
    private static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, or 24 hours, used by LOAD when the intent has no
     * max-age extra.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 1000L * 60L * 60L * 24L;
    /**
     * Sent by createLoadIntent; loadPlaylist treats any value at or below zero as no age limit.
     */
    private static final long NO_CACHE_MAX_AGE_MILLISECS = 0L;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * runs on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static so the playlist outlives this service instance, which IntentService stops once its
     * queue is empty; EXPAND and SAVE read it, and LOAD, EXPAND and setLoadedPlaylist replace it.
     */
    private static Playlist loadedPlaylist;
    private LocalBroadcastManager broadcastManager;
    /**
     * Loader and expander are fields, not locals, so CANCEL on the main thread or onDestroy can
     * mark the one currently in use.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by CANCEL and never cleared, so later LOAD intents with a filename on this instance
     * end in CANCELLED_LOADING, and EXPAND of a non-null playlist ends in CANCELLED_EXPANDING.
     */
    private volatile boolean cancelled;

    public Audioplayer_1593095999_6fc896f3e4_PlaylistManager()
    {
        super("Audioplayer_1593095999_6fc896f3e4_PlaylistManager");
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Builds an explicit LOAD intent for this service with a zero max age, so the stored playlist
     * is accepted however old it is.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1593095999_6fc896f3e4_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, NO_CACHE_MAX_AGE_MILLISECS);
        return intent;
    }

    /**
     * Returns null unless the read succeeded, was not cancelled and is young enough. On null,
     * status is STALE, NOT_FOUND or ERROR_LOADING. A cancelled read without an exception leaves
     * the caller's status unchanged; a failed one sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        loader = new Playlist.PlaylistLoader();
        if (loader == null)
            return null;
        Playlist playlist = null;
        try {
            // Time is sampled before readFile, so the time spent reading does not count toward the
            // playlist's age.
            final long currentTimeMillis = System.currentTimeMillis();
            loader.readFile(this, filename);
            // Only a read that ended neither cancelled nor failed has its age checked and may
            // yield a playlist.
            if (!loader.isCancelled() && !loader.isFailed()) {
                // A non-positive maximum age accepts the stored playlist regardless of its age
                if (maxAgeMilliSecs <= 0L
                        || (currentTimeMillis - loader.timestamp >= 0L &&
                        currentTimeMillis - loader.timestamp <= maxAgeMilliSecs)) {
                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                } else {
                    // With the 24-hour default, a timestamp 25 hours old gives 90,000,000 >
                    // 86,400,000 and lands here; a timestamp later than now gives a negative
                    // difference and lands here too.
                    setStatus(PlaylistStatus.STALE);
                }
            } else if (!loader.isCancelled()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        } catch (FileNotFoundException localFileNotFoundException) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException localIOException) {
            localIOException.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Writes only with a non-null playlist and a non-empty filename; on success it sets SAVED,
     * passes on the saved intent and returns early, so the error tail runs only for bad input or
     * an IOException from writeFile.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The writer replaces the shared loader field; onDestroy leaves it alone while status
            // is SAVING, but a CANCEL still sets its state.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null)
                return;
            try {
                loader.writeFile(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // filename may be null here, in which case the error intent carries only the status.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Callers set status first, because the intent carries its name; the filename and playlist id
     * extras are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.a(intent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.a(intent);
    }

    /**
     * Builds a new playlist from the current one's id, title, creator, image, annotation and info
     * plus tracks from four string-array resources, then reports EXPANDED, CANCELLED_EXPANDING or
     * ERROR_EXPANDING, and saves when asked.
     */
    private void expandPlaylist(Playlist currentPlaylist, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId, boolean saveAfterExpanding, String saveFilename) {
        Playlist expandedPlaylist = null;
        setStatus(PlaylistStatus.EXPANDING);
        if (currentPlaylist != null) {
            // Captured now so the error intents sent after the build can still name the playlist.
            final String playlistId = currentPlaylist.id;
            // The flag is checked once, before any resources are read; a CANCEL arriving during
            // the build is seen only through expander.isCancelled below.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, currentPlaylist.id);
                return;
            } else {
                if (currentPlaylist != null) {
                    final Resources resources = getResources();
                    if (resources != null) {
                        // Stored in the field so onStartCommand and onDestroy can cancel it while
                        // addTracks and build run.
                        expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                        if (expander != null) {
                            // The four arrays go to addTracks in this order; their IDs come from
                            // intent extras that default to 0.
                            final String[] files = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] trackTypes = resources.getStringArray(trackTypesResId);
                            expander.creator = currentPlaylist.creator;
                            expander.image = currentPlaylist.image;
                            expander.annotation = currentPlaylist.annotation;
                            expander.info = currentPlaylist.info;
                            expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
            }
            // A cancelled expander wins even when build returned a playlist, which is then
            // dropped: nothing is stored, passed to AudioService or saved.
            if ((expander != null) && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            } else {
                if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService gets the playlist before broadcastPlaylistExpanded stores it in
                    // loadedPlaylist and hands on the intent.
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    broadcastPlaylistExpanded(expandedPlaylist);
                    // Saving moves status on to SAVING and then SAVED or ERROR_SAVING, so EXPANDED
                    // does not remain the persisted status.
                    if (saveAfterExpanding)
                        savePlaylist(expandedPlaylist, saveFilename);
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
        } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, null);
        }
    }

    /**
     * The only place status changes after construction; commit writes synchronously, so readStatus
     * in any context sees the value once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatusPref(STATUS, status);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_EXPANDED);
        intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        // Stored before the intent, which carries only the id, is handed on, so getLoadedPlaylist
        // already returns the expanded playlist.
        loadedPlaylist = playlist;
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.a(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any onHandleIntent call, so every broadcast helper has a manager to
        // use.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread for every start, before super queues the intent for the worker,
        // so CANCEL reaches a load or expansion still in progress.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                // The loader is cancelled by setting its state field, the expander through its
                // cancel method.
                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                // stopSelf asks the service to stop, which leads to onDestroy; the CANCEL intent
                // is still passed to super, and onHandleIntent does nothing with it if it arrives
                // there.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A loader in use for a save is left running so a write in progress is not cut short; any
        // other pending or running loader, and any pending or running expander, is marked
        // cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isPending() || loader.isRunning())
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // LOADING is persisted before the filename is checked, so a missing or empty filename
            // goes from LOADING to ERROR_LOADING without any read.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing max-age extra falls back to 24 hours; createLoadIntent always sends 0.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if ((filename != null) && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // The check also covers a cancelled expander left in the field by an earlier
                    // EXPAND on this instance, and it discards a playlist that was read
                    // successfully.
                    if (cancelled
                            || ((loader != null) && loader.isCancelled())
                            || ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                    // A null playlist here means STALE, NOT_FOUND or ERROR_LOADING, and that
                    // status goes out on the not-loaded intent.
                    if (playlist != null) {
                        // AudioService is told only after the cancel check above.
                        AudioService.onPlaylistLoaded(playlist);
                        broadcastLoadedPlaylist(playlist, filename);
                    } else
                        broadcastPlaylistNotLoaded(filename);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
                // Saving needs the flag extra and a filename other than the empty string; a
                // missing filename still passes this test, and savePlaylist then reports
                // ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(saveFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                expandPlaylist(loadedPlaylist, filesResId, titlesResId, descriptionsResId, trackTypesResId, saveAfterExpanding, saveFilename);
            } else if (ACTION_SAVE.equals(action)) {
                // With a null loadedPlaylist or an empty filename, savePlaylist moves straight
                // from this SAVING to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(loadedPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Carries the status left by loadPlaylist, so the intent tells STALE apart from NOT_FOUND and
     * ERROR_LOADING.
     */
    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
        intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.a(intent);
    }

    /**
     * Lets other code supply the playlist that later EXPAND and SAVE intents work on, without a
     * LOAD.
     */
    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    private void saveStatusPref(String rawType, PlaylistStatus status) {
        // Mode 0 is MODE_PRIVATE; the same file name is used by readStatus.
        SharedPreferences pref = getSharedPreferences(SHARED_PREFS_PL_MGR_NAME, 0);
        if (pref == null)
            return;
        SharedPreferences.Editor edit = pref.edit();
        if (edit == null)
            return;
        edit.putString(rawType, status.name());
        edit.commit();
    }

    /**
     * Does nothing for null; otherwise stores the playlist in loadedPlaylist before the intent
     * with filename and id is handed on.
     */
    private void broadcastLoadedPlaylist(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_PLAYLIST_LOADED);
            intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            loadedPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.a(intent);
        }
    }

    /**
     * Returns UNKNOWN when nothing has been stored; otherwise maps the name written by
     * saveStatusPref back to its constant.
     */
    static PlaylistStatus readStatus(android.content.ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREFS_PL_MGR_NAME, 0);
        if ((pref != null) && pref.contains(STATUS)) {
            status = PlaylistStatus.valueOf(pref.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * These checks read the persisted status, so they reflect the last setStatus call even after
     * the service instance has stopped.
     */
    static boolean isLoadingOrExpanding(android.content.ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(android.content.ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(android.content.ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

}
