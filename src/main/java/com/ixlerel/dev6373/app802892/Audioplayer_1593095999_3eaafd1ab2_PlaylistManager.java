/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Every step goes through setStatus, which updates
 * the volatile field and also writes the status into private shared preferences, so the static is*
 * helpers can query progress without a service instance. The loaded playlist lives in a static
 * field that the loaded and expanded broadcast helpers set and that expand and save read. Cancel
 * requests do not wait in the queue: onStartCommand runs on the main thread and flags the loader
 * and expander while the worker may still be busy.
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

public class Audioplayer_1593095999_3eaafd1ab2_PlaylistManager extends IntentService {

	/**
	 * Ends with a dot so that action and broadcast names can be appended directly; PREFS_NAME
	 * drops that last character again.
	 */
	public static final String ACTION_PREFIX = "com.ixlerel.dev6373.app802892" + '.' +
			"Audioplayer_1593095999_3eaafd1ab2" + '.' + "PlaylistManager" + '.';

	/**
	 * Actions.
	 */

	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	/**
	 * Broadcast actions.
	 */

	public static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast" + '.';

	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";

	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";

	public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

	/**
	 * Extras.
	 */

	public static final String EXTRA_FILENAME = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS";

	public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS";

	public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	public static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Preferences. Key-value pairs written through "writeStatus" method only.
	 */

