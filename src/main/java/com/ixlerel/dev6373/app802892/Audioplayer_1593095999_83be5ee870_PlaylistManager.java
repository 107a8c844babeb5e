/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome as a local broadcast intent. onHandleIntent picks the work by intent
 * action: loadPlaylist, savePlaylist, or an inline expand step. Each step records progress through
 * setStatus, which keeps the status both in a field and in SharedPreferences, so the static
 * readStatus helpers can answer from any context. The loaded or expanded playlist is kept in the
 * static currentPlaylist, which later SAVE and EXPAND requests read, so one of those has nothing
 * to work on until a LOAD succeeds or setCurrentPlaylist supplies a playlist. CANCEL is acted on
 * in onStartCommand on the main thread, where it flags the worker's loader and expander so the
 * running request ends as cancelled.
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

public class Audioplayer_1593095999_83be5ee870_PlaylistManager extends IntentService {
  /**
   * Prefix for every broadcast and action name below; the extras, PREFS_NAME and PREF_STATUS use
   * their own fixed strings instead.
   */
  private static final String ns = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_83be5ee870.PlaylistManager.";

  public static String getNamespace() {
    return ns;
  }

  /**
   * Receivers tell outcomes apart by action: ERROR and NOT_LOADED carry EXTRA_STATUS with the
   * reason, LOADED, NOT_LOADED and SAVED carry EXTRA_FILENAME, and LOADED and EXPANDED carry
   * EXTRA_PLAYLIST_ID.
   */
  public static final String BROADCAST_ERROR = ns + "broadcast.ERROR",
      BROADCAST_LOADED = ns + "broadcast.PLAYLIST_LOADED",
      BROADCAST_EXPANDED = ns + "broadcast.PLAYLIST_EXPANDED",
      BROADCAST_SAVED = ns + "broadcast.PLAYLIST_SAVED",
      BROADCAST_NOT_LOADED = ns + "broadcast.PLAYLIST_NOT_LOADED",

  //
  // Intent actions 
  ACTION_CANCEL = ns + "action.CANCEL", ACTION_LOAD = ns + "action.LOAD", ACTION_EXPAND
      = ns + "action.EXPAND", ACTION_SAVE = ns + "action.SAVE",

  //
  // Intent extras
  EXTRA_STATUS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS", EXTRA_FILENAME
      = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME",
      EXTRA_FILES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID",
      EXTRA_MAX_AGE_MILLISECS
          = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS",
      EXTRA_TITLES_RES_ID
          = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID",
      EXTRA_DESCRIPTIONS_RES_ID
          = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
      EXTRA_TRACK_TYPES_RES_ID
          = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID",
      EXTRA_SAVE_AFTER_EXPANDING
          = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
      EXTRA_PLAYLIST_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID",

  //
  // SharedPreferences
  PREFS_NAME = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_83be5ee870.PlaylistManager",
  PREF_STATUS = "STATUS";

  /**
   * Static, so the last loaded or expanded playlist outlives a single service instance and stays
   * reachable through getCurrentPlaylist after the service stops, for as long as the process
   * lives.
   */
  private static Playlist currentPlaylist;
  /**
   * Set to true only by a CANCEL in onStartCommand and never cleared here, so once it is set,
   * every later load or expand handled by this instance is reported as cancelled at its checks.
   */
  private volatile boolean cancelled;
  /**
   * In-memory copy of the last status set; broadcastError and the NOT_LOADED broadcast read it,
   * while static callers go through readStatus instead.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Volatile because onStartCommand and onDestroy run on the main thread and mark these as
   * cancelled while the worker thread assigns and runs them; loader serves both reads and writes.
   */
  private volatile Playlist.FileTask loader;
  private volatile Playlist.Expander expander;
  private LocalBroadcastManager broadcastManager;

