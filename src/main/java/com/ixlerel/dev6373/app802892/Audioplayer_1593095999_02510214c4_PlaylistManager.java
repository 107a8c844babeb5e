/*
 * Runs playlist work on a background queue, one request at a time. LOAD reads a playlist file,
 * EXPAND rebuilds the current playlist from four string-array resources, and SAVE writes the
 * current playlist to a file. Each step records a PlaylistStatus both in a field and in private
 * SharedPreferences, so other components can poll it through the static helpers without a service
 * instance. Results go out as local broadcasts, and a loaded or expanded playlist is kept in a
 * static field that later EXPAND and SAVE requests read. A CANCEL intent is acted on in
 * onStartCommand, so it can reach a request that is already running.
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

public class Audioplayer_1593095999_02510214c4_PlaylistManager extends IntentService {
	/**
	 * The static getStatus helpers read the same preferences file that putStatus writes.
	 */
	private static final String PLAYLIST_MANAGER_PREFS = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_02510214c4.PlaylistManager";
	private static final String STATUS_KEY = "STATUS";
	// Extras use a shorter prefix than actions and broadcasts
	private static final String EXTRA_PREFIX = "com.ixlerel.dev6373.app802892.PlaylistManager.";
	/**
	 * These four fields are volatile because onStartCommand and onDestroy run on the main thread
	 * while onHandleIntent runs on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcastManager;
	
	public Audioplayer_1593095999_02510214c4_PlaylistManager() {
		super("Audioplayer_1593095999_02510214c4_PlaylistManager");
	}
	
	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, unlike an intent that lacks
	 * this extra and gets the one-day default.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context, Audioplayer_1593095999_02510214c4_PlaylistManager.class);
		intent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
		intent.putExtra(EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}
	
	/**
	 * Returns the parsed playlist only when the load was not cancelled, did not fail and passed
	 * the age check; every other path returns null and leaves the reason in status, except
	 * cancellation, which keeps LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				long filePlayTime = System.currentTimeMillis();
				loader.load(this, filename);
				// A cancelled load returns null without changing the status here, and a failed
				// load sets ERROR_LOADING. The caller reports cancellation.
				if (!loader.isCancelled()) {
					if (!loader.isFailed()) {
						// filePlayTime becomes the file's age. With a max age of 86,400,000 ms
						// (one day), a file stamped 90,000,000 ms ago is STALE, and so is one
						// stamped in the future, whose age is negative.
						filePlayTime -= loader.timestamp;
						if (maxAgeMillis > 0L && (filePlayTime < 0L || filePlayTime > maxAgeMillis)) {
							setStatus(PlaylistStatus.STALE);
							return null;
						}
						Playlist p = loader.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						return p;
					} else {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return null;
	}
	
	/**
	 * Returns UNKNOWN until a status has been stored. valueOf accepts the stored text because
	 * putStatus only writes enum names.
	 */
	static PlaylistStatus getStatus(ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = cw.getSharedPreferences(PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);
		if (sp != null && sp.contains(STATUS_KEY)) {
			status = PlaylistStatus.valueOf(sp.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	public static String getActionPrefix() {
		return "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_02510214c4.PlaylistManager.";
	}
	
	/**
	 * Lets other code choose the playlist that later EXPAND and SAVE requests work on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * A null playlist, a null or empty filename, or an IOException all end in ERROR_SAVING plus an
	 * error broadcast; only a completed save sends PLAYLIST_SAVED.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean error = true;
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) return;
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				error = false;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Callers must set the status before broadcasting, because broadcastError and the not-loaded
	 * broadcast read this field.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus(STATUS_KEY, status);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences sp = getSharedPreferences(PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor se = sp.edit();
			if (se != null) {
				se.putString(key, status.name());
				// commit writes synchronously, so getStatus sees the new value before any
				// broadcast that follows.
				se.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status carries the reason for the error to receivers.
		intent.putExtra(EXTRA_PREFIX + "extra.STATUS", status.name());
		if (filename != null)
			intent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PREFIX + "extra.PLAYLIST_ID", playlistId);
		broadcastManager.sendBroadcast(intent);
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static boolean isExpanding(ContextWrapper cw) {
		return (getStatus(cw) == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Each of these helpers reads the stored status, so it reflects the last step recorded by any
	 * instance of the service.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus playlistStatus = getStatus(cw);
		return (playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus playlistStatus = getStatus(cw);
		return (playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate runs before any intent is delivered, so every broadcast helper can rely on this
		// manager.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// While SAVING, the loader is left alone. Otherwise a load or expansion that is pending or
		// running is marked cancelled when the service goes away.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent carries no action and is ignored.
		if (intent == null) return;
		String action = intent.getAction();
		if ((getActionPrefix() + "action.LOAD").equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(EXTRA_PREFIX + "extra.FILENAME");
			long maxAgeMillis;
			// Without this extra the max age defaults to one day (1000 × 60 × 60 × 24 = 86,400,000
			// ms).
			maxAgeMillis = intent.getLongExtra(EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS", 1000L * 60L * 60L * 24L);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist p = loadPlaylist(filename, maxAgeMillis);
			// Cancellation is checked before the null result, so a cancelled load is reported as
			// CANCELLED_LOADING through the error broadcast rather than as PLAYLIST_NOT_LOADED.
			if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			// A null result here means STALE, NOT_FOUND or ERROR_LOADING, and that status is sent
			// so receivers can tell which.
			if (p == null) {
				Intent notLoadedIntent = new Intent();
				notLoadedIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
				notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				notLoadedIntent.putExtra(EXTRA_PREFIX + "extra.STATUS", status.name());
				notLoadedIntent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
				broadcastManager.sendBroadcast(notLoadedIntent);
			} else {
				if (p != null) {
					// Listeners hear of the playlist only after the cancellation check.
					AudioService.onPlaylistLoaded(p);
					Intent loadedIntent = new Intent();
					loadedIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
					loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The static playlist is replaced before the broadcast, so a receiver that
					// calls getCurrentPlaylist sees the new one.
					currentPlaylist = p;
					loadedIntent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
					loadedIntent.putExtra(EXTRA_PREFIX + "extra.PLAYLIST_ID", p.id);
					broadcastManager.sendBroadcast(loadedIntent);
				}
			}
		} else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// EXPAND works on the playlist left by an earlier LOAD, EXPAND or setCurrentPlaylist.
			Playlist playlist = Audioplayer_1593095999_02510214c4_PlaylistManager.currentPlaylist;
			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			String playlistId = playlist.id;
			// All four ids default to 0, so callers must supply real string-array resource ids.
			int filesResId = intent.getIntExtra(EXTRA_PREFIX + "extra.FILES_RES_ID", 0);
			int titlesResId = intent.getIntExtra(EXTRA_PREFIX + "extra.TITLES_RES_ID", 0);
			int descriptionsResId = intent.getIntExtra(EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID", 0);
			int audioTypesResId = intent.getIntExtra(EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID", 0);
			String filenameToSave = intent.getStringExtra(EXTRA_PREFIX + "extra.FILENAME");
			// A save happens only when this is true and SAVE_AFTER_EXPANDING is also set.
			boolean playlistToSave = !"".equals(filenameToSave);
			boolean saveAfterExpanding = intent.getBooleanExtra(EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING", false);
			Playlist expandedPlaylist = null;
			// A cancel that arrived before expansion starts returns without reading any resources.
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			} else if (playlist != null) {
				Resources res = getResources();
				if (res != null) {
					expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
					if (expander != null) {
						String[] fileEntries = res.getStringArray(filesResId);
						String[] titleEntries = res.getStringArray(titlesResId);
						String[] descriptionEntries = res.getStringArray(descriptionsResId);
						String[] audioTypeEntries = res.getStringArray(audioTypesResId);
						expander.author = playlist.author;
						expander.link = playlist.link;
						expander.description = playlist.description;
						expander.image = playlist.image;
						// The expanded playlist keeps the source playlist's id and title and
						// copies its author, link, description and image.
						expandedPlaylist = expander.expand(fileEntries, titleEntries, descriptionEntries, audioTypeEntries).build();
					}
				}
			}
			// A cancel that arrives during expansion wins even when expand returned a playlist.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}
			if (expandedPlaylist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(expandedPlaylist);
				if (expandedPlaylist != null) {
					Intent expandedIntent = new Intent();
					expandedIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
					expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Replacing the current playlist means a later SAVE writes the expanded
					// version.
					currentPlaylist = expandedPlaylist;
					expandedIntent.putExtra(EXTRA_PREFIX + "extra.PLAYLIST_ID", expandedPlaylist.id);
					broadcastManager.sendBroadcast(expandedIntent);
				}
				// The save runs after the expanded broadcast, and its SAVING/SAVED or ERROR_SAVING
				// status replaces EXPANDED.
				if (playlistToSave && saveAfterExpanding) {
					savePlaylist(expandedPlaylist, filenameToSave);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
		} else if ((getActionPrefix() + "action.SAVE").equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			// SAVE writes whatever playlist is current; if there is none, savePlaylist records
			// ERROR_SAVING.
			Playlist playlistToSave = currentPlaylist;
			String filenameToSave = intent.getStringExtra(EXTRA_PREFIX + "extra.FILENAME");
			savePlaylist(playlistToSave, filenameToSave);
		} else if ((getActionPrefix() + "action.CANCEL").equals(action)) {
			// cancellation is handled in onStartCommand
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// This runs on the main thread while the worker may be inside onHandleIntent, so the
			// cancel reaches a running request through the volatile fields.
			if ((getActionPrefix() + "action.CANCEL").equals(action)) {
				cancelled = true;
				if (loader != null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}
		// The superclass still queues the intent, so CANCEL also reaches onHandleIntent, which
		// does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}
}
