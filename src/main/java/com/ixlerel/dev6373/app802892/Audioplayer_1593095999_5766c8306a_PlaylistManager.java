/*
 * Runs playlist work on the IntentService worker thread: loading a playlist file, expanding the
 * current playlist with tracks from string-array resources, and saving it back to a file. Each
 * phase is recorded by setStatus in a volatile field and in SharedPreferences, so the static
 * readStatus, isLoading, isSaving and isExpanding can query progress from any context, even when
 * no instance is running. Results go out as local broadcast intents carrying the filename, the
 * playlist id or the status, and AudioService is called before the static currentPlaylist is
 * replaced. A CANCEL intent is handled in onStartCommand on the main thread, so it can reach a
 * loader or expander that onHandleIntent is still running.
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

public class Audioplayer_1593095999_5766c8306a_PlaylistManager extends IntentService {
    /**
     * ACTION_* values pick the branch in onHandleIntent, BROADCAST_* values are the actions of
     * result intents, and PREFERENCES names the preferences file in which PREF_STATUS holds the
     * status as an enum name.
     */
    private static final String ACTION_LOAD = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_5766c8306a.PlaylistManager.action.LOAD",
        ACTION_EXPAND = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_5766c8306a.PlaylistManager.action.EXPAND",
        ACTION_SAVE = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_5766c8306a.PlaylistManager.action.SAVE",
        ACTION_CANCEL = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_5766c8306a.PlaylistManager.action.CANCEL",
        EXTRA_FILENAME = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME",
        EXTRA_FILES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID",
        EXTRA_TITLES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID",
        EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
        EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID",
        EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
        EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS",
        BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_5766c8306a.PlaylistManager.broadcast.PLAYLIST_LOADED",
        BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_5766c8306a.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
        BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_5766c8306a.PlaylistManager.broadcast.PLAYLIST_SAVED",
        BROADCAST_ERROR = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_5766c8306a.PlaylistManager.broadcast.ERROR",
        BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_5766c8306a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
        PREFERENCES = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_5766c8306a.PlaylistManager",
        PREF_STATUS = "STATUS",
        EXTRA_STATUS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS",
        EXTRA_PLAYLIST_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Static, so the playlist outlives each service instance (an IntentService stops itself once
     * its queue is empty) and is shared with the static accessors; EXPAND and SAVE both read it.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;
    /**
     * These fields are volatile because the worker thread writes them in onHandleIntent while
     * onStartCommand and onDestroy read or change them on the main thread.
     */
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Mirrors the value last written to preferences; broadcastError and the not-loaded broadcast
     * copy its name into EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only ever set to true, by a CANCEL intent, so any LOAD or EXPAND the same instance handles
     * afterwards reports cancellation.
     */
    private volatile boolean cancelled;

    public Audioplayer_1593095999_5766c8306a_PlaylistManager() {
        super("Audioplayer_1593095999_5766c8306a_PlaylistManager");
    }

    /**
     * Creates an intent that when started as an {@link android.app.IntentService}
     * then loads the playlist.
     *
     * @param context the context for creating the intent
     * @param filename the file where the playlist is located
     *
     * @return an intent that should be used to start this service
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1593095999_5766c8306a_PlaylistManager.class);
        // A max age of 0 turns off the staleness check in loadPlaylist, unlike a LOAD intent
        // without this extra, which gets the one-day default.
        intent.putExtra(EXTRA_FILENAME, filename).putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns a playlist only from a fresh, successful load; onHandleIntent notifies AudioService.
     * On cancel it returns null and leaves the status at LOADING; on hasFailed it returns null and
     * sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long max_age) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before reading, so the age is measured from the moment the
                // request began.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (loader != null && loader.isCancelled()) { // check for cancellation
                    // cancelled: nothing is returned
                } else if (loader != null && loader.hasFailed()) { // check for error
                    // loading failed: nothing is returned
                    setStatus(PlaylistStatus.ERROR_LOADING);
                } else {
                    // Worked case: with max_age 86400000 and a timestamp 90000000 ms before now,
                    // age exceeds max_age, the status becomes STALE and null is returned; a
                    // negative age (timestamp in the future) is also stale, and a max_age of 0 or
                    // less accepts any age.
                    long age = now - loader.timestamp;
                    if (max_age > 0 && (age < 0 || age > max_age)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                e.printStackTrace();
            }
        }
        return playlist;
    }

    public static String getActionPrefix() {
        // Keeps everything before "action", including the trailing dot:
        // "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_5766c8306a.PlaylistManager.".
        return ACTION_LOAD.substring(0, ACTION_LOAD.indexOf("action"));
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Lets other classes replace the playlist that later EXPAND and SAVE intents work on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1593095999_5766c8306a_PlaylistManager.currentPlaylist = playlist;
    }

    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Read from preferences rather than the instance field, so callers get the last stored
        // status even with no service running.
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            // The default passed to getString is never used because contains was checked first; a
            // stored string that is not a PlaylistStatus name makes valueOf throw
            // IllegalArgumentException.
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, status.name()));
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // EXPANDING counts as loading here and as saving in isSaving, so either query reports an
        // expand in progress as busy.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Writes through a PlaylistLoader that wraps the playlist; a null playlist or a null or empty
     * filename skips straight to ERROR_SAVING with an error broadcast, as does an IOException from
     * save.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean saved = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                saved = true;
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                saved = false;
                e.printStackTrace();
            }
        }
        if (!saved) {
            // The status must be set before broadcastError, because that method copies the status
            // field into EXTRA_STATUS.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void setStatus(PlaylistStatus status) {
        // The field serves broadcasts from this instance, and the preference serves the static
        // readers in other components.
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {

        Intent data_intent = new Intent();
        data_intent.setAction(BROADCAST_PLAYLIST_SAVED);
        data_intent.addCategory(Intent.CATEGORY_DEFAULT);
        data_intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.a(data_intent);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the status is stored before the next step runs;
                // its boolean result is not checked.
                editor.commit();
            }
        }
    }

    /**
     * EXTRA_STATUS is always present, but the filename and playlist id are added only when
     * non-null, so receivers must cope with either one being missing.
     */
    private void broadcastError(String filename, String playlist_id) {

        Intent data_intent = new Intent();
        data_intent.setAction(BROADCAST_ERROR);
        data_intent.addCategory(Intent.CATEGORY_DEFAULT);
        data_intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            data_intent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlist_id != null) {
            data_intent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
        }

        broadcastManager.a(data_intent);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The broadcast helpers depend on this field, which is set here because onCreate runs
        // before onStartCommand and onHandleIntent.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader is marked cancelled only when the status is not SAVING, so a save that is still
        // writing through the loader keeps its state.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isStarted() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isStarted() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                Playlist playlist = null;
                // LOADING is stored before the filename is checked, so readers see the request as
                // in progress right away.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // default maximum age: one day
                long max_age = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    playlist = loadPlaylist(filename, max_age);
                    // Cancellation is checked first, so a load that was interrupted reports
                    // CANCELLED_LOADING even though loadPlaylist left the status at LOADING; an
                    // expander cancelled earlier in this instance also counts.
                    if (cancelled || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        // Called before currentPlaylist is assigned, so during this callback
                        // getCurrentPlaylist still returns the previous playlist.
                        AudioService.onPlaylistLoaded(playlist);

                        Intent data_intent = new Intent();
                        data_intent.setAction(BROADCAST_PLAYLIST_LOADED);
                        data_intent.addCategory(Intent.CATEGORY_DEFAULT);

                        currentPlaylist = playlist;
                        data_intent.putExtra(EXTRA_FILENAME, filename);
                        data_intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                        broadcastManager.a(data_intent);
                    } else {
                        // playlist not loaded
                        Intent data_intent = new Intent();
                        data_intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        data_intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Can be STALE, NOT_FOUND or ERROR_LOADING, including when the loader
                        // failed without an exception.
                        data_intent.putExtra(EXTRA_STATUS, status.name());
                        data_intent.putExtra(EXTRA_FILENAME, filename);

                        broadcastManager.a(data_intent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPAND needs a current playlist; without one it ends as ERROR_EXPANDING with a
                // null playlist id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                String playlist_id = null;
                boolean save_after_expanding = false;
                if (playlist != null) {
                    playlist_id = playlist.id;
                    // All four resource IDs have to be supplied: a missing extra reads as 0, and
                    // getStringArray rejects that ID by throwing Resources.NotFoundException.
                    int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descr_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns off saving, but a null one passes this test, and
                    // savePlaylist then rejects it with ERROR_SAVING.
                    save_after_expanding = !"".equals(filename) && intent
                            .getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expanded = null;
                    // This is checked before any resources are read, so a cancel that arrives
                    // first skips the work entirely.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The new playlist keeps the id and title of the current one and
                            // copies its creator, image, info and annotation; the four arrays go
                            // to addTracks in order, and build creates the result.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null) {
                                String[] files = resources.getStringArray(files_res_id);
                                String[] titles = resources.getStringArray(titles_res_id);
                                String[] descriptions = resources.getStringArray(descr_res_id);
                                String[] track_types = resources.getStringArray(track_types_res_id);

                                expander.creator = playlist.creator;
                                expander.image = playlist.image;
                                expander.info = playlist.info;
                                expander.annotation = playlist.annotation;
                                expanded = expander.addTracks(files, titles, descriptions, track_types)
                                        .build();
                            } else {
                                expanded = null;
                            }
                        }
                    }
                    // A cancel that arrives during building wins over a non-null result, so a
                    // cancelled expand never replaces currentPlaylist.
                    if ((expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist_id);
                        return;
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // Receives the expanded playlist, before currentPlaylist is replaced.
                        AudioService.onPlaylistExpanded(expanded);

                        if (expanded != null) {

                            Intent data_intent = new Intent();
                            data_intent
                                    .setAction(BROADCAST_PLAYLIST_EXPANDED);
                            data_intent.addCategory(Intent.CATEGORY_DEFAULT);

                            currentPlaylist = expanded;
                            data_intent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);

                            broadcastManager.a(data_intent);
                        }
                        // Saving runs after the expanded broadcast, so SAVED or ERROR_SAVING then
                        // overwrites EXPANDED in preferences.
                        if (save_after_expanding) {
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlist_id);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlist_id);
                }
            } else if (ACTION_SAVE.equals(action)) {
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // savePlaylist sets SAVING again when its inputs are valid, and sets ERROR_SAVING
                // when they are not.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand - do nothing
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Cancel is handled here because onStartCommand runs at once on the main thread, while
            // onHandleIntent would only reach this intent after the queued work; super still
            // enqueues it, where it hits the empty branch.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service leads to onDestroy, which also cancels any loader or
                // expander that is still started or running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
