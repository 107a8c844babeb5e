/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * Each step's PlaylistStatus goes both into the volatile status field and into private
 * SharedPreferences, so the static isLoading, isSaving and isExpanding checks can read it from
 * other components. Outcomes go out as local broadcasts, and the loaded and expanded broadcasts
 * also replace the static currentPlaylist. A cancel request is caught in onStartCommand on the
 * main thread, which flags cancelled and cancels the active loader or expander.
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

public class Audioplayer_1593095999_1a27bbd0e3_PlaylistManager extends IntentService {

	/**
	 * Assigned in onCreate, so every broadcast helper needs onCreate to have run first.
	 */
	private LocalBroadcastManager broadcastManager;
	/**
	 * Written on the main thread by onStartCommand and read on the worker thread, hence volatile.
	 * It is only ever set to true here, so a later load in the same service instance also reports
	 * CANCELLED_LOADING.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so it outlives each service instance and is shared with callers through
	 * getCurrentPlaylist and setCurrentPlaylist; expand and save read it as their input.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because onStartCommand and onDestroy read it on the main thread while
	 * onHandleIntent may be replacing it on the worker thread.
	 */
	private volatile Playlist.PlaylistExpander expander;
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * In-memory copy of the last status; broadcastError and broadcastNotLoaded send its name in
	 * EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audioplayer_1593095999_1a27bbd0e3_PlaylistManager() {
		super("Audioplayer_1593095999_1a27bbd0e3_PlaylistManager");
	}

	static Intent createLoadIntent(final Context context, final String filename) {
		final Intent i = new Intent(ACTION_LOAD, null, context, Audioplayer_1593095999_1a27bbd0e3_PlaylistManager.class);
		i.putExtra(Audioplayer_1593095999_1a27bbd0e3_PlaylistManager.EXTRA_FILENAME, filename);
		// A max age of 0 makes loadPlaylist accept a file of any age; without this extra,
		// onHandleIntent would fall back to 86400000 ms, one day.
		i.putExtra(Audioplayer_1593095999_1a27bbd0e3_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, (long) 0); // to avoid using default
		return i;
	}

