/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the work by the Intent action and reporting each outcome through local broadcasts.
 * Every phase change goes through setStatus, which keeps the status in a volatile field and writes
 * its name to shared preferences so the static readStatus, isLoading, isSaving and isExpanding
 * helpers can query it from any context. The last loaded or expanded playlist lives in a static
 * field that is set when the loaded or expanded broadcast is sent, and the expand and save actions
 * read it, so one of those must have succeeded first. Cancel intents are acted on in
 * onStartCommand, on the main thread, by raising a flag and cancelling the current loader or
 * expander.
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

public class Audioplayer_1593095999_eaef2eac58_PlaylistManager extends IntentService {

    public static final String PREFERENCES_NAME = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_eaef2eac58.PlaylistManager";
    // key for storing the manager's status
    private static final String STATUS = "STATUS";
    // keys for Intent's extras
    public static final String EXTRA_FILENAME = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_STATUS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS";
    // broadcasts sent by the manager
    public static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_eaef2eac58.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_eaef2eac58.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_eaef2eac58.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_eaef2eac58.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ERROR = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_eaef2eac58.PlaylistManager.broadcast.ERROR";
    // IntentService action constants
    public static final String ACTION_LOAD = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_eaef2eac58.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_eaef2eac58.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_eaef2eac58.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_eaef2eac58.PlaylistManager.action.CANCEL";

    // saves the status of the playlist
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // loader that loads the playlist from file
    private volatile Playlist.PlaylistLoader playlistLoader;

    // expander that expands the playlist
    private volatile Playlist.PlaylistExpander playlistExpander;

    // whether cancel was requested
    private volatile boolean cancelled;

    // broadcast manager
    private LocalBroadcastManager broadcastManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent is handled, because every send method uses it without a null
        // check.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread, so a cancel takes effect at once instead of
        // waiting behind the intent being handled; super still queues the intent, and in
        // onHandleIntent no branch matches ACTION_CANCEL.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    // The loader is cancelled by setting its state directly, the expander through
                    // cancel().
                    playlistLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // An active read or write is marked cancelled unless the status is SAVING, so a save in
        // progress is not cancelled when the service is destroyed.
        if (status != PlaylistStatus.SAVING
                && playlistLoader != null && (playlistLoader.isReading() || playlistLoader.isWriting())) {
            playlistLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    public Audioplayer_1593095999_eaef2eac58_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super(Audioplayer_1593095999_eaef2eac58_PlaylistManager.class.getSimpleName());
    }

    /**
     * Helper method used to create an Intent to start new load.
     *
     * @return Intent for loading a playlist.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent serviceIntent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1593095999_eaef2eac58_PlaylistManager.class);
        serviceIntent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the staleness check in loadPlaylist, so a playlist from this
        // intent is read however old the file is.
        serviceIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return serviceIntent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Intents without this extra default to 86,400,000 ms, which is 24 hours.
            long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            // A missing or empty filename fails before any loader is created, with an error
            // broadcast rather than a not-loaded one.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                sendErrorBroadcast(filename, null);
                return;
            }
            Playlist playlist = loadPlaylist(filename, maxAge);
            // Checked after loadPlaylist returns, so a cancel from any of the three sources turns
            // the outcome into CANCELLED_LOADING even if a playlist was read.
            if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                sendErrorBroadcast(filename, null);
                return;
            }
            if (playlist != null) {
                // AudioService is told first; the loaded broadcast then stores the playlist in
                // loadedPlaylist. A null result (stale, not found or failed) gives a not-loaded
                // broadcast carrying the status name.
                AudioService.onPlaylistLoaded(playlist);
                sendLoadedBroadcast(filename, playlist);
            }
            else {
                sendNotLoadedBroadcast(filename);
            }
        }
        else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Expansion works on the static loadedPlaylist, so it needs an earlier successful load
            // or expand.
            Playlist playlist = loadedPlaylist;
            String playlistId = null;
            if (playlist != null) {
                playlistId = playlist.id;
                Resources resources = null;
                // Each of the four ids must name a string-array resource; getStringArray throws
                // Resources.NotFoundException for an id that does not, and nothing here catches
                // it.
                int filesResId = intent
                        .getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent
                        .getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent
                        .getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent
                        .getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent
                        .getStringExtra(EXTRA_FILENAME);
                // Saving needs both the flag and a non-empty filename; a null filename still
                // passes this test and is turned away by savePlaylist with ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(filename)
                        && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                Playlist expandedPlaylist = null;
                // A cancel that arrived before expansion starts ends with CANCELLED_EXPANDING and
                // the playlist id in the error broadcast.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, playlist.id);
                    return;
                }
                else if (playlist != null && (resources = getResources()) != null) {
                    playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                    if (playlistExpander != null) {
                        String[] audioFiles = resources
                                .getStringArray(filesResId);
                        String[] audioTitles = resources
                                .getStringArray(titlesResId);
                        String[] audioDescriptions = resources
                                .getStringArray(descriptionsResId);
                        String[] trackTypes = resources
                                .getStringArray(trackTypesResId);
                        // The description, author, category and image are copied from the loaded
                        // playlist before the tracks from the four arrays are added and build()
                        // produces the expanded playlist.
                        playlistExpander.description = playlist.description;
                        playlistExpander.author = playlist.author;
                        playlistExpander.category = playlist.category;
                        playlistExpander.image = playlist.image;
                        expandedPlaylist = playlistExpander.addTracks(audioFiles, audioTitles, audioDescriptions, trackTypes).build();
                    }
                }
                // Checked before the result, so a cancel during expansion wins even if build()
                // returned a playlist.
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, playlistId);
                }
                else if (expandedPlaylist != null) {
                    // The order is EXPANDED, then AudioService, then the broadcast, then the
                    // optional save, so after a save the stored status ends as SAVED or
                    // ERROR_SAVING, not EXPANDED.
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService gets the expanded playlist, which is also published through
                    // the broadcast, which also makes it loadedPlaylist.
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    if (expandedPlaylist != null) {
                        sendExpandedBroadcast(expandedPlaylist);
                    }
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, playlistId);
                }
            }
            else {
                // With no loaded playlist the id stays null, so the error broadcast carries only
                // the status.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendErrorBroadcast(null, playlistId);
            }
        }
        else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Saves whatever loadedPlaylist holds; a null playlist or filename ends in
            // ERROR_SAVING.
            savePlaylist(loadedPlaylist, filename);
        }
    }

    /**
     * Returns a playlist only when the file opens, is not cancelled or failed, and passes the age
     * check; every other path returns null with the status recording why. Example: with maxAge
     * 86,400,000 and a file timestamp two days old, fileAge is 172,800,000, which exceeds maxAge,
     * so the status is STALE and null is returned.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        playlistLoader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (playlistLoader != null) {
            try {
                // Taken before open, so the time spent opening is not counted in the file's age.
                final long timestamp = System.currentTimeMillis();
                playlistLoader.open(this, filename);
                // open can mark the loader cancelled or failed without throwing; failure sets
                // ERROR_LOADING, while cancellation leaves LOADING for onHandleIntent to change to
                // CANCELLED_LOADING.
                if (!playlistLoader.isCancelled() && !playlistLoader.isFailed()) {
                    long fileAge = timestamp - playlistLoader.timestamp;
                    // A negative age, meaning a file timestamp later than now, also counts as
                    // stale; maxAge 0 or below skips the check.
                    if (maxAge > 0 && (fileAge < 0 || fileAge > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        playlist = playlistLoader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (!playlistLoader.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Static, so it lasts across service instances for as long as the process lives and is shared
     * with setLoadedPlaylist and getLoadedPlaylist callers.
     */
    private static Playlist loadedPlaylist;

