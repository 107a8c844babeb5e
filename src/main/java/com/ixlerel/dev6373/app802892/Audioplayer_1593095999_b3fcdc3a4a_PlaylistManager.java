/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * It reports each outcome twice: as a PlaylistStatus kept in a field and in shared preferences,
 * and as a local broadcast intent. Load and expand publish their result through the static
 * currentPlaylist, which expand and save then read as their input. With no current playlist,
 * expand ends in ERROR_EXPANDING and save in ERROR_SAVING. Cancel requests are handled on the main
 * thread in onStartCommand. There they set volatile flags and loader or expander state that the
 * worker checks after loading or expanding.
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

public class Audioplayer_1593095999_b3fcdc3a4a_PlaylistManager extends IntentService {

	private static final String PACKAGE_NAME = "com.ixlerel.dev6373.app802892";
	/**
	 * Every action and broadcast name below starts with this string, and getPrefix returns it to
	 * other classes.
	 */
	private static final String PREFIX = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_b3fcdc3a4a.PlaylistManager.";
	public static String getPrefix() {
		return PREFIX;
	}
	// shared preferences holding the last status
	private static final String PREFS_NAME = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_b3fcdc3a4a.PlaylistManager";
	/**
	 * Key under which setStatus stores the status constant's name in the PREFS_NAME file.
	 */
	private static final String STATUS_PREFS = "STATUS";
	// extras
	private static final String EXTRA_FILENAME = PACKAGE_NAME + ".PlaylistManager.extra.FILENAME";
	/**
	 * Carries playlist.id, not the playlist itself; the playlist is reached through
	 * getCurrentPlaylist.
	 */
	private static final String EXTRA_PLAYLIST = PACKAGE_NAME + ".PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = PACKAGE_NAME + ".PlaylistManager.extra.STATUS";

	/**
	 * createLoadIntent puts 0 here, which counts as always fresh; when the extra is absent
	 * onHandleIntent uses one day.
	 */
	private static final String EXTRA_MAX_AGE = PACKAGE_NAME + ".PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * Resource ids of the string arrays that the expand action passes to getStringArray.
	 */
	private static final String EXTRA_FILES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";

	// save after expanding
	private static final String EXTRA_SAVE_AFTER_EXPANDING = PACKAGE_NAME + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	// local actions
	private static final String ACTION_LOAD = PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
	// local broadcasts
	private static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
	// local broadcast manager
	private LocalBroadcastManager broadcastManager;

	/**
	 * Static, so it is shared by every service instance and by the static accessors; the loaded
	 * and expanded broadcasts and setCurrentPlaylist write it.
	 */
	private static Playlist currentPlaylist;
	// status
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;

	public Audioplayer_1593095999_b3fcdc3a4a_PlaylistManager() {
		super(Audioplayer_1593095999_b3fcdc3a4a_PlaylistManager.class.getSimpleName());
	}

