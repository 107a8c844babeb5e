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

/**
 * IntentService that loads, expands and saves playlists one intent at a time on a single worker
 * thread. Only cancel bypasses the queue. Status is also written to SharedPreferences so that
 * other components can read it through readStatus.
 */
public class Audioplayer_1593095999_3f97642914_PlaylistManager extends IntentService {

	private static final String ACTION_PREFIX = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3f97642914.PlaylistManager.";
	private static final String PREFERENCES_PLAYLISTMANAGER = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3f97642914.PlaylistManager";

	private static final String ACTION_LOAD = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3f97642914.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3f97642914.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3f97642914.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3f97642914.PlaylistManager.action.CANCEL";

	private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3f97642914.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3f97642914.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3f97642914.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3f97642914.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3f97642914.PlaylistManager.broadcast.ERROR";

	private static final String EXTRA_FILENAME = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Statusvalue for the status of the PlaylistManager
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * The Playlist, the service is currently working on
	 */
	private static Playlist currentPlaylist;

	/**
	 * Flag that indicates, if this service has been cancelled. 
	 */
	private volatile boolean cancelled;

	/**
	 * When not null, this service is in the process of loading a Playlist. Holds an instance of the Reader.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;

	/**
	 * When not null, this service is in the process of expanding a Playlist. Holds an instance of the Expander.
	 */
	private volatile Playlist.PlaylistExpander playlistExpander;

	/**
	 * Reference to the local broadcastmanager.
	 */
	private LocalBroadcastManager broadcastManager;

	/**
	 * Default constructor with thread name.
	 */
	public Audioplayer_1593095999_3f97642914_PlaylistManager() {
		super("Audioplayer_1593095999_3f97642914_PlaylistManager");
	}



	/**
	 * Build up the Intent needed to load a playlist. 
	 * The Intent specifies a maximum age of zero, so the stored playlist is never regarded as stale.
	 * 
	 * @param context
	 * @param filename
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent i = new Intent(ACTION_LOAD, null, context, Audioplayer_1593095999_3f97642914_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, filename);
		// Zero has to be set explicitly, because an intent without this extra falls back to a
		// 24-hour limit in onHandleIntent.
		i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return i;
	}

	/**
	 * Loads and returns the playlist specified in filename, if it exists and isn't older than maxAgeInMs.
	 * 
	 * @param filename
	 * @param maxAgeInMs
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMs) {
		Playlist loadedList = null;

		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			try {
				// The time is taken before loading, so age is measured from the start of the load.
				// Example: a stored timestamp 90000000 ms before now with a limit of 86400000 ms
				// gives STALE.
				long now = System.currentTimeMillis();
				playlistLoader.load(this, filename);

				// Null is returned on this path; a failure sets ERROR_LOADING, and onHandleIntent
				// decides whether to report a cancellation.
				if (playlistLoader.isCancelled() || playlistLoader.hasFailed()) {
					// The loader was stopped while loading the playlist, so stop now.
					if (!playlistLoader.isCancelled()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				}
				else {
					// Playlist was probably fully loaded. If maxage >0 check if the playlist isn't older than x ms.
					long age = now - playlistLoader.timestamp;
					// A limit of zero or less skips the check. A negative age, meaning a timestamp
					// after now, counts as stale whenever a limit is given.
					if ((maxAgeInMs <=0) || ((age>=0) && (age<=maxAgeInMs))) {
						loadedList = playlistLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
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
		// Null on cancellation, failure, staleness, a missing file or an IOException; status tells
		// them apart.
		return loadedList;	
	}

	/**
	 * Static status read method. Can also be collected via broadcasts.
	 */
	static PlaylistStatus readStatus(ContextWrapper caller) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences storage = caller.getSharedPreferences(
				PREFERENCES_PLAYLISTMANAGER, Context.MODE_PRIVATE);
		if (storage != null) {
			// Must match the key written by setStatus.
			String key = "STATUS";
			if (storage.contains(key)) {
				String storedStatus = storage.getString(key, PlaylistStatus.UNKNOWN.name());
				// valueOf throws IllegalArgumentException if the stored text names no
				// PlaylistStatus constant.
				result = PlaylistStatus.valueOf(storedStatus);
			}
		}

