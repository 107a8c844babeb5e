/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome to the app through LocalBroadcastManager broadcasts. Progress is kept
 * in the volatile status field and also written to SharedPreferences, which is where the static
 * isLoadingOrExpanding-style helpers read it, so callers can query it without binding to the
 * service. ACTION_CANCEL is caught in onStartCommand on the main thread and flags the loader or
 * expander that the worker thread is polling. A loaded or expanded playlist is stored in the
 * static currentPlaylist, which expand and save then take as input, so a load or
 * setCurrentPlaylist must come before them.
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

public class Audioplayer_1593095999_5106f94a3f_PlaylistManager extends IntentService {
	private LocalBroadcastManager broadcastManager;

	/**
	 * Static, so it outlives a single service instance. It is written after a successful load or
	 * expand, and read by expand and save.
	 */
	private static Playlist currentPlaylist;

	// Represents the current processing status of the PlaylistManager service
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Volatile because onStartCommand and onDestroy touch these on the main thread while
	 * onHandleIntent uses them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set on the main thread by ACTION_CANCEL and checked by the worker after a load and before an
	 * expand.
	 */
	private volatile boolean cancelRequested;

private static final String PACKAGE_PREFIX = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_5106f94a3f.PlaylistManager.";
/**
 * Preferences file that holds the single STATUS key written by saveStatus and read by readStatus.
 */
private static final String PREFS_NAME = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_5106f94a3f.PlaylistManager";
private static final String EXTRA_PREFIX = "com.ixlerel.dev6373.app802892.PlaylistManager.";
// ACTIONS
public static final String ACTION_LOAD = PACKAGE_PREFIX + "action.LOAD";
public static final String ACTION_EXPAND = PACKAGE_PREFIX + "action.EXPAND";
public static final String ACTION_CANCEL = PACKAGE_PREFIX + "action.CANCEL";
public static final String ACTION_SAVE = PACKAGE_PREFIX + "action.SAVE";
// BROADCASTS
public static final String BROADCAST_ERROR = PACKAGE_PREFIX + "broadcast.ERROR";
public static final String BROADCAST_PLAYLIST_LOADED = PACKAGE_PREFIX + "broadcast.PLAYLIST_LOADED";
public static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
public static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE_PREFIX + "broadcast.PLAYLIST_EXPANDED";
public static final String BROADCAST_PLAYLIST_SAVED = PACKAGE_PREFIX + "broadcast.PLAYLIST_SAVED";
// EXTRAS
public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

public static String getPackagePrefix() {
	return PACKAGE_PREFIX;
}

/**
 * Returns UNKNOWN when no status has been stored yet. Otherwise it maps the stored name back with
 * valueOf, which round-trips because setStatus only ever stores PlaylistStatus.name().
 */
static PlaylistStatus readStatus(ContextWrapper context) {
	PlaylistStatus status = PlaylistStatus.UNKNOWN;
	SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	if (prefs != null && prefs.contains("STATUS")) {
		status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
	}
	return status;
}

/**
 * These helpers read the persisted status, not the field, so they report the last status any
 * instance wrote, even after the service has stopped.
 */
static boolean isLoadingOrExpanding(ContextWrapper context) {
	PlaylistStatus status = readStatus(context);
	return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
}

static boolean isSavingOrExpanding(ContextWrapper context) {
	PlaylistStatus status = readStatus(context);
	return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
}

static boolean isExpanding(ContextWrapper context) {
	PlaylistStatus status = readStatus(context);
	return status == PlaylistStatus.EXPANDING;
}

static Playlist getCurrentPlaylist() {
	return currentPlaylist;
}

static void setCurrentPlaylist(Playlist newList) {
	currentPlaylist = newList;
}

/**
 * A max age of 0 switches off the age check in loadPlaylist, which tests maxAgeMillisecs > 0.
 * Without this extra, onHandleIntent falls back to 24 hours.
 */
static Intent createLoadIntent(Context context, String playlistFileName) {
	Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1593095999_5106f94a3f_PlaylistManager.class);
	intent.putExtra(EXTRA_FILENAME, playlistFileName);
	intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)(0));
	return intent;
}

public Audioplayer_1593095999_5106f94a3f_PlaylistManager() {
	super(Audioplayer_1593095999_5106f94a3f_PlaylistManager.class.getSimpleName());
}

