/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome as a local broadcast. A load reads a saved playlist through
 * Playlist.PlaylistLoader, keeps it only if its timestamp is within the requested age, and hands
 * it to AudioService. An expand builds a new playlist from the static current playlist plus four
 * string-array resources with Playlist.PlaylistExpander, and can save it afterwards. Each status
 * change goes both to a volatile field and to private shared preferences, so static helpers such
 * as isLoading can query it without a service instance. A cancel intent is handled on the main
 * thread in onStartCommand, which flags the running loader and expander before the worker checks
 * them.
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

public class Audioplayer_1593095999_c3c17b6b22_PlaylistManager extends IntentService {

    private static final String ACTION_PREFIX = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_c3c17b6b22.PlaylistManager.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    private static final String BROADCAST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    private static final String FILENAME = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME";
    private static final String FILES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID";
    private static final String TRACK_TYPES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String TITLES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID";
    private static final String DESCRIPTIONS_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String MAX_AGE_MILLISECS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String SAVE_AFTER_EXPANDING = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String PLAYLIST_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID";
    private static final String STATUS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS";

    /**
     * Static, so it is shared by every instance of the service and by setCurrentPlaylist callers;
     * expand reads it as its source and successful loads and expands replace it, so a later save
     * writes whichever of them finished last.
     */
    private static Playlist currentPlaylist;
    /**
     * Loader, expander, cancelled and status are volatile because onStartCommand and onDestroy
     * touch them on the main thread while onHandleIntent runs on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    private volatile PlaylistStatus status;

    public Audioplayer_1593095999_c3c17b6b22_PlaylistManager() {
        super(Audioplayer_1593095999_c3c17b6b22_PlaylistManager.class.getSimpleName());
        // Only the field starts as UNKNOWN; nothing is written to preferences until the first
        // setStatus, so readStatus may still return a value left by an earlier instance.
        status = PlaylistStatus.UNKNOWN;
    }

    static Intent newLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1593095999_c3c17b6b22_PlaylistManager.class);
        intent.putExtra(FILENAME, filename);
        // Zero makes loadPlaylist accept the saved file however old it is; load intents lacking
        // this extra fall back to 86400000 ms, which is 24 hours.
        intent.putExtra(MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        String statusKey;
        String tag = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_c3c17b6b22.PlaylistManager";
        // Same preferences name and key as putStatus, so this sees whatever status the service
        // last committed.
        SharedPreferences preferences = context.getSharedPreferences(tag,
                Context.MODE_PRIVATE);

        if (preferences != null) {
            statusKey = "STATUS";

            if (preferences.contains(statusKey)) {
                // valueOf throws IllegalArgumentException if the stored string is not the name of
                // a PlaylistStatus constant.
                status = PlaylistStatus.valueOf(preferences.
                        getString(statusKey,
                                PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    private Playlist loadPlaylist(final String filename, long maxAge) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            PlaylistStatus s;

            try {
                // Taken before the read so age is measured from when loading started; for example
                // a saved timestamp 1000 ms before now gives age 1000, fresh under the one-day
                // default, while a timestamp later than now gives a negative age and counts as
                // stale whenever maxAge is positive.
                final long now = System.currentTimeMillis();
                loader.read(this, filename);

                if (!loader.isCancelled() && !loader.isFailed()) {
                    final long age = now - loader.timestamp;

                    // a maximum age of zero or less means the saved playlist never goes stale
                    if (maxAge <= 0L || (age >= 0L && age <= maxAge)) {
                        playlist = loader.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                s = PlaylistStatus.NOT_FOUND;
                setStatus(s);
            } catch (IOException e) {
                e.printStackTrace();
                s = PlaylistStatus.ERROR_LOADING;
                setStatus(s);
            }
        }

        return playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While a save is under way its loader is left alone, so stopping the service does not cut
        // the write short; otherwise an active read or write is marked CANCELLED.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isReading() || loader.isWriting())) {
                loader.state = Playlist.PlaylistLoader.State.CANCELLED;
            }
        }

        if (expander != null && (expander.isExpanding() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Called on the worker thread for one queued intent at a time and dispatches on the action
     * string; each branch sets a status before broadcasting so the STATUS extra matches the
     * outcome.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist playlist;

        if (intent != null) {
            final String ACTION = intent.getAction();

            if (ACTION_LOAD.equals(ACTION)) {
                setStatus(PlaylistStatus.LOADING);
                final String FILENAME = intent.getStringExtra(this.FILENAME);
                final long MAX_AGE_MILLISECS =
                        intent.getLongExtra(this.MAX_AGE_MILLISECS, 86400000L);
                playlist = null;
                // A null or empty filename skips reading and is reported as ERROR_LOADING with
                // that filename, which may be null.
                if (FILENAME != null && !"".equals(FILENAME)) {
                    playlist = loadPlaylist(FILENAME, MAX_AGE_MILLISECS);

                    // The cancelled flag set by onStartCommand is never cleared in this class, so
                    // once a cancel arrives every later load handled by this instance is reported
                    // as cancelled.
                    if (!cancelled &&
                            (loader == null || !loader.isCancelled()) &&
                            (expander == null || !expander.isCancelled())) {
                        Intent loadSignalIntent;

                        if (playlist != null) {
                            // AudioService is told only once the load is known not to be cancelled.
                            AudioService.onPlaylistLoaded(playlist);
                            if (playlist != null) {
                                loadSignalIntent = new Intent();
                                loadSignalIntent.setAction(BROADCAST_LOADED);
                                loadSignalIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist is replaced only after AudioService has been
                                // given the playlist, so expand requests that follow work from it.
                                currentPlaylist = playlist;
                                loadSignalIntent.putExtra(this.FILENAME, FILENAME);
                                loadSignalIntent.putExtra(this.PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(loadSignalIntent);
                            }
                        } else {
                            loadSignalIntent = new Intent();
                            loadSignalIntent.setAction(BROADCAST_NOT_LOADED);
                            loadSignalIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // status holds whatever loadPlaylist last set, such as STALE,
                            // NOT_FOUND or ERROR_LOADING, telling receivers why nothing was
                            // loaded.
                            loadSignalIntent.putExtra(this.STATUS, status.name());
                            loadSignalIntent.putExtra(this.FILENAME, FILENAME);
                            broadcastManager.sendBroadcast(loadSignalIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(FILENAME, (String) null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(FILENAME, (String) null);
                }
            } else if (ACTION_EXPAND.equals(ACTION)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The static playlist is read once, so a setCurrentPlaylist call during expansion
                // does not change the source.
                final Playlist original = currentPlaylist;

                if (original != null) {
                    final String playlistId = original.id;
                    final int FILES_RES_ID = intent.getIntExtra(this.FILES_RES_ID, 0);
                    final int TITLES_RES_ID = intent.getIntExtra(this.TITLES_RES_ID, 0);
                    final int DESCRIPTIONS_RES_ID =
                            intent.getIntExtra(this.DESCRIPTIONS_RES_ID, 0);
                    final int TRACK_TYPES_RES_ID =
                            intent.getIntExtra(this.TRACK_TYPES_RES_ID, 0);
                    final String FILENAME = intent.getStringExtra(this.FILENAME);
                    // A null FILENAME counts as not empty here, so with the flag set savePlaylist
                    // is still called and then reports ERROR_SAVING.
                    final boolean SAVE_AFTER_EXPANDING = !"".equals(FILENAME) &&
                            intent.getBooleanExtra(this.SAVE_AFTER_EXPANDING, false);
                    playlist = null;
                    // Captured once so the same cancel decision drives both the early report and
                    // the skipping of the later report.
                    final boolean cancelledEarly = cancelled;

                    if (cancelledEarly) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, playlistId);
                    } else if (original != null) {
                        Resources resources = getResources();

                        if (resources != null) {
                            expander = new Playlist.PlaylistExpander(
                                    original.id,
                                    original.name);

                            if (expander != null) {
                                // The four arrays go to addTracks by position, with the
                                // descriptions array in the artists slot; any resource ID extra
                                // that is absent arrives as 0.
                                final String[] FILE_NAMES =
                                        resources.getStringArray(FILES_RES_ID);
                                final String[] NAMES =
                                        resources.getStringArray(TITLES_RES_ID);
                                final String[] ARTISTS =
                                        resources.getStringArray(DESCRIPTIONS_RES_ID);
                                final String[] TRACK_TYPES =
                                        resources.getStringArray(TRACK_TYPES_RES_ID);
                                // Album-level fields are copied from the original so the expanded
                                // playlist keeps them along with its id and name.
                                expander.category = original.category;
                                expander.album = original.album;
                                expander.artist = original.artist;
                                expander.artwork = original.artwork;
                                playlist = expander.
                                        addTracks(FILE_NAMES, NAMES, ARTISTS, TRACK_TYPES).
                                        build();
                            }
                        }
                    }

                    if (cancelledEarly) {
                        // already reported above
                    } else if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, playlistId);
                    } else {
                        Intent expandSignalIntent;

                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(playlist);

                            if (playlist != null) {
                                expandSignalIntent = new Intent();
                                expandSignalIntent.setAction(BROADCAST_EXPANDED);
                                expandSignalIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = playlist;
                                expandSignalIntent.putExtra(PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(expandSignalIntent);
                            }

                            // Saving follows only a successful expand and runs after the EXPANDED
                            // broadcast, so receivers see EXPANDED before SAVED or an error.
                            if (SAVE_AFTER_EXPANDING) {
                                savePlaylist(playlist, FILENAME);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError((String) null, playlistId);
                        }
                    }
                } else {
                    // With no current playlist there is nothing to expand, so the error carries
                    // neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String) null, (String) null);
                }
            } else {
                String filename;

                if (ACTION_SAVE.equals(ACTION)) {
                    setStatus(PlaylistStatus.SAVING);
                    filename = intent.getStringExtra(FILENAME);
                    // Saves whatever currentPlaylist holds at this moment; savePlaylist turns a
                    // null playlist or an empty filename into ERROR_SAVING.
                    savePlaylist(currentPlaylist, filename);
                } else if (ACTION_CANCEL.equals(ACTION)) {
                    // cancelling is handled in onStartCommand
                }
            }
        }

    }

    /**
     * Each status change is written to the field and committed to preferences before callers
     * broadcast, keeping the STATUS extra and readStatus in step.
     */
    private void setStatus(PlaylistStatus s) {
        status = s;
        putStatus("STATUS", s);
    }

