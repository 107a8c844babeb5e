/*
 * Runs playlist loading, expanding and saving as queued background jobs, and reports each result
 * to in-app receivers as a broadcast. Load, expand and save intents are handled one at a time in
 * onHandleIntent. Cancel intents are acted on at once in onStartCommand, which sets shared
 * volatile flags that the worker thread checks. Every status change is written to private
 * SharedPreferences, so other components can poll it through readStatus and the is* helpers. The
 * last loaded or expanded playlist is kept in a static field. The expand and save actions read
 * that field, so a playlist must be loaded or set before either is used.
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

public class Audioplayer_1593095999_38093663ad_PlaylistManager extends IntentService {
    // Intent Actions
    public static final String 
            ACTION_BASE           = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_38093663ad" + ".PlaylistManager.",
            ACTION_LOAD           = ACTION_BASE + "action.LOAD",
            ACTION_EXPAND         = ACTION_BASE + "action.EXPAND",
            ACTION_SAVE           = ACTION_BASE + "action.SAVE",
            ACTION_CANCEL         = ACTION_BASE + "action.CANCEL",
            BROADCAST_BASE        = ACTION_BASE + "broadcast.";

    /**
     * Returns ACTION_BASE, which differs from the PLAYLIST_MANAGER_PREFS name that the status
     * preferences are actually stored under.
     */
    public static String getPreferencesPrefix() {
		return ACTION_BASE;
	}
    
    // Intent Filename constants
    private static final String
    	FILENAME_PREFIX = "com.ixlerel.dev6373.app802892" + ".PlaylistManager.";
    /**
     * Built on FILENAME_PREFIX rather than ACTION_BASE, so it shares its prefix with the
     * EXTRA_BASE keys and not with the action strings.
     */
    public static final String EXTRA_FILENAME = FILENAME_PREFIX + "extra.FILENAME";
    
    // Handler broadcasts
    public static final String
        BROADCAST_PLAYLIST_LOADED       = BROADCAST_BASE + "PLAYLIST_LOADED",
        BROADCAST_PLAYLIST_NOT_LOADED   = BROADCAST_BASE + "PLAYLIST_NOT_LOADED",
        BROADCAST_PLAYLIST_SAVED        = BROADCAST_BASE + "PLAYLIST_SAVED",
        BROADCAST_PLAYLIST_EXPANDED     = BROADCAST_BASE + "PLAYLIST_EXPANDED",
        BROADCAST_ERROR                 = BROADCAST_BASE + "ERROR";

    // Extras
    public static final String          
    	EXTRA_BASE               = "com.ixlerel.dev6373.app802892" + ".PlaylistManager." + "extra.",
        EXTRA_STATUS             = EXTRA_BASE + "STATUS",
        EXTRA_MAX_AGE_MILLISECS  = EXTRA_BASE + "MAX_AGE_MILLISECS",
        EXTRA_PLAYLIST_ID        = EXTRA_BASE + "PLAYLIST_ID",
        EXTRA_FILES_RES_ID       = EXTRA_BASE + "FILES_RES_ID",
        EXTRA_TITLES_RES_ID      = EXTRA_BASE + "TITLES_RES_ID",
        EXTRA_DESCRIPTIONS_RES_ID  = EXTRA_BASE + "DESCRIPTIONS_RES_ID",
        EXTRA_TRACK_TYPES_RES_ID   = EXTRA_BASE + "TRACK_TYPES_RES_ID",
        EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE + "SAVE_AFTER_EXPANDING";
    
    // Constants
    private static final String PLAYLIST_MANAGER_PREFS = 
            "com.ixlerel.dev6373.app802892" + ".Audioplayer_1593095999_38093663ad" + ".PlaylistManager";
    /**
     * Key under which saveStatus stores the enum name; readStatus reads the same key back.
     */
    private static final String PREF_STATUS = "STATUS"; 
    
    // Local Broadcasts
    private LocalBroadcastManager broadcastManager;
    
	// Constructor
	public Audioplayer_1593095999_38093663ad_PlaylistManager() {
    	super("Audioplayer_1593095999_38093663ad_PlaylistManager");
    }
	
    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, because that check runs only
     * for values above zero. A load intent without this extra gets the one-day default from
     * onHandleIntent instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, 
        							null, context, 
        							Audioplayer_1593095999_38093663ad_PlaylistManager.class);
        intent.putExtra(Audioplayer_1593095999_38093663ad_PlaylistManager.EXTRA_FILENAME, 
        				filename);
        intent.putExtra(Audioplayer_1593095999_38093663ad_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 
        				0L);
        return intent;
    }
    
    /**
     * Falls back to UNKNOWN when the preferences or the key are absent. saveStatus stores
     * status.name(), so the stored string matches an enum constant for valueOf.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        
        SharedPreferences pref = context.getSharedPreferences(PLAYLIST_MANAGER_PREFS, 
                Context.MODE_PRIVATE);
        
        if (pref != null && pref.contains(PREF_STATUS))
            status = PlaylistStatus.valueOf(pref.getString(PREF_STATUS, 
                    PlaylistStatus.UNKNOWN.name()));
        
        return status;
    }

    /**
     * EXPANDING also counts as loading.
     */
    static boolean isLoading(ContextWrapper context) {
    	PlaylistStatus status = readStatus(context);
    	return (status == PlaylistStatus.LOADING 
    				|| status == PlaylistStatus.EXPANDING);
    }
    
    static boolean isExpanding(ContextWrapper context) {
    	PlaylistStatus status = readStatus(context);
    	return (status == PlaylistStatus.EXPANDING);
    }
    
    /**
     * EXPANDING also counts as saving, so a caller sees true for the whole expansion.
     */
    static boolean isSaving(ContextWrapper context) {
    	PlaylistStatus status = readStatus(context);
    	return (status == PlaylistStatus.SAVING
    				|| status == PlaylistStatus.EXPANDING);
    }
    
    /**
     * In-memory copy of the last status. broadcastError and the NOT_LOADED broadcast send it, and
     * onDestroy reads it on the main thread. It is volatile because the worker thread writes it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    
    /**
     * Static, so it outlives any one service instance and is shared with callers of
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    
    /**
     * These three fields are written by onStartCommand and onDestroy on the main thread while
     * onHandleIntent reads them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;
    
    /**
     * Blocks while the loader reads the file. It returns the playlist and sets FRESH, or it
     * returns null and sets a status saying why: NOT_FOUND, STALE or ERROR_LOADING. A cancelled
     * load returns null without changing the status, so the caller can report it as cancelled.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                long now = System.currentTimeMillis();
                
                // load the playlist from disk per filename
                loader.load(this, filename);
                if (loader.isCancelled() || loader.hasFailed()) {
                    if (!loader.isCancelled())
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    return null;
                }
                
                // age of the stored playlist
                long timeDiff = now - loader.timestamp;
                
                // if maxAgeMillis is provided, and this playlist is too old,
                // reject it...
                if (maxAgeMillis > 0) 
                    if (timeDiff < 0 || timeDiff > maxAgeMillis) {
                        setStatus(PlaylistStatus.STALE);
                        return null;
                    }
                
                Playlist list = loader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                
                return list;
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
     * A null or empty filename, or a missing playlist, ends with ERROR_SAVING and an error
     * broadcast before anything is written.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null
                || filename == null
                || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        
        setStatus(PlaylistStatus.SAVING);
        
        // Reuses the loader field, so a cancel or onDestroy during the save reaches this loader.
        // onDestroy leaves it alone while the status is SAVING.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null)
            return;

        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }
    
    /**
     * Must run before broadcastError or any status broadcast, because those read this.status.
     */
    private void setStatus(PlaylistStatus status) {
    	this.status = status;
    	saveStatus(PREF_STATUS, status);
    }
    
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences pref = getSharedPreferences(PLAYLIST_MANAGER_PREFS, 
                Context.MODE_PRIVATE);
        if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so a readStatus call made right after this returns
                // sees the new value.
                editor.commit();
            }
        }
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.a(intent);
    }
    
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Tells receivers which step failed, for example ERROR_SAVING or CANCELLED_EXPANDING.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.a(intent);
    }
    
    // Overrides
    @Override
    public void onCreate() {
    	super.onCreate();
    	
    	broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
    	// cancel any pending loads/expansions, but never a save in progress
        if (status != PlaylistStatus.SAVING) {
            // The loader is stopped by setting its state directly, while the expander is stopped
            // through its own cancel method.
            if (loader != null) 
                if (loader.isPending() || loader.isRunning()) 
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        
        if (expander != null)
            if (expander.isPending() || expander.isRunning())
                expander.cancel();
        
    	super.onDestroy();
    }
    
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		
		String action = intent.getAction();
		
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);

			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// The default is 1000 × 60 × 60 × 24 = 86,400,000 ms, so a stored playlist older than
			// one day is rejected.
			long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
					1000L 				// ms
						* 60L 			// secs
						* 60L 			// mins
						* 24L 			// hours
			);

			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			
			// block here until playlist has been loaded.. or failed.. it's ok
			// to do this because we are in a background IntentService, not
			// the main UI thread (Activity)
			Playlist playlist = loadPlaylist(filename, maxAgeMillis);

			// Runs after loadPlaylist returns, so a load that was cancelled mid-way is reported as
			// CANCELLED_LOADING rather than NOT_LOADED.
			if (cancelled || (loader != null && loader.isCancelled()) 
			        || (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}

			if (playlist == null) {
				Intent bintent = new Intent();
				bintent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				bintent.addCategory(Intent.CATEGORY_DEFAULT);
				// Carries the reason set by loadPlaylist: STALE, NOT_FOUND or ERROR_LOADING.
				bintent.putExtra(EXTRA_STATUS, status.name());
				bintent.putExtra(EXTRA_FILENAME, filename);
				
				broadcastManager.a(bintent);
			} else {
				// Send the loaded playlist to anything interested...
				if (playlist != null) {
					// AudioService hears of the playlist after the cancel check and before
					// PLAYLIST_LOADED is broadcast.
					AudioService.onPlaylistLoaded(playlist);
					Intent bintent = new Intent();
					bintent.setAction(BROADCAST_PLAYLIST_LOADED);
					bintent.addCategory(Intent.CATEGORY_DEFAULT);
					// The shared playlist is replaced before the broadcast goes out, so a receiver
					// that calls getCurrentPlaylist gets the new one.
					setCurrentPlaylist(playlist);
					bintent.putExtra(EXTRA_FILENAME, filename);
					bintent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					
					broadcastManager.a(bintent);
				}
				
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);

			Playlist playlist = currentPlaylist;
			if (playlist != null) {
			    String playlistId = playlist.id;
			    
				// Each id defaults to 0 when its extra is absent. The four arrays are passed to
				// addTracks together.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Needs a non-empty filename and the flag set to true. savePlaylist still rejects
				// a null filename itself.
				boolean saveAfterExpanding = 
						!"".equals(filename)
						&& intent.getBooleanExtra( EXTRA_SAVE_AFTER_EXPANDING, false)
					;
				
				Playlist _playlist = null;
				
				// Sanity checks
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				} else {
					// Load & instantiate string arrays from resource ids
					String[] files, titles, 
								descriptions = null, 
								mimeTypes = null;
					
					// Build the expanded playlist from the resource arrays
					if (playlist != null) {
						Resources res = getResources();
						if (res != null) {
							expander = new Playlist.PlaylistExpander(
									playlist.id,
									playlist.name
								);
							if (expander != null) {
								files = res.getStringArray(filesResId);
								titles = res.getStringArray(titlesResId);
								descriptions = res.getStringArray(descriptionsResId);
								mimeTypes = res.getStringArray(trackTypesResId);

								// The expanded playlist keeps the current one's id, name,
								// description, images and protection flag. Only the tracks come
								// from the resource arrays.
								expander.description = playlist.description;
								expander.thumbnailUrl = playlist.thumbnailUrl;
								expander.largeImageUrl = playlist.largeImageUrl;
								expander.isProtected = playlist.isProtected;
								
								_playlist = expander.addTracks(files, titles, descriptions, mimeTypes).build();
							}
						}
					}
				}

				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				
				if (_playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);

					AudioService.onPlaylistExpanded(_playlist);

					if (_playlist != null) {
						Intent bintent = new Intent();
						bintent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						bintent.addCategory(Intent.CATEGORY_DEFAULT);
						// The expanded playlist replaces the shared one before the broadcast, and
						// before any save.
						setCurrentPlaylist(_playlist);
						bintent.putExtra(EXTRA_PLAYLIST_ID, _playlist.id);
						
						broadcastManager.a(bintent);
					}
					
					// Saving happens only after a successful expansion, and it moves the status on
					// from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
					if (saveAfterExpanding) {
						// save the new (expanded) playlist to disk
						savePlaylist(_playlist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else {
				// There is no current playlist to expand, so neither a filename nor an id can be
				// reported.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
		} else if (ACTION_SAVE.equals(action)) {
			// save the current playlist to disk
			setStatus(PlaylistStatus.SAVING);
			// savePlaylist sets SAVING again, unless it rejects its arguments and sets
			// ERROR_SAVING instead.
			savePlaylist(currentPlaylist,
					intent.getStringExtra(EXTRA_FILENAME));
		} else if (ACTION_CANCEL.equals(action)) {
			// handled in onStartCommand
		}
	}
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            
            // Cancel is handled here because onStartCommand runs on the main thread as soon as the
            // intent arrives. Otherwise the cancel would wait in the queue behind the job it is
            // meant to stop.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                
                if (loader != null) 
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                
                if (expander != null)
                    expander.cancel();
                
                stopSelf();
            }
        }
        
        // The super call also queues the cancel intent, and onHandleIntent later passes over it
        // without doing anything.
        return super.onStartCommand(intent, flags, startId);
    }
}
