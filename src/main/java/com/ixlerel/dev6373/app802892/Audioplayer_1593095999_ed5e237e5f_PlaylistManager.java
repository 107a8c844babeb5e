/*
 * Runs playlist load, expand and save requests one at a time on a background worker thread and
 * reports each outcome through local broadcasts. Each request sets a PlaylistStatus that is kept
 * both in a field and in private shared preferences, so other components can poll it through the
 * static helpers without binding to the service. A loaded or expanded playlist is stored in a
 * static slot just before its broadcast goes out, and expand and save requests work on whatever
 * playlist that slot holds. Cancel requests skip the worker queue: they are caught on the main
 * thread, mark the running loader and expander cancelled, and stop the service.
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

public class Audioplayer_1593095999_ed5e237e5f_PlaylistManager extends IntentService
{
	/**
	 * Set when a CANCEL intent arrives and never reset here, so it lasts for the life of this
	 * service instance; it is written on the main thread and read on the worker thread, hence
	 * volatile.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the last status passed to setStatus; onDestroy, onHandleIntent and the
	 * broadcasts read this field, while other components read the persisted copy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN; 
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Loader of the current load or save, kept in a field so onStartCommand and onDestroy can mark
	 * it cancelled from the main thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private static Playlist sharedPlaylist;  // a shared in-memory cache of the last loaded/expanded playlist object

	public Audioplayer_1593095999_ed5e237e5f_PlaylistManager()
	{
		super("Audioplayer_1593095999_ed5e237e5f_PlaylistManager");
	}
	
	/**
	 * Builds a LOAD request for the given file; the zero max age makes the file acceptable however
	 * old it is, unlike an intent without that extra, which onHandleIntent treats as one day.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(
				"com.ixlerel.dev6373.app802892.Audioplayer_1593095999_ed5e237e5f.PlaylistManager.action.LOAD", null,
				context, Audioplayer_1593095999_ed5e237e5f_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L); // a max age of 0 disables the age check
		return intent;
	}

	public static String getActionPrefix()
	{
		return "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_ed5e237e5f.PlaylistManager.";
	}

	/**
	 * Reads the status persisted by writeStatus, returning UNKNOWN when nothing has been stored
	 * yet.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = wrapper.getSharedPreferences("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_ed5e237e5f.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null)
		{
			// Same preferences file and STATUS key that writeStatus uses; a stored value that
			// names no PlaylistStatus constant makes valueOf throw IllegalArgumentException.
			if (settings.contains("STATUS"))
				status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static boolean isLoadingOrExpanding(ContextWrapper wrapper)
	{
		PlaylistStatus status = readStatus(wrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper wrapper)
	{
		PlaylistStatus status = readStatus(wrapper);
		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper wrapper)
	{
		PlaylistStatus status = readStatus(wrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	static Playlist getCurrentPlaylist() {
		return sharedPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		sharedPlaylist = playlist;
	}

	/**
	 * Returns the playlist only when the load succeeds and passes the age check. Otherwise it
	 * returns null with status STALE, NOT_FOUND, ERROR_LOADING or CANCELLED_LOADING.
	 */
	private Playlist loadPlaylist(String path, long maxage)
	{
		Playlist playlist = null;
		// The new loader is stored in the field before loading so that a cancel arriving during
		// load() can reach it.
		this.loader = new Playlist.PlaylistLoader();
		if (this.loader != null)
		{
			try 
			{
				// The clock is read before loading, so the file's age is measured from the moment
				// the load started.
				long now = System.currentTimeMillis();
				this.loader.load(this, path);
				if (this.loader.isCancelled() ||
					this.loader.hasError())
				{
					/**
					 * cancelled or failed: nothing to return
					 */
					setStatus(this.loader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
				}
				else
				{
					// Age example: now 10,000 ms and a file timestamp of 4,000 ms give 6,000; with
					// maxage 5,000 the result is STALE, and with maxage 0 the check is skipped and
					// the playlist is returned.
					long m_filedate = (now - this.loader.timestamp);
					if (maxage > 0 &&
							(m_filedate < 0 ||      // file time lies in the future
							m_filedate > maxage)) // file is older than maxage
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = this.loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
					}
				}
			} 
			catch (FileNotFoundException e) 
			{
				// A missing file gets its own NOT_FOUND status instead of ERROR_LOADING, so
				// broadcastNotLoaded can pass that distinction on.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) 
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Writes the playlist to the path and broadcasts PLAYLIST_SAVED; a null playlist, a null or
	 * empty path, or an IOException all end in ERROR_SAVING and an error broadcast carrying the
	 * path.
	 */
	private void savePlaylist(Playlist playlist, String path)
	{
		if (playlist != null && 
				path != null &&
				!"".equals(path))
		{
			setStatus(PlaylistStatus.SAVING);
	    	this.loader = new Playlist.PlaylistLoader(playlist);
	    	if (this.loader != null)
	    	{
	    		try 
	    		{
					this.loader.save(this, path);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(path);
			    	// Returning here keeps a successful save from falling through to the error
			    	// status below.
			    	return;
	    		} 
	    		catch (IOException e) 
	    		{
					e.printStackTrace();
				}
	    	}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(path, null); 
	}

	/**
	 * Builds a new playlist from four parallel string arrays in resources, keeping the id, title,
	 * source, category, format and extras of the given one. Returns null when a cancel came first,
	 * after reporting CANCELLED_EXPANDING itself, or when resources are unavailable, reporting
	 * nothing and leaving the caller to report ERROR_EXPANDING.
	 */
	private Playlist expandPlaylist(Playlist playlist, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId)
	{
		Playlist expandedPlaylist = null;
		if (this.cancelled)
		{
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, playlist.id); 
    		return null;
		}
		Resources resources = getResources();
		if (resources == null)
		{
			return null;
		}
		// Stored in the field before expanding so that onStartCommand can cancel it while expand
		// runs.
		this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
		if (this.expander != null)
		{
			String[] files = resources.getStringArray(filesResId);
			String[] titles = resources.getStringArray(titlesResId);
			String[] descriptions = resources.getStringArray(descriptionsResId);
			String[] trackTypes = resources.getStringArray(trackTypesResId);

			Playlist.PlaylistExpander expander = this.expander;
			expander.source = playlist.source;
			expander.category = playlist.category;
			expander.format = playlist.format;
			expander.extras = playlist.extras;

			expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).getResult();
		}
		return expandedPlaylist;
	}

	@Override 
	public void onCreate() 
	{
		super.onCreate();
		// Every broadcast method uses this manager, so it must be set before any intent is
		// handled.
		this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// a running save is left to finish
		if (this.status != PlaylistStatus.SAVING &&
				this.loader != null && 
				(this.loader.isRunning() || this.loader.isPending()))
		{
			this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (this.expander != null && 
				(this.expander.isRunning() || this.expander.isPending()))
		{
			this.expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the IntentService worker thread, one queued intent at a time, so a load, expand or
	 * save never overlaps another.
	 */
	@Override
	protected void onHandleIntent(Intent intent) 
	{
    	if (intent != null)
    	{
      		final String action = intent.getAction();
      		if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_ed5e237e5f.PlaylistManager.action.LOAD".equals(action)) 
      		{
            	// Status becomes LOADING before the filename is checked, so a poller sees the
            	// request as busy from the start.
            	setStatus(PlaylistStatus.LOADING);
    			String filename = intent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME");
    			// An intent without this extra gets a one-day limit (86400000 ms);
    			// createLoadIntent always sets 0 instead.
    			long maxage = intent.getLongExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
    			if (filename == null || "".equals(filename))
    			{
                	setStatus(PlaylistStatus.ERROR_LOADING);
    				broadcastError(filename, null);
    				return;
    			}
    			Playlist playlist = loadPlaylist(filename, maxage);
    			// Results are reported only if no cancel came in while loading; otherwise any
    			// loaded playlist is dropped and the status becomes CANCELLED_LOADING.
    			if (this.cancelled == false &&
						(this.loader == null || this.loader.isCancelled() == false) && 
						(this.expander == null || this.expander.isCancelled() == false))
    			{
					if (playlist != null)
					{
						AudioService.onPlaylistLoaded(playlist);
						broadcastLoaded(filename, playlist); 
					}
					else 
					{
						// The status carried by this broadcast is the one loadPlaylist set: STALE,
						// NOT_FOUND or ERROR_LOADING.
						broadcastNotLoaded(filename); 
					}
    			}
    			else
    			{
                	setStatus(PlaylistStatus.CANCELLED_LOADING);
    				broadcastError(filename, null);
    			}
    		} 
      		else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_ed5e237e5f.PlaylistManager.action.EXPAND".equals(action)) 
      		{
            	setStatus(PlaylistStatus.EXPANDING);
      			// Expansion works on the playlist in the static slot, which an earlier load or
      			// expand must have filled.
      			Playlist playlist = getCurrentPlaylist();
      			if (playlist == null)
      			{
                	setStatus(PlaylistStatus.ERROR_EXPANDING);
      				broadcastError(null, null);
    				return;
      			}
    			String playlistId = playlist.id;
    			// Each resource id defaults to 0 when its extra is absent.
    			int filesResId = intent.getIntExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID", 0);
    			int titlesResId = intent.getIntExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID", 0);
    			int descriptionsResId = intent.getIntExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
    			int trackTypesResId = intent.getIntExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
    			String filename = intent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME");
    			// Saving after expanding needs both the flag and a filename that is not empty; a
    			// null filename passes this test and is then rejected inside savePlaylist.
    			boolean saveAfterExpanding = !"".equals(filename) && 
    					intent.getBooleanExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
    			Playlist expandedPlaylist = expandPlaylist(playlist, filesResId, titlesResId, descriptionsResId, trackTypesResId);
    			if (this.status == PlaylistStatus.CANCELLED_EXPANDING)
    			{
    				// expandPlaylist has already reported a cancel that came before expanding
    				return;
    			}
    			if (this.expander != null &&
    					this.expander.isCancelled())
    			{
                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    				broadcastError(null, playlistId);
    				return;
    			}
    			if (expandedPlaylist != null)
    			{
    				// Status, service callback and broadcast all happen before the optional save,
    				// so listeners see EXPANDED first and then SAVING followed by SAVED or
    				// ERROR_SAVING.
    				setStatus(PlaylistStatus.EXPANDED);
    				AudioService.onPlaylistExpanded(expandedPlaylist);
    				broadcastExpanded(expandedPlaylist); 
    				if (saveAfterExpanding)
    				{
                		// savePlaylist posts its own broadcast
                		savePlaylist(expandedPlaylist, filename);
    				}
    			}
    			else if (this.status != PlaylistStatus.CANCELLED_EXPANDING)
    			{
    				setStatus(PlaylistStatus.ERROR_EXPANDING);
    				broadcastError(null, playlistId); 
    			}
    		} 
      		else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_ed5e237e5f.PlaylistManager.action.SAVE".equals(action)) 
      		{
            	// Saves the playlist in the static slot; savePlaylist sets SAVING again and
            	// handles a missing playlist or filename.
            	setStatus(PlaylistStatus.SAVING);
      			Playlist playlist = getCurrentPlaylist();
    			String filename = intent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME");
    			savePlaylist(playlist, filename);
    		} 
      		else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_ed5e237e5f.PlaylistManager.action.CANCEL".equals(action)) 
      		{
      			// cancelling is handled in onStartCommand
      		}
    	}
	}

	/**
	 * Runs on the main thread before the intent is queued, so a CANCEL takes effect at once
	 * instead of waiting behind the running request.
	 */
	@Override
    public int onStartCommand(Intent intent, int flags, int startId)
	{
    	if (intent != null)
    	{
      		if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_ed5e237e5f.PlaylistManager.action.CANCEL".equals(intent.getAction())) 
      		{
      			this.cancelled = true;
      			// the flag alone does not stop a load or expansion that is already running
      			if (this.loader != null)
      			{
      				this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      			}
      			if (this.expander != null)
      			{
					this.expander.cancel();
      			}
      			stopSelf(); 
      		}
    	}
        // Every intent, CANCEL included, is still passed on and queued; onHandleIntent does
        // nothing with CANCEL.
        return super.onStartCommand(intent, flags, startId);
	}

	private void broadcastLoaded(String filename, Playlist playlist) 
	{
		Intent intent = new Intent();
	    intent.setAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_ed5e237e5f.PlaylistManager.broadcast.PLAYLIST_LOADED");
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The static slot is updated before sending, so a receiver calling getCurrentPlaylist gets
		// this playlist.
		setCurrentPlaylist(playlist);
	    intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", filename);
	    intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
	    this.localBroadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastSaved(String filename) 
	{
	    Intent intent = new Intent();
	    intent.setAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_ed5e237e5f.PlaylistManager.broadcast.PLAYLIST_SAVED");
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", filename);
	    this.localBroadcastManager.sendBroadcast(intent);
	}

	private void broadcastNotLoaded(String filename) 
	{
	    Intent intent = new Intent();
	    intent.setAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_ed5e237e5f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS", this.status.name());
	    intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", filename);
	    this.localBroadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastExpanded(Playlist expandedPlaylist) 
	{
	    Intent intent = new Intent();
	    intent.setAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_ed5e237e5f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
		setCurrentPlaylist(expandedPlaylist);
	    intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
	    this.localBroadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Filename and playlist id are added only when non-null, so receivers must allow for either
	 * extra being missing; STATUS is always present.
	 */
	private void broadcastError(String filename, String playlistId) 
	{
	    Intent intent = new Intent();
	    intent.setAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_ed5e237e5f.PlaylistManager.broadcast.ERROR");
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS", this.status.name());
	    if (filename != null)
	    {
	    	intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", filename);
	    }

	    if (playlistId != null)
	    {
	    	intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID", playlistId);
	    }

	    this.localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Every status change goes through here, which keeps the field and the persisted copy equal.
	 */
	private void setStatus(PlaylistStatus value) 
	{
		this.status = value;
		writeStatus("STATUS", value);
	}

	private void writeStatus(String key, PlaylistStatus value)
	{
    	SharedPreferences settings = getSharedPreferences("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_ed5e237e5f.PlaylistManager", Context.MODE_PRIVATE);
    	if (settings != null) 
    	{
    		SharedPreferences.Editor editor = settings.edit(); 
    		if (editor != null)
    		{
                editor.putString(key, value.name());
                // commit() writes synchronously, so the new status is stored before the worker
                // moves on and readStatus callers see it.
                editor.commit();
    		}
    	}
	}
}
