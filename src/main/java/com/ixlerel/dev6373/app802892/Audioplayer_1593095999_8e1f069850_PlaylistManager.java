/*
 * Runs playlist work on IntentService's single worker thread, one queued intent at a time: loading
 * a playlist from a file, expanding the in-memory playlist with tracks from string-array
 * resources, and saving it. Each outcome is sent as a local broadcast. Every step records a
 * PlaylistStatus both in a volatile field and in private SharedPreferences, so the static helpers
 * such as readStatus and isLoading can query progress from any Context. The last loaded or
 * expanded playlist is held in a static field that SAVE and EXPAND read. CANCEL is handled in
 * onStartCommand on the main thread, which flags the running loader or expander so the worker can
 * report a cancelled status.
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

public class Audioplayer_1593095999_8e1f069850_PlaylistManager extends IntentService {
    /**
     * Actions dispatched by onHandleIntent; CANCEL is acted on in onStartCommand before the intent
     * is queued.
     */
    private static final String ACTION_LOAD = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_8e1f069850.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_8e1f069850.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_8e1f069850.PlaylistManager.action.CANCEL";
    private static final String ACTION_EXPAND = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_8e1f069850.PlaylistManager.action.EXPAND";

    /**
     * Broadcast actions, all sent with CATEGORY_DEFAULT: LOADED carries filename and playlist id,
     * NOT_LOADED carries status and filename, EXPANDED carries only the id, SAVED carries only the
     * filename, and ERROR carries the status plus whichever of filename and id is non-null.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_8e1f069850.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_8e1f069850.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_8e1f069850.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_8e1f069850.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_8e1f069850.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_FILENAME = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * These four extras hold string-array resource ids that EXPAND reads to build the track lists.
     */
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * A value of zero or less turns off the staleness check in loadPlaylist.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    private static final String PREFS_NAME = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_8e1f069850.PlaylistManager";
    private static final String PREF_KEY_STATUS = "STATUS";

    /**
     * Volatile because the worker thread writes these while onStartCommand and onDestroy read or
     * cancel them on the main thread.
     */
    private volatile Playlist.PlaylistLoader currentPlaylist;
    private volatile Playlist.PlaylistExpander playlistBuilder;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    /**
     * Static, so it outlives a single service instance; set by a successful load or expand and by
     * setCurrentPlaylist, and read by SAVE and EXPAND.
     */
    private static Playlist lastPlaylist;
    /**
     * Set only in onStartCommand on CANCEL, and checked by LOAD after loading and by EXPAND before
     * building.
     */
    private volatile boolean cancelled;

    public Audioplayer_1593095999_8e1f069850_PlaylistManager() {
        super("Audioplayer_1593095999_8e1f069850_PlaylistManager");
    }

    /**
     * Max age 0 means the loaded playlist is accepted whatever its saved timestamp.
     */
    static Intent newLoadIntent(Context context, String filename) {
        Intent intent = new Intent(Audioplayer_1593095999_8e1f069850_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1593095999_8e1f069850_PlaylistManager.class);
        intent.putExtra(Audioplayer_1593095999_8e1f069850_PlaylistManager.EXTRA_FILENAME, filename);
        intent.putExtra(Audioplayer_1593095999_8e1f069850_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0l);
        return intent;
    }

    /**
     * Returns a playlist only when the load was neither cancelled nor failed and is not stale;
     * otherwise it returns null and leaves the reason in status. For example, with maxAgeMillis
     * 86,400,000 and a file saved 90,000,000 ms before now, lastSavedTime exceeds the limit, the
     * status becomes STALE and null is returned. A timestamp later than now gives a negative age
     * and is also STALE.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        currentPlaylist = new Playlist.PlaylistLoader();

        if (currentPlaylist != null) {
            PlaylistStatus status;
            try {
                // Taken before load so that the time spent loading does not add to the playlist's
                // age.
                long now = System.currentTimeMillis();
                currentPlaylist.load(this, filename);

                if (!currentPlaylist.isCancelled() && !currentPlaylist.hasFailed()) {
                    long lastSavedTime = now - currentPlaylist.timestamp;
                    if (maxAgeMillis > 0 && (lastSavedTime < 0 || lastSavedTime > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // This is the only path that yields a non-null result.
                        playlist = currentPlaylist.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else {
                    // A cancelled loader leaves the status as the caller set it, LOADING when
                    // called from onHandleIntent. A failed one sets ERROR_LOADING.
                    playlist = null;
                    if (!currentPlaylist.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
                return playlist;
            } catch (FileNotFoundException e) {
                status = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                status = PlaylistStatus.ERROR_LOADING;
                e.printStackTrace();
            }
            setStatus(status);
        }

        return playlist;
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet. A stored string that is not a
     * PlaylistStatus name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_KEY_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    public static String getPrefix() {
        return Audioplayer_1593095999_8e1f069850_PlaylistManager.PREFS_NAME + ".";
    }

    /**
     * Lets other code supply the playlist that later SAVE and EXPAND intents work on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1593095999_8e1f069850_PlaylistManager.lastPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename ends with ERROR_SAVING and an error broadcast,
     * and nothing is written. Otherwise the playlist is wrapped in a new loader held in
     * currentPlaylist, and the result is SAVED with a saved broadcast or, on IOException,
     * ERROR_SAVING with an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null
                || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        currentPlaylist = new Playlist.PlaylistLoader(playlist);
        if (currentPlaylist == null) {
            return;
        }

        try {
            currentPlaylist.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            sendSavedBroadcast(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
        }
    }

    /**
     * commit writes synchronously, so once this returns the new status is visible to readStatus
     * from other components.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(PREF_KEY_STATUS, status);
    }

    private void sendSavedBroadcast(String filename) {
        Intent saved = new Intent();
        saved.setAction(BROADCAST_PLAYLIST_SAVED);
        saved.addCategory(Intent.CATEGORY_DEFAULT);
        saved.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(saved);
    }

    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(
                PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor anEditor = prefs.edit();
            if (anEditor != null) {
                anEditor.putString(key, status.name());
                anEditor.commit();
            }
        }
    }

    /**
     * Sends the current status name, so setStatus must be called before this for the receiver to
     * see why the step failed.
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
        Intent error = new Intent();
        error.setAction(BROADCAST_ERROR);
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            error.putExtra(Audioplayer_1593095999_8e1f069850_PlaylistManager.EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            error.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(error);
    }

    static Playlist getCurrentPlaylist() {
        return Audioplayer_1593095999_8e1f069850_PlaylistManager.lastPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING ? true : false;
    }

    /**
     * EXPANDING counts as both loading here and saving in isSaving, so both report true during an
     * expand.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING) ? true : false;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING) ? true : false;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // create the broadcast manager
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    /**
     * A loader is left alone while status is SAVING, so a save in progress is not marked
     * cancelled; other pending or running loaders are cancelled by setting their state, and the
     * expander through cancel().
     */
    @Override
    public void onDestroy() {
        // cancel any ongoing load
        if (status != PlaylistStatus.SAVING && currentPlaylist != null) {
            if (currentPlaylist.isPending()
                    || currentPlaylist.isRunning()) {
                currentPlaylist.state = Playlist.PlaylistLoader.State.CANCELLED;
            }
        }

        if (playlistBuilder != null) {
            if (playlistBuilder.isPending()
                    || playlistBuilder.isRunning()) {
                playlistBuilder.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set before the filename is checked, so even an empty request shows LOADING
                // briefly before ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // With no extra, the limit is 86,400,000 ms, which is 24 hours; newLoadIntent
                // always supplies 0 instead.
                long maxAgeMillis = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS, 86400000L);

                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = null;

                    playlist = loadPlaylist(filename, maxAgeMillis);

                    // Cancellation is checked after the load and takes priority over its result:
                    // any of the service flag, a cancelled loader or a cancelled expander gives
                    // CANCELLED_LOADING.
                    if (cancelled
                            || (currentPlaylist != null
                            && currentPlaylist.isCancelled())
                            || (playlistBuilder != null
                            && playlistBuilder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendErrorBroadcast(filename, null);
                        return;
                    }

                    if (playlist != null) {
                        // AudioService is notified before lastPlaylist is replaced and the LOADED
                        // broadcast goes out.
                        AudioService.onPlaylistLoaded(playlist);
                        if (playlist != null) {
                            Intent loaded = new Intent();
                            loaded.setAction(BROADCAST_PLAYLIST_LOADED);
                            loaded.addCategory(Intent.CATEGORY_DEFAULT);
                            lastPlaylist = playlist;
                            loaded.putExtra(EXTRA_FILENAME, filename);
                            loaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(loaded);
                        }
                    } else {
                        // The status carried here is what loadPlaylist left: STALE, NOT_FOUND or
                        // ERROR_LOADING, or LOADING if the load failed without a failure status.
                        Intent loaded = new Intent();
                        loaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        loaded.addCategory(Intent.CATEGORY_DEFAULT);
                        loaded.putExtra(EXTRA_STATUS, status.name());
                        loaded.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(loaded);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // The expanded playlist keeps the current playlist's id, title and playback flags,
                // with tracks built from four parallel string arrays.
                setStatus(PlaylistStatus.EXPANDING);

                // attempt to get the current in-memory playlist to expand
                Playlist playlist = null;
                Playlist current = lastPlaylist;
                if (current != null) {
                    String playlistId = current.id;

                    String filename;
                    // A missing extra gives id 0, for which getStringArray throws
                    // Resources.NotFoundException.
                    int bFilesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int bTitlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int bDescriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int bTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    int bSaveAfterExpanding = 0;
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this check because "".equals(null) is false;
                    // savePlaylist then rejects it with ERROR_SAVING.
                    if (!"".equals(filename)) {
                        bSaveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)
                                ? 1 : 0;
                    }

                    if (!cancelled) {
                        if (current != null) {
                            Resources res = getResources();
                            if (res != null) {
                                playlistBuilder = new Playlist.PlaylistExpander(current.id,
                                        current.title);
                                if (playlistBuilder != null) {
                                    String[] files = res.getStringArray(bFilesId);
                                    String[] titles = res.getStringArray(bTitlesId);
                                    String[] descriptions = res.getStringArray(bDescriptionsId);
                                    String[] types = res.getStringArray(bTypesId);
                                    Playlist.PlaylistExpander builder = playlistBuilder;
                                    builder.autoPlay = current.autoPlay;
                                    builder.repeat = current.repeat;
                                    builder.shuffle = current.shuffle;
                                    builder.continuous = current.continuous;
                                    playlist = builder.addTracks(files, titles, descriptions,
                                                    types)
                                            .build();
                                }
                            }
                        }
                    } else {
                        // A cancel that arrived before building starts ends the request without
                        // touching lastPlaylist.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        playlist = null;
                        sendErrorBroadcast(null, current.id);
                        return;
                    }

                    // Catches a cancel that came in while the expander was building.
                    if (playlistBuilder != null
                            && playlistBuilder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlistId);
                        return;
                    }

                    if (playlist != null) {
                        // On success the status goes to EXPANDED, and it then moves to SAVING and
                        // SAVED or ERROR_SAVING if a save was requested.
                        setStatus(PlaylistStatus.EXPANDED);

                        AudioService.onPlaylistExpanded(playlist);

                        if (playlist != null) {
                            Intent loaded = new Intent();
                            loaded.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            loaded.addCategory(Intent.CATEGORY_DEFAULT);
                            lastPlaylist = playlist;
                            loaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(loaded);
                        }
                        if (bSaveAfterExpanding == 1) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        // Reached when the builder produced no playlist, or when getResources
                        // returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendErrorBroadcast(null, playlistId);
                    }
                } else {
                    // EXPAND needs a playlist already in lastPlaylist from a load or
                    // setCurrentPlaylist.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // Saves whatever is in lastPlaylist; if that is null, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(lastPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, so CANCEL reaches running work at once
     * instead of waiting in the queue behind it. The intent is still passed to super, which queues
     * it, and onHandleIntent then ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (currentPlaylist != null) {
                    currentPlaylist.state = Playlist.PlaylistLoader.State.CANCELLED;
                }

                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }

                // Stopping the service leads to onDestroy, which cancels any loader or expander
                // that is still pending or running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
