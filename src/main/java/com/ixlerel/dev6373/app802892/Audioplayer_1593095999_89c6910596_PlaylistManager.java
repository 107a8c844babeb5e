/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread, and
 * reports each outcome as a local broadcast plus a status string persisted in shared preferences.
 * onHandleIntent picks the job from the intent action: LOAD reads a file through Playlist.Storage,
 * EXPAND builds a new playlist from the current one and four string-array resources through
 * Playlist.Builder, and SAVE writes the current playlist. Every state change goes through
 * setStatus, so the static helpers such as isLoadingOrExpanding can answer from other components
 * without a service instance. The static currentPlaylist is replaced by LOAD and EXPAND and read
 * by EXPAND and SAVE, so those two need a prior load or a setCurrentPlaylist call. Cancellation
 * comes in through onStartCommand on the main thread and flags the job held in mLoader or
 * mExpander.
 */
package com.ixlerel.dev6373.app802892;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1593095999_89c6910596_PlaylistManager extends IntentService
{
  /**
   * Only ever set to true, and only in onStartCommand on the main thread; volatile lets the worker
   * thread see it when LOAD checks after reading and EXPAND checks before building.
   */
  private volatile boolean cancelRequested;
  /**
   * Mirrors the last value passed to setStatus and supplies the STATUS extra of error and
   * not-loaded broadcasts.
   */
  private volatile PlaylistStatus status;
  /**
   * The running job is kept in a field so that onStartCommand and onDestroy can cancel it from
   * another thread.
   */
  private volatile Playlist.Builder mExpander;
  private volatile Playlist.Storage mLoader;
  private android.support.v4.content.LocalBroadcastManager broadcastManager;
  /**
   * Static, so it is shared by every instance of the service and by the static getter and setter.
   */
  private static Playlist currentPlaylist;

  public Audioplayer_1593095999_89c6910596_PlaylistManager()
  {
    super("Audioplayer_1593095999_89c6910596_PlaylistManager");
    // Starts as UNKNOWN in memory only; the preference is not written until the first setStatus
    // call.
    status = PlaylistStatus.UNKNOWN;
  }

  /**
   * Builds an explicit LOAD intent whose max age is 0, which turns off the staleness check in
   * loadPlaylist because that check needs a positive age; an intent without the extra gets
   * 86400000 ms instead.
   */
  static Intent createLoadIntent(Context paramContext, String paramString)
  {
    Intent localIntent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_89c6910596.PlaylistManager.action.LOAD", null, paramContext, Audioplayer_1593095999_89c6910596_PlaylistManager.class);
    localIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", paramString);
    localIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return localIntent;
  }

  /**
   * Returns null when the file is stale, missing, unreadable or cancelled. For cancellation, status
   * stays as the caller set it; an error reported without an exception sets ERROR_LOADING.
   */
  private Playlist loadPlaylist(String paramString, long paramLong)
  {
    mLoader = new Playlist.Storage();
    if (mLoader != null)
      try
      {
        // The time is taken before the read, so the age is measured from when loading began.
        long l1 = System.currentTimeMillis();
        mLoader.load(this, paramString);
        if ((!mLoader.isCancelled()) && (!mLoader.hasError()))
        {
          // Age of the stored data, e.g. now 1,000,000 and timestamp 400,000 give 600,000, which
          // is stale under a max age of 500,000.
          long l2 = l1 - mLoader.timestamp;
          // A positive max age rejects playlists older than it (or dated in the future)
          if ((paramLong > 0L) && ((l2 < 0L) || (l2 > paramLong)))
          {
            setStatus(PlaylistStatus.STALE);
            return null;
          }
          Playlist localPlaylist = mLoader.toPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          return localPlaylist;
        }
        else if (!mLoader.isCancelled())
          setStatus(PlaylistStatus.ERROR_LOADING);
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    return null;
  }

  /**
   * Reads the status that setStatus last committed, or UNKNOWN if none was ever stored; mode 0 is
   * the private mode, and valueOf throws IllegalArgumentException if the stored text names no
   * constant.
   */
  static PlaylistStatus loadStatus(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_89c6910596.PlaylistManager", 0);
    if ((localSharedPreferences != null) && (localSharedPreferences.contains("STATUS")))
      localPlaylistStatus = PlaylistStatus.valueOf(localSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    return localPlaylistStatus;
  }

  static void setCurrentPlaylist(Playlist paramPlaylist)
  {
    currentPlaylist = paramPlaylist;
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  /**
   * These predicates read the persisted status, not the field, so they work from any context
   * without a running service.
   */
  static boolean isExpanding(ContextWrapper paramContextWrapper)
  {
    return loadStatus(paramContextWrapper) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = loadStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.LOADING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = loadStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.SAVING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }

  /**
   * A null playlist, a null or empty filename, or an IOException during the write ends in
   * ERROR_SAVING and an error broadcast; only a completed write gives SAVED and PLAYLIST_SAVED.
   */
  private void savePlaylist(Playlist paramPlaylist, String paramString)
  {
    if ((paramPlaylist != null) && (paramString != null) && (!"".equals(paramString)))
    {
      setStatus(PlaylistStatus.SAVING);
      mLoader = new Playlist.Storage(paramPlaylist);
      if (mLoader == null)
        return;
      try
      {
        mLoader.save(this, paramString);
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(paramString);
        return;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(paramString, null);
  }

  /**
   * commit writes synchronously, so the status is stored before any broadcast sent right after it
   * and a receiver calling loadStatus sees the new value.
   */
  private void saveStatusPref(String paramString, PlaylistStatus paramPlaylistStatus)
  {
    SharedPreferences localSharedPreferences = getSharedPreferences("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_89c6910596.PlaylistManager", 0);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString(paramString, paramPlaylistStatus.name());
        localEditor.commit();
      }
    }
  }

  /**
   * The field is set first because broadcastError reads it for the STATUS extra.
   */
  private void setStatus(PlaylistStatus paramPlaylistStatus)
  {
    status = paramPlaylistStatus;
    saveStatusPref("STATUS", paramPlaylistStatus);
  }

  /**
   * Filename and playlist id extras are added only when non-null, so receivers must allow for
   * their absence.
   */
  private void broadcastError(String paramString1, String paramString2)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_89c6910596.PlaylistManager.broadcast.ERROR");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS", status.name());
    if (paramString1 != null)
      localIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", paramString1);
    if (paramString2 != null)
      localIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID", paramString2);
    broadcastManager.sendBroadcast(localIntent);
  }

  private void broadcastSaved(String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_89c6910596.PlaylistManager.broadcast.PLAYLIST_SAVED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", paramString);
    broadcastManager.sendBroadcast(localIntent);
  }

  /**
   * Shared start of every action and broadcast string used here, letting receivers match them by
   * prefix.
   */
  public static String getActionPrefix()
  {
    return "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_89c6910596.PlaylistManager.";
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    // Every broadcast goes through this manager; IntentService calls onCreate before any
    // onHandleIntent, so it is set by then.
    broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // A loader is left alone while saving so an in-progress write is not cut off; loads and builds
    // that are pending or running are cancelled.
    if ((status != PlaylistStatus.SAVING) && (mLoader != null) && ((mLoader.isPending()) || (mLoader.isRunning())))
      mLoader.state = Playlist.Storage.State.CANCELLED;
    if ((mExpander != null) && ((mExpander.isPending()) || (mExpander.isRunning())))
      mExpander.cancel();
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent paramIntent)
  {
    // A null intent ends the call with no status change and no broadcast.
    if (paramIntent == null)
      return;
    String str1 = paramIntent.getAction();
    if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_89c6910596.PlaylistManager.action.LOAD".equals(str1))
    {
      // LOADING is persisted first so isLoadingOrExpanding reports true for the whole read.
      setStatus(PlaylistStatus.LOADING);
      String str5 = paramIntent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME");
      long l = paramIntent.getLongExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      if ((str5 == null) || ("".equals(str5)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(str5, null);
        return;
      }
      Playlist localPlaylist2 = loadPlaylist(str5, l);
      // Checked before the null result because loadPlaylist also returns null when cancelled; this
      // order reports CANCELLED_LOADING instead of PLAYLIST_NOT_LOADED.
      if ((this.cancelRequested) || (((this.mLoader != null) && (this.mLoader.isCancelled())) || ((this.mExpander != null) && (this.mExpander.isCancelled()))))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(str5, null);
        return;
      }
      if (localPlaylist2 == null)
      {
        Intent localIntent4 = new Intent();
        localIntent4.setAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_89c6910596.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        localIntent4.addCategory("android.intent.category.DEFAULT");
        // The STATUS extra tells receivers why nothing loaded: STALE, NOT_FOUND or ERROR_LOADING.
        localIntent4.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS", status.name());
        localIntent4.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", str5);
        broadcastManager.sendBroadcast(localIntent4);
        return;
      }
      if (localPlaylist2 != null)
      {
        // AudioService gets the playlist before it becomes currentPlaylist and before receivers
        // hear of it.
        AudioService.onPlaylistLoaded(localPlaylist2);
        Intent localIntent3 = new Intent();
        localIntent3.setAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_89c6910596.PlaylistManager.broadcast.PLAYLIST_LOADED");
        localIntent3.addCategory("android.intent.category.DEFAULT");
        currentPlaylist = localPlaylist2;
        localIntent3.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", str5);
        localIntent3.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID", localPlaylist2.id);
        broadcastManager.sendBroadcast(localIntent3);
      }
      return;
    }
    if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_89c6910596.PlaylistManager.action.EXPAND".equals(str1))
    {
      setStatus(PlaylistStatus.EXPANDING);
      Playlist localPlaylist1 = currentPlaylist;
      // EXPAND builds on currentPlaylist, so with nothing loaded or set it fails at once with no
      // filename or id in the broadcast.
      if (localPlaylist1 == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      String str2 = localPlaylist1.id;
      int n = 0;
      // Each resource id defaults to 0 when its extra is missing.
      int i = paramIntent.getIntExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID", 0);
      int j = paramIntent.getIntExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID", 0);
      int k = paramIntent.getIntExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      int m = paramIntent.getIntExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      String str3 = paramIntent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME");
      // Saving after expansion happens only when the flag extra is true and the filename is not
      // the empty string.
      if ((!"".equals(str3)) && (paramIntent.getBooleanExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)))
        n = 1;
      Playlist localPlaylist3 = null;
      if (this.cancelRequested)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, localPlaylist1.id);
        return;
      }
      else if (localPlaylist1 != null)
      {
        Resources localResources = getResources();
        if (localResources != null)
        {
          // The builder keeps the current playlist's id and title, and the next lines copy its
          // artist, artwork, album and year, so only the track list comes from the resources.
          this.mExpander = new Playlist.Builder(localPlaylist1.id, localPlaylist1.title);
          if (this.mExpander != null)
          {
            String[] arrayOfString1 = localResources.getStringArray(i);
            String[] arrayOfString2 = localResources.getStringArray(j);
            String[] arrayOfString3 = localResources.getStringArray(k);
            String[] arrayOfString4 = localResources.getStringArray(m);
            Playlist.Builder localBuilder = this.mExpander;
            localBuilder.artist = localPlaylist1.artist;
            localBuilder.artwork = localPlaylist1.artwork;
            localBuilder.album = localPlaylist1.album;
            localBuilder.year = localPlaylist1.year;
            localPlaylist3 = localBuilder.addTracks(arrayOfString1, arrayOfString2, arrayOfString3, arrayOfString4).build();
          }
        }
      }
      // Cancellation is tested before the null result so a cancelled build reports
      // CANCELLED_EXPANDING, not ERROR_EXPANDING.
      if ((this.mExpander != null) && (this.mExpander.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, str2);
        return;
      }
      if (localPlaylist3 == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, str2);
        return;
      }
      // EXPANDED is persisted before the listeners run; a following save replaces it with SAVING
      // and then SAVED or ERROR_SAVING.
      setStatus(PlaylistStatus.EXPANDED);
      AudioService.onPlaylistExpanded(localPlaylist3);
      if (localPlaylist3 != null)
      {
        Intent localIntent1 = new Intent();
        localIntent1.setAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_89c6910596.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        localIntent1.addCategory("android.intent.category.DEFAULT");
        currentPlaylist = localPlaylist3;
        localIntent1.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID", localPlaylist3.id);
        broadcastManager.sendBroadcast(localIntent1);
      }
      // The save runs after the EXPANDED broadcast, so receivers hear of the expansion before the
      // write finishes.
      if (n != 0)
        savePlaylist(localPlaylist3, str3);
      return;
    }
    if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_89c6910596.PlaylistManager.action.SAVE".equals(str1))
    {
      // Saves whatever currentPlaylist holds; when it is null, savePlaylist reports ERROR_SAVING.
      setStatus(PlaylistStatus.SAVING);
      savePlaylist(currentPlaylist, paramIntent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME"));
      return;
    }
    if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_89c6910596.PlaylistManager.action.CANCEL".equals(str1));
  }

  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    // Cancel requests are handled immediately instead of being queued behind the running work
    if ((paramIntent != null) && ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_89c6910596.PlaylistManager.action.CANCEL".equals(paramIntent.getAction())))
    {
      // Set on the main thread while the worker may still be inside a job; the worker reads this
      // flag and the flagged loader or builder at its next check.
      cancelRequested = true;
      if (mLoader != null)
        mLoader.state = Playlist.Storage.State.CANCELLED;
      if (mExpander != null)
        mExpander.cancel();
      // The intent still goes to super.onStartCommand below, so it is queued like any other after
      // stopSelf is requested.
      stopSelf();
    }
    return super.onStartCommand(paramIntent, paramInt1, paramInt2);
  }
}
