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
 * This service manages loading, expanding and saving playlists.
 */
public class Audioplayer_1593095999_d6a17fbc66_PlaylistManager extends IntentService {
    private static final String ACTION_PREFIX = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_d6a17fbc66.PlaylistManager.";
    private static final String PREFS_NAME = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_d6a17fbc66.PlaylistManager";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    // Extras use a shorter prefix than actions and broadcasts.
    private static final String EXTRA_PREFIX = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String PREF_STATUS = "STATUS";
    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms. Used only when a load intent carries no
     * max-age extra.
     */
    private static final long DEFAULT_MAX_FILE_AGE = 86400000L;  // One day

    private LocalBroadcastManager broadcaster;
    /**
     * Volatile because the worker thread writes it and onDestroy reads it on the main thread.
     * setStatus also mirrors it to shared preferences for the static getters.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;  // Status of the loader/expander/saver
    private volatile Playlist.PlaylistLoader fileLoader;  // Used for loading or saving
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Static, so the playlist outlives this service instance and is shared with
     * getLoadedPlaylist/setLoadedPlaylist callers.
     */
    private static Playlist loadedPlaylist;  // The loaded/expanded/saved playlist (see PlaylistLoader/PlaylistExpander)
    /**
     * Set on the main thread in onStartCommand and read by the worker thread in onHandleIntent.
     */
    private volatile boolean cancelled;