	/**
	 * With a max age of 0, loadPlaylist loads the file whatever its last-modified time.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1593095999_b3fcdc3a4a_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE, 0l);
		return intent;
	}

	/**
	 * Returns null when the load is cancelled, fails, hits a missing file or I/O error, or finds
	 * the file stale. On cancel the status is left as the caller set it (LOADING); a failure sets
	 * ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;

		loader = new Playlist.PlaylistLoader();

		if (loader != null) {
			PlaylistStatus errorStatus = PlaylistStatus.ERROR_LOADING;
			try {
				// The clock is read before open, so the age is measured from when this load
				// started.
				long now = System.currentTimeMillis();

				loader.open(this, filename);
				if (loader.isCancelled()) {
					return playlist;
				}
				if (loader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					return playlist;
				}

				// A maxAgeMillisecs <= 0 is always considered fresh
				long ageMillisecs = now - loader.lastModified;
				// Example: with maxAge 86,400,000 and lastModified two hours ago, the age is
				// 7,200,000 and the file loads as FRESH; a lastModified in the future gives a
				// negative age and STALE.
				boolean conditionalParams = maxAgeMillisecs <= 0;
				if (!conditionalParams) {
					conditionalParams = !(ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs);
				}
				if (conditionalParams) {
					// FRESH is set only after load returns; if load throws, the catches below set
					// the error status instead.
					playlist = loader.load(this);
					setStatus(PlaylistStatus.FRESH);
				} else {
					setStatus(PlaylistStatus.STALE);
				}
				return playlist;
			} catch (FileNotFoundException e) {
				errorStatus = PlaylistStatus.NOT_FOUND;
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reached only from the catches, since every path through the try returns.
			setStatus(errorStatus);
		}

		return playlist;
	}

	/**
	 * Reads the persisted copy, so other components can call it without a service instance; it
	 * returns UNKNOWN if no status was ever stored, and valueOf throws on a stored name that
	 * matches no constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			String name = STATUS_PREFS;
			if (prefs.contains(STATUS_PREFS)) {
				String statusName = prefs.getString(name, PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusName);
			}
		}

		return status;
	}

	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audioplayer_1593095999_b3fcdc3a4a_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	/**
	 * A null playlist or a null or empty filename goes straight to ERROR_SAVING. The new loader
	 * goes into the loader field, but onDestroy leaves it alone while the status is SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * commit writes synchronously, so once this returns, readStatus from any thread sees the new
	 * value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		persistStatus(STATUS_PREFS, status);
	}

	/**
	 * currentPlaylist is set before the intent is built, so a receiver that gets the id can fetch
	 * the playlist from getCurrentPlaylist; a null playlist produces no intent.
	 */
	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			Audioplayer_1593095999_b3fcdc3a4a_PlaylistManager.currentPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST, playlist.id);
			broadcastManager.a(intent);
		}
	}

	/**
	 * The status name tells the receiver whether the file was STALE, NOT_FOUND or failed with
	 * ERROR_LOADING.
	 */
	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, this.status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.a(intent);
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			Audioplayer_1593095999_b3fcdc3a4a_PlaylistManager.currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST, playlist.id);
			broadcastManager.a(intent);
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.a(intent);
	}

	/**
	 * The status is read when the intent is built, so callers call setStatus first; filename and
	 * id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST, playlistId);
		}
		broadcastManager.a(intent);
	}

	private void persistStatus(String prefsKey, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(prefsKey, status.name());
				editor.commit();
			}
		}
	}

	static Playlist getCurrentPlaylist() {
		return Audioplayer_1593095999_b3fcdc3a4a_PlaylistManager.currentPlaylist;
	}

	/**
	 * isLoading counts EXPANDING as loading, and isSaving below counts it as saving.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// IntentService calls onCreate before any intent is handled, so the broadcast methods
		// always find broadcastManager set.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Cancel expanding and loading
		if (status != PlaylistStatus.SAVING &&
				loader != null && (loader.isPending() || loader.isRunning())) {
			// A save in progress is not interrupted; only a pending or running load is marked
			// cancelled.
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is persisted first, so isLoading reports true for the whole request.
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// 1 * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, used when the extra is
				// missing.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE, 1 * 24 * 60 * 60 * 1000l);

				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

					// If loading was cancelled, post a cancellation message
					if (cancelled || (loader != null && loader.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist == null) {
						// A null result without cancellation means STALE, NOT_FOUND or
						// ERROR_LOADING, already stored by loadPlaylist.
						broadcastPlaylistNotLoaded(filename);
					} else {
						// AudioService is notified here, after the cancel check and before the loaded
						// broadcast.
						AudioService.onPlaylistLoaded(playlist);
						broadcastPlaylistLoaded(filename, playlist);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				String id = null;
				Playlist playlist = currentPlaylist;
				final Playlist originalPlaylist = playlist;
				if (playlist != null) {
					id = playlist.id;
					// Each id defaults to 0 when its extra is absent and is passed to
					// getStringArray unchanged.
					final int fileNamesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename disables saving; a null filename still reads the flag, and
					// savePlaylist then ends in ERROR_SAVING.
					boolean saveAfterExpanding = "".equals(filename) ? false :
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// Cancellation before expanding sends the error broadcast with the playlist id
					// and ends the request.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						playlist = null;
						return;
					} else {
						playlist = null;
						if (originalPlaylist != null) {
							Resources res = getResources();
							if (res != null) {
								// The expander keeps the original id and title and copies the four
								// fields below, and it is stored in the field so a cancel request
								// can reach it.
								expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.title);
								if (expander != null) {
									String[] fileNames = res.getStringArray(fileNamesId);
									String[] titles = res.getStringArray(titlesId);
									String[] descriptions = res.getStringArray(descriptionsId);
									String[] trackTypes = res.getStringArray(trackTypesId);
									expander.description = originalPlaylist.description;
									expander.author = originalPlaylist.author;
									expander.category = originalPlaylist.category;
									expander.imageName = originalPlaylist.imageName;
									playlist = expander.expand(fileNames, titles, descriptions, trackTypes).build();
								}
							}
						}
					}
					// Cancellation is checked before the result, so a cancelled expansion reports
					// CANCELLED_EXPANDING even if a playlist was built.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					} else if (playlist != null) {
						// EXPANDED is stored before the optional save, so a failed save later
						// overwrites it with ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the expanded playlist, and the broadcast carries
						// the same one and makes it currentPlaylist.
						AudioService.onPlaylistExpanded(playlist);
						broadcastPlaylistExpanded(playlist);

						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, id);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again on valid input, or ERROR_SAVING on invalid input.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Set the cancelled flag so that when the task gets around to
				// checking the flag, it will know to stop.
				cancelled = true;

				// cancel loader immediately
				if (loader != null) {
					// The state is set directly, so the loaded result is treated as cancelled when
					// onHandleIntent checks it.
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}

				// Stop the service
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
