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
 * IntentService runs onHandleIntent for one intent at a time on a worker thread. The status is
 * also kept in SharedPreferences so the static checks below can read it without a service
 * instance.
 */
public class Audioplayer_1593095999_37151d8bfb_PlaylistManager extends IntentService {

    private static final String ACTION_PREFIX = "com.ixlerel.dev6373.app802892." +
            "Audioplayer_1593095999_37151d8bfb" + ".PlaylistManager.";

    private static final String EXTRA_PREFIX = "com.ixlerel.dev6373.app802892." +
            "PlaylistManager.extra.";

    private static final String SP_KEY_STATUS = "STATUS";

    static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    /**
     * Broadcast actions get their own prefix, so they never equal the command actions built from
     * ACTION_PREFIX.
     */
    private static final String ACTION_PREFIX_B = "com.ixlerel.dev6373.app802892." +
            "Audioplayer_1593095999_37151d8bfb" + ".PlaylistManager.broadcast.";

    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX_B + "PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX_B + "PLAYLIST_SAVED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX_B + "PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX_B + "PLAYLIST_EXPANDED";
    private static final String ACTION_ERROR = ACTION_PREFIX_B + "ERROR";

    /**
     * Static, so it outlives each service instance and is shared with getLoadedPlaylist. SAVE and
     * EXPAND both read from it.
     */
    private static Playlist loadedPlaylist;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent runs on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Nothing in this class sets it back to false, so every later LOAD or EXPAND handled by this
     * instance also reports cancellation.
     */
    private volatile boolean cancelled;

    /**
     * Creates a PlaylistManager intent.
     *
     * @param  context  content context.
     * @param  filename  filename of the playlist to be loaded.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent(
                ACTION_LOAD,
                null,
                context,
                Audioplayer_1593095999_37151d8bfb_PlaylistManager.class
        );
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the staleness check in loadPlaylist. Without this extra,
        // onHandleIntent would apply its one-day default.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Loads a playlist descriptor from a file synchronously.
     *
     * @param  filename filename of the playlist to be loaded.
     * @param  maxAgeMilliseconds threshold for playlist age.
     * @return Playlist object or null for errors, including stale descriptors.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMilliseconds) {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return playlist;
        }

        PlaylistStatus loaderStatus;
        try {
            // The time is taken before loading, so age is measured against the request time. A
            // loadedAt later than now gives a negative age, which counts as stale.
            final long now = System.currentTimeMillis();
            loader.load(this, filename);
            if (!loader.isFinished() && !loader.hasFailed()) {
                // Descriptor was loaded. Compare before building a Playlist.
                final long age = now - loader.loadedAt;
                // A max age of 0 or less skips the check. With 86400000 and an age of 90000000,
                // the descriptor is STALE.
                if (maxAgeMilliseconds > 0L &&
                        (age < 0 || age > maxAgeMilliseconds)) {
                    // leave playlist null, set status
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }
                // Build descriptor and set status
                playlist = loader.build(this);
                setStatus(PlaylistStatus.FRESH);
            } else if (!loader.isFinished()) {
                // The loader failed without an exception.
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
            // If the loader reports finished (cancelled), this returns null without setting a
            // status, and the caller reports the cancellation.
            return playlist;
        } catch (final FileNotFoundException e) {
            // FileNotFoundException is an IOException, so it has to be caught first to keep
            // NOT_FOUND apart from ERROR_LOADING.
            loaderStatus = PlaylistStatus.NOT_FOUND;
        } catch (final IOException e) {
            e.printStackTrace();
            loaderStatus = PlaylistStatus.ERROR_LOADING;
        }
        // save status
        setStatus(loaderStatus);
        return playlist;
    }

    static void setLoadedPlaylist(final Playlist data) {
        loadedPlaylist = data;
    }

    /**
     * Returns the common prefix of this service's action names.
     */
    public static String getNamePrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Saves a playlist descriptor to a file synchronously.
     *
     * @param  playlist  Playlist object to be saved.
     * @param  filename  filename of the playlist to be saved.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        // A null or empty argument gives ERROR_SAVING. The error broadcast then carries the
        // filename as it is, which may be null.
        if (playlist == null ||
                    filename == null ||
                    "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // SAVING is set before writing, so isSavingOrExpanding reports it and onDestroy leaves the
        // loader running.
        setStatus(PlaylistStatus.SAVING);
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }

        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (final IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }


    /**
     * Checks if expanding task is running.
     * @return true if expanding is running.
     */
    static boolean isExpanding(final ContextWrapper context) {
        // This reads the persisted status, so it reflects the latest operation of any instance,
        // even after the service has stopped.
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * Checks if loading or expanding is running.
     * @return true if loading or expanding is running.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING);
    }


    /**
     * Checks if saving or expanding is running.
     * @param context object needed to access shared preferences.
     * @return true if saving or expanding is running.
     */
    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING);
    }

    /**
     * Checks the status of the latest operation.
     *
     * @param proxy object needed to access shared preferences.
     * @return status of the latest operation.
     */
    static PlaylistStatus readStatus(final ContextWrapper proxy) {
        // UNKNOWN is returned when nothing has been stored yet. valueOf throws if the stored text
        // is not a PlaylistStatus name.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp;
        // The preferences file name must match the one used in saveStatus.
        if ((sp = proxy.getSharedPreferences(
                "com.ixlerel.dev6373.app802892." +
                "Audioplayer_1593095999_37151d8bfb" + ".PlaylistManager",
                Context.MODE_PRIVATE
        )) != null) {
            if (sp.contains(SP_KEY_STATUS)) {
                status = PlaylistStatus.valueOf(sp.getString(SP_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * Constructs the PlaylistManager object.
     */
    public Audioplayer_1593095999_37151d8bfb_PlaylistManager() {
        // The name passed to super names the worker thread.
        super("Audioplayer_1593095999_37151d8bfb_PlaylistManager");
    }

    /**
     * Sets the current status and saves it in SharedPreferences.
     *
     * @param newStatus status data to be saved.
     */
    private void setStatus(final PlaylistStatus newStatus) {
        // The field feeds the status extra in broadcasts, and the preference feeds the static
        // readers, so both must change together.
        status = newStatus;
        saveStatus(SP_KEY_STATUS, newStatus);
    }

    /**
     * Broadcasts a complete notification.
     */
    private void broadcastPlaylistSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.a(intent);
    }

    /**
     * Saves the passed status value in SharedPreferences under the passed key.
     *
     * @param key SharedPreferences key.
     * @param value status data to be saved.
     */
    private void saveStatus(final String key, final PlaylistStatus value) {
        final Context proxy = this;
        SharedPreferences sp;
        if ((sp = proxy.getSharedPreferences(
                "com.ixlerel.dev6373.app802892." +
                "Audioplayer_1593095999_37151d8bfb" + ".PlaylistManager",
                Context.MODE_PRIVATE
        )) != null) {
            SharedPreferences.Editor editor;
            if ((editor = sp.edit()) != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so the status is persisted before the next step
                // runs.
                editor.commit();
            }
        }
    }

    /**
     * Sends the latest error using the current PlaylistStatus as error code.
     */
    private void broadcastError(final String filename,
                                final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The error code is whatever status was set just before this call, so callers set the
        // status first.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.a(intent);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // initialize objects
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // cancel the current load if there is one
        if (status != PlaylistStatus.SAVING && loader != null &&
                (loader.isRunning() || loader.isPending()))  {
            loader.state = Playlist.PlaylistLoader.State.CANCELLED;
        }
        if (expander != null &&
                (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Overriding onHandleIntent() on a background thread.
     *
     * @param intent parameters for the command.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // LOADING is persisted first so isLoadingOrExpanding sees it while the load runs.
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // defaults to one day
            final long maxAgeMilliseconds = intent.getLongExtra(
                    EXTRA_MAX_AGE_MILLISECS, 86400000L
            );
            Playlist playlist = null;
            if (filename == null || "".equals(filename)) {
                // data errors
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            } else {
                // loading call
                playlist = loadPlaylist(filename, maxAgeMilliseconds);

                // check for cancellation:
                if (cancelled || (loader != null && loader.isFinished()) ||
                        (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (playlist != null) {
                    // AudioService is notified after the cancellation check and before any
                    // broadcast.
                    AudioService.onPlaylistLoaded(playlist);
                    broadcastLoadedPlaylist(playlist, filename);
                } else {
                    broadcastPlaylistNotLoaded(filename);
                }
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // A local copy keeps the same base playlist for the whole expansion even if
            // loadedPlaylist is replaced meanwhile.
            final Playlist basePlaylist = loadedPlaylist;
            if (basePlaylist == null) {
                // data errors
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            final String basePlaylistId = basePlaylist.playlistId;
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // An empty filename disables saving here. A null filename passes this check, and
            // savePlaylist then rejects it with ERROR_SAVING.
            final boolean storeAfterExpansion = (!("".equals(filename))) &&
                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            Playlist expandedPlaylist = null;
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, basePlaylistId);
                return;
            } else {
                // expanding call
                final Resources resources = getResources();
                if (resources != null) {
                    if ((expander = new Playlist.PlaylistExpander(
                            basePlaylist.playlistId, basePlaylist.title
                    )) != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            // copy base playlist helper attributes to be used by the expander
                            expander.baseUrl = basePlaylist.baseUrl;
                            expander.baseDir = basePlaylist.baseDir;
                            expander.category = basePlaylist.category;
                            expander.flags = basePlaylist.flags;
                            // produce new playlist by merging the base one and the resources
                            expandedPlaylist = expander
                                        .expandWith(files, titles, descriptions, trackTypes)
                                        .finish();
                    }
                }
            }

            // check for cancellation:
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, basePlaylistId);
                return;
            }

            if (expandedPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);

                AudioService.onPlaylistExpanded(expandedPlaylist);

                // The broadcast stores the expanded playlist in loadedPlaylist, so a later SAVE
                // writes the expanded version.
                broadcastExpandedPlaylist(expandedPlaylist);
                if (storeAfterExpansion) {
                    savePlaylist(expandedPlaylist, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, basePlaylistId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // This saves the shared loadedPlaylist. If nothing has been loaded, savePlaylist
            // reports ERROR_SAVING.
            savePlaylist(loadedPlaylist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // cancel requests are handled in onStartCommand()
        }
    }

    /**
     * Overriding onStartCommand() to evaluate cancel requests.
     *
     * @param intent parameters for the command.
     * @param flags additional flags for the command.
     * @param startId starting id for the command.
     * @return specifies what should happen if the Service is killed by the system.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // This runs on the main thread as soon as the intent arrives, so a cancel takes effect
        // without waiting behind the job in progress.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.State.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service also runs onDestroy, which cancels anything still running
                // or pending.
                stopSelf();
            }
        }
        // super still queues every intent, including CANCEL, which onHandleIntent then ignores.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Broadcast the loaded playlist.
     *
     * @param playlist loaded playlist.
     * @param filename filename of the playlist.
     */
    private void broadcastLoadedPlaylist(final Playlist playlist, final String filename) {
        if (playlist != null) {
            final Intent intent = new Intent();
            intent.setAction(ACTION_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // loadedPlaylist changes here only when a load succeeded and was not cancelled.
            loadedPlaylist = playlist; // store the loaded playlist
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.playlistId);
            localBroadcastManager.a(intent);
        }
    }

    /**
     * Broadcast the expanded playlist.
     *
     * @param playlist expanded playlist.
     */
    private void broadcastExpandedPlaylist(final Playlist playlist) {
        if (playlist != null) {
            final Intent intent = new Intent();
            intent.setAction(ACTION_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            loadedPlaylist = playlist; // store the expanded playlist
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.playlistId);
            localBroadcastManager.a(intent);
        }
    }

    /**
     * Broadcast the failure to load a playlist.
     *
     * @param filename filename of the playlist.
     */
    private void broadcastPlaylistNotLoaded(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is STALE, NOT_FOUND or ERROR_LOADING.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.a(intent);
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

}
