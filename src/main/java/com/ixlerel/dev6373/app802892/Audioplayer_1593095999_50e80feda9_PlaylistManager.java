/*
 * Runs playlist work on the IntentService worker thread. Load intents read a playlist file, check
 * its age and hand it to AudioService. Expand intents grow the last loaded playlist from four
 * string-array resources, and save intents write that last playlist back to a file. Each step
 * records a PlaylistStatus both in a field and in private SharedPreferences under STATUS, so
 * static helpers such as readStatus and isLoadingOrExpanding can query progress without a service
 * instance. Results go to the LocalBroadcastManager as intents carrying filename, playlist id and
 * status extras. A cancel intent is caught in onStartCommand before it is queued, and it flags the
 * running loader or expander.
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

public class Audioplayer_1593095999_50e80feda9_PlaylistManager extends IntentService {

	private static final String PACKAGE_NAME = "com.ixlerel.dev6373.app802892";
	private static final String CLASS_NAME = "Audioplayer_1593095999_50e80feda9_PlaylistManager";
	private static final String ACTION_PREFIX = PACKAGE_NAME + ".Audioplayer_1593095999_50e80feda9.PlaylistManager.";

	/**
	 * Package-private so other classes can open the same preferences file that putStatus writes
	 * and readStatus reads.
	 */
	static final String PREFS_FILE = PACKAGE_NAME + ".Audioplayer_1593095999_50e80feda9.PlaylistManager";

	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	public static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	    
	static final String EXTRA_FILENAME = PACKAGE_NAME + ".PlaylistManager.extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = PACKAGE_NAME + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = PACKAGE_NAME + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = PACKAGE_NAME + ".PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = PACKAGE_NAME + ".PlaylistManager.extra.STATUS";
	
    private final String KEY_STATUS = "STATUS";
    
    /**
     * Static, so it outlives a single service instance. Only the broadcast helpers and
     * setLastPlaylist assign it, and expand and save both read it, so either of those fails with
     * an error status unless a playlist was loaded or set first.
     */
    private static Playlist lastPlaylist = null;

	// local status value:
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	// spawned jobs:
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

	/**
	 * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
	 * thread, hence volatile. Nothing in this class resets it, so one cancel affects every later
	 * intent that this instance handles.
	 */
	private volatile boolean cancelled;

	private LocalBroadcastManager broadcastManager;

	public Audioplayer_1593095999_50e80feda9_PlaylistManager() {
		super(CLASS_NAME);
	}
	
	/**
	 * A max age of 0 makes loadPlaylist accept the file however old it is. Without this extra,
	 * onHandleIntent would fall back to a one-day limit.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD,
				null, context, Audioplayer_1593095999_50e80feda9_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Returns a playlist only when the file opens without cancel or failure and is young enough.
	 * Otherwise it returns null with status NOT_FOUND, STALE or ERROR_LOADING, and a cancel leaves
	 * the status at LOADING. For example, with maxAge 86,400,000 and a file modified two days ago,
	 * the age is 172,800,000, which is greater than maxAge, so the result is STALE and null. A
	 * lastModified later than now gives a negative age, which is also STALE unless maxAge is 0 or
	 * less.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		this.loader = new Playlist.PlaylistLoader();
		if (this.loader != null) {
			try {
				// Captured before open, so the age is measured from when loading began.
				long now = System.currentTimeMillis();
				loader.open(this, filename);
				if (!loader.isCancelled() &&
					!loader.isFailed()) {
					// loaded the playlist successfully
					long lastModified = loader.lastModified;
					long age = now - lastModified;
					if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
						playlist = loader.read(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (!loader.isCancelled()) {
					// problem while checking, without an exception
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Returns UNKNOWN when no status has been stored yet. Enum.valueOf throws
	 * IllegalArgumentException if the stored name matches no constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);			
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				// The literal matches KEY_STATUS, the key that setStatus writes.
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));				
			}				
		}
		return status;
	}

	/**
	 * A null playlist, null filename or empty filename yields ERROR_SAVING plus an error
	 * broadcast. Otherwise the status moves through SAVING to SAVED or ERROR_SAVING. The loader
	 * field is replaced with one wrapping this playlist, and onDestroy skips flagging it while the
	 * status is SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			//valid playlist and filename needed
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);			
		} else {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.write(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * Keeps the field, which this instance reads, and the preferences, which other components
	 * read, in step. commit writes synchronously, so a readStatus call right after this sees the
	 * new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus(KEY_STATUS, status);
	}

	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = this.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);			
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}		
	}

	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		this.broadcastManager.a(intent);
	}
	
	/**
	 * The status extra is the current field value, so each caller sets the error status before
	 * calling this.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);			
		}
		this.broadcastManager.a(intent);
	}

	// accessors
	
	static Playlist getLastPlaylist() {
		return lastPlaylist;
	}

	static void setLastPlaylist(Playlist playlist) {
		lastPlaylist = playlist;
	}
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * These helpers read the preferences, not the field, so they reflect the last status any
	 * instance wrote. That includes a value left behind if the process ended mid-load.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	// service lifecycle

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast helper uses this field, so it must be set before any intent is handled.
		// The framework runs onCreate before onStartCommand.
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// While saving, the loader is left alone so that an ongoing write is not marked cancelled.
		// An expander is flagged in any status.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isPending() || loader.isRunning()) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	// when the IntentService is started
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Set before the extras are read, so isLoadingOrExpanding reports true for the
				// whole load.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// 24*60*60*1000 = 86,400,000 ms is used only when the intent lacks the extra.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24*60*60*1000);//default 1 day
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// if while loading there was a cancel request broadcast error 
					if (cancelled ||
						(loader != null && loader.isCancelled()) ||
						(expander != null && expander.isCancelled())) {
						// cancel while loading/expanding detected, error
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						// AudioService gets the playlist before receivers are told.
						// broadcastPlaylistLoaded also stores it as lastPlaylist, and the status
						// stays FRESH.
						AudioService.onPlaylistLoaded(playlist);
						broadcastPlaylistLoaded(playlist, filename);
					} else {
						// not found or error
						Intent intentNotLoaded = new Intent();
						intentNotLoaded.setAction(ACTION_PLAYLIST_NOT_LOADED);
						intentNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
						// The status tells receivers why: NOT_FOUND, STALE or ERROR_LOADING, also
						// when the loader failed without throwing.
						intentNotLoaded.putExtra(EXTRA_STATUS, this.status.name());
						intentNotLoaded.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.a(intentNotLoaded);
					}
				} else {
					//filename needed
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);			
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Works on the current lastPlaylist. The id is copied below so error broadcasts
				// still name it.
				Playlist playlist = lastPlaylist; 
				if (playlist != null) {
					String playlistId = playlist.id;					
					// Missing extras become 0, which expandPlaylist passes to
					// Resources.getStringArray, so callers must supply all four ids.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					boolean saveAfterExpand = false;
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test, so saving can be requested with a null
					// filename; savePlaylist then reports ERROR_SAVING. An empty filename turns
					// saving off.
					if (!"".equals(filename)) {
						saveAfterExpand = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}

					Playlist expandedPlaylist;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						expandedPlaylist = null;
					} else {
						expandedPlaylist = expandPlaylist(playlist, filesResId, titlesResId, descriptionsResId, trackTypesResId);
					}

					// Skips the cases below so a cancel seen before expanding is not reported
					// twice.
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// cancel before expanding was already reported above
					} else if ((expander != null && expander.isCancelled())) {
						// cancel while expanding in expand method detected, error
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						// with the last playlist replaced by an expanded one
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
						broadcastPlaylistExpanded(expandedPlaylist);

						// Runs after the expanded broadcast, so receivers see EXPANDED first.
						// savePlaylist then moves the status on to SAVING and SAVED or
						// ERROR_SAVING.
						if (saveAfterExpand) {
							savePlaylist(expandedPlaylist, filename);
						}

					} else {
						// something went wrong :-(
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// no playlist to expand
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);			
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Marks SAVING before the lastPlaylist lookup, and savePlaylist then sets its own
				// outcome status.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				Playlist playlist = lastPlaylist; 
				savePlaylist(playlist, filename);			
			}
			else if (ACTION_CANCEL.equals(action)) {
				// cancel is handled in onStartCommand
			}
		}
	}

	// starting the service
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as each intent arrives, even while the worker is busy, which
		// lets a cancel reach a running loader or expander. The cancel intent is still passed to
		// super, so onHandleIntent later receives ACTION_CANCEL and does nothing with it.
		if (intent != null) {
			if (ACTION_CANCEL.equals(intent.getAction())) {
				cancelled = true;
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

	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(ACTION_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			lastPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.a(intent);
		}		
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(ACTION_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			lastPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.a(intent);
		}
	}

	/**
	 * Builds a new playlist rather than changing the given one. The expander is seeded with the
	 * original's id, title, tracks, cover art, description and extras, then expanded with the four
	 * resource arrays. It is kept in a field so that onStartCommand and onDestroy can cancel it.
	 * Returns null only when getResources gives null.
	 */
	private Playlist expandPlaylist(Playlist playlist, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId) {
		Playlist expandedPlaylist = null;
		Resources resources = getResources();
		if (resources != null) {
			expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
			if (expander != null) {
				String[] expandedFiles = resources.getStringArray(filesResId);
				String[] expandedTitles = resources.getStringArray(titlesResId);
				String[] expandedDescriptions = resources.getStringArray(descriptionsResId);
				String[] expandedTrackTypes = resources.getStringArray(trackTypesResId);

				// migrate the expanding values:
				expander.tracks = playlist.tracks;

				expander.coverArt = playlist.coverArt;
				expander.description = playlist.description;

				expander.extras = playlist.extras;

				// The arrays are passed in a fixed order: files, titles, descriptions, then track
				// types.
				expandedPlaylist = expander.expand(expandedFiles, 
						expandedTitles, 
						expandedDescriptions, 
						expandedTrackTypes).build();
			}
		}
		return expandedPlaylist;
	}

}
