/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast whose action starts with ACTION_PREFIX. Each step
 * records a PlaylistStatus both in a volatile field and in a private preferences file, so the
 * static status checks can read progress from any ContextWrapper without a service reference. A
 * successful load or expand stores the playlist in the static lastPlaylist and hands it to
 * AudioService. EXPAND and SAVE work from that stored playlist, so a load, an expand or
 * setLastPlaylist must come first. CANCEL is acted on in onStartCommand on the main thread, ahead
 * of the queue.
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

public class Audioplayer_1593095999_b0f1ef1334_PlaylistManager extends IntentService {

	/**
	 * Request actions and broadcast actions share this prefix, and getActionPrefix exposes it so
	 * receivers can match the broadcasts.
	 */
	private static final String ACTION_PREFIX = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_b0f1ef1334.PlaylistManager.";

	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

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

	// name of the shared preferences file holding the status
	private static final String NAME = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_b0f1ef1334.PlaylistManager";

	private static final String KEY_STATUS = "STATUS";

	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX
			+ "broadcast.PLAYLIST_EXPANDED";

	private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX
			+ "broadcast.PLAYLIST_LOADED";

	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

	private static final String BROADCAST_ERROR = ACTION_PREFIX
			+ "broadcast.ERROR";

	/**
	 * Assigned in onCreate, so every broadcast helper depends on onCreate having run first.
	 */
	private LocalBroadcastManager broadcastManager;
	

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * writes this field on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private volatile Playlist.PlaylistLoader playlistStore;

	private volatile Playlist.PlaylistExpander playlistExpander;

	/**
	 * Static, so the playlist outlives a single service instance and is shared with
	 * setLastPlaylist and getLastPlaylist.
	 */
	private static Playlist lastPlaylist = null;

	/**
	 * Set only by a CANCEL in onStartCommand and never cleared, so any later request handled by
	 * the same instance is treated as cancelled.
	 */
	private volatile boolean cancelled = false;

