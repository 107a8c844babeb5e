/*
 * Runs playlist work as an IntentService: load, expand and save requests are queued and handled
 * one at a time by onHandleIntent on the worker thread, while a cancel request is acted on at once
 * in onStartCommand on the main thread. Each step records a PlaylistStatus in the status field and
 * in private SharedPreferences under the key STATUS, so static helpers such as readStatus can
 * check progress from other components. Results go out as local broadcasts. The static
 * sharedPlaylist is the input for expand and save and is replaced by each loaded or expanded
 * playlist.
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

public class Audioplayer_1593095999_3d7b7cbb8d_PlaylistManager extends IntentService {
	/**
	 * Actions dispatched in onHandleIntent; CANCEL is also caught in onStartCommand before it is
	 * queued.
	 */
	private static final String ACTION_LOAD = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3d7b7cbb8d.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3d7b7cbb8d.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3d7b7cbb8d.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3d7b7cbb8d.PlaylistManager.action.CANCEL";

	/**
	 * Local broadcast actions; ERROR and NOT_LOADED intents carry EXTRA_STATUS with the name of
	 * the status that produced them.
	 */
	static final String BROADCAST_ERROR = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3d7b7cbb8d.PlaylistManager.broadcast.ERROR";
	static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3d7b7cbb8d.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3d7b7cbb8d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3d7b7cbb8d.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	/**
	 * Request extras; the four *_RES_ID values name string-array resources read by an expand
	 * request, and a missing one reads as 0.
	 */
	private static final String EXTRA_FILENAME = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * Extras put on outgoing broadcasts: the playlist id, and the status as given by
	 * PlaylistStatus.name().
	 */
	public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS";

	public Audioplayer_1593095999_3d7b7cbb8d_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audioplayer_1593095999_3d7b7cbb8d_PlaylistManager");
	}

	/**
	 * Builds a load request with a maximum age of 0, which turns off the staleness check in
	 * loadPlaylist, so an existing file loads however old it is.
	 */
	static Intent createLoadIntent(Context context, final String fileName) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1593095999_3d7b7cbb8d_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}

	/**
	 * Last value passed to setStatus; volatile because the worker thread writes it while onDestroy
	 * reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL request in onStartCommand on the main thread, and read by the worker in
	 * onHandleIntent.
	 */
	private volatile boolean cancelled;

	/**
	 * The loader or expander in use, kept so onStartCommand and onDestroy can cancel them from the
	 * main thread while the worker runs them; savePlaylist also stores its writing loader here.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Returns null on a stale file, a missing file or an I/O error, each with its own status. It
	 * also returns null when the loader is cancelled, leaving the status as the caller set it, or
	 * has failed after open, setting ERROR_LOADING.
	 */
	private Playlist loadPlaylist(final String fileName, final long maxAgeMillisecs) {
		loader = new Playlist.PlaylistLoader();
		
		if (loader != null) {
			try {
				// Taken before open, so time spent opening does not add to the file's age.
				final long dateNow = System.currentTimeMillis();

				loader.open(this, fileName);
				
				// Do not load file if it satisfies any of the following conditions.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					final long deltaTimeMillisecs = dateNow - loader.lastModified;
					
					// With a limit of 86400000, a file modified 25 hours ago gives 90000000 and is
					// STALE; a negative age, meaning a file dated in the future, is STALE too; a
					// limit of 0 or less skips the check.
					if (maxAgeMillisecs > 0 && (deltaTimeMillisecs < 0L || deltaTimeMillisecs > maxAgeMillisecs)) {
						// Too old!
						setStatus(PlaylistStatus.STALE);
						
						return null;
					}
					
					// FRESH is set only after read returns; an IOException from read falls to the
					// catch below and gives ERROR_LOADING.
					final Playlist playlist = loader.read(this);
					setStatus(PlaylistStatus.FRESH);
					
					return playlist;
				} else if (!loader.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				
			} catch (final FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
				
			} catch (final IOException e) {
				e.printStackTrace();
				
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return null;
	}

	/**
	 * Returns the status the service last committed, or UNKNOWN when nothing is stored; a stored
	 * name that is no PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		// This preferences name must match the one in writeStatus, or reads and writes go to
		// different stores.
		SharedPreferences sharedPreferences 
				= contextWrapper.getSharedPreferences("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3d7b7cbb8d.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
			final String name = sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(name);
		}
		
		return status;
	}

	/**
	 * Same text as the preferences file name, followed by a dot.
	 */
	public static String getKeyPrefix() {
		return "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3d7b7cbb8d.PlaylistManager.";
	}

	private LocalBroadcastManager broadcaster;

	/**
	 * Static, so it outlives a single service instance and can be set through setSharedPlaylist
	 * before an expand or save request.
	 */
	private static Playlist sharedPlaylist;

	static void setSharedPlaylist(final Playlist playlist) {
		sharedPlaylist = playlist;
	}

	/**
	 * A null playlist or a null or empty file name fails at once with ERROR_SAVING; otherwise the
	 * writing loader is kept in the loader field, and because status is then SAVING, onDestroy
	 * leaves it running.
	 */
	private void savePlaylist(final Playlist playlist, final String fileName) {
		if (playlist == null || fileName == null || "".equals(fileName)) {
			// The status is set before broadcastError because the error broadcast carries the
			// current status.
			setStatus(PlaylistStatus.ERROR_SAVING);
			
			broadcastError(fileName, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		loader = new Playlist.PlaylistLoader(playlist);
		
		if (loader != null) {
			try {
				loader.write(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				
				broadcastPlaylistSaved(fileName);
				
			} catch (final IOException e) {
				e.printStackTrace();
				
				setStatus(PlaylistStatus.ERROR_SAVING);
				
				broadcastError(fileName, null);
			}
		}
	}

	/**
	 * The only place status changes, so the field and the stored copy stay in step.
	 */
	private void setStatus(final PlaylistStatus value) {
		status = value;
		
		writeStatus("STATUS", value);
	}

	private void broadcastPlaylistSaved(final String fileName) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, fileName);
		
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * commit writes synchronously, so a readStatus right afterwards sees the new value; its
	 * boolean result is not checked.
	 */
	private void writeStatus(final String key, final PlaylistStatus status) {
		SharedPreferences sharedPreferences = getSharedPreferences("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3d7b7cbb8d.PlaylistManager", Context.MODE_PRIVATE);
		
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The status name is taken from the field when sending; the file name and playlist id are
	 * added only when non-null.
	 */
	private void broadcastError(final String fileName, final String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		
		if (fileName != null) {
			intent.putExtra(EXTRA_FILENAME, fileName);
		}
		
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * The only public broadcast action, so it can be used outside this package.
	 */
	public static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3d7b7cbb8d.PlaylistManager.broadcast.PLAYLIST_SAVED";

	static Playlist getSharedPlaylist() {
		return sharedPlaylist;
	}

	/**
	 * Reads the stored status rather than the field, so it needs no service instance.
	 */
	static boolean isExpanding(final ContextWrapper contextWrapper) {
		return PlaylistStatus.EXPANDING == readStatus(contextWrapper);
	}

	/**
	 * Convenience method that checks if a playlist is being loaded or expanded.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		
		return PlaylistStatus.LOADING == status 
				|| PlaylistStatus.EXPANDING == status;
	}

	/**
	 * Convenience method that checks if a playlist is being saved or expanded.
	 */
	static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		
		return PlaylistStatus.SAVING == status 
				|| PlaylistStatus.EXPANDING == status;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// The broadcast helpers use this; IntentService calls onCreate before any onHandleIntent,
		// so it is set by then.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader in use for saving is left to finish; otherwise a loader still opening or
		// reading is marked CANCELLED.
		if (status != PlaylistStatus.SAVING) {
			// Stop loading, if possible.
			if (loader != null && (loader.isOpening() || loader.isReading())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			
		}
		
		// Stop expanding, if possible.
		if (expander != null && (expander.isExpanding() || expander.isBuilding())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {		
		if (intent == null) {
			return;
		}
		
		final String action = intent.getAction();
		
		if (ACTION_LOAD.equals(action)) {
			// LOADING is stored first so isLoadingOrExpanding reports true while the request runs.
			setStatus(PlaylistStatus.LOADING);
			
			final String fileName = intent.getStringExtra(EXTRA_FILENAME);
			
			// Only a missing extra gets 86400000; createLoadIntent always puts 0.
			final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L); // Default: 24 hours.
			
			if (fileName == null || "".equals(fileName)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(fileName, null);
				
				return;
			}
			
			final Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);

			// Report a cancellation of the service, the loader or the expander.
			if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
				// A cancellation outranks the result: even a playlist that was read is dropped and
				// the status becomes CANCELLED_LOADING.
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(fileName, null);
				
				return;
			}

			if (playlist != null) {
				// AudioService is told only when no cancellation is seen, before the broadcast.
				AudioService.onPlaylistLoaded(playlist);
				broadcastPlaylistLoaded(fileName, playlist);
				
			} else {
				// The broadcast carries the status loadPlaylist left, such as STALE or NOT_FOUND,
				// so receivers can tell why nothing loaded.
				broadcastPlaylistNotLoaded(fileName);
			}
			
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// The playlist to expand is read from sharedPlaylist when the request runs, not passed
			// in the intent.
			Playlist playlistToExpand = sharedPlaylist;
			if (playlistToExpand == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				
				return;
			}
			
			final String id = playlistToExpand.id;
			
			// Each id must name a string-array resource; 0 is not a valid resource id, so
			// getStringArray would throw Resources.NotFoundException.
			final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			
			final String fileName = intent.getStringExtra(EXTRA_FILENAME);
			
			// An empty file name turns saving off; a null one does not, and savePlaylist then ends
			// with ERROR_SAVING.
			final boolean saveAfterExpanding = !"".equals(fileName) 
					? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;
			
			Playlist lastExpandedPlaylist = null;
			
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, id);
				
				return;
			} else if (playlistToExpand != null) {
				final Resources resources = getResources();
				if (resources != null) {
					// The expander takes the source playlist's id, title and default artist,
					// artwork, album and genre, then builds from the four arrays.
					expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.title);
					if (expander != null) {
						final String[] files = resources.getStringArray(filesResId);
						final String[] titles = resources.getStringArray(titlesResId);
						final String[] descriptions = resources.getStringArray(descriptionsResId);
						final String[] trackTypes = resources.getStringArray(trackTypesResId);
	
						/*
						 * Set shared parameters for expander.
						 */
						expander.defaultArtist = playlistToExpand.defaultArtist;
						expander.defaultArtwork = playlistToExpand.defaultArtwork;
						expander.defaultAlbum = playlistToExpand.defaultAlbum;
						expander.defaultGenre = playlistToExpand.defaultGenre;
						
						Playlist.PlaylistExpander expandedPlaylist 
								= expander.expand(files, titles, descriptions, trackTypes);
						
						// If resources is null this stays null, and the request ends as
						// ERROR_EXPANDING below.
						lastExpandedPlaylist = expandedPlaylist.build();
					}
					
				}
			}

			// The expander was cancelled.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, id);
				
				return;
			}
			
			// On success the order is: status EXPANDED, AudioService told, broadcast that makes
			// the result the new sharedPlaylist, then an optional save that moves the status to
			// SAVING and then SAVED or ERROR_SAVING.
			if (lastExpandedPlaylist != null) {
				setStatus(PlaylistStatus.EXPANDED);

				AudioService.onPlaylistExpanded(lastExpandedPlaylist);
				
				if (lastExpandedPlaylist != null) {
					broadcastPlaylistExpanded(lastExpandedPlaylist);
				}
				
				if (saveAfterExpanding) {
					savePlaylist(lastExpandedPlaylist, fileName);
				}
				
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, id);
			}
			
		} else if (ACTION_SAVE.equals(action)) {
			// SAVING is set here and again in savePlaylist; a null sharedPlaylist or file name
			// still ends as ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			
			Playlist playlistToSave = sharedPlaylist;
			final String fileName = intent.getStringExtra(EXTRA_FILENAME);
			
			savePlaylist(playlistToSave, fileName);
			
		} else if (ACTION_CANCEL.equals(action)) {
			// Cancelling is handled in onStartCommand().
		}
	}

	private void broadcastPlaylistLoaded(final String fileName, Playlist playlist) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// The loaded playlist becomes sharedPlaylist, so a later expand or save request works on
		// it.
		sharedPlaylist = playlist;
		
		intent.putExtra(EXTRA_FILENAME, fileName);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		
		broadcaster.sendBroadcast(intent);
	}

	private void broadcastPlaylistNotLoaded(final String fileName) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, fileName);
		
		broadcaster.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// The expanded playlist replaces the source in sharedPlaylist.
		sharedPlaylist = playlist;
		
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		
		broadcaster.sendBroadcast(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			
			if (expander != null) {
				expander.cancel();
			}

			stopSelf();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

}
