/*
 * Runs playlist loading, expansion and saving one request at a time on the IntentService worker
 * thread and reports each outcome through local broadcasts. Each action records a PlaylistStatus
 * in a field and in private shared preferences, so the static helpers can read progress from any
 * component through readStatus. The loaded or expanded playlist is kept in a static field. The
 * broadcast helpers set it before broadcasting, and the save action reads it. A cancel intent is
 * handled in onStartCommand on the main thread, flagging the running loader or expander, which
 * onHandleIntent checks after each long step.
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

public class Audioplayer_1593095999_668a34a92f_PlaylistManager extends IntentService {
    private static final String ACTION_LOAD = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_668a34a92f.PlaylistManager.action.LOAD";
    private static final String ACTION_CANCEL = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_668a34a92f.PlaylistManager.action.CANCEL";
    private static final String ACTION_SAVE = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_668a34a92f.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_668a34a92f.PlaylistManager.action.EXPAND";
    private static final String ACTION_PLAYLIST_LOADED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_668a34a92f.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_668a34a92f.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_668a34a92f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_SAVED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_668a34a92f.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_668a34a92f.PlaylistManager.broadcast.ERROR";
    private static final String EXTRA_FILENAME = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Carries PlaylistStatus.name(), so a receiver can turn it back into a constant with valueOf.
     */
    private static final String EXTRA_STATUS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * The trailing dot is stripped when naming the shared preferences file, while getPrefix
     * returns the dotted form.
     */
    private static final String PREFIX = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_668a34a92f.PlaylistManager.";
    private static final String PREF_STATUS = "STATUS";
    /**
     * Static, so it outlives each service instance; set by setSharedPlaylist and the broadcast
     * helpers, read by EXPAND and SAVE.
     */
    private static Playlist sharedPlaylist;
    private LocalBroadcastManager broadcastManager;
    /**
     * Volatile because onStartCommand and onDestroy touch these on the main thread while
     * onHandleIntent uses them on the worker thread.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile PlaylistStatus status;

    public Audioplayer_1593095999_668a34a92f_PlaylistManager() {
        super("Audioplayer_1593095999_668a34a92f_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * A max age of 0 makes loadPlaylist skip the staleness check; a load intent without this extra
     * would default to 86,400,000 ms, that is 24 hours.
     */
    static Intent loadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1593095999_668a34a92f_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Reads the status persisted by putStatus from the same preferences file, returning UNKNOWN
     * when none has been written; a stored string that is not a PlaylistStatus constant makes
     * valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus unknown = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFIX.substring(0, PREFIX.length() - 1), Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            return PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return unknown;
    }

    public static String getPrefix() {
        return PREFIX;
    }

    static Playlist getSharedPlaylist() {
        return sharedPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        if (readStatus(context) == PlaylistStatus.EXPANDING) return true;
        return false;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    static void setSharedPlaylist(Playlist playlist) {
        sharedPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel reaches a load or
        // expansion already running in onHandleIntent instead of waiting behind it.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                // The loader is cancelled by setting its state, the expander through cancel();
                // onHandleIntent checks both after the work returns, and the cancel intent itself
                // is still queued and ignored there.
                if (loader != null) loader.state = Playlist.PlaylistLoader.State.CANCELLED;
                if (expander != null) expander.cancel();
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING, the loader is not marked CANCELLED, so stopping the service
        // does not flag a save in progress; other pending loads or saves are flagged.
        if (
            status != PlaylistStatus.SAVING &&
            loader != null && (loader.isLoadingPending() || loader.isSavingPending())
           )
            loader.state = Playlist.PlaylistLoader.State.CANCELLED;
        if (expander != null && (expander.isRunning() || expander.isStarted()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to 86,400,000 ms (24 hours) when the extra is absent; loadIntent sets
                // it to 0.
                long maxAgeMillis = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS, 86400000);
                // A null or empty filename goes straight to ERROR_LOADING; the error broadcast
                // then omits the filename extra when it is null.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Success is reported only if the cancelled flag is clear, the loader is not
                    // left loading, and no expander from an earlier expansion in this instance was
                    // cancelled; a loader still loading after loadPlaylist returns lands in
                    // CANCELLED_LOADING.
                    if (!cancelled && (loader == null || !loader.isLoading()) && (expander == null || !expander.isCancelled())) {
                        // A null playlist is reported with whatever status loadPlaylist set, such
                        // as STALE or NOT_FOUND, so receivers can tell the causes apart.
                        if (playlist != null) {
                            // AudioService gets the playlist first; broadcastLoaded then also
                            // stores it as the shared playlist.
                            AudioService.publishLoaded(playlist);
                            broadcastLoaded(filename, playlist);
                        }
                        else
                            broadcastNotLoaded(filename);
                    }
                    else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // A local copy, so the whole expansion works on one playlist even if the static
                // field is replaced meanwhile.
                Playlist shared = sharedPlaylist;
                if (shared != null) {
                    String sharedId = shared.id;
                    // Each id defaults to 0 when missing; all four must name string-array
                    // resources, because getStringArray throws Resources.NotFoundException for an
                    // unknown id.
                    int filesResId = intent.getIntExtra(
                            EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(
                            EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(
                            EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(
                            EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving afterwards needs the flag and a non-empty filename; a null filename
                    // passes this test, but savePlaylist then rejects it with ERROR_SAVING.
                    boolean saveAfter = !"".equals(filename) &&
                                intent.getBooleanExtra(
                                        EXTRA_SAVE_AFTER_EXPANDING, false
                                );
                    Playlist expandedPlaylist = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, shared.id);
                        return;
                    }
                    else if (shared != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Kept in the field so onStartCommand and onDestroy can cancel it
                            // while expand runs.
                            expander = new Playlist.PlaylistExpander(shared.id, shared.name);
                            if (expander != null) {
                                String[] files =        res.getStringArray(filesResId);
                                String[] titles =       res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes =   res.getStringArray(trackTypesResId);
                                // Source and extra data are copied from the shared playlist onto
                                // the expander before expand(...).build() produces the new
                                // playlist.
                                expander.sourceUrl = shared.sourceUrl;
                                expander.sourcePath = shared.sourcePath;
                                expander.sourceType = shared.sourceType;
                                expander.extraData = shared.extraData;
                                expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Checked after expand returns, since a cancel from the main thread can land
                    // mid-expansion; a built result is then dropped.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sharedId);
                        return;
                    }
                    // The expanded playlist is published and broadcast before any save starts; the
                    // save then moves the status on to SAVING and SAVED or ERROR_SAVING.
                    if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.publishExpanded(expandedPlaylist);
                        if (expandedPlaylist != null)
                            broadcastExpanded(expandedPlaylist);
                        if (saveAfter)
                            savePlaylist(expandedPlaylist, filename);
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, sharedId);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // Saves whatever playlist is shared at this moment, so a SAVE queued behind a LOAD
                // or EXPAND saves that result.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(
                    sharedPlaylist, intent.getStringExtra(EXTRA_FILENAME)
                );
            }
            else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Creates a new loader per request and stores it in the field so a cancel can reach it; it
     * returns null unless the file loaded and is fresh enough.
     */
    private Playlist loadPlaylist(String filename, final long maxAgeMillis) {
        loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (loader != null) {
            try {
                // The time is taken before load, so the age is measured from when the request
                // started.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isLoading() && !loader.isSaving()) {
                    long age = now - loader.lastModified;
                    // A max age of 0 or less disables the check. Example: with a max age of
                    // 86,400,000 and lastModified 90,000,000 ms before now, the age of 90,000,000
                    // is too old, so the status becomes STALE and null is returned; a lastModified
                    // after now gives a negative age, which is also STALE.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                        return null;
                    }
                    playlist = loader.read(this);
                    setStatus(PlaylistStatus.FRESH);
                }
                else if (!loader.isLoading()) {
                    // failed without an exception (not cancelled)
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // Caught before IOException, its superclass, so a missing file reports NOT_FOUND
                // rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        // Also null when the loader is still loading after load returns; the status then stays
        // LOADING, and onHandleIntent reports CANCELLED_LOADING.
        return playlist;
    }

    /**
     * Any null or empty argument, or an IOException from save, ends in ERROR_SAVING with an error
     * broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the field, so onDestroy sees this loader, and with the status SAVING it
            // does not cancel it.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The field feeds the broadcast extras and onDestroy; the persisted copy is what readStatus
     * and the static helpers see.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(PREF_STATUS, status);
    }

    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFIX.substring(0, PREFIX.length() - 1), Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // commit() writes synchronously, so the status is stored before the next step or
                // broadcast; every caller runs on the worker thread.
                editor.putString(key, status.name()).commit();
            }
        }
    }

    private void broadcastNotLoaded(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent broadcast = new Intent();
            broadcast.setAction(ACTION_PLAYLIST_LOADED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // Stored before sending, so receivers that call getSharedPlaylist get this playlist.
            sharedPlaylist = playlist;
            broadcast.putExtra(EXTRA_FILENAME, filename);
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcast);
        }
    }

    private void broadcastSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent broadcast = new Intent();
            broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            sharedPlaylist = playlist;
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcast);
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // The status tells which step failed, for example CANCELLED_LOADING, ERROR_EXPANDING or
        // ERROR_SAVING; the filename and id are added only when non-null.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            broadcast.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(broadcast);
    }
}