  public Audioplayer_1593095999_83be5ee870_PlaylistManager() {
    // The name given to IntentService names its worker thread.
    super(Audioplayer_1593095999_83be5ee870_PlaylistManager.class.getSimpleName());
  }

  /*
   * Create an intent to load the given playlist file with no age limit.
   */
  static Intent loadIntent(Context ctx, String filename) {
    Intent intent = new Intent(ACTION_LOAD, null, ctx, Audioplayer_1593095999_83be5ee870_PlaylistManager.class);
    // A max age of 0 turns off the staleness check in loadPlaylist, because only a positive maxAge
    // is compared.
    intent
        .putExtra(EXTRA_FILENAME, filename)
        .putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }

  /*
   * Return true if the saved status is LOADING or EXPANDING.
   */
  static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
    // Reads the persisted status rather than the field, so it works without a running service and
    // reflects whatever status was last stored, even by a finished request.
    PlaylistStatus s = readStatus(wrapper);
    return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
  }

  /*
   * Return true if the saved status is SAVING or EXPANDING.
   */
  static boolean isSavingOrExpanding(ContextWrapper wrapper) {
    PlaylistStatus s = readStatus(wrapper);
    return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
  }

  /*
   * Return true if the saved status is EXPANDING.
   */
  static boolean isExpanding(ContextWrapper wrapper) {
    return readStatus(wrapper) == PlaylistStatus.EXPANDING;
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  static void setCurrentPlaylist(Playlist playlist) {
    // Replaces the playlist that later SAVE and EXPAND requests work on.
    currentPlaylist = playlist;
  }

  /*
   * Set the status field and save it to SharedPreferences, where
   * readStatus can find it.
   */
  private void setStatus(PlaylistStatus status) {
    // The field is set before it is persisted; broadcastError reads the field, so setStatus has to
    // run before it.
    this.status = status;
    saveStatus(PREF_STATUS, status);
  }

  /*
   * Try to get PlaylistStatus from the last time the status was set.
   * If no status is in preferences file, return UNKNOWN.
   */
  static PlaylistStatus readStatus(ContextWrapper wrapper) {
    PlaylistStatus stat = PlaylistStatus.UNKNOWN;
    // Mode 0 is Context.MODE_PRIVATE.
    SharedPreferences prefs = wrapper.getSharedPreferences(PREFS_NAME, 0);
    if (prefs != null) {
      if (prefs.contains(PREF_STATUS)) {
        String s = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
        // valueOf throws IllegalArgumentException when the stored string is not a PlaylistStatus
        // constant name, so this key must hold only names written by saveStatus.
        stat = PlaylistStatus.valueOf(s);
      }
    }
    return stat;
  }

  /*
   * Save the status under the given key in the manager's preferences.
   */
  private void saveStatus(String key, PlaylistStatus stat) {
    SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(key, stat.name());
        // commit writes synchronously on the calling thread, so a readStatus right after sees the
        // new value.
        editor.commit();
      }
    }
  }

  /*
   * Broadcast that a load, expand or save was cancelled or failed, with the
   * current status and, when known, the filename and playlist id.
   */
  private void broadcastError(String filename, String playlistId) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // Sends the status field as it is now, so callers set the failure status first.
    intent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) {
      intent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    broadcastManager.a(intent);
  }

  /*
   * Load and return the Playlist for the specified filename. If `maxAge` is
   * positive and the file is older than that, set STALE and return null.
   */
  private Playlist loadPlaylist(String filename, long maxAge) {
    try {
      Playlist playlist = null;
      // A new FileTask per call replaces any earlier one, so a CANCEL arriving now flags this
      // read.
      loader = new Playlist.FileTask();
      long now = System.currentTimeMillis();
      if (loader != null) {
        loader.read(this, filename);
        if (!(loader.isCancelled())
            && !(loader.hasFailed())) {
          // Example: with maxAge 86400000 (one day) and a file written two days ago, age is
          // 172800000, which is greater than maxAge, so the status becomes STALE and null is
          // returned. A timestamp in the future gives a negative age, which also counts as stale.
          // A maxAge of 0 or less skips the check.
          long age = now - loader.timestamp;
          if (maxAge > 0 && (age < 0 || age > maxAge)) {
            setStatus(PlaylistStatus.STALE);
          } else {
            playlist = loader.createPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          }
        } else if (!loader.isCancelled()) {
          // Reached only when the read failed without being cancelled; a cancelled read leaves the
          // status at LOADING and returns null, and onHandleIntent then reports CANCELLED_LOADING
          // because loader.isCancelled() is true.
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      }
      return playlist;
    } catch (FileNotFoundException e) {
      // A missing file gets its own NOT_FOUND status, so NOT_LOADED receivers can tell it apart
      // from a read error.
      setStatus(PlaylistStatus.NOT_FOUND);
    } catch (IOException e) {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_LOADING);
    }
    return null;
  }

  /*
   * Save the specified playlist and set appropriate status | broadcast
   * errors.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    // A null playlist, as with a SAVE before any playlist exists, or a null or empty filename
    // fails at once with ERROR_SAVING.
    if (playlist == null || filename == null || "".equals(filename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    } else {
      setStatus(PlaylistStatus.SAVING);
      // The write reuses the loader field, so while the status is SAVING onDestroy leaves it
      // alone, but a CANCEL in onStartCommand still sets its state to CANCELLED.
      loader = new Playlist.FileTask(playlist);
      if (loader != null) {
        try {
          loader.write(this, filename);
          setStatus(PlaylistStatus.SAVED);
          broadcastSaved(filename);
        } catch (IOException e) {
          e.printStackTrace();
          setStatus(PlaylistStatus.ERROR_SAVING);
          broadcastError(filename, null);
        }
      }
    }
  }

  /*
   * Broadcast a message that the specified file was saved.
   */
  private void broadcastSaved(String filename) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_SAVED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.a(intent);
  }

  /* (non-Javadoc)
 * @see android.app.Service#onCreate()
 */
  @Override
  public void onCreate() {
    super.onCreate();
    // onCreate runs before any intent is delivered, so every later broadcast finds the manager
    // set.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  /* (non-Javadoc)
 * @see android.app.Service#onDestroy()
 */
  @Override
  public void onDestroy() {
    // While saving, the loader is not touched, so a write is not marked cancelled; otherwise a
    // pending or running read is marked CANCELLED. The expander is cancelled in either case.
    if (status != PlaylistStatus.SAVING) {
      if (loader != null && (loader.isPending()
          || loader.isRunning())) {
        loader.state = Playlist.FileTask.State.CANCELLED;
      }
    }
    if (expander != null && (expander.isPending()
        || expander.isRunning())) {
      expander.cancel();
    }
    super.onDestroy();
  }

  /* (non-Javadoc)
 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
 */
  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      // Intents reach this method one at a time on the worker thread, in the order they were
      // started.
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // defaults to one day
        long maxAge = intent
            .getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
        // An empty filename is treated the same as a missing one.
        if (filename == null || "".equals(filename)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        } else {
          Playlist playlist = loadPlaylist(filename, maxAge);
          // Cancellation wins over a result: if the flag is set or the loader or expander is
          // cancelled, any playlist that was read is discarded.
          if (cancelled || loader != null && loader.isCancelled()
              || expander != null && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          } else if (playlist != null) {
            // AudioService is told about the playlist before currentPlaylist is replaced and the
            // LOADED intent is built.
            AudioService.onPlaylistLoaded(playlist);
            Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_LOADED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            broadcast.putExtra(EXTRA_FILENAME, filename);
            broadcast.putExtra(EXTRA_PLAYLIST_ID, currentPlaylist.playlistId);
            broadcastManager.a(broadcast);
          } else {

            Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_NOT_LOADED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // The status explains the failure. It is STALE, NOT_FOUND or ERROR_LOADING.
            broadcast.putExtra(EXTRA_STATUS, status.name());
            broadcast.putExtra(EXTRA_FILENAME, filename);
            broadcastManager.a(broadcast);

          }
        }
      } else if (ACTION_SAVE.equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        // Saves whatever currentPlaylist holds at this moment; savePlaylist deals with a null
        // playlist or filename.
        savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
      } else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist playlist = null;
        if (currentPlaylist != null) {
          String playlistId = currentPlaylist.playlistId;
          // The four string-array resource ids default to 0 when absent, which is not a valid
          // resource id, so callers must supply all four for res.getStringArray.
          int fileResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int titleResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int typeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
          // Example: an empty saveFilename turns saving off whatever the boolean extra says, while
          // a missing (null) filename passes this test and savePlaylist then reports ERROR_SAVING.
          boolean savePlaylist = !"".equals(saveFilename) && intent
              .getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          // Checked before any expand work; the error carries the current playlist's id.
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, currentPlaylist.playlistId);
            return;
          } else if (currentPlaylist != null) {
            Resources res = getResources();
            if (res != null) {
              // The expander starts from the current playlist's id and folder and gets its name,
              // description, type and extra before expand and build run.
              expander = new Playlist.Expander(currentPlaylist.playlistId,
                  currentPlaylist.folder);
              if (expander != null) {
                String[] bareFiles = res.getStringArray(fileResId);
                String[] titles = res.getStringArray(titleResId);
                String[] descriptions = res.getStringArray(descResId);
                String[] trackTypes = res.getStringArray(typeResId);
                expander.name = currentPlaylist.name;
                expander.description = currentPlaylist.description;
                expander.type = currentPlaylist.type;
                expander.extra = currentPlaylist.extra;
                playlist = expander
                    .expand(bareFiles, titles, descriptions, trackTypes).build();
              }
            }
          }
          // A cancel that arrived during expand wins over any result.
          if (expander != null && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          } else if (playlist != null) {
            // On success the order is: EXPANDED status, AudioService notified, currentPlaylist
            // replaced and the EXPANDED intent built, then the optional save, which moves the
            // status on to SAVING and then to SAVED or ERROR_SAVING.
            setStatus(PlaylistStatus.EXPANDED);
            AudioService.onPlaylistExpanded(playlist);
            if (playlist != null) {
              Intent broadcast = new Intent();
              broadcast.setAction(BROADCAST_EXPANDED);
              broadcast.addCategory(Intent.CATEGORY_DEFAULT);
              currentPlaylist = playlist;
              broadcast.putExtra(EXTRA_PLAYLIST_ID, currentPlaylist.playlistId);
              broadcastManager.a(broadcast);
            }
            if (savePlaylist) {
              savePlaylist(playlist, saveFilename);
            }
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        } else {
          // No current playlist, so there is nothing to expand, and neither a filename nor a
          // playlist id is known for the error.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } else if (ACTION_CANCEL.equals(action)) {
        // Cancellation is handled in onStartCommand.
      }
    }
  }

  /*
   * CANCEL is handled here, before it reaches the work queue: mark the
   * service as cancelled, abort the loader and expander, and stop the
   * service. onHandleIntent checks `cancelled` to skip the rest of its work.
   */
  @Override
  public int onStartCommand(final Intent intent, int flags, int startId) {
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_CANCEL.equals(action)) {
        // Set on the main thread while the worker may still be inside onHandleIntent; the worker
        // sees it at its next check.
        cancelled = true;
        if (loader != null) {
          loader.state = Playlist.FileTask.State.CANCELLED;
        }
        if (expander != null) {
          expander.cancel();
        }
        stopSelf();
      }
    }
    // super queues every intent, CANCEL included, for onHandleIntent, where a CANCEL does nothing.
    return super.onStartCommand(intent, flags, startId);
  }


}
