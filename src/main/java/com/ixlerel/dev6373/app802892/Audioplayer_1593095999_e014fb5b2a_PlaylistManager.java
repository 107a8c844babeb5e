/*
 * Loads, expands and saves playlists on the IntentService worker thread. It records progress as a
 * PlaylistStatus in a volatile field and in private SharedPreferences, so other components can
 * query it through readStatus and the isLoading-style helpers. onHandleIntent dispatches on the
 * action, calls loadPlaylist, expand or savePlaylist, then reports the outcome as an intent
 * carrying the filename, playlist ID or status. The static currentPlaylist holds the last loaded
 * or expanded playlist, which ACTION_EXPAND uses as its template and ACTION_SAVE writes out.
 * Cancels are handled in onStartCommand, which runs on the main thread as soon as the intent
 * arrives, while earlier work is still running.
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

public class Audioplayer_1593095999_e014fb5b2a_PlaylistManager extends IntentService {

	/**
	 * Loader for the current load or save. It is volatile because onStartCommand and onDestroy set
	 * its state to CANCELLED on the main thread while the worker thread is using it.
	 */
	private volatile Playlist.PlaylistLoader fileTask;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set by a cancel intent and never cleared in this class, so any later load or expand handled
	 * by the same service instance is treated as cancelled.
	 */
	private volatile boolean cancelled;
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	/**
	 * Mirrors the last value passed to setStatus; broadcastError and the not-loaded intent copy
	 * its name into EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Static, so it outlives each service instance. It is replaced only after a successful load or
	 * expand, or through setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	
	static final String EXTRA_FILENAME = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME";
	static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_STATUS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS";
	
	private static final String ACTION_LOAD = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_e014fb5b2a.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_e014fb5b2a.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_e014fb5b2a.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_e014fb5b2a.PlaylistManager.action.CANCEL";
	
	static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_e014fb5b2a.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_e014fb5b2a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_e014fb5b2a.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_e014fb5b2a.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_ERROR = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_e014fb5b2a.PlaylistManager.broadcast.ERROR";
	
	/**
	 * Name of the preferences file; the status itself is stored in it under the plain key
	 * "STATUS".
	 */
	private static final String PLAYLIST_MANAGER_PREFERENCES = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_e014fb5b2a.PlaylistManager";
	
	public Audioplayer_1593095999_e014fb5b2a_PlaylistManager() {
		super("Audioplayer_1593095999_e014fb5b2a_PlaylistManager");
	}
	
	/**
	 * A max age of 0 turns off the age check in loadPlaylist; the one-day default in
	 * onHandleIntent applies only when this extra is absent.
	 */
	static Intent createLoadIntent(final Context context, final String playlistFilename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1593095999_e014fb5b2a_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, playlistFilename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}
	
	/**
	 * Returns null when the load is cancelled, fails, is too old or is not found. Every case
	 * except a cancel sets a status here.
	 */
	private Playlist loadPlaylist(final String playlistFilename, final long maxPlaylistAgeInMillisecs) {
		Playlist playlist = null;
		fileTask = new Playlist.PlaylistLoader();
		if (fileTask != null) {
			try {
				// The time is taken before loading, so time spent reading the file does not count
				// toward the playlist's age.
				long currentMillis = System.currentTimeMillis();
				fileTask.load(this, playlistFilename);
				if (!fileTask.isCancelled() && !fileTask.isFailed()) {
					//verifies playlist age requirement
					long playlistAgeMillis = currentMillis - fileTask.timestamp;
					// Example: with a max of 86400000 and a file timestamp 90000000 ms before
					// currentMillis, the age is 90000000 > 86400000, so the result is STALE. A
					// timestamp in the future gives a negative age and is also STALE; a max of 0
					// or less skips the check.
					if ((maxPlaylistAgeInMillisecs > 0) && (playlistAgeMillis < 0 || playlistAgeMillis > maxPlaylistAgeInMillisecs)) {
						setStatus(PlaylistStatus.STALE);
						return playlist;
					}
					
					playlist = fileTask.createPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				} else if (!fileTask.isCancelled()) {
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
	 * Returns UNKNOWN when no status was ever stored; valueOf throws IllegalArgumentException if
	 * the stored string is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES, Context.MODE_PRIVATE);
		if ((prefs != null) && prefs.contains("STATUS")) {
			result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return result;
	}
	
	public static String getKeyPrefix() {
		return PLAYLIST_MANAGER_PREFERENCES + '.';
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Success returns early after SAVED and the saved intent. A null playlist, a null or empty
	 * filename, or an IOException all fall through to ERROR_SAVING and an error intent.
	 */
	private void savePlaylist(final Playlist playlist, final String playlistFilename) {
		if (playlist != null && playlistFilename != null && !"".equals(playlistFilename)) {
			setStatus(PlaylistStatus.SAVING);
			
			fileTask = new Playlist.PlaylistLoader(playlist);
				
			if (fileTask != null) {
				try {
					fileTask.save(this, playlistFilename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(playlistFilename);
					
					return;
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
			
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(playlistFilename, null);
	}
	
	/**
	 * Writes both the field and the preferences, so readStatus in another component sees the new
	 * value once this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus("STATUS", status);
	}
	
	private void broadcastPlaylistSaved(String playlistFilename) {
	    final Intent intent = new Intent();
	    intent.setAction(BROADCAST_PLAYLIST_SAVED);
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra(EXTRA_FILENAME, playlistFilename);
	    broadcastManager.a(intent);
	}

	private void putStatus(final String key, final PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
	        if (edit != null) {
	            edit.putString(key, value.name());
	            // commit writes synchronously, unlike apply, which is what lets setStatus be read
	            // back at once.
	            edit.commit();
	        }
		}
	}
	
	/**
	 * The status extra comes from the field, so callers set the status before calling this;
	 * filename and ID are added only when non-null.
	 */
	private void broadcastError(final String playlistFilename, final String playlistID) {
		final Intent intent = new Intent();
	    intent.setAction(BROADCAST_ERROR);
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra(EXTRA_STATUS, status.name());
	    if (playlistFilename != null) {
	    	intent.putExtra(EXTRA_FILENAME, playlistFilename);
	    }
	    if (playlistID != null) {
	    	intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
	    }
	    broadcastManager.a(intent);
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static boolean isExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		
		return status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoading(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		
		// EXPANDING also counts as loading here.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Set in onCreate, before any intent reaches onHandleIntent, because every outcome intent
		// goes through broadcastManager.
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// A running save is left alone so the file write is not cut off; only a download or load
		// in progress is marked cancelled.
		if (status != PlaylistStatus.SAVING) {
			//cancel the downloading/loading process if downloading/loading is in progress
			if (fileTask != null && (fileTask.isDownloading() || fileTask.isLoading())) {
				fileTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		
		//cancel the expand process if expanding is in progress
		if (expander != null && (expander.isPending() || expander.isExpanding())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
    protected void onHandleIntent(Intent intent) {
       if (intent != null) {
    	   final String action = intent.getAction();
    	   if (ACTION_LOAD.equals(action)) {
    		   // LOADING is stored before the filename is checked, so the status helpers report
    		   // loading at once.
    		   setStatus(PlaylistStatus.LOADING);
    		   
    		   final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
    		   final long maxPlaylistAgeInMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);
    		   if (playlistFilename == null || "".equals(playlistFilename)) {
    		   		setStatus(PlaylistStatus.ERROR_LOADING);
    		   		broadcastError(playlistFilename, null);
    		   }
    		   else {
    			   Playlist playlist = loadPlaylist(playlistFilename, maxPlaylistAgeInMillisecs);
    			   // A cancel can show up in three places: the flag, the loader's state, or the
    			   // expander. Any one of them ends the load as CANCELLED_LOADING.
    			   if (cancelled || (fileTask != null && fileTask.isCancelled()) || (expander != null && expander.isCancelled())) {
    				   setStatus(PlaylistStatus.CANCELLED_LOADING);
    				   broadcastError(playlistFilename, null);
    				   
    				   return;
    			   }
    			   
    			   if (playlist != null) {
    				   // AudioService receives the playlist before currentPlaylist is replaced and
    				   // the loaded intent is sent.
    				   AudioService.onPlaylistLoaded(playlist);
    				   if (playlist != null) {
    					   final Intent broadcast = new Intent();
    				       broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
    				       broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    				       currentPlaylist = playlist;
    				       broadcast.putExtra(EXTRA_FILENAME, playlistFilename);
    				       broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
    					   broadcastManager.a(broadcast);
    				   }
    				   
    				   return;
    			   }
    			   
    			   //playlist is null: the file is too old, missing or invalid
    			   final Intent broadcast = new Intent();
    		       broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
    		       broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    		       // The status here is STALE, NOT_FOUND or ERROR_LOADING, as set by loadPlaylist.
    		       broadcast.putExtra(EXTRA_STATUS, status.name());
    		       broadcast.putExtra(EXTRA_FILENAME, playlistFilename);
    			   broadcastManager.a(broadcast);
    		   }
    	   }
    	   else if (ACTION_EXPAND.equals(action)) {
    		   setStatus(PlaylistStatus.EXPANDING);
    		   
    		   String templatePlaylistID = null;
		   		Playlist expandedPlaylist = null;
		   		String expandedPlaylistID = null;
		   		String expandedPlaylistFilename = null;
		   		// Without a current playlist there is nothing to expand, and the action ends in
		   		// ERROR_EXPANDING with a null playlist ID.
		   		Playlist templatePlaylist = currentPlaylist;
		   		
		   		if (templatePlaylist != null) {
		   			templatePlaylistID = templatePlaylist.id;
		   			
		   			// Each ID defaults to 0 when the extra is missing, and expand passes it
		   			// straight to getStringArray.
		   			int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
		   			int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
		   			int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
		   			int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
		   			expandedPlaylistFilename = intent.getStringExtra(EXTRA_FILENAME);
		   			boolean savePlaylist = false;
		   			// A null filename passes this check, and savePlaylist then rejects it with
		   			// ERROR_SAVING.
		   			if (!"".equals(expandedPlaylistFilename)) {
		   				savePlaylist = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
		   			}
		   			
		   			expandedPlaylist = expand(templatePlaylist, filesResId, titlesResId, descriptionsResId, trackTypesResId);
		   			// expand has already reported a cancel that came before expanding.
		   			if (status == PlaylistStatus.CANCELLED_EXPANDING) {
		   				return;
		   			}
		   			// Catches a cancel that arrived while expanding was already under way.
		   			if (expander != null && expander.isCancelled()) {
		   				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		   				broadcastError(null, templatePlaylistID);
		   				
		   				return;
		   			}
		   			
				   	if (expandedPlaylist != null) {
				   		setStatus(PlaylistStatus.EXPANDED);
						// Receives the expanded playlist, before it replaces the template.
						AudioService.onPlaylistExpanded(expandedPlaylist);
					    if (expandedPlaylist != null) {
					    	final Intent broadcast = new Intent();
						    broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
						    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						    currentPlaylist = expandedPlaylist;
						    expandedPlaylistID = expandedPlaylist.id;
						    broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylistID);
						    broadcastManager.a(broadcast);
					    }
					    
					    // Saving runs after the expanded intent. savePlaylist then stores SAVING
					    // and then SAVED or ERROR_SAVING, replacing EXPANDED as the stored status.
					    if (savePlaylist) {
					    	savePlaylist(expandedPlaylist, expandedPlaylistFilename);
						}
					    
					    return;
				   	}
		   		}
		   		
		   		// Reached when there is no template or expand returned null.
		   		setStatus(PlaylistStatus.ERROR_EXPANDING);
		   		broadcastError(null, templatePlaylistID);
    	   }
    	   else if (ACTION_SAVE.equals(action)) {
    		   setStatus(PlaylistStatus.SAVING);
    		   // Saves whatever currentPlaylist holds; a null playlist ends in ERROR_SAVING.
    		   savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
    	   }
    	   else if (ACTION_CANCEL.equals(action)) {
    		   //the cancel action is handled in onStartCommand()
    	   }
       }
    }
	
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// Because the cancel is handled here rather than in the queue, it reaches the task that is
		// running instead of waiting behind it.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			
			//cancel the loading/saving task
			if (fileTask != null) {
				fileTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			
			//cancel the expand process
			if (expander != null) {
				expander.cancel();
			}
			
			stopSelf();
		}
	      
	    // The cancel intent is still passed to super and queued, and onHandleIntent does nothing
	    // with it.
	    return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Builds a new playlist from four parallel string arrays read from resources by ID, carrying
	 * over the template's ID, title, description, image URL, author and link. It returns null when
	 * cancelled.
	 */
	private Playlist expand(final Playlist templatePlaylist, final int filesResId, final int titlesResId, final int descriptionsResId, final int trackTypesResId) {
		Playlist playlist = null;
		if (cancelled) {
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, templatePlaylist.id);
		}
		else if (templatePlaylist != null) {
			Resources resources = getResources();
			if (resources != null) {
				// Kept in a field so onStartCommand and onDestroy can cancel it while addTracks or
				// build is running.
				expander = new Playlist.PlaylistExpander(templatePlaylist.id, templatePlaylist.title);
				if (expander != null) {
					String[] files = resources.getStringArray(filesResId);
					String[] titles = resources.getStringArray(titlesResId);
					String[] descriptions = resources.getStringArray(descriptionsResId);
					String[] trackTypes = resources.getStringArray(trackTypesResId);
					//the expanded playlist takes over the template's settings
					expander.description = templatePlaylist.description;
					expander.imageUrl = templatePlaylist.imageUrl;
					expander.author = templatePlaylist.author;
					expander.link = templatePlaylist.link;
					playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
				}
			}
		}
		
		return playlist;
	}
}
