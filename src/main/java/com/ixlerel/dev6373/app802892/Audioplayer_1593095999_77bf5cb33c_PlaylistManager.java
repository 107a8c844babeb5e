/*
 * Runs playlist loading, saving and expansion one request at a time on an IntentService worker
 * thread, and reports each outcome as a local broadcast intent that carries the filename, the
 * playlist id or the status name. The playlist that was last loaded or expanded lives in a static
 * field, so it outlives a single service instance; save and expand both start from it. Every step
 * records its status twice, in a volatile field and in a private SharedPreferences file, so the
 * static readStatus helpers can query progress from another component. A cancel request is handled
 * in onStartCommand on the main thread: it flags the service and marks the active loader and
 * expander cancelled, and onHandleIntent checks for this after the work returns.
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

public class Audioplayer_1593095999_77bf5cb33c_PlaylistManager extends IntentService {
    /**
     * Request actions for onHandleIntent; these, and the broadcast actions below, all begin with
     * the string returned by getPrefix.
     */
    private static final String ACTION_LOAD_PLAYLIST = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_77bf5cb33c.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE_PLAYLIST = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_77bf5cb33c.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND_PLAYLIST = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_77bf5cb33c.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_77bf5cb33c.PlaylistManager.action.CANCEL";
    /**
     * Extras that carry string-array resource ids for the expansion; a missing extra reads as 0.
     */
    private static final String EXTRA_FILES_RESOURCE_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RESOURCE_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RESOURCE_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RESOURCE_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_FILENAME = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME";
    /**
     * Maximum playlist file age for a load; 0 or less turns the age check off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECLS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANSION = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Key under which setStatus stores the status name in the shared preferences file.
     */
    private static final String SHARED_PREF_KEY_STATUS = "STATUS";
    /**
     * Result broadcast actions. Receivers tell outcomes apart by action, and by EXTRA_STATUS on
     * the NOT_LOADED and ERROR broadcasts.
     */
    private static final String ACTION_PLAYLIST_LOADED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_77bf5cb33c.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_77bf5cb33c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_SAVED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_77bf5cb33c.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_77bf5cb33c.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_ERROR = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_77bf5cb33c.PlaylistManager.broadcast.ERROR";
    private static final String EXTRA_STATUS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Written on the main thread by onStartCommand and read on the worker thread, hence volatile.
     */
    private volatile boolean cancelled;
    /**
     * Loader for the current load or save, replaced on each call; onStartCommand and onDestroy may
     * mark it cancelled from the main thread.
     */
    private volatile Playlist.PlaylistLoader fileHandler;
    /**
     * Expander for the current expansion, kept in a field so that a cancel or onDestroy can reach
     * it while addTracks and build run.
     */
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Static, so it holds across service instances; broadcastPlaylistLoaded,
     * broadcastPlaylistExpanded and setCurrentPlaylist assign it, and the save and expand actions
     * read it.
     */
    private static Playlist currentPlaylist;
    /**
     * In-memory copy of the last status given to setStatus; the broadcasts read its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Shared prefix of the action and broadcast strings. The extra keys use a different prefix and
     * do not match it.
     */
    public static String getPrefix() {
        return "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_77bf5cb33c.PlaylistManager.";
    }

    public Audioplayer_1593095999_77bf5cb33c_PlaylistManager() {
        // The name given to IntentService is used for its worker thread.
        super("Audioplayer_1593095999_77bf5cb33c_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set once here; every broadcast helper depends on it being non-null.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is not cancelled while SAVING, so a write in progress runs to the end. A load
        // or expansion that is still pending or running is cancelled.
        if (status != PlaylistStatus.SAVING && fileHandler != null && (fileHandler.isPending() || fileHandler.isRunning())) {
            fileHandler.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel is handled here because onHandleIntent processes one intent at a time, and a
        // cancel queued there would only run after the job it should stop.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;

            if (fileHandler != null) {
                fileHandler.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }

        // The cancel intent is still passed to super and queued; onHandleIntent then does nothing
        // with it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored and no status is recorded.
        if (intent == null) return;

        final String action = intent.getAction();

        if (ACTION_LOAD_PLAYLIST.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // defaults to one day
            final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECLS, 86400000L);
            // A null or empty filename fails at once with ERROR_LOADING, before any loader is
            // created.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
            // loadPlaylist does not check the cancel flag, so a cancel is detected here, after it
            // returns; any cancelled worker turns the result into CANCELLED_LOADING.
            if (cancelled || (fileHandler != null && fileHandler.isCancelled()) || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            // A null playlist means stale, not found, or failed. The NOT_LOADED broadcast carries
            // the status name, so receivers can tell these apart.
            if (playlist != null) {
                // AudioService receives the playlist before the broadcast, and
                // broadcastPlaylistLoaded also makes it the current playlist.
                AudioService.onPlaylistLoaded(playlist);
                broadcastPlaylistLoaded(filename, playlist);
            } else {
                broadcastPlaylistNotLoaded(filename);
            }
        } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Saves the static current playlist; a null playlist or a bad filename ends in
            // ERROR_SAVING inside savePlaylist.
            savePlaylist(currentPlaylist, filename);
        } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Copied into a local so that the expansion keeps using this playlist even if the
            // static field changes meanwhile.
            final Playlist playlistToExpand = currentPlaylist;
            if (playlistToExpand == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            final String playlistIdToExpand = playlistToExpand.id;
            final String savedFilename = intent.getStringExtra(EXTRA_FILENAME);
            // A null filename passes the empty-string test. With the save flag set, it gives
            // EXPANDED followed by ERROR_SAVING from savePlaylist.
            final boolean shouldSaveExpandedPlaylist = !"".equals(savedFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANSION, false);
            final Playlist newPlaylist = expandPlaylist(intent, playlistToExpand);
            // expandPlaylist has already reported a cancel that came before it started.
            if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                return;
            }
            // Catches a cancel that arrived while addTracks or build was running.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistIdToExpand);
                return;
            }
            if (newPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService gets the expanded playlist. The broadcast then swaps it in, and
                // saving comes last, so EXPANDED is sent before SAVED.
                AudioService.onPlaylistExpanded(newPlaylist);
                broadcastPlaylistExpanded(newPlaylist);
                if (shouldSaveExpandedPlaylist) {
                    savePlaylist(newPlaylist, savedFilename);
                }
            } else {
                // A null result without a cancel, for example when getResources returned null, is
                // reported as ERROR_EXPANDING with the source playlist's id.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistIdToExpand);
            }
        } else if (ACTION_CANCEL.equals(action)) {
            // handled in onStartCommand
        }
    }

    /**
     * Builds a new playlist from the source playlist's id, name and metadata, plus four parallel
     * string arrays read from the resource ids in the intent.
     */
    private Playlist expandPlaylist(Intent intent, Playlist playlistToExpand) {
        Playlist newPlaylist = null;
        final int resourceIdAudioFiles = intent.getIntExtra(EXTRA_FILES_RESOURCE_ID, 0);
        final int resourceIdAudioTitles = intent.getIntExtra(EXTRA_TITLES_RESOURCE_ID, 0);
        final int resourceIdAudioDescriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RESOURCE_ID, 0);
        final int resourceIdTrackTypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RESOURCE_ID, 0);

        // A cancel that came before the work starts is broadcast here, and the CANCELLED_EXPANDING
        // status tells the caller not to report it a second time.
        if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistToExpand.id);
            return null;
        }

        if (playlistToExpand != null) {
            final Resources resources = getResources();
            if (resources != null) {
                // Assigned to the field before the arrays are read, so a cancel from
                // onStartCommand can reach this expander.
                expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.name);
                if (expander != null) {
                    final String[] arrFile = resources.getStringArray(resourceIdAudioFiles);
                    final String[] arrTitle = resources.getStringArray(resourceIdAudioTitles);
                    final String[] arrDesc = resources.getStringArray(resourceIdAudioDescriptions);
                    final String[] arrType = resources.getStringArray(resourceIdTrackTypes);
                    final Playlist.PlaylistExpander playlistExpander = expander;
                    // Only id and name go through the constructor; the remaining metadata is
                    // copied field by field from the source playlist.
                    playlistExpander.description = playlistToExpand.description;
                    playlistExpander.imageUrl = playlistToExpand.imageUrl;
                    playlistExpander.author = playlistToExpand.author;
                    playlistExpander.link = playlistToExpand.link;
                    newPlaylist = playlistExpander
                            .addTracks(arrFile, arrTitle, arrDesc, arrType)
                            .build();
                }
            }
        }

        return newPlaylist;
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist == null) return;

        Intent statusIntent = new Intent();
        statusIntent.setAction(ACTION_PLAYLIST_EXPANDED);
        statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // currentPlaylist is assigned before the intent goes out, so a receiver that calls
        // getCurrentPlaylist gets the expanded playlist.
        currentPlaylist = playlist;
        statusIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        localBroadcastManager.a(statusIntent);
    }

    /**
     * The SAVED intent carries only the filename, not the playlist id.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent statusIntent = new Intent();
        statusIntent.setAction(ACTION_PLAYLIST_SAVED);
        statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
        statusIntent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.a(statusIntent);
    }

    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if (playlist == null) return;

        Intent statusIntent = new Intent();
        statusIntent.setAction(ACTION_PLAYLIST_LOADED);
        statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Assigned before the intent goes out, for the same reason as in
        // broadcastPlaylistExpanded.
        currentPlaylist = playlist;
        statusIntent.putExtra(EXTRA_FILENAME, filename);
        statusIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        localBroadcastManager.a(statusIntent);
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent statusIntent = new Intent();
        statusIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
        statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status here is STALE, NOT_FOUND or ERROR_LOADING, depending on which branch of
        // loadPlaylist ran.
        statusIntent.putExtra(EXTRA_STATUS, status.name());
        statusIntent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.a(statusIntent);
    }

    /**
     * Always carries the status name; the filename and playlist id are added only when they are
     * not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent statusIntent = new Intent();
        statusIntent.setAction(ACTION_ERROR);
        statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
        statusIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            statusIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            statusIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.a(statusIntent);
    }

    /**
     * Ends in SAVED with a SAVED broadcast, or in ERROR_SAVING with an ERROR broadcast; the error
     * path covers a null playlist, a null or empty filename, and an IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // Set again because the expand path calls this with the status at EXPANDED; while
            // SAVING, onDestroy leaves the loader alone.
            setStatus(PlaylistStatus.SAVING);
            fileHandler = new Playlist.PlaylistLoader(playlist);
            if (fileHandler == null) {
                return;
            }
            try {
                fileHandler.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Returns null when the file is stale, missing, unreadable, cancelled or failed. A cancelled
     * open leaves the status unchanged; a failed one sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        final Context context = this;
        final long now = System.currentTimeMillis();
        long diff;
        Playlist playlist = null;

        // A fresh loader for each load; the field keeps it reachable for a cancel.
        fileHandler = new Playlist.PlaylistLoader();
        if (fileHandler != null) {
            try {
                fileHandler.open(context, filename);
                // A cancelled open returns without changing the status, and onHandleIntent then
                // turns it into CANCELLED_LOADING.
                if (fileHandler.isCancelled() || fileHandler.hasFailed()) {
                    if (!fileHandler.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }
                // Example: a limit of 86400000 and a timestamp two days old gives diff 172800000,
                // which is over the limit, so the status is STALE and null is returned. A
                // timestamp in the future gives a negative diff and is also stale.
                diff = now - fileHandler.timestamp;
                if (maxAgeMillisecs > 0 && (diff < 0 || diff > maxAgeMillisecs)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = fileHandler.readPlaylist(context);
                    setStatus(PlaylistStatus.FRESH);
                }
            } catch (FileNotFoundException e) {
                // Caught before IOException, its superclass, so a missing file is reported as
                // NOT_FOUND and not ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Passes a maximum age of 0, which skips the age check, so any readable file is loaded however
     * old it is.
     */
    static Intent buildLoadIntent(Context context, String filename) {
        final Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, context, Audioplayer_1593095999_77bf5cb33c_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECLS, 0L);
        return intent;
    }

    private void saveStatus(String key, PlaylistStatus status) {
        // This is the same preferences file that readStatus reads, so the two names must stay
        // identical.
        final SharedPreferences sharedPreferences = getSharedPreferences("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_77bf5cb33c.PlaylistManager", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so a readStatus call after setStatus returns sees
                // the new value.
                editor.commit();
            }
        }
    }

    /**
     * Every status change goes through here so that the field and the stored value stay in step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(SHARED_PREF_KEY_STATUS, status);
    }

    /**
     * Returns UNKNOWN until a status has been stored. Stored values always come from name(), so
     * valueOf maps them back.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_77bf5cb33c.PlaylistManager", MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains(SHARED_PREF_KEY_STATUS)) {
            status = PlaylistStatus.valueOf(sharedPreferences.getString(SHARED_PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        // Reads the stored status, not the instance field, so it also works without a running
        // service instance.
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Direct access to the shared static playlist. Nothing is synchronized, so readers see
     * whatever was last assigned.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
}
