/*
 * An IntentService that runs playlist load, expand and save requests one at a time on its worker
 * thread and reports each outcome as a local broadcast. Every step passes through setStatus, which
 * stores the status in a volatile field and in SharedPreferences. Other components can therefore
 * call readStatus and the is* helpers without binding to the service. The playlist most recently
 * loaded or expanded sits in a static field, and both expand and save read it as their input. A
 * CANCEL intent is handled in onStartCommand on the main thread, so it can flag the loader or
 * expander of the task already running instead of waiting behind it in the queue.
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

public class Audioplayer_1593095999_92e2ddede5_PlaylistManager extends IntentService
{
	// Task Action values.
	private static final String ACTION_BASE = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_92e2ddede5.PlaylistManager";
	/**
	 * onHandleIntent dispatches on these actions, and CANCEL does its work in onStartCommand
	 * before it is queued.
	 */
	public static final String ACTION_LOAD = ACTION_BASE + ".action.LOAD";
	public static final String ACTION_EXPAND = ACTION_BASE + ".action.EXPAND";
	public static final String ACTION_SAVE = ACTION_BASE + ".action.SAVE";
	public static final String ACTION_CANCEL = ACTION_BASE + ".action.CANCEL";
	// Task parameters.
	private static final String EXTRA_BASE = "com.ixlerel.dev6373.app802892.PlaylistManager.extra";
	/**
	 * Each of the four resource-id extras defaults to 0 when it is absent, and 0 is passed
	 * straight to getStringArray.
	 */
	public static final String EXTRA_FILES_RES_ID = EXTRA_BASE + ".FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_BASE + ".TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE + ".DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE + ".TRACK_TYPES_RES_ID";
	/**
	 * Expansion is followed by a save only when this flag is true and EXTRA_FILENAME is not the
	 * empty string.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE + ".SAVE_AFTER_EXPANDING";
	public static final String EXTRA_FILENAME = EXTRA_BASE + ".FILENAME";
	/**
	 * A max age of 0 or less turns off the staleness check; when the extra is absent, LOAD uses
	 * 86400000 ms, which is 24 hours.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE + ".MAX_AGE_MILLISECS";
	// Broadcast Action values.
	private static final String BROADCAST_ACTION_BASE = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_92e2ddede5.PlaylistManager";
	/**
	 * These go out through LocalBroadcastManager, so only receivers registered in this process get
	 * them.
	 */
	public static final String BROADCAST_ACTION_PLAYLIST_LOADED = BROADCAST_ACTION_BASE + ".broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = BROADCAST_ACTION_BASE + ".broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = BROADCAST_ACTION_BASE + ".broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ACTION_PLAYLIST_SAVED = BROADCAST_ACTION_BASE + ".broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ACTION_ERROR = BROADCAST_ACTION_BASE + ".broadcast.ERROR";
	// Broadcast parameters.
	public static final String EXTRA_PLAYLIST_ID = EXTRA_BASE + ".PLAYLIST_ID";
	/**
	 * Holds PlaylistStatus.name(), which receivers can turn back into the enum with valueOf.
	 */
	public static final String EXTRA_STATUS = EXTRA_BASE + ".STATUS";
	// Shared preferences.
	public static final String SHARED_PREFS_NAME = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_92e2ddede5.PlaylistManager";
	public static final String PREFS_PARAM_STATUS = "STATUS";
	/** The playlist that was most recently loaded or expanded. */
	private static Playlist sharedPlaylist = null;
	// The current status of the manager. See the PlaylistStatus enum.
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	// Vars for canceling the task.
	private volatile boolean cancelled;
	/**
	 * loader, expander and cancelled are volatile because onStartCommand and onDestroy change them
	 * on the main thread while the worker thread reads them.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	// Broadcast manager.
	private LocalBroadcastManager broadcastManager;


	public Audioplayer_1593095999_92e2ddede5_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audioplayer_1593095999_92e2ddede5_PlaylistManager");
	}

	/////////////////////////////////////////
	// STATIC Methods to send Task Requests.
	/////////////////////////////////////////

	static Intent buildLoadIntent(Context context, String filename)
	{
		// Builds an explicit intent for this service; with a max age of 0L, a load started this
		// way never reports STALE.
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1593095999_92e2ddede5_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}

	////////////////////////////////
	// Functions to send Broadcasts.
	////////////////////////////////

	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Status is read at send time, so setStatus must come before this call; filename and
		// playlist id are added only when they are non-null.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (null != filename)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (null != playlistId)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

		broadcastManager.sendBroadcast(intent);
	}

	//////////////////////////////////
	// PlaylistManager task functions.
	//////////////////////////////////

	/* LOAD Task actions. */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		// Returns null unless the file opens and passes the age check; the loader is kept in a
		// field so that a cancel can reach it during open and read.
		Playlist playlist = null;

		loader = new Playlist.PlaylistLoader();
		if (null != loader)
		{
			try {
				// The clock is read before open, so age is measured from the start of the request
				// and not from the end of the open.
				long millis = System.currentTimeMillis();
				loader.open(this, filename);

				if ((false == loader.isCancelled()) && (false == loader.hasError()))
				{
					// Example: now=100000, timestamp=40000, max=50000 gives stale=60000 > 50000,
					// so the status is STALE and null is returned; a timestamp in the future makes
					// stale negative and is also STALE.
					long staleMillis = millis - loader.timestamp;
					if ((maxAgeMillis > 0) && ((staleMillis < 0) || (staleMillis > maxAgeMillis)))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = loader.read(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (loader.hasError())
				{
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

	/* SAVE Task actions. */
	private void savePlaylist(Playlist playlist, String filename)
	{
		// A null playlist, a null filename or an empty filename fails at once with ERROR_SAVING
		// and no write is attempted.
		if ((null == playlist) || (null == filename) || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		// The save also runs through the loader field, and onDestroy leaves it uncancelled while
		// the status is SAVING.
		loader = new Playlist.PlaylistLoader(playlist);
		if (null != loader)
		{
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Reached only when save throws IOException.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	
	///////////////////
	// Static helpers.
	///////////////////

	public static String getActionPrefix()
	{
		return ACTION_BASE + ".";
	}

	/**
	 * Works from any ContextWrapper in the app, even when the service is not running; returns
	 * UNKNOWN if no status was ever written, and valueOf throws if the stored string is not an
	 * enum name.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = wrapper.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if ((null != prefs) && prefs.contains(PREFS_PARAM_STATUS))
			status = PlaylistStatus.valueOf(prefs.getString(PREFS_PARAM_STATUS, PlaylistStatus.UNKNOWN.name()));

		return status;
	}

	private void setStatus(PlaylistStatus status)
	{
		// The field feeds the EXTRA_STATUS of broadcasts, and the preference feeds readStatus.
		this.status = status;
		saveStatus(PREFS_PARAM_STATUS, status);
	}

	private void saveStatus(String name, PlaylistStatus status)
	{
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (null != prefs)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (null != editor)
			{
				editor.putString(name, status.name());
				// commit writes synchronously, so a readStatus that follows setStatus sees the new
				// value.
				editor.commit();
			}
		}
	}
	
	////////////////////////////////
	// Functions to send Broadcasts.
	////////////////////////////////

	private void broadcastPlaylistSaved(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);

		broadcastManager.sendBroadcast(intent);
	}

	/* Gets the Playlist most recently loaded or expanded. */
	static Playlist getSharedPlaylist()
	{
		// Static, so the value is shared across service instances and callers but lost when the
		// process ends.
		return sharedPlaylist;
	}

	static void setSharedPlaylist(Playlist playlist)
	{
		sharedPlaylist = playlist;
	}

	static boolean isExpanding(ContextWrapper wrapper)
	{
		// Each of these helpers reads the persisted status, not the field of a running instance.
		return (readStatus(wrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper wrapper)
	{
		PlaylistStatus status = readStatus(wrapper);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper wrapper)
	{
		PlaylistStatus status = readStatus(wrapper);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	////////////////////////////
	// Service overrides.
	////////////////////////////

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Every broadcast method uses broadcastManager, so none may run before onCreate.
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// A loader is not cancelled while the status is SAVING, so an in-progress save keeps
		// running; a running or pending expander is always cancelled.
		if ((status != PlaylistStatus.SAVING) && (null != loader) && (loader.isRunning() || loader.isPending()))
		{
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if ((null != expander) && (expander.isRunning() || expander.isPending()))
		{
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// Runs on the worker thread, one queued intent at a time.
		if (null != intent)
		{
			String action = intent.getAction();

			if (ACTION_LOAD.equals(action))
			{
				// LOADING is set before the filename is validated, so isLoadingOrExpanding is true
				// right away.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						86400000L);

				// Load the playlist.
				if ((null == filename) || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
				// Cancellation wins over a successful read, so a loaded playlist is dropped and
				// reported as CANCELLED_LOADING.
				if (cancelled || ((null != loader) && loader.isCancelled())
						|| ((null != expander) && expander.isCancelled()))
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
				else if (null != playlist)
				{
					// AudioService is notified before the result is stored in sharedPlaylist.
					AudioService.onPlaylistLoaded(playlist);
					if (playlist != null)
					{
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						sharedPlaylist = playlist;
						broadcast.putExtra(EXTRA_FILENAME, filename);
						broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(broadcast);
					}
				}
				else
				{
					// Receivers learn why the load failed from EXTRA_STATUS, for example STALE or
					// NOT_FOUND.
					Intent broadcast = new Intent();
					broadcast.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra(EXTRA_STATUS, status.name());
					broadcast.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(broadcast);
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// A local copy keeps this run on one playlist even if the static field is
				// reassigned meanwhile.
				Playlist storedPlaylist = sharedPlaylist;
				if (null != storedPlaylist)
				{
					Playlist playlist = null;
					String storedPlaylistId = storedPlaylist.id;
					int resFilesArrayId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int resTitlesArrayId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int resDescsArrayId = intent
							.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int resTypesArrayId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpanding = !"".equals(saveFilename)
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					// The cancelled flag is checked once here; a cancel that arrives later is seen
					// through expander.isCancelled after expansion.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, storedPlaylistId);
						return;
					}
					else if (null != storedPlaylist)
					{
						Resources resources = getResources();
						if (null != resources)
						{
							// The result is built from the four string arrays plus the stored
							// playlist's id, title, description, author, category and artwork.
							expander = new Playlist.PlaylistExpander(storedPlaylist.id,
									storedPlaylist.title);
							if (null != expander)
							{
								String[] files = resources.getStringArray(resFilesArrayId);
								String[] titles = resources.getStringArray(resTitlesArrayId);
								String[] descriptions = resources
										.getStringArray(resDescsArrayId);
								String[] trackTypes = resources.getStringArray(resTypesArrayId);
								expander.description = storedPlaylist.description;
								expander.author = storedPlaylist.author;
								expander.category = storedPlaylist.category;
								expander.artwork = storedPlaylist.artwork;
								playlist = expander.expand(files, titles, descriptions, trackTypes)
										.getPlaylist();
							}
						}
					}

					// Cancellation during expand wins even when expand returned a playlist.
					if ((null != expander) && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, storedPlaylistId);
					}
					else if (null != playlist)
					{
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlist);
						if (null != playlist)
						{
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							sharedPlaylist = playlist;
							broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcast);
						}

						// The save runs after the EXPANDED broadcast, so the status goes on to
						// SAVING and then SAVED or ERROR_SAVING.
						if (saveAfterExpanding)
						{
							savePlaylist(playlist, saveFilename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, storedPlaylistId);
					}
				}
				else
				{
					// With no stored playlist, the error broadcast carries neither a filename nor
					// a playlist id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever sharedPlaylist holds now; if it is null, savePlaylist reports
				// ERROR_SAVING.
				Playlist playlist = sharedPlaylist;
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Runs on the main thread before the intent is queued, so the running task sees the flags
		// at once; the CANCEL intent is still queued via super, and onHandleIntent ignores it.
		if ((null != intent) && ACTION_CANCEL.equals(intent.getAction()))
		{
			cancelled = true;
			if (null != loader)
			{
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (null != expander)
			{
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
