/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * Each phase is recorded as a PlaylistStatus, both in the volatile status field and in
 * SharedPreferences, so other components can poll it through readStatus, isLoading, isExpanding
 * and isSaving. Results go out as local broadcasts carrying the filename, the playlist id or the
 * status name. A successful load or expand also passes the playlist to AudioService and replaces
 * the static currentPlaylist. Expanding and saving both work from currentPlaylist, so a load (or
 * setCurrentPlaylist) must come first. Cancellation arrives through onStartCommand on the main
 * thread, which marks the in-flight PlaylistFile or Builder cancelled and stops the service.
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

public class Audioplayer_1593095999_c11f7b6439_PlaylistManager extends IntentService {

    /**
     * Set in onCreate, and every broadcast path uses it, so no handler may run before onCreate.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Written by a CANCEL request on the main thread and read by the worker thread, which is why
     * it is volatile.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the persisted status. Error and not-loaded broadcasts send its name, and onDestroy
     * checks it for SAVING.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Kept in a field so that onStartCommand and onDestroy can reach the file operation in
     * progress and mark it cancelled.
     */
    private volatile Playlist.PlaylistFile playlistFile;
    private volatile Playlist.Builder playlistBuilder;
    /**
     * Static, so it outlives a single service instance. The expand and save actions read it, and
     * successful loads and expansions replace it.
     */
    private static Playlist currentPlaylist;

    /**
     * readStatus and saveStatus must use this same preferences name and key, or status polling
     * sees only UNKNOWN.
     */
    static final String M_PREFS_NAME = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_c11f7b6439.PlaylistManager";
    static final String M_KEY_STATUS = "STATUS";

    /**
     * The prefix ends in a dot, so appending "action.LOAD" yields a dotted action name under the
     * prefix.
     */
    static final String M_PACKAGE_PREFIX = getPackagePrefix();
    static final String M_ACTION_LOAD_PLAYLIST = M_PACKAGE_PREFIX + "action.LOAD";
    static final String M_ACTION_EXPAND_PLAYLIST = M_PACKAGE_PREFIX + "action.EXPAND";
    static final String M_ACTION_SAVE_PLAYLIST = M_PACKAGE_PREFIX + "action.SAVE";
    static final String M_ACTION_CANCEL = M_PACKAGE_PREFIX + "action.CANCEL";
    /**
     * A value of 0 or below disables the staleness check in loadPlaylist. An intent without this
     * extra gets the one-day default.
     */
    private static final String M_EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String M_EXTRA_FILENAME = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME";
    private static final String M_EXTRA_FILES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID";
    private static final String M_EXTRA_TITLES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID";
    private static final String M_EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String M_EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String M_EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String M_EXTRA_PLAYLIST_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID";
    static final String M_EXTRA_STATUS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS";
    static final String M_BCAST_ERROR = M_PACKAGE_PREFIX + "broadcast.ERROR";
    static final String M_BCAST_PLAYLIST_LOADED = M_PACKAGE_PREFIX + "broadcast.PLAYLIST_LOADED";
    static final String M_BCAST_PLAYLIST_NOT_LOADED = M_PACKAGE_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    static final String M_BCAST_PLAYLIST_EXPANDED = M_PACKAGE_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    static final String M_BCAST_PLAYLIST_SAVED = M_PACKAGE_PREFIX + "broadcast.PLAYLIST_SAVED";

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, which fits in int arithmetic before it is widened to long.
     */
    private static final long M_DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000; // 1 Day

    /**
     * IntentService uses this name for its worker thread.
     */
    public Audioplayer_1593095999_c11f7b6439_PlaylistManager() {
        super("Audioplayer_1593095999_c11f7b6439_PlaylistManager");
    }

