/*
 * Runs playlist loading, saving and expanding as queued background work, with each request's
 * Intent action choosing a branch in onHandleIntent. Each step records progress through setStatus,
 * both in the volatile status field and in private SharedPreferences, so other components can poll
 * it with readStatus and the is...() helpers. Results and failures go out as local broadcasts
 * carrying the filename, playlist id or status name. A loaded or expanded playlist is stored in
 * the static sharedPlaylist before its broadcast is sent, and save and expand requests work on
 * whatever sharedPlaylist holds at that moment. Cancel requests are acted on in onStartCommand on
 * the main thread, which flags the loader and expander the worker may be using.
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
 * As an IntentService, requests queue and run one at a time on a single worker thread, so a save
 * or expand never overlaps a load in this instance; only onStartCommand and onDestroy run
 * alongside it on the main thread.
 */
public class Audioplayer_1593095999_0ccfbdb821_PlaylistManager extends IntentService {
    private LocalBroadcastManager broadcastManager;

    /**
     * Static, so it outlives any one service instance; written by the loaded and expanded
     * broadcasts and setCurrentPlaylist, read by save and expand requests and getCurrentPlaylist.
     */
    private static Playlist sharedPlaylist;

    /**
     * Volatile because the worker thread writes these while onStartCommand and onDestroy read or
     * change them on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a cancel request; checked after a load returns and before an expansion starts.
     */
    private volatile boolean cancelled;

    /**
     * Package-visible so receivers of the broadcasts below can read these extras.
     */
    static final String KEY_FILENAME = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME";
    static final String KEY_PLAYLIST_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID";
    static final String KEY_STATUS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS";

    private static final String ACTION_PREFIX =
            "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_0ccfbdb821.PlaylistManager.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

    private static final String KEY_MAX_AGE = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String KEY_FILES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID";
    private static final String KEY_TITLES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID";
    private static final String KEY_DESCRIPTIONS_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String KEY_TRACK_TYPES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String KEY_SAVE_AFTER_EXPANDING = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    static final String BROADCAST_PREFIX =
            "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_0ccfbdb821.PlaylistManager.broadcast.";
    static final String ACTION_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    static final String ACTION_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    static final String ACTION_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    static final String ACTION_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    static final String ACTION_ERROR = BROADCAST_PREFIX + "ERROR";

    private static final String PREFS_NAME = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_0ccfbdb821.PlaylistManager";

    /**
     * Single preference key under PREFS_NAME that holds the PlaylistStatus name.
     */
    private static final String KEY_STATE = "STATUS";

