/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. The intent's action picks the branch in
 * onHandleIntent: loading goes through loadPlaylist, expanding builds a new playlist from
 * string-array resources, and saving goes through savePlaylist. Progress is recorded as a
 * PlaylistStatus both in the status field and in private SharedPreferences, so the static
 * readStatus and is* helpers can query it without a service instance. The static lastPlaylist
 * holds the latest loaded or expanded playlist, which EXPAND and SAVE work on. A CANCEL intent is
 * acted on in onStartCommand, which flags the running loader or expander.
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

public class Audioplayer_1593095999_1b85323d2a_PlaylistManager extends IntentService {

    /**
     * Shared root for the preferences file name and for the action and broadcast names; the extra
     * names use their own, different prefix.
     */
    private static final String BROADCAST_FILTER_PREFIX = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_1b85323d2a";
    private static final String SHARED_PREFERENCES_NAME = BROADCAST_FILTER_PREFIX + ".PlaylistManager";
    /**
     * Single preferences key under which updateStatus stores the enum name and from which
     * readStatus reads it back.
     */
    private static final String SHARED_PREFERENCES_KEY_STATUS = "STATUS";

    private static final String ACTION_PREFIX = BROADCAST_FILTER_PREFIX + ".PlaylistManager.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    private static final String BROADCAST_PREFIX = BROADCAST_FILTER_PREFIX + ".PlaylistManager.";
    private static final String BROADCAST_LOADED = BROADCAST_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_NOT_LOADED = BROADCAST_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_SAVED = BROADCAST_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "broadcast.ERROR";
    private static final String BROADCAST_EXPANDED = BROADCAST_PREFIX + "broadcast.PLAYLIST_EXPANDED";

    private static final String EXTRA_PREFIX = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

    /**
     * Volatile because onStartCommand and onDestroy read or change these on the main thread while
     * onHandleIntent runs on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Set by a CANCEL intent and checked by the LOAD and EXPAND branches around their work.
     */
    private volatile boolean cancelled;

    /**
     * Static so it outlives a single service instance; LOAD and EXPAND replace it on success,
     * EXPAND and SAVE read it, and setLastPlaylist lets other code install one.
     */
    private static Playlist lastPlaylist;

    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1593095999_1b85323d2a_PlaylistManager() {
        super("Audioplayer_1593095999_1b85323d2a_PlaylistManager");
    }