@Override
public void onCreate() {
	super.onCreate();
	broadcastManager = LocalBroadcastManager.getInstance(this);
}

/**
 * The loader is left alone during SAVING because by then it is the writer built in savePlaylist,
 * so the write is not flagged cancelled. An expander is cancelled regardless.
 */
@Override
public void onDestroy() {
	// Cancel any running tasks, unless we're just saving a playlist
	if (status != PlaylistStatus.SAVING) {
		if (loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
	}
	if (expander != null && (expander.isPending() || expander.isRunning())) {
		expander.cancel();
	}
	super.onDestroy();
}

/**
 * Runs on the main thread before the intent is queued, so a cancel takes effect at once instead of
 * waiting behind the running job. The cancel intent is still handed to super and later reaches
 * onHandleIntent, where no branch matches it.
 */
@Override
public int onStartCommand(Intent intent, int flags, int startId) {
	if (intent != null) {
		final String action = intent.getAction();
		if (ACTION_CANCEL.equals(action)) {
			cancelRequested = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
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
protected void onHandleIntent(Intent intent) {
	if (intent == null) return;
	final String action = intent.getAction();
	Playlist playlist;
	if (ACTION_LOAD.equals(action)) {
		setStatus(PlaylistStatus.LOADING);
		final String fileName = intent.getStringExtra(EXTRA_FILENAME);
		// The default of 24 * 60 * 60 * 1000 = 86,400,000 ms applies only when the extra is
		// missing.
		final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 *1000);
		if (fileName == null || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_LOADING);
			broadcastError(fileName, null);
			return;
		}
		playlist = loadPlaylist(fileName, maxAgeMillisecs);
		// Check if a cancellation was requested
		if (cancelRequested || loader != null && loader.isCancelled() || expander != null && expander.isCancelled()) {
			setStatus(PlaylistStatus.CANCELLED_LOADING);
			broadcastError(fileName, null);
			return;
		}
		// On null, loadPlaylist has already set STALE, NOT_FOUND or ERROR_LOADING, and that status
		// travels in EXTRA_STATUS.
		if (playlist != null) {
			// AudioService is notified only after the cancellation check above.
			AudioService.onPlaylistLoaded(playlist);
			if (playlist != null) {
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// currentPlaylist is set before the broadcast, so receivers that call
				// getCurrentPlaylist see the new playlist.
				currentPlaylist = playlist;
				broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
				broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
				broadcastManager.sendBroadcast(broadcastIntent);
			}
		} else {
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra(EXTRA_STATUS, status.name());
			broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
			broadcastManager.sendBroadcast(broadcastIntent);
		}

	} else if (ACTION_EXPAND.equals(action)) {
		setStatus(PlaylistStatus.EXPANDING);
		Playlist oldPlaylist = currentPlaylist;
		if (oldPlaylist != null) {
			final String oldID = oldPlaylist.id;
			// Each resource ID defaults to 0 when absent. Resources.getStringArray throws
			// Resources.NotFoundException for an ID that has no array.
			final int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			final String fileName = intent.getStringExtra(EXTRA_FILENAME);
			// A save follows only when the flag is set and the file name is not empty. A null name
			// passes this test, and savePlaylist then rejects it with ERROR_SAVING.
			final boolean requestSave = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			playlist = null;
			if (cancelRequested) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, oldPlaylist.id);
				return;
			} else if (oldPlaylist != null) {
				final Resources res = getResources();
				if (res != null) {
					// Only id and title go to the constructor. The other metadata is copied next,
					// so the expanded playlist keeps the old playlist's description, artwork,
					// category and source.
					expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.title);
					if (expander != null) {
						String[] files = res.getStringArray(filesResID),
								titles = res.getStringArray(titlesResID),
								descriptions = res.getStringArray(descriptionsResID),
								trackTypes = res.getStringArray(trackTypesResID);
						expander.description = oldPlaylist.description;
						expander.artwork = oldPlaylist.artwork;
						expander.category = oldPlaylist.category;
						expander.source = oldPlaylist.source;
						playlist = expander.setTrackArrays(files, titles, descriptions, trackTypes).expand();
					}
				}
			}
			// A cancel that arrives while expand() runs is reported with the old playlist's ID,
			// and no playlist is handed on.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, oldID);
				return;
			}
			if (playlist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				// Hand the expanded playlist over to AudioService
				AudioService.onPlaylistExpanded(playlist);
				if (playlist != null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Replaced before the save step, so savePlaylist writes the expanded playlist.
					currentPlaylist = playlist;
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(broadcastIntent);
				}
				// The save runs on the same worker thread after the broadcast, so the status moves
				// from EXPANDED to SAVING, then to SAVED or ERROR_SAVING.
				if (requestSave) {
					savePlaylist(playlist, fileName);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, oldID);
			}

		} else {
			setStatus(PlaylistStatus.ERROR_EXPANDING);
			broadcastError(null, null);
			return;
		}
	} else if (ACTION_SAVE.equals(action)) {
		setStatus(PlaylistStatus.SAVING);
		// Saves whatever playlist is current. If none has been loaded, savePlaylist reports
		// ERROR_SAVING.
		playlist = currentPlaylist;
		final String fileName = intent.getStringExtra(EXTRA_FILENAME);
		savePlaylist(playlist, fileName);
	}
}

