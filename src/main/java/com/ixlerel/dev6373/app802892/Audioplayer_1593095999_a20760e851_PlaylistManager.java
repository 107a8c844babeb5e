/*
 * Runs playlist load, expand and save jobs on the IntentService worker thread, one intent at a
 * time, and reports each outcome through local broadcasts. Each job records its progress as a
 * PlaylistStatus in a volatile field and in private SharedPreferences, so other components can
 * poll it through readStatus and the is... helpers. A successful load or expand stores the result
 * in the static loadedPlaylist and notifies AudioService before broadcasting. EXPAND and SAVE work
 * on that static playlist, so they need a prior LOAD or setLoadedPlaylist call. CANCEL is
 * intercepted in onStartCommand on the main thread so it can stop work the worker thread is
 * already doing.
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

public class Audioplayer_1593095999_a20760e851_PlaylistManager extends IntentService {
	private static final String PREFS_NAME = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_a20760e851.PlaylistManager";
	private static final String STATUS = "STATUS";

	/**
	 * Broadcast actions are sent through LocalBroadcastManager, so only receivers registered in
	 * this process get them.
	 */
	private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_a20760e851.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_a20760e851.PlaylistManager.broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_a20760e851.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_a20760e851.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_a20760e851.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	
	private LocalBroadcastManager broadcastManager;
	/**
	 * setStatus mirrors this into SharedPreferences. broadcastError and the NOT_LOADED broadcast
	 * read this field, so the status must be set before they are sent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a CANCEL intent on the main thread and checked by LOAD after loading and by EXPAND
	 * before expanding.
	 */
	private volatile boolean cancelled;
	/**
	 * Holds the loader of the current load or save so onStartCommand and onDestroy can mark it
	 * cancelled from the main thread.
	 */
	private volatile Playlist.PlaylistLoader playlistIo;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Static, so it is shared with other callers through getLoadedPlaylist and setLoadedPlaylist;
	 * each successful load or expand replaces it.
	 */
	private static Playlist loadedPlaylist;

	public Audioplayer_1593095999_a20760e851_PlaylistManager() {
		super("Audioplayer_1593095999_a20760e851_PlaylistManager");
	}

	/**
	 * Sends a maximum age of 0, which turns off the staleness check in loadPlaylist, so any
	 * readable saved playlist is accepted.
	 */
	static Intent loadIntent(Context context, String filename) {
		final Intent intent = new Intent(Actions.LOAD, null, context, Audioplayer_1593095999_a20760e851_PlaylistManager.class);
		intent.putExtra(Extras.FILENAME, filename);
		intent.putExtra(Extras.MAX_AGE_MILLISECS, (long) 0);
		return intent;
	}

	/**
	 * Returns UNKNOWN when no status has been stored. A stored value is turned back into the enum
	 * by name, so it must be one of PlaylistStatus's constant names.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(STATUS)) {
				status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	public static String getPrefsName() {
		return PREFS_NAME + ".";
	}

	static void setLoadedPlaylist(Playlist loadedPlaylist) {
		Audioplayer_1593095999_a20760e851_PlaylistManager.loadedPlaylist = loadedPlaylist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	public static class Extras {
		public static final String FILENAME = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME";
		public static final String MAX_AGE_MILLISECS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS";
		public static final String FILES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID";
		public static final String TITLES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID";
		public static final String DESCRIPTIONS_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
		public static final String TRACK_TYPES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID";
		public static final String SAVE_AFTER_EXPANDING = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
		public static final String STATUS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS";
		public static final String PLAYLIST_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID";
	}

	public static class Actions {
		public static final String LOAD = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_a20760e851.PlaylistManager.action.LOAD";
		public static final String EXPAND = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_a20760e851.PlaylistManager.action.EXPAND";
		public static final String SAVE = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_a20760e851.PlaylistManager.action.SAVE";
		public static final String CANCEL = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_a20760e851.PlaylistManager.action.CANCEL";
	}

	/**
	 * Updates the field and then persists the value. commit writes before returning, so once this
	 * returns readStatus sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus(STATUS, status);
	}

	private void putStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}

	/**
	 * Returns null if the playlist is stale, missing or unreadable, or if the loader was cancelled
	 * or failed. In the cancelled case no status is set here; a failed loader sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist result = null;
		playlistIo = new Playlist.PlaylistLoader();
		if (playlistIo == null) return result;
		try {
			// The clock is read before loading, so the age is measured from the start of this load
			// back to the saved timestamp.
			long loadTime = System.currentTimeMillis();
			playlistIo.load(this, filename);
			if (!playlistIo.isCancelled() && !playlistIo.hasFailed()) {
				long age = loadTime - playlistIo.timestamp;
				// A maxAgeMillis of 0 or less skips this check. For example, loadTime 1,000,000
				// and timestamp 900,000 give an age of 100,000, which is fresh under the
				// 86,400,000 default but STALE with a limit of 50,000. A timestamp later than
				// loadTime gives a negative age and is also STALE.
				if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
					setStatus(PlaylistStatus.STALE);
				} else {
					result = playlistIo.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			} else if (!playlistIo.isCancelled()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return result;
	}

	/**
	 * Every save request, including one made after EXPAND, ends either in SAVED with a
	 * PLAYLIST_SAVED broadcast or in ERROR_SAVING with an error broadcast. A null playlist or a
	 * null or empty filename goes straight to the error.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistIo = new Playlist.PlaylistLoader(playlist);
			if (playlistIo == null) return;
			try {
				playlistIo.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(Extras.FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Carries the current status name, so callers set the failing status first. The filename and
	 * playlist ID are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(Extras.STATUS, status.name());
		if (filename != null) {
			intent.putExtra(Extras.FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(Extras.PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (Actions.LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(Extras.FILENAME);
				// A missing extra falls back to 86,400,000 ms (24 hours), whereas loadIntent sends
				// 0 and disables the age check.
				long maxAgeMillis = intent.getLongExtra(Extras.MAX_AGE_MILLISECS,
					86400000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation wins over the load result. If the service flag, the loader or
					// an expander was cancelled, any playlist that was read is dropped and
					// CANCELLED_LOADING is reported.
					if (!cancelled
						&& (playlistIo == null || !playlistIo.isCancelled())
						&& (expander == null || !expander.isCancelled())) {
						if (playlist != null) {
							// AudioService is told about the new playlist before it is broadcast.
							AudioService.onPlaylistLoaded(playlist);
							if (playlist != null) {
								final Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Stored before the broadcast so that receivers calling
								// getLoadedPlaylist see the new playlist.
								loadedPlaylist = playlist;
								broadcastIntent.putExtra(Extras.FILENAME, filename);
								broadcastIntent.putExtra(Extras.PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(broadcastIntent);
							}
						} else {
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status set by loadPlaylist, such as STALE, NOT_FOUND or
							// ERROR_LOADING, tells receivers why no playlist came back.
							broadcastIntent.putExtra(Extras.STATUS, status.name());
							broadcastIntent.putExtra(Extras.FILENAME, filename);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
			} else if (Actions.EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				String playlistId = null;
				// Expands the static playlist from the last load. With none loaded, the job ends
				// as ERROR_EXPANDING with no filename or ID.
				Playlist playlist = loadedPlaylist;
				if (playlist != null) {
					playlistId = playlist.id;
					Playlist expandedPlaylist = null;
					// Missing resource IDs default to 0, and getStringArray throws
					// Resources.NotFoundException for an ID it cannot resolve, so all four extras
					// must name string arrays.
					int filesResId = intent.getIntExtra(Extras.FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(Extras.TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(Extras.DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(Extras.TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(Extras.FILENAME);
					// An empty filename turns saving off. A missing (null) filename passes this
					// check, but savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) &&
						intent.getBooleanExtra(Extras.SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								expander.author = playlist.author;
								expander.artwork = playlist.artwork;
								expander.description = playlist.description;
								expander.copyright = playlist.copyright;
								expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// An expander cancelled by onStartCommand or onDestroy during addTracks or
					// build is reported as CANCELLED_EXPANDING even if a playlist was built.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null) {
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaces the loaded playlist before broadcasting, so a later SAVE or
							// EXPAND works on the expanded version.
							loadedPlaylist = expandedPlaylist;
							broadcastIntent.putExtra(Extras.PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						// Saving happens after the EXPANDED broadcast and sends its own saved or
						// error broadcast.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (Actions.SAVE.equals(action)) {
				// savePlaylist sets SAVING again and saves whatever loadedPlaylist holds at this
				// moment.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(loadedPlaylist, intent.getStringExtra(Extras.FILENAME));
			} else if (Actions.CANCEL.equals(action)) {
				// Handled in onStartCommand()
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread as soon as the intent arrives, while
		// onHandleIntent would see CANCEL only after the current job. So the flag, the live loader
		// and the expander are marked here. The intent is still passed to super, which queues it,
		// and onHandleIntent then ignores it.
		if (intent != null && Actions.CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (playlistIo != null) {
				playlistIo.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// A save is left running while the status is SAVING, so destroying the service does not
		// cut the write short. A pending or running load is marked cancelled.
		if (status != PlaylistStatus.SAVING && playlistIo != null && (playlistIo.isPending() || playlistIo.isRunning())) {
			playlistIo.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	/**
	 * Counts EXPANDING as loading too.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
}
