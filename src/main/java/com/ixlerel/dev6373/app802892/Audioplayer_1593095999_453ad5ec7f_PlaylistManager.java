/*
 * Runs playlist jobs (load, expand, save) one intent at a time on the IntentService worker thread.
 * Each outcome is reported as a local broadcast, and a status value is written to shared
 * preferences so other components can poll it through readStatus and the static is... checks. A
 * load reads a file through a PlaylistLoader, may reject it by age, and stores it in the static
 * currentPlaylist. An expand builds a new playlist from that current playlist plus four
 * string-array resources, and may then save it; a save writes currentPlaylist to a named file.
 * Cancel intents are handled in onStartCommand on the main thread, which sets volatile flags and
 * loader or expander state that the worker checks after each step.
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

public class Audioplayer_1593095999_453ad5ec7f_PlaylistManager extends IntentService {
    // Action: requests to this service (PlaylistManager.action.XXXX)
    private static final String ACTION_LOAD = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_453ad5ec7f.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_453ad5ec7f.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_453ad5ec7f.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_453ad5ec7f.PlaylistManager.action.CANCEL";

    // Broadcast result (PlaylistManager.broadcast.xxxx)
    public static final String PLAYLIST_LOADED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_453ad5ec7f.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String PLAYLIST_NOT_LOADED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_453ad5ec7f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String PLAYLIST_SAVED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_453ad5ec7f.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String PLAYLIST_EXPANDED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_453ad5ec7f.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String ERROR = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_453ad5ec7f.PlaylistManager.broadcast.ERROR";

    // Broadcast parameter extras (PlaylistManager.extra.xxxx)
    private static final String EXTRA_FILENAME = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS";

    /**
     * Set in onCreate and used by every broadcast, so no broadcast can be sent before onCreate has
     * run.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
     * them on the main thread to cancel the work in progress.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a cancel intent in onStartCommand; checked by the load branch after loading and by
     * the expand branch before building.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the last value that setStatus persisted, and its name is sent as EXTRA_STATUS in
     * error and not-loaded broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static so it outlives this service instance, which stops once its queue drains; it is
     * replaced by a successful load or expand, or by setCurrentPlaylist, and expand and save both
     * read it.
     */
    private static Playlist currentPlaylist;

    public static String getKeyPrefix() {
        return "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_453ad5ec7f.PlaylistManager.";
    }

    /**
     * The name passed to super is used for the worker thread that runs onHandleIntent.
     */
    public Audioplayer_1593095999_453ad5ec7f_PlaylistManager() {
        super(Audioplayer_1593095999_453ad5ec7f_PlaylistManager.class.getSimpleName());
    }

    /**
     * Gets a Playlist Loader intent.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        // An explicit intent for this service; the caller must still pass it to startService.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1593095999_453ad5ec7f_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 disables the age check.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns the loaded playlist, or null when the load was cancelled, failed, was stale or found
     * no file. Each case except cancellation sets a status, and the caller checks for cancellation
     * separately.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return null;
        }
        Playlist playlist = null;
        try {
            // Taken before the load starts, so the time spent reading the file does not count
            // toward the playlist's age.
            long now = System.currentTimeMillis();

            loader.load(this, filename);
            // It is possible we get cancelled while being loaded, but possible
            // we get here anyway.
            if (loader.isCancelled() || loader.isFailed()) {
                if (loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return null;
            }

            // Example: with maxAgeMillis 86,400,000 (one day) and a timestamp two days before now,
            // age is 172,800,000, which is larger, so the status is STALE and null is returned.
            long age = now - loader.timestamp;

            // Only accept a playlist of appropriate age. <0 = Invalid age = STALE.
            if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                setStatus(PlaylistStatus.STALE);
            } else {
                playlist = loader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
            }
            // On the STALE path playlist is still null here, so the caller sends
            // PLAYLIST_NOT_LOADED.
            return playlist;
        } catch (FileNotFoundException e) {
            // This catch must stay above the IOException one, since FileNotFoundException is a
            // subclass and would otherwise be reported as ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    /**
     * Gets the last persisted PlaylistStatus.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        // Returns UNKNOWN when nothing has been stored yet; valueOf throws
        // IllegalArgumentException if the stored name is not a PlaylistStatus constant.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Same preferences file as putStatus writes; mode 0 is Context.MODE_PRIVATE.
        SharedPreferences prefs = contextWrapper.getSharedPreferences("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_453ad5ec7f.PlaylistManager", 0);
        if (prefs != null && prefs.contains("STATUS")) {
            String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }

    /* package */ static void setCurrentPlaylist(final Playlist current) {
        currentPlaylist = current;
    }

    /**
     * Save the current playlist to file.
     *
     * @param currentPlaylist The playlist to save.
     * @param filename        The file to save to.
     */
    private void savePlaylist(Playlist currentPlaylist, String filename) {
        // A null or empty argument is reported as ERROR_SAVING, replacing the SAVING status that
        // the save branch set.
        if (currentPlaylist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
            return;
        }
        // SAVING is set before the loader field is replaced, so onDestroy leaves this save running
        // instead of cancelling it.
        setStatus(PlaylistStatus.SAVING);
        loader = new Playlist.PlaylistLoader(currentPlaylist);
        if (loader == null) {
            return;
        }
        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            sendSavedBroadcast(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save is never cancelled here; a pending or running load and any pending or running
        // expansion are cancelled before the service goes away.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // A null intent carries no action and is ignored.
        if (intent == null) {
            return;
        }

        boolean result = false;

        String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);

            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // 1000 × 60 × 60 × 24 = 86,400,000 ms. This default only applies when the extra is
            // absent, and createLoadIntent always puts 0, so loads started from it are never
            // stale.
            long oneDayMillis = 1000L * 60L * 60L * 24L;
            long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, oneDayMillis);

            // An empty or missing filename is reported as ERROR; the filename extra is left out
            // when it is null.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                sendErrorBroadcast(filename, null);
                return;
            }

            Playlist playlist = loadPlaylist(filename, maxAgeMillis);

            // Checked after the load returns because these flags change on the main thread; any
            // one of them wins, and even a loaded playlist is discarded.
            if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                sendErrorBroadcast(filename, null);
                return;
            }

            result = (playlist != null);
            if (result) {
                AudioService.onPlaylistLoaded(playlist);
                if (playlist != null) {
                    // currentPlaylist is set before sending because the broadcast carries only the
                    // filename and id, and receivers can read the playlist itself through
                    // getCurrentPlaylist.
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(PLAYLIST_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Broadcast the "playlist".
                    currentPlaylist = playlist;
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            } else {
                // Return a result.
                Intent broadcastIntent = new Intent();
                // The status tells receivers why, for example STALE, NOT_FOUND or ERROR_LOADING as
                // set by loadPlaylist.
                broadcastIntent.setAction(PLAYLIST_NOT_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(broadcastIntent);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            // Expand the base playlist with content read from
            // string array resources.

            Playlist playlist = null;
            // Read once into a local variable so that a concurrent setCurrentPlaylist cannot swap
            // the base partway through the expansion.
            Playlist base = currentPlaylist;
            boolean saveAfterExpanding = false;

            if (base == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendErrorBroadcast(null, null);
                return;
            }

            String baseId = base.id;

            // A missing extra yields 0, and Resources.getStringArray throws NotFoundException for
            // id 0, so callers must supply all four array ids.
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

            String expandedFilename = intent.getStringExtra(EXTRA_FILENAME);

            // A null filename passes this check, so saving can still be requested; savePlaylist
            // then reports ERROR_SAVING for it.
            if (!"".equals(expandedFilename)) {
                saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            }

            // A cancel that arrived before the build starts is reported without touching
            // resources.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                sendErrorBroadcast(null, base.id);
                return;
            } else if (base != null) {
                Resources resources = getResources();
                if (resources != null) {
                    // The new expander takes the base's id and title, then copies its description,
                    // created date, country code and version before the tracks are added.
                    expander = new Playlist.PlaylistExpander(base.id, base.title);
                    if (expander != null) {
                        String[] fileNamesToAdd = resources.getStringArray(filesResId);
                        String[] titlesToAdd = resources.getStringArray(titlesResId);
                        String[] descriptionsToAdd = resources.getStringArray(descriptionsResId);
                        String[] trackTypesToAdd = resources.getStringArray(trackTypesResId);
                        expander.description = base.description;
                        expander.createdDate = base.createdDate;
                        expander.countryCode = base.countryCode;
                        expander.version = base.version;

                        // Build the expanded playlist.
                        playlist = expander.addTracks(fileNamesToAdd,
                                titlesToAdd,
                                descriptionsToAdd,
                                trackTypesToAdd).build();
                    }
                }
            }

            // Checked after build because a cancel can arrive from the main thread while the
            // tracks are being added.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                sendErrorBroadcast(null, baseId);
            } else {
                // On success the order is: status EXPANDED, AudioService notified, currentPlaylist
                // replaced, PLAYLIST_EXPANDED sent, then an optional save that moves the status on
                // to SAVED or ERROR_SAVING and sends its own broadcast.
                if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(playlist);
                    if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                    if (saveAfterExpanding) {
                        savePlaylist(playlist, expandedFilename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, baseId);
                }
            }
        } else if (ACTION_SAVE.equals(action)) {
            // Set here so isSavingOrExpanding reports true at once; the playlist saved is whatever
            // currentPlaylist holds at this moment.
            setStatus(PlaylistStatus.SAVING);

            String savedFilename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(currentPlaylist, savedFilename);
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancelling is handled in onStartCommand.
        }

    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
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
                // Stopping the service triggers onDestroy, which also cancels a pending load or
                // expand; the cancel intent is still passed to super below, and if it is handled
                // it does nothing.
                stopSelf(); // cancel!
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Keeps the field and the persisted value in step; commit writes synchronously, so readStatus
     * in another component sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus("STATUS", status);
    }

    private void sendSavedBroadcast(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void putStatus(final String key, final PlaylistStatus value) {
        SharedPreferences prefs = this.getSharedPreferences("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_453ad5ec7f.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name()); // enums are strings
                editor.commit();
            }
        }
    }

    /**
     * @param filename   The filename, or null.
     * @param playlistId The playlist's id, or null.
     */
    private void sendErrorBroadcast(final String filename, final String playlistId) {
        // The status sent is the field's current value, so each caller sets the error status
        // before calling this.
        Intent broadcast = new Intent();
        broadcast.setAction(ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Null until a load, expand or setCurrentPlaylist has stored a playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    // The following checks read the persisted status.
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
}
