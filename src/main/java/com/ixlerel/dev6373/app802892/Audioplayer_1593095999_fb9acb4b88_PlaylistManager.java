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
 * IntentService that handles LOAD, EXPAND and SAVE one at a time on its worker thread. CANCEL is
 * acted on in onStartCommand on the main thread, so it can reach a job that is already running.
 * The fields shared between those two threads are volatile.
 */
public class Audioplayer_1593095999_fb9acb4b88_PlaylistManager extends IntentService {
  /**
   * NAME is also the shared preferences file that holds the status, so renaming it loses the
   * stored status.
   */
  private static final String NAME = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_fb9acb4b88.PlaylistManager";
  private static final String ACTION_PREFIX = NAME + ".";

  private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
  private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
  private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
  private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

  private static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
  private static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
  private static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
  private static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
  private static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";

  /**
   * Extras use a different prefix than the actions; senders and receivers must use these exact
   * keys.
   */
  private static final String EXTRA_PREFIX = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.";
  private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
  private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
  private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
  private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
  private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  private volatile boolean cancelled;

  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  private LocalBroadcastManager broadcastManager;

  public Audioplayer_1593095999_fb9acb4b88_PlaylistManager() {
    super("Audioplayer_1593095999_fb9acb4b88_PlaylistManager"); // for the worker thread
  }

  /**
   * Creates an intent that starts this service to load a playlist file without an age limit.
   *
   * @param context
   * @param filename filename for the playlist that should be loaded asynchronously
   */
  static Intent newLoadIntent(Context context, String filename) {
    Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1593095999_fb9acb4b88_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    // 0 means no age limit. Without this extra, onHandleIntent falls back to a 24 hour limit.
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }

  /**
   * Loads the playlist file and records the resulting status.
   *
   * @param filename
   * @param maxAgeMillis the maximum age in milliseconds allowed for the file to process,
   * 0 for no limit on the age
   * @return the loaded playlist or <code>null</code> if it is stale, missing, could not be read
   * or the loading was cancelled
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    Playlist playlist;
    loader = new Playlist.PlaylistLoader();

    if (loader == null) {
      return null;
    }

    try {
      // The clock is read before loading, so the age is measured from the moment the load started.
      long nowMillis = System.currentTimeMillis();
      // load the playlist
      loader.load(this, filename);
      // A cancelled load returns null with the status left as the caller set it (LOADING); one
      // that failed without an exception returns null with ERROR_LOADING.
      if (!loader.isCancelled()) {
        if (!loader.hasFailed()) {
          // Example: with maxAgeMillis 86,400,000 (24 h), a file stamped 25 h ago gives an age of
          // 90,000,000, which is STALE. A timestamp in the future gives a negative age and is also
          // STALE, but only when a limit is set.
          long ageMillis = nowMillis - loader.timestamp;
          if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
            setStatus(PlaylistStatus.STALE);
            return null;
          } else {
            playlist = loader.createPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            return playlist;
          }
        } else {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      }
    } catch (FileNotFoundException e) {
      setStatus(PlaylistStatus.NOT_FOUND);
      return null;
    } catch (IOException e) {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_LOADING);
      return null;
    }

    return null;
  }

  /**
   * Reads the last status of this service from the shared preferences.
   *
   * @param wrapper any context wrapper that is used to execute the preference retrieval
   * @return the last saved status
   */
  static PlaylistStatus readStatus(final ContextWrapper wrapper) {
    // Returns UNKNOWN when the key is absent. Stored values are enum names, so renaming a
    // PlaylistStatus constant makes valueOf reject older stored values.
    String prefsName = NAME;
    PlaylistStatus val = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = wrapper.getSharedPreferences(prefsName, MODE_PRIVATE);

    if (prefs != null) {
      String key = "STATUS";
      if (prefs.contains(key)) {
        val = PlaylistStatus.valueOf(prefs.getString(key, PlaylistStatus.UNKNOWN.name()));
      }
    }

    return val;
  }

  public static String getActionPrefix() {
    return ACTION_PREFIX;
  }

