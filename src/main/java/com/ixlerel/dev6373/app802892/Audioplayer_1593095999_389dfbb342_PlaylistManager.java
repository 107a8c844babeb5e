/*
 * An IntentService that loads, expands and saves one playlist on its worker thread, one queued
 * intent at a time, and reports each outcome as a local broadcast. LOAD reads a file through
 * Playlist.PlaylistLoader and, if it is fresh, keeps the result in the static loadedPlaylist.
 * EXPAND builds a fuller song list from that playlist plus four string-array resources through
 * Playlist.PlaylistExpander and can chain into a save, while SAVE writes loadedPlaylist to a file.
 * Every status change goes through setStatus, which also commits it to SharedPreferences so the
 * static readStatus helpers can see it from other components. CANCEL is handled in onStartCommand
 * on the calling thread, setting flags that the worker checks between steps.
 */
package com.ixlerel.dev6373.app802892;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1593095999_389dfbb342_PlaylistManager extends IntentService {

	/**
	 * Public actions for LocalBroadcastManager receivers; every broadcast sent here carries the
	 * DEFAULT category, and error broadcasts put the current status name in EXTRA_STATUS.
	 */
	public static final String BROADCAST_ACTION_PLAYLIST_LOADED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_389dfbb342.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_ACTION_PLAYLIST_SAVED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_389dfbb342.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_389dfbb342.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_389dfbb342.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ACTION_ERROR = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_389dfbb342.PlaylistManager.broadcast.ERROR";
	
	/**
	 * Request actions: LOAD, EXPAND and SAVE run in onHandleIntent, while CANCEL takes effect in
	 * onStartCommand before the intent is queued.
	 */
	static final String ACTION_LOAD = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_389dfbb342.PlaylistManager.action.LOAD";
	static final String ACTION_EXPAND = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_389dfbb342.PlaylistManager.action.EXPAND";
	static final String ACTION_SAVE = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_389dfbb342.PlaylistManager.action.SAVE";
	static final String ACTION_CANCEL = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_389dfbb342.PlaylistManager.action.CANCEL";
	/**
	 * Extras read by onHandleIntent and copied into outgoing broadcasts; the four resource-id
	 * extras name the string arrays that EXPAND reads.
	 */
	static final String EXTRA_FILENAME = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME";
	static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_STATUS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS";

	/**
	 * SharedPreferences file that holds the last status under STATUS_PREF, stored as the enum
	 * constant's name.
	 */
	private static final String PREFERENCES_NAME = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_389dfbb342.PlaylistManager";
	private static final String STATUS_PREF = "STATUS";
	
	/**
	 * Written on the worker thread by setStatus and read by onDestroy on the main thread, hence
	 * volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static so it outlives a single service instance: set after a successful LOAD or EXPAND or
	 * through setLoadedPlaylist, and read by EXPAND, SAVE and getLoadedPlaylist.
	 */
	private static Playlist loadedPlaylist;
	/**
	 * Replaced on the worker thread for each load or save, and marked cancelled from
	 * onStartCommand or onDestroy on the main thread.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	/**
	 * Set in onCreate, which runs before any onHandleIntent call, so every broadcast method can
	 * rely on it.
	 */
	private android.support.v4.content.LocalBroadcastManager broadcaster;
	/**
	 * Set only by a CANCEL in onStartCommand; the worker checks it after loading and before
	 * expanding.
	 */
	private volatile boolean cancelled;
	
	public Audioplayer_1593095999_389dfbb342_PlaylistManager() {
		super("Audioplayer_1593095999_389dfbb342_PlaylistManager");
	}

	/**
	 * Creates an intent that makes this service load the given playlist file,
	 * regardless of its age.
	 * 
	 * @see IntentService
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1593095999_389dfbb342_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A zero max age switches off the staleness test in loadPlaylist, which applies only when
        // maxAgeMillis is greater than 0.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
	}

	/**
	 * Returns null when the file is stale, not found, unreadable, cancelled or failed. If the
	 * loader reports cancelled, status is left as the caller set it; if it reports failed without
	 * throwing, status becomes ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			try {
				long now = System.currentTimeMillis();
				playlistLoader.open(this, filename);
				if (! (playlistLoader.isCancelled() || playlistLoader.isFailed())) {
					long ageMillis = now - playlistLoader.timestamp;
					// A timestamp in the future (negative age) also counts as stale. Example:
					// maxAgeMillis 86,400,000 and a file stamped 30 hours earlier give an age of
					// 108,000,000, so status becomes STALE and null is returned without reading
					// the body.
					if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
						return null;
					}
					// The full read happens only after the age test has passed.
					playlist = playlistLoader.read(this);
					setStatus(PlaylistStatus.FRESH);
				}
				else if (!playlistLoader.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Returns UNKNOWN when nothing has been stored yet; a stored value must be a PlaylistStatus
	 * constant name, as writeStatusPref writes it, because valueOf throws IllegalArgumentException
	 * for any other string.
	 */
	static PlaylistStatus readStatus(ContextWrapper c) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = c.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS_PREF)) {
			status = PlaylistStatus.valueOf(prefs.getString(STATUS_PREF, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	public static String getPreferencesName() {
		return "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_389dfbb342.PlaylistManager.";
	}

	/**
	 * Lets other components replace the playlist that later EXPAND and SAVE requests will use.
	 */
	static void setLoadedPlaylist(Playlist playlist) {
		Audioplayer_1593095999_389dfbb342_PlaylistManager.loadedPlaylist = playlist;
	}
	
	private void savePlaylist(Playlist songList, String filename)
	{
		// A null list, a null filename or an empty filename goes straight to ERROR_SAVING; for
		// example, a SAVE before any LOAD leaves loadedPlaylist null and ends there.
		if (songList != null && filename != null && ! "".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistLoader = new Playlist.PlaylistLoader(songList);
			if (playlistLoader != null) {
				try {
					playlistLoader.save(this, filename );
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					return;
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached on bad input or when save throws IOException; the error broadcast carries
		// ERROR_SAVING and the filename when it is not null.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Every status change goes through here, so the field and the persisted copy returned by
	 * readStatus stay in step; commit writes synchronously, so the value is stored before the next
	 * step runs.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		writeStatusPref(STATUS_PREF, status);
	}

	private void broadcastPlaylistSaved(String filename) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
        localIntent.addCategory("android.intent.category.DEFAULT");
        localIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(localIntent);
	}

	private void writeStatusPref(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}

	/**
	 * Receivers learn which stage failed from EXTRA_STATUS, so setStatus must be called before
	 * this; filename and playlist id are added only when they are not null.
	 */
	private void broadcastError(String filename, String playlist_id) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_ACTION_ERROR);
        localIntent.addCategory("android.intent.category.DEFAULT");
        localIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
        	localIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlist_id != null) {
        	localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
        }
        broadcaster.sendBroadcast(localIntent);
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}
	
	/**
	 * These helpers read the persisted status, not the field, so any component can use them
	 * without holding the service instance.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// A loader is left alone while status is SAVING; otherwise a loader that is running or
		// pending is marked cancelled directly through its state field.
		if (status != PlaylistStatus.SAVING) {
			if (playlistLoader != null) {
				if (playlistLoader.isRunning() || playlistLoader.isPending()) {
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		// The expander is cancelled whenever it is still running or pending, whatever the status.
		if (playlistExpander != null) {
			if (playlistExpander.isRunning() || playlistExpander.isPending()) {
				playlistExpander.cancel();
			}
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is persisted before the filename is checked, so a null or empty filename
				// moves it straight on to ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without this extra, files older than 86,400,000 ms (24 hours) count as stale;
				// createLoadIntent passes 0 to switch the test off.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename != null && ! "".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// loadPlaylist returns null on cancellation without setting a status, so
					// cancellation is checked first and reported as CANCELLED_LOADING instead of
					// falling into the not-loaded branch.
					if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else {
						if (playlist != null) {
							// AudioService gets the playlist before the broadcast goes out, and
							// loadedPlaylist is set before sending, so receivers that call
							// getLoadedPlaylist see the new list.
							AudioService.playlistLoaded(playlist);
							if (playlist != null) {
								Intent localIntent = new Intent();
						        localIntent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
						        localIntent.addCategory("android.intent.category.DEFAULT");
						        loadedPlaylist = playlist;
						        localIntent.putExtra(EXTRA_FILENAME, filename);
						        localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						        broadcaster.sendBroadcast(localIntent);
							}
						}
						else {
					        Intent localIntent = new Intent();
					        localIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
					        localIntent.addCategory("android.intent.category.DEFAULT");
					        // Tells receivers why nothing loaded: STALE, NOT_FOUND or ERROR_LOADING.
					        localIntent.putExtra(EXTRA_STATUS, status.name());
					        localIntent.putExtra(EXTRA_FILENAME, filename);
					        broadcaster.sendBroadcast(localIntent);
						}
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				// EXPAND works on the shared loadedPlaylist, so a LOAD or setLoadedPlaylist must
				// come first; otherwise it ends as ERROR_EXPANDING with neither filename nor id in
				// the broadcast.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = loadedPlaylist;
				if (playlist != null) {
					final String playlistId = playlist.id;
					Playlist songList = null;
					// All four resource ids must be supplied: they default to 0, and
					// getStringArray throws Resources.NotFoundException for an id that names no
					// resource.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Only an empty filename rules out saving outright; a null filename with the
					// flag set still reaches savePlaylist, which then reports ERROR_SAVING.
					final boolean saveAfterExpanding = ! "".equals(filename) &&  intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// A CANCEL that arrived before this point stops the expansion before any
					// resources are read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					else {
						if (playlist != null) {
							Resources res = getResources();
							if (res != null) {
								// The expander takes the loaded playlist's id and name, and its
								// description, album, artist and artwork are copied across before
								// expand runs.
								playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
								if (playlistExpander != null) {
									String[] files = res.getStringArray(filesResId);
									String[] titles = res.getStringArray(titlesResId);
									String[] descriptions = res.getStringArray(descriptionsResId);
									String[] trackTypes = res.getStringArray(trackTypesResId);
									playlistExpander.description = playlist.description;
									playlistExpander.album = playlist.album;
									playlistExpander.artist = playlist.artist;
									playlistExpander.artwork = playlist.artwork;
									songList = playlistExpander.expand(files, titles, descriptions, trackTypes).getPlaylist();
								}
							}
						}
					}
					// Cancellation during expand is detected afterwards through the expander's own
					// flag and takes precedence over any result.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else {
						if (songList != null) {
							setStatus(PlaylistStatus.EXPANDED);
							// AudioService receives the expanded list, which also replaces
							// loadedPlaylist below.
							AudioService.playlistExpanded(songList);
							if (songList != null) {
								Intent localIntent = new Intent();
						        localIntent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
						        localIntent.addCategory("android.intent.category.DEFAULT");
						        loadedPlaylist = songList;
						        localIntent.putExtra(EXTRA_PLAYLIST_ID, songList.id);
						        broadcaster.sendBroadcast(localIntent);
							}
							// The save runs only after EXPANDED has been broadcast, and its
							// statuses (SAVING, then SAVED or ERROR_SAVING) replace EXPANDED.
							if (saveAfterExpanding) {
								savePlaylist(songList, filename);
							}
						}
						else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				// SAVING is persisted before validation; savePlaylist sets it again and then moves
				// on to SAVED or ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(loadedPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Ignore; the service has already been cancelled via onStartCommand()
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
			final String action = intent.getAction();
			// Runs on the calling thread while the worker may still be busy with an earlier
			// intent, so it flags the service and any current loader or expander; super still
			// queues the CANCEL intent, which onHandleIntent ignores.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistLoader != null) {
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
