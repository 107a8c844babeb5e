/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * It keeps one static current playlist and a status; every status change goes through setStatus,
 * which writes both the field and private SharedPreferences. LOAD reads a file through a
 * PlaylistLoader, checks its age, hands the result to AudioService and stores it as current.
 * EXPAND rebuilds the current playlist from four string-array resources and can then save it, and
 * SAVE writes the current playlist to a file. Results go out as local broadcasts, and a CANCEL
 * intent is caught on the main thread in onStartCommand.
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

public class Audioplayer_1593095999_2d575e0b01_PlaylistManager extends IntentService {

    /**
     * Static, so it is shared across service instances and reachable through the static getter and
     * setter. LOAD and EXPAND replace it only on success, and EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;
    /**
     * Set on the main thread by a CANCEL intent and read on the worker thread, hence volatile. It
     * is never reset, so it holds for the rest of this service instance.
     */
    private volatile boolean cancelled;
    /**
     * Holds the expander of the latest EXPAND so onStartCommand and onDestroy can cancel it from
     * the main thread.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Replaced by every load and save. Cancelling works by writing its state field directly rather
     * than through a method.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * The last status passed to setStatus. It starts as UNKNOWN and is mirrored in
     * SharedPreferences under the key STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Assigned in onCreate. Every broadcast method dereferences it, so they rely on onCreate
     * having run first.
     */
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1593095999_2d575e0b01_PlaylistManager() {
        super("Audioplayer_1593095999_2d575e0b01_PlaylistManager");
    }

    /**
     * Builds a LOAD intent for the given file with a maximum age of 0, which makes loadPlaylist
     * skip the staleness check. A LOAD intent without that extra falls back to one day in
     * onHandleIntent.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        final Intent intent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_2d575e0b01.PlaylistManager.action.LOAD",
                null, context, Audioplayer_1593095999_2d575e0b01_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", fileName);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns null on cancel, loader failure, a stale file or an exception. Cancel returns
     * without a status change, so the status stays LOADING; loader failure sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
        Playlist playlist = null;

        /*
         * Try to create a new playlist loader.
         */
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                // The time is taken before open, so a slow open does not add to the computed file
                // age.
                final long now = System.currentTimeMillis(); // get current device timestamp
                this.loader.open(this, fileName);