    public Audioplayer_1593095999_d6a17fbc66_PlaylistManager() {
        super("Audioplayer_1593095999_d6a17fbc66_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader is left running. Only a pending or running load is marked
        // cancelled.
        if (status != PlaylistStatus.SAVING) {
            // If loading:  Set file loader to cancelled.
            if (fileLoader != null && (fileLoader.isPending() || fileLoader.isRunning())) {
                fileLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
            }
        }
        // If expanding:  Set expander to cancelled.
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued. A cancel has to act here, because
        // onHandleIntent would reach it only after the current job finished.
        if (intent != null) {
            final String action = intent.getAction();
            // If intent has an action specified, check for cancel.
            if (ACTION_CANCEL.equals(action)) {
                // When cancelled, set file/expander to cancelled and stop service.
                cancelled = true;
                if (fileLoader != null)
                    fileLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
                if (expander != null)
                    expander.cancel();
                // The cancel intent is still passed to super below and queued, where
                // onHandleIntent ignores it.
                stopSelf();
            }
        }
        // Pass the intent on to IntentService, which calls onHandleIntent()
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Get Max file_age for being considered fresh.
                long maxFileAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_FILE_AGE);
                if (filename != null && !"".equals(filename)) {
                    // Load the playlist file.
                    Playlist newPlaylist = loadPlaylist(filename, maxFileAgeMillis);
                    // If loader and expander haven't been cancelled, broadcast
                    // playlist if it's not null, otherwise broadcast error.
                    if (!cancelled && (fileLoader == null || !fileLoader.isCancelled())
                            && (expander == null || !expander.isCancelled())) {
                        if (newPlaylist != null) {
                            // AudioService is told only about fresh loads that were not cancelled.
                            AudioService.onPlaylistLoaded(newPlaylist);
                            if (newPlaylist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Save loaded playlist.
                                loadedPlaylist = newPlaylist;
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                                broadcaster.sendBroadcast(broadcastIntent);
                            }
                        } else {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Broadcast and save status and filename
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcaster.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // Set status error
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // A null or empty filename never reaches loadPlaylist.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                String playlistId = null;
                // The static field is read once, so a concurrent setLoadedPlaylist cannot switch
                // playlists partway through.
                Playlist newPlaylist = null, playlist = loadedPlaylist;
                if (playlist != null) {
                    playlistId = playlist.id;
                    // Expand loaded playlist...
                    final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename disables saving. A null filename passes here, and
                    // savePlaylist then reports ERROR_SAVING.
                    final boolean saveOnFinish = !"".equals(filename) && intent.getBooleanExtra(
                            EXTRA_SAVE_AFTER_EXPANDING, false);

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                    } else if (playlist != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            // Expand loaded playlist.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null) {
                                final String[] fileNames = res.getStringArray(filesId);
                                final String[] titles = res.getStringArray(titlesId);
                                final String[] descriptions = res.getStringArray(descriptionsId);
                                final String[] trackTypes = res.getStringArray(trackTypesId);

                                // The loaded playlist's defaults are copied so the expanded tracks
                                // inherit them.
                                expander.defaultArtist = playlist.defaultArtist;
                                expander.defaultImage = playlist.defaultImage;
                                expander.defaultAlbum = playlist.defaultAlbum;
                                expander.defaultYear = playlist.defaultYear;

                                newPlaylist = expander.expand(fileNames, titles, descriptions, trackTypes)
                                        .getPlaylist();
                            }
                        }
                    }

                    // Cancellation is read from the expander after expand() has returned.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Cancellation before expanding has already been broadcast.
                    } else if ((expander == null || !expander.isCancelled())) {
                        if (newPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // Inform the audio service of the expanded playlist.
                            AudioService.onPlaylistExpanded(newPlaylist);
                            // Broadcast expanded playlist.
                            if (newPlaylist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Save loaded playlist.
                                loadedPlaylist = newPlaylist;
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                                broadcaster.sendBroadcast(broadcastIntent);
                            }
                            // Saving happens after the EXPANDED broadcast, so receivers get
                            // EXPANDED before SAVED.
                            if (saveOnFinish) {
                                savePlaylist(newPlaylist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever loadedPlaylist holds now, including a playlist set through
                // setLoadedPlaylist.
                setStatus(PlaylistStatus.SAVING);
                // Save playlist...
                savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand()
            }
        }
    }

    /**
     * Create an intent that loads a playlist regardless of its age.
     * @param context  Context used to address the service.
     * @param filename  Filename to load.
     * @return  The load intent.
     */
    static Intent newLoadIntent(Context context, String filename) {
        // An explicit intent aimed at this service class.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1593095999_d6a17fbc66_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // 0 turns off the age check in loadPlaylist, so the file loads however old it is.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Load a playlist.
     * @param filename  Filename to load.
     * @param maxFileAgeMillis  Max file age before considered stale.
     * @return  Playlist loaded or null.
     */
    private Playlist loadPlaylist(final String filename, final long maxFileAgeMillis) {
        Playlist.PlaylistLoader loader;
        Playlist playlist = null;

        // Published to the field before load() so a cancel or onDestroy can reach it while the
        // load runs.
        fileLoader = loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Time is taken before loading, so the time spent loading does not add to the
                // file's age.
                final long currentMillis = System.currentTimeMillis();
                // Load the playlist specified and set the status
                // if it wasn't cancelled.
                loader.load(this, filename);
                if (loader.isCancelled() || loader.hasFailed()) {
                    // Loading was cancelled or failed - leave playlist null
                    // A failure, unlike a cancel, sets ERROR_LOADING.
                    if (!loader.isCancelled())
                        setStatus(PlaylistStatus.ERROR_LOADING);
                } else {
                    // Example: a file written 2 h earlier gives 7,200,000 ms, which is ≤
                    // 86,400,000, so it is fresh. A timestamp later than currentMillis gives a
                    // negative age, which counts as stale unless the check is off.
                    final long fileAge = currentMillis - loader.fileTimestamp;
                    if (maxFileAgeMillis <= 0 || (fileAge >= 0 && fileAge <= maxFileAgeMillis)) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        // A stale file leaves the playlist null, so the caller broadcasts
                        // NOT_LOADED with STALE.
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Returns the status of the manager as saved in the shared preferences.
     * @param context   A ContextWrapper object.
     * @return  PlaylistStatus
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Read from preferences on every call, so it works from any context without a running
        // service instance.
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            // valueOf throws IllegalArgumentException if the stored string is not a constant name.
            // An absent key yields UNKNOWN.
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Alias of ACTION_PREFIX, used to define action names.
     * @return  The ACTION_PREFIX prefix.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Set the currently loaded playlist.
     * @param playlist  The playlist to set as loaded.
     */
    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * Get the currently loaded playlist.
     * @return  The Playlist object currently loaded.
     */
    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Returns true if the playlist manager is currently expanding a playlist.
     * @param context   A ContextWrapper object.
     * @return  True or false.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns true if the playlist manager is currently expanding or loading a playlist.
     * @param context   A ContextWrapper object.
     * @return  True or false.
     */
    static boolean isLoading(ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        // EXPANDING also counts as loading.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns true if the playlist manager is currently saving or expanding a playlist.
     * @param context    A ContextWrapper object.
     * @return  True or false.
     */
    static boolean isSaving(ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        // EXPANDING counts as saving, because an expand may end in savePlaylist.
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Save a playlist.
     * @param playlist  Playlist to save.
     * @param filename  Filename to save it as.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        // With a null playlist or a null or empty filename nothing is written. ERROR_SAVING is
        // broadcast with the filename, which may be null.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Replaces fileLoader, so a cancel or onDestroy now targets this saver.
            fileLoader = new Playlist.PlaylistLoader(playlist);
            if (fileLoader != null) {
                try {
                    fileLoader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }
    /**
     * Sets the new status, and saves status in shared preferences.
     * @param status    New Playlist status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // The field is updated first, then persisted. commit() writes synchronously, so getStatus
        // callers see the new value once this returns.
        saveStatus(PREF_STATUS, status);
    }

    /**
     * Broadcast the filename of a successfully saved playlist.
     * @param filename  Filename which was successfully saved.
     */
    private void broadcastPlaylistSaved(final String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        // LocalBroadcastManager delivers only to receivers inside this app's process.
        broadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * Save a status to preferences.
     * @param name   Preference key.
     * @param value  Status to store by its name.
     */
    private void saveStatus(String name, PlaylistStatus value) {
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(name, value.name());
                editor.commit();
            }
        }
    }

    /**
     * This method broadcasts the PlaylistStatus to indicate an error has occurred.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Broadcast the playlistStatus
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        // Broadcast the filename of whatever we were loading/saving
        if (filename != null)
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        // Broadcast the playlist's id
        if (playlistId != null)
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(broadcastIntent);
    }
}
