/*
 * Runs playlist load, save and expand requests one at a time on the IntentService worker thread
 * and reports each outcome as an intent passed to broadcastManager.a. onHandleIntent dispatches on
 * the action: LOAD reads a file through Playlist.PlaylistLoader and checks its age, SAVE writes
 * currentPlaylist through a loader, and EXPAND builds a larger playlist from four string-array
 * resources with Playlist.PlaylistExpander and can then save it. setStatus records progress both
 * in a volatile field and in private SharedPreferences, so the static helpers can read it from
 * other components. CANCEL is caught in onStartCommand on the main thread and flags the running
 * loader or expander.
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

public class Audioplayer_1593095999_5d8a1b8271_PlaylistManager extends IntentService
{
	/**
	 * Shared by all callers: SAVE writes it and EXPAND starts from it. It is replaced just before
	 * a loaded or expanded intent goes out, or through setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker. playlistLoader holds the loader of the current load or
	 * save.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	/**
	 * Set to true by CANCEL and never cleared within this instance; the LOAD and EXPAND branches
	 * check it after their work.
	 */
	private volatile boolean cancelled;
	/**
	 * Starts as UNKNOWN. broadcastError and broadcastPlaylistNotLoaded send its name, so it must
	 * be set before those calls.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private android.support.v4.content.LocalBroadcastManager broadcastManager;

	public Audioplayer_1593095999_5d8a1b8271_PlaylistManager()
	{
		super(Audioplayer_1593095999_5d8a1b8271_PlaylistManager.class.getSimpleName());
	}

	
	/**
	 * These three helpers read the persisted status, not the field, so they work from any
	 * component that has a ContextWrapper, even when no service instance exists.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper serviceWrapper)
	{
		PlaylistStatus status = getStatus(serviceWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	
	static boolean isSavingOrExpanding(ContextWrapper serviceWrapper)
	{
		PlaylistStatus status = getStatus(serviceWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	
	static boolean isExpanding(ContextWrapper serviceWrapper)
	{
		PlaylistStatus status = getStatus(serviceWrapper);
		return status == PlaylistStatus.EXPANDING;
	}

    @Override
    public void onCreate()
    {
        // broadcastManager is assigned only here, so every broadcast helper depends on onCreate
        // having run first.
        super.onCreate();
		// Use compatibility version of local broadcast manager
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }


    @Override
    public void onDestroy()
    {
		// The loader is marked CANCELLED only when the status is not SAVING, so a write started by
		// SAVE or after EXPAND is not flagged. The expander is cancelled in any status.
		if (status != PlaylistStatus.SAVING)
		{
			if (playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning()))
			{
				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
		{
			playlistExpander.cancel();
		}

        super.onDestroy();
    }


	// Executed on a background thread
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_5d8a1b8271.PlaylistManager.action.LOAD".equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME");
				// The default is 86400000 ms, which is 24 hours. createLoadIntent passes 0, which
				// turns the age check off.
				final long maxAgeMillisecs = intent.getLongExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
	
				// A null or empty name fails before any loader is made, and the error intent then
				// carries no filename extra.
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, (String) null);
					return;
				}
				final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
				
				// This check comes after the read, so a CANCEL that arrives while loadPlaylist
				// runs turns any result into CANCELLED_LOADING. A cancelled expander in the field
				// also stops the load.
				if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled()))
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, (String) null);
					return;
				}
				if (playlist != null)
				{
					// AudioService is told first; broadcastPlaylistLoaded then sets
					// currentPlaylist before it hands on the intent.
					AudioService.onPlaylistLoaded(playlist);
					broadcastPlaylistLoaded(playlist, filename);
				}
				else
				{
					// The status sent here comes from loadPlaylist: STALE, NOT_FOUND or
					// ERROR_LOADING. A failed loader also gives ERROR_LOADING.
					broadcastPlaylistNotLoaded(filename);
				}
			}
			else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_5d8a1b8271.PlaylistManager.action.SAVE".equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME");
	
				// Saves whatever currentPlaylist holds at this moment. savePlaylist reports
				// ERROR_SAVING when the playlist is null or the filename is null or empty.
				savePlaylist(currentPlaylist, filename);
			}
			else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_5d8a1b8271.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist playlist = currentPlaylist;
				if (playlist == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError((String) null, (String) null);
					return;
				}
				// The id is kept before the work so that the cancel and error intents below can
				// name the playlist.
				final String playlistId = playlist.id;
	
				Playlist newPlaylist = null;
				// All four ids must name string arrays; the default, 0, names no resource.
				final int filesResId = intent.getIntExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID", 0);
				final int titlesResId = intent.getIntExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID", 0);
				final int descriptionsResId = intent.getIntExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				final int trackTypesResId = intent.getIntExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				final String newFilename = intent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME");
				// A null filename passes this test; savePlaylist then rejects it with
				// ERROR_SAVING.
				final boolean shouldSave = !"".equals(newFilename) && intent.getBooleanExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
	
				// A CANCEL seen before building skips the expander entirely.
				if (cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError((String) null, playlist.id);
					return;
				}
				else if (playlist != null)
				{
					final Resources resources = getResources();
					if (resources != null)
					{
						// The expander is stored in the field before tracks are added, so
						// onStartCommand and onDestroy can cancel it while it builds.
						playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
	
						if (playlistExpander != null)
						{
							final String[] files = resources.getStringArray(filesResId);
							final String[] titles = resources.getStringArray(titlesResId);
							final String[] descriptions = resources.getStringArray(descriptionsResId);
							final String[] trackTypes = resources.getStringArray(trackTypesResId);
		
							// The constructor takes only the id and name, so the remaining
							// metadata is copied from the current playlist.
							playlistExpander.description = playlist.description;
							playlistExpander.artworkUrl = playlist.artworkUrl;
							playlistExpander.author = playlist.author;
							playlistExpander.category = playlist.category;
	
							newPlaylist = playlistExpander.addTracks(files, titles
									, descriptions, trackTypes)
										.build();
						}
					}
				}
				// A cancel during addTracks or build is reported even if a playlist came back.
				if (playlistExpander != null && playlistExpander.isCancelled())
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError((String) null, playlistId);
					return;
				}
				// AudioService gets the expanded playlist. currentPlaylist becomes newPlaylist
				// only in the broadcast.
				if (newPlaylist != null)
				{
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(newPlaylist);
	
					if (newPlaylist != null)
					{
						broadcastPlaylistExpanded(newPlaylist);
					}
					// Saving happens only after the expanded intent, so listeners get EXPANDED
					// before the status moves to SAVING and then to SAVED or ERROR_SAVING.
					if (shouldSave)
					{
						savePlaylist(newPlaylist, newFilename);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError((String) null, playlistId);
				}
			}
			else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_5d8a1b8271.PlaylistManager.action.CANCEL".equals(action))
			{
				// Cancellation is handled in onStartCommand
			}
		}
	}

	
	/**
	 * Loads the playlist stored in the given file; a positive maxAgeMillisecs
	 * rejects files older than that age.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		Playlist playlist = null;
		
		// The loader is kept in the field so that a CANCEL can set its state while read runs.
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader == null)
		{
			return null;
		}
		try
		{
			// The time is taken before reading, so the file's age is measured from the start of
			// the read.
			final long time = System.currentTimeMillis();
			playlistLoader.read(this, filename);
					
			// A cancelled read returns null without changing the status; LOADING stays until
			// onHandleIntent replaces it with CANCELLED_LOADING.
			if (playlistLoader.isCancelled() || playlistLoader.isFailed())
			{
				// Return no playlist if the loading has been cancelled or has failed
				if (playlistLoader.isFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return playlist;
			}
			// elapsed is how old the loader's timestamp is. With maxAgeMillisecs 86400000 and a
			// timestamp 90000000 ms ago, elapsed is over the limit and the result is STALE. A
			// timestamp in the future gives a negative elapsed and is also STALE. A max age of 0
			// or less skips the test.
			final long elapsed = time - playlistLoader.timestamp;
	
			// If max age specified, check is the file is stale
			if (maxAgeMillisecs > 0 && (elapsed < 0 || elapsed > maxAgeMillisecs))
			{
				setStatus(PlaylistStatus.STALE);
				// No playlist to return if too stale
			}
			else
			{
				// Actually load the playlist
				playlist = playlistLoader.toPlaylist(this);

				setStatus(PlaylistStatus.FRESH);
			}
		}
		catch (FileNotFoundException fnfe)
		{
			// A missing file is NOT_FOUND rather than ERROR_LOADING, so receivers of the
			// not-loaded intent can tell the two apart.
			setStatus(PlaylistStatus.NOT_FOUND);
		}	
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	private void savePlaylist(Playlist playlist, String filename)
	{
		// Failure is reported before any loader is made, so the playlistLoader field keeps
		// whatever it held.
		if (playlist == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, (String) null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);

		// The loader field is replaced by a writer around this playlist. onDestroy leaves it alone
		// while the status is SAVING.
		playlistLoader = new Playlist.PlaylistLoader(playlist);

		if (playlistLoader == null)
		{
			return;
		}
		try
		{
			playlistLoader.write(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, (String) null);
		}
	}

	private void broadcastPlaylistLoaded(Playlist playlist, String filename)
	{
		if (playlist != null)
		{
			Intent intent = new Intent();
			intent.setAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_5d8a1b8271.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
	
			// currentPlaylist is replaced before the intent is handed on, so receivers that call
			// getCurrentPlaylist see the loaded playlist.
			currentPlaylist = playlist;
	
			intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", filename);
			intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
	
			broadcastManager.a(intent);
		}
	}

	private void broadcastPlaylistNotLoaded(String filename)
	{
			Intent intent = new Intent();
			intent.setAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_5d8a1b8271.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
	
			// The status is sent by name as a string; receivers can turn it back with
			// PlaylistStatus.valueOf.
			intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS", status.name());
			intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", filename);
	
			broadcastManager.a(intent);
	}

	private void broadcastPlaylistSaved(String filename)
	{
		Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_5d8a1b8271.PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", filename);

		broadcastManager.a(intent);
	}

	private void broadcastPlaylistExpanded(Playlist playlist)
	{
		if (playlist != null)
		{
			Intent intent = new Intent();
			intent.setAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_5d8a1b8271.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
	
			// As with loading, the shared playlist changes before the intent goes out.
			currentPlaylist = playlist;
	
			intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
	
			broadcastManager.a(intent);
		}
	}

	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_5d8a1b8271.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// STATUS is always present and holds the last setStatus value. The filename and playlist
		// id are added only when non-null, so receivers must allow either to be missing.
		intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
		{
			intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null)
		{
			intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		broadcastManager.a(intent);
	}

	/**
	 * The field and the preference are updated together, so reads inside the service and getStatus
	 * agree.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		saveStatus("STATUS", status);
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_5d8a1b8271.PlaylistManager.action.CANCEL".equals(action))
            {
            	// onStartCommand runs on the main thread before the intent is queued, so this flag
            	// reaches a LOAD or EXPAND already running on the worker. The CANCEL intent itself
            	// later reaches onHandleIntent and does nothing there.
            	cancelled = true;
            	
            	if (playlistLoader != null)
            	{
            		playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            	}
            	if (playlistExpander != null)
            	{
            		playlistExpander.cancel();
            	}

                // Stopping the service also runs onDestroy, which repeats the cancel checks.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


    static Intent createLoadIntent(Context context, String filename)
    {
		final Intent intLoad = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_5d8a1b8271.PlaylistManager.action.LOAD", null, context, Audioplayer_1593095999_5d8a1b8271_PlaylistManager.class);
		intLoad.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", filename);
		// A max age of 0 turns off the staleness test in loadPlaylist, so a stored file of any age
		// loads.
		intLoad.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intLoad;
    }
   
    
	/**
	 * Persists the status in the service's preferences under the given key
	 */
	private void saveStatus(String key, PlaylistStatus status)
	{
		final SharedPreferences prefs = getSharedPreferences(
				"com.ixlerel.dev6373.app802892.Audioplayer_1593095999_5d8a1b8271.PlaylistManager", MODE_PRIVATE);
		if (prefs != null)
		{
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(key, status.name());
				// commit writes synchronously, so getStatus sees the new value as soon as
				// setStatus returns.
				editor.commit();
			}
		}
	}

	/**
	 * Reads the last status persisted by the service
	 */
	static PlaylistStatus getStatus(ContextWrapper serviceWrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		final SharedPreferences prefs = serviceWrapper.getSharedPreferences(
				"com.ixlerel.dev6373.app802892.Audioplayer_1593095999_5d8a1b8271.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			if (prefs.contains("STATUS"))
			{
				// Without a stored value the result stays UNKNOWN.
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		// Sets the shared playlist that SAVE writes and EXPAND starts from.
		currentPlaylist = playlist;
	}


	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}


	public static String getPackagePrefix()
	{
		// Action and broadcast names in this class are this prefix followed by action. or
		// broadcast. and a name.
		return "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_5d8a1b8271.PlaylistManager.";
	}
}
