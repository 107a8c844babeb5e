/*
 * Runs playlist loading, expansion and saving one request at a time on the IntentService worker
 * thread, and reports each outcome as a local broadcast. Every step records a PlaylistStatus both
 * in a volatile field and in private SharedPreferences, so the static helpers can query progress
 * from other components. LOAD and EXPAND replace the static currentPlaylist and notify
 * AudioService, while SAVE writes whatever currentPlaylist holds. A CANCEL intent is acted on in
 * onStartCommand on the main thread: it flags the running loader or expander as cancelled, and
 * onHandleIntent checks those flags after the work returns.
 */
package com.ixlerel.dev6373.app802892;

import static com.ixlerel.dev6373.app802892.PlaylistStatus.*;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.ixlerel.dev6373.app802892.Playlist.PlaylistExpander;
import com.ixlerel.dev6373.app802892.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads, expands and saves playlists on a background thread and reports the
 * results through local broadcasts.
 */
public class Audioplayer_1593095999_1873844112_PlaylistManager extends IntentService {

    /**
     * Preference key under which setStatus stores the status name, and which readStatus reads
     * back.
     */
    private static final String KEY_STATUS = "STATUS";

    /**
     * Actions that onHandleIntent dispatches on; CANCEL is also intercepted earlier in
     * onStartCommand.
     */
    private static final String ACTION_LOAD = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_1873844112.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_1873844112.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_1873844112.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_1873844112.PlaylistManager.action.CANCEL";

    /**
     * Actions of the results sent through LocalBroadcastManager, so only receivers in this process
     * get them.
     */
    private static final String ACTION_ERROR = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_1873844112.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_1873844112.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_1873844112.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_1873844112.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_1873844112.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * Extras use a shorter prefix than the actions, so getActionPrefix does not match them.
     */
    private static final String EXTRA_FILENAME = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Static, so it outlives any one service instance; LOAD and EXPAND set it, and EXPAND and SAVE
     * read it.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;