		return result;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// All broadcasts go through this manager, so they reach receivers in this process only.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Stops any loading and expanding that is still going on.
	 */
	@Override
	public void onDestroy() {
		// While saving, playlistLoader holds the saver, so it is not cancelled and the write can
		// finish. The expander is cancelled regardless.
		if (this.status != PlaylistStatus.SAVING) {
			if ((playlistLoader != null) && (playlistLoader.isRunning() || playlistLoader.isPending())) {
				playlistLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
			}
		}
		if ((playlistExpander != null) && (playlistExpander.isRunning() || playlistExpander.isPending())) {
			playlistExpander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Cancel to stop the service. The access to this is not directed via handleIntent, but via 
	 * the much more immediate onStartCommand, which causes at least cancelled to be set.
	 */
	@Override
	public int onStartCommand(Intent i, int flags, int startId) {
		// Runs on the main thread while onHandleIntent may be busy, so a cancel takes effect at
		// once instead of waiting behind queued intents.
		if (i != null) {
			final String action = i.getAction();

			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistLoader != null) {
					// Cancel a potential loading operation
					playlistLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
				}
				if (playlistExpander != null) {
					// Cancel a potential expanding operation
					playlistExpander.cancel();
				}
				// Stops the service without waiting for queued intents. onDestroy then cancels
				// whatever loader or expander is still running.
				stopSelf();
			}
		}

		// The cancel intent is still queued, and onHandleIntent ignores it.
		return super.onStartCommand(i, flags, startId);
	}

