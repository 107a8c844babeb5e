/*
 * Runs playlist load, expand and save jobs one intent at a time on the IntentService worker
 * thread, and reports each outcome through LocalBroadcastManager broadcasts with package-derived
 * names. Every step writes a PlaylistStatus both to a volatile field and to SharedPreferences, so
 * static helpers such as isLoadingOrExpanding can read progress with only a ContextWrapper. A
 * loaded or expanded playlist is handed to AudioService and kept in the static currentPlaylist,
 * which EXPAND and SAVE work from, so a load or setCurrentPlaylist has to come before them. CANCEL
 * is caught in onStartCommand on the calling thread, which flags the service and the running
 * loader or expander before stopping it.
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

/**
 * Contains methods for background processing tasks which involve
 * filesystem operations around loading playlists from files or saving
 * playlists to files.
 * 
 */
public class Audioplayer_1593095999_e1f6ea9bd0_PlaylistManager extends IntentService  {
	/**
	 * Action names are built from the package name, so ACTION_LOAD becomes
	 * "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_e1f6ea9bd0.PlaylistManager.action.LOAD".
	 * Renaming the package changes every action string.
	 */
	private static final String ACTION_PREFIX = 
		 Audioplayer_1593095999_e1f6ea9bd0_PlaylistManager.class.getPackage().getName() + 
		 ".Audioplayer_1593095999_e1f6ea9bd0.PlaylistManager.";

	
	
	/**
	 * Receivers must register for these full strings, such as the package name followed by
	 * ".Audioplayer_1593095999_e1f6ea9bd0.PlaylistManager.broadcast.PLAYLIST_LOADED".
	 */
	public static final String BROADCAST_PREFIX = Audioplayer_1593095999_e1f6ea9bd0_PlaylistManager.class.getPackage().getName() + 
    ".Audioplayer_1593095999_e1f6ea9bd0.PlaylistManager.broadcast.";

	public static final String BROADCAST_PLAYLIST_LOADED 		= BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED 	= BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED 		= BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED			= BROADCAST_PREFIX + "PLAYLIST_SAVED";

	public static final String BROADCAST_ERROR				  	= BROADCAST_PREFIX + "ERROR";

	
	/**
	 * Extra keys drop the class segment that the action names carry. BROADCAST_EXTRA_FILENAME and
	 * EXTRA_FILENAME therefore hold the same string.
	 */
	public static final String BROADCAST_EXTRA_STATUS 			= Audioplayer_1593095999_e1f6ea9bd0_PlaylistManager.class.getPackage().getName() + ".PlaylistManager.extra.STATUS";
	public static final String BROADCAST_EXTRA_FILENAME			= Audioplayer_1593095999_e1f6ea9bd0_PlaylistManager.class.getPackage().getName() + ".PlaylistManager.extra.FILENAME";
	public static final String BROADCAST_EXTRA_PLAYLIST_ID		= Audioplayer_1593095999_e1f6ea9bd0_PlaylistManager.class.getPackage().getName() + ".PlaylistManager.extra.PLAYLIST_ID";
	
	
	public static final String ACTION_LOAD 		= ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND 	= ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE 		= ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL 	= ACTION_PREFIX + "action.CANCEL";
	
	
	
	/**
	 * Names the file to load for LOAD, and the target file for SAVE and for the save after an
	 * expand.
	 */
	public static final String EXTRA_FILENAME  		= Audioplayer_1593095999_e1f6ea9bd0_PlaylistManager.class.getPackage().getName() + ".PlaylistManager.extra.FILENAME";
	
	/**
	 * Maximum playlist age in milliseconds. A value of 0 or less turns the staleness check off,
	 * and a missing extra defaults to one day in onHandleIntent.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS  = Audioplayer_1593095999_e1f6ea9bd0_PlaylistManager.class.getPackage().getName() + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	
	/**
	 * Resource ids of string arrays that EXPAND reads with getStringArray. Each one defaults to 0
	 * when the extra is missing.
	 */
	public static final String EXTRA_FILES_RES_ID 			= Audioplayer_1593095999_e1f6ea9bd0_PlaylistManager.class.getPackage().getName() + ".PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID 	= Audioplayer_1593095999_e1f6ea9bd0_PlaylistManager.class.getPackage().getName() + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TITLES_RES_ID 			= Audioplayer_1593095999_e1f6ea9bd0_PlaylistManager.class.getPackage().getName() + ".PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID 	= Audioplayer_1593095999_e1f6ea9bd0_PlaylistManager.class.getPackage().getName() + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";

