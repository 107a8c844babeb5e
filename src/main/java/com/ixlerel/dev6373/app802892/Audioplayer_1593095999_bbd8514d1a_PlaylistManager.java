/*
 * Runs playlist load, save and expand requests one at a time on an IntentService worker thread and
 * reports each outcome through local broadcasts. Each step records a PlaylistStatus both in a
 * field and in private SharedPreferences, so the static helpers can query progress from any
 * context. The loaded or expanded playlist is held in a static field, which SAVE writes out and
 * EXPAND reads and replaces, so both depend on an earlier LOAD or setCurrentPlaylist call.
 * Cancellation arrives through onStartCommand on the main thread, sets volatile state and cancels
 * the loader and expander, and the worker checks that state after each long step.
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

public class Audioplayer_1593095999_bbd8514d1a_PlaylistManager extends IntentService {

    /**
     * Static, so it is shared by every instance of the service and outlives a stopped service for
     * as long as the process lives; LOAD and EXPAND set it only after AudioService has been told.
     */
    private static Playlist currentPlaylist;

    /**
     * Written on the worker thread but cancelled from onStartCommand and onDestroy on the main
     * thread, hence volatile; LOAD and SAVE each replace it with a new loader.
     */
    private volatile Playlist.PlaylistLoader loader;

    /**
     * Set only by EXPAND and kept afterwards; the LOAD branch also checks whether this expander
     * was cancelled.
     */
    private volatile Playlist.PlaylistExpander builder;

    /**
     * Mirror of the last value passed to setStatus; broadcastError and the PLAYLIST_NOT_LOADED
     * broadcast send its name, so it must be set before they run.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Once set by CANCEL, no code here clears it, so later LOAD and EXPAND requests handled by the
     * same instance see themselves as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Obtained in onCreate, which runs before any intent is handled, so broadcasts sent from the
     * worker thread find it set.
     */
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1593095999_bbd8514d1a_PlaylistManager() {
        super("Audioplayer_1593095999_bbd8514d1a_PlaylistManager");
    }

    /**
     * Builds a LOAD intent for this service; the zero maximum age makes loadPlaylist accept a
     * stored playlist however old, whereas an intent without this extra falls back to one day in
     * onHandleIntent.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_bbd8514d1a.PlaylistManager.action.LOAD",
                null, context, Audioplayer_1593095999_bbd8514d1a_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns the playlist only when the load was neither cancelled nor failed and the playlist is
     * young enough. Otherwise it returns null and the status is STALE, NOT_FOUND or ERROR_LOADING,
     * which it also is when the loader reports cancelled or failed. Example: maxAge 86400000 and a
     * timestamp 90000000 ms old gives STALE.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist result = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The clock is read before loading, so the age is measured from the start of the
                // request rather than from when the file was read.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    // A timestamp in the future gives a negative age, which the check below treats
                    // as STALE when maxAge is positive; for example a timestamp 5000 ms ahead
                    // gives age -5000.
                    long age = now - loader.timestamp;
                    // a non-positive maximum age accepts a playlist of any age
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        result = loader.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException fnfe) {
                // A missing file is reported as NOT_FOUND rather than ERROR_LOADING, so receivers
                // can tell absence from a read failure.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Reads the status persisted by saveStatus, so it works from any context in the app, not only
     * this service; it returns UNKNOWN when nothing has been stored yet.
     */
    static PlaylistStatus getStatus(ContextWrapper ctx) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs = ctx.getSharedPreferences(
                "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_bbd8514d1a.PlaylistManager",
                Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            // saveStatus stores the enum name, which valueOf turns back into the constant.
            if (sharedPrefs.contains("STATUS")) {
                result =
                        PlaylistStatus.valueOf(
                                sharedPrefs.getString(
                                        "STATUS",
                                        PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    /**
     * Common prefix of this service's action and broadcast strings, for callers that build or
     * match them.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_bbd8514d1a.PlaylistManager.";
    }

    /**
     * Replaces the shared playlist that SAVE writes out and EXPAND builds on; it is callable from
     * outside the service.
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audioplayer_1593095999_bbd8514d1a_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * Saves only when there is a playlist and a non-empty name; a null playlist, a null or empty
     * name, or an IOException from the loader all end in ERROR_SAVING and an ERROR broadcast
     * carrying the name, while success ends in SAVED and a PLAYLIST_SAVED broadcast.
     */
    private void savePlaylist(Playlist newPlaylist, String playlistName) {
        boolean canSave = (newPlaylist != null &&
                playlistName != null && !"".equals(playlistName));

        if (canSave) {
            setStatus(PlaylistStatus.SAVING);
            // A loader wrapping the playlist replaces the field, so a CANCEL arriving now acts on
            // this save loader, while onDestroy leaves it alone as long as the status is SAVING.
            loader = new Playlist.PlaylistLoader(newPlaylist);
            if (loader != null) {
                try {
                    loader.save(this, playlistName);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(playlistName);
                }
                catch (IOException ioe) {
                    ioe.printStackTrace();
                    // Clearing the flag routes the failure into the shared error path below
                    // instead of a separate branch.
                    canSave = false;
                }
            }
        }

        if (!canSave) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistName, (String) null);
        }
    }

    /**
     * Keeps the field and the persisted copy in step: the field feeds this instance's broadcasts,
     * the stored value feeds getStatus for other components.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_bbd8514d1a.PlaylistManager.broadcast.PLAYLIST_SAVED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", filename);
        this.broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Uses the same preference file name as getStatus; changing one without the other would make
     * getStatus return UNKNOWN.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences sharedPrefs = getSharedPreferences(
                "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_bbd8514d1a.PlaylistManager",
                Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, which is acceptable because setStatus runs on the
                // worker thread, and it means the value is stored before the broadcast that
                // usually follows.
                editor.commit();
            }
        }
    }

    /**
     * Sends an ERROR broadcast whose STATUS extra is the current status field, so callers set the
     * specific error or cancel status first; the filename and playlist id extras are added only
     * when non-null.
     */
    private void broadcastError(String filename, String createdPlaylistId) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_bbd8514d1a.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcast.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", filename);
        }
        if (createdPlaylistId != null) {
            broadcast.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID", createdPlaylistId);
        }
        this.broadcastManager.sendBroadcast(broadcast);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These helpers read the persisted status, so they report the last step recorded even after
     * this service has stopped.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        return (getStatus(ctx) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus current = getStatus(ctx);
        return (current == PlaylistStatus.LOADING || current == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus current = getStatus(ctx);
        return (current == PlaylistStatus.SAVING || current == PlaylistStatus.EXPANDING);
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same Service, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link #stopSelf}.
     *
     * @param intent The value passed to {@link
     *               Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // LOAD marks LOADING first, then rejects a null or empty filename before any loader is
            // created.
            if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_bbd8514d1a.PlaylistManager.action.LOAD"
                    .equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME");
                // defaults to one day
                long maxAge = intent.getLongExtra(
                        "com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    // loadPlaylist leaves the status FRESH, STALE, NOT_FOUND or ERROR_LOADING and
                    // returns a playlist only in the FRESH case.
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // A cancel may land while loadPlaylist runs, so the result is discarded if the
                    // cancel flag, the loader or a kept expander reports cancellation;
                    // CANCELLED_LOADING then replaces the status loadPlaylist set.
                    if (!cancelled && (loader == null || !loader.isCancelled())
                            && (builder == null || !builder.isCancelled())) {
                        if (playlist != null) {
                            // AudioService is told before this becomes the current playlist and is
                            // broadcast.
                            AudioService.onPlaylistLoaded(playlist);
                            setCurrentPlaylist(playlist);
                            if (playlist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_bbd8514d1a.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                broadcast.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", filename);
                                broadcast.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                                // The PLAYLIST_LOADED broadcast carries both the requested
                                // filename and the id of the playlist that is now current.
                                broadcastManager.sendBroadcast(broadcast);
                            }
                        } else {
                            // could not load playlist!
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_bbd8514d1a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // This is the status loadPlaylist left, such as STALE or NOT_FOUND, or
                            // ERROR_LOADING when the loader failed.
                            broadcast.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS", status.name());
                            broadcast.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", filename);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
            }
            else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_bbd8514d1a.PlaylistManager.action.SAVE"
                    .equals(action)) {
                // SAVE writes the shared current playlist, so with no earlier LOAD, EXPAND or
                // setCurrentPlaylist call savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String playlistName = intent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, playlistName);
            }
            else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_bbd8514d1a.PlaylistManager.action.EXPAND"
                    .equals(action)) {
                // EXPAND builds a new playlist from the current one plus tracks named by four
                // string-array resources whose ids arrive as extras.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist currentPlaylist = getCurrentPlaylist();
                if (currentPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
                else {
                    String playlistId = currentPlaylist.id;

                    int numFilesResId =
                            intent.getIntExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID", 0);
                    int numTitlesResId =
                            intent.getIntExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int numDescrsResId =
                            intent.getIntExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId =
                            intent.getIntExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME");

                    Playlist newPlaylist = null;
                    // Saving follows only when the extra is true and the filename is not empty; a
                    // null filename passes this check and then makes savePlaylist report
                    // ERROR_SAVING.
                    boolean saveAfterExpanding =
                            (!"".equals(filename)) &&
                                    intent.getBooleanExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // Checked before any resource work, so an already cancelled service skips the
                    // expansion and reports CANCELLED_EXPANDING with the current playlist id.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    }
                    else {
                        if (currentPlaylist != null) {
                            Resources res = getResources();
                            if (res != null) {
                                builder = new Playlist.PlaylistExpander(
                                        currentPlaylist.id,
                                        currentPlaylist.title);

                                if (builder != null) {
                                    String[] mediaFilenames =
                                            res.getStringArray(numFilesResId);
                                    String[] mediaTitles =
                                            res.getStringArray(numTitlesResId);
                                    String[] mediaDescrs =
                                            res.getStringArray(numDescrsResId);
                                    String[] mediaTrackTypes =
                                            res.getStringArray(trackTypesResId);

                                    // Playback state is copied so the expanded playlist carries
                                    // the same current track, playback position, shuffle mode and
                                    // repeat mode as the one it replaces.
                                    builder.currentTrack = currentPlaylist.currentTrack;
                                    builder.shuffleMode = currentPlaylist.shuffleMode;
                                    builder.repeatMode = currentPlaylist.repeatMode;
                                    builder.playbackPosition = currentPlaylist.playbackPosition;

                                    newPlaylist =
                                            builder.addTracks(
                                                    mediaFilenames,
                                                    mediaTitles,
                                                    mediaDescrs,
                                                    mediaTrackTypes).build();
                                }
                            }
                        }
                    }

                    // Checked again after building because a CANCEL can reach the expander while
                    // addTracks runs; a playlist built in that case is dropped.
                    if (builder != null && builder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else {
                        if (newPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService receives the expanded playlist before it becomes current.
                            AudioService.onPlaylistExpanded(newPlaylist);
                            setCurrentPlaylist(newPlaylist);
                            if (newPlaylist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_bbd8514d1a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                broadcast.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.id);
                                broadcastManager.sendBroadcast(broadcast);
                            }

                            // The save runs after the EXPANDED broadcast, so receivers see
                            // PLAYLIST_EXPANDED before PLAYLIST_SAVED or the save error.
                            if (saveAfterExpanding) {
                                savePlaylist(newPlaylist, filename);
                            }
                        } else {
                            // Reached when the resources or expander could not be obtained or
                            // build returned null.
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                }
            }
            else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_bbd8514d1a.PlaylistManager.action.CANCEL"
                    .equals(action)) {
                // handled in onStartCommand()
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // The local broadcast manager delivers only to receivers registered in this app's process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        // A loader is cancelled on destruction unless a save is in progress, so stopping the
        // service does not cut off a save; an expander that has started or is running is cancelled
        // regardless.
        if (status != PlaylistStatus.SAVING && loader != null &&
                (loader.isStarted() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (builder != null &&
                (builder.isStarted() || builder.isRunning())) {
            builder.cancel();
        }

        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so CANCEL takes effect while the
        // worker is still busy with an earlier request instead of waiting its turn.
        if (intent != null) {
            String action = intent.getAction();
            if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_bbd8514d1a.PlaylistManager.action.CANCEL"
                    .equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state =
                            Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (builder != null) {
                    builder.cancel();
                }

                // Stopping the service leads to onDestroy, which may cancel the loader and
                // expander again.
                stopSelf();
            }
        }
        // The superclass still queues the intent, so a CANCEL also reaches onHandleIntent, where
        // its branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
