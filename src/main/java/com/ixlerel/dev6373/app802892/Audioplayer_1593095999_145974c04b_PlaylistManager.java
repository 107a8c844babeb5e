/*
 * Runs playlist load, expand and save requests one at a time on a background worker, each arriving
 * as an intent whose action is the shared prefix plus a verb. Each step records its progress as a
 * PlaylistStatus, both in a field and in shared preferences, so the static helpers can query it
 * from any component without a service instance. Results go out as local broadcasts carrying the
 * filename, the playlist id or the status name. Loaded or expanded playlists are handed to
 * AudioService and kept in the static currentPlaylist, which expand and save then read as their
 * input. Cancel requests are caught in onStartCommand and set volatile flags that the worker
 * checks after each long step.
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

public class Audioplayer_1593095999_145974c04b_PlaylistManager extends IntentService {

	private LocalBroadcastManager broadcastManager;
	/**
	 * Mirrors the last value passed to setStatus; volatile because onDestroy and broadcastError
	 * read it while the worker thread writes it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a cancel request and never cleared within this instance; the worker checks it
	 * after loading and before expanding.
	 */
	private volatile boolean cancelled;
    /**
     * Holds the loader of the most recent load or save, so a cancel request or onDestroy can flag
     * it while it reads or writes.
     */
    private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Static, so it outlives a single service instance; it is set after a successful load or
	 * expand and read by expand and save as their input.
	 */
	private static Playlist currentPlaylist;
	
	private static final String ACTION_PREFIX = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_145974c04b" + ".PlaylistManager.";
	private static final String PREFS_NAME = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_145974c04b" + ".PlaylistManager";

	private static final String ACTION_LOAD = "action.LOAD";
	private static final String ACTION_EXPAND = "action.EXPAND";
	private static final String ACTION_SAVE = "action.SAVE";
	private static final String ACTION_CANCEL = "action.CANCEL";

	private static final String BROADCAST_PLAYLIST_LOADED = "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "broadcast.ERROR";

	private static final String EXTRA_FILENAME = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String STATUS_KEY = "STATUS";
	/**
	 * Freshness limit used when a load intent has no max age extra; one day in milliseconds.
	 */
	private static final long MILLISECONDS_PER_DAY = 86400000L;

    public Audioplayer_1593095999_145974c04b_PlaylistManager() {
		super("Audioplayer_1593095999_145974c04b_PlaylistManager");
	}

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Returns UNKNOWN when no status was ever written; valueOf would throw for a name that is not
     * a PlaylistStatus constant, but writeStatus is the only writer of this key and it stores enum
     * names.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFS_NAME, 0);
        if (preferences != null) {
            if (preferences.contains(STATUS_KEY)) {
                status = PlaylistStatus.valueOf(preferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }
	
	/**
	 * A max age of 0 disables the freshness check in loadPlaylist, so a saved file of any age is
	 * accepted.
	 */
	static Intent buildLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_PREFIX + ACTION_LOAD, null, context, Audioplayer_1593095999_145974c04b_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * These checks read the persisted status rather than the field, so they work from components
	 * that hold no reference to a running instance.
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper conextWrapper) {
        PlaylistStatus status = readStatus(conextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Unless a save is running, an active read or write is flagged cancelled; a save is left
		// to finish. Any running or pending expansion is cancelled as well.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isReading() || loader.isWriting())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null) {
			if (expander.isRunning() || expander.isPending()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent carries no action, so there is nothing to run.
		if (intent == null) { return; }
		final String action = intent.getAction();
		if ((ACTION_PREFIX + ACTION_LOAD).equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Without the extra a one-day limit applies; buildLoadIntent always passes 0, which
			// accepts any age.
			long maxAgeMillisec = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MILLISECONDS_PER_DAY);
			// A missing or empty filename fails early with ERROR_LOADING; a null filename also
			// leaves the filename extra out of the error broadcast.
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}

            // loadPlaylist sets FRESH, STALE, NOT_FOUND or ERROR_LOADING itself and returns a
            // playlist only in the FRESH case.
            Playlist playlist = loadPlaylist(filename, maxAgeMillisec);
			// A cancellation that happened while loading
			if (cancelled ||
				(loader != null && loader.isCancelled()) ||
				(expander != null && expander.isCancelled())) {
				// The flags are checked before the result is used, so a cancelled load is reported
				// as cancelled even when the read had already completed.
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}

			if (playlist != null) {
				// Notify the playback service of the loaded playlist
				AudioService.onPlaylistLoaded(playlist);
				if (playlist != null) {
					Intent broadcast = new Intent();
					broadcast.setAction(ACTION_PREFIX + BROADCAST_PLAYLIST_LOADED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					// Updating currentPlaylist makes a later expand or save work on this playlist.
					currentPlaylist = playlist;
					broadcast.putExtra(EXTRA_FILENAME, filename);
					broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.a(broadcast);
				}
			} else {
				// The broadcast carries the status that loadPlaylist set, for example STALE for a
				// file older than its max age or NOT_FOUND for a missing file.
				Intent broadcast = new Intent();
				broadcast.setAction(ACTION_PREFIX + BROADCAST_PLAYLIST_NOT_LOADED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra(EXTRA_STATUS, status.name());
				broadcast.putExtra(EXTRA_FILENAME, filename);
				broadcastManager.a(broadcast);
			}
		} else if ((ACTION_PREFIX + ACTION_EXPAND).equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			Playlist expanded = null;
			String playlistId = null;
			// The static is read once, so a concurrent setCurrentPlaylist cannot swap the input
			// partway through the expansion.
			final Playlist saved = currentPlaylist;
			// Expand the current playlist with the tracks from the given resource arrays.
			if ( saved != null ) {
				playlistId = saved.id;
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename =  intent.getStringExtra(EXTRA_FILENAME);
				// A null filename does not equal the empty string, so when the flag is set
				// savePlaylist is still called and reports ERROR_SAVING.
				final boolean saveAfter = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, saved.id);
					return;
				} else if (saved != null) {
					final Resources resources = getResources();
					if (resources != null) {
						// The expander is seeded with the saved playlist's id, title and metadata
						// fields. The four string arrays are then passed to addTracks in matching
						// order.
						expander = new Playlist.PlaylistExpander(saved.id, saved.title);
						if (expander != null) {
							final String[] files = resources.getStringArray(filesResId);
							final String[] titles = resources.getStringArray(titlesResId);
							final String[] descriptions = resources.getStringArray(descriptionsResId);
							final String[] trackTypes = resources.getStringArray(trackTypesResId);
							expander.description = saved.description;
							expander.imageUrl = saved.imageUrl;
							expander.author = saved.author;
							expander.category = saved.category;
							expanded = expander.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
				}
				// Checked after build, because onStartCommand may cancel the expander while
				// addTracks is running.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}

				if (expanded != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// Notify the playback service of the expanded playlist.
					AudioService.onPlaylistExpanded(expanded);

					if (expanded != null) {
						Intent broadcast = new Intent();
						broadcast.setAction(ACTION_PREFIX + BROADCAST_PLAYLIST_EXPANDED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = expanded;
						broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
						broadcastManager.a(broadcast);
					}

					// The save runs on the same worker right after the broadcast and moves the
					// status through SAVING to SAVED or ERROR_SAVING.
					if (saveAfter) {
						savePlaylist(expanded, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else {
				// With no current playlist there is nothing to expand, so the error broadcast
				// carries neither a filename nor a playlist id.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
		} else if ((ACTION_PREFIX + ACTION_SAVE).equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			final String filename =  intent.getStringExtra(EXTRA_FILENAME);
			final Playlist playlist = currentPlaylist;
			// A null currentPlaylist or an empty filename makes savePlaylist report ERROR_SAVING.
			savePlaylist(playlist, filename);
		} else if ((ACTION_PREFIX + ACTION_CANCEL).equals(action)) {
			// Do nothing because the onStartCommand has already handled it
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// This runs when the request arrives, before the intent is queued, so a cancel reaches
			// work already in progress on the worker thread instead of waiting behind it.
			if ((ACTION_PREFIX + ACTION_CANCEL).equals(action)) {
				cancelled = true;
				// If the playlist is being loaded or saved, cancel it
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				// If the playlist is being expanded, cancel the expansion
				if (expander != null) {
					expander.cancel();
				}
				// Stopping the service leads to onDestroy, which cancels any loader or expander
				// that is still active.
				stopSelf();
			}
		}
		// The cancel intent is still queued for onHandleIntent, which ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	private Playlist loadPlaylist(String filename, long maxAgeMillisec) {
		Playlist playlist = null;
		PlaylistStatus errorStatus = null;

		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Age is measured from the time before reading, so the time spent reading does not
				// count against freshness.
				final long now = System.currentTimeMillis();
				loader.read(this, filename);
				// Skip a cancelled or failed load
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long ageMillisec = now - loader.timestamp;
					// Only accept the playlist if it is fresh enough.
					if ((maxAgeMillisec <= 0) || (ageMillisec >= 0 && ageMillisec <= maxAgeMillisec)) {
						playlist = loader.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						// The playlist is too old.
						setStatus(PlaylistStatus.STALE);
					}
				} else if (!loader.isCancelled()) {
					// The loader failed without an exception.
					errorStatus = PlaylistStatus.ERROR_LOADING;
				}
			} catch (FileNotFoundException e) {
				// A missing file gets its own NOT_FOUND status; this catch must come before
				// IOException, its superclass.
				errorStatus = PlaylistStatus.NOT_FOUND;
			} catch (IOException e) {
				e.printStackTrace();
				errorStatus = PlaylistStatus.ERROR_LOADING;
			}
			// A cancelled read sets no status here, leaving LOADING for onHandleIntent to replace
			// with CANCELLED_LOADING.
			if (errorStatus != null) {
				setStatus(errorStatus);
			}
		}
        return playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);

		PlaylistStatus errorStatus = null;
		// Replaces the shared loader, so a cancel request arriving during the write targets this
		// save.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) return;
		try {
			loader.write(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			errorStatus = PlaylistStatus.ERROR_SAVING;
		}
		if (errorStatus != null) {
			setStatus(errorStatus);
			broadcastError(filename, null);
		}
	}

	/**
	 * Every status change is written through to shared preferences as well as the field.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		writeStatus(STATUS_KEY, status);
	}

	private void writeStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, 0);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the static status checks see the new value as
                // soon as setStatus returns.
                editor.commit();
            }
        }
	}

	private void broadcastSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(ACTION_PREFIX + BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.a(broadcast);
	}

	/**
	 * Broadcasts an error together with the current status.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(ACTION_PREFIX + BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The status comes from the field, so callers must call setStatus first for the broadcast
		// to report the right cause.
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.a(broadcast);
	}

	/**
	 * Lets other components replace the playlist that expand and save operate on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
}
