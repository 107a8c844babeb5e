/*
 * Runs playlist jobs for the app on the worker thread of an Android IntentService: LOAD reads a
 * saved playlist file and checks its age, EXPAND builds a larger playlist from the current one
 * plus four string-array resources, and SAVE writes the current playlist to a file. Every job
 * first records a PlaylistManagerStatus both in a field and in SharedPreferences, so the static
 * getStatus helpers can answer from any context. Results go out as local broadcasts carrying the
 * filename, the playlist id or the status name. The static currentPlaylist links the jobs: a
 * successful LOAD or EXPAND replaces it, and EXPAND and SAVE start from it.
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

public class Audioplayer_1593095999_0405287af4_PlaylistManager
extends IntentService
{
  /**
   * Static, so it outlives each service instance and is shared with setCurrentPlaylist and
   * getCurrentPlaylist; EXPAND and SAVE fail if it is still null.
   */
  private static Playlist currentPlaylist;
  /**
   * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
   * writes this field on the worker thread.
   */
  private volatile PlaylistManagerStatus status = PlaylistManagerStatus.UNKNOWN;
  /**
   * Replaced by each load or save job; the main thread reads it to mark it CANCELLED.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  private LocalBroadcastManager broadcastManager;
  /**
   * Set only by a CANCEL intent in onStartCommand; the worker checks it after loading and before
   * expanding.
   */
  private volatile boolean cancelled = false;
  
  public Audioplayer_1593095999_0405287af4_PlaylistManager()
  {
    super("Audioplayer_1593095999_0405287af4_PlaylistManager");
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_0405287af4.PlaylistManager.action.LOAD".equals(action))
      {
        setStatus(PlaylistManagerStatus.LOADING);
        String str = intent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME");
        // With no extra, a file older than 86,400,000 ms (one day) counts as stale; a value of 0
        // or less accepts any age.
        long maxAge = intent.getLongExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((str != null) && (!"".equals(str)))
        {
          Playlist playlist = loadPlaylist(str, maxAge);
          // Cancellation wins over any result: even a loaded playlist is dropped if the flag or
          // either task was cancelled in the meantime.
          if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
          {
            setStatus(PlaylistManagerStatus.CANCELLED_LOADING);
            broadcastError(str, null);
          }
          else if (playlist != null)
          {
            // AudioService is told first, then the shared playlist is replaced and the broadcast
            // is sent.
            AudioService.onPlaylistLoaded(playlist);
            Intent loaded = new Intent().setAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_0405287af4.PlaylistManager.broadcast.PLAYLIST_LOADED").addCategory("android.intent.category.DEFAULT");
            currentPlaylist = playlist;
            loaded.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", str).putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            this.broadcastManager.sendBroadcast(loaded);
          }
          else
          {
            // The STATUS extra carries whatever loadPlaylist left, such as STALE, NOT_FOUND or
            // ERROR_LOADING.
            this.broadcastManager.sendBroadcast(new Intent().setAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_0405287af4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED").addCategory("android.intent.category.DEFAULT").putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS", this.status.name()).putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", str));
          }
        }
        else
        {
          // A null or empty filename never reaches the loader.
          setStatus(PlaylistManagerStatus.ERROR_LOADING);
          broadcastError(str, null);
        }
      }
      else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_0405287af4.PlaylistManager.action.EXPAND".equals(action))
      {
        setStatus(PlaylistManagerStatus.EXPANDING);
        // The expansion source is whatever an earlier LOAD or setCurrentPlaylist left.
        Playlist source = currentPlaylist;
        if (source != null)
        {
          String pid = source.id;
          int filesResId = intent.getIntExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = intent.getIntExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId = intent.getIntExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String str = intent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME");
          // An empty filename turns saving off; a null filename leaves the extra in force, and
          // savePlaylist then reports ERROR_SAVING.
          boolean saveAfterExpanding = "".equals(str) ? false : intent.getBooleanExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
          Playlist playlist;
          if (this.cancelled)
          {
            setStatus(PlaylistManagerStatus.CANCELLED_EXPANDING);
            broadcastError(null, source.id);
            return;
          }
          else if (source == null)
          {
            playlist = null;
          }
          else
          {
            Resources res = getResources();
            if (res == null)
            {
              playlist = null;
            }
            else
            {
              this.expander = new Playlist.PlaylistExpander(source.id, source.name);
              if (this.expander == null) {
                playlist = null;
              } else {
                // The four arrays are handed to addTracks together, so each resource id from the
                // intent selects one list of track data.
                String[] files = res.getStringArray(filesResId);
                String[] titles = res.getStringArray(titlesResId);
                String[] descriptions = res.getStringArray(descriptionsResId);
                String[] trackTypes = res.getStringArray(trackTypesResId);
                Playlist.PlaylistExpander exp = this.expander;
                // The expanded playlist keeps the source's id and name from the constructor and
                // copies these four details as well.
                exp.description = source.description;
                exp.author = source.author;
                exp.image = source.image;
                exp.link = source.link;
                playlist = exp.addTracks(files, titles, descriptions, trackTypes).build();
              }
            }
          }
          if ((this.expander != null) && (this.expander.isCancelled()))
          {
            setStatus(PlaylistManagerStatus.CANCELLED_EXPANDING);
            broadcastError(null, pid);
          }
          else if (playlist != null)
          {
            setStatus(PlaylistManagerStatus.EXPANDED);
            // AudioService receives the expanded playlist before currentPlaylist is replaced.
            AudioService.onPlaylistExpanded(playlist);
            Intent expanded = new Intent().setAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_0405287af4.PlaylistManager.broadcast.PLAYLIST_EXPANDED").addCategory("android.intent.category.DEFAULT");
            currentPlaylist = playlist;
            expanded.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            this.broadcastManager.sendBroadcast(expanded);
            // Saving runs only after the EXPANDED broadcast, so listeners see the expansion even
            // if the save then fails.
            if (saveAfterExpanding) {
              savePlaylist(playlist, str);
            }
          }
          else
          {
            setStatus(PlaylistManagerStatus.ERROR_EXPANDING);
            broadcastError(null, pid);
          }
        }
        else
        {
          // No current playlist, so the error broadcast carries neither a filename nor an id.
          setStatus(PlaylistManagerStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      }
      else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_0405287af4.PlaylistManager.action.SAVE".equals(action))
      {
        setStatus(PlaylistManagerStatus.SAVING);
        // Saves the shared currentPlaylist; a null playlist or a missing filename ends as
        // ERROR_SAVING.
        savePlaylist(currentPlaylist, intent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME"));
      }
      else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_0405287af4.PlaylistManager.action.CANCEL".equals(action)) {}
    }
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // A save in progress is left to finish; only a load or expansion still pending or running is
    // cancelled when the service stops.
    if ((this.status != PlaylistManagerStatus.SAVING) && (this.loader != null) && ((this.loader.isPending()) || (this.loader.isRunning()))) {
      this.loader.state = Playlist.PlaylistLoader.State.CANCELLED;
    }
    if ((this.expander != null) && ((this.expander.isPending()) || (this.expander.isRunning()))) {
      this.expander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // CANCEL is handled here on the main thread, because onHandleIntent jobs run one at a time and
    // would only see it after the running job ended.
    if ((intent != null) && ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_0405287af4.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      this.cancelled = true;
      if (this.loader != null) {
        this.loader.state = Playlist.PlaylistLoader.State.CANCELLED;
      }
      if (this.expander != null) {
        this.expander.cancel();
      }
      stopSelf();
    }
    // The CANCEL intent is still queued, but onHandleIntent does nothing for it.
    return super.onStartCommand(intent, flags, startId);
  }
  
  static PlaylistManagerStatus getStatus(ContextWrapper ctx)
  {
    SharedPreferences prefs = ctx.getSharedPreferences("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_0405287af4.PlaylistManager", 0);
    if ((prefs != null) && (prefs.contains("STATUS"))) {
      // A stored name that matches no constant makes valueOf throw IllegalArgumentException.
      return PlaylistManagerStatus.valueOf(prefs.getString("STATUS", PlaylistManagerStatus.UNKNOWN.name()));
    }
    return PlaylistManagerStatus.UNKNOWN;
  }
  
  static boolean isLoading(ContextWrapper ctx)
  {
    PlaylistManagerStatus status = getStatus(ctx);
    // EXPANDING counts as loading as well.
    return (status == PlaylistManagerStatus.LOADING) || (status == PlaylistManagerStatus.EXPANDING);
  }
  
  static boolean isExpanding(ContextWrapper ctx)
  {
    return getStatus(ctx) == PlaylistManagerStatus.EXPANDING;
  }
  
  static boolean isSaving(ContextWrapper ctx)
  {
    PlaylistManagerStatus status = getStatus(ctx);
    // EXPANDING also counts as saving, since an expansion may end with a save.
    return (status == PlaylistManagerStatus.SAVING) || (status == PlaylistManagerStatus.EXPANDING);
  }
  
  static Intent createLoadIntent(Context ctx, String filename)
  {
    Intent i = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_0405287af4.PlaylistManager.action.LOAD", null, ctx, Audioplayer_1593095999_0405287af4_PlaylistManager.class);
    i.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", filename);
    // Max age 0 disables the staleness check, so a file of any age loads.
    i.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return i;
  }
  
  static void setCurrentPlaylist(Playlist pl)
  {
    currentPlaylist = pl;
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  /**
   * Keeps the field and the stored preference in step; call it before broadcastError, which sends
   * the field's current name.
   */
  private void setStatus(PlaylistManagerStatus s)
  {
    this.status = s;
    putStatusPref("STATUS", s);
  }
  
  private void putStatusPref(String key, PlaylistManagerStatus s)
  {
    SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_0405287af4.PlaylistManager", 0);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString(key, s.name());
        // commit writes synchronously, so getStatus in another component sees the new value at
        // once.
        editor.commit();
      }
    }
  }
  
  private void broadcastSaved(String filename)
  {
    this.broadcastManager.sendBroadcast(new Intent().setAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_0405287af4.PlaylistManager.broadcast.PLAYLIST_SAVED").addCategory("android.intent.category.DEFAULT").putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", filename));
  }
  
  private void broadcastError(String filename, String pid)
  {
    // Sends the status most recently set; the filename and id extras are added only when non-null.
    Intent i = new Intent().setAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_0405287af4.PlaylistManager.broadcast.ERROR").addCategory("android.intent.category.DEFAULT").putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS", this.status.name());
    if (filename != null) {
      i.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", filename);
    }
    if (pid != null) {
      i.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID", pid);
    }
    this.broadcastManager.sendBroadcast(i);
  }
  
  private void savePlaylist(Playlist pl, String filename)
  {
    if ((pl == null) || (filename == null) || ("".equals(filename)))
    {
      setStatus(PlaylistManagerStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
    else
    {
      setStatus(PlaylistManagerStatus.SAVING);
      // A new loader wraps the playlist only to write it out; onDestroy skips cancelling it while
      // the status is SAVING.
      this.loader = new Playlist.PlaylistLoader(pl);
      if (this.loader == null) {
        return;
      }
      try
      {
        // keeps the IOException handler valid for the compiler
        if (false) {
          throw (IOException) null;
        }
        this.loader.save(this, filename);
        setStatus(PlaylistManagerStatus.SAVED);
        broadcastSaved(filename);
        return;
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      setStatus(PlaylistManagerStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }
  
  /**
   * Returns null on cancellation, loader error, stale or missing file, or IOException. Status is
   * set to match, except on cancellation, where it stays LOADING.
   */
  private Playlist loadPlaylist(String filename, long maxAge)
  {
    this.loader = new Playlist.PlaylistLoader();
    if (this.loader != null) {
      try
      {
        // The time is taken before loading, so a slow read does not add to the measured age.
        long now = System.currentTimeMillis();
        this.loader.load(this, filename);
        if ((!this.loader.isCancelled()) && (!this.loader.hasError()))
        {
          long playlistAge = now - this.loader.timestamp;
          // Example: timestamp 2,000 ms before now with maxAge 1,000 gives age 2,000, so STALE; a
          // timestamp in the future gives a negative age, also STALE unless maxAge is 0 or less.
          if ((maxAge <= 0L) || ((playlistAge >= 0L) && (playlistAge <= maxAge)))
          {
            Playlist pl = this.loader.getPlaylist(this);
            setStatus(PlaylistManagerStatus.FRESH);
            return pl;
          }
          setStatus(PlaylistManagerStatus.STALE);
          return null;
        }
        // A cancelled load leaves the status at LOADING for onHandleIntent to replace with
        // CANCELLED_LOADING.
        if (!this.loader.isCancelled()) {
          setStatus(PlaylistManagerStatus.ERROR_LOADING);
        }
        return null;
      }
      catch (FileNotFoundException fnfe)
      {
        setStatus(PlaylistManagerStatus.NOT_FOUND);
      }
      catch (IOException ioe)
      {
        ioe.printStackTrace();
        setStatus(PlaylistManagerStatus.ERROR_LOADING);
      }
    }
    return null;
  }
  
  public static String getActionPrefix()
  {
    return "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_0405287af4.PlaylistManager.";
  }
}