	public static final String PREFS_NAME = ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1);
	/**
	 * Key under which writeStatus stores the status name, in the preferences file named
	 * ACTION_PREFIX minus its trailing dot.
	 */
	public static final String PREF_STATUS = "STATUS";

	/**
	 * Default maximum age of a saved playlist. If a playlist is older than this value, it will
	 * not be loaded.
	 * <p/>
	 * Value in milliseconds.
	 */
	public static final long LOAD_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;
	/**
	 * loadPlaylist checks age only when maxAgeMillis > 0, so 0 turns the check off; the default of
	 * 24*60*60*1000 = 86,400,000 ms is used when a load intent carries no age extra.
	 */
	public static final long LOAD_MAX_AGE_MILLISECS_DISABLE = 0;

	/**
	 * Static, so it outlives each service instance and is shared with other classes through the
	 * getter and setter below.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Volatile because the worker thread writes it while onDestroy and the broadcast helpers read
	 * it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistExpander expander;
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * Set only by a cancel request and never cleared, so later load and expand requests handled by
	 * the same instance also end as cancelled.
	 */
	private volatile boolean cancelled;

	private LocalBroadcastManager broadcaster;

	public Audioplayer_1593095999_3eaafd1ab2_PlaylistManager() {
		super("Audioplayer_1593095999_3eaafd1ab2_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1593095999_3eaafd1ab2_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * These helpers read the persisted status rather than the field, so they answer even when no
	 * service instance is running.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Requests the age check be skipped, so a saved playlist of any age is loaded.
	 */
	static Intent buildLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1593095999_3eaafd1ab2_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, LOAD_MAX_AGE_MILLISECS_DISABLE);
		return intent;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Checked here rather than in onHandleIntent because queued intents only run after the
		// current one finishes; the cancel intent still reaches super and later arrives at
		// onHandleIntent, where it does nothing.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.State.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {

		// While saving, loader holds the playlist being written, so it is left alone and only a
		// load in progress is cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.State.CANCELLED;
			}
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
			Playlist playlist;

			if (ACTION_LOAD.equals(action)) {

				// Recorded before the filename check so that the error status replaces a visible
				// LOADING state.
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						LOAD_MAX_AGE_MILLISECS);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				playlist = loadPlaylist(filename, maxAgeMillis);

				// The cancel checks run after loading, so a load cancelled midway reports
				// CANCELLED_LOADING rather than the loader's own result.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander
						.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}

				// A null result covers not found, stale, failed and I/O error; the not-loaded
				// broadcast carries whichever status loadPlaylist recorded.
				if (playlist != null) {
					AudioService.onPlaylistLoaded(playlist);
					broadcastPlaylistLoaded(filename, playlist);
				} else {
					broadcastPlaylistNotLoaded(filename);
				}

			} else if (ACTION_EXPAND.equals(action)) {

				setStatus(PlaylistStatus.EXPANDING);

				if (currentPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				// Captured now because a successful expand replaces currentPlaylist inside
				// broadcastPlaylistExpanded.
				String originalId = currentPlaylist.id;

				// Callers must supply all four string-array ids; expandPlaylist passes them
				// unchecked to Resources.getStringArray.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing filename still sets the flag, since null is not equal to "";
				// savePlaylist then records ERROR_SAVING.
				boolean shouldSavePlaylist = !"".equals(filename) && intent.getBooleanExtra(
						EXTRA_SAVE_AFTER_EXPANDING, false);

				playlist = expandPlaylist(filesResId, titlesResId, descriptionsResId,
						trackTypesResId);

				// expandPlaylist has already reported a cancel seen before expanding.
				if (status == PlaylistStatus.CANCELLED_EXPANDING) {
					return;
				}

				// Catches a cancel that arrived while expander.expand was running.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, originalId);
					return;
				}

				if (playlist != null) {
					// Status, AudioService and broadcast come before the optional save, whose
					// SAVING and SAVED or ERROR_SAVING states then replace EXPANDED.
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(playlist);
					broadcastPlaylistExpanded(playlist);
					if (shouldSavePlaylist) {
						savePlaylist(playlist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, originalId);
				}

			} else if (ACTION_SAVE.equals(action)) {

				// Saves whatever currentPlaylist holds; savePlaylist reports ERROR_SAVING if that
				// is null.
				setStatus(PlaylistStatus.SAVING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);

				savePlaylist(currentPlaylist, filename);

			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}

	/**
	 * valueOf expects a name written by writeStatus; without a stored value the result is UNKNOWN.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {

		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_STATUS)) {
			status = PlaylistStatus.valueOf(
					prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	private void writeStatus(String key, PlaylistStatus status) {
		final SharedPreferences tempPrefs = this.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (tempPrefs != null) {
			SharedPreferences.Editor tempEditor = tempPrefs.edit();
			if (tempEditor != null) {
				tempEditor.putString(key, status.name());
				// commit writes synchronously, so a readStatus call made after setStatus returns
				// sees the new value.
				tempEditor.commit();
			}
		}
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		writeStatus(PREF_STATUS, status);
	}

	/**
	 * Returns the playlist only when it loaded and, with the check enabled, is no older than
	 * maxAgeMillis; a cancelled load returns null without changing status, leaving the caller's
	 * cancel check to report it.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {

		Playlist playlist = null;

		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				final long timeStart = System.currentTimeMillis();

				loader.load(this, filename);
				if (loader.isCancelled() || loader.isFailed()) {
					if (loader.isFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return null;
				}

				// For example, timeStart 1,000,000 and timestamp 900,000 give an age of 100,000
				// ms; a negative age, meaning a saved timestamp later than now, also counts as
				// stale.
				final long age = timeStart - loader.timestamp;
				if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
					setStatus(PlaylistStatus.STALE);
					return null;
				}

				playlist = loader.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	private Playlist expandPlaylist(int filesResId, int titlesResId, int descriptionsResId,
			int trackTypesResId) {

		Playlist playlist = null;

		// A cancel seen here is reported before any expander exists, which is why onHandleIntent
		// returns early on CANCELLED_EXPANDING.
		String originalId = currentPlaylist.id;

		if (cancelled) {
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, originalId);
			return null;
		}

		if (currentPlaylist != null) {
			Resources resources = this.getResources();
			if (resources != null) {
				// Id and title go to the constructor; the remaining metadata is copied onto the
				// expander so the rebuilt playlist keeps it.
				expander = new Playlist.PlaylistExpander(currentPlaylist.id,
						currentPlaylist.title);
				if (expander != null) {
					String[] files = resources.getStringArray(filesResId);
					String[] titles = resources.getStringArray(titlesResId);
					String[] descriptions = resources.getStringArray(descriptionsResId);
					String[] trackTypes = resources.getStringArray(trackTypesResId);

					expander.description = currentPlaylist.description;
					expander.artworkUrl = currentPlaylist.artworkUrl;
					expander.author = currentPlaylist.author;
					expander.genre = currentPlaylist.genre;

					playlist = expander.expand(files, titles, descriptions, trackTypes)
							.build();
				}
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

		// Stored in the loader field so onDestroy can tell, through the SAVING status, not to
		// cancel it.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader != null) {
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		if (playlist != null) {
			final Intent broadcast = new Intent();
			broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);

			// Updating currentPlaylist here means the shared playlist changes only when a loaded
			// result is announced.
			currentPlaylist = playlist;

			broadcast.putExtra(EXTRA_FILENAME, filename);
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(broadcast);
		}
	}

	private void broadcastPlaylistNotLoaded(String filename) {
		final Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);

		// Lets receivers tell a stale, missing or failed playlist apart.
		broadcast.putExtra(EXTRA_STATUS, status.name());
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(broadcast);
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			final Intent broadcast = new Intent();
			broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);

			// As in the loaded case, the expanded playlist becomes the shared current one here.
			currentPlaylist = playlist;

			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(broadcast);
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		final Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);

		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(broadcast);
	}

	/**
	 * Always carries the current status; filename and playlist id are added only when known.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);

		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(broadcast);
	}
}
