/*
 * Runs playlist loading, expansion and saving on the IntentService worker thread, one queued
 * intent at a time, and reports each outcome as a local broadcast that carries the filename, the
 * playlist id or the status name. Every step goes through setStatus, which keeps the status in a
 * field and also writes it to shared preferences, so the static getStatus helpers can read it from
 * other components. The playlist that was last loaded or expanded is kept in a static field, and
 * EXPAND and SAVE read it as their input, so a successful LOAD has to come first. Cancellation
 * happens in onStartCommand on the main thread, which flags the live loader and expander while
 * onHandleIntent may still be working.
 */
package com.ixlerel.dev6373.app802892;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.ixlerel.dev6373.app802892.Playlist.PlaylistExpander;
import com.ixlerel.dev6373.app802892.Playlist.PlaylistLoader;
import com.ixlerel.dev6373.app802892.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1593095999_89114621ad_PlaylistManager extends IntentService
{
	/**
	 * All action and broadcast names start with this prefix, and so does the preferences file
	 * name, so changing it means status written under the old name is no longer read.
	 */
	private static final String ACTION_PREFIX = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_89114621ad.";

	private static final String extraPrefix = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.";

	/* package */ static final String ACTION_CANCEL = ACTION_PREFIX + "PlaylistManager.action.CANCEL";
	/* package */ static final String ACTION_EXPAND = ACTION_PREFIX + "PlaylistManager.action.EXPAND";
	/* package */ static final String ACTION_LOAD = ACTION_PREFIX + "PlaylistManager.action.LOAD";
	/* package */ static final String ACTION_SAVE = ACTION_PREFIX + "PlaylistManager.action.SAVE";

	/* package */ static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	/* package */ static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "PlaylistManager.broadcast.PLAYLIST_LOADED";
	/* package */ static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	/* package */ static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "PlaylistManager.broadcast.PLAYLIST_SAVED";
	/* package */ static final String BROADCAST_ERROR = ACTION_PREFIX + "PlaylistManager.broadcast.ERROR";

	/* package */ static final String EXTRA_DESCRIPTIONS_RES_ID = extraPrefix + "DESCRIPTIONS_RES_ID";
	/* package */ static final String EXTRA_FILENAME = extraPrefix + "FILENAME";
	/* package */ static final String EXTRA_FILES_RES_ID = extraPrefix + "FILES_RES_ID";
	/* package */ static final String EXTRA_MAX_AGE_MILLISECS = extraPrefix + "MAX_AGE_MILLISECS";
	/* package */ static final String EXTRA_SAVE_AFTER_EXPANDING = extraPrefix + "SAVE_AFTER_EXPANDING";
	/* package */ static final String EXTRA_STATUS = extraPrefix + "STATUS";
	/* package */ static final String EXTRA_PLAYLIST_ID = extraPrefix + "PLAYLIST_ID";
	/* package */ static final String EXTRA_TITLES_RES_ID = extraPrefix + "TITLES_RES_ID";
	/* package */ static final String EXTRA_TRACK_TYPES_RES_ID = extraPrefix + "TRACK_TYPES_RES_ID";

	/**
	 * Static so it outlives each service instance between intents; LOAD and EXPAND replace it, and
	 * EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist = null;

	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Written on the main thread by onStartCommand and read on the worker thread by
	 * onHandleIntent, which is why it is volatile.
	 */
	private volatile boolean cancelled;

	/**
	 * Holds the value from the latest setStatus; broadcastError sends its name as EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Kept in fields so that onStartCommand and onDestroy can cancel the expander and loader that
	 * the worker thread is using.
	 */
	private volatile PlaylistExpander playlistExpander;
	private volatile PlaylistLoader playlistLoader;

	public Audioplayer_1593095999_89114621ad_PlaylistManager()
	{
		super("Audioplayer_1593095999_89114621ad_PlaylistManager");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{

		if (intent == null)
			return;

		final String action = intent.getAction();

		if (ACTION_LOAD.equals(action))
		{

			// LOADING is stored before the filename is checked, so a call to isLoadingOrExpanding
			// during this step returns true.
			setStatus(PlaylistStatus.LOADING);

			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// defaults to one day
			final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

			// A missing or empty filename ends the load with ERROR_LOADING, and the error
			// broadcast carries only the status.
			if (filename == null || "".equals(filename))
			{

				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);

				return;

			}

			// loadPlaylist sets the status itself (FRESH, STALE, NOT_FOUND or ERROR_LOADING) and
			// returns null in every case except FRESH.
			final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
			if (cancelled || playlistLoader != null && playlistLoader.isCancelled() || playlistExpander != null && playlistExpander.isCancelled())
			{
				// loadPlaylist returns without an exception when cancelled,
				// so the cancellation is handled here

				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);

				return;
			}

			// A null result covers stale, missing and failed files, and the status extra tells the
			// receiver which one it was.
			if (playlist == null)
			{
				final Intent broadcastIntent = new Intent();

				broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(EXTRA_STATUS, status.name());
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);

				localBroadcastManager.a(broadcastIntent);

				return;
			}

			if (playlist != null)
			{
				// Only a fresh playlist that was not cancelled is handed to AudioService.
				AudioService.setCurrentPlaylist(playlist);

				final Intent broadcastIntent = new Intent();

				broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

				// Stored only after a fresh, uncancelled load, so a later EXPAND or SAVE starts
				// from this playlist.
				currentPlaylist = playlist;

				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

				localBroadcastManager.a(broadcastIntent);
			}

		}
		else if (ACTION_EXPAND.equals(action))
		{

			setStatus(PlaylistStatus.EXPANDING);

			// The static field is read once, so the rest of this branch works on a single playlist
			// even if setCurrentPlaylist replaces it in the meantime.
			final Playlist sourcePlaylist = currentPlaylist;

			if (sourcePlaylist == null)
			{

				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);

				return;
			}

			final String playlistId = sourcePlaylist.id;

			// Each of these must name a string array resource, because all four arrays are read
			// with getStringArray and passed together to setEntries.
			final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// A save runs only when the flag is set; for example, a null filename passes the empty
			// check, and savePlaylist then reports ERROR_SAVING.
			final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

			final Playlist expandedPlaylist;

			// A cancel that was received before expansion starts ends the branch without building
			// anything.
			if (cancelled)
			{

				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, sourcePlaylist.id);

				return;

			}
			else
			{

				if (sourcePlaylist == null)
				{

					expandedPlaylist = null;

				}
				else
				{
					final Resources resources = getResources();
					if (resources == null)
					{

						expandedPlaylist = null;

					}
					else
					{

						// Assigned to the field before building so that a cancel arriving during
						// setEntries or build can reach it.
						playlistExpander = new PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
						if (playlistExpander == null)
						{

							expandedPlaylist = null;

						}
						else
						{

							final String[] files = resources.getStringArray(filesResId);
							final String[] titles = resources.getStringArray(titlesResId);
							final String[] descriptions = resources.getStringArray(descriptionsResId);
							final String[] trackTypes = resources.getStringArray(trackTypesResId);

							// Copies the source metadata so the expanded playlist keeps the same
							// url, description, type and file path.
							playlistExpander.url = sourcePlaylist.url;
							playlistExpander.description = sourcePlaylist.description;
							playlistExpander.type = sourcePlaylist.type;
							playlistExpander.filePath = sourcePlaylist.filePath;

							expandedPlaylist = playlistExpander.setEntries(files, titles, descriptions, trackTypes).build();
						}
					}
				}
			}

			if (playlistExpander != null && playlistExpander.isCancelled())
			{
				// the expander may have been cancelled while building

				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);

				return;
			}

			// A null result with no cancellation is reported as ERROR_EXPANDING, together with the
			// source playlist id.
			if (expandedPlaylist == null)
			{

				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);

				return;
			}

			// EXPANDED is stored before AudioService is updated and before the broadcast goes out.
			setStatus(PlaylistStatus.EXPANDED);

			AudioService.updateCurrentPlaylist(expandedPlaylist);

			if (expandedPlaylist == null)
			{

				return;
			}

			final Intent broadcastIntent = new Intent();

			broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

			// Replacing the static playlist means a later SAVE intent writes the expanded version
			// rather than the loaded one.
			currentPlaylist = expandedPlaylist;

			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);

			localBroadcastManager.a(broadcastIntent);

			if (saveAfterExpanding)
			{

				// savePlaylist sets its own statuses and sends its own saved or error broadcast.
				savePlaylist(expandedPlaylist, filename);

			}

		}
		else if (ACTION_SAVE.equals(action))
		{

			setStatus(PlaylistStatus.SAVING);

			final String filename = intent.getStringExtra(EXTRA_FILENAME);

			// Saves whatever the static field holds; if nothing has been loaded, savePlaylist
			// reports ERROR_SAVING.
			savePlaylist(currentPlaylist, filename);

		}
		else if (ACTION_CANCEL.equals(action))
		{

			// the actual cancellation occurs in onStartCommand

		}
	}

	/**
	 * Returns a built playlist only when the loader finished without being cancelled or failing
	 * and the file's age is within the limit. Otherwise it returns null, and the status says why.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis)
	{

		Playlist playlist = null;

		playlistLoader = new PlaylistLoader();
		if (playlistLoader != null)
		{
			try
			{

				// The clock is read before the load, so the age is measured from when the request
				// started and not from when reading finished.
				final long currentTimeMillis = System.currentTimeMillis();

				playlistLoader.load(this, filename);
				if (!playlistLoader.isCancelled() && !playlistLoader.isFailed())
				{

					// Example: with the default limit of 86400000, a timestamp 90000000 ms old is
					// STALE; a timestamp in the future gives a negative age, which is also STALE.
					final long loadedAgeMillis = currentTimeMillis - playlistLoader.timestamp;
					if (maxAgeMillis > 0L && (loadedAgeMillis < 0L || loadedAgeMillis > maxAgeMillis))
					{
						// a maxAgeMillis of 0 or less skips this staleness check
						setStatus(PlaylistStatus.STALE);
					}
					else
					{

						playlist = playlistLoader.build(this);

						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (!playlistLoader.isCancelled())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}

			}
			catch (final FileNotFoundException e)
			{

				setStatus(PlaylistStatus.NOT_FOUND);

			}
			catch (final IOException e)
			{

				e.printStackTrace();

				setStatus(PlaylistStatus.ERROR_LOADING);

			}
		}

		return playlist;
	}

	/**
	 * Checks the arguments, writes the playlist through a new loader and finishes with SAVED plus
	 * a saved broadcast, or with ERROR_SAVING plus an error broadcast.
	 */
	private void savePlaylist(final Playlist playlist, final String filename)
	{

		if (playlist == null || filename == null || "".equals(filename))
		{

			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);

			return;
		}

		setStatus(PlaylistStatus.SAVING);

		// Replaces the field so that onDestroy and cancellation act on the save that is in
		// progress.
		playlistLoader = new PlaylistLoader(playlist);
		if (playlistLoader == null)
		{

			return;
		}

		try
		{

			playlistLoader.save(this, filename);

			setStatus(PlaylistStatus.SAVED);

			broadcastPlaylistSaved(filename);

		}
		catch (final IOException e)
		{

			e.printStackTrace();

			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);

		}
	}

	/**
	 * Runs on the main thread as each intent is queued, so a CANCEL takes effect while an earlier
	 * intent is still in onHandleIntent. The CANCEL intent itself still goes to super and then
	 * reaches onHandleIntent, where it does nothing.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId)
	{

		if (intent != null)
		{

			final String action = intent.getAction();

			if (ACTION_CANCEL.equals(action))
			{

				cancelled = true;

				if (playlistLoader != null)
				{

					playlistLoader.state = LoaderState.CANCELLED;

				}

				if (playlistExpander != null)
				{

					playlistExpander.cancel();

				}

				// Stopping the service leads to onDestroy, which repeats the cancellation for any
				// loader or expander that is still active.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy()
	{

		// When the stored status is SAVING, the loader is left alone so the write can finish;
		// otherwise a loading or saving loader is marked cancelled.
		if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isLoading() || playlistLoader.isSaving()))
		{

			playlistLoader.state = LoaderState.CANCELLED;

		}

		if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isFinishing()))
		{

			playlistExpander.cancel();

		}

		super.onDestroy();
	}

	/**
	 * Always includes the status name; the filename and playlist id are added only when they are
	 * non-null.
	 */
	private void broadcastError(final String filename, final String playlistId)
	{
		final Intent broadcastIntent = new Intent();

		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
		{
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null)
		{
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		localBroadcastManager.a(broadcastIntent);
	}

	private void broadcastPlaylistSaved(final String filename)
	{
		final Intent broadcastIntent = new Intent();

		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		broadcastIntent.putExtra(EXTRA_FILENAME, filename);

		localBroadcastManager.a(broadcastIntent);
	}

	/**
	 * Returns the shared start of the action and broadcast names, which callers can use to match
	 * this service's intents.
	 */
	public static String getActionPrefix()
	{
		return ACTION_PREFIX + "PlaylistManager.";
	}

	/* package */ static boolean isExpanding(final ContextWrapper context)
	{

		// Reads the stored status, so it works from any component whether or not the service is
		// running.
		final PlaylistStatus status = getStatus(context);

		return status == PlaylistStatus.EXPANDING;
	}

	/* package */ static boolean isLoadingOrExpanding(final ContextWrapper context)
	{

		final PlaylistStatus status = getStatus(context);

		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/* package */ static boolean isSavingOrExpanding(final ContextWrapper context)
	{

		final PlaylistStatus status = getStatus(context);

		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/* package */ static PlaylistStatus getStatus(final ContextWrapper context)
	{

		// UNKNOWN is returned when the status key has never been written.
		final PlaylistStatus status = PlaylistStatus.UNKNOWN;

		final SharedPreferences manager = context.getSharedPreferences(ACTION_PREFIX + "PlaylistManager", 0);
		if (manager == null || !manager.contains("STATUS")) return status;

		final String statusString = manager.getString("STATUS", PlaylistStatus.UNKNOWN.name());

		// valueOf throws IllegalArgumentException if the stored string is not the name of a
		// PlaylistStatus constant.
		return PlaylistStatus.valueOf(statusString);
	}

	/* package */ static Intent createLoadIntent(final Context context, final String filename)
	{
		// A max age of 0 turns off the staleness check, so the file is loaded however old it is.
		final Intent intent = new Intent(Audioplayer_1593095999_89114621ad_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1593095999_89114621ad_PlaylistManager.class);

		intent.putExtra(Audioplayer_1593095999_89114621ad_PlaylistManager.EXTRA_FILENAME, filename);
		intent.putExtra(Audioplayer_1593095999_89114621ad_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}

	/* package */ static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/* package */ static void setCurrentPlaylist(final Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	/**
	 * commit writes synchronously, so the value can be read through getStatus as soon as this
	 * method returns.
	 */
	private void saveStatus(final String key, final PlaylistStatus status)
	{

		final SharedPreferences manager = getSharedPreferences(ACTION_PREFIX + "PlaylistManager", 0);
		if (manager == null) return;

		final SharedPreferences.Editor editor = manager.edit();
		if (editor == null) return;

		editor.putString(key, status.name());
		editor.commit();
	}

	/**
	 * Updates both the field used for broadcasts and the stored copy read by the static helpers.
	 */
	private void setStatus(final PlaylistStatus status)
	{
		this.status = status;

		saveStatus("STATUS", status);
	}

}
