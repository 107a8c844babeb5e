/*
 * Runs playlist jobs on the IntentService worker thread: loading a playlist file, expanding the
 * current playlist from string-array resources, and saving it. Every job reports progress through
 * setStatus, which keeps a PlaylistStatus both in a volatile field and in private shared
 * preferences. Other components can therefore query it through the static isLoading, isExpanding
 * and isSaving helpers. Outcomes go out as local broadcasts carrying the status name, filename or
 * playlist id, and successful loads and expansions also go to AudioService and become the static
 * currentPlaylist. A cancel intent is caught in onStartCommand on the main thread, which sets a
 * flag and cancels the live loader or expander that the worker checks.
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

public class Audioplayer_1593095999_cd2d4cd92d_PlaylistManager extends IntentService {
    /**
     * PREFIX builds the action and broadcast names, and PREFS_NAME names the preferences file
     * holding the status. Extra keys use the separate EXTRA_PREFIX, so action names and extra keys
     * do not share a prefix.
     */
    private static final String PREFIX = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_cd2d4cd92d.PlaylistManager.";
    private static final String PREFS_NAME = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_cd2d4cd92d.PlaylistManager";
    private static final String EXTRA_PREFIX = "com.ixlerel.dev6373.app802892.PlaylistManager.";

    /**
     * ACTION_CANCEL_ACTION is acted on in onStartCommand; the other three actions are handled in
     * onHandleIntent.
     */
    private static final String ACTION_LOAD_PLAYLIST
            = PREFIX + "action.LOAD";
    private static final String ACTION_SAVE_PLAYLIST
            = PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND_PLAYLIST
            = PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL_ACTION
            = PREFIX + "action.CANCEL";

    /**
     * PLAYLIST_NOT_LOADED and ERROR broadcasts carry the status name under EXTRA_STATUS_KEY, so
     * receivers can tell why a job failed.
     */
    private static final String PLAYLIST_LOADED
            = PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED
            = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_SAVED
            = PREFIX + "broadcast.PLAYLIST_SAVED";

    private static final String PLAYLIST_EXPANDED
            = PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String ERROR_BROADCAST
            = PREFIX + "broadcast.ERROR";

    private static final String EXTRA_FILENAME_KEY
            = EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS_KEY
            = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING_KEY
            = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS_KEY
            = (EXTRA_PREFIX + "extra.STATUS");
    private static final String EXTRA_PLAYLIST_ID_KEY
            = (EXTRA_PREFIX + "extra.PLAYLIST_ID");
    private static final String EXTRA_FILES_RES_ID_KEY
            = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID_KEY
            = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID_KEY
            = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID_KEY
            = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

    /**
     * Set in onCreate, and every broadcast goes through it, so broadcasts stay within this
     * process.
     */
    private LocalBroadcastManager broadcaster;

    /**
     * Written by onStartCommand on the main thread and read on the worker thread, hence volatile.
     * Once set, it stays true for the rest of this service instance.
     */
    private volatile boolean cancelled;

    /**
     * Mirrored to shared preferences by setStatus, and read in onDestroy on the main thread.
     */
    private volatile PlaylistStatus status
            = PlaylistStatus.UNKNOWN;

    /**
     * Kept so that onStartCommand and onDestroy can cancel a running job. savePlaylist also
     * replaces loader with one built for saving.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Shared by every instance and caller, and changed only through setCurrentPlaylist, which the
     * load and expand broadcasts call.
     */
    private static Playlist currentPlaylist;

    public static String getPrefix() {
        return PREFIX;
    }

    /**
     * The max age of 0 turns off the staleness check in loadPlaylist, so a successfully loaded
     * file is read whatever its age. The one-day default in onHandleIntent applies only when this
     * extra is absent.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null,
                context, Audioplayer_1593095999_cd2d4cd92d_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME_KEY, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS_KEY, 0L);
        return intent;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Returns UNKNOWN when no status was stored. Values are written with name(), so valueOf maps
     * them back to the same constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus s = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        if (sp != null && sp.contains("STATUS"))
            s = PlaylistStatus.valueOf(sp.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name()));
        return s;
    }

    /**
     * An expand may end with a save, so EXPANDING counts as loading here and as saving in
     * isSaving.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus s = readStatus(context);
        return (s == PlaylistStatus.LOADING
                || s == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus s = readStatus(context);
        return (s == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus s = readStatus(context);
        return (s == PlaylistStatus.SAVING
                || s == PlaylistStatus.EXPANDING);
    }

    public Audioplayer_1593095999_cd2d4cd92d_PlaylistManager() {
        super("Audioplayer_1593095999_cd2d4cd92d_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * The loader is left alone while the status is SAVING, because savePlaylist reuses the loader
     * field, so a save in progress is not marked cancelled.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING &&
                loader != null && (loader.isRunning() || loader.isPending()))
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (expander != null && (expander.isRunning() || expander.isPending()))
            expander.cancel();
        super.onDestroy();
    }

    /**
     * Runs on the worker thread one intent at a time, so a cancel queued here would arrive only
     * after earlier jobs finish; that is why cancelling is done in onStartCommand.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME_KEY);
                // defaults to one day
                final long maxPlaylistAgeMillisecs = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS_KEY,
                        86400000L);
                // A null or empty filename ends as ERROR_LOADING without creating a loader.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxPlaylistAgeMillisecs);
                    // The job counts as cancelled if the flag is set, the loader is cancelled, or
                    // an expander left from an earlier expand in this instance is cancelled. The
                    // status then becomes CANCELLED_LOADING, whatever loadPlaylist had set.
                    if (!cancelled && (loader == null || !loader.isCancelled())
                            && (expander == null || !expander.isCancelled())) {
                        // hand the loaded playlist over to the audio service
                        if (playlist != null)
                            AudioService.onPlaylistLoaded(playlist);
                        // With a null playlist, this sends PLAYLIST_NOT_LOADED carrying the status
                        // loadPlaylist set, such as STALE, NOT_FOUND or ERROR_LOADING.
                        broadcastPlaylistLoaded(filename, playlist);
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the static current playlist; without one, it ends as
                // ERROR_EXPANDING with no playlist id.
                Playlist playlist = getCurrentPlaylist();
                String playlistId = null;
                if (playlist != null) {
                    playlistId = playlist.id;
                    // Each id must name a string-array resource; the extras default to 0, which
                    // names none.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID_KEY, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID_KEY, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID_KEY, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID_KEY, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME_KEY);
                    // A save follows only when requested and the filename is not empty. A null
                    // filename passes this test, and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING_KEY, false);
                    Playlist expandedPlaylist = null;
                    // A cancel that arrived before this point stops the job before any resources
                    // are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The expander takes the playlist's id and prefix, then its baseUri,
                            // owner, category and title, before it expands the four arrays.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.prefix);
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                Playlist.PlaylistExpander playlistExpander = expander;
                                playlistExpander.baseUri = playlist.baseUri;
                                playlistExpander.owner = playlist.owner;
                                playlistExpander.category = playlist.category;
                                playlistExpander.title = playlist.title;
                                expandedPlaylist = playlistExpander.expand(
                                        files,
                                        titles,
                                        descriptions,
                                        trackTypes)
                                        .finish();
                            }
                        }
                    }
                    // Cancellation is checked first, so a cancel during expand reports
                    // CANCELLED_EXPANDING even if expand returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService, the broadcast and currentPlaylist all get the expanded
                        // playlist.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        broadcastPlaylistExpanded(expandedPlaylist);
                        // The save runs after the broadcast, so the status moves from EXPANDED
                        // through SAVING to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding)
                            savePlaylist(expandedPlaylist, filename);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
                // A null current playlist or a missing filename ends as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME_KEY);
                Playlist playlist = getCurrentPlaylist();
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL_ACTION.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Called on the main thread for each intent before it is queued, so a cancel reaches the job
     * already running on the worker. The cancel intent is still passed to super and queued, where
     * onHandleIntent does nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL_ACTION.equals(action)) {
                cancelled = true;
                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns the playlist only when the file loaded, the load was not cancelled and the copy is
     * fresh. Otherwise it returns null with the status set to STALE, ERROR_LOADING or NOT_FOUND,
     * or left unchanged on cancel.
     */
    private Playlist loadPlaylist(String filename, final long maxPlaylistAgeMillisecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before loading, so the age is measured from when this call
                // started.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled()
                        && loader.isLoaded()) {
                    // Example: with a max age of 86,400,000 and loadedAt 90,000,000 ms before now,
                    // the age is 90,000,000, so the result is STALE and nothing is read. A
                    // negative age, from a loadedAt later than now, is also stale, and a max age
                    // of 0 or less skips the check.
                    long playlistAge = now - loader.loadedAt;
                    if (maxPlaylistAgeMillisecs > 0L
                            && (playlistAge < 0L || playlistAge > maxPlaylistAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (!loader.isCancelled()) {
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

    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The playlist becomes current before the broadcast, so receivers calling
            // getCurrentPlaylist see it.
            setCurrentPlaylist(playlist);
            intent.putExtra(EXTRA_FILENAME_KEY, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID_KEY, playlist.id);
            broadcaster.sendBroadcast(intent);
        } else {
            Intent intent = new Intent();
            intent.setAction(PLAYLIST_NOT_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_STATUS_KEY, status.name());
            intent.putExtra(EXTRA_FILENAME_KEY, filename);
            broadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        // The only caller passes a non-null playlist, so this always broadcasts in practice.
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            setCurrentPlaylist(playlist);
            intent.putExtra(EXTRA_PLAYLIST_ID_KEY, playlist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    /**
     * On success, it returns after broadcasting PLAYLIST_SAVED. A null playlist, a null or empty
     * filename, or an IOException falls through to ERROR_SAVING and an error broadcast with the
     * filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Every status change goes through here, keeping the field and the stored preference equal.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        writeStatus("STATUS", status);
    }

    private void writeStatus(final String name, PlaylistStatus value) {
        SharedPreferences sp = getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor ed = sp.edit();
            if (ed != null) {
                ed.putString(name, value.name());
                // commit writes before returning, so a readStatus right after setStatus sees the
                // new value.
                ed.commit();
            }
        }
    }

    private void broadcastSaved(final String filename) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME_KEY, filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * The status extra is read from the field, so callers must set the failing status first, as
     * each call site here does.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ERROR_BROADCAST);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS_KEY, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME_KEY, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID_KEY, playlistId);
        broadcaster.sendBroadcast(intent);
    }
}