  private void savePlaylist(Playlist playlist, String filename) {
    // Null or empty input still produces an error broadcast; the filename in it may be null.
    if (playlist == null || filename == null || "".equals(filename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      sendError(filename, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    // This replaces the loader field with a saving loader. onDestroy leaves it alone while the
    // status is SAVING.
    loader = new Playlist.PlaylistLoader(playlist);

    if (loader == null) {
      return;
    }

    try {
      loader.save(this, filename);
      setStatus(PlaylistStatus.SAVED);
      sendPlaylistSaved(filename);
    } catch (IOException e) {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      sendError(filename, null);
    }
  }

  private void setStatus(PlaylistStatus status) {
    // The status is kept both in memory and in preferences. commit() writes synchronously, so the
    // static is... helpers see the new value as soon as this returns.
    this.status = status;
    String propName = "STATUS";
    writeStatus(propName, status);
  }

  private void sendPlaylistSaved(String filename) {
    final Intent broadcast = new Intent();
    broadcast.setAction(ACTION_PLAYLIST_SAVED);
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    broadcast.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(broadcast);
  }

  private void writeStatus(final String key, final PlaylistStatus val) {
    String prefsName = NAME;
    SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
    SharedPreferences.Editor editor;

    if (prefs != null) {
      editor = prefs.edit();
      if (editor != null) {
        editor.putString(key, val.name());
        editor.commit();
      }
    }
  }

  private void sendError(final String filename, final String id) {
    final Intent broadcast = new Intent();
    broadcast.setAction(ACTION_ERROR);
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    // The broadcast carries the current status, so callers must call setStatus before sendError.
    broadcast.putExtra(EXTRA_STATUS, status.name());

    if (filename != null) {
      broadcast.putExtra(EXTRA_FILENAME, filename);
    }
    if (id != null) {
      broadcast.putExtra(EXTRA_PLAYLIST_ID, id);
    }

    broadcastManager.sendBroadcast(broadcast);
  }

  /**
   * Static, so it outlives each service instance. Successful LOAD and EXPAND set it; EXPAND and
   * SAVE read it.
   */
  private static Playlist currentPlaylist;

  /**
   * Returns the loaded playlist, or {@code null} if no playlist has been loaded yet.
   *
   * @return the loaded playlist, or {@code null} if no playlist has been loaded yet
   */
  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  static void setCurrentPlaylist(Playlist currentPlaylist) {
    Audioplayer_1593095999_fb9acb4b88_PlaylistManager.currentPlaylist = currentPlaylist;
  }

  /**
   * Returns, whether this service is currently working on expanding a playlist.
   *
   * @param wrapper any context wrapper that is used to execute the preference retrieval
   * @return {@code true} if service is currently working on expanding a playlist
   */
  static boolean isExpanding(final ContextWrapper wrapper) {
    // The status comes from preferences, so this works without a reference to a running service.
    PlaylistStatus status = readStatus(wrapper);
    return status == PlaylistStatus.EXPANDING;
  }

  /**
   * Returns, whether this service is currently working on loading or expanding a playlist.
   *
   * @param wrapper any context wrapper that is used to execute the preference retrieval
   * @return {@code true} if the service is currently working on loading or expanding a playlist,
   * {@code false} otherwise
   */
  static boolean isLoadingOrExpanding(final ContextWrapper wrapper) {
    PlaylistStatus status = readStatus(wrapper);
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }

  /**
   * Returns, whether this service is currently working on saving or expanding a playlist.
   *
   * @param wrapper any context wrapper that is used to execute the preference retrieval
   * @return {@code true} if service is currently working on saving or expanding a playlist
   */
  static boolean isSavingOrExpanding(final ContextWrapper wrapper) {
    PlaylistStatus status = readStatus(wrapper);
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // A save in progress is not cut short when the service is destroyed.
    if (status != PlaylistStatus.SAVING && loader != null) {
      if (loader.isRunning() || loader.isPending()) {
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED; // forces cancelled status
      }
    }
    if (expander != null) {
      if (expander.isRunning() || expander.isPending()) {
        expander.cancel(); // will cancel expander
      }
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      String action = intent.getAction();

      if (ACTION_LOAD.equals(action)) {
        // LOADING is set before validation, so isLoadingOrExpanding reports true for the whole
        // request.
        setStatus(PlaylistStatus.LOADING);

        // load options
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Defaults to 86,400,000 ms (24 h) when the extra is missing.
        long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000L);
        // an empty filename produces an error
        if (filename == null || "".equals(filename)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          sendError(filename, null);
          return;
        }
        Playlist playlist = loadPlaylist(filename, maxAgeMillis);

        // did the user order to cancel the thread?
        if (cancelled) {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          sendError(filename, null);
          return;
        }
        // Cancellation is checked before the result, so a cancelled load is reported as
        // CANCELLED_LOADING and never as PLAYLIST_NOT_LOADED.
        if (loader != null && loader.isCancelled()) { // is loading cancelled?
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          sendError(filename, null);
          return;
        }
        if (expander != null && expander.isCancelled()) { // is expanding cancelled?
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          sendError(filename, null);
          return;
        }

        if (playlist != null) {
          // AudioService is told about the new playlist before it is stored and broadcast.
          AudioService.onPlaylistLoaded(playlist);
          if (playlist != null) {

            // inform BroadcastReceiver and provides results as parameter
            final Intent broadcast = new Intent();
            broadcast.setAction(ACTION_PLAYLIST_LOADED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // The playlist is stored before the broadcast, so receivers calling getCurrentPlaylist
            // already see it.
            currentPlaylist = playlist;
            broadcast.putExtra(EXTRA_FILENAME, filename);
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcast);
          }
          return;
        } else {
          // loading of playlist was not successful
          final Intent broadcast = new Intent();
          broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
          broadcast.addCategory(Intent.CATEGORY_DEFAULT);

          // The status explains the failure: STALE, NOT_FOUND or ERROR_LOADING.
          broadcast.putExtra(EXTRA_STATUS, status.name());

          if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
          }

          broadcastManager.sendBroadcast(broadcast);
        }
        return;
      } else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);

        // Works on one snapshot of the static playlist, even if another request replaces it
        // meanwhile.
        Playlist current = currentPlaylist;

        if (current != null) {
          String playlistId = current.id;
          // All four resource ids are required. The default 0 makes getStringArray throw
          // Resources.NotFoundException.
          int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

          // save options
          String filename = intent.getStringExtra(EXTRA_FILENAME);
          // An empty filename disables saving. A null filename with the flag set still goes to
          // savePlaylist, which reports ERROR_SAVING.
          boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

          Playlist playlist;
          // did the user order to cancel the thread?
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            sendError(null, current.id);
            playlist = null;
            return;
          } else if (current != null) {
            // read the track arrays from the resources
            Resources resources = getResources();
            if (resources != null) {
              expander = new Playlist.PlaylistExpander(current.id, current.name);

              if (expander == null) {
                playlist = null;
              } else {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descrResId);
                String[] types = resources.getStringArray(typesResId);

                // copy the expansion options of the current playlist
                expander.depth = current.depth;
                expander.detachGroups = current.detachGroups;
                expander.sortGroups = current.sortGroups;
                expander.keepArticles = current.keepArticles;

                playlist = expander.expand(files, titles, descriptions, types).getPlaylist();
              }
            } else {
              playlist = null;
            }
          } else {
            playlist = null;
          }

          // A cancel that arrives during expand() wins over any result.
          if (expander != null && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            sendError(null, playlistId);
            return;
          }

          if (playlist != null) {
            setStatus(PlaylistStatus.EXPANDED);

            // AudioService receives the expanded playlist, before currentPlaylist is replaced
            // by it.
            AudioService.onPlaylistExpanded(playlist);

            // inform BroadcastReceiver and provides results as parameter
            if (playlist != null) {
              final Intent broadcast = new Intent();
              broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
              broadcast.addCategory(Intent.CATEGORY_DEFAULT);
              currentPlaylist = playlist;
              broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
              broadcastManager.sendBroadcast(broadcast);
            }

            // when the expanded playlist now should be saved as file, then call this
            if (saveAfterExpanding) {
              savePlaylist(playlist, filename);
            }
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            sendError(null, playlistId);
          }
        } else {
          // there is no playlist to expand
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          sendError(null, null);
        }
        // expanding is done or not successful
        return;
      } else if (ACTION_SAVE.equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        savePlaylist(currentPlaylist, filename);
        return;
      } else if (ACTION_CANCEL.equals(action)) {
        // cancelling is handled in onStartCommand()
        return;
      }
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    // cancels the loader or expander by using the flag
    if (intent != null) {
      String action = intent.getAction();
      if (ACTION_CANCEL.equals(action)) {
        // Runs on the main thread, so a job busy on the worker thread sees the flag.
        cancelled = true; // prepare for cancelling the active loader or expander

        if (loader != null) {
          loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED; // cancel the loader immediately
        }
        if (expander != null) {
          expander.cancel(); // cancel the expander immediately
        }
        // Stopping the service quits the IntentService worker, so intents still queued behind the
        // running one are dropped.
        stopSelf();
      }
    }

    // super queues every intent, CANCEL included, for onHandleIntent.
    return super.onStartCommand(intent, flags, startId);
  }
}