	public static final String EXTRA_SAVE_AFTER_EXPANDING 	= Audioplayer_1593095999_e1f6ea9bd0_PlaylistManager.class.getPackage().getName() + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * Name of the SharedPreferences file whose STATUS key holds the name of the last
	 * PlaylistStatus written.
	 */
	protected static final String PREFERENCES = Audioplayer_1593095999_e1f6ea9bd0_PlaylistManager.class.getPackage().getName() + ".Audioplayer_1593095999_e1f6ea9bd0.PlaylistManager";
	protected static final String STATUS = "STATUS";
	

	
	
	/**
	 * Volatile because onStartCommand and onDestroy read and write state on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistStatus  status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by CANCEL in onStartCommand and never cleared in this class.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Static, so the playlist outlives each service instance and stays reachable through
	 * getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist 				currentPlaylist;
	
	/**
	 * The loader created most recently for a load or a save. It is kept so onStartCommand and
	 * onDestroy can mark it CANCELLED while it runs.
	 */
	private volatile 	  	Playlist.PlaylistLoader 	playlistFile;
	private volatile 	  	Playlist.PlaylistExpander 	playlistExpander;


	private LocalBroadcastManager broadcastManager;

	
	
	

	/**
	 * The name is passed to IntentService, which uses it for its worker thread.
	 */
	public Audioplayer_1593095999_e1f6ea9bd0_PlaylistManager() {
		super("Audioplayer_1593095999_e1f6ea9bd0_PlaylistManager");
	}

	
	/**
	 * Builds a LOAD intent whose max age of 0 turns off the staleness check in loadPlaylist.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1593095999_e1f6ea9bd0_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}

	
	/**
	 * Returns null when loading is cancelled, fails, is stale, the file is missing or an
	 * IOException occurs. A cancel leaves the status unchanged; a failure sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		
		playlistFile = new Playlist.PlaylistLoader();
		if (playlistFile == null) {
			return playlist;
		}
		
		try {
			// The clock is read before open, so time spent opening is not counted in the age.
			long now = System.currentTimeMillis();
			playlistFile.open(this, filename);
			
			// A cancelled loader returns null with the status left at LOADING, so onHandleIntent's
			// later cancel check is what sets CANCELLED_LOADING.
			if (playlistFile.isCancelled() || playlistFile.isFailed()) {
				// Loading was cancelled or did not complete.
				if (!playlistFile.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return playlist;
			}
			 
			
			// Example: with maxAgeMillis 86400000 and a timestamp 90000000 ms before now, the age
			// 90000000 exceeds the limit and the result is STALE. A timestamp in the future gives
			// a negative age and is also stale.
			long age = now - playlistFile.timestamp;
			if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
				// Playlist is stale.
				setStatus(PlaylistStatus.STALE);
				return playlist;
			}

			playlist = playlistFile.read(this);
			setStatus(PlaylistStatus.FRESH);  // Either it is fresh or age is not set to be taken into account.
		} catch (FileNotFoundException e) {
			// This catch must come before IOException, because FileNotFoundException is its
			// subclass.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return playlist;
	}

	

	
	
	/**
	 * Returns UNKNOWN when the key is absent. A stored string that is not an enum constant name
	 * makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
		SharedPreferences settings = wrapper.getSharedPreferences(PREFERENCES, 0);
		
		if (settings != null && settings.contains(STATUS)) {
			status = PlaylistStatus.valueOf(settings.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}
			
		return status;
	}


	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	
	/**
	 * Lets other code seed the playlist that later EXPAND and SAVE intents operate on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1593095999_e1f6ea9bd0_PlaylistManager.currentPlaylist = playlist;
	}


	
	/**
	 * A null playlist, a null filename or an empty filename ends at ERROR_SAVING with an error
	 * broadcast. Otherwise the status moves through SAVING to SAVED or ERROR_SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING); 
			broadcastError(filename, null);
			return;
		}

				
		setStatus(PlaylistStatus.SAVING); 
		// Replaces playlistFile with a writer for this playlist. While the status is SAVING,
		// onDestroy leaves it running.
		playlistFile = new Playlist.PlaylistLoader(playlist);
		if (playlistFile == null) {
			return;
		}
		
		try {
			playlistFile.write(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING); 
			broadcastError(filename, null);
		}
	}
	
	
	/**
	 * Writes the field for this instance and the preference for the static readers. Both must
	 * change together, because broadcastError reports the field.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		persistStatus(STATUS, status);
	}
	
	
	private void broadcastPlaylistSaved(String filename) {
	    Intent broadcast = new Intent();
	    broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
	    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	    broadcast.putExtra(BROADCAST_EXTRA_FILENAME, filename);
	    broadcastManager.a(broadcast);
	}
	
	

	/**
	 * commit() writes synchronously, so the new status is stored before the caller goes on to
	 * broadcast.
	 */
	private void persistStatus(String field, PlaylistStatus status) {
		SharedPreferences settings = getSharedPreferences(PREFERENCES, 0);
		
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			
			if (editor != null) {
				editor.putString(field, status.name());
				editor.commit();
			}
		}
		
