/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome through local broadcasts. A LOAD intent reads a file through a loader,
 * checks the file's age and keeps the result in the static lastPlaylist; EXPAND builds a new
 * playlist from that stored one plus string-array resources and can save it; SAVE writes the
 * stored playlist to a file. A CANCEL intent is caught in onStartCommand on the main thread, where
 * it flags the current loader or expander and stops the service. Each status change is also
 * written to private SharedPreferences, so the static helpers can report progress to other
 * components.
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

public class Audioplayer_1593095999_f3ce8390f0_PlaylistManager extends IntentService {
    /**
     * Prefix for both intent actions and broadcast actions; extras use the separate EXTRA_PREFIX
     * below, so the two must not be mixed when building keys.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_f3ce8390f0.PlaylistManager.";
    }

    private static final String EXTRA_PREFIX = "com.ixlerel.dev6373.app802892.PlaylistManager.";

    /**
     * These fields are volatile because onStartCommand and onDestroy write them on the main thread
     * while onHandleIntent reads them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so the playlist outlives a single service instance; EXPAND and SAVE both start from
     * it, and the static accessors below expose it.
     */
    private static Playlist lastPlaylist;

    public Audioplayer_1593095999_f3ce8390f0_PlaylistManager() {
        super(Audioplayer_1593095999_f3ce8390f0_PlaylistManager.class.getSimpleName());
    }

