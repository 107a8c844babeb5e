/*
 * Runs playlist loading, expansion and saving one intent at a time on the IntentService worker
 * thread, and reports each outcome as a local broadcast. A load goes through loadPlaylist, which
 * checks the file's age. An expand rebuilds the shared static currentPlaylist from string-array
 * resources and may then save it. A save writes currentPlaylist to a named file. Each step records
 * a PlaylistStatus in the status field and in shared preferences, which the static read helpers
 * query from other components. A cancel request is handled in onStartCommand on the main thread,
 * which sets volatile fields that the busy worker checks.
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

public class Audioplayer_1593095999_1b98a8c465_PlaylistManager extends IntentService {
	private static final String PACKAGE_NAME = "com.ixlerel.dev6373.app802892";
	/**
	 * The LOAD, EXPAND and SAVE actions do their work in onHandleIntent, while CANCEL takes effect
	 * in onStartCommand so that it can interrupt an intent already being handled.
	 */
	public static final String ACTION_LOAD = PACKAGE_NAME + ".Audioplayer_1593095999_1b98a8c465.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = PACKAGE_NAME + ".Audioplayer_1593095999_1b98a8c465.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = PACKAGE_NAME + ".Audioplayer_1593095999_1b98a8c465.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = PACKAGE_NAME + ".Audioplayer_1593095999_1b98a8c465.PlaylistManager.action.CANCEL";
	private static final String EXTRA_PREFIX = PACKAGE_NAME + ".PlaylistManager.extra.";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	/**
	 * These are sent only through LocalBroadcastManager, so only receivers registered in this
	 * process get them.
	 */
	public static final String ACTION_PLAYLIST_LOADED = PACKAGE_NAME + ".Audioplayer_1593095999_1b98a8c465.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_SAVED = PACKAGE_NAME + ".Audioplayer_1593095999_1b98a8c465.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = PACKAGE_NAME + ".Audioplayer_1593095999_1b98a8c465.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_EXPANDED = PACKAGE_NAME + ".Audioplayer_1593095999_1b98a8c465.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_ERROR = PACKAGE_NAME + ".Audioplayer_1593095999_1b98a8c465.PlaylistManager.broadcast.ERROR";
	/**
	 * Static so that it outlives a single service instance; it is set when a load or expand is
	 * broadcast, or through setCurrentPlaylist, and EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcastManager;
	/**
	 * These fields are volatile because the worker thread writes them, while onStartCommand and
	 * onDestroy read and cancel them on the main thread.
	 */
	private volatile Playlist.PlaylistLoader fileLoader;
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Holds the last value passed to updateStatus, and its name goes into the NOT_LOADED and ERROR
	 * broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audioplayer_1593095999_1b98a8c465_PlaylistManager() {
		super("Audioplayer_1593095999_1b98a8c465_PlaylistManager");
	}

	/**
	 * A max age of 0 makes loadPlaylist accept a file of any age; an intent without this extra
	 * falls back to 24 hours instead.
	 */
	static Intent createLoadIntent(Context ctx, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, ctx, Audioplayer_1593095999_1b98a8c465_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if(ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if(fileLoader != null) fileLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
				if(expander != null) expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// A save in progress is left to finish; a loader or expander is cancelled only while it is
		// running or queued.
		if(status != PlaylistStatus.SAVING) {
			if(fileLoader != null && (fileLoader.isRunning() || fileLoader.isQueued())) fileLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
		}
		if(expander != null && (expander.isRunning() || expander.isQueued())) expander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist playlist = null;
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				updateStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default is 24*60*60*1000 = 86,400,000 ms, which is one day.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
				if(filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAge);
					// Cancellation is checked after loadPlaylist returns, and any of the three
					// flags turns the result into CANCELLED_LOADING with an error broadcast, even
					// if a playlist came back.
					if(cancelled || (fileLoader != null && fileLoader.isCancelled()) || (expander != null && expander.isCancelled())) {
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
					if (playlist != null) {
						AudioService.onPlaylistLoaded(playlist);
						broadcastPlaylistLoaded(filename, playlist);
					} else {
						broadcastPlaylistNotLoaded(filename);
					}
					return;
				}
				updateStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			} else if(ACTION_EXPAND.equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);
				// Expansion works on the playlist that is already current, so a load or expand
				// must have set currentPlaylist first; otherwise the result is ERROR_EXPANDING
				// with neither filename nor id.
				Playlist original = currentPlaylist;
				if(original != null) {
					String playlistId = original.id;
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns saving off, but a missing one still lets it through,
					// and savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if(cancelled) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, original.id);
						return;
					} else if (original != null) {
						Resources resources = getResources();
						if(resources != null) {
							// The expander is kept in a field so that a cancel can stop it during
							// expand(); it copies the name, description, picture and default type
							// from the original playlist.
							expander = new Playlist.PlaylistExpander(original.id, original.source);
							if(expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								expander.name = original.name;
								expander.description = original.description;
								expander.pictureUrl = original.pictureUrl;
								expander.defaultAudioType = original.defaultAudioType;
								playlist = expander.expand(files, titles, descriptions, trackTypes).finalizePlaylist();
							}
						}
					}
					// Cancellation wins over a result, so a cancelled expansion reports
					// CANCELLED_EXPANDING even if it returned a playlist.
					if(expander != null && expander.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if(playlist != null) {
						updateStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the expanded playlist, which becomes current in
						// the broadcast below.
						AudioService.onPlaylistExpanded(playlist);
						broadcastPlaylistExpanded(playlist);
						// Saving happens after the EXPANDED broadcast, so the status moves on to
						// SAVING and then to SAVED or ERROR_SAVING.
						if(saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if(ACTION_SAVE.equals(action)) {
				updateStatus(PlaylistStatus.SAVING);
				playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null currentPlaylist or a missing filename ends in ERROR_SAVING.
				savePlaylist(playlist, filename);
			} else if(ACTION_CANCEL.equals(action)) {
				/* handled in onStartCommand */
			}
		}
	}

	private Playlist loadPlaylist(String filename, long maxAge) {
		fileLoader = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		if(fileLoader != null) {
			try  {
				// The time is taken before load(), so a slow read does not add to the age.
				// Example: with maxAge 86,400,000 and metaTime 7,200,000 ms before now, age
				// 7,200,000 passes and the status is FRESH. A metaTime in the future gives a
				// negative age, and the file is STALE unless maxAge <= 0.
				long now = System.currentTimeMillis();
				fileLoader.load(this, filename);
				if(!fileLoader.isCancelled() && !fileLoader.isFailed()) {
					long age = now - fileLoader.metaTime;
					// a maxAge of zero or less accepts a playlist of any age
					if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
						playlist = fileLoader.getLoadedPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);
					} else {
						updateStatus(PlaylistStatus.STALE);
					}
				} else if(!fileLoader.isCancelled()) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
				}
				return playlist;
			} catch (FileNotFoundException e) {
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Every failure, whether a null playlist, a missing filename or an IOException, falls through
	 * to ERROR_SAVING and an error broadcast. The new loader replaces fileLoader, but onDestroy
	 * does not cancel it while the status is SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if(playlist != null && filename != null && !"".equals(filename)) {
			updateStatus(PlaylistStatus.SAVING);
			fileLoader = new Playlist.PlaylistLoader(playlist);
			if(fileLoader != null) {
				try {
					fileLoader.save(this, filename);
					updateStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		updateStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		if(playlist != null) {
			Intent localIntent = new Intent();
			localIntent.setAction(ACTION_PLAYLIST_LOADED);
			localIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// currentPlaylist is assigned before sending, so a receiver that calls
			// getCurrentPlaylist sees the new playlist.
			currentPlaylist = playlist;
			localIntent.putExtra(EXTRA_FILENAME, filename);
			localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(localIntent);
		}
	}

	private void broadcastPlaylistNotLoaded(String filename) {
		Intent localIntent = new Intent();
		localIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(EXTRA_STATUS, status.name());
		localIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(localIntent);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent localIntent = new Intent();
		localIntent.setAction(ACTION_PLAYLIST_SAVED);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(localIntent);
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		if(playlist != null) {
			Intent localIntent = new Intent();
			localIntent.setAction(ACTION_PLAYLIST_EXPANDED);
			localIntent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(localIntent);
		}
	}

	/**
	 * The filename and id extras are added only when they are non-null, so receivers must check
	 * that they are there.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent localIntent = new Intent();
		localIntent.setAction(ACTION_PLAYLIST_ERROR);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(EXTRA_STATUS, status.name());
		if(filename != null) {
			localIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlistId != null) {
			localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(localIntent);
	}

	/**
	 * commit() writes the preferences synchronously, so readStatus in another component sees the
	 * new value once this returns.
	 */
	private void updateStatus(PlaylistStatus newStatus) {
		status = newStatus;
		putStatus("STATUS", status);
	}

	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences settings = getSharedPreferences(PACKAGE_NAME + ".Audioplayer_1593095999_1b98a8c465.PlaylistManager", MODE_PRIVATE);
		if(settings == null) return;
		SharedPreferences.Editor editor = settings.edit();
		if(editor == null) return;
		editor.putString(key, status.name());
		editor.commit();
	}

	/**
	 * Returns UNKNOWN when no status has been stored yet.
	 */
	static PlaylistStatus readStatus(ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = cw.getSharedPreferences(PACKAGE_NAME + ".Audioplayer_1593095999_1b98a8c465.PlaylistManager", MODE_PRIVATE);
		if(settings == null) return status;
		if(settings.contains("STATUS")) {
			status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper cw) {
		return readStatus(cw) == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Gives the shared-preferences file name with a trailing dot.
	 */
	public static String getPrefix() {
		return PACKAGE_NAME + ".Audioplayer_1593095999_1b98a8c465.PlaylistManager.";
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
}
