/*
 * Runs playlist work on an IntentService worker thread and reports each outcome through local
 * broadcasts. onHandleIntent dispatches on the action: LOAD reads a file through
 * Playlist.PlaylistLoader and checks its age, EXPAND builds a larger playlist from string-array
 * resources through Playlist.PlaylistExpander, and SAVE writes the shared playlist to a file.
 * Every status change goes through setStatus, which keeps it in a field and in private
 * SharedPreferences, so other components can poll it through readStatus and the isX helpers. The
 * static sharedPlaylist carries the last loaded or expanded playlist between requests; EXPAND and
 * SAVE read it, so a successful LOAD or a setSharedPlaylist call must come first. CANCEL is
 * handled in onStartCommand, which runs on the main thread and so can reach work that is already
 * running.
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

public class Audioplayer_1593095999_84affba43e_PlaylistManager extends IntentService {
    /**
     * Holds the loader of the most recent load or save; volatile because onStartCommand and
     * onDestroy set its state from the main thread while the worker thread reads or writes through
     * it.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a CANCEL request and never cleared by this class, so once it is true every later
     * LOAD and EXPAND handled by this instance ends as cancelled.
     */
    private volatile boolean cancelled;
    private android.support.v4.content.LocalBroadcastManager broadcaster;
    /**
     * Static, so the playlist outlives each service instance and other classes can fetch it
     * through getSharedPlaylist after a broadcast.
     */
    private static Playlist sharedPlaylist;

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so the file loads whatever its
     * timestamp; the one-day default in onHandleIntent applies only when the extra is missing.
     */
    static Intent createLoadIntent(final Context ctx, final String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, ctx, Audioplayer_1593095999_84affba43e_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename).putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns UNKNOWN when the preferences or the key are missing; the preference name must match
     * the one in saveStatus. A stored string that names no PlaylistStatus constant makes valueOf
     * throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper CtxWrap) {
        PlaylistStatus st = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = CtxWrap.getSharedPreferences("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_84affba43e.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(KEY_STATUS))
                st = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return st;
    }

    /**
     * Mirrors the last value passed to setStatus; broadcastError and the NOT_LOADED broadcast copy
     * it into EXTRA_STATUS, so setStatus must run before they do.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private static final String ACTION_LOAD = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_84affba43e.PlaylistManager.action.LOAD",
            ACTION_EXPAND = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_84affba43e.PlaylistManager.action.EXPAND",
            ACTION_SAVE = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_84affba43e.PlaylistManager.action.SAVE",
            ACTION_CANCEL = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_84affba43e.PlaylistManager.action.CANCEL",

    EXTRA_PLAYLIST_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID",
            EXTRA_FILENAME = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME",
            EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS",
            EXTRA_FILES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID",
            EXTRA_TITLES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID",
            EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING",

    ACTION_PLAYLIST_LOADED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_84affba43e.PlaylistManager.broadcast.PLAYLIST_LOADED",
            ACTION_PLAYLIST_SAVED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_84affba43e.PlaylistManager.broadcast.PLAYLIST_SAVED",
            ACTION_PLAYLIST_EXPANDED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_84affba43e.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
            ACTION_PLAYLIST_NOT_LOADED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_84affba43e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
            ACTION_ERROR = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_84affba43e.PlaylistManager.broadcast.ERROR",
            EXTRA_STATUS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS";

    private static final String KEY_STATUS = "STATUS";

    /**
     * Common prefix of the action and broadcast names, so receivers can match them; the EXTRA
     * names use a shorter prefix without the class segment and do not share it.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_84affba43e.PlaylistManager.";
    }

    static void setSharedPlaylist(Playlist playlist) {
        sharedPlaylist = playlist;
    }
    static Playlist getSharedPlaylist() { return sharedPlaylist; }

    static boolean isExpanding(ContextWrapper CtxWrap) {
        return readStatus(CtxWrap) == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper CtxWrap) {
        PlaylistStatus st = readStatus(CtxWrap);
        return st == PlaylistStatus.SAVING || st == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper CtxWrap) {
        PlaylistStatus st = readStatus(CtxWrap);
        return st == PlaylistStatus.LOADING || st == PlaylistStatus.EXPANDING;
    }

    /**
     * Keeps the field for this instance's broadcasts and persists the value for readers outside
     * the service.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(KEY_STATUS, status);
    }

    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_84affba43e.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so a readStatus call made right after sees the new
                // value.
                editor.commit();
            }
        }
    }

    public Audioplayer_1593095999_84affba43e_PlaylistManager() {
        super("Audioplayer_1593095999_84affba43e_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the loader is not flagged, so a write in progress can finish;
        // any other reading or writing loader is marked CANCELLED.
        if (status != PlaylistStatus.SAVING && playlistFile != null) {
            if (playlistFile.isReading() || playlistFile.isWriting()) {
                playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // The expander may be left over from an earlier EXPAND; only a running or pending one is
        // cancelled.
        if (expander != null && (expander.isRunning() || expander.isPending()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // 86400000 ms is one day and applies only when the intent has no max age extra.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // The expander check sees a cancellation left on an expander from an earlier
                    // request, so a cancelled expand also makes this load report
                    // CANCELLED_LOADING.
                    if (cancelled
                            || (playlistFile != null && playlistFile.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            AudioService.onPlaylistLoaded(playlist);
                            if (playlist != null) {
                                Intent bcIntent = new Intent();
                                bcIntent.setAction(ACTION_PLAYLIST_LOADED);
                                bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // sharedPlaylist is set before the broadcast, so a receiver that
                                // calls getSharedPlaylist gets the playlist named by
                                // EXTRA_PLAYLIST_ID.
                                sharedPlaylist = playlist;
                                bcIntent.putExtra(EXTRA_FILENAME, filename);
                                bcIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcaster.sendBroadcast(bcIntent);
                            }
                        } else {
                            // EXTRA_STATUS tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
                            Intent bcIntent = new Intent();
                            bcIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                            bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            bcIntent.putExtra(EXTRA_STATUS, status.name());
                            bcIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcaster.sendBroadcast(bcIntent);
                        }
                    }
                } else {
                    // Reached for a null or empty filename; loadPlaylist is not called.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = sharedPlaylist;
                Playlist playlist2 = null;
                if (playlist != null) {
                    final String playlistId = playlist.id;
                    // Missing extras default to 0, which names no resource, so all four IDs must
                    // be supplied for getStringArray to find arrays.
                    final int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String expandedFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs both a non-empty filename and the flag; a null filename passes
                    // this test, and savePlaylist then reports ERROR_SAVING.
                    boolean save = !"".equals(expandedFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // Checked before any resources are read, so a CANCEL that arrived earlier
                    // stops the expand at once.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Stored in the field rather than a local so onStartCommand and
                            // onDestroy can cancel it while expand runs.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                            if (expander != null) {
                                final String[] files = res.getStringArray(files_res_id);
                                final String[] titles = res.getStringArray(titles_res_id);
                                final String[] descriptions = res.getStringArray(descriptions_res_id);
                                final String[] trackTypes = res.getStringArray(track_types_res_id);
                                // The expanded playlist keeps the source playlist's title, author,
                                // description and artwork; only the tracks come from the
                                // resources.
                                expander.title =                    playlist.title;
                                expander.author = playlist.author;
                                expander.description =             playlist.description;
                                expander.artwork =   playlist.artwork;
                                playlist2 = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Cancellation is checked before the result, so a playlist built after a
                    // cancel request is dropped.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist2 != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist, as broadcast receivers do
                        // through sharedPlaylist.
                        AudioService.onPlaylistExpanded(playlist2);
                        if (playlist2 != null) {
                            Intent bcIntent = new Intent();
                            bcIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the shared one, so a later SAVE
                            // writes it and not the loaded file's playlist.
                            sharedPlaylist = playlist2;
                            bcIntent.putExtra(EXTRA_PLAYLIST_ID, playlist2.id);
                            broadcaster.sendBroadcast(bcIntent);
                        }
                        // The save runs after the EXPANDED broadcast, so receivers hear of the
                        // expansion first, then of PLAYLIST_SAVED or an error.
                        if (save)
                            savePlaylist(playlist2, expandedFilename);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // A null shared playlist or a missing filename makes savePlaylist set ERROR_SAVING
                // and broadcast an error.
                savePlaylist(sharedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // The flag, loader state and expander are updated here, on the main thread, because
            // the worker thread may be busy with the very request being cancelled.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistFile != null)
                    playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                // stopSelf ends the service, and its onDestroy cancels whatever loader or expander
                // is still active.
                stopSelf();
            }
        }
        // super.onStartCommand still queues the intent, so a CANCEL also reaches onHandleIntent,
        // where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns the playlist only when the file is read in full and is fresh; in every other case it
     * returns null and leaves the reason in status.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        Playlist playlist = null;
        playlistFile = new Playlist.PlaylistLoader();
        if (playlistFile != null) {
            try {
                // The time is taken before the read, so the age does not include how long reading
                // took.
                long currTime = System.currentTimeMillis();
                playlistFile.read(this, filename);
                if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                    // Example: with maxAge 86400000 and a timestamp 90000000 ms before currTime,
                    // age is 90000000, above maxAge, so the status becomes STALE and null is
                    // returned; a timestamp later than currTime gives a negative age, also STALE
                    // unless maxAge is not positive.
                    long age = currTime - playlistFile.timestamp;
                    // A non-positive maxAge disables the staleness check.
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        playlist = playlistFile.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (!playlistFile.isCancelled()) {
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
     * Validates its input, writes the playlist through a new loader and reports SAVED or
     * ERROR_SAVING; the loader goes into playlistFile, so onDestroy sees SAVING and leaves the
     * write alone.
     */
    private void savePlaylist(Playlist playlist, final String filename) {
        if (playlist == null
                || filename == null
                || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        playlistFile = new Playlist.PlaylistLoader(playlist);
        if (playlistFile != null) {
            try {
                playlistFile.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    private void broadcastPlaylistSaved(final String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Sends the current status with whichever of the filename and playlist id is not null, so
     * receivers must treat both extras as optional.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(intent);
    }
}
