/*
 * Runs playlist LOAD, EXPAND and SAVE requests one at a time on an IntentService worker thread.
 * CANCEL is handled immediately on the main thread. Each step writes a PlaylistStatus both to a
 * volatile field and to shared preferences, so other components can poll it through the static is*
 * helpers. Results go out as local broadcasts carrying filename, playlist id and status. The
 * static currentPlaylist links the actions: LOAD and EXPAND replace it, and EXPAND and SAVE read
 * it. An EXPAND may end by saving the expanded playlist.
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

public class AudioplayerPlaylistManager
  extends IntentService
{
  /**
   * Static, so it outlives a single service instance and is shared with code that calls
   * setCurrentPlaylist or getCurrentPlaylist.
   */
  private static Playlist currentPlaylist;
  /**
   * Set from onStartCommand on the main thread and read by onHandleIntent on the worker thread,
   * hence volatile. It is never reset, so it only affects the instance that received CANCEL.
   */
  private volatile boolean cancelRequested;
  private volatile PlaylistStatus status;
  private LocalBroadcastManager broadcastManager;
  /**
   * Replaced on each load or save so that onStartCommand and onDestroy can cancel whatever
   * operation is running.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  
  public AudioplayerPlaylistManager()
  {
    super("Audioplayer_1593095999_422fd90de7_PlaylistManager");
    this.status = PlaylistStatus.UNKNOWN;
  }
  
  /**
   * Builds a LOAD intent with a max age of 0. That value disables the staleness check in
   * loadPlaylist, so any stored playlist is accepted whatever its timestamp.
   */
  static Intent createLoadIntent(Context context, String str)
  {
    Intent localIntent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_422fd90de7.PlaylistManager.action.LOAD", null, context, AudioplayerPlaylistManager.class);
    localIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", str);
    localIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return localIntent;
  }
  
  /**
   * Returns null when cancelled, on loader error, when stale, or when not found. A loader error
   * without an exception sets ERROR_LOADING.
   */
  private Playlist loadPlaylist(String str, long l)
  {
    this.loader = new Playlist.PlaylistLoader();
    Playlist.PlaylistLoader localLoader = this.loader;
    Playlist localObject = null;
    if (localLoader != null)
    {
      PlaylistStatus localPlaylistStatus;
      try
      {
        // The start time is taken before loading, so the time the load takes does not count toward
        // the playlist's age.
        long l1 = System.currentTimeMillis();
        this.loader.load(this, str);
        if ((!this.loader.isCancelled()) && (!this.loader.hasError()))
        {
          // Age is measured against the loader's timestamp. For example, if the start time is 5000
          // and the timestamp is 1000, the age is 4000. With a max age of 3000 that gives STALE;
          // with a max age of 0 the check is skipped.
          long l2 = l1 - this.loader.timestamp;
          // a positive maximum age rejects playlists that are too old or dated in the future
          if ((l > 0L) && ((l2 < 0L) || (l2 > l)))
          {
            setStatus(PlaylistStatus.STALE);
            return localObject;
          }
          localObject = this.loader.createPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
        }
        else if (!this.loader.isCancelled())
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return localObject;
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
        localPlaylistStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException localException)
      {
        localException.printStackTrace();
        localPlaylistStatus = PlaylistStatus.ERROR_LOADING;
      }
      setStatus(localPlaylistStatus);
    }
    return localObject;
  }
  
  /**
   * Reads the persisted status rather than an instance field, so callers outside the service see
   * the last written value. UNKNOWN is returned when nothing has been stored yet. valueOf throws
   * IllegalArgumentException if the stored string is not an enum name.
   */
  static PlaylistStatus readStatus(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_422fd90de7.PlaylistManager", 0);
    if ((localSharedPreferences == null) || (!localSharedPreferences.contains("STATUS"))) {
      return localPlaylistStatus;
    }
    return PlaylistStatus.valueOf(localSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
  }
  
  public static String getActionPrefix()
  {
    return "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_422fd90de7.PlaylistManager.";
  }
  
  /**
   * A null playlist, a null filename or an empty filename skips the save and falls through to
   * ERROR_SAVING plus an error broadcast, exactly like an IOException during the write.
   */
  private void savePlaylist(Playlist paramPlaylist, String paramString)
  {
    if ((paramPlaylist != null) && (paramString != null) && (!"".equals(paramString)))
    {
      setStatus(PlaylistStatus.SAVING);
      this.loader = new Playlist.PlaylistLoader(paramPlaylist);
      if (this.loader == null) {
        return;
      }
      try
      {
        this.loader.save(this, paramString);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(paramString);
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
   * Every transition goes through here so the field and the stored copy stay in step; the
   * broadcasts send the field value.
   */
  private void setStatus(PlaylistStatus paramPlaylistStatus)
  {
    this.status = paramPlaylistStatus;
    saveStatus("STATUS", paramPlaylistStatus);
  }
  
  static void setCurrentPlaylist(Playlist paramPlaylist)
  {
    currentPlaylist = paramPlaylist;
  }
  
  /**
   * The status is always included. Filename and playlist id are added only when they are non-null,
   * so receivers must handle both being absent.
   */
  private void broadcastError(String paramString1, String paramString2)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_422fd90de7.PlaylistManager.broadcast.ERROR");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS", this.status.name());
    if (paramString1 != null) {
      localIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", paramString1);
    }
    if (paramString2 != null) {
      localIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID", paramString2);
    }
    this.broadcastManager.sendBroadcast(localIntent);
  }
  
  private void broadcastPlaylistSaved(String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_422fd90de7.PlaylistManager.broadcast.PLAYLIST_SAVED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", paramString);
    this.broadcastManager.sendBroadcast(localIntent);
  }
  
  /**
   * commit writes synchronously on the worker thread, so the new status is on disk before any
   * broadcast that follows.
   */
  private void saveStatus(String paramString, PlaylistStatus paramPlaylistStatus)
  {
    SharedPreferences localSharedPreferences = getSharedPreferences("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_422fd90de7.PlaylistManager", 0);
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
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  /**
   * These status checks read shared preferences, not the field, so they work without a reference
   * to the running service.
   */
  static boolean isExpanding(ContextWrapper paramContextWrapper)
  {
    return readStatus(paramContextWrapper) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = readStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.LOADING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSavingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = readStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.SAVING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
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
    // An active loader is marked cancelled unless a save is in progress; during SAVING the write
    // is left to finish. Queued or running expansions are cancelled in all cases.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isLoading()) || (this.loader.isSaving()))) {
      this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if ((this.expander != null) && ((this.expander.isRunning()) || (this.expander.isQueued()))) {
      this.expander.cancel();
    }
    super.onDestroy();
  }
  
  /**
   * Dispatches on the intent action: LOAD, EXPAND and SAVE are handled, and any other action,
   * including a queued CANCEL, falls through and does nothing.
   */
  @Override
  protected void onHandleIntent(Intent paramIntent)
  {
    if (paramIntent == null) {
      return;
    }
    String str1 = paramIntent.getAction();
    if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_422fd90de7.PlaylistManager.action.LOAD".equals(str1))
    {
      setStatus(PlaylistStatus.LOADING);
      String str18 = paramIntent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME");
      // If the extra is absent, the max age defaults to 86400000 ms (24 hours). createLoadIntent
      // always supplies 0 instead.
      long str19 = paramIntent.getLongExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      if ((str18 == null) || ("".equals(str18)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(str18, null);
        return;
      }
      Playlist localPlaylist1 = loadPlaylist(str18, str19);
      // Cancellation is checked before the null result, so a cancelled load is reported as
      // CANCELLED_LOADING rather than PLAYLIST_NOT_LOADED.
      if ((this.cancelRequested) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(str18, null);
        return;
      }
      if (localPlaylist1 == null)
      {
        Intent str23 = new Intent();
        str23.setAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_422fd90de7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        str23.addCategory("android.intent.category.DEFAULT");
        // STATUS tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
        str23.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS", this.status.name());
        str23.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", str18);
        this.broadcastManager.sendBroadcast(str23);
        return;
      }
      if (localPlaylist1 != null)
      {
        // AudioService is told about the new playlist before currentPlaylist is replaced and
        // before the PLAYLIST_LOADED broadcast goes out. Note that the status keeps the FRESH
        // value set in loadPlaylist.
        AudioService.playlistLoaded(localPlaylist1);
        Intent str21 = new Intent();
        str21.setAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_422fd90de7.PlaylistManager.broadcast.PLAYLIST_LOADED");
        str21.addCategory("android.intent.category.DEFAULT");
        currentPlaylist = localPlaylist1;
        str21.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", str18);
        String str22 = localPlaylist1.id;
        str21.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID", str22);
        this.broadcastManager.sendBroadcast(str21);
      }
      return;
    }
    // Expansion builds a new playlist from the current one plus tracks taken from four
    // string-array resources, whose ids are passed as int extras.
    if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_422fd90de7.PlaylistManager.action.EXPAND".equals(str1))
    {
      setStatus(PlaylistStatus.EXPANDING);
      Playlist str2 = currentPlaylist;
      if (str2 == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      Playlist localPlaylist2 = null;
      String str3 = str2.id;
      boolean str9 = false;
      int str4 = paramIntent.getIntExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID", 0);
      int str5 = paramIntent.getIntExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID", 0);
      int str6 = paramIntent.getIntExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      int str7 = paramIntent.getIntExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      String str8 = paramIntent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME");
      // The save is requested only when SAVE_AFTER_EXPANDING is true and the filename is not
      // empty. A null filename still passes this test, but savePlaylist then rejects it with
      // ERROR_SAVING.
      if ((!"".equals(str8)) && (paramIntent.getBooleanExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))) {
        str9 = true;
      }
      if (this.cancelRequested)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, str2.id);
        return;
      }
      else if (str2 != null)
      {
        Resources str10 = getResources();
        if (str10 != null)
        {
          this.expander = new Playlist.PlaylistExpander(str2.id, str2.name);
          if (this.expander != null)
          {
            // The four arrays are passed to addTracks in the order files, titles, descriptions,
            // track types.
            String[] str11 = str10.getStringArray(str4);
            String[] str12 = str10.getStringArray(str5);
            String[] str13 = str10.getStringArray(str6);
            String[] str14 = str10.getStringArray(str7);
            Playlist.PlaylistExpander str15 = this.expander;
            // The expanded playlist keeps the current playlist's id, name, metadata, options,
            // extras and settings; only its tracks change.
            str15.metadata = str2.metadata;
            str15.options = str2.options;
            str15.extras = str2.extras;
            str15.settings = str2.settings;
            localPlaylist2 = str15.addTracks(str11, str12, str13, str14).build();
          }
        }
      }
      // A cancel that arrives while the expander is building discards its result, even if a
      // playlist was produced.
      if ((this.expander != null) && (this.expander.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, str3);
        return;
      }
      if (localPlaylist2 != null)
      {
        // On success the status becomes EXPANDED, AudioService is told, currentPlaylist is
        // replaced and PLAYLIST_EXPANDED is broadcast. Any save happens only after all of this, so
        // its broadcast arrives after the expansion broadcast.
        setStatus(PlaylistStatus.EXPANDED);
        AudioService.playlistExpanded(localPlaylist2);
        if (localPlaylist2 != null)
        {
          Intent str16 = new Intent();
          str16.setAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_422fd90de7.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
          str16.addCategory("android.intent.category.DEFAULT");
          currentPlaylist = localPlaylist2;
          String str17 = localPlaylist2.id;
          str16.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID", str17);
          this.broadcastManager.sendBroadcast(str16);
        }
        if (str9) {
          savePlaylist(localPlaylist2, str8);
        }
        return;
      }
      setStatus(PlaylistStatus.ERROR_EXPANDING);
      broadcastError(null, str3);
      return;
    }
    if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_422fd90de7.PlaylistManager.action.SAVE".equals(str1))
    {
      // Saves whatever currentPlaylist holds when this intent is handled. If it is null,
      // savePlaylist reports ERROR_SAVING.
      setStatus(PlaylistStatus.SAVING);
      savePlaylist(currentPlaylist, paramIntent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME"));
    }
  }
  
  /**
   * CANCEL is intercepted here because IntentService would otherwise queue it behind the running
   * work. It sets the flag, cancels the loader and expander, and calls stopSelf. The intent is
   * still passed to super, which queues it, but onHandleIntent then ignores the CANCEL action.
   */
  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    if ((paramIntent != null) && ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_422fd90de7.PlaylistManager.action.CANCEL".equals(paramIntent.getAction())))
    {
      this.cancelRequested = true;
      if (this.loader != null) {
        this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (this.expander != null) {
        this.expander.cancel();
      }
      stopSelf();
    }
    return super.onStartCommand(paramIntent, paramInt1, paramInt2);
  }
}
