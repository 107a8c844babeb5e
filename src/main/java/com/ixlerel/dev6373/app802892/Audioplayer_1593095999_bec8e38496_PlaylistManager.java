/*
 * Runs playlist jobs (load, expand, save) one at a time on the IntentService worker thread and
 * reports each outcome as a local broadcast. Every step records a PlaylistStatus both in the
 * volatile field and in private shared preferences, so the static helpers can read the state
 * without a running service. A load rejects a saved file whose age is outside the allowed window.
 * A fresh load, or the playlist built by an expand, goes to AudioService and becomes the static
 * loadedPlaylist, which later expand and save requests read. A cancel request is handled in
 * onStartCommand on the main thread, so it can flag the loader or expander that the worker thread
 * is using.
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

public class Audioplayer_1593095999_bec8e38496_PlaylistManager extends IntentService {
	public Audioplayer_1593095999_bec8e38496_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audioplayer_1593095999_bec8e38496_PlaylistManager");
	}
	
	/**
	 * Set in onCreate. Every result goes out only through it, so only receivers registered with
	 * LocalBroadcastManager in this process get them.
	 */
	private LocalBroadcastManager broadcastManager;
	/**
	 * Volatile because the worker thread writes it and onDestroy reads it on the main thread.
	 * setStatus keeps it in step with the stored preference.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Holds the current job so the main thread can mark it cancelled. Each load or save replaces
	 * it.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander; 
	/**
	 * Set only by the cancel action and never cleared. It is checked after a load and before an
	 * expand is built.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Static, so it outlives a single service instance. sendPlaylistLoaded, sendPlaylistExpanded
	 * and setLoadedPlaylist write it, and expand and save read it.
	 */
	private static Playlist loadedPlaylist;
	
	private static final String ACTION_PREFIX = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_bec8e38496.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.";
	private static final String IN_ACTION_LOAD =  ACTION_PREFIX + "action.LOAD";
	private static final String IN_ACTION_EXPAND =   ACTION_PREFIX + "action.EXPAND";
	private static final String IN_ACTION_SAVE =  ACTION_PREFIX + "action.SAVE";
	private static final String IN_ACTION_CANCEL =   ACTION_PREFIX + "action.CANCEL";
	
	/**
	 * LOADED carries filename and playlist id, NOT_LOADED carries status and filename, EXPANDED
	 * carries the id, SAVED carries the filename, and ERROR carries the status plus a filename or
	 * id when known.
	 */
	public static final String ACTION_PLAYLIST_LOADED =  ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_NOT_LOADED =  ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_EXPANDED =  ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_SAVED =  ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String ACTION_ERROR =  ACTION_PREFIX + "broadcast.ERROR";
	
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_FILENAME =  EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_PLAYLIST_ID =  EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID =  EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID =  EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID =  EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID =  EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS =  EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	
	private static final String PREFS_NAME = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_bec8e38496.PlaylistManager";
	
	/**
	 * 86,400,000 ms is 24 hours. It is the load age limit when the intent has no max-age extra.
	 */
	private static final long ONE_DAY = 86400000; // 86400 seconds
	
	@Override public void onCreate() {
		super.onCreate();
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override public void onDestroy() {
		// The loader is left alone while saving, so a write in progress is not marked cancelled.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) 
		{
			Playlist.PlaylistLoader.LoaderState ls = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	    	loader.state = ls;
		}	

		if (expander != null && (expander.isRunning() || expander.isPending())) 
		{
	    	expander.cancel();
		}	

		super.onDestroy();
	}
	
	/**
	 * Returns a playlist only when the file loads and is fresh. It returns null on cancel,
	 * failure, staleness or a missing file, with the status set to match, except on cancel.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		
		loader = new Playlist.PlaylistLoader();
		
		if (loader == null) {
			return playlist;
		}
		
		try {
			// The time is taken before loading, so age is measured from the start of the load.
			long nowTimeInMillisecs = System.currentTimeMillis();
			
			loader.load(this, filename);
			
			// A failure sets ERROR_LOADING. For a cancel no status is set here; the caller decides
			// from the cancel flags whether this was a cancel.
			if (loader.isCancelled() || loader.hasFailed()) {
				if (!loader.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return playlist;
			}
			
			// Example: maxAge 86,400,000 with a file saved 90,000,000 ms ago gives 90,000,000 >
			// maxAge, so STALE. A negative age, meaning a saved time in the future, is also stale.
			// A maxAge of 0 or less skips the check.
			long expiredTimeInMillisecs = nowTimeInMillisecs - loader.savedTimeMillis;
		
			if (maxAgeMillisecs > 0 && (expiredTimeInMillisecs < 0 || expiredTimeInMillisecs > maxAgeMillisecs)) {
				setStatus(PlaylistStatus.STALE);
				playlist = null;
			}
			else	
			{
				playlist = loader.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
			}
		} catch (FileNotFoundException e) {
			// This is caught before IOException, its superclass, so a missing file reports
			// NOT_FOUND instead of ERROR_LOADING.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return playlist;
	}

	/**
	 * Needs a non-null playlist and a non-empty filename. If either is missing, or the write
	 * throws, it ends with ERROR_SAVING and an error broadcast whose filename may be null.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);

			// A new loader wraps the playlist to be written. onDestroy will not cancel it because
			// the status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			
			if (loader == null) {
				return;
			}
			
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				// send playlist saved
				sendPlaylistSaved(filename);
				return;
			
			} catch (IOException e) {
				e.printStackTrace();
			}		
		} 
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		sendError(filename, null);
	}
	
	@Override 
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread for every start, before the intent is queued. This lets a cancel
		// reach a job the worker thread is still running.
		if (intent != null) {
			final String action = intent.getAction();
			
			if (IN_ACTION_CANCEL.equals(action)) {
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
		// Every intent, cancel included, is still queued. onHandleIntent has no branch for cancel,
		// so it does nothing there.
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Handles one queued intent at a time on the worker thread. Actions it does not recognise are
	 * ignored.
	 */
	@Override protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			String filename;
			long maxAgeMillisecs;
		
			if (IN_ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, ONE_DAY);
				
				if (filename != null && !"".equals(filename)) {
		        	Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
		        	
		        	// Checked whatever loadPlaylist returned. CANCELLED_LOADING overwrites any
		        	// status set during the load.
		        	if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
		        		setStatus(PlaylistStatus.CANCELLED_LOADING);
		        		sendError(filename, null);
		        		return;
		        	}
					
		        	if (playlist != null) {
		        		// AudioService is told first. sendPlaylistLoaded then also stores the
		        		// playlist as loadedPlaylist.
		        		AudioService.onPlaylistLoaded(playlist);
		        		sendPlaylistLoaded(playlist, filename);
		        	} else {
		        		// The broadcast carries the status left by loadPlaylist (STALE, NOT_FOUND
		        		// or ERROR_LOADING), so receivers can tell why.
		        		sendPlaylistNotLoaded(filename);
		        	}
		        	
					return;
			
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendError(filename, null);
					return;
				}
			}
		
			if (IN_ACTION_EXPAND.equals(action)) {
		        setStatus(PlaylistStatus.EXPANDING);
		        Playlist newPlaylist = null;
		        // Expanding needs a playlist from an earlier load or expand, or from
		        // setLoadedPlaylist.
		        Playlist oldPlaylist = loadedPlaylist;
		        
		        if (oldPlaylist == null) {
		        	setStatus(PlaylistStatus.ERROR_EXPANDING);
		        	sendError(null, null);
		        	return;
		        }
		        
		        // Each id should name a string-array resource. Each one defaults to 0 when its
		        // extra is missing.
		        int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
		        int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
		        int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
		        int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
		        
		        filename = intent.getStringExtra(EXTRA_FILENAME);
		        boolean saveAfterExpanding = false;
		        // Example: a null filename still reads the flag, and savePlaylist later rejects it
		        // with ERROR_SAVING. An empty filename never saves.
		        if (!"".equals(filename)) {
		        	saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
		        }
		        
		        if (cancelled) {
		        	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		        	sendError(null, oldPlaylist.id);
		        	return;
		        } else if (oldPlaylist != null) {
					Resources resources = getResources();
					if (resources != null) 
					{
						expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.title);
						if (expander != null)
						{
							String[] files1 = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypesResId);
							
							// Metadata is copied from the old playlist, while the tracks come from
							// the four resource arrays.
							expander.description = oldPlaylist.description;
							expander.artworkUrl = oldPlaylist.artworkUrl;
							expander.author = oldPlaylist.author;
							expander.category = oldPlaylist.category;
							
							newPlaylist = expander.addTracks(files1, titles, descriptions, trackTypes).build();
						} else {
							newPlaylist = null;
						}
		        	}
				}
				
				// The main thread may have cancelled the expander while tracks were being added or
				// built.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					sendError(null, oldPlaylist.id);
					return;
				}
				
				if (newPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(newPlaylist);
					sendPlaylistExpanded(newPlaylist);
					// The save runs after the EXPANDED broadcast. It sets SAVING and then SAVED or
					// ERROR_SAVING, and sends its own broadcast.
					if (saveAfterExpanding) {
						savePlaylist(newPlaylist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
	        		sendError(null, oldPlaylist.id);
				}
				return;
			}
			
			if (IN_ACTION_SAVE.equals(action)) {
		        setStatus(PlaylistStatus.SAVING);
		        filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever loadedPlaylist holds at this moment. If it is null, the result is
				// ERROR_SAVING.
				savePlaylist(loadedPlaylist, filename);
				return;
			}
		}
	}
	
	private void sendPlaylistLoaded(Playlist playlist, String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Storing the playlist here is what later expand and save intents depend on.
		loadedPlaylist = playlist;
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void sendPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void sendPlaylistExpanded(Playlist playlist) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		loadedPlaylist = playlist;
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void sendPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void sendError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status is always included. The filename and id are added only when non-null.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}
	
	private void saveStatus(String statusName, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString(statusName, status.name());
				// commit writes synchronously on the worker thread, so readStatus sees the new
				// value once this returns.
				ed.commit();
			}
		}	
	}
	
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// The preference survives the service, which is why the static helpers read it rather than
		// the field.
		saveStatus("STATUS", status);
	}
	
	static void setLoadedPlaylist(Playlist loadedPlaylist) {
		Audioplayer_1593095999_bec8e38496_PlaylistManager.loadedPlaylist = loadedPlaylist;
	}
	
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static Intent newLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(IN_ACTION_LOAD, null, context, Audioplayer_1593095999_bec8e38496_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        // A max age of 0 turns off the staleness check, so a saved file of any age loads.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
	
	static PlaylistStatus readStatus(ContextWrapper context) {
    	PlaylistStatus stat = PlaylistStatus.UNKNOWN;
    	SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	// Gives UNKNOWN until setStatus has stored something. Only constant names are ever stored,
    	// so valueOf maps them back.
    	if (prefs	!= null && prefs.contains("STATUS")) {
    		stat = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    	}
    	return stat;
    }
    
    /**
     * Reads the stored status, so callers need only a Context and not the service instance.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
    	PlaylistStatus status = readStatus(context);
    	return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }
    
    static boolean isExpanding(ContextWrapper context) {
    	return (readStatus(context) == PlaylistStatus.EXPANDING);
    }
    
    static boolean isSavingOrExpanding(ContextWrapper context) {
    	PlaylistStatus status = readStatus(context);
    	return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
}
