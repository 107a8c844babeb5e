/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Static helpers build load intents and read the
 * last status back from shared preferences, so other components can check progress without the
 * service instance. A static current playlist is shared: load and expand results become it, and
 * save and expand read from it. Cancel requests skip the queue in onStartCommand and set flags on
 * the live loader or expander, which onHandleIntent checks once the work returns.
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

/**
 * An {@link IntentService} subclass for handling asynchronous playlist loading,
 * saving and expanding requests in a service on a separate handler thread.
 * Results are reported with local broadcasts.
 */
public class Audioplayer_1593095999_a8c188a3a3_PlaylistManager extends IntentService {
    /**
     * Shared by every caller; set by setCurrentPlaylist and by the loaded and expanded broadcasts,
     * and read by the expand and save requests.
     */
    private static Playlist currentPlaylist;
    /**
     * Written on the worker thread and read from onDestroy and onStartCommand on the main thread,
     * hence volatile; setStatus mirrors it to preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a cancel request; checked after loading and before expanding.
     */
    private volatile boolean cancelled;
    /**
     * Holds the loader of the current load, or during a save the loader wrapping the playlist
     * being saved; onDestroy uses the status to tell these apart.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    private LocalBroadcastManager localBroadcastManager;

    // Actions this IntentService can perform
    private static final String ACTION_LOAD = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_a8c188a3a3.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_a8c188a3a3.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_a8c188a3a3.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_a8c188a3a3.PlaylistManager.action.CANCEL";

    // Defines intent keys
    private static final String EXTRA_FILENAME = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS";

    // Defines broadcast actions and categories
    private static final String BCA_PLAYLIST_LOADED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_a8c188a3a3.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BCA_PLAYLIST_NOT_LOADED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_a8c188a3a3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BCA_PLAYLIST_SAVED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_a8c188a3a3.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BCA_PLAYLIST_EXPANDED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_a8c188a3a3.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BCA_ERROR = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_a8c188a3a3.PlaylistManager.broadcast.ERROR";

    /**
     * Same value as Intent.CATEGORY_DEFAULT, added to every broadcast sent here.
     */
    private static final String BCC_DEFAULT = "android.intent.category.DEFAULT";

    // Shared preferences holding the current status
    private static final String PREFS_NAME = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_a8c188a3a3.PlaylistManager";
    private static final String PREF_KEY_STATUS = "STATUS";

    /**
     * 86,400,000 ms; used only as the fallback age limit when a load intent lacks the max-age
     * extra.
     */
    private static final long ONE_DAY_MILLISECS = 24 * 60 * 60 * 1000;

    public Audioplayer_1593095999_a8c188a3a3_PlaylistManager() {
        super("Audioplayer_1593095999_a8c188a3a3_PlaylistManager");
    }