    /**
     * Volatile because the worker thread writes these while onStartCommand and onDestroy read them
     * on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistLoader loader;
    private volatile PlaylistExpander expander;
    /**
     * Only onStartCommand sets this, and nothing clears it, so it stays true for the rest of this
     * instance's life.
     */
    private volatile boolean cancelled;

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so the saved playlist loads
     * however old it is.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1593095999_1873844112_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l); // load regardless of age
        return intent;
    }

    /**
     * Reads the playlist saved under [filename].
     *
     * @return the loaded playlist, or null if it is missing, stale, cancelled or unreadable
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist p = null;
        loader = new PlaylistLoader();

        if (loader != null) {
            try {
                // The time is taken before open, so the time spent opening does not count toward
                // the age.
                final long now = System.currentTimeMillis();
                loader.open(this, filename);
                // A cancelled open returns without setting a status, so the caller reports the
                // cancellation. A failed open stores ERROR_LOADING.
                if (loader.isCancelled() || loader.hasFailed()) {
                    if (!loader.isCancelled()) {
                        setStatus(ERROR_LOADING);
                    }
                    return null;
                }

                // Example: with maxAgeMillis 86400000 and a save two days ago, age is 172800000,
                // which exceeds the limit and gives STALE. A negative age, meaning a save time
                // after now, is also STALE.
                final long age = now - loader.savedAtMillis;
                if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                    setStatus(STALE);
                    return null;
                }

                // The playlist body is read only after the open, cancel and age checks have
                // passed.
                p = loader.read(this);
                setStatus(FRESH);
            } catch (FileNotFoundException e) {
                setStatus(NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(ERROR_LOADING);
            }
        }
        return p;
    }


    /**
     * Common prefix of every ACTION_ and BROADCAST_ string in this class.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_1873844112.PlaylistManager.";
    }


    /**
     * The name is given to the IntentService worker thread.
     */
    public Audioplayer_1593095999_1873844112_PlaylistManager() {
        super("Audioplayer_1593095999_1873844112_PlaylistManager");
    }

    /**
     * A null playlist or a null or empty filename skips the write and reports ERROR_SAVING. The
     * loader field is replaced by one wrapping the playlist while status is SAVING, so onDestroy
     * does not mark this write as cancelled. An IOException falls through to the same error path.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(SAVING);
            loader = new PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.write(this, filename);
                setStatus(SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Returns UNKNOWN when no status was stored. A stored string that is not a PlaylistStatus name
     * makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus s = UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(
                "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_1873844112.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(KEY_STATUS)) {
            String _s = prefs.getString(KEY_STATUS, UNKNOWN.name());
            s = PlaylistStatus.valueOf(_s);
        }
        return s;
    }

    /**
     * The field feeds the status extra of broadcasts, and the preference lets other components
     * read the status; commit writes synchronously, so the value is stored before this returns.
     */
    private void setStatus(PlaylistStatus s) {
        status = s;
        saveStatus(KEY_STATUS, s);
    }

    private void saveStatus(String key, PlaylistStatus s) {
        SharedPreferences prefs = getSharedPreferences(
                "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_1873844112.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString(key, s.name());
                ed.commit();
            }
        }
    }

    /**
     * The status extra carries whatever setStatus stored last, so callers must set the failure
     * status before calling this.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Sets the currently active playlist.
     */
    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    /**
     * EXPANDING counts as loading here and also as saving in isSaving, so both return true during
     * an expansion.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus s = readStatus(contextWrapper);
        return s == LOADING || s == EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus s = readStatus(contextWrapper);
        return s == SAVING || s == EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any intent is handled, because every broadcast method uses it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is saving is left alone so its write can finish; running or pending loads
        // and expansions are marked cancelled.
        if (status != SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
            loader.state = PlaylistLoader.State.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this on its worker thread, one queued intent at a time.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // 86400000 ms is 24 hours, used only when the extra is absent; createLoadIntent
                // always sends 0.
                final long maxAgeMillis = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS, 86400000L);

                if (filename == null || "".equals(filename)) {
                    setStatus(ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist p = loadPlaylist(filename, maxAgeMillis);
                // Cancellation is checked before the result, so a cancelled load reports
                // CANCELLED_LOADING even if a playlist was read. The expander checked here is the
                // one left from any earlier EXPAND in this instance.
                if (cancelled || (loader != null && loader.isCancelled())
                        || (expander != null && expander.isCancelled())) {

                    setStatus(CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // The status extra gives the reason: STALE, NOT_FOUND or ERROR_LOADING.
                if (p == null) {
                    Intent i = new Intent();
                    i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.putExtra(EXTRA_STATUS, status.name());
                    i.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(i);
                    return;
                }

                if (p != null) {
                    // AudioService is notified before currentPlaylist is replaced.
                    AudioService.onPlaylistLoaded(p);
                    Intent i = new Intent();
                    i.setAction(BROADCAST_PLAYLIST_LOADED);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = p;
                    i.putExtra(EXTRA_FILENAME, filename);
                    i.putExtra(EXTRA_PLAYLIST_ID, p.id);
                    broadcastManager.sendBroadcast(i);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(EXPANDING);
                // The static value is copied once, so the rest of the expansion works on the same
                // playlist even if currentPlaylist changes.
                Playlist playlist = currentPlaylist;
                if (playlist == null) {
                    setStatus(ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                String expandingPlaylistId = playlist.id;

                // Each id defaults to 0 when absent, and getStringArray throws
                // Resources.NotFoundException for 0, so callers must supply all four ids.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String expansionFilename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename still passes this check, so with the flag set savePlaylist gets
                // null and reports ERROR_SAVING.
                final boolean savePlaylistAfterExpanding = !"".equals(expansionFilename)
                        && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                Playlist p = null;
                // Covers a CANCEL that arrived before this expansion started, when no expander
                // existed to be cancelled.
                if (cancelled) {
                    // check if the expansion task was cancelled before it started
                    setStatus(CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else if (playlist != null) {
                    Resources res = getResources();
                    if (res != null) {
                        expander = new PlaylistExpander(playlist.id, playlist.name);
                        if (expander != null) {
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] trackTypes = res.getStringArray(trackTypesResId);

                            expander.description = playlist.description;
                            expander.artwork = playlist.artwork;
                            expander.author = playlist.author;
                            expander.options = playlist.options;
                            // The new expander copies the source playlist's metadata, then builds
                            // tracks from the four resource string arrays.
                            p = expander.expand(files, titles, descriptions, trackTypes).toPlaylist();
                        }
                    }
                }

                // A cancel during expansion discards the result even when expand returned a
                // playlist.
                if (expander != null && expander.isCancelled()) {
                    setStatus(CANCELLED_EXPANDING);
                    broadcastError(null, expandingPlaylistId);
                    return;
                }

                if (p != null) {
                    setStatus(EXPANDED);
                    // AudioService receives the expanded playlist, which currentPlaylist also
                    // becomes.
                    AudioService.onPlaylistExpanded(p);
                    if (p != null) {
                        Intent i = new Intent();
                        i.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = p;
                        i.putExtra(EXTRA_PLAYLIST_ID, p.id);
                        broadcastManager.sendBroadcast(i);
                    }
                    // The save runs only after the expanded broadcast is sent, so receivers hear
                    // EXPANDED before SAVED or the error.
                    if (savePlaylistAfterExpanding) {
                        savePlaylist(p, expansionFilename);
                    }
                } else {
                    setStatus(ERROR_EXPANDING);
                    broadcastError(null, expandingPlaylistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(SAVING);
                // savePlaylist sets SAVING again itself, and reports ERROR_SAVING if
                // currentPlaylist is null.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread as each intent arrives, so a cancel reaches the loader or
        // expander while the worker thread is still busy with them. The cancel intent is still
        // passed to super and queued, and onHandleIntent ignores it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = PlaylistLoader.State.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf without a start id asks for the service to stop even while other intents
            // are queued.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
