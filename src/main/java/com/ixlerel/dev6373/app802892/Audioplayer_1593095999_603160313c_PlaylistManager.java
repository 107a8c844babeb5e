/*
 * Runs playlist jobs as an IntentService: onHandleIntent takes queued intents one at a time on a
 * worker thread and dispatches LOAD, EXPAND and SAVE, while CANCEL is caught first on the main
 * thread in onStartCommand. Each step records its PlaylistStatus through setStatus, both in a
 * field copied into broadcasts and under the "STATUS" key of private SharedPreferences, which the
 * static query helpers read. The running loader or expander sits in volatile fields so
 * onStartCommand and onDestroy can flag it cancelled, and the worker checks those flags after the
 * work returns. The static currentPlaylist links the jobs: EXPAND and SAVE read it, and successful
 * loads and expansions replace it when they broadcast.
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

// Loads, expands and saves playlists on the IntentService worker thread.
// Results are sent as local broadcasts, e.g. ACTION_PLAYLIST_LOADED carries
// the file name and the id of the loaded playlist.
// The current status is also kept in SharedPreferences so that other
// components can query it.

public class Audioplayer_1593095999_603160313c_PlaylistManager extends IntentService {
  /**
   * Last status passed to setStatus; broadcastPlaylistNotLoaded and broadcastError copy it into
   * ME_STATUS, so setStatus has to run before either of them. onDestroy reads it on the main
   * thread while the worker writes it, hence volatile.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Set only by ACTION_CANCEL and never cleared in this instance, so after a cancel any later LOAD
   * or EXPAND handled by the same instance is reported as cancelled; SAVE does not look at it.
   */
  private volatile boolean cancelled;
  /**
   * Replaced at each load or save and not cleared afterwards, so the cancel checks in
   * onHandleIntent may see the loader of an earlier job.
   */
  private volatile Playlist.PlaylistLoader playlistLoader;
  /**
   * Replaced at each expansion that gets as far as the Resources step and likewise kept
   * afterwards; the LOAD branch also checks its cancelled flag.
   */
  private volatile Playlist.PlaylistExpander playlistExpander;

  /**
   * Every result goes out through this, so only receivers registered with LocalBroadcastManager in
   * this process get the broadcasts.
   */
  private LocalBroadcastManager broadcastManager;

  // The playlist last loaded or expanded here, or set from outside through setCurrentPlaylist().
  private static Playlist currentPlaylist;

  public Audioplayer_1593095999_603160313c_PlaylistManager() {
    // IntentService uses this name for its worker thread.
    super("Audioplayer_1593095999_603160313c_PlaylistManager");
  }

  @Override
  public void onCreate() {
    super.onCreate();
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // If the playlist loader is still busy while no saving is under way, mark it cancelled.
    // It is not waited for.
    if (status != PlaylistStatus.SAVING
      && playlistLoader != null && (playlistLoader.isLoading() || playlistLoader.isSaving())) {
      playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }

    // Cancel a still running playlist expander in the same way.
    if (playlistExpander != null && (playlistExpander.isExpanding() || playlistExpander.isWaiting())) {
      playlistExpander.cancel();
    }
    super.onDestroy();
  }

  // ACTION_CANCEL is handled here, before the intent is queued,
  // so that a running load, expand or save task is stopped at once.
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Runs on the main thread for every start request, so the flags below can change while
    // onHandleIntent is still working on the worker thread.
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_CANCEL.equals(action)) {
        cancelled = true;

        if (playlistLoader != null) {
          playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (playlistExpander != null) {
          playlistExpander.cancel();
        }

        // Asks for the service to stop; onDestroy then runs its own cancel checks as well.
        stopSelf();
      }
    }
    // The intent still goes to super, which queues it for onHandleIntent, where ACTION_CANCEL does
    // nothing.
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // A null intent or an unknown action does nothing and leaves the stored status as it was.
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        final String fileName = intent.getStringExtra(ME_FILENAME);
        // Without the extra the limit is DEFAULT_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000 =
        // 86,400,000 ms; createLoadIntent sends 0, which turns the age check in loadPlaylist off.
        final long extraMaxAge = intent.getLongExtra(ME_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
        // A null or empty name skips loading and ends in ERROR_LOADING; broadcastError then leaves
        // out the file name extra when it is null.
        if (fileName != null && !"".equals(fileName)) {
          Playlist playlist = loadPlaylist(fileName, extraMaxAge);
          // Checked after the load returns because the flags are set from the main thread during
          // the load; a cancelled load is reported as ACTION_ERROR with CANCELLED_LOADING even if
          // a playlist was built, and AudioService is not told about it.
          if (cancelled
            || (playlistLoader != null && playlistLoader.isCancelled())
            || (playlistExpander != null && playlistExpander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(fileName, null);
            return;
          }
          if (playlist != null) {
            // AudioService hears of the playlist before the broadcast, and broadcastPlaylistLoaded
            // makes it the currentPlaylist.
            AudioService.onPlaylistLoaded(playlist);
            broadcastPlaylistLoaded(playlist, fileName);
          } else {
            // The status extra tells why. It is NOT_FOUND, STALE or ERROR_LOADING, also when
            // the loader returned without building.
            broadcastPlaylistNotLoaded(fileName);
          }
          return;
        } else {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(fileName, null);
          return;
        }
      }

      if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        // Work on a local reference; the static one is replaced when the expansion is broadcast.
        final Playlist source = currentPlaylist;
        if (source != null) {
          // Captured so the error broadcasts below can still name the source playlist.
          final String id = source.id;
          // Each id must name a string-array resource; with the default 0, getStringArray throws
          // Resources.NotFoundException, which nothing here catches.
          final int filesResId = intent.getIntExtra(ME_FILES_RES_ID, 0);
          final int titlesResId = intent.getIntExtra(ME_TITLES_RES_ID, 0);
          final int descriptionsResId = intent.getIntExtra(ME_DESCRIPTIONS_RES_ID, 0);
          final int trackTypesResId = intent.getIntExtra(ME_TRACK_TYPES_RES_ID, 0);
          final String fileName = intent.getStringExtra(ME_FILENAME);
          // A missing extra means no save. Only an empty name turns saving off here: a null name
          // passes this test, and savePlaylist then rejects it with ERROR_SAVING and an error
          // broadcast carrying neither name nor id.
          final boolean saveAfter = !"".equals(fileName)
            && intent.getBooleanExtra(ME_SAVE_AFTER, false);

          Playlist playlist = null;
          // A cancel request that came in earlier is reported here; no expansion is done then.
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, source.id);
            return;
          } else if (source != null) {
            Resources res = getResources();
            if (res != null) {
              // A fresh expander per request, kept in the field so onStartCommand and onDestroy
              // can cancel it while expand() runs.
              playlistExpander = new Playlist.PlaylistExpander
                (source.id, source.name);
              if (playlistExpander != null) {
                // Read the string arrays whose resource ids came with the intent:
                final String[] files = res.getStringArray(filesResId);
                final String[] titles = res.getStringArray(titlesResId);
                final String[] descriptions = res.getStringArray(descriptionsResId);
                final String[] trackTypes = res.getStringArray(trackTypesResId);

                // Start from the contents already in the playlist:
                playlistExpander.files = source.files;
                playlistExpander.titles = source.titles;
                playlistExpander.descriptions = source.descriptions;
                playlistExpander.trackTypes = source.trackTypes;

                // expand() is given the resource arrays after the expander was seeded with the
                // source contents above, and build() yields the playlist that is broadcast; source
                // itself is not reassigned here.
                playlist = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
              }
            }
          }
          // Check if the playlist expander has been cancelled from onStartCommand or onDestroy:
          if (playlistExpander != null && playlistExpander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, id);
            return;
          }
          if (playlist != null) {
            // EXPANDED is stored before AudioService and the receivers are told, so status queries
            // made while they handle it already see it.
            setStatus(PlaylistStatus.EXPANDED);

            AudioService.onPlaylistExpanded(playlist);

            // The expansion is broadcast before the playlist is saved.
            if (playlist != null) {
              broadcastPlaylistExpanded(playlist);
            }
            // With saveAfter the status moves on to SAVING and then SAVED or ERROR_SAVING, so
            // EXPANDED does not remain the stored status.
            if (saveAfter) {
              savePlaylist(playlist, fileName);
              return;
            }
          } else {
            // Reached when getResources() gave null or build() returned null.
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, id);
          }
          return;
        }
        // Reached only when there was no current playlist; the error names neither file nor
        // playlist.
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }

      if (ACTION_SAVE.equals(action)) {
        // Saves the static currentPlaylist as it is when this intent is handled, i.e. whatever the
        // last load, expansion or setCurrentPlaylist left there; null ends in ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, intent.getStringExtra(ME_FILENAME));
        return;
      }

      if (ACTION_CANCEL.equals(action)) {
        // Cancelling is done in onStartCommand.
        return;
      }
    }
  }

  /**
   * Returns early on success; a null playlist, a null or empty name, or an IOException from save()
   * all fall through to ERROR_SAVING and an error broadcast with the file name.
   */
  private void savePlaylist(Playlist playlist, String fileName) {
    if (playlist != null
      && fileName != null && !"".equals(fileName)) {
      setStatus(PlaylistStatus.SAVING);

      // The playlist loader also writes the given playlist to a file.
      playlistLoader = new Playlist.PlaylistLoader(playlist);
      if (playlistLoader == null) {
        return;
      }
      try {
        playlistLoader.save(this, fileName);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(fileName);
        return;
      } catch (IOException ex) {
        // Only printed; the steps below report the failure.
        ex.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(fileName, null);
  }

  /**
   * commit() writes synchronously on the worker thread, so once setStatus returns, readStatus from
   * another component sees the new value.
   */
  private void writeStatus(String key, PlaylistStatus status) {
    SharedPreferences sharedPrefs = getSharedPreferences(
      PREFS_NAME, Context.MODE_PRIVATE);
    if (sharedPrefs != null) {
      SharedPreferences.Editor editor = sharedPrefs.edit();
      if (editor != null) {
        editor.putString(key, status.name());
        editor.commit();
      }
    }
  }

  /**
   * Gives UNKNOWN when nothing is stored yet; a stored value must be the name of a current
   * PlaylistStatus constant, since valueOf throws IllegalArgumentException otherwise.
   */
  static PlaylistStatus readStatus(ContextWrapper wrapper) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences sharedPrefs = wrapper.getSharedPreferences(
      PREFS_NAME, Context.MODE_PRIVATE);
    if (sharedPrefs != null) {
      // setStatus writes only this key.
      if (sharedPrefs.contains("STATUS")) {
        status = PlaylistStatus.valueOf
          (sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
      }
    }
    return status;
  }

  private void setStatus(PlaylistStatus status) {
    // The field serves this instance's broadcasts; the preference serves static readers that have
    // no instance.
    this.status = status;
    writeStatus("STATUS", status);
  }

  /**
   * Returns null when cancelled, finished, stale, not found or unreadable. The cancelled case sets
   * no status, so LOADING stays in place; the finished case sets ERROR_LOADING.
   */
  private Playlist loadPlaylist(String fileName, long maxAge) {
    Playlist playlist = null;
    playlistLoader = new Playlist.PlaylistLoader();
    if (playlistLoader != null) {
      try {
        // Taken before load() so the time spent loading does not count toward the age.
        final long now = System.currentTimeMillis();
        playlistLoader.load(this, fileName);
        // Nothing is built when the loader was cancelled or is finished already.
        if (playlistLoader.isCancelled() || playlistLoader.isFinished()) {
          // On cancel no status is stored here; onHandleIntent then sees the cancelled loader and
          // stores CANCELLED_LOADING.
          if (!playlistLoader.isCancelled()) {
            setStatus(PlaylistStatus.ERROR_LOADING);
          }
          return playlist;
        }
        final long age = now - playlistLoader.loadedAt;
        // A maxAge of 0 or less skips the check, and a loadedAt later than now gives a negative
        // age, also treated as stale. Example: maxAge 86,400,000 with loadedAt 25 hours earlier
        // gives age 90,000,000, which is over the limit, so STALE is stored and null returned.
        if (maxAge > 0 && (age < 0 || age > maxAge)) {
          setStatus(PlaylistStatus.STALE);
          return playlist;
        }
        // Only this path builds a playlist and stores FRESH.
        playlist = playlistLoader.build(this);
        setStatus(PlaylistStatus.FRESH);
      } catch (FileNotFoundException ex) {
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException ex) {
        ex.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }

  private void broadcastPlaylistLoaded(Playlist playlist, String fileName) {
    final Intent localIntent = new Intent();
    localIntent.setAction(ACTION_PLAYLIST_LOADED);
    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
    // On the worker paths the static playlist changes only here and in broadcastPlaylistExpanded,
    // just before receivers are told, so a receiver calling getCurrentPlaylist gets the new one;
    // playlist must be non-null because its id is read.
    currentPlaylist = playlist;
    localIntent.putExtra(ME_FILENAME, fileName);
    localIntent.putExtra(ME_PLAYLIST_ID, playlist.id);
    broadcastManager.sendBroadcast(localIntent);
  }

  private void broadcastPlaylistNotLoaded(String fileName) {
    final Intent localIntent = new Intent();
    localIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
    localIntent.putExtra(ME_STATUS, status.name());
    localIntent.putExtra(ME_FILENAME, fileName);
    broadcastManager.sendBroadcast(localIntent);
  }

  private void broadcastPlaylistExpanded(Playlist playlist) {
    final Intent localIntent = new Intent();
    localIntent.setAction(ACTION_PLAYLIST_EXPANDED);
    localIntent.addCategory(Intent.CATEGORY_DEFAULT);

    currentPlaylist = playlist;

    // Unlike the loaded broadcast, no file name is sent.
    localIntent.putExtra(ME_PLAYLIST_ID, playlist.id);
    broadcastManager.sendBroadcast(localIntent);
  }

  private void broadcastPlaylistSaved(String fileName) {
    final Intent localIntent = new Intent();
    localIntent.setAction(ACTION_PLAYLIST_SAVED);
    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
    // Carries only the file name; receivers can get the SAVED status through readStatus.
    localIntent.putExtra(ME_FILENAME, fileName);
    broadcastManager.sendBroadcast(localIntent);
  }

  private void broadcastError(String fileName, String playlistId) {
    final Intent localIntent = new Intent();
    localIntent.setAction(ACTION_ERROR);
    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
    // The status is always included, while file name and playlist id appear only when non-null, so
    // receivers must allow both to be absent.
    localIntent.putExtra(ME_STATUS, status.name());
    if (fileName != null) {
      localIntent.putExtra(ME_FILENAME, fileName);
    }
    if (playlistId != null) {
      localIntent.putExtra(ME_PLAYLIST_ID, playlistId);
    }
    broadcastManager.sendBroadcast(localIntent);
  }

  static void setCurrentPlaylist(Playlist playlist) {
    // Lets other components set the playlist that EXPAND and SAVE work on; onHandleIntent reads it
    // on the worker thread.
    currentPlaylist = playlist;
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
    // These helpers read the persisted status, so they answer without a running instance and may
    // return a status stored by an earlier run.
    PlaylistStatus status = readStatus(wrapper);
    return status == PlaylistStatus.LOADING
      || status == PlaylistStatus.EXPANDING;
  }

  static boolean isExpanding(ContextWrapper wrapper) {
    PlaylistStatus status = readStatus(wrapper);
    return status == PlaylistStatus.EXPANDING;
  }

  static boolean isSavingOrExpanding(ContextWrapper wrapper) {
    PlaylistStatus status = readStatus(wrapper);
    return status == PlaylistStatus.SAVING
      || status == PlaylistStatus.EXPANDING;
  }

  static Intent createLoadIntent(Context context, String fileName) {
    // Max age 0 disables the staleness check, so a saved playlist of any age is loaded.
    final Intent startIntent = new Intent(ACTION_LOAD, null,
      context, Audioplayer_1593095999_603160313c_PlaylistManager.class);
    startIntent.putExtra(ME_FILENAME, fileName);
    startIntent.putExtra(ME_MAX_AGE_MILLISECS, 0L);
    return startIntent;
  }

  public static String getKeyPrefix() {
    // Same text as PREFS_NAME plus a trailing dot.
    return "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_603160313c.PlaylistManager.";
  }

  /**
   * Name of the private SharedPreferences file holding the "STATUS" key.
   */
  private static final String PREFS_NAME =
    "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_603160313c.PlaylistManager";

  /**
   * Broadcast actions sent through LocalBroadcastManager, each with CATEGORY_DEFAULT added.
   */
  public static final String ACTION_PLAYLIST_LOADED =
    "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_603160313c.PlaylistManager.broadcast.PLAYLIST_LOADED";

  public static final String ACTION_PLAYLIST_NOT_LOADED =
    "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_603160313c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

  public static final String ACTION_PLAYLIST_EXPANDED =
    "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_603160313c.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

  public static final String ACTION_PLAYLIST_SAVED =
    "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_603160313c.PlaylistManager.broadcast.PLAYLIST_SAVED";

  public static final String ACTION_ERROR =
    "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_603160313c.PlaylistManager.broadcast.ERROR";

  /**
   * Extra keys shared by the start intents and the broadcasts; they use a shorter prefix than the
   * action names.
   */
  public static final String ME_STATUS =
    "com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS";

  public static final String ME_FILENAME =
    "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME";

  public static final String ME_PLAYLIST_ID =
    "com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID";

  public static final String ME_MAX_AGE_MILLISECS =
    "com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS";

  /**
   * Read as a boolean in the EXPAND branch, default false.
   */
  public static final String ME_SAVE_AFTER =
    "com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  public static final String ME_FILES_RES_ID =
    "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID";

  public static final String ME_TITLES_RES_ID =
    "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID";

  public static final String ME_DESCRIPTIONS_RES_ID =
    "com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

  public static final String ME_TRACK_TYPES_RES_ID =
    "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID";

  // in milliseconds:
  public static final long DEFAULT_MAX_AGE_MILLISECS = 24L * 60L * 60L * 1000L;

  /**
   * Start actions handled in onHandleIntent; ACTION_CANCEL is acted on in onStartCommand instead.
   */
  public static final String ACTION_LOAD =
    "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_603160313c.PlaylistManager.action.LOAD";
  public static final String ACTION_EXPAND =
    "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_603160313c.PlaylistManager.action.EXPAND";
  public static final String ACTION_SAVE =
    "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_603160313c.PlaylistManager.action.SAVE";
  public static final String ACTION_CANCEL =
    "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_603160313c.PlaylistManager.action.CANCEL";
}