    /**
     * Sets a max age of 0, which loadPlaylist treats as no limit, so a saved copy is accepted
     * whatever its timestamp.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1593095999_a8c188a3a3_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        long maxAgeMillisecs = 0;
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, maxAgeMillisecs);
        return intent;
    }

    /**
     * Reads the status persisted by setStatus and gives UNKNOWN when none is stored. A stored
     * string that names no PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains(PREF_KEY_STATUS)) {
                String statusName = sharedPreferences.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(statusName);
            }
        }
        return status;
    }

    /**
     * Shared start of the action and broadcast action strings declared here; PREFS_NAME is this
     * string without the trailing dot.
     */
    public static String getPrefix() {
        return "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_a8c188a3a3.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audioplayer_1593095999_a8c188a3a3_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving, since an expand request may end
     * by saving its result.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader present during SAVING is the save loader from savePlaylist, so it is left alone
        // and only a load in progress is marked cancelled.
        if (status != PlaylistStatus.SAVING) {
            // Cancel loading.
            if (loader != null) {
                if (loader.isRunning() || loader.isPending()) {
                    loader.state = Playlist.PlaylistLoader.State.CANCELLED;
                }
            }
        }

        // The expander is cancelled whatever the status.
        if (expander != null) {
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * Called on the worker thread with one queued intent at a time; each branch first sets an
     * in-progress status, then a final one, and reports the outcome by local broadcast.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra falls back to one day; intents from createLoadIntent always
                // carry 0.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, ONE_DAY_MILLISECS);
                if ((filename != null) && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // Cancellation is tested before the result, so a cancelled run reports an
                    // error even if a playlist came back.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        // Cache it.
                        AudioService.cachePlaylist(playlist);
                        // The status stays as loadPlaylist left it, FRESH, and this broadcast
                        // carries no status extra.
                        broadcastPlaylistLoaded(playlist, filename);
                    } else {
                        // The status extra carries what loadPlaylist recorded, such as STALE,
                        // NOT_FOUND or ERROR_LOADING.
                        broadcastPlaylist(BCA_PLAYLIST_NOT_LOADED, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist inPlaylist = getCurrentPlaylist();
                if (inPlaylist != null) {
                    // Kept so that error broadcasts can name the source playlist.
                    String originalPlaylistId = inPlaylist.id;
                    // All four array ids must be supplied; a missing extra gives 0, which
                    // getStringArray cannot resolve.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns saving off; any other value goes on to savePlaylist,
                    // which checks it again.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist playlist = null;
                    // A cancel that arrived before this intent was dequeued skips expansion
                    // entirely.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, inPlaylist.id);
                    } else {
                        if (inPlaylist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                expander = new Playlist.PlaylistExpander(inPlaylist.id, inPlaylist.name);
                                if (expander != null) {
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    expander.description = inPlaylist.description;
                                    expander.imageUrl = inPlaylist.imageUrl;
                                    expander.author = inPlaylist.author;
                                    expander.infoUrl = inPlaylist.infoUrl;
                                    // The expander takes the source playlist's id, name and
                                    // metadata, so the result keeps the same identity with tracks
                                    // from the four resource arrays.
                                    playlist = expander.setTracks(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }

                    // Cancellation during building wins over any result; the status test stops a
                    // second error broadcast from following the one sent at the early cancel.
                    if ((expander != null) && expander.isCancelled() && (status != PlaylistStatus.CANCELLED_EXPANDING)) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the expanded playlist, which the broadcast also makes
                        // currentPlaylist.
                        AudioService.onPlaylistExpanded(playlist);
                        broadcastPlaylistExpanded(playlist);
                        // Saving afterwards replaces EXPANDED with SAVING and then SAVED or
                        // ERROR_SAVING, and sends its own broadcast.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, originalPlaylistId);
                    }
                } else {
                    // Without a current playlist there is nothing to expand, so the error carries
                    // neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever the shared current playlist is; if it is null, savePlaylist
                // reports ERROR_SAVING.
                Playlist playlist = Audioplayer_1593095999_a8c188a3a3_PlaylistManager.getCurrentPlaylist();
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Runs on the main thread as soon as an intent arrives, before it waits in the worker queue,
     * so a cancel can reach a load or expand already running. The cancel intent is still passed to
     * super and later reaches onHandleIntent, where it does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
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
                // stopSelf asks the service to stop; onDestroy then repeats the cancellation for
                // anything still running or pending.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns a playlist only when the file loads, is not cancelled and has a timestamp within
     * maxAgeMillisecs. Other paths return null with the reason in status, except a cancelled load,
     * which leaves the status for the caller to set.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Captured before loading, so the age is measured from when the request started.
                long currentTimeMillisecs = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // With a one-day limit, a file stamped 30 hours ago gives an age of
                    // 108,000,000, which is over 86,400,000, so it is STALE. A future timestamp
                    // gives a negative age and is also STALE unless the limit is 0 or less.
                    long ageMillisecs = currentTimeMillisecs - loader.timestamp;
                    if (maxAgeMillisecs <= 0 || (ageMillisecs >= 0 && ageMillisecs <= maxAgeMillisecs)) {
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (!loader.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Only a successful save returns early; a null playlist, a null or empty filename and an
     * IOException all fall through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Reuses the loader field, so onDestroy sees SAVING and leaves this save alone.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Keeps the field and the persisted copy in step; getStatus and the is* helpers read only the
     * persisted one.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREF_KEY_STATUS, status);
    }
    private void saveStatus(String prefKey, PlaylistStatus status) {
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(prefKey, status.name());
                // commit writes synchronously, so a getStatus call made right after sees the new
                // value.
                editor.commit();
            }
        }
    }

    /**
     * Carries the status name so receivers of NOT_LOADED can tell why loading gave no playlist.
     */
    private void broadcastPlaylist(String intentAction, String filename) {
        Intent localIntent = new Intent();
        localIntent.setAction(intentAction);
        localIntent.addCategory(BCC_DEFAULT);
        localIntent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            localIntent.putExtra(EXTRA_FILENAME, filename);
        }
        localBroadcastManager.sendBroadcast(localIntent);
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent localIntent = new Intent();
            localIntent.setAction(BCA_PLAYLIST_LOADED);
            localIntent.addCategory(BCC_DEFAULT);
            // Published before sending, so receivers that call getCurrentPlaylist get this
            // playlist.
            currentPlaylist = playlist;
            localIntent.putExtra(EXTRA_FILENAME, filename);
            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            localBroadcastManager.sendBroadcast(localIntent);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent localIntent = new Intent();
        localIntent.setAction(BCA_PLAYLIST_SAVED);
        localIntent.addCategory(BCC_DEFAULT);
        localIntent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(localIntent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        Intent localIntent = new Intent();
        localIntent.setAction(BCA_PLAYLIST_EXPANDED);
        localIntent.addCategory(BCC_DEFAULT);
        // Assigned before sending for the same reason as in broadcastPlaylistLoaded.
        currentPlaylist = playlist;
        if (playlist != null) {
            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            localBroadcastManager.sendBroadcast(localIntent);
        }
    }

    /**
     * Load paths pass the filename and expand paths the playlist id; null values are left out of
     * the intent, and the status extra says which step failed.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent localIntent = new Intent();
        localIntent.setAction(BCA_ERROR);
        localIntent.addCategory(BCC_DEFAULT);
        localIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            localIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(localIntent);
    }

}