    /**
     * Writes p through a new PlaylistLoader that also replaces the loader field; success sets
     * SAVED and sends BROADCAST_SAVED, while a null playlist, a null or empty filename, or an
     * IOException falls through to ERROR_SAVING and an error broadcast carrying the filename.
     */
    private void savePlaylist(Playlist p, String filename) {
        if (p != null &&
                filename != null &&
                !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(p);

            if (loader == null) {
                return;
            }

            try {
                loader.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, (String) null);
    }

    private void putStatus(String key, PlaylistStatus s) {
        String tag = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_c3c17b6b22.PlaylistManager";
        SharedPreferences preferences = getSharedPreferences(tag,
                Context.MODE_PRIVATE);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putString(key, s.name());
                // commit writes synchronously on the calling thread, so the new status is stored
                // before this method returns and before any broadcast that follows.
                editor.commit();
            }
        }

    }

    private void broadcastPlaylistSaved(String filename) {
        Intent savedSignalIntent = new Intent();
        savedSignalIntent.setAction(BROADCAST_SAVED);
        savedSignalIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedSignalIntent.putExtra(FILENAME, filename);
        broadcastManager.sendBroadcast(savedSignalIntent);
    }

    /**
     * The STATUS extra is read from the status field at call time, so callers set the failing
     * status first; filename and id extras are added only when non-null.
     */
    private void broadcastError(String playlistFilename, String playlistId) {
        Intent errorSignalIntent = new Intent();
        errorSignalIntent.setAction(BROADCAST_ERROR);
        errorSignalIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorSignalIntent.putExtra(STATUS, status.name());

        if (playlistFilename != null) {
            errorSignalIntent.putExtra(FILENAME, playlistFilename);
        }

        if (playlistId != null) {
            errorSignalIntent.putExtra(PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(errorSignalIntent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as loading here.
     */
    static boolean isLoading(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING;
    }

    /**
     * Busy means a save or an expand is under way as last recorded in preferences; LOADING alone
     * does not count.
     */
    static boolean isBusy(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING;
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel takes effect while the
     * worker is still busy with an earlier intent; the cancel intent itself is still handed to
     * super.onStartCommand.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;

                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.State.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // stopSelf leads to onDestroy, which cancels any expander that is still expanding
                // or pending.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
