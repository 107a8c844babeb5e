/*
 * Runs playlist work on the IntentService worker thread. LOAD reads a playlist file and checks its
 * age. EXPAND builds a larger playlist from four string-array resources on top of the current one.
 * SAVE writes the current playlist to a file. Each LOAD, EXPAND and SAVE path records a
 * PlaylistStatus both in the volatile status field and in shared preferences, and the static query
 * methods read it back from there. Results become intents with the broadcast actions below, handed
 * to localBroadcastManager.a. Loaded and expanded playlists also go to AudioService and replace
 * the static currentPlaylist that later EXPAND and SAVE intents use.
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

public class Audioplayer_1593095999_c12d18e505_PlaylistManager extends IntentService {
  /**
   * Action names and broadcast names share this prefix, and getPrefix exposes it to other code.
   */
  private static final String PREFIX = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_c12d18e505.PlaylistManager.";
  private static final String PREFERENCES_NAME = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_c12d18e505.PlaylistManager";
  /**
   * Extra keys use a different prefix from the actions, without the class segment, so they do not
   * start with PREFIX.
   */
  private static final String EXTRA_PREFIX = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.";

  private static final String ACTION_LOAD = PREFIX + "action.LOAD";
  private static final String ACTION_SAVE = PREFIX + "action.SAVE";
  private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
  private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";

  private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
  private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
  private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
  private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
  private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
  private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";

  private static final String ACTION_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
  private static final String ACTION_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
  private static final String ACTION_ERROR = PREFIX + "broadcast.ERROR";
  private static final String ACTION_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
  private static final String ACTION_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";

  /**
   * Set to true only in onStartCommand on CANCEL. LOAD checks it after loading finishes, and
   * EXPAND checks it before building.
   */
  private volatile boolean cancelled;
  /**
   * Replaced by every loadPlaylist and savePlaylist call on the worker thread. It is volatile
   * because onStartCommand and onDestroy read it on the main thread.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Holds the last value given to setStatus. broadcastError and broadcastPlaylistNotLoaded send
   * its name as EXTRA_STATUS.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /**
   * Static, so it outlives each service instance. It is written by the loaded and expanded
   * broadcasts and by setCurrentPlaylist, and read by EXPAND and SAVE.
   */
  private static Playlist currentPlaylist;

  private LocalBroadcastManager localBroadcastManager;

  public static String getPrefix() {
    return PREFIX;
  }

  public Audioplayer_1593095999_c12d18e505_PlaylistManager() {
    super("Audioplayer_1593095999_c12d18e505_PlaylistManager");
  }

  /**
   * A max age of 0 turns off the staleness check in loadPlaylist. Intents that lack this extra get
   * a one-day limit instead.
   */
  static Intent createLoadIntent(Context context, String filename) {
    Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1593095999_c12d18e505_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
    return intent;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // Fetched here so that it exists before any intent reaches onHandleIntent.
    this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // Don't cancel the loader while saving
    if (status != PlaylistStatus.SAVING) {
      // Cancel loading
      if (loader != null && (loader.isLoading() || loader.isSaving())) {
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
    }

    // Cancel expanding
    if (expander != null && (expander.isPending() || expander.isExpanding())) {
      expander.cancel();
    }

    super.onDestroy();
  }

  /**
   * Returns null when the load is cancelled, fails, finds a stale file or throws. Each of these
   * paths writes a status here.
   */
  private Playlist loadPlaylist(String filename, long maxUnmodifiedAge) {
    Playlist playlist = null;

    loader = new Playlist.PlaylistLoader();
    // This local shadows the field and holds the error status to report. It stays ERROR_LOADING
    // unless a FileNotFoundException turns it into NOT_FOUND.
    PlaylistStatus status = PlaylistStatus.ERROR_LOADING;
    if (loader != null) {
      try {
        // First, load the file
        long localTime = System.currentTimeMillis();
        // The clock is read before loadFile, so time spent loading is not counted in the age.
        loader.loadFile(this, filename);

        if (!loader.isCancelled() && !loader.hasFailed()) {
          // See if the playlist is too old
          long age = localTime - loader.lastModified;
          // Example: localTime 10,000 and lastModified 4,000 give an age of 6,000. That is stale
          // with a max of 5,000 and fresh with 10,000. A max of 0 or less is always fresh. A
          // negative age is stale whenever the max is positive.
          if (maxUnmodifiedAge <= 0L || (age >= 0L && age <= maxUnmodifiedAge)) {
            // Not stale
            playlist = loader.buildPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          } else {
            setStatus(PlaylistStatus.STALE);
          }
        } else {
          // A cancelled or failed load is stored as ERROR_LOADING here. onHandleIntent then
          // overwrites this with CANCELLED_LOADING if it sees the cancel.
          setStatus(status);
        }
        return playlist;
      }
      catch (FileNotFoundException e) {
        // This catch must come before IOException because FileNotFoundException is a subclass of
        // it.
        status = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException e) {
        e.printStackTrace();
      }
      // Only reached after an exception, so the method returns null with NOT_FOUND or
      // ERROR_LOADING stored.
      setStatus(status);
    }
    return playlist;
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      // LOAD
      if (ACTION_LOAD.equals(action)) {
        // Stored before the extras are read, so isLoadingOrExpanding answers true for the whole
        // load.
        setStatus(PlaylistStatus.LOADING);

        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // The default is 1000*60*60*24 = 86,400,000 ms, which fits in an int before widening to
        // long.
        final long maxUnmodifiedAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
        // If no filename, send ERROR intent
        if (filename == null || "".equals(filename)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        } else {
          // Cancellation is checked only after loading. A cancelled playlist is discarded,
          // reported as an error and never handed to AudioService.
          Playlist playlist = loadPlaylist(filename, maxUnmodifiedAge);
          // Discard the result if loading or expanding was cancelled
          if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
            // This replaces whatever loadPlaylist stored, even FRESH, and the loaded playlist is
            // dropped.
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          } else {
            // Tell the app whether the playlist was loaded
            if (playlist != null) {
              // Also tell the AudioService
              AudioService.onPlaylistLoaded(playlist);
              // AudioService gets the playlist before the broadcast, and the broadcast is what
              // makes it currentPlaylist.
              broadcastPlaylistLoaded(filename, playlist);
            } else {
              // The broadcast carries the status loadPlaylist stored: STALE, NOT_FOUND or
              // ERROR_LOADING.
              broadcastPlaylistNotLoaded(filename);
            }
          }
        }
      }
      else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);

        Playlist playlist = null;
        // The static is read once, so a later setCurrentPlaylist cannot change the source partway
        // through the expand.
        Playlist currentPlaylist = Audioplayer_1593095999_c12d18e505_PlaylistManager.currentPlaylist;
        String currentPlaylistId = null;
        Playlist.PlaylistExpander expander;
        String filename;
        boolean saving;
        if (currentPlaylist == null) {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
          return;
        } else {
          currentPlaylistId = currentPlaylist.id;

          // Get the resource IDs from the intent
          int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          // Any missing resource-ID extra falls back to 0. A null filename still follows the save
          // flag, and savePlaylist then reports ERROR_SAVING.
          filename = intent.getStringExtra(EXTRA_FILENAME);
          // If filename is empty, don't save, regardless of what was passed at the flag
          saving = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

          // Discard the results if cancelled
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, currentPlaylist.id);
            return;
          } else {
            if (currentPlaylist != null) {
              Resources res = this.getResources();
              if (res != null) {
                // Stored in the field as well so that onStartCommand and onDestroy can cancel this
                // expander.
                this.expander = expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                if (this.expander != null) {
                  String[] files = res.getStringArray(filesResId);
                  String[] titles = res.getStringArray(titlesResId);
                  String[] descriptions = res.getStringArray(descriptionsResId);
                  String[] trackTypes = res.getStringArray(trackTypesResId);
                  // The constructor copies the id and title; these lines carry over the rest of
                  // the current playlist's metadata.
                  expander.description = currentPlaylist.description;
                  expander.copyright = currentPlaylist.copyright;
                  expander.author = currentPlaylist.author;
                  expander.artworkUrl = currentPlaylist.artworkUrl;
                  playlist = expander.expand(files, titles, descriptions, trackTypes).build();
                }
              }
            }
          }
        }
        // Expanding was cancelled
        if (this.expander != null && this.expander.isCancelled()) {
          // Checked after expand returns, so a CANCEL that arrives during the expand discards the
          // result.
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, currentPlaylistId);
        } else {
          if (playlist != null) {
            // AudioService receives the expanded playlist, which is also broadcast and becomes
            // currentPlaylist.
            setStatus(PlaylistStatus.EXPANDED);

            // Also tell the AudioService
            AudioService.onPlaylistExpanded(playlist);

            // The broadcast sets currentPlaylist, so the save below and any later SAVE use the
            // expanded playlist.
            broadcastPlaylistExpanded(filename, playlist);
            if (saving) {
              // The status then goes from EXPANDED to SAVING, and ends as SAVED or ERROR_SAVING.
              savePlaylist(playlist, filename);
            }
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, currentPlaylistId);
          }
        }
      }
      else if (ACTION_SAVE.equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // A null currentPlaylist or an empty filename makes savePlaylist report ERROR_SAVING.
        savePlaylist(Audioplayer_1593095999_c12d18e505_PlaylistManager.currentPlaylist, filename);
      }
      else if (ACTION_CANCEL.equals(action)) {
        // Cancelling is handled in onStartCommand
      }
    }
  }

  /**
   * Writes through a new loader built around the playlist. While the status is SAVING, onDestroy
   * leaves this loader uncancelled.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    if (playlist != null && filename != null && !"".equals(filename)) {
      // Set again so the save started from EXPAND also shows SAVING.
      setStatus(PlaylistStatus.SAVING);

      loader = new Playlist.PlaylistLoader(playlist);
      if (loader == null) {
      } else {
        try {
          loader.saveFile(this, filename);
          setStatus(PlaylistStatus.SAVED);
          broadcastPlaylistSaved(filename);
        }
        catch (IOException e1) {
          e1.printStackTrace();
          setStatus(PlaylistStatus.ERROR_SAVING);
          broadcastError(filename, null);
        }
      }
    } else {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }

  /**
   * All five broadcast helpers build an intent the same way: action, CATEGORY_DEFAULT, extras,
   * then localBroadcastManager.a. The annotation covers reading static constants through this.
   */
  @SuppressWarnings("static-access")
  private void broadcastPlaylistSaved(String filename) {
    Intent intent = new Intent();
    intent.setAction(this.ACTION_PLAYLIST_SAVED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(this.EXTRA_FILENAME, filename);
    localBroadcastManager.a(intent);
  }

  @SuppressWarnings("static-access")
  private void broadcastPlaylistNotLoaded(String filename) {
    Intent intent = new Intent();
    intent.setAction(this.ACTION_PLAYLIST_NOT_LOADED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(this.EXTRA_STATUS, status.name());
    intent.putExtra(this.EXTRA_FILENAME, filename);
    localBroadcastManager.a(intent);
  }
  /**
   * A null playlist sends nothing and leaves currentPlaylist as it was.
   */
  @SuppressWarnings("static-access")
  private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
    if (playlist != null) {
      Intent intent = new Intent();
      intent.setAction(this.ACTION_PLAYLIST_LOADED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      currentPlaylist = playlist;
      intent.putExtra(this.EXTRA_FILENAME, filename);
      intent.putExtra(this.EXTRA_PLAYLIST_ID, playlist.id);
      localBroadcastManager.a(intent);
    }
  }

  /**
   * Carries only the playlist id; the filename argument is not added to the intent.
   */
  @SuppressWarnings("static-access")
  private void broadcastPlaylistExpanded(String filename, Playlist playlist) {
    if (playlist != null) {
      Intent intent = new Intent();
      intent.setAction(this.ACTION_PLAYLIST_EXPANDED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      currentPlaylist = playlist;
      intent.putExtra(this.EXTRA_PLAYLIST_ID, playlist.id);
      localBroadcastManager.a(intent);
    }
  }

  /**
   * EXTRA_STATUS is always present, while the filename and playlist id are added only when they
   * are non-null.
   */
  @SuppressWarnings("static-access")
  private void broadcastError(String filename, String playlistId) {
    Intent intent = new Intent();
    intent.setAction(this.ACTION_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(this.EXTRA_STATUS, status.name());
    if (filename != null) {
      intent.putExtra(this.EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      intent.putExtra(this.EXTRA_PLAYLIST_ID, playlistId);
    }
    localBroadcastManager.a(intent);
  }

  @SuppressWarnings("static-access")
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      final String action = intent.getAction();
      // CANCEL
      if (ACTION_CANCEL.equals(action)) {
        cancelled = true;
        // Cancel the loading immediately
        if (loader != null) {
          loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // Cancel the expanding
        if (expander != null) {
          expander.cancel();
        }
        // Stop the service
        stopSelf();
      }
    }

    // The super call also queues CANCEL, which does nothing when onHandleIntent reaches it.
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * Reads the persisted value rather than the field, so callers do not need a live service. With
   * no key it returns UNKNOWN, and a stored name not in the enum makes valueOf throw
   * IllegalArgumentException.
   */
  static PlaylistStatus getStatus(ContextWrapper callingActivity) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = callingActivity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    if (prefs != null) {
      if (prefs.contains("STATUS")) {
        status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
      }
    }
    return status;
  }

  static void setCurrentPlaylist(Playlist playlist) {
    Audioplayer_1593095999_c12d18e505_PlaylistManager.currentPlaylist = playlist;
  }

  static Playlist getCurrentPlaylist() {
    return Audioplayer_1593095999_c12d18e505_PlaylistManager.currentPlaylist;
  }

  @SuppressWarnings("unused")
  static boolean isExpanding(ContextWrapper callingActivity) {
    return getStatus(callingActivity) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper callingActivity) {
    PlaylistStatus status = getStatus(callingActivity);
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }

  static boolean isSavingOrExpanding(ContextWrapper callingActivity) {
    PlaylistStatus status = getStatus(callingActivity);
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }

  /**
   * Updates the in-memory field used by the broadcast extras and the persisted copy read by
   * getStatus.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    saveStatus("STATUS", status);
  }

  private void saveStatus(String name, PlaylistStatus status) {
    SharedPreferences prefs = this.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(name, status.name());
        // commit writes synchronously on the worker thread, so getStatus sees the new value before
        // the next step runs.
        editor.commit();
      }
    }
  }
}