    /**
     * Passes a max age of 0, which makes loadPlaylist skip the staleness check, so the file is
     * read however old it is.
     */
    static Intent createLoadIntent(Context context, String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1593095999_1b85323d2a_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null for every outcome except a successful read and leaves the reason in status:
     * ERROR_LOADING on failure, STALE when too old, NOT_FOUND for a missing file, FRESH on
     * success. A cancelled open returns null without changing status, so it stays LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before open so the age compares the file's stored timestamp with the
                // moment loading began.
                long lastLoadingTime = System.currentTimeMillis();

                loader.open(this, filename);
                if (loader.isCancelled() || loader.isFailed()) {
                    if (loader.isFailed()) {
                        updateStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return playlist;
                }

                // Example: with maxAge 86,400,000 (one day), a timestamp 90,000,000 ms old gives
                // STALE; a timestamp in the future gives a negative age, also STALE; a maxAge of 0
                // or less turns the check off.
                long howOldMilliseconds = lastLoadingTime - loader.timestamp;
                if (maxAge > 0 && (howOldMilliseconds < 0 || howOldMilliseconds > maxAge)) {
                    updateStatus(PlaylistStatus.STALE);
                    return playlist;
                }

                playlist = loader.read(this);
                updateStatus(PlaylistStatus.FRESH);
            } catch (FileNotFoundException e) {
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Falls back to UNKNOWN when no status was ever stored; otherwise the stored name is turned
     * back into the enum with valueOf.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains(SHARED_PREFERENCES_KEY_STATUS)) {
            result = PlaylistStatus.valueOf(preferences.getString(SHARED_PREFERENCES_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setLastPlaylist(Playlist playlist) {
        lastPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename goes straight to ERROR_SAVING plus an error
     * broadcast; an IOException prints its stack trace and takes the same path. Only a successful
     * save broadcasts BROADCAST_SAVED.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            updateStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                updateStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        updateStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Keeps the in-memory field and the persisted copy in step; the field is what the error and
     * not-loaded broadcasts report.
     */
    private void updateStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(SHARED_PREFERENCES_KEY_STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.a(intent);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit blocks until the write finishes, which is acceptable because updateStatus
                // is called from onHandleIntent on the worker thread.
                editor.commit();
            }
        }
    }

    /**
     * Carries the current status name so receivers can tell which stage failed or was cancelled;
     * filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.a(intent);
    }

    static Playlist getLastPlaylist() {
        return lastPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is not cancelled here, so a file being written is finished; otherwise
        // a loader or expander that is still busy or pending is marked cancelled.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isBusy() || loader.isPending())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isBusy() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            // LOAD: an intent without the extra defaults to a one-day max age (1000*60*60*24 =
            // 86,400,000 ms); a missing or empty filename fails at once with ERROR_LOADING.
            if (ACTION_LOAD.equals(action)) {
                updateStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
                if (filename == null || "".equals(filename)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAge);
                // Cancellation wins over a result: even a fully read playlist is discarded if the
                // flag, the loader or a leftover expander reports cancelled.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    updateStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    // AudioService is told only after a successful, not cancelled read, never for
                    // stale, missing or failed files.
                    AudioService.onPlaylistLoaded(playlist);
                    if (playlist != null) {
                        Intent result = new Intent();
                        result.setAction(BROADCAST_LOADED);
                        result.addCategory(Intent.CATEGORY_DEFAULT);
                        lastPlaylist = playlist;
                        result.putExtra(EXTRA_FILENAME, filename);
                        result.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.a(result);
                    }
                } else {
                    // Reached for a null result without cancellation; receivers get the status
                    // loadPlaylist left, such as STALE or NOT_FOUND.
                    Intent result = new Intent();
                    result.setAction(BROADCAST_NOT_LOADED);
                    result.addCategory(Intent.CATEGORY_DEFAULT);
                    result.putExtra(EXTRA_STATUS, status.name());
                    result.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.a(result);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPAND works on lastPlaylist, so a LOAD or setLastPlaylist must have supplied
                // one first; otherwise it ends with ERROR_EXPANDING.
                updateStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = lastPlaylist;
                if (playlist == null) {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistId = playlist.id;

                // Each resource id defaults to 0 when its extra is absent; the four arrays are
                // handed to addTracks side by side.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename passes this test, so with the flag set savePlaylist is still
                // called and ends in ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                // Do the expansion.
                Playlist result = null;

                if (cancelled) {
                    updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else if (playlist != null) {
                    Resources resources = getResources();

                    if (resources != null) {
                        // The new expander keeps the source playlist's id and title and copies its
                        // description, artwork, author and homepage before the resource tracks are
                        // added and build produces the result.
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                        if (expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);

                            expander.description = playlist.description;
                            expander.artworkUrl = playlist.artworkUrl;
                            expander.author = playlist.author;
                            expander.homepage = playlist.homepage;

                            result = expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // A cancel that arrives during addTracks or build is seen here through the
                // expander, and any result is dropped.
                if (expander != null && expander.isCancelled()) {
                    updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (result != null) {
                    // Order: status EXPANDED, AudioService notified, lastPlaylist replaced and
                    // broadcast, then the optional save, which moves status on to SAVING and then
                    // SAVED or ERROR_SAVING.
                    updateStatus(PlaylistStatus.EXPANDED);

                    AudioService.onPlaylistExpanded(result);

                    if (result != null) {
                        Intent intentResult = new Intent();
                        intentResult.setAction(BROADCAST_EXPANDED);
                        intentResult.addCategory(Intent.CATEGORY_DEFAULT);
                        lastPlaylist = result;
                        intentResult.putExtra(EXTRA_PLAYLIST_ID, result.id);
                        broadcastManager.a(intentResult);
                    }
                    if (saveAfterExpanding) {
                        savePlaylist(result, filename);
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever lastPlaylist holds at this moment; a null lastPlaylist ends in
                // ERROR_SAVING.
                updateStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(lastPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand().
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as soon as the intent arrives, whereas the worker queue would
        // reach a CANCEL only after the current job; super still queues the intent, and its
        // onHandleIntent branch does nothing.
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
                // Asks the service to stop, after which onDestroy runs its own cancellation
                // checks.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