	public Audioplayer_1593095999_b0f1ef1334_PlaylistManager() {
		super("Audioplayer_1593095999_b0f1ef1334_PlaylistManager");
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * A max age of 0 makes loadPlaylist accept a stored playlist of any age; without the extra,
	 * onHandleIntent would fall back to a 24-hour limit.
	 */
	static Intent buildLoadIntent(Context context, String filename) {
		Intent intent = new Intent(context, Audioplayer_1593095999_b0f1ef1334_PlaylistManager.class);
		intent.setAction(ACTION_LOAD);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns null when the playlist is stale, missing, failed or cancelled, and sets the matching
	 * status for each case except cancellation, which leaves LOADING for onHandleIntent to
	 * replace.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {

		Playlist playlist = null;

		playlistStore = new Playlist.PlaylistLoader();

		if (playlistStore != null) {
			try {
				// The time is taken before the load, so the time spent loading does not count
				// toward the age.
				long currentTime = System.currentTimeMillis();
				playlistStore.load(this, filename);
				if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
					long age = currentTime - playlistStore.loadedAt;
					// a maximum age of zero or less accepts any age
					if (maxAgeMilliSecs > 0 && (age < 0
							|| age > maxAgeMilliSecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistStore.create(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (!playlistStore.isCancelled()) {
					// Reached only when the loader reports failure without cancellation.
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// This catch must stay ahead of the IOException catch, because
				// FileNotFoundException is a subclass of IOException.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * A null playlist or a null or empty filename skips the save and goes straight to ERROR_SAVING
	 * with an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {

		boolean error = false;

		if ((playlist != null) && (filename != null) && (!"".equals(filename))) {

			setStatus(PlaylistStatus.SAVING);
			
			playlistStore = new Playlist.PlaylistLoader(playlist);
			if (playlistStore != null) {
				try {
					playlistStore.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					// The flag is set only after save returns without throwing; if it stays false,
					// the block below reports ERROR_SAVING.
					error = true;
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (!error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			// The filename extra is added only when it is non-null.
			broadcastError(filename, null);
		}
	}

	/**
	 * The preference write commits synchronously, so a readStatus call made immediately afterwards
	 * already sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(KEY_STATUS, status);
	}

	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers learn which failure or cancellation happened from this status name, because
		// the action is the same for all of them.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.a(intent);
	}
	

	/**
	 * A null playlist sends nothing and leaves lastPlaylist unchanged.
	 */
	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// the loaded playlist becomes the last playlist
			lastPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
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

	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// the expanded playlist becomes the last playlist
			lastPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.a(intent);
		}
	}

	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.a(intent);
	}

	/**
	 * Returns UNKNOWN when no status has been stored yet; PlaylistStatus.valueOf throws
	 * IllegalArgumentException if the stored string is not a constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences preferences = contextWrapper.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains(KEY_STATUS)) {
			status = PlaylistStatus.valueOf(preferences.getString(KEY_STATUS,
					PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	static boolean isExpanding(ContextWrapper  contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static void setLastPlaylist(Playlist playlist) {
		lastPlaylist = playlist;
	}

	static Playlist getLastPlaylist() {
		return lastPlaylist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	

	@Override
	public void onDestroy() {
		// A loader is left running while the status is SAVING, so a save in progress is not cut
		// off by the service stopping.
		if ((status != PlaylistStatus.SAVING)
				&& playlistStore != null
				&& (playlistStore.isLoading() || playlistStore.isSaving())) {
			playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		// The expander is cancelled whether it is still running or already done.
		if ((playlistExpander != null) 
				&& (playlistExpander.isRunning() || playlistExpander.isDone())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * IntentService calls this on the main thread as soon as an intent arrives, before the intent
	 * is queued for onHandleIntent, so a CANCEL can reach the work in progress.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;

				if (playlistStore != null) {
					playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}
		
		// The CANCEL intent is still queued, and it later reaches onHandleIntent, which ignores
		// it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent == null) {
			return;
		}

		final String action = intent.getAction();

		if (ACTION_LOAD.equals(action)) { // LOAD

			setStatus(PlaylistStatus.LOADING);

			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// If the extra is absent, the max age defaults to 86400000 ms, that is 24 hours;
			// buildLoadIntent always passes 0.
			final long max_age = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
					86400000L);

			if (filename != null && !"".equals(filename)) {

				Playlist playlist = loadPlaylist(filename, max_age);

				// Cancellation is checked first, so a playlist that loaded before a late CANCEL is
				// still discarded.
				if (cancelled || (playlistStore != null && playlistStore.isCancelled())
						|| (playlistExpander != null && playlistExpander.isCancelled())) {
					
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);

				} else if (playlist != null) {

					// AudioService receives the playlist before the loaded broadcast goes out.
					AudioService.setPlaylist(playlist);

					broadcastPlaylistLoaded(filename, playlist);

				} else {

					broadcastPlaylistNotLoaded(filename);

				}

			} else {

				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			}

		} else {

			if (ACTION_EXPAND.equals(action)) { // EXPAND

				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist, expandedPlaylist = null;

				playlist = lastPlaylist;

				if (playlist != null) {

					// The source id is kept so that error broadcasts after expanding still name
					// the playlist that was expanded.
					String lastPlaylistId = playlist.id;

					// Each resource id defaults to 0 when its extra is missing.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent
							.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);

					// Example: a null filename still reads the flag, because "".equals(null) is
					// false; savePlaylist then rejects the null name and reports ERROR_SAVING.
					boolean save = ((!"".equals(filename)) ? intent
							.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)
							: false);

					// Snapshot taken once, so a CANCEL that arrives during expand is picked up
					// through the expander's own cancelled state instead.
					final boolean cancelledBeforeExpanding = cancelled;
					if (cancelledBeforeExpanding) {

						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);

					} else if (playlist != null) {

						Resources resources = getResources();
						if (resources != null) {
							// The expander gets the source id and url here, and the title, type,
							// description and extra are copied onto it before expand runs.
							playlistExpander = new Playlist.PlaylistExpander(
									playlist.id, playlist.url);
							if (playlistExpander != null) {

								String[] files = resources
										.getStringArray(filesResId);
								String[] titles = resources
										.getStringArray(titlesResId);
								String[] descriptions = resources
										.getStringArray(descriptionsResId);
								String[] types = resources
										.getStringArray(trackTypesResId);

								playlistExpander.title = playlist.title;
								playlistExpander.type = playlist.type;
								playlistExpander.description = playlist.description;
								playlistExpander.extra = playlist.extra;

								expandedPlaylist = playlistExpander.expand(
										files, titles, descriptions, types)
										.build();
							}
						}
					}

					if (cancelledBeforeExpanding) {

						// the cancellation has already been reported above

					} else if (playlistExpander != null && playlistExpander.isCancelled()) {

						// Reached when the expander reports that it was cancelled, for example by
						// a CANCEL handled in onStartCommand while expand was running.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, lastPlaylistId);

					} else if (expandedPlaylist != null) {

						setStatus(PlaylistStatus.EXPANDED);

						AudioService.updatePlaylist(expandedPlaylist);

						broadcastPlaylistExpanded(expandedPlaylist);

						// The save runs after the expanded broadcast, so the status moves from
						// EXPANDED to SAVED, or to ERROR_SAVING.
						if (save) {
							savePlaylist(expandedPlaylist, filename);
						}

					} else { // expandedPlaylist == null

						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, lastPlaylistId);
					}
				} else { // playlist == null
					// Without a stored playlist there is no id to report, so the error broadcast
					// carries neither a filename nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else {

				if (ACTION_SAVE.equals(action)) { // SAVE

					// SAVING is set here even for input that savePlaylist rejects, which then
					// moves the status on to ERROR_SAVING.
					setStatus(PlaylistStatus.SAVING);

					savePlaylist(lastPlaylist,
							intent.getStringExtra(EXTRA_FILENAME));

				} else {

					if (ACTION_CANCEL.equals(action)) { // CANCEL
						// cancelling is handled in onStartCommand()
					}
				}
			}
		}
	}

}