	/**
	 * Returns null when the load is cancelled, fails, or the file is stale. Status is set on every
	 * path except cancel.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMilliSecs) {

		// Load the requested playlist instance.
		Playlist result = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			PlaylistStatus status;
			try {
				// Taken before the load, so the age is measured from when the request started, not
				// from when reading finished.
				final long now = System.currentTimeMillis();
				loader.load(this, filename);
				// On cancel no status is set here, so LOADING stays in place until onHandleIntent
				// sees the cancel and writes CANCELLED_LOADING.
				if (loader.isCancelled()) {
					// Cancelled: leave the result empty.
				} else if (loader.hasError()) {
					// Failed: leave the result empty.
					status = PlaylistStatus.ERROR_LOADING;
					setStatus(status);
				} else {
					// Example: with a max age of 86400000 and a file modified 3600000 ms ago, the
					// age 3600000 is in range and the result is FRESH. A lastModified in the
					// future gives a negative age and STALE, unless maxAgeMilliSecs <= 0.
					final long ageMilliSecs = now - loader.lastModified;
					if (maxAgeMilliSecs <= 0 || (ageMilliSecs >= 0 && ageMilliSecs <= maxAgeMilliSecs)) {
						result = loader.createPlaylist(this);
						status = PlaylistStatus.FRESH;
						setStatus(status);
					} else {
						// Too old, or dated in the future: mark as stale.
						status = PlaylistStatus.STALE;
						setStatus(status);
					}
				}
			} catch (final FileNotFoundException e) {
				status = PlaylistStatus.NOT_FOUND;
				setStatus(status);
			} catch (final IOException e) {
				e.printStackTrace();
				status = PlaylistStatus.ERROR_LOADING;
				setStatus(status);
			}
		}
		return result;
	}

	private static final String ACTION_CANCEL = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_1a27bbd0e3.PlaylistManager.action.CANCEL";
	private static final String ACTION_EXPAND = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_1a27bbd0e3.PlaylistManager.action.EXPAND";
	private static final String ACTION_LOAD = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_1a27bbd0e3.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_1a27bbd0e3.PlaylistManager.action.SAVE";
	private static final String BROADCAST_ERROR = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_1a27bbd0e3.PlaylistManager.broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_1a27bbd0e3.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_1a27bbd0e3.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_1a27bbd0e3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_1a27bbd0e3.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_FILENAME = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS";

	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID";

	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * Reads the value putStatus commits. valueOf throws IllegalArgumentException if the stored
	 * string is not a PlaylistStatus constant name.
	 */
	static PlaylistStatus getStatus(final ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences sharedPreferences = context.getSharedPreferences("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_1a27bbd0e3.PlaylistManager",
				Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			if (sharedPreferences.contains("STATUS")) {
				status = PlaylistStatus.valueOf(sharedPreferences.getString(
						"STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	public static String getPrefix() {
		return "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_1a27bbd0e3.PlaylistManager.";
	}

	static void setCurrentPlaylist(Playlist lp) {
		currentPlaylist = lp;
	}

	/**
	 * A null playlist or a null or empty filename skips the write and ends in ERROR_SAVING plus an
	 * error broadcast. On success, SAVED is committed before broadcastSaved, so a receiver calling
	 * isSaving sees false.
	 */
	private void savePlaylist(Playlist pl, String filename) {
		boolean saved = false;
		if (pl != null) {
			if (filename != null && !"".equals(filename)) {
				setStatus(PlaylistStatus.SAVING);
				loader = new Playlist.PlaylistLoader(pl);
				if (loader != null) {
					try {
						loader.save(this, filename);
						setStatus(PlaylistStatus.SAVED);
						saved = true;
						broadcastSaved(filename);
					} catch (final IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		if (!saved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Updates memory first, then preferences, so broadcasts built after this call carry the new
	 * status.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		putStatus("STATUS", status); 
	}

	private void broadcastSaved(String filename) {
		final Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(i);
	}

	private void putStatus(final String key, final PlaylistStatus value) {
		final SharedPreferences sharedPreferences = getSharedPreferences("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_1a27bbd0e3.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			final SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously on the worker thread, so a static getStatus call
				// sees the new value as soon as setStatus returns.
				editor.commit();
			}
		}
	}

	/**
	 * The status extra comes from the field, so callers must call setStatus before this.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent i = new Intent();
		i.setAction(BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_STATUS, status.name());
		if(filename != null) {
			i.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlistId != null) {
			i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(i);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Each of these three checks reads the persisted status, not the instance field, so it works
	 * without a service instance.
	 */
	static boolean isExpanding(final ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(final ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		// EXPANDING counts as both loading here and saving in isSaving.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(final ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * While status is SAVING the loader is left running; otherwise a pending or running loader is
	 * marked CANCELLED. A pending or running expander is cancelled in either case.
	 */
	public void onDestroy() {
		if(status != PlaylistStatus.SAVING) {
			if(loader != null) {
				if(loader.isPending() || loader.isRunning()) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		if(expander != null) {
			if(expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	/**
	 * Handles load, expand and save requests and broadcasts their outcome.
	 */
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Set before the filename check, so even an invalid request passes through
				// LOADING.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename != null && !"".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
					// Cancellation is checked after loadPlaylist returns and wins over any result,
					// because loadPlaylist leaves no status on cancel.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						// AudioService gets the playlist before the broadcast goes out;
						// broadcastLoaded then makes it the current playlist.
						AudioService.onPlaylistLoaded(playlist);
						broadcastLoaded(playlist, filename);
					} else {
						broadcastNotLoaded(filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Copied to a local because broadcastExpanded replaces the static field during
				// this branch.
				final Playlist lp = currentPlaylist;
				if (lp != null) {
					final String lpId = lp.id;
					Playlist expandedPlaylist = null;
					// All four ids default to 0. That is not a valid resource id, and
					// getStringArray throws Resources.NotFoundException for it, so callers must
					// supply every id.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// "".equals(null) is false, so a null filename still allows saving.
					// savePlaylist then rejects it with ERROR_SAVING after EXPANDED has been
					// broadcast.
					final boolean saveAfterExpanding = !"".equals(filename)
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// This early check avoids reading resources when a cancel already arrived.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, lp.id);
						return;
					} else if (lp != null) {
						final Resources resources = getResources();
						if (resources != null) {
							expander = new Playlist.PlaylistExpander(lp.id, lp.title);
							if (expander != null) {
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								expander.description = lp.description;
								expander.artwork = lp.artwork;
								expander.author = lp.author;
								expander.category = lp.category;
								expandedPlaylist = expander.expand(files, titles,
										descriptions, trackTypes).toPlaylist();
							}
						}
					}
					// A cancel during expand discards the built playlist, even if expand returned
					// one.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, lpId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
						broadcastExpanded(expandedPlaylist);
						// The save runs after broadcastExpanded, so receivers get the expanded
						// broadcast before the saved or error broadcast.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, lpId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// This local shadows the static field but holds the same reference.
				Playlist currentPlaylist = getCurrentPlaylist();
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	/**
	 * Runs on the main thread, so a cancel reaches the loader and expander while onHandleIntent is
	 * busy. The intent is still passed to super and later reaches onHandleIntent, where
	 * ACTION_CANCEL does nothing.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled  = true;
				if(loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if(expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void broadcastExpanded(final Playlist playlist) {
		if (playlist != null) {
			final Intent i = new Intent();
			i.setAction(BROADCAST_PLAYLIST_EXPANDED);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			// Replacing currentPlaylist makes later expand and save requests work on the expanded
			// playlist.
			currentPlaylist = playlist;
			i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(i);
		}
	}

	/**
	 * Broadcast that playlist was loaded.
	 * 
	 * @param playlist Loaded playlist.
	 * @param filename File the playlist was loaded from.
	 */
	private void broadcastLoaded(final Playlist playlist, final String filename) {
		if (playlist != null) {
			final Intent i = new Intent();
			i.setAction(BROADCAST_PLAYLIST_LOADED);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			i.putExtra(EXTRA_FILENAME, filename);
			i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(i);
		}
	}

	/**
	 * By this point loadPlaylist has set ERROR_LOADING, NOT_FOUND or STALE, and that status
	 * travels in EXTRA_STATUS.
	 */
	private void broadcastNotLoaded(final String filename) {
		final Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_STATUS, status.name());
		i.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(i);
	}
}