    static void setLoadedPlaylist(Playlist loadedPlaylist) {
        Audioplayer_1593095999_eaef2eac58_PlaylistManager.loadedPlaylist = loadedPlaylist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Replacing playlistLoader lets onDestroy see this write, though it leaves writes alone
        // while the status is SAVING.
        playlistLoader = new Playlist.PlaylistLoader(playlist);
        if (playlistLoader == null) {
            return;
        }
        try {
            playlistLoader.write(this, filename);
            // Success gives SAVED and a saved broadcast; an IOException gives ERROR_SAVING and an
            // error broadcast with the filename.
            setStatus(PlaylistStatus.SAVED);
            sendSavedBroadcast(filename);
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
        }
    }

    private void setStatus(PlaylistStatus aStatus) {
        // The field is set first for the broadcasts, which read status, then persisted for callers
        // in other components.
        status = aStatus;
        storeStatus(STATUS, aStatus);
    }

    private void storeStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences prefs = getSharedPreferences(
                PREFERENCES_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stored as the enum name and parsed back with valueOf in readStatus, so renaming
                // a constant makes an older stored value throw IllegalArgumentException.
                editor.putString(key, playlistStatus.name());
                // commit writes synchronously, so the value is stored by the time setStatus
                // returns.
                editor.commit();
            }
        }
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    private void sendLoadedBroadcast(String filename, Playlist playlist) {
        if (playlist == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Set before sending, so a receiver calling getLoadedPlaylist gets the new playlist.
        loadedPlaylist = playlist;
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(intent);
    }

    private void sendNotLoadedBroadcast(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name lets receivers tell STALE, NOT_FOUND, ERROR_LOADING and a still-LOADING
        // cancel apart.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void sendSavedBroadcast(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void sendExpandedBroadcast(Playlist playlist) {
        if (playlist == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        loadedPlaylist = playlist;
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(intent);
    }

    private void sendErrorBroadcast(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Always carries the current status name; the filename and playlist id are added only when
        // non-null.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    public static String getPreferencesName() {
        // Returns PREFERENCES_NAME with a dot appended; storeStatus and readStatus open the
        // preferences under PREFERENCES_NAME itself.
        return PREFERENCES_NAME + ".";
    }

    /**
     * Reads last stored playlist status from preferences.
     *
     * @return Last stored playlist status.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // Stays UNKNOWN when no status has ever been stored.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences readPrefs = context
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (readPrefs != null && readPrefs.contains(STATUS)) {
            status = PlaylistStatus.valueOf(readPrefs.getString(STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Checks whether playlist is currently being loaded.
     *
     * @return <code>true</code> if playlist is currently being loaded,
     * <code>false</code> otherwise.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // EXPANDING counts here as well as in isSaving and isExpanding, so during an expansion all
        // three return true.
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks whether playlist is currently being saved.
     *
     * @return <code>true</code> if playlist is currently being saved,
     * <code>false</code> otherwise.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks whether playlist is currently being expanded.
     *
     * @return <code>true</code> if playlist is currently being expanded,
     * <code>false</code> otherwise.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }
}