/**
 * Returns null on every failure and records its reason in the status, except on cancellation,
 * which leaves LOADING for onHandleIntent to replace with CANCELLED_LOADING. Example: maxAge
 * 86,400,000 ms and a timestamp 90,000,000 ms before now give age 90,000,000, which exceeds the
 * limit, so the result is STALE. A timestamp in the future gives a negative age, which is also
 * STALE.
 */
private Playlist loadPlaylist(String playlistFileName, long maxAgeMillisecs) {
	Playlist playlist = null;

	loader = new Playlist.PlaylistLoader();
	if (loader != null) {
		try {
			// Read the playlist file, then try to load it
			long currentTime = System.currentTimeMillis();
			loader.readFile(this, playlistFileName);
			// Break out of method if we've been cancelled
			if (loader.isCancelled() || loader.hasError()) {
				if (!loader.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return null;
			}
			// Check that the Playlist is not too old
			final long age = currentTime - loader.timestamp;
			if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
				setStatus(PlaylistStatus.STALE);
				return null;
			}
			playlist = loader.buildPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
		} catch (java.io.FileNotFoundException notfound) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (java.io.IOException ioex) {
			ioex.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
	}
	return playlist;
}

private void savePlaylist(Playlist playlist, String fileName) {
	if (playlist == null || fileName == null || "".equals(fileName)) {
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
		return;
	}
	setStatus(PlaylistStatus.SAVING);
	// Replaces the loader field with a writer wrapping the playlist, so onDestroy sees this writer
	// during SAVING and leaves it uncancelled.
	loader = new Playlist.PlaylistLoader(playlist);
	boolean error = false;
	if (loader != null) {
		try {
			loader.writeFile(this, fileName);
		} catch (IOException e) {
			e.printStackTrace();
			error = true;
		}
	} else {
		return;
	}
	if (error) {
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	} else {
		setStatus(PlaylistStatus.SAVED);
		broadcastSaved(fileName);
	}
}

/**
 * Updates the field and the preferences together. commit() writes synchronously, so readStatus
 * sees the new value as soon as this returns.
 */
private void setStatus(PlaylistStatus newStatus) {
	status = newStatus;
	saveStatus("STATUS", newStatus);
}

private void saveStatus(String key, PlaylistStatus value) {
	SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	if (prefs != null) {
		SharedPreferences.Editor editor = prefs.edit();
		if (editor != null) {
			editor.putString(key, value.name());
			editor.commit();
		}
	}
}

/**
 * EXTRA_STATUS is taken from the current status, so callers set the status before calling this.
 */
private void broadcastError(String fileName, String playlistID) {
	Intent broadcast = new Intent();
	broadcast.setAction(BROADCAST_ERROR);
	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	broadcast.putExtra(EXTRA_STATUS, status.name());
	if (fileName != null) {
		broadcast.putExtra(EXTRA_FILENAME, fileName);
	}
	if (playlistID != null) {
		broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistID);
	}
	broadcastManager.sendBroadcast(broadcast);
}

private void broadcastSaved(String fileName) {
	Intent broadcast = new Intent();
	broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	broadcast.putExtra(EXTRA_FILENAME, fileName);
	broadcastManager.sendBroadcast(broadcast);
}

}