    /**
     * A max age of 0 makes loadPlaylist skip the age check, so a playlist loaded through this
     * intent is never reported STALE.
     */
    static Intent buildLoadIntent(Context context, String filename) {
        Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context,
                Audioplayer_1593095999_f3ce8390f0_PlaylistManager.class);
        intent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
        intent.putExtra(EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS", 0l);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ((getActionPrefix() + "action.CANCEL").equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.PlaylistLoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // savePlaylist reuses the loader field for writing, so during SAVING the loader is left
        // alone and a save in progress is not marked cancelled; the expander is cancelled either
        // way.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isRunning() || loader.isPending())) {
                loader.state = Playlist.PlaylistLoader.PlaylistLoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ((getActionPrefix() + "action.LOAD").equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_PREFIX + "extra.FILENAME");
                // The 24-hour default (86,400,000 ms) applies only when the extra is absent;
                // buildLoadIntent always sets 0.
                long maxAgeInMillisecs = intent.getLongExtra(EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS",
                        24 * 60 * 60 * 1000);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeInMillisecs);
                    // Cancellation is checked after the load returns, because the CANCEL flag may
                    // have been set while the load was running.
                    if (cancelled || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            // AudioService is told about the playlist before any broadcast goes
                            // out.
                            AudioService.onPlaylistLoaded(playlist);
                            if (playlist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored here so later EXPAND and SAVE intents work on this
                                // playlist.
                                lastPlaylist = playlist;
                                broadcast.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
                                broadcast.putExtra(EXTRA_PREFIX + "extra.PLAYLIST_ID", playlist.hub);
                                broadcastManager.sendBroadcast(broadcast);
                            }
                        } else {
                            Intent broadcast = new Intent();
                            broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status here can be STALE, NOT_FOUND or ERROR_LOADING.
                            broadcast.putExtra(EXTRA_PREFIX + "extra.STATUS", status.name());
                            broadcast.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                    }
                } else {
                    // A null or empty filename is reported as ERROR_LOADING without trying to
                    // load.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // Copy the static field into a local so a change to lastPlaylist during expansion
                // does not affect this run.
                Playlist loadedPlaylist = lastPlaylist;
                if (loadedPlaylist != null) {
                    String hub = loadedPlaylist.hub;
                    // All four resource-id extras must name string-array resources; a missing
                    // extra yields 0, which getStringArray rejects with
                    // Resources.NotFoundException.
                    int filesResId = intent.getIntExtra(EXTRA_PREFIX + "extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra(EXTRA_PREFIX + "extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra(EXTRA_PREFIX + "extra.FILENAME");
                    // A null filename passes the empty-string test, so a null name with the flag
                    // set still leads to savePlaylist, which then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING", false);
                    // Checked before the expander exists, since a CANCEL that arrived earlier has
                    // no expander to flag.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, loadedPlaylist.hub);
                        return;
                    } else {
                        if (loadedPlaylist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // Assigned to the field first so that onStartCommand or onDestroy
                                // can cancel the build while it runs.
                                expander = new Playlist.PlaylistExpander(loadedPlaylist.hub, loadedPlaylist.publisher);
                                if (expander != null) {
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    expander.title = loadedPlaylist.title;
                                    expander.artwork = loadedPlaylist.artwork;
                                    expander.description = loadedPlaylist.description;
                                    expander.category = loadedPlaylist.category;
                                    playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }
                    // Checked again after building, because cancel() may have been called while
                    // addTracks was running.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, hub);
                    } else {
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(playlist);
                            if (playlist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                lastPlaylist = playlist;
                                broadcast.putExtra(EXTRA_PREFIX + "extra.PLAYLIST_ID", playlist.hub);
                                broadcastManager.sendBroadcast(broadcast);
                            }
                            // Saving happens only after the EXPANDED broadcast, so the status then
                            // moves on to SAVING and SAVED or ERROR_SAVING.
                            if (saveAfterExpanding) {
                                savePlaylist(playlist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, hub);
                        }
                    }
                } else {
                    // Expansion needs a playlist from an earlier LOAD or EXPAND; without one the
                    // error carries neither a filename nor a playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ((getActionPrefix() + "action.SAVE").equals(action)) {
                // Setting SAVING first also keeps onDestroy from cancelling the loader that
                // savePlaylist creates.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = lastPlaylist;
                String filename = intent.getStringExtra(EXTRA_PREFIX + "extra.FILENAME");
                savePlaylist(playlist, filename);
            } else if ((getActionPrefix() + "action.CANCEL").equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Returns a playlist only when the load succeeds and the file is fresh enough; otherwise it
     * returns null and leaves the reason in status. A new loader is put in the field on each call
     * so that cancellation reaches the current one.
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMillisecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is sampled before loading, so the time the load takes does not add to
                // the file's age.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    long fileAge = now - loader.lastModified;
                    // For example, with the 86,400,000 ms default, a file modified two hours ago
                    // has an age of 7,200,000 and counts as FRESH; a negative age, from a
                    // modification time later than now, counts as STALE.
                    if (maxAgeInMillisecs <= 0 || (fileAge >= 0 && fileAge <= maxAgeInMillisecs)) {
                        playlist = loader.getPlaylist(this);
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
     * The parameter hides the static field of the same name. isSaved turns false if the playlist
     * or filename is missing or the write throws, and any false result ends in ERROR_SAVING plus
     * an error broadcast.
     */
    private void savePlaylist(Playlist lastPlaylist, String filename) {
        boolean isSaved = true;
        if (lastPlaylist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The playlist is wrapped in a loader, which does the write, and the loader field is
            // replaced; that is why onDestroy checks for SAVING.
            loader = new Playlist.PlaylistLoader(lastPlaylist);
            if (loader != null) {
                try {
                    loader.save(this, filename);

                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    isSaved = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    isSaved = false;
                }
            }
        } else {
            isSaved = false;
        }
        if (!isSaved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    static Playlist getLastPlaylist() {
        return lastPlaylist;
    }

    static void setLastPlaylist(Playlist playlist) {
        lastPlaylist = playlist;
    }

    /**
     * The current status name is always included so that receivers can tell failures apart;
     * filename and playlist id are added only when they are not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(getActionPrefix() + "broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_PREFIX + "extra.STATUS", status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PREFIX + "extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    private static final String PREFS_NAME = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_f3ce8390f0.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Returns UNKNOWN when no status has been stored yet; a stored name that does not match a
     * constant would make valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            String status = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(status);
        }
        return result;
    }

    /**
     * EXPANDING counts as loading here, and isSaving below counts it as saving too.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * The status is kept in memory for the broadcasts and written to preferences for the static
     * readers.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }

    private void saveStatus(String key, PlaylistStatus value) {
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, which is acceptable on the worker thread and means
                // the new status is stored before the next step.
                editor.commit();
            }
        }
    }

}
