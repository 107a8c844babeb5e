/*
 * Runs playlist work on an IntentService worker thread. LOAD reads a playlist file, EXPAND builds
 * a fuller playlist from the current one plus four string-array resources, and SAVE writes the
 * current playlist to a file. Each step records a PlaylistStatus both in a volatile field and in
 * private SharedPreferences, so other components can poll it through the static getStatus helpers.
 * Results go out as intents passed to the LocalBroadcastManager. The static currentPlaylist links
 * the actions: LOAD or setCurrentPlaylist must fill it before EXPAND or SAVE can succeed, and
 * CANCEL is caught in onStartCommand to flag the active loader and expander.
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

public class Audioplayer_1593095999_2ee1d0f484_PlaylistManager
    extends IntentService
{

    /**
     * Set only by a CANCEL intent and never cleared, so it stays true for the rest of this service
     * instance. It is written on the main thread and read on the worker thread, hence volatile.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Last status set by setStatus. broadcastError and the not-loaded broadcast send its name, so
     * it must be set before they run.
     */
    private volatile PlaylistStatus status;
    private LocalBroadcastManager broadcastManager;
    /**
     * Static so it outlives each service instance and is reachable from the static getters; it is
     * replaced after each successful LOAD or EXPAND.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1593095999_2ee1d0f484_PlaylistManager()
    {
        super("Audioplayer_1593095999_2ee1d0f484_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Builds a LOAD intent for this service. The max age of 0 turns off the staleness check in
     * loadPlaylist, so any readable file is accepted however old it is.
     */
    static Intent createLoadIntent(Context context, String fileName)
    {
        Intent intent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_2ee1d0f484.PlaylistManager.action.LOAD", null, context, Audioplayer_1593095999_2ee1d0f484_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", fileName);
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns null when the playlist is stale, missing, fails or is cancelled. On cancel, status
     * stays as the caller set it; a failure without an exception sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis)
    {
        loader = new Playlist.PlaylistLoader();
        Playlist.PlaylistLoader current = loader;
        Playlist playlist = null;
        if (current != null)
        {
            PlaylistStatus failure;
            try
            {
                // The time is taken before load runs, so age is measured from the start of the
                // load. For example, with maxAgeMillis 1000 and a file timestamp 1500 ms before
                // now, age is 1500 and the result is STALE.
                long now = System.currentTimeMillis();
                loader.load(this, fileName);
                // Cancellation is checked before failure, so a cancelled load leaves the status
                // untouched for onHandleIntent to set CANCELLED_LOADING.
                if (!loader.isCancelled() && !loader.isFailed())
                {
                    long age = now - loader.timestamp;
                    // a max age of zero or less disables the staleness check
                    if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis))
                    {
                        // A timestamp ahead of now gives a negative age and also counts as stale.
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    playlist = loader.createPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
                else if (!loader.isCancelled())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return playlist;
            }
            catch (FileNotFoundException exception)
            {
                // A missing file is reported as NOT_FOUND rather than ERROR_LOADING. This catch
                // must stay before the IOException one, since FileNotFoundException is a subclass
                // of IOException.
                failure = PlaylistStatus.NOT_FOUND;
            }
            catch (IOException exception)
            {
                exception.printStackTrace();
                failure = PlaylistStatus.ERROR_LOADING;
            }
            setStatus(failure);
        }
        return playlist;
    }

    /**
     * Reads the status persisted by saveStatus from the same preference file, so it works from any
     * component. It gives UNKNOWN when no status has been stored yet, and valueOf throws
     * IllegalArgumentException if the stored text is not a PlaylistStatus name.
     */
    static PlaylistStatus getStatus(ContextWrapper contextwrapper)
    {
        PlaylistStatus playliststatus = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextwrapper.getSharedPreferences("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_2ee1d0f484.PlaylistManager", 0);
        PlaylistStatus result = playliststatus;
        if (preferences != null)
        {
            result = playliststatus;
            if (preferences.contains("STATUS"))
            {
                result = PlaylistStatus.valueOf(preferences.getString("STATUS", playliststatus.name()));
            }
        }
        return result;
    }

    /**
     * Matches the start of this service's action and broadcast strings; the extra keys use a
     * shorter prefix without the class part.
     */
    public static String getPrefix()
    {
        return "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_2ee1d0f484.PlaylistManager.";
    }

    /**
     * Lets callers supply the playlist that a later EXPAND or SAVE will use, in place of a LOAD.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, a null or empty fileName, or an IOException each ends in ERROR_SAVING plus
     * an error broadcast. On success, SAVED is stored before the PLAYLIST_SAVED intent is passed
     * on, so receivers that poll getStatus see SAVED.
     */
    private void savePlaylist(Playlist playlist, String fileName)
    {
        if (playlist != null && fileName != null && !"".equals(fileName))
        {
            setStatus(PlaylistStatus.SAVING);
            // Replacing loader means a CANCEL arriving during the save flags this saving loader.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null)
            {
                return;
            }
            try
            {
                loader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(fileName);
                return;
            }
            catch (IOException ioexception)
            {
                ioexception.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * Keeps the in-memory and persisted copies in step; every status change after construction
     * goes through here.
     */
    private void setStatus(PlaylistStatus playliststatus)
    {
        status = playliststatus;
        saveStatus("STATUS", playliststatus);
    }

    private void broadcastPlaylistSaved(String fileName)
    {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_2ee1d0f484.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", fileName);
        broadcastManager.a(intent);
    }

    /**
     * commit writes synchronously, so the new value is stored before the next step, such as a
     * broadcast, runs.
     */
    private void saveStatus(String key, PlaylistStatus playliststatus)
    {
        SharedPreferences preferences = getSharedPreferences("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_2ee1d0f484.PlaylistManager", 0);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString(key, playliststatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the current status name, so setStatus must come first. The file name and playlist id
     * are added only when they are non-null.
     */
    private void broadcastError(String fileName, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_2ee1d0f484.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null)
        {
            intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null)
        {
            intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.a(intent);
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * These checks read the persisted status, not the field, so they give the last stored state
     * even from another component or after this service is gone.
     */
    static boolean isExpanding(ContextWrapper contextwrapper)
    {
        return getStatus(contextwrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextwrapper)
    {
        PlaylistStatus current = getStatus(contextwrapper);
        return current == PlaylistStatus.LOADING || current == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextwrapper)
    {
        PlaylistStatus current = getStatus(contextwrapper);
        return current == PlaylistStatus.SAVING || current == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Must be set here before any intent is handled, since every broadcast path dereferences
        // it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A loader is flagged cancelled only while it is pending or running and no save is in
        // progress. The expander is cancelled in the same case whatever the status.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
        {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Intents arrive here one at a time on the worker thread, so the three actions never
        // overlap within one instance.
        if (intent == null)
        {
            return;
        }
        String action = intent.getAction();
        if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_2ee1d0f484.PlaylistManager.action.LOAD".equals(action))
        {
            // LOADING is stored before validation so pollers see work in progress. An empty or
            // absent file name fails at once with ERROR_LOADING.
            setStatus(PlaylistStatus.LOADING);
            String fileName = intent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME");
            // Without the extra, the maximum age defaults to 86,400,000 ms, that is 24 hours;
            // intents from createLoadIntent carry 0 instead.
            long maxAgeMillis = intent.getLongExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS", 0x5265c00L);
            if (fileName == null || "".equals(fileName))
            {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(fileName, null);
                return;
            }
            Playlist loaded = loadPlaylist(fileName, maxAgeMillis);
            // Cancellation wins over the load result, so a cancelled load reports
            // CANCELLED_LOADING even if a playlist came back.
            if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled())
            {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(fileName, null);
                return;
            }
            // The not-loaded broadcast carries the status loadPlaylist left, such as STALE,
            // NOT_FOUND or ERROR_LOADING, so receivers can tell why the load failed.
            if (loaded == null)
            {
                Intent notLoaded = new Intent();
                notLoaded.setAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_2ee1d0f484.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                notLoaded.addCategory("android.intent.category.DEFAULT");
                notLoaded.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS", status.name());
                notLoaded.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", fileName);
                broadcastManager.a(notLoaded);
                return;
            }
            if (loaded != null)
            {
                // AudioService is told first; then currentPlaylist is replaced and the
                // PLAYLIST_LOADED intent is passed on.
                AudioService.onPlaylistLoaded(loaded);
                Intent intent1 = new Intent();
                intent1.setAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_2ee1d0f484.PlaylistManager.broadcast.PLAYLIST_LOADED");
                intent1.addCategory("android.intent.category.DEFAULT");
                currentPlaylist = loaded;
                intent1.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", fileName);
                intent1.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID", loaded.id);
                broadcastManager.a(intent1);
            }
            return;
        }
        if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_2ee1d0f484.PlaylistManager.action.EXPAND".equals(action))
        {
            setStatus(PlaylistStatus.EXPANDING);
            // EXPAND works on whatever currentPlaylist holds. With none, it fails with
            // ERROR_EXPANDING and the error carries no file name or id.
            Playlist source = currentPlaylist;
            if (source == null)
            {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            String playlistId = source.id;
            // A missing resource id extra stays 0, which getStringArray cannot resolve, so it
            // throws Resources.NotFoundException.
            int filesResId = intent.getIntExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID", 0);
            int titlesResId = intent.getIntExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID", 0);
            int descriptionsResId = intent.getIntExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            int trackTypesResId = intent.getIntExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            String fileName = intent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME");
            boolean flag;
            // Saving after expansion is honoured only for a non-empty name. A null name is not
            // screened here, and savePlaylist then ends in ERROR_SAVING.
            if (!"".equals(fileName))
            {
                flag = intent.getBooleanExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
            } else
            {
                flag = false;
            }
            Playlist expanded;
            if (cancelled)
            {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, source.id);
                return;
            } else
            if (source != null)
            {
                Resources resources = getResources();
                if (resources != null)
                {
                    // The expander starts from the source id and title and copies artist, artwork,
                    // album and genre before expanding with the four arrays.
                    expander = new Playlist.PlaylistExpander(source.id, source.title);
                    if (expander != null)
                    {
                        String as[] = resources.getStringArray(filesResId);
                        String as1[] = resources.getStringArray(titlesResId);
                        String as2[] = resources.getStringArray(descriptionsResId);
                        String as3[] = resources.getStringArray(trackTypesResId);
                        Playlist.PlaylistExpander current = expander;
                        current.artist = source.artist;
                        current.artwork = source.artwork;
                        current.album = source.album;
                        current.genre = source.genre;
                        expanded = current.expand(as, as1, as2, as3).build();
                    } else
                    {
                        expanded = null;
                    }
                } else
                {
                    expanded = null;
                }
            } else
            {
                expanded = null;
            }
            // Checked after expand returns, so a cancel during expansion discards the result.
            if (expander != null && expander.isCancelled())
            {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
            if (expanded != null)
            {
                // The order is: status EXPANDED, AudioService notified, currentPlaylist replaced
                // and the intent passed on, then the optional save, which moves the status on to
                // SAVING and then SAVED or ERROR_SAVING.
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(expanded);
                if (expanded != null)
                {
                    Intent expandedIntent = new Intent();
                    expandedIntent.setAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_2ee1d0f484.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    expandedIntent.addCategory("android.intent.category.DEFAULT");
                    currentPlaylist = expanded;
                    expandedIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                    broadcastManager.a(expandedIntent);
                }
                if (flag)
                {
                    savePlaylist(expanded, fileName);
                    return;
                }
            } else
            {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
            return;
        }
        if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_2ee1d0f484.PlaylistManager.action.SAVE".equals(action))
        {
            // Saves the current playlist; with none loaded, savePlaylist ends in ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(currentPlaylist, intent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME"));
            return;
        }
        "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_2ee1d0f484.PlaylistManager.action.CANCEL".equals(action);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // CANCEL is handled immediately instead of being queued for onHandleIntent
        if (intent != null && "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_2ee1d0f484.PlaylistManager.action.CANCEL".equals(intent.getAction()))
        {
            // Runs on the main thread while the worker may be busy. The worker sees these flags
            // when it next checks them, after load or expand.
            cancelled = true;
            if (loader != null)
            {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null)
            {
                expander.cancel();
            }
            stopSelf();
        }
        // The CANCEL intent still goes to super and is queued, but onHandleIntent takes no action
        // for it.
        return super.onStartCommand(intent, flags, startId);
    }
}
