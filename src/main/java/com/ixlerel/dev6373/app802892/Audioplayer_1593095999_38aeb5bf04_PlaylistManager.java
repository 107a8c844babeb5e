/*
 * Runs playlist load, save and expand jobs on the IntentService worker thread. It reports each
 * outcome with a local broadcast and saves progress as a PlaylistStatus name in private
 * SharedPreferences, so other components can query it through readStatus and the isLoading-style
 * helpers without a service instance. CANCEL is handled at once in onStartCommand, which marks the
 * live loader and expander cancelled and stops the service. LOAD, SAVE and EXPAND are queued and
 * run one at a time in onHandleIntent. The static currentPlaylist is shared state: a successful
 * load or expand replaces it, and SAVE and EXPAND read it, so they need a prior load or
 * setCurrentPlaylist call.
 */
package com.ixlerel.dev6373.app802892;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1593095999_38aeb5bf04_PlaylistManager extends IntentService {
    /**
     * The ACTION_ strings pick the branch in onHandleIntent; ACTION_CANCEL is also checked
     * earlier, in onStartCommand.
     */
    static final String ACTION_LOAD = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_38aeb5bf04.PlaylistManager.action.LOAD";
    static final String ACTION_SAVE = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_38aeb5bf04.PlaylistManager.action.SAVE";
    static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_FILENAME = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME";
    /**
     * These go out through LocalBroadcastManager, so only receivers registered inside this app's
     * process get them, and each carries CATEGORY_DEFAULT.
     */
    static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_38aeb5bf04.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_38aeb5bf04.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_38aeb5bf04.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_ERROR = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_38aeb5bf04.PlaylistManager.broadcast.ERROR";
    static final String ACTION_EXPAND = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_38aeb5bf04.PlaylistManager.action.EXPAND";
    static final String ACTION_CANCEL = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_38aeb5bf04.PlaylistManager.action.CANCEL";
    static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID";
    /**
     * When this extra is absent the load uses a one-day limit; 0 or any negative value turns the
     * age check off, because staleness needs a positive limit.
     */
    static final String EXTRA_MAX_PLAYLIST_AGE_MILLISECS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Carries PlaylistStatus.name() of the status at the time of the broadcast.
     */
    protected static final String EXTRA_STATUS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS";
    protected static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_38aeb5bf04.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * A load or save replaces this field, and EXPAND replaces the expander. Both are written on
     * the worker thread and read on the main thread in onStartCommand and onDestroy, so volatile
     * makes the newest instance visible there.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Static, so it is shared by every instance of this service and survives a stop while the
     * process lives.
     */
    private static Playlist currentPlaylist;

    /**
     * In-memory copy of the last status passed to setStatus; the error and not-loaded broadcasts
     * read it for EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    // Set once a CANCEL command arrives; load and expand commands handled afterwards report cancellation.
    private volatile boolean cancelled;

    /**
     * IntentService uses this name for its worker thread.
     */
    public Audioplayer_1593095999_38aeb5bf04_PlaylistManager() {
        super("Audioplayer_1593095999_38aeb5bf04_PlaylistManager");
    }

    /**
     * Builds an explicit intent aimed at this service with ACTION_LOAD and the file to read.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(Audioplayer_1593095999_38aeb5bf04_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1593095999_38aeb5bf04_PlaylistManager.class);
        intent.putExtra(Audioplayer_1593095999_38aeb5bf04_PlaylistManager.EXTRA_FILENAME, filename);
        // 0 disables the age check.
        intent.putExtra(Audioplayer_1593095999_38aeb5bf04_PlaylistManager.EXTRA_MAX_PLAYLIST_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the load is cancelled, fails, is stale or throws. On the cancelled or
     * failed path the status is set to CANCELLED_LOADING or ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxPlaylistAgeMillis) {
        Playlist playlist = null;
        // A new loader per call, stored in the field so a CANCEL arriving during load() reaches
        // this exact instance.
        loader = new Playlist.PlaylistLoader();

        if (loader == null) return null;

        try {
            // Read before loading, so time spent reading the file does not count toward the
            // playlist's age.
            long now = System.currentTimeMillis();

            loader.load(this, filename);

            if ((loader.isCancelled()) || (loader.hasFailed())) {
                // Cancelled or failed: no playlist to return.
                setStatus(loader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
                return null;
            } else {
                boolean stale = false;
                // Example: with a one-day limit of 86,400,000 ms and a save ten hours ago, age is
                // 36,000,000 and the playlist is fresh. A savedAtMillis later than now gives a
                // negative age and counts as stale.
                long ageMS = now - loader.savedAtMillis;
                // if age is negative then clock must have moved.
                // Also if caller passes 0 for maxPlaylistAge it means
                // never check age.
                if ((maxPlaylistAgeMillis > 0)
                        && ((ageMS < 0) || (ageMS > maxPlaylistAgeMillis))) {
                    stale = true;
                }
                if (stale) {
                    setStatus(PlaylistStatus.STALE);
                    playlist = null;
                } else {
                    // The playlist is built only on the fresh path; the stale path returns null
                    // after recording STALE.
                    playlist = loader.createPlaylist(this);

                    setStatus(PlaylistStatus.FRESH);
                }
            }
        } catch (FileNotFoundException e) {
            // This catch must come before the IOException one because FileNotFoundException is a
            // subclass, so a missing file reports NOT_FOUND rather than ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        // Non-null only when the file loaded, was not cancelled or failed, and passed the age
        // check.
        return playlist;
    }

    /**
     * Reads the same preferences file and "STATUS" key that writeStatus writes, and falls back to
     * UNKNOWN when the key has never been written.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences = context.getSharedPreferences("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_38aeb5bf04.PlaylistManager", Context.MODE_PRIVATE);
        if ((preferences != null) && preferences.contains("STATUS")) {
            playlistStatus = PlaylistStatus.valueOf(preferences.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name()));
        }

        return playlistStatus;
    }

    /**
     * The prefix ends with a dot and matches the start of every ACTION_ and BROADCAST_ name here.
     * The EXTRA_ names lack the Audioplayer segment and do not match it.
     */
    public static String getPackagePrefix() {
        return "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_38aeb5bf04.PlaylistManager.";
    }

    /**
     * Lets callers set the playlist that SAVE and EXPAND work on, without a LOAD.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves only a non-null playlist to a non-empty filename. Success records SAVED, sends the
     * saved broadcast and returns early. Bad arguments or an IOException both fall through to
     * ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist != null)
                && (filename != null)
                && (!"".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            // The save also goes through the loader field, so a CANCEL can set its state, while
            // onDestroy leaves it alone as long as the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                sendSavedBroadcast(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        sendErrorBroadcast(filename, null);
    }

    /**
     * Updates the field and persists the value in one step, so in-process and cross-component
     * readers see the same status.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        status = playlistStatus;
        writeStatus("STATUS", playlistStatus);
    }

    private void sendSavedBroadcast(String filename) {
        Intent intent = new Intent();
        intent.setAction(Audioplayer_1593095999_38aeb5bf04_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Audioplayer_1593095999_38aeb5bf04_PlaylistManager.EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void writeStatus(String name, PlaylistStatus playlistStatus) {
        SharedPreferences preferences = this.getSharedPreferences("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_38aeb5bf04.PlaylistManager", Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = null;
        if (preferences != null) {
            editor = preferences.edit();
        }
        if (editor != null) {
            editor.putString(name, playlistStatus.name());
            // commit writes synchronously on the worker thread, so a readStatus call after
            // setStatus returns sees the new value.
            editor.commit();
        }
    }

    /**
     * The filename and playlist id extras are added only when non-null, so a receiver must check
     * before reading them.
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(Audioplayer_1593095999_38aeb5bf04_PlaylistManager.BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Audioplayer_1593095999_38aeb5bf04_PlaylistManager.EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(Audioplayer_1593095999_38aeb5bf04_PlaylistManager.EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(Audioplayer_1593095999_38aeb5bf04_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = Audioplayer_1593095999_38aeb5bf04_PlaylistManager.readStatus(contextWrapper);
        boolean isExpanding = (playlistStatus == PlaylistStatus.EXPANDING);
        return isExpanding;
    }

    /**
     * EXPANDING also counts as loading here, so callers see one busy state across both jobs.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = Audioplayer_1593095999_38aeb5bf04_PlaylistManager.readStatus(contextWrapper);
        boolean isLoading = ((playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING));
        return isLoading;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        final boolean isSavingOrExpanding = ((playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING));
        return isSavingOrExpanding;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent reaches onHandleIntent, and every broadcast in this class
        // depends on it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is not cancelled while SAVING, so a save in progress can finish when the
        // service is destroyed. The expander is cancelled either way.
        if (status != PlaylistStatus.SAVING) {
            if ((loader != null)
                    && ((loader.isPending()) || (loader.isRunning()))) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if ((expander != null)
                && ((expander.isPending()) || (expander.isRunning()))) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Written first so isLoading reports true for the whole load, including the
                // empty-filename rejection just below.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(Audioplayer_1593095999_38aeb5bf04_PlaylistManager.EXTRA_FILENAME);
                // Defaults to one day.
                final long maxPlaylistAgeMillis = intent.getLongExtra(Audioplayer_1593095999_38aeb5bf04_PlaylistManager.EXTRA_MAX_PLAYLIST_AGE_MILLISECS, 24 * DateUtils.HOUR_IN_MILLIS);
                // A missing or empty filename fails at once with ERROR_LOADING and never touches
                // the loader.
                if ((filename == null)
                        || ("".equals(filename))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                    return;
                }

                // loadPlaylist could take a while to complete so check afterwards that something didn't
                // cancel the load before sending the broadcast.
                Playlist playlist = loadPlaylist(filename, maxPlaylistAgeMillis);

                if ((cancelled)
                        || ((loader != null) && (loader.isCancelled()))
                        || ((expander != null) && (expander.isCancelled()))) {
                    // Let caller know that playlist wasn't loaded as it was cancelled.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    sendErrorBroadcast(filename, null);
                    return;
                }

                if (playlist != null) {
                    // Hand the loaded playlist to AudioService, only once it is known not to be
                    // cancelled.
                    AudioService.onPlaylistLoaded(playlist);
                    if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(Audioplayer_1593095999_38aeb5bf04_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static field is replaced before the broadcast, so a receiver that
                        // calls getCurrentPlaylist gets the new playlist.
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(Audioplayer_1593095999_38aeb5bf04_PlaylistManager.EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(Audioplayer_1593095999_38aeb5bf04_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    // The not-loaded broadcast, unlike the error broadcast, carries no playlist
                    // id.
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(Audioplayer_1593095999_38aeb5bf04_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status here is STALE, NOT_FOUND or ERROR_LOADING.
                    broadcastIntent.putExtra(Audioplayer_1593095999_38aeb5bf04_PlaylistManager.EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(Audioplayer_1593095999_38aeb5bf04_PlaylistManager.EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            } else if (ACTION_SAVE.equals(action)) {
                final String filename = intent.getStringExtra(Audioplayer_1593095999_38aeb5bf04_PlaylistManager.EXTRA_FILENAME);
                setStatus(PlaylistStatus.SAVING);

                // Saves whatever the static field holds; if nothing was loaded or set,
                // savePlaylist reports ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlistToSave = null;
                // This local copy hides the static field and keeps the pre-expansion playlist.
                // AudioService.onPlaylistExpanded receives the expanded playlist, not this copy.
                final Playlist currentPlaylist = Audioplayer_1593095999_38aeb5bf04_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                    return;
                }
                String currentPlaylistId = currentPlaylist.id;
                // All four array ids must be supplied, because a missing extra defaults to 0,
                // which is not a valid resource id for getStringArray.
                final int titlesResId = intent.getIntExtra(Audioplayer_1593095999_38aeb5bf04_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(Audioplayer_1593095999_38aeb5bf04_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(Audioplayer_1593095999_38aeb5bf04_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
                final int urisResId = intent.getIntExtra(Audioplayer_1593095999_38aeb5bf04_PlaylistManager.EXTRA_FILES_RES_ID, 0);
                final String filename = intent.getStringExtra(Audioplayer_1593095999_38aeb5bf04_PlaylistManager.EXTRA_FILENAME);
                // Only an empty filename forces this to false. A null filename still reads the
                // flag, and savePlaylist then rejects it with ERROR_SAVING.
                final boolean saveAfterExpanding = (("".equals(filename))
                        ? false
                        : intent.getBooleanExtra(Audioplayer_1593095999_38aeb5bf04_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false));

                // A CANCEL received before this point skips building and reports
                // CANCELLED_EXPANDING with the current playlist's id.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, currentPlaylist.id);
                    return;
                } else if (currentPlaylist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        // Kept in the field so onStartCommand and onDestroy can cancel an
                        // expansion that is still running.
                        expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
                        if (expander != null) {
                            String[] uris = resources.getStringArray(urisResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);

                            // The expanded playlist keeps the current playlist's id, name,
                            // description, author, category and cover image; only its tracks come
                            // from the resource arrays.
                            expander.description = currentPlaylist.description;
                            expander.author = currentPlaylist.author;
                            expander.category = currentPlaylist.category;
                            expander.coverImage = currentPlaylist.coverImage;
                            playlistToSave = expander.addTracks(uris, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // If the expander was cancelled
                if ((expander != null)
                        && (expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, currentPlaylistId);
                } else if (playlistToSave != null) {
                    // EXPANDED is recorded before the playlist reaches AudioService. A save that
                    // follows then moves the status on to SAVED or ERROR_SAVING.
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(playlistToSave);

                    if ((playlistToSave != null)) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(Audioplayer_1593095999_38aeb5bf04_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded playlist replaces the static one before the broadcast,
                        // matching the load path.
                        Audioplayer_1593095999_38aeb5bf04_PlaylistManager.currentPlaylist = playlistToSave;
                        broadcastIntent.putExtra(Audioplayer_1593095999_38aeb5bf04_PlaylistManager.EXTRA_PLAYLIST_ID, playlistToSave.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }

                    if (saveAfterExpanding) {
                        savePlaylist(playlistToSave, filename);
                    }
                } else {
                    // Reached when nothing was built, for example when getResources returned null.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, currentPlaylistId);
                }
            } else if (ACTION_CANCEL.equals(action)) {
                // Nothing to do here; CANCEL is handled in onStartCommand.
            }
        }
    }

    /**
     * Runs on the main thread as each command arrives, before it is queued. That is why a CANCEL
     * takes effect while a long load or expand is still running on the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ((intent != null)
                && (ACTION_CANCEL.equals(intent.getAction()))) {
            // Commands handled after this one report cancellation.
            cancelled = true;
            if (loader != null) {
                // The state is set directly so loader.isCancelled() returns true, which both
                // loadPlaylist and the LOAD branch check.
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        // The CANCEL intent is still passed on and queued, and in onHandleIntent its branch does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