                // For a cancelled loader the caller later sees loader.isCancelled() and reports
                // CANCELLED_LOADING instead of using the null result.
                if (this.loader.isCancelled() || this.loader.hasFailed()) {
                    if (!this.loader.isCancelled()) {
                        this.setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return playlist; // returning null
                }

                final long fileAge = now - this.loader.timestamp; // get file age in milliseconds
                // Example: with a limit of 86,400,000 ms and a file stamped 90,000,000 ms before
                // now, fileAge exceeds the limit and STALE is set. A timestamp in the future gives
                // a negative age and is also STALE, and a limit of 0 or less skips the check
                // entirely.
                if (maxAgeMillisecs > 0 && (fileAge < 0 || fileAge > maxAgeMillisecs)) {
                    this.setStatus(PlaylistStatus.STALE);
                    return playlist; // returning null
                }

                playlist = this.loader.read(this); // load playlist from file
                this.setStatus(PlaylistStatus.FRESH);
            } catch (FileNotFoundException ex) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the value setStatus persisted in the same preferences file and returns UNKNOWN when
     * nothing was ever stored. valueOf throws IllegalArgumentException if the stored string is not
     * a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper ctxWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN; // the default status
        final SharedPreferences prefs = ctxWrapper.getSharedPreferences(
                "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_2d575e0b01.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Action and broadcast names start with this string, for example prefix plus "action.LOAD"
     * gives the LOAD action. Extra keys use the shorter
     * "com.ixlerel.dev6373.app802892.PlaylistManager.extra." form and do not start with it.
     */
    public static String getPrefix() {
        return "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_2d575e0b01.PlaylistManager.";
    }

    /**
     * Replaces the playlist that later EXPAND and SAVE intents act on.
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audioplayer_1593095999_2d575e0b01_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * Ends either in SAVED with a PLAYLIST_SAVED broadcast, or in ERROR_SAVING with an ERROR
     * broadcast carrying the file name. A null playlist or a null or empty file name fails before
     * SAVING is set.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(fileName, null);
            return;
        }

        this.setStatus(PlaylistStatus.SAVING);

        /*
         * Create a new playlist loader and save the given playlist.
         */
        this.loader = new Playlist.PlaylistLoader(playlist);
        if (this.loader == null) {
            return;
        }
        try {
            // Because this.loader now points at the saving loader, onDestroy sees it, and it skips
            // cancelling it while status is SAVING.
            this.loader.write(this, fileName);
            this.setStatus(PlaylistStatus.SAVED);
            this.broadcastPlaylistSaved(fileName);
            // Returning here leaves the error tail below to run only after an IOException.
            return;
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(fileName, null);
    }

    /**
     * Routing every change through here keeps the field and the persisted value equal. The commit
     * in persistStatus is synchronous, so a readStatus call made after this returns sees the new
     * value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        this.persistStatus("STATUS", status);
    }

    /**
     * Sent through the local broadcast manager, so only receivers in this process registered for
     * this action and the DEFAULT category get it.
     */
    private void broadcastPlaylistSaved(String fileName) {
        final String ourAction = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_2d575e0b01.PlaylistManager.broadcast.PLAYLIST_SAVED";
        final String ourCategory = "android.intent.category.DEFAULT";

        /*
         * Broadcast the successful playlist saving result.
         */
        final Intent broadcast = new Intent();
        broadcast.setAction(ourAction);
        broadcast.addCategory(ourCategory);
        broadcast.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", fileName);
        this.broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Stores the enum's name under key in the same preferences file that readStatus reads.
     * setStatus passes the key STATUS.
     */
    private void persistStatus(String key, PlaylistStatus status) {
        final SharedPreferences prefs = this.getSharedPreferences(
                "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_2d575e0b01.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString(key, status.name());
                // commit, unlike apply, finishes the write before returning, which keeps the
                // persisted status in step with the field.
                edit.commit();
            }
        }
    }

    /**
     * Puts the current status name into the broadcast, so callers set the failure status before
     * calling this. fileName and playlistId are added only when they are non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        final String ourAction = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_2d575e0b01.PlaylistManager.broadcast.ERROR";
        final String ourCategory = "android.intent.category.DEFAULT";

        /*
         * Broadcast the failed operation together with the current status.
         */
        final Intent broadcast = new Intent();
        broadcast.setAction(ourAction);
        broadcast.addCategory(ourCategory);
        broadcast.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS", this.status.name()); // the error status
        if (fileName != null) {
            broadcast.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            broadcast.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcastManager.sendBroadcast(broadcast);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * This helper and the next two read the persisted status rather than the field, so any context
     * can query them without a service instance.
     */
    static boolean isExpanding(ContextWrapper cxWrapper) {
        final PlaylistStatus status = readStatus(cxWrapper);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper cxWrapper) {
        final PlaylistStatus status = readStatus(cxWrapper);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper cxWrapper) {
        final PlaylistStatus status = readStatus(cxWrapper);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent reaches onHandleIntent, so every broadcast method can use it.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        /*
         * Cancel the loader (if it's loading) when DESTROYING.
         */
        if ((this.status != PlaylistStatus.SAVING) && this.loader != null && (this.loader.isRunning() || this.loader.isPending())) {
            // Setting the state directly is what makes loader.isCancelled() true for loadPlaylist
            // and the result check in onHandleIntent.
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        /*
         * Cancel the expander (if it's expanding) when DESTROYING.
         */
        if ((this.expander != null) && (this.expander.isRunning() || this.expander.isPending())) {
            this.expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            // For LOAD, status goes to LOADING first and then to whatever loadPlaylist or the
            // result check sets.
            if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_2d575e0b01.PlaylistManager.action.LOAD".equals(action)) {
                this.setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME");
                // Without this extra the maximum age defaults to 24 hours, which is 86,400,000 ms.
                final long maxAgeMillisecs = intent.getLongExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        24L * 60L * 60L * 1000L);
                final Playlist playlist;

                // A null or empty file name fails at once with ERROR_LOADING and an ERROR
                // broadcast, without creating a loader.
                if (fileName != null && !"".equals(fileName)) {
                    playlist = this.loadPlaylist(fileName, maxAgeMillisecs);
                } else {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(fileName, null);
                    return;
                }

                /*
                 * Broadcast proper result of the loading operation.
                 */
                if (!this.cancelled && (this.loader == null || !this.loader.isCancelled()) && (this.expander == null || !this.expander.isCancelled())) {
                    if (playlist != null) {
                        // Runs only after the cancellation check above.
                        AudioService.onPlaylistLoaded(playlist);
                        if (playlist != null) {
                            final String ourAction = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_2d575e0b01.PlaylistManager.broadcast.PLAYLIST_LOADED";
                            final String ourCategory = "android.intent.category.DEFAULT";
                            final Intent broadcast = new Intent();
                            broadcast.setAction(ourAction);
                            broadcast.addCategory(ourCategory);
                            // currentPlaylist changes only here, after AudioService has been
                            // notified, so a failed or cancelled load keeps the previous playlist.
                            currentPlaylist = playlist; // store current playlist
                            broadcast.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", fileName);
                            broadcast.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            this.broadcastManager.sendBroadcast(broadcast);
                        }
                    } else {
                        // Status is not changed on this path; the broadcast reports whatever
                        // loadPlaylist left.
                        final String ourAction = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_2d575e0b01.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
                        final String ourCategory = "android.intent.category.DEFAULT";

                        /*
                         * Broadcast failed playlist loading result.
                         */
                        final Intent broadcast = new Intent();
                        broadcast.setAction(ourAction);
                        broadcast.addCategory(ourCategory);
                        // May be STALE, NOT_FOUND or ERROR_LOADING.
                        broadcast.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS", this.status.name()); // the error status
                        broadcast.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", fileName);
                        this.broadcastManager.sendBroadcast(broadcast);
                    }
                } else {
                    this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                    this.broadcastError(fileName, null);
                }
            }

            // With no current playlist, EXPAND fails at once with ERROR_EXPANDING and an ERROR
            // broadcast carrying neither a file name nor an id.
            if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_2d575e0b01.PlaylistManager.action.EXPAND".equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = currentPlaylist; // get the current playlist

                if (playlist != null) {
                    final String playlistId = playlist.id; // keep playlist id
                    // Missing resource id extras default to 0, which getStringArray rejects with
                    // Resources.NotFoundException, so callers pass all four ids.
                    final int filesResId = intent.getIntExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final Playlist expanded;
                    final String filename = intent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME");
                    // Saving after expansion needs the SAVE_AFTER_EXPANDING extra and a file name
                    // that is not empty. A null name passes this test, and savePlaylist then
                    // reports ERROR_SAVING.
                    final boolean save = !"".equals(filename)
                            && intent.getBooleanExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // A CANCEL that arrived before this intent ran stops the expansion before any
                    // resources are read.
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        final Resources resources = this.getResources();
                        if (resources != null) {
                            this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                            if (this.expander != null) {
                                // The four arrays are passed to expand in this order. The stream,
                                // artwork and mp4 names and the scan flag are copied from the
                                // current playlist so the rebuilt one keeps them.
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descs = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                this.expander.streamsPlaylistName = playlist.streamsPlaylistName;
                                this.expander.artworkFileName = playlist.artworkFileName;
                                this.expander.mp4PlaylistName = playlist.mp4PlaylistName;
                                this.expander.scanMissingStreams = playlist.scanMissingStreams;
                                expanded = this.expander.expand(files, titles, descs, trackTypes).build();
                            } else {
                                expanded = null;
                            }
                        } else {
                            expanded = null;
                        }
                    } else {
                        expanded = null;
                    }

                    // A cancel during expansion is checked before the result is used, so a
                    // cancelled expansion never replaces currentPlaylist.
                    if (this.expander != null && this.expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistId);
                        return;
                    }

                    if (expanded != null) {
                        // EXPANDED is set before AudioService is told. After that the expanded
                        // playlist becomes current, and PLAYLIST_EXPANDED carries its id.
                        this.setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expanded);
                        if (expanded != null) {
                            final String ourAction = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_2d575e0b01.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
                            final String ourCategory = "android.intent.category.DEFAULT";

                            /*
                             * Broadcast the successful playlist expanding result.
                             */
                            final Intent broadcast = new Intent();
                            broadcast.setAction(ourAction);
                            broadcast.addCategory(ourCategory);
                            currentPlaylist = expanded; // store current playlist
                            broadcast.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                            this.broadcastManager.sendBroadcast(broadcast);
                        }
                        // Saving runs after the broadcast, so listeners hear PLAYLIST_EXPANDED
                        // before the status moves to SAVING and then to SAVED or ERROR_SAVING.
                        if (save) {
                            this.savePlaylist(expanded, filename);
                        }
                    } else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }
                } else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                }
            }

            // SAVE writes whatever playlist is current and does not check the cancelled flag.
            // SAVING is set here and again inside savePlaylist unless the input is rejected first.
            if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_2d575e0b01.PlaylistManager.action.SAVE".equals(action)) {
                this.setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME");
                this.savePlaylist(currentPlaylist, filename);
            }

            if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_2d575e0b01.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a CANCEL takes effect while an
     * earlier intent is still in onHandleIntent. The CANCEL intent is still passed to super and
     * later reaches onHandleIntent, where it does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ((intent != null)
                && "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_2d575e0b01.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            // Because the flag is never cleared, later LOAD and EXPAND intents handled by this
            // instance end as CANCELLED_LOADING or CANCELLED_EXPANDING.
            this.cancelled = true;

            /*
             * Cancel the loader (if it's loading) when cancelled.
             */
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            /*
             * Cancel the expander (if it's expanding) when cancelled.
             */
            if (this.expander != null) {
                this.expander.cancel();
            }

            /*
             * Make sure we stop this service immediately as it's been cancelled.
             */
            this.stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
