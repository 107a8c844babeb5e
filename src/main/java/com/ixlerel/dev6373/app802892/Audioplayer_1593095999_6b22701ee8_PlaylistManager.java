/*
 * Runs playlist loading, expansion and saving one request at a time on the IntentService worker
 * thread, choosing the job from the intent action and reporting each outcome through local
 * broadcasts. Every step records a PlaylistStatus both in a volatile field and in shared
 * preferences, so the static helpers such as isLoading can answer clients without binding to the
 * service. A loaded or expanded playlist is handed to AudioService and kept in the static
 * currentPlaylist, which expansion and saving later read, so a load or setCurrentPlaylist must
 * come before either. Cancel intents are acted on in onStartCommand on the main thread, flagging
 * the running loader or expander and stopping the service.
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

public class Audioplayer_1593095999_6b22701ee8_PlaylistManager extends IntentService {

    /**
     * Shared prefix for every action and broadcast name below and, without its trailing dot, for
     * the shared-preferences file name.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6b22701ee8.PlaylistManager.";
    }

    private static final String EXTRA_PREFIX = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.";

    private static final String LOAD_PLAYLIST = getActionPrefix() + "action.LOAD";
    private static final String SAVE_PLAYLIST = getActionPrefix() + "action.SAVE";
    private static final String EXPAND_PLAYLIST = getActionPrefix() + "action.EXPAND";
    private static final String CANCEL_PLAYLIST = getActionPrefix() + "action.CANCEL";

    private static final String PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    private static final String PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    private static final String ERROR = getActionPrefix() + "broadcast.ERROR";

    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_MAX_AGE = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    /**
     * Drops the last character of the prefix, its trailing dot, so the preferences file is named
     * after the prefix alone.
     */
    private static final String PREFERENCES_NAME = getActionPrefix().substring(0, getActionPrefix().length() - 1);
    private static final String PREFERENCES_KEY_STATUS = "STATUS";

    /**
     * Builds a load request with a max age of 0, which turns off the staleness test in
     * loadPlaylist, so any readable file is accepted whatever its timestamp.
     */
    static Intent newLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(LOAD_PLAYLIST, null, context,
                Audioplayer_1593095999_6b22701ee8_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_MAX_AGE, 0L);
        return intent;
    }

    /**
     * Playlist shared between the service and its clients.
     */
    private static Playlist currentPlaylist;

    /**
     * Written by setStatus on the worker thread and read in onDestroy on the main thread, hence
     * volatile; the loader, expander and cancel flag below are likewise touched by onStartCommand
     * while a job may be running.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader playlistStore;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Set by a cancel request and never cleared in this class, so any later load or expand handled
     * by this instance reports a cancelled status.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1593095999_6b22701ee8_PlaylistManager() {
        super("Audioplayer_1593095999_6b22701ee8_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent reaches onHandleIntent, so every broadcast path can use it
        // without a null check.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (LOAD_PLAYLIST.equals(action)) {
                Playlist playlist = null;
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // The default of 86400000 ms, one day, applies only when the extra is missing;
                // newLoadIntent always puts 0, which disables the age check.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE,
                        86400000L);

                // A null or empty name fails at once with ERROR_LOADING and an error broadcast,
                // without creating a loader.
                if ((fileName != null) && !"".equals(fileName)) {
                    playlist = loadPlaylist(fileName, maxAgeMillisecs);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }

                // Checked after the blocking load, so a cancel received meanwhile discards any
                // playlist that was built and reports CANCELLED_LOADING.
                if (cancelled || (playlistStore != null && playlistStore.isCancelled())
                        || (playlistExpander != null && playlistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                    return;
                }

                if (playlist != null) {
                    // AudioService gets the loaded playlist here, after the cancel check and
                    // before currentPlaylist is set.
                    AudioService.setPlaylist(playlist);
                    if (playlist != null) {
                        final Intent localIntent = new Intent();
                        localIntent.setAction(PLAYLIST_LOADED);
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before sendBroadcast, so receivers of PLAYLIST_LOADED that call
                        // getCurrentPlaylist see the new playlist.
                        currentPlaylist = playlist;
                        localIntent.putExtra(EXTRA_FILENAME, fileName);
                        localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(localIntent);
                    }
                } else {
                    final Intent localIntent = new Intent();
                    localIntent.setAction(PLAYLIST_NOT_LOADED);
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // This carries the status left by loadPlaylist: STALE, NOT_FOUND or
                    // ERROR_LOADING, including when the loader reported an error without
                    // throwing.
                    localIntent.putExtra(EXTRA_STATUS, status.name());
                    localIntent.putExtra(EXTRA_FILENAME, fileName);
                    broadcastManager.sendBroadcast(localIntent);
                }
            }

            else if (EXPAND_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                String playlistId = null;
                // A local snapshot of the static, so an assignment to currentPlaylist during the
                // expansion does not change which playlist is expanded or which id is reported.
                Playlist currentPlaylist = Audioplayer_1593095999_6b22701ee8_PlaylistManager.currentPlaylist;
                if (currentPlaylist != null) {
                    playlistId = currentPlaylist.id;

                    // All four resource ids must be supplied: a missing extra leaves 0, and
                    // getStringArray then throws Resources.NotFoundException rather than returning
                    // an empty array.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the flag and a name that is not empty; a null name still passes
                    // here and savePlaylist turns it into ERROR_SAVING, while an empty name never
                    // saves, whatever the flag.
                    final boolean saveAfterExpanding = !"".equals(fileName)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    } else if (currentPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // A new expander per request, kept in the field so onStartCommand and
                            // onDestroy can cancel it while expand runs.
                            playlistExpander = new Playlist.PlaylistExpander(
                                    currentPlaylist.id, currentPlaylist.name);
                            if (playlistExpander != null) {
                                String[] callbacks = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                // The expander starts from the current playlist's id and name, and
                                // these four defaults are copied onto it before expand runs.
                                playlistExpander.icon = currentPlaylist.icon;
                                playlistExpander.defaultAlbumArt = currentPlaylist.defaultAlbumArt;
                                playlistExpander.defaultDescription = currentPlaylist.defaultDescription;
                                playlistExpander.defaultTrackType = currentPlaylist.defaultTrackType;
                                playlist = playlistExpander.expand(callbacks, titles,
                                        descriptions, trackTypes).toPlaylist();
                            }
                        }
                    }

                    // A cancel during expand discards the result and sends CANCELLED_EXPANDING
                    // with the snapshot's id.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }

                    if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist. The static is replaced
                        // with it only afterwards.
                        AudioService.setExpanded(playlist);
                        if (playlist != null) {
                            final Intent localIntent = new Intent();
                            localIntent.setAction(PLAYLIST_EXPANDED);
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast, so PLAYLIST_EXPANDED receivers and a
                            // following SAVE request see the expanded playlist.
                            Audioplayer_1593095999_6b22701ee8_PlaylistManager.currentPlaylist = playlist;
                            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(localIntent);
                        }
                        // Runs on the same worker thread after the broadcast, so a failed save
                        // produces a separate ERROR broadcast that follows PLAYLIST_EXPANDED.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist there is nothing to expand, so the error carries
                    // neither a file name nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }

            else if (SAVE_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever the static currentPlaylist holds; if nothing was loaded, expanded
                // or set, savePlaylist reports ERROR_SAVING.
                savePlaylist(currentPlaylist, fileName);
            }

            else if (CANCEL_PLAYLIST.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    // Cancel requests are handled right away instead of being queued behind running work.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // The loader is cancelled by setting its state directly and the expander through
            // cancel(); the isCancelled checks in loadPlaylist and onHandleIntent then pick this
            // up.
            if (CANCEL_PLAYLIST.equals(action)) {
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = Playlist.PlaylistLoader.State.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        // The cancel intent is still passed to the superclass, which queues it like any other
        // intent.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A loader busy saving is not cancelled here, only one that is pending or running a load;
        // the expander is cancelled whatever the status.
        if (status != PlaylistStatus.SAVING) {
            if (playlistStore != null
                    && (playlistStore.isPending() || playlistStore.isRunning())) {
                playlistStore.state = Playlist.PlaylistLoader.State.CANCELLED;
            }
        }
        if (playlistExpander != null
                && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Loads a playlist from the given file.
     *
     * @param fileName
     *            the filename the playlist is stored in.
     * @param maxAgeMillisecs
     *            Max age, in milliseconds, of the playlist file. If this
     *            parameter is less than or equal to 0, the maximum age check is
     *            disabled.
     * @return The loaded playlist, or <code>null</code> if playlist couldn't be loaded, was too
     *         old or the loading process has been cancelled.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
        Playlist playlist = null;
        playlistStore = new Playlist.PlaylistLoader();
        if (playlistStore != null) {
            try
            {
                // Taken before load, so time spent loading does not count toward the age.
                long now = System.currentTimeMillis();
                playlistStore.load(this, fileName);

                // If the loader was cancelled the status stays LOADING and null is returned,
                // leaving onHandleIntent to report the cancel; an error flagged without an
                // exception becomes ERROR_LOADING.
                if (!playlistStore.isCancelled() && !playlistStore.hasError()) {
                    long age = now - playlistStore.timestamp;
                    // With maxAgeMillisecs 86400000, a timestamp 90000000 ms before now gives age
                    // 90000000, which exceeds it, so the status is STALE and null is returned; a
                    // future timestamp gives a negative age and is also STALE; with
                    // maxAgeMillisecs 0 neither test applies.
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistStore.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (!playlistStore.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnf) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String fileName) {
        // Rejects a null playlist or a null or empty name with ERROR_SAVING and an error broadcast
        // before touching any file.
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Replaces playlistStore, so a cancel arriving during the save acts on this saving loader
        // rather than an earlier one.
        playlistStore = new Playlist.PlaylistLoader(playlist);
        if (playlistStore != null) {
            try {
                playlistStore.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(fileName);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(fileName, null);
            }
        }
    }

    /**
     * Updates the current status in memory and in the shared preferences, so
     * upcoming service clients that check the status are prepared.
     *
     * @param newStatus
     *            the status to set.
     */
    private void setStatus(PlaylistStatus newStatus) {
        // Called only from the worker-thread paths, so the blocking preference write in
        // writeStatus does not stall the main thread, and readStatus sees each transition once
        // this returns.
        status = newStatus;
        writeStatus(PREFERENCES_KEY_STATUS, newStatus);
    }

    private void broadcastError(String fileName, String playlistId) {
        final Intent localIntent = new Intent();
        localIntent.setAction(ERROR);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status name set just before, so receivers can tell which step failed; the
        // file name and id are added only when known.
        localIntent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            localIntent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(localIntent);
    }

    private void broadcastPlaylistSaved(String fileName) {
        final Intent localIntent = new Intent();
        localIntent.setAction(PLAYLIST_SAVED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(localIntent);
    }

    private void writeStatus(String key, PlaylistStatus status) {
        // Mode 0 is Context.MODE_PRIVATE, so the status file belongs to this app alone.
        SharedPreferences settings = getSharedPreferences(PREFERENCES_NAME, 0);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit blocks until the value is written, unlike apply, so a client reading
                // right after a transition gets the new status.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status was ever written; otherwise the stored name must match a
     * PlaylistStatus constant, because valueOf throws IllegalArgumentException for any other
     * string.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = wrapper.getSharedPreferences(PREFERENCES_NAME, 0);
        if (settings != null && settings.contains(PREFERENCES_KEY_STATUS)) {
            status = PlaylistStatus.valueOf(settings.getString(PREFERENCES_KEY_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isLoading(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        // EXPANDING counts as loading as well.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        // Reads the persisted status, so it reflects the last setStatus even after the service has
        // stopped; SAVED and ERROR_SAVING count as finished.
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Replaces the shared playlist directly; the next EXPAND or SAVE request works on whatever is
     * stored here.
     */
    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
}
