/*
 * Runs playlist work on a background worker thread: load intents read a saved playlist file and
 * check its age, expand intents build a fuller playlist from string-array resources, and save
 * intents write the shared current playlist to a file. Each step records a PlaylistStatus both in
 * a volatile field and in private shared preferences, so other components can poll it through
 * readStatus and the is-helpers without holding a service instance. Results go out as local
 * broadcasts carrying the filename, playlist id or status name. A cancel intent is handled in
 * onStartCommand on the main thread, so it can flag the running loader or expander before the
 * queued work reaches it. The static currentPlaylist links the steps: a successful load or expand
 * stores its result there, and later expand and save intents read it.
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

public class Audioplayer_1593095999_6c6ef18cd0_PlaylistManager extends IntentService {
    /**
     * Action and broadcast names use this long prefix, while extra keys use the shorter
     * EXTRA_PREFIX, so receivers must read extras with the EXTRA_ keys and not with PREFIX-based
     * names.
     */
    private static final String PREFIX = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6c6ef18cd0.PlaylistManager.";
    private static final String EXTRA_PREFIX = "com.ixlerel.dev6373.app802892.PlaylistManager.";

    private static final String ACTION_LOAD = PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";

    private static final String ACTION_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR = PREFIX + "broadcast.ERROR";

    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

    /**
     * Drops the trailing dot, so a prefix ending in "PlaylistManager." gives a preferences file
     * named ending in "PlaylistManager".
     */
    private static final String PREFS_NAME = PREFIX.substring(0, PREFIX.length() - 1);
    private static final String STATUS_KEY = "STATUS";

    private LocalBroadcastManager broadcastManager;
    /**
     * Written on the worker thread and read by onDestroy on the main thread, hence volatile;
     * broadcastError and broadcastPlaylistNotLoaded send whatever value it holds when they run.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set on the main thread by a cancel intent and read on the worker thread; once set it stays
     * true for the rest of this instance's life.
     */
    private volatile boolean cancelled;
    /**
     * Hold the most recent loader and expander so that cancel handling and onDestroy, on the main
     * thread, can reach work running on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Static, so it outlives any one service instance and is shared with callers through
     * setCurrentPlaylist and getCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * Builds the intent that starts a load; the outcome arrives as a PLAYLIST_LOADED,
     * PLAYLIST_NOT_LOADED or ERROR broadcast.
     */
    static Intent newLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1593095999_6c6ef18cd0_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        // a max age of 0 disables the staleness check, so a saved playlist is always loaded
        return intent;
    }

    /**
     * The system needs this public no-argument constructor to create the service; the string
     * passed to IntentService names its worker thread.
     */
    public Audioplayer_1593095999_6c6ef18cd0_PlaylistManager() {
        super("Audioplayer_1593095999_6c6ef18cd0_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast helper uses this manager, so no broadcast can be sent before onCreate
        // has run.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While status is SAVING the loader field holds a write in progress, so only a non-saving
        // loader is marked cancelled; a pending or running expander is cancelled in every case.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents are handled one at a time on the worker thread; a null intent does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L); // one day by default

                // A missing or empty filename skips loading and reports ERROR_LOADING; an empty
                // filename is still put in the error broadcast, a null one is not.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // Cancellation is tested before the result, so a playlist that did load is
                    // dropped and the error broadcast carries CANCELLED_LOADING.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        // The status stays at FRESH, as set by loadPlaylist, and
                        // broadcastPlaylistLoaded also makes this playlist the current one.
                        AudioService.onPlaylistLoaded(playlist);
                        broadcastPlaylistLoaded(filename, playlist);
                    } else {
                        // The broadcast carries the status loadPlaylist left behind, such as
                        // STALE, NOT_FOUND or ERROR_LOADING, so receivers can tell why nothing
                        // loaded.
                        broadcastPlaylistNotLoaded(filename);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist;
                // Takes a local copy of the static playlist so a setCurrentPlaylist call from
                // another thread cannot swap it out partway through the expansion.
                final Playlist playlistForExpanding = currentPlaylist;

                if (playlistForExpanding != null) {
                    final String playlistId = playlistForExpanding.id;
                    // All four resource ids must be supplied: a missing extra defaults to 0, and
                    // getStringArray throws Resources.NotFoundException for an id that does not
                    // exist.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A save needs the flag set and a filename other than empty; a null filename
                    // passes this test, and savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A cancel that arrived before expansion starts reports CANCELLED_EXPANDING
                    // and returns without touching the resources.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistForExpanding.id);
                        playlist = null;
                        return;
                    } else if (playlistForExpanding != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander starts from the current playlist's id and title, and
                            // the next lines copy artist, album, genre and artwork URL so the
                            // expanded playlist keeps that metadata.
                            expander = new Playlist.PlaylistExpander(playlistForExpanding.id, playlistForExpanding.title);
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                expander.artist = playlistForExpanding.artist;
                                expander.album = playlistForExpanding.album;
                                expander.genre = playlistForExpanding.genre;
                                expander.artworkUrl = playlistForExpanding.artworkUrl;
                                playlist = expander.expand(files, titles, descriptions, trackTypes).build();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    } else {
                        playlist = null;
                    }

                    // A cancel during expand wins over a built result: the playlist is discarded
                    // and CANCELLED_EXPANDING is sent.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // notify the audio service that the playlist has been expanded
                        AudioService.onPlaylistExpanded(playlist);
                        broadcastPlaylistExpanded(playlist);
                        // Saving moves the status on to SAVING and then SAVED or ERROR_SAVING, and
                        // its broadcast follows the expanded broadcast.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist there is nothing to expand, so the error broadcast
                    // carries neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // A null current playlist is passed through, and savePlaylist then reports
                // ERROR_SAVING.
                final Playlist playlistForSaving = currentPlaylist;
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlistForSaving, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each intent arrives, before IntentService queues it, so a
        // cancel can reach work already running on the worker thread.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf ends the service, and onDestroy then cancels whatever is still pending
                // or running.
                stopSelf();
            }
        }
        // The cancel intent is still queued here, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns the playlist only when the status ends as FRESH; otherwise returns null with the
     * status set to STALE, NOT_FOUND or ERROR_LOADING, or left at LOADING when the loader was
     * cancelled.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before reading, so a slow read does not add to the file's age.
                long timeNow = System.currentTimeMillis();
                loader.read(this, filename);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    long age = timeNow - loader.timestamp;
                    // Example: with maxAge 86400000 and a save 25 hours old, age is 90000000,
                    // above maxAge, so the result is STALE and null; a maxAge of 0 or less skips
                    // the check entirely.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) { // age < 0 if the clock went back since the last save
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.toPlaylist(this);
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

    /**
     * Replaces the loader field with a writer for this playlist; error stays true unless write
     * returns, so a null playlist, a null or empty filename or an IOException all end in
     * ERROR_SAVING with an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean error = true;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.write(this, filename);
                error = false;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        }
    }

    /**
     * Sends the current status field, so callers set the status first and then broadcast.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Also makes the loaded playlist current, so later expand and save intents work on it; a null
     * playlist sends nothing.
     */
    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Like the loaded broadcast, this replaces the current playlist with the expanded one before
     * announcing it.
     */
    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Keeps the field and the stored copy in step, since the static is-helpers read only the
     * stored copy.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS_KEY, status);
    }

    private void saveStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString(key, playlistStatus.name());
                // commit writes synchronously, so the new status is readable from preferences as
                // soon as setStatus returns.
                edit.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status was ever stored; valueOf throws IllegalArgumentException if
     * the stored text is not the name of a PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus readStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_KEY)) {
            readStatus = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return readStatus;
    }

    /**
     * These checks read the persisted status, so they need only a Context and report whatever
     * setStatus stored last.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus readStatus = readStatus(context);
        return readStatus == PlaylistStatus.LOADING || readStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus readStatus = readStatus(context);
        return readStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus readStatus = readStatus(context);
        return readStatus == PlaylistStatus.SAVING || readStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Lets callers set the playlist that the next expand or save intent works on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Broadcast names are this prefix followed by a suffix such as broadcast.PLAYLIST_LOADED, so
     * outside code can rebuild them from it.
     */
    public static String getPrefix() {
        return PREFIX;
    }
}
