/*
 * A background service that loads a playlist from a file, rebuilds the current playlist with track
 * arrays taken from string-array resources, and saves a playlist to a file. Each outcome is
 * reported as an intent whose action starts with ACTION_PREFIX. Work intents run one at a time on
 * the IntentService worker thread through onHandleIntent. CANCEL is caught in onStartCommand on
 * the main thread, where it sets cancelled and cancels the live loader or expander; the worker
 * checks for this after loading or expanding. setStatus keeps the status in a volatile field and
 * also writes it to SharedPreferences, so the static helpers can read it from other components.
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

public class Audioplayer_1593095999_82d89dd921_PlaylistManager extends IntentService {
	/**
	 * Every action, incoming or broadcast, starts with this prefix. onHandleIntent compares
	 * actions against literal strings that equal this prefix plus "action.LOAD", "action.EXPAND"
	 * and so on, so a change here must be repeated in those literals.
	 */
	private static final String ACTION_PREFIX = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_82d89dd921.PlaylistManager.";

	/**
	 * Used as the SharedPreferences file name: saveStatus writes to it and readStatus reads from
	 * it.
	 */
	private static final String SETTINGS_SUFFIX = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_82d89dd921.PlaylistManager";

	private static final String SETTING_STATUS = "STATUS";

	private static final String LOADED_SUFFIX = "broadcast.PLAYLIST_LOADED";

	private static final String NOT_LOADED_SUFFIX = "broadcast.PLAYLIST_NOT_LOADED";

	private static final String EXPANDED_SUFFIX = "broadcast.PLAYLIST_EXPANDED";

	private static final String SAVED_SUFFIX = "broadcast.PLAYLIST_SAVED";

	private static final String ERROR_SUFFIX = "broadcast.ERROR";
	
	public static final String INTENT_LOAD = ACTION_PREFIX + "action.LOAD";
	
	public static final String INTENT_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	public static final String INTENT_EXPAND = ACTION_PREFIX + "action.EXPAND";
	
	private static final String INTENT_SAVE = ACTION_PREFIX + "action.SAVE";

	public static final String EXTRA_FILENAME = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME";

	/**
	 * A value of 0 or less turns off the staleness check in loadPlaylist. When the extra is
	 * missing, onHandleIntent defaults to 86400000 ms, which is one day.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS";

	public static final String EXTRA_STATUS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS";
	
	public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID";
	
	/**
	 * This and the next three extras carry string-array resource ids for EXPAND, and each defaults
	 * to 0 when absent.
	 */
	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID";
	
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID";
	
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * Static, so it outlives each service instance and is shared with the static getter and
	 * setter. LOAD and EXPAND write it, and EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Also reached from onStartCommand on the main thread to cancel a running load.
	 */
	private volatile Playlist.PlaylistLoader loader;
	
	private volatile Playlist.PlaylistExpander expander;
	
	/**
	 * Set only by a CANCEL intent and never cleared, so later LOAD or EXPAND intents handled by
	 * the same instance also end as cancelled.
	 */
	private volatile boolean cancelled;
	
	private LocalBroadcastManager localBroadcast;

	public Audioplayer_1593095999_82d89dd921_PlaylistManager() {
		super("Audioplayer_1593095999_82d89dd921_PlaylistManager");
	}
	
	/**
	 * Max age 0 skips the age check, so a load started from this intent never ends as STALE.
	 */
	static Intent createLoadIntent(Context context, String filename) {

		Intent intent = new Intent(INTENT_LOAD, null, context, Audioplayer_1593095999_82d89dd921_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);
		
		return intent;
	}
	
	/**
	 * Returns null when the load is cancelled, fails, is stale, is not found or throws. All but a
	 * cancelled load set a status here.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
	
		Playlist playlist = null;
		
		loader = new Playlist.PlaylistLoader();
		
		if ( loader == null)
			return playlist;
			
		try {
			// The time is taken before the load, so age is measured from when the request started.
			long now = System.currentTimeMillis();
			
			loader.load(this, filename);
		
			if ( !loader.isCancelled() && !loader.hasFailed()) {
				long age = now - loader.timestamp;
				
				// Example: with maxAge 86400000 and a timestamp 90000000 ms before now, age is
				// 90000000, which is more than maxAge, so the result is STALE. A timestamp after
				// now gives a negative age and is also STALE.
				if ( maxAge > 0 && (age < 0 || age > maxAge)) { //invalid date in future or stale date
					setStatus(PlaylistStatus.STALE);
					return playlist; //playlist is stale/invalid, null will be returned
				}
	
				playlist = loader.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
			} else if ( !loader.isCancelled()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		} catch (final FileNotFoundException fnfe) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (final IOException ioe) {
			
			ioe.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}
	
	/**
	 * Returns UNKNOWN when nothing has been stored yet. Enum.valueOf throws
	 * IllegalArgumentException for a stored string that is not a constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences settings = context.getSharedPreferences(SETTINGS_SUFFIX, MODE_PRIVATE);

		if (settings != null && settings.contains(SETTING_STATUS))
			status = PlaylistStatus.valueOf(settings.getString(SETTING_STATUS, PlaylistStatus.UNKNOWN.name()));
		
		return status;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		// instant is true only for a non-null playlist and a non-empty filename. An IOException
		// sets it to false, so a bad argument and a failed write both end as ERROR_SAVING with an
		// error broadcast.
		boolean instant = (playlist != null && filename != null && !"".equals(filename));
		
		if ( instant) {

			setStatus(PlaylistStatus.SAVING);
			// The loader is replaced with one that wraps the playlist. While the status is SAVING,
			// onDestroy leaves this loader alone.
			loader = new Playlist.PlaylistLoader(playlist);
			
			if ( loader == null)
				return;
			
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);

			} catch (final IOException ioe) {
				ioe.printStackTrace();
				instant = false;
			}
		}
		if ( !instant) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * The field is set before the write, so a broadcast that follows reports the new status even
	 * if the preferences could not be opened.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(SETTING_STATUS, status);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent saved = new Intent();
		saved.setAction(ACTION_PREFIX + SAVED_SUFFIX); 
		saved.addCategory(Intent.CATEGORY_DEFAULT);
		saved.putExtra(EXTRA_FILENAME, filename);
		localBroadcast.a(saved);
	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		
		SharedPreferences settings = getSharedPreferences(SETTINGS_SUFFIX, MODE_PRIVATE);
	
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			
			if ( editor != null) {
				editor.putString(key, status.name());

				// commit writes synchronously, so readStatus in another component sees the value
				// once this returns.
				editor.commit();
			}
		}
	}
	
	/**
	 * The extra takes the status from the last setStatus call, so callers set the status before
	 * they broadcast.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent error = new Intent();
		error.setAction(ACTION_PREFIX + ERROR_SUFFIX); 
		error.addCategory(Intent.CATEGORY_DEFAULT);
		error.putExtra(EXTRA_STATUS, status.name());
		if ( filename != null)
			error.putExtra(EXTRA_FILENAME, filename);
		if ( playlistId != null)
			error.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		localBroadcast.a(error);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These helpers read the saved status, not the field, so they work without a reference to the
	 * service. The value stays until the next setStatus call.
	 */
	static boolean isExpanding(ContextWrapper service) {
		return (readStatus(service) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper service) {
		
		PlaylistStatus status = readStatus(service);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper service) {
		
		PlaylistStatus status = readStatus(service);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Must be set before any broadcast; onCreate runs before onHandleIntent is called.
		localBroadcast = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {

		// The loader is skipped while SAVING so that a save in progress is not marked cancelled.
		if ( status != PlaylistStatus.SAVING && loader != null && (loader.isStarted() || loader.isRunning()))
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		if ( expander != null && (expander.isStarted() || expander.isRunning()))
			expander.cancel();
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent != null) {
			final String action = intent.getAction();
			Playlist playlist;
			
			if ( "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_82d89dd921.PlaylistManager.action.LOAD".equals(action)) {
			
				// LOADING is written before the filename is checked, so a bad request still passes
				// through LOADING before ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				
				if ( filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAge);
					
					// Cancellation wins over the result: even a playlist that loaded is dropped
					// and reported as CANCELLED_LOADING.
					if ( cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if ( playlist != null) {
						AudioService.playlistLoaded(playlist);
						Intent loaded = new Intent();
						loaded.setAction(ACTION_PREFIX + LOADED_SUFFIX); 
						loaded.addCategory(Intent.CATEGORY_DEFAULT);
						// currentPlaylist is set before the intent is passed on, so code reacting
						// to it can read the playlist through getCurrentPlaylist.
						currentPlaylist = playlist;
						loaded.putExtra(EXTRA_FILENAME, filename);
						loaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						localBroadcast.a(loaded);
					} else {
						Intent notloaded = new Intent();
						notloaded.setAction(ACTION_PREFIX + NOT_LOADED_SUFFIX); 
						notloaded.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the reason left by loadPlaylist, such as STALE, NOT_FOUND or
						// ERROR_LOADING.
						notloaded.putExtra(EXTRA_STATUS, status.name());
						notloaded.putExtra(EXTRA_FILENAME, filename);
						localBroadcast.a(notloaded);
					}
				} else {
					// Reached when the filename is null or empty.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				
			} else if ( "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_82d89dd921.PlaylistManager.action.EXPAND".equals(action)) {
				
				setStatus(PlaylistStatus.EXPANDING);
				// The static playlist is read once, so the id and properties used below all come
				// from the same playlist.
				final Playlist original = currentPlaylist;
				String playlistId = null;
				
				if ( original != null) {
					playlistId = original.id;

					int filesresid = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesresid = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descrsresid = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int typesresid = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// "".equals(null) is false, so a null filename with the flag set still asks
					// for a save, and savePlaylist then reports ERROR_SAVING.
					boolean save = !("".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					// Cancellation is checked once before the expander is built, and again after
					// build.
					if ( cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, original.id);
						playlist = null;
						return;
					} else if ( original != null) {
						final Resources resources = getResources();
						
						if ( resources != null) {
							expander = new Playlist.PlaylistExpander(original.id, original.name);
							
							if ( expander != null) {
								final String[] m_poTrackFiles;
								final String[] m_poTrackTitles;
								final String[] m_poTrackDescriptions;
								final String[] m_poTrackTypes;
								
								m_poTrackFiles = resources.getStringArray(filesresid);
								m_poTrackTitles = resources.getStringArray(titlesresid);
								m_poTrackDescriptions = resources.getStringArray(descrsresid);
								m_poTrackTypes = resources.getStringArray(typesresid);
								
								// Properties, options, settings and extras are taken from the
								// original, so only the tracks differ in the rebuilt playlist.
								expander.properties = original.properties;
								expander.options = original.options;
								expander.settings = original.settings;
								expander.extras = original.extras;
								playlist = expander
										.setTracks(m_poTrackFiles, m_poTrackTitles,
												m_poTrackDescriptions,
												m_poTrackTypes).build();
							} else
								playlist = null;
						} else
							playlist = null;
					} else
						playlist = null;
					// expander.cancel() may be called from onStartCommand while build runs on the
					// worker thread, so this check comes after build.
					if ( expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
					if (playlist != null) { 
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.playlistExpanded(playlist);
						
						if ( playlist != null) {
							Intent expanded = new Intent();
							expanded.setAction(ACTION_PREFIX + EXPANDED_SUFFIX); 
							expanded.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							expanded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							localBroadcast.a(expanded);
						}
						// The save comes after the expanded broadcast. savePlaylist then
						// overwrites EXPANDED with SAVING and then SAVED or ERROR_SAVING.
						if ( save) {
							savePlaylist(playlist, filename);
						}
					} else { 
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// Reached when there is no current playlist to expand; playlistId is still
					// null here.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}

			} else if ( "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_82d89dd921.PlaylistManager.action.SAVE".equals(action)) {
				
				// savePlaylist sets SAVING again, or ERROR_SAVING when the playlist or filename is
				// missing.
				setStatus(PlaylistStatus.SAVING);
				playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
				
			} else if ( "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_82d89dd921.PlaylistManager.action.CANCEL".equals(action)) {			
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if ( intent != null) {
			final String action = intent.getAction();
			
			if ( "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_82d89dd921.PlaylistManager.action.CANCEL".equals(action)) {			
				cancelled = true;
				if ( loader != null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if ( expander != null)
					expander.cancel();
				stopSelf();
			}
		}
		// Every intent, CANCEL included, is passed to super, which queues it for onHandleIntent;
		// the CANCEL branch there does nothing more.
		return super.onStartCommand(intent, flags, startId);
	}
}