	/**
	 * This method handles all actions. 
	 */
	@Override
	protected void onHandleIntent(Intent i) {

		if (i != null) {
			final String action = i.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = i.getStringExtra(EXTRA_FILENAME);
				long age = i.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);		// 24 hours by default

				// A null or empty filename is reported as ERROR_LOADING without trying to load.
				if ((filename == null) || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} 
				else {
					Playlist l = loadPlaylist(filename, age);

					// Cancellation is checked before the result, so a cancelled run reports
					// CANCELLED_LOADING even if a list came back.
					if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || ((playlistExpander != null && playlistExpander.isCancelled()))) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} 
					else {
						if (l != null) {
							// AudioService is told before currentPlaylist is stored and the loaded
							// broadcast is sent.
							AudioService.onPlaylistLoaded(l);

							// Send a Broadcast to indicate the playlist has been loaded
							if (l != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// currentPlaylist is static, so it outlives this service instance
								// and is what later EXPAND and SAVE intents work on.
								currentPlaylist = l;
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, l.id);
								broadcastManager.sendBroadcast(broadcastIntent);
							}
						} 
						else {
							// The playlist could not be loaded. Broadcast to indicate this.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Lets receivers see why nothing was loaded, for example STALE,
							// NOT_FOUND or ERROR_LOADING.
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					}
				}
			} 

			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				Playlist loadedList = null;
				String playlistId = null;
				String filename = null;
				String[] files = null;
				String[] stationNames = null;
				String[] descriptions = null;
				String[] resourceTypes = null;
				// Expansion works on the list from an earlier load. It is copied to a local so a
				// concurrent setCurrentPlaylist cannot switch it mid-run.
				Playlist p = currentPlaylist;

				if (p != null) {
					playlistId = p.id;
					// All four ids must name string-array resources. A missing extra yields 0, and
					// getStringArray throws for it.
					int filesResId = i.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int stationNamesResId = i.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = i.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int resourceTypesResId = i.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = i.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test; savePlaylist then rejects it and reports
					// ERROR_SAVING.
					boolean isSaveAfterExpanding = (!"".equals(filename) && i.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

					if (cancelled) {
						// First check if not cancelled meanwhile
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, p.id);
						return;
					} 
					else {
						// get the Resources for the provided resIds
						if (p != null) {
							Resources r = getResources();
							if (r != null) {
								playlistExpander = new Playlist.PlaylistExpander(p.id, p.name);
								if (playlistExpander != null) {
									files = r.getStringArray(filesResId);
									stationNames = r.getStringArray(stationNamesResId);
									descriptions = r.getStringArray(descriptionsResId);
									resourceTypes = r.getStringArray(resourceTypesResId);

									// The expander is built from id and name only, so the
									// remaining metadata is copied across by hand.
									playlistExpander.description = p.description;
									playlistExpander.author = p.author;
									playlistExpander.category = p.category;
									playlistExpander.language = p.language;
									loadedList = playlistExpander.expand(files, stationNames, descriptions, resourceTypes).getPlaylist();
								}
							}
						}
					}	// end if not cancelled	

					if ((playlistExpander!=null) && playlistExpander.isCancelled()) {
						// The expander was cancelled while expanding.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} 
					else {
						// No problems reported yet.
						if (loadedList != null) {
							setStatus(PlaylistStatus.EXPANDED);
							AudioService.onPlaylistExpanded(loadedList);

							// Broadcast the fact that everything's expanded now.
							if (loadedList != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = loadedList;
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedList.id);
								broadcastManager.sendBroadcast(broadcastIntent);
							}

							// The save runs on the same worker thread after the expanded
							// broadcast, so SAVED or a save error always follows EXPANDED.
							if (isSaveAfterExpanding) {
								// If there was a filename supplied, write this expanded file to a file.
								savePlaylist(loadedList, filename);
							}
						} 
						else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				}
				else {
					// No playlist means no expanding, that is wrong
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}

			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				// With no current playlist, savePlaylist reports ERROR_SAVING.
				Playlist p = currentPlaylist;
				String filename = i.getStringExtra(EXTRA_FILENAME);
				savePlaylist(p, filename);
			} 

			else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is actually done in onStartCommand, because it should be executed directly.
			}
		}
	}

	/**
	 * Saves the playlist to the given file and broadcasts the result.
	 * @param p
	 * @param filename
	 */
	private void savePlaylist(Playlist p, String filename) {
		// A null playlist, a null or empty filename, or an IOException all fall through to
		// ERROR_SAVING below.
		if ((p != null) && (filename != null) && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// This replaces any earlier loader reference, so cancel and onDestroy now act on the
			// saver.
			playlistLoader = new Playlist.PlaylistLoader(p);			// the playlist loader has the ability to save playlists
			if (playlistLoader != null) {
				try {
					playlistLoader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					// Returning here skips the error report below.
					return;
				} 
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		} 

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Register the major status change, so these may be checked later to determine activity.
	 * 
	 * @param status
	 */
	private void setStatus(PlaylistStatus status) {
		// The field serves onDestroy and the broadcasts in this instance, and the stored copy
		// serves readStatus callers elsewhere.
		this.status = status;
		storeStatus("STATUS", status);
	}

	/**
	 * Use this to send a broadcast that the playlist has been saved.
	 * @param filename
	 */
	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Stores the specified value in the Sharedpreferences, under the specified key.
	 * 
	 * @param key
	 * @param value
	 */
	private void storeStatus(String key, PlaylistStatus value) {
		SharedPreferences storage = getSharedPreferences(
				PREFERENCES_PLAYLISTMANAGER, Context.MODE_PRIVATE);
		if (storage != null) {
			SharedPreferences.Editor editor = storage.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously on the worker thread, so readStatus sees the new
				// value as soon as setStatus returns.
				editor.commit();
			}
		}
	}

	/**
	 * Broadcast an error.
	 * 
	 * @param filename If the filename is specified, the Intent will receive its extra, otherwise not.
	 * @param customId If this custom ID is specified, the Intent will receive its extra, otherwise not.
	 */
	private void broadcastError(String filename, String customId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers use the status name to tell which operation failed and how.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (customId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, customId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	}



	//=========================================================================
	// Getters
	//=========================================================================

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audioplayer_1593095999_3f97642914_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper caller) {
		return (readStatus(caller) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoading(ContextWrapper caller) {
		PlaylistStatus status = readStatus(caller);
		// EXPANDING counts as loading here.
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(ContextWrapper caller) {
		PlaylistStatus status = readStatus(caller);
		// EXPANDING counts as saving too, since an expansion may end in a save.
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}



}