		return;
	}


	/**
	 * The status extra is read from the current field, so callers set the failure status first.
	 */
	private void broadcastError(String filename, String playlistId) {
	    Intent broadcast = new Intent();
	    broadcast.setAction(BROADCAST_ERROR);
	    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	    
	    broadcast.putExtra(BROADCAST_EXTRA_STATUS, status.name());
	    
	    if (filename != null) {
		    broadcast.putExtra(BROADCAST_EXTRA_FILENAME, filename);
	    }
	    
	    if (playlistId != null) {
		    broadcast.putExtra(BROADCAST_EXTRA_PLAYLIST_ID, playlistId);
	    }
	    
	    broadcastManager.a(broadcast);
	}

	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}


	/**
	 * The persisted value is read, so the answer reflects the last setStatus even when no service
	 * instance exists.
	 */
	static boolean isExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return status == PlaylistStatus.EXPANDING;
	}


	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	
	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}


	
	/**
	 * broadcastManager must be set here, because every broadcast in onHandleIntent uses it.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}



	@Override
	public void onDestroy() {
		// Skipped while SAVING, so destroying the service does not cut a write short.
		if (status != PlaylistStatus.SAVING && playlistFile != null) {
			// A save in progress is not cancelled.
			if (playlistFile.isRunning() || playlistFile.isPending()) {
				playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		
		if (playlistExpander != null) {
			if (playlistExpander.isRunning()  ||  playlistExpander.isPending()) {
				playlistExpander.cancel();
			}
		}

		super.onDestroy();
	}





	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist playlist;
		String filename;

		if (intent == null) {
			return;
		}
		
		
		String action = intent.getAction();
		
		if (ACTION_LOAD.equals(action)) {
			// LOADING is written before the filename is checked, so status readers see activity at
			// once.
			setStatus(PlaylistStatus.LOADING); 
			filename = intent.getStringExtra(EXTRA_FILENAME);
			// Default maximum age is one day.
			long timeout = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
			
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING); 
				broadcastError(filename, null);
				return;
			}
			
			playlist = loadPlaylist(filename, timeout);
			
			// Any of the three signals counts as a cancel, including an expander that is still
			// cancelled from an earlier EXPAND.
			if (cancelled || (playlistFile != null && playlistFile.isCancelled())  ||  (playlistExpander != null && playlistExpander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING); 
				broadcastError(filename, null);
				return;
			}
			
			if (playlist != null) {
				// AudioService gets the playlist before currentPlaylist is replaced and the
				// broadcast goes out.
				AudioService.onPlaylistLoaded(playlist);
				if (playlist != null) {
				    Intent broadcast = new Intent();
				    broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
				    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				    currentPlaylist = playlist;
				    broadcast.putExtra(BROADCAST_EXTRA_FILENAME, filename);
				    broadcast.putExtra(BROADCAST_EXTRA_PLAYLIST_ID, playlist.id);
				    broadcastManager.a(broadcast);
				}
				return;
			} else {
			    Intent broadcast = new Intent();
			    broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
			    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			    // The status tells the receiver why: STALE, NOT_FOUND or ERROR_LOADING.
			    broadcast.putExtra(BROADCAST_EXTRA_STATUS, status.name());
			    broadcast.putExtra(BROADCAST_EXTRA_FILENAME, filename);
			    broadcastManager.a(broadcast);
			}
			return;

		} else if (ACTION_EXPAND.equals(action)) {
			int filesResId, descriptionsResId, titlesResId, trackTypesResId;
			String saveFilename;
			boolean serialize;
			String playlistId = null;
			
			
			setStatus(PlaylistStatus.EXPANDING); 
			playlist = null;

			// currentPlaylist is read once into a local, so a concurrent setCurrentPlaylist cannot
			// change it during the expansion.
			Playlist current = currentPlaylist;
			if (current != null) {
				playlistId = current.id;
				
				// A missing id gives 0, which getStringArray rejects by throwing
				// Resources.NotFoundException.
				filesResId 		= intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				titlesResId 	= intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			
				// If the intent carries a filename and EXTRA_SAVE_AFTER_EXPANDING is set,
				// serialize the playlist after expanding.
				saveFilename = intent.getStringExtra(EXTRA_FILENAME);
				// getStringExtra returns null when the extra is absent, and !"".equals(null) is
				// true. A missing filename with the flag set still reaches savePlaylist, which
				// ends at ERROR_SAVING.
				serialize = !"".equals(saveFilename) 
					&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			
			} else {
				// Not expecting current to be null.
				setStatus(PlaylistStatus.ERROR_EXPANDING); 
				broadcastError(null, null);
				return;
			}
			
			// A cancel that arrived before this point stops the job before any resources are read.
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING); 
				broadcastError(null, current.id);
				return;
			} else if (current != null) {
				Resources res = getResources(); 
				if (res != null) {
					// Stored in the field before expand runs, so onStartCommand and onDestroy can
					// cancel it partway.
					playlistExpander = new Playlist.PlaylistExpander(current.id, current.type);
					if (playlistExpander != null) {
						String[] files 			= res.getStringArray(filesResId);
						String[] titles 		= res.getStringArray(titlesResId);
						String[] descriptions 	= res.getStringArray(descriptionsResId);
						String[] trackTypes 	= res.getStringArray(trackTypesResId);
						
						// Set the expander's fields that are not passed to it via the constructor.
						playlistExpander.author = current.author;
						playlistExpander.category = current.category;
						playlistExpander.authorLink = current.authorLink;
						playlistExpander.link = current.link;
						
						playlist = playlistExpander.expand(files, titles, descriptions, trackTypes).getPlaylist();
					}
				}
			}

			
			// A cancel during expand reports CANCELLED_EXPANDING with the id of the playlist that
			// was being expanded.
			if (playlistExpander != null && playlistExpander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING); 
				broadcastError(null, playlistId);
				return;
			}
			
			if (playlist != null) {
				// EXPANDED is written first, and a following savePlaylist then overwrites it with
				// SAVING, then SAVED or an error status.
				setStatus(PlaylistStatus.EXPANDED); 
				// This receives the expanded playlist. currentPlaylist is replaced with it just
				// below.
				AudioService.onPlaylistExpanded(playlist);
				
				if (playlist != null) {
				    Intent broadcast = new Intent();
				    broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
				    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				    currentPlaylist = playlist;
				    broadcast.putExtra(BROADCAST_EXTRA_PLAYLIST_ID, playlist.id);
				    broadcastManager.a(broadcast);
				}
				
				// The save runs on the same worker thread after the expanded broadcast, so the
				// SAVED broadcast always comes second.
				if (serialize) {
					savePlaylist(playlist, saveFilename);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
		
			return;

		} else if (ACTION_SAVE.equals(action)) {
			// When currentPlaylist is null, savePlaylist turns this SAVING status into
			// ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING); 
			savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));

		} else if (ACTION_CANCEL.equals(action)) {
			// This is handled in onStartCommand()
		}
	}




	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				
				if (playlistFile != null) {
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}

				// stopSelf leads to onDestroy, which cancels any loader or expander that is still
				// running.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}	
}
