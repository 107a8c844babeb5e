/*
 * Runs playlist work on the IntentService worker thread, one intent at a time: load a playlist
 * file, expand the last playlist with tracks from string-array resources, save it, or cancel.
 * Results go to AudioService and out as local broadcasts. The newest loaded or expanded playlist
 * is kept in the static lastPlaylist, which EXPAND and SAVE read, so a LOAD or setLastPlaylist
 * must come before them. Each status change is written to private SharedPreferences through
 * updateStatus, so other components can poll it with readStatus and the isLoading, isExpanding and
 * isSaving helpers. A CANCEL intent is acted on in onStartCommand, which sets volatile flags that
 * the worker checks after loading and after expanding.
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

public class Audioplayer_1593095999_738fa4f684_PlaylistManager extends IntentService {

    // Actions
    private final static String ACTION_PM_LOAD = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_738fa4f684.PlaylistManager.action.LOAD";
    private final static String ACTION_PM_EXPAND = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_738fa4f684.PlaylistManager.action.EXPAND";
    private final static String ACTION_PM_SAVE = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_738fa4f684.PlaylistManager.action.SAVE";
    private final static String ACTION_PM_CANCEL = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_738fa4f684.PlaylistManager.action.CANCEL";

    // Intent extras
    private final static String PM_EXTRA_FILENAME = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME";
    private final static String PM_EXTRA_FILES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID";
    private final static String PM_EXTRA_TITLES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID";
    private final static String PM_EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private final static String PM_EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private final static String PM_EXTRA_PLAYLIST_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * With EXPAND, asks for the expanded playlist to be written to the FILENAME extra once it is
     * built.
     */
    private final static String PM_EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private final static String PM_EXTRA_STATUS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS";
    /**
     * A maximum file age in milliseconds for LOAD; when the extra is absent onHandleIntent uses
     * 86400000 (24 hours), and a value of 0 or less skips the age check.
     */
    private final static String PM_EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS";

    // Broadcasts
    private final static String PM_BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_738fa4f684.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private final static String PM_BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_738fa4f684.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private final static String PM_BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_738fa4f684.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private final static String PM_BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_738fa4f684.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private final static String PM_BROADCAST_ERROR = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_738fa4f684.PlaylistManager.broadcast.ERROR";

    // Shared preferences
    private static final String PM_PREFS_NAME = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_738fa4f684.PlaylistManager";
    /**
     * Key under which updateStatus stores the enum constant's name, which readStatus later parses
     * back with valueOf.
     */
    private static final String PM_PREF_STATUS = "STATUS";

    // lastPlaylist (memory)
    private static Playlist lastPlaylist;

    // Misc.
    private LocalBroadcastManager broadcastManager;
    /**
     * Written by onStartCommand and read on the worker thread, hence volatile. Once set it stays
     * true for this service instance, so any LOAD or EXPAND still queued in the same instance ends
     * as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the last value passed to updateStatus; error and not-loaded broadcasts send its name
     * so receivers can tell the causes apart.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each load and each save; CANCEL and onDestroy mark it cancelled so the running
     * job can stop.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    public Audioplayer_1593095999_738fa4f684_PlaylistManager() {
        super("Audioplayer_1593095999_738fa4f684_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent is handled, because every result of onHandleIntent is reported
        // through this manager.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader is the writer for the playlist, so it is not marked cancelled
        // and the write is left to finish.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isActive() || loader.isWaiting())) {
                loader.state = Playlist.PlaylistLoader.State.CANCELLED;
            }
        }
        if (expander != null && (expander.isActive() || expander.isWaiting())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Callers pass this intent to startService and then wait for a PLAYLIST_LOADED,
     * PLAYLIST_NOT_LOADED or ERROR broadcast.
     */
    static Intent createLoadIntent(Context ctx, String filename) {
        Intent i = new Intent(ACTION_PM_LOAD, null, ctx, Audioplayer_1593095999_738fa4f684_PlaylistManager.class);
        i.putExtra(PM_EXTRA_FILENAME, filename);
        i.putExtra(PM_EXTRA_MAX_AGE_MILLISECS, 0L); // 0 disables the age check
        return i;
    }

    @Override
    protected void onHandleIntent(Intent i) {
        // A null intent carries no action, so there is nothing to do.
        if (i == null) {
            return;
        }

        String action = i.getAction();
        if (ACTION_PM_LOAD.equals(action)) {
            updateStatus(PlaylistStatus.LOADING);
            String filename = i.getStringExtra(PM_EXTRA_FILENAME);
            // Callers that omit the extra get a one-day limit: a file whose timestamp is 25 hours
            // old is reported STALE instead of being read.
            long maxAgeMillisecs = i.getLongExtra(PM_EXTRA_MAX_AGE_MILLISECS, 86400000L);
            // A missing or empty name fails at once with ERROR_LOADING, and no loader is created.
            if (filename == null || "".equals(filename)) {
                updateStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
            // Checked after loadPlaylist returns, so a cancel that arrives during open or read
            // discards whatever was read.
            if (cancelled
                    || (loader != null && loader.isCancelled())
                    || (expander != null && expander.isCancelled())) {
                updateStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            // A null result covers NOT_FOUND, STALE and ERROR_LOADING; the status set by
            // loadPlaylist is sent along so receivers can decide whether to rebuild the playlist.
            if (playlist == null) {
                Intent bi = new Intent();
                bi.setAction(PM_BROADCAST_PLAYLIST_NOT_LOADED);
                bi.addCategory(Intent.CATEGORY_DEFAULT);
                bi.putExtra(PM_EXTRA_STATUS, status.name());
                bi.putExtra(PM_EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(bi);
                return;
            }
            if (playlist != null) {
                AudioService.onPlaylistLoaded(playlist);
                Intent bi = new Intent();
                bi.setAction(PM_BROADCAST_PLAYLIST_LOADED);
                bi.addCategory(Intent.CATEGORY_DEFAULT);
                // Stored before the broadcast is sent, so a receiver that calls getLastPlaylist
                // sees the new playlist.
                lastPlaylist = playlist;
                bi.putExtra(PM_EXTRA_FILENAME, filename);
                bi.putExtra(PM_EXTRA_PLAYLIST_ID, playlist.id);
                broadcastManager.sendBroadcast(bi);
            }
        } else if (ACTION_PM_EXPAND.equals(action)) {
            updateStatus(PlaylistStatus.EXPANDING);
            // Read once into a local, so a setLastPlaylist call from another thread cannot swap
            // the playlist in the middle of the expansion.
            Playlist p = lastPlaylist;
            if (p == null) {
                updateStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            String playlistId = p.id;
            // A missing extra leaves 0, which is not a valid resource id, so getStringArray then
            // throws Resources.NotFoundException.
            int files_res_id = i.getIntExtra(PM_EXTRA_FILES_RES_ID, 0);
            int titles_res_id = i.getIntExtra(PM_EXTRA_TITLES_RES_ID, 0);
            int descriptions_res_id = i.getIntExtra(PM_EXTRA_DESCRIPTIONS_RES_ID, 0);
            int track_types_res_id = i.getIntExtra(PM_EXTRA_TRACK_TYPES_RES_ID, 0);
            String filename = i.getStringExtra(PM_EXTRA_FILENAME);
            // Saving needs both the flag and a filename; an empty filename turns saving off even
            // when the flag is true.
            boolean save_after_expanding = !"".equals(filename) && i.getBooleanExtra(PM_EXTRA_SAVE_AFTER_EXPANDING, false);
            Playlist expanded = null;
            if (cancelled) {
                updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, p.id);
                return;
            } else if (p != null) {
                Resources res = getResources();
                if (res != null) {
                    // The expander starts from the source playlist's id and title, and the next
                    // lines copy author, category, description and language, so the expanded
                    // playlist keeps the same metadata.
                    expander = new Playlist.PlaylistExpander(p.id, p.title);
                    if (expander != null) {
                        String[] files = res.getStringArray(files_res_id);
                        String[] titles = res.getStringArray(titles_res_id);
                        String[] descriptions = res.getStringArray(descriptions_res_id);
                        String[] types = res.getStringArray(track_types_res_id);
                        expander.author = p.author;
                        expander.category = p.category;
                        expander.description = p.description;
                        expander.language = p.language;
                        expanded = expander.addTracks(files, titles, descriptions, types).build();
                    }
                }
            }
            // The expander may have been cancelled by onStartCommand or onDestroy while tracks
            // were being added.
            if (expander != null && expander.isCancelled()) {
                updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
            if (expanded == null) {
                updateStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
            // alles ok, expanded ist nicht null -> Wiedergabeliste erweitert
            updateStatus(PlaylistStatus.EXPANDED);
            AudioService.onPlaylistExpanded(expanded);
            if (expanded != null) {
                Intent bi = new Intent();
                bi.setAction(PM_BROADCAST_PLAYLIST_EXPANDED);
                bi.addCategory(Intent.CATEGORY_DEFAULT);
                // Replacing lastPlaylist here means a later SAVE writes the expanded version, not
                // the one that was loaded.
                lastPlaylist = expanded;
                bi.putExtra(PM_EXTRA_PLAYLIST_ID, expanded.id);
                broadcastManager.sendBroadcast(bi);
            }
            // The save runs after the EXPANDED broadcast, so receivers see EXPANDED first and then
            // either PLAYLIST_SAVED or an ERROR with ERROR_SAVING.
            if (save_after_expanding) {
                savePlaylist(expanded, filename);
            }
        } else if (ACTION_PM_SAVE.equals(action)) {
            updateStatus(PlaylistStatus.SAVING);
            // Writes whatever lastPlaylist holds at this moment; a null playlist or missing
            // filename ends in ERROR_SAVING.
            savePlaylist(lastPlaylist, i.getStringExtra(PM_EXTRA_FILENAME));
        } else if (ACTION_PM_CANCEL.equals(action)) {
            // handled in onStartCommand
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // Handled here and not in onHandleIntent, because the worker runs queued intents one
            // at a time and a CANCEL would otherwise wait until the job it means to stop had
            // finished.
            if (ACTION_PM_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.State.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf(); // alles was getan und da nicht gespeichert wird, wird verworfen.
            }
        }
        // The super call still queues every intent, CANCEL included, and onHandleIntent then
        // ignores CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns a playlist only when the file opens, the loader is neither cancelled nor failed, and
     * the age is within range. Otherwise it returns null, and the status it leaves (STALE,
     * NOT_FOUND or ERROR_LOADING) says why.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliscs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return playlist;
        }
        try {
            // The time is taken before open, so time spent opening the file does not add to the
            // measured age.
            long now = System.currentTimeMillis();
            loader.open(this, filename);
            if (!loader.isCancelled() && !loader.hasFailed()) {
                long age = now - loader.timestamp;
                // Example: with a limit of 86400000 and a timestamp 90000000 ms ago, age exceeds
                // the limit and the result is STALE. A timestamp in the future gives a negative
                // age and is also treated as STALE.
                if (maxAgeMilliscs > 0 && (age < 0 || age > maxAgeMilliscs)) {
                    updateStatus(PlaylistStatus.STALE);
                    // Ältere Wiedergabeliste gefunden
                } else {
                    playlist = loader.read(this);
                    updateStatus(PlaylistStatus.FRESH);
                }
            } else {
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        } catch (FileNotFoundException e) {
            updateStatus(PlaylistStatus.NOT_FOUND);
            // Noch keine Wiedergabeliste vorhanden
        } catch (IOException e) {
            e.printStackTrace();
            // Fehler beim Laden der vorhandenen Wiedergabeliste
            updateStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    private void savePlaylist(Playlist p, String filename) {
        // Fails with ERROR_SAVING and an error broadcast before any loader is created.
        if (p == null || filename == null || "".equals(filename)) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        updateStatus(PlaylistStatus.SAVING);
        // Replaces the shared loader with one that writes p; onDestroy sees status SAVING and
        // leaves it running.
        loader = new Playlist.PlaylistLoader(p);
        if (loader == null) {
            return;
        }
        try {
            loader.write(this, filename);
            updateStatus(PlaylistStatus.SAVED);

            Intent i = new Intent();
            i.setAction(PM_BROADCAST_PLAYLIST_SAVED);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.putExtra(PM_EXTRA_FILENAME, filename);
            broadcastManager.sendBroadcast(i);
        } catch (IOException e) {
            e.printStackTrace();
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Static so an activity or other component can read the status without the service running.
     * valueOf throws IllegalArgumentException if the stored name is not a PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper ctxw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctxw.getSharedPreferences(PM_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PM_PREF_STATUS)) {
                status = PlaylistStatus.valueOf(prefs.getString(PM_PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * The field and the preference are updated together, so both in-process error broadcasts and
     * readers in other components see the same status.
     */
    private void updateStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(PM_PREF_STATUS, status);
    }

    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PM_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor e = prefs.edit();
            if (e != null) {
                e.putString(key, value.name());
                // commit writes synchronously, which is acceptable on the worker thread, and a
                // readStatus call made after updateStatus returns sees the new value.
                e.commit();
            }
        }
    }

    /**
     * Sends the current status name, and adds the filename or playlist id only when they are
     * non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent i = new Intent();
        i.setAction(PM_BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(PM_EXTRA_STATUS, status.name());
        if (filename != null) {
            i.putExtra(PM_EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            i.putExtra(PM_EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(i);
    }

    /**
     * Matches the start of the action and broadcast names declared above; PM_PREFS_NAME is the
     * same text without the final dot.
     */
    public static String keyPrefix() {
        return "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_738fa4f684.PlaylistManager.";
    }

    /**
     * lastPlaylist is static, so it outlives a single service instance for as long as the process
     * lives; these accessors are not synchronized.
     */
    static Playlist getLastPlaylist() {
        return lastPlaylist;
    }

    static void setLastPlaylist(Playlist p) {
        lastPlaylist = p;
    }

    static boolean isExpanding(ContextWrapper ctxw) {
        PlaylistStatus status = readStatus(ctxw);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper ctxw) {
        PlaylistStatus status = readStatus(ctxw);
        // EXPANDING also counts as loading, so callers that check isLoading also wait while an
        // expansion runs.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper ctxw) {
        PlaylistStatus status = readStatus(ctxw);
        // EXPANDING also counts as saving, since an expansion may end with a save.
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
}