    /**
     * The max age of 0 turns off the staleness check, because loadPlaylist only compares ages when
     * maxAge > 0.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(Audioplayer_1593095999_0ccfbdb821_PlaylistManager.ACTION_LOAD, null /*uri*/,
                context, Audioplayer_1593095999_0ccfbdb821_PlaylistManager.class);
        intent.putExtra(KEY_FILENAME, filename);
        intent.putExtra(KEY_MAX_AGE, 0L);
        return intent;
    }

    /**
     * Returns UNKNOWN until a status has been stored; stored values always come from status.name()
     * in saveStatus, so valueOf gets a valid constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(KEY_STATE)) {
            status = PlaylistStatus.valueOf(
                    prefs.getString(KEY_STATE, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    public Audioplayer_1593095999_0ccfbdb821_PlaylistManager() {
        super("Audioplayer_1593095999_0ccfbdb821_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The broadcast helpers depend on this, and onCreate runs before any intent is handled.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel reaches the loader and
     * expander while onHandleIntent is still busy with an earlier request.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The cancel intent is still queued and later reaches the empty cancel branch in
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * These helpers read the persisted status, not the field, so they reflect the last status any
     * instance wrote; after a finished load it reads FRESH, STALE, NOT_FOUND or an error, so both
     * return false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.LOADING
                || playlistStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Expanding counts here because an expansion can end in a save.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.SAVING
                || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * A loader is cancelled only while it reports loading or saving, and the expander only while
     * running or pending.
     */
    @Override
    public void onDestroy() {
        // Cancel pending work, but never interrupt a save in progress.
        if (status != PlaylistStatus.SAVING
                && loader != null && (loader.isLoading() || loader.isSaving())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Status is set at the start of each branch so pollers see the work begin before any I/O.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(KEY_FILENAME);
                // Defaults to one day.
                final long maxAge =
                        intent.getLongExtra(KEY_MAX_AGE, 86400000L);
                // Both a null and an empty filename end here; with null, the error broadcast
                // carries no filename extra.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAge);

                // Check if the load was cancelled while running.
                if (cancelled
                        || (loader != null && loader.isCancelled())
                        || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // On a null result, status keeps whatever loadPlaylist left: STALE, NOT_FOUND or
                // ERROR_LOADING. The broadcast carries it.
                if (playlist != null) {
                    // AudioService is told first; broadcastPlaylistLoaded then stores the playlist
                    // in sharedPlaylist before sending.
                    AudioService.onPlaylistLoaded(playlist);
                    broadcastPlaylistLoaded(playlist, filename);
                    return;
                } else {
                    broadcastPlaylistNotLoaded(filename);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist ends in SAVED or ERROR_SAVING; a null sharedPlaylist or an empty
                // filename gives ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                String filename = intent.getStringExtra(KEY_FILENAME);
                savePlaylist(sharedPlaylist, filename);
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist cachedPlaylist = sharedPlaylist;
                if (cachedPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // Kept so error broadcasts after the expansion still carry the id of the playlist
                // that was requested.
                String initialPlaylistId = cachedPlaylist.id;

                boolean saveAfterExpand = false;

                // An absent resource id reads as 0, so callers must supply all four array ids.
                int filesResId = intent.getIntExtra(KEY_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(KEY_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(KEY_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(KEY_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(KEY_FILENAME);
                // A null filename passes this test, but savePlaylist later rejects it and
                // broadcasts ERROR_SAVING.
                if (!"".equals(filename)) {
                    saveAfterExpand = intent.getBooleanExtra(KEY_SAVE_AFTER_EXPANDING, false);
                }

                Playlist playlist = null;
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, cachedPlaylist.id);
                    return;
                } else {
                    if (cachedPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // A new expander is created for each request and stored in the field
                            // so a cancel or onDestroy can reach it during expand().
                            expander = new Playlist.PlaylistExpander(cachedPlaylist.id,
                                    cachedPlaylist.name);
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                // Copies the cached playlist's metadata onto the expander so the
                                // expanded playlist keeps it.
                                expander.info = cachedPlaylist.info;
                                expander.extras = cachedPlaylist.extras;
                                expander.details = cachedPlaylist.details;
                                expander.options = cachedPlaylist.options;
                                playlist = expander.setTracks(files, titles, descriptions, trackTypes)
                                        .expand();
                            }
                        }
                    }
                }
                // Catches a cancel that arrived while expand() was running.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, initialPlaylistId);
                    return;
                }
                if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService gets the expanded playlist; the broadcast below then replaces
                    // the shared one with the expanded result.
                    AudioService.onPlaylistExpanded(playlist);
                    broadcastPlaylistExpanded(playlist);
                    // Saves the expanded result, not the cached one, so the status moves EXPANDED,
                    // then SAVING, then SAVED or ERROR_SAVING.
                    if (saveAfterExpand) {
                        savePlaylist(playlist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, initialPlaylistId);
                }
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand().
            }
        }
    }

    /**
     * Steps run in a fixed order: open, stop on cancel or failure, check age, then read. Each
     * outcome leaves its own status, and every exit other than a successful read returns null.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (loader != null) {
            try {
                // Taken before open so the time spent opening does not count toward the age.
                final long timeNow = System.currentTimeMillis();
                loader.open(this, filename);
                // Returns null. A failed open sets ERROR_LOADING; on cancellation status stays
                // LOADING and onHandleIntent then checks the loader for cancellation.
                if (loader.isCancelled() || loader.hasFailed()) {
                    if (!loader.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return playlist;
                }  // Abort.

                // Returns result if in cache and younger than maxAge.
                long age = timeNow - loader.timestamp;
                // Example: with maxAge 86400000 and a timestamp 90000000 ms old, age exceeds
                // maxAge and the result is STALE; a timestamp in the future gives a negative age
                // and is also STALE.
                if (maxAge > 0L && (age < 0L || age > maxAge)) {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }
                playlist = loader.readPlaylist(this);

                setStatus(PlaylistStatus.FRESH);
            } catch (FileNotFoundException e) {
                // Must come before the IOException catch, since FileNotFoundException is a
                // subclass and would otherwise never be reached.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // Requires a non-null playlist and a non-empty filename; anything else skips to
        // ERROR_SAVING below.
        if (playlist != null && (filename != null) && (!"".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field, so onDestroy sees this saving loader, and while status is
            // SAVING it leaves it alone.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached on invalid input or when save throws IOException.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The field feeds this instance's broadcasts and onDestroy; the preference lets other
     * components read the status through readStatus.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(KEY_STATE, status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so a readStatus call right after sees the new
                // value; this blocks only the worker thread.
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // sharedPlaylist is set before sending, so receivers calling getCurrentPlaylist get
            // the new playlist.
            setCurrentPlaylist(playlist);
            broadcastIntent.putExtra(KEY_FILENAME, filename);
            broadcastIntent.putExtra(KEY_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    public static String getActionPrefix() { return ACTION_PREFIX; }

    static Playlist getCurrentPlaylist() {

        return sharedPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        sharedPlaylist = playlist;
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status loadPlaylist left, such as STALE, NOT_FOUND or ERROR_LOADING.
        broadcastIntent.putExtra(KEY_STATUS, status.name());
        broadcastIntent.putExtra(KEY_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);

    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Replaces the shared playlist with the expanded one before receivers are told.
            setCurrentPlaylist(playlist);
            broadcastIntent.putExtra(KEY_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(KEY_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers tell failures apart by this status name; filename and playlist id are added
        // only when not null.
        broadcastIntent.putExtra(KEY_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(KEY_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(KEY_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }
}