    /**
     * Returns UNKNOWN when the preferences are null or hold no status. A stored string that
     * matches no constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(M_PREFS_NAME, 0);
        if (prefs != null) {
            if (prefs.contains(M_KEY_STATUS)) {
                String str = prefs.getString(M_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(str);
            }
        }
        return status;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving, because an expand request can
     * end with a save.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Max age 0 makes loadPlaylist accept the file whatever its loadedAt time, since the stale
     * branch needs j > 0.
     */
    static Intent createLoadIntent(Context context, String str) {
        Intent intent = new Intent(M_ACTION_LOAD_PLAYLIST, null, context, Audioplayer_1593095999_c11f7b6439_PlaylistManager.class);
        intent.putExtra(M_EXTRA_FILENAME, str);
        intent.putExtra(M_EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Updates the in-memory field first, then persists it, so broadcasts sent next carry the new
     * status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(M_KEY_STATUS, status);
    }

    /**
     * Mode 0 is MODE_PRIVATE. commit writes synchronously, which blocks the worker thread rather
     * than the UI.
     */
    private void saveStatus(String str, PlaylistStatus playlistStatus) {
        SharedPreferences prefs = getSharedPreferences(M_PREFS_NAME, 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(str, playlistStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns null when the file is stale, missing, unreadable, cancelled or failed. For cancelled
     * loads the status stays as the caller set it, and a failed load sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String str, long j) {
        Playlist playlist = null;
        playlistFile = new Playlist.PlaylistFile();
        if (playlistFile != null) {
            try {
                // The clock is read before load, so the age is measured from the moment loading
                // began.
                long currentTimeMillis = System.currentTimeMillis();
                playlistFile.load(this, str);
                if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                    long j2 = currentTimeMillis - playlistFile.loadedAt;
                    // Example: with j = 86,400,000 and loadedAt two days ago, j2 = 172,800,000 >
                    // j, so the result is STALE and null. A negative j2, meaning loadedAt lies in
                    // the future, is also treated as stale.
                    if (j > 0 && (j2 < 0 || j2 > j)) {
                        // too old
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistFile.build(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (!playlistFile.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e2) {
                e2.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String str) {
        // A null or empty filename still reaches broadcastError. A null filename is then left out
        // of the error intent.
        if (playlist == null || str == null || "".equals(str)) {
            // abort
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(str, (String) null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Assigned to the shared field while status is SAVING, so onDestroy leaves this save
            // unmarked.
            playlistFile = new Playlist.PlaylistFile(playlist);
            if (playlistFile != null) {
                try {
                    playlistFile.save(this, str);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(str);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(str, (String) null);
                }
            }
        }
    }

    /**
     * Sends the current status name, so each caller must call setStatus before calling this. An
     * extra is added only when its argument is non-null.
     */
    private void broadcastError(String str, String str2) {
        Intent intent = new Intent();
        intent.setAction(M_BCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(M_EXTRA_STATUS, status.name());
        if (str != null) {
            intent.putExtra(M_EXTRA_FILENAME, str);
        }
        if (str2 != null) {
            intent.putExtra(M_EXTRA_PLAYLIST_ID, str2);
        }
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(M_BCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(M_EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        if (M_ACTION_LOAD_PLAYLIST.equals(action)) {
            // LOADING is set before validation, so isLoading reports true from the start of the
            // request.
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(M_EXTRA_FILENAME);
            final long maxAgeMillisecs = intent.getLongExtra(M_EXTRA_MAX_AGE_MILLISECS, M_DEFAULT_MAX_AGE_MILLISECS);
            if (filename == null || "".equals(filename)) {
                // Error
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, (String) null);
            } else {
                Playlist playlist = loadPlaylist(filename.toString(), maxAgeMillisecs);
                // This check runs before any result is published. It replaces whatever
                // loadPlaylist set, even FRESH, with CANCELLED_LOADING.
                if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (playlistBuilder != null && playlistBuilder.isCancelled())) {
                    // Cancelled
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, (String) null);
                    return;
                }

                // The status sent here is STALE, NOT_FOUND or ERROR_LOADING, as set by
                // loadPlaylist, so receivers can tell a stale file from a missing one.
                if (playlist == null) {
                    // Not loaded
                    Intent bcastIntent = new Intent();
                    bcastIntent.setAction(M_BCAST_PLAYLIST_NOT_LOADED);
                    bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    bcastIntent.putExtra(M_EXTRA_STATUS, status.name());
                    bcastIntent.putExtra(M_EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(bcastIntent);
                    return;
                }

                if (playlist != null) {
                    // AudioService is told only after the cancel check above.
                    AudioService.onPlaylistLoaded(playlist);
                    // Loaded, broadcast
                    Intent bcastIntent = new Intent();
                    bcastIntent.setAction(M_BCAST_PLAYLIST_LOADED);
                    bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    // currentPlaylist is replaced before the broadcast, so receivers that call
                    // getCurrentPlaylist see the new list.
                    currentPlaylist = playlist;
                    bcastIntent.putExtra(M_EXTRA_FILENAME, filename);
                    bcastIntent.putExtra(M_EXTRA_PLAYLIST_ID, playlist.playlistId);
                    broadcastManager.sendBroadcast(bcastIntent);
                }
            }
        } else if (M_ACTION_EXPAND_PLAYLIST.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            boolean persist = false;
            Playlist basePlaylist = currentPlaylist, activeList = null;
            String activePlaylistId = null, filename = null;
            // Expanding needs a playlist already in memory. Without one, the error broadcast
            // carries neither a filename nor an id.
            if (basePlaylist == null) {
                // Error, abort
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError((String) null, (String) null);
                return;
            } else {
                activePlaylistId = basePlaylist.playlistId;
                // Callers must supply all four string-array resource ids. The 0 default is not a
                // valid resource id.
                final int filesResId = intent.getIntExtra(M_EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(M_EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(M_EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(M_EXTRA_TRACK_TYPES_RES_ID, 0);
                filename = intent.getStringExtra(M_EXTRA_FILENAME);
                // Only an empty filename turns the save off. A missing (null) filename with the
                // flag set reaches savePlaylist, which reports ERROR_SAVING.
                persist = ("".equals(filename) ? false : intent.getBooleanExtra(M_EXTRA_SAVE_AFTER_EXPANDING, false));

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError((String) null, basePlaylist.playlistId);
                    return;
                } else if (basePlaylist != null) {
                    final Resources resources = getResources();
                    if (resources != null) {
                        playlistBuilder = new Playlist.Builder(basePlaylist.playlistId, basePlaylist.name);
                        if (playlistBuilder != null) {
                            String[] filesArray = resources.getStringArray(filesResId);
                            String[] titlesArray = resources.getStringArray(titlesResId);
                            String[] desArray = resources.getStringArray(descriptionsResId);
                            String[] typesArray = resources.getStringArray(trackTypesResId);

                            // The builder is seeded with the base playlist's track arrays before
                            // expand is applied to the four resource arrays.
                            playlistBuilder.paths = basePlaylist.paths;
                            playlistBuilder.titles = basePlaylist.titles;
                            playlistBuilder.descriptions = basePlaylist.descriptions;
                            playlistBuilder.trackTypes = basePlaylist.trackTypes;
                            activeList = playlistBuilder.expand(filesArray, titlesArray, desArray, typesArray).build();
                        }
                    }
                }
            }

            // user has cancelled playlist expanding
            if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError((String) null, activePlaylistId);
                return;
            }

            // A null result, for example when getResources returned null, ends in ERROR_EXPANDING
            // with the base playlist's id.
            if (activeList != null) {
                // Successfully completed
                setStatus(PlaylistStatus.EXPANDED);

                // Receives the expanded playlist, and runs before currentPlaylist is replaced.
                AudioService.onPlaylistExpanded(activeList);

                if (activeList != null) {
                    // Broadcast
                    Intent bcastIntent = new Intent();
                    bcastIntent.setAction(M_BCAST_PLAYLIST_EXPANDED);
                    bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    // As with loading, currentPlaylist changes before the broadcast goes out.
                    currentPlaylist = activeList;
                    bcastIntent.putExtra(M_EXTRA_PLAYLIST_ID, activeList.playlistId);
                    broadcastManager.sendBroadcast(bcastIntent);
                }

                // The save runs after the EXPANDED broadcast. savePlaylist then moves the status
                // through SAVING to SAVED or ERROR_SAVING and sends its own broadcast.
                if (persist) {
                    // Save the playlist to a file
                    if (activeList != null) {
                        savePlaylist(activeList, filename);
                    }
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError((String) null, activePlaylistId);
            }
        } else if (M_ACTION_SAVE_PLAYLIST.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            // A null currentPlaylist, or a missing or empty filename, ends as ERROR_SAVING.
            savePlaylist(currentPlaylist, intent.getStringExtra(M_EXTRA_FILENAME));
        } else if (M_ACTION_CANCEL.equals(action)) {
            // Handled in onStartCommand
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (M_ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (playlistFile != null) {
                    // The state is set directly, so the load or save loop sees the cancel through
                    // isCancelled.
                    playlistFile.state = Playlist.PlaylistFile.State.CANCELLED;
                }
                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }

                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null && (playlistFile.isRunning() || playlistFile.isDone())) {
                playlistFile.state = Playlist.PlaylistFile.State.CANCELLED;
            }
        }

        if (playlistBuilder != null && (playlistBuilder.isRunning() || playlistBuilder.isDone())) {
            playlistBuilder.cancel();
        }

        super.onDestroy();
    }


    public static String getPackagePrefix() {
        return "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_c11f7b6439.PlaylistManager.";
    }


}
