/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and keeps the resulting playlist in a static field that other code reads and replaces through
 * getCurrentPlaylist and setCurrentPlaylist. Each step records a PlaylistStatus in a volatile
 * field and also in private shared preferences, so the static isLoading, isExpanding and isSaving
 * checks can be answered from any context. Results go out as local broadcasts whose extras carry
 * the filename, the playlist id or the status name, and successful loads and expansions are also
 * handed to AudioService. A CANCEL intent is acted on in onStartCommand, before it is queued, by
 * marking the flag, loader and expander that onHandleIntent checks after each long step.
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

public class Audioplayer_1593095999_835f0d96c2_PlaylistManager extends IntentService {

	private static final String ACTION_LOAD = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_835f0d96c2.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_835f0d96c2.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_835f0d96c2.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_835f0d96c2.PlaylistManager.action.CANCEL";

	/**
	 * These are sent through LocalBroadcastManager, so only receivers in this process get them,
	 * and each one carries CATEGORY_DEFAULT.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_835f0d96c2.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_835f0d96c2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_835f0d96c2.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_835f0d96c2.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_835f0d96c2.PlaylistManager.broadcast.ERROR";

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
	 * The status is stored in this preferences file under PREF_KEY_STATUS as the enum constant's
	 * name, and readStatus reads it back.
	 */
	private static final String PREFS_NAME_PLAYLIST_MANAGER = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_835f0d96c2.PlaylistManager";
	private static final String PREF_KEY_STATUS = "STATUS";

	/**
	 * The field is static, so it outlives any one service instance and can be read while the
	 * service is not running. It is only replaced after a load or expansion succeeds, or through
	 * setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcastManager;
	/**
	 * These fields are written on the worker thread and read or changed by onStartCommand and
	 * onDestroy on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Only a CANCEL intent sets this flag, and it is never cleared in this class; a new service
	 * instance starts with it false.
	 */
	private volatile boolean cancelled;

	/**
	 * The name passed to IntentService is used to name its worker thread.
	 */
	public Audioplayer_1593095999_835f0d96c2_PlaylistManager() {
		super("Audioplayer_1593095999_835f0d96c2_PlaylistManager");
	}

	/** Factory method for creating an intent to load a
	 * Playlist from a file into memory.
	 *
	 * @param filename The playlist file to load. */
	static Intent createLoadIntent(
	Context createContext, String filename) {
		// This method always sets the max-age extra to 0, so the one-day default in onHandleIntent
		// applies only to load intents built without that extra.
		Intent intent = new Intent(ACTION_LOAD, null, createContext,
			Audioplayer_1593095999_835f0d96c2_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 disables the age check of the saved playlist
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns a playlist only when the loader is neither cancelled nor failed and its saved
	 * timestamp falls within maxAgeMillisecs. Every path that returns null without a cancellation
	 * sets STALE, NOT_FOUND or ERROR_LOADING, and onHandleIntent reports that status.
	 */
	private Playlist loadPlaylist(final String filename,
	final long maxAgeMillisecs) {
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			// Load the playlist synchronously on this (background) thread
			try {
				Playlist result = null;
				// The time is taken before the file is read, so the age is measured from when the
				// request started.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// For example, with a max age of 86,400,000 and a timestamp 90,000,000 ms
					// before now, the age is over the limit and the status is STALE. A timestamp
					// later than now gives a negative age, which is also STALE unless the max age
					// is 0 or less.
					long age = now - loader.timestamp;
					if (maxAgeMillisecs <= 0L || (age >= 0
					&& age <= maxAgeMillisecs)) {
						// The playlist object is built only after the age check passes, so a stale
						// file is read but never turned into a playlist.
						result = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						// The saved playlist is older than the allowed age
						setStatus(PlaylistStatus.STALE);
					}
				} else if (!loader.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				// Null here, with no new status, when the loader was cancelled; the caller's
				// LOADING status stays. A failed loader sets ERROR_LOADING above.
				return result;
			} catch (FileNotFoundException ex) {
				// FileNotFoundException is caught before IOException, its superclass, so a missing
				// file reports NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex3) {
				ex3.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return null;
	}

	/**
	 * A null playlist, or a null or empty filename, fails at once with ERROR_SAVING and an error
	 * broadcast. Otherwise the status moves to SAVING, then to SAVED or ERROR_SAVING, with a
	 * matching broadcast.
	 */
	private void savePlaylist(final Playlist playlist,
	final String filename) {
		if (playlist == null || filename == null 
		|| "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// The saving loader goes into the shared field, so a CANCEL that arrives now marks it
		// cancelled. onDestroy leaves it untouched while the status is SAVING.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader != null) {
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
		return;
	}

	/**
	 * Every status change goes both to the field and to preferences, and the field is what
	 * broadcastError and onDestroy read.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		saveStatus(PREF_KEY_STATUS, status);
	}

	private void saveStatus(final String key, final PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(
		PREFS_NAME_PLAYLIST_MANAGER, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString(key, status.name());
				// commit writes synchronously on the worker thread, so a readStatus call made
				// after setStatus returns sees the new value.
				edit.commit();
			}
		}
	}

	/** Returns the PlaylistStatus last stored in shared prefs */
	static PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
		PREFS_NAME_PLAYLIST_MANAGER, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_KEY_STATUS)) {
			String value = prefs.getString(
			PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
			// valueOf throws IllegalArgumentException for a stored name that matches no
			// PlaylistStatus constant.
			result = PlaylistStatus.valueOf(value);
		}
		return result;
	}

	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastError(
	String file, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status comes from the field, so callers call setStatus before this method to report
		// the right failure.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (file != null)
			intent.putExtra(EXTRA_FILENAME, file);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Returns the Playlist object held in memory by
	 * PlaylistManager.
	 *
	 * @return The Playlist object held in memory
	 * by PlaylistManager, or null if it is not present. */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * This replaces the in-memory playlist without changing the status or sending a broadcast.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/** Convenience method that returns whether or not the in-memory
	 * playlist is in the process of expanding. */
	static boolean isExpanding(ContextWrapper context) {
		// These checks read the persisted status, not the instance field, so they work without a
		// service instance and report the last status written even after the service has stopped.
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	/** Convenience method that returns whether or not the in-memory
	 * playlist is in the process of loading or expanding. */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// EXPANDING counts as loading here, and in isSaving it counts as saving too.
		return (status == PlaylistStatus.LOADING
			|| status == PlaylistStatus.EXPANDING);
	}

	/** Convenience method that returns whether or not the in-memory
	 * playlist is in the process of saving or expanding. */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING
			|| status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate runs before any intent is delivered, so the broadcast helpers can rely on this
		// manager being set.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * This runs on the main thread as each intent arrives, while onHandleIntent may still be busy
	 * with an earlier one. That is what lets CANCEL reach a loader or expander that is already
	 * running.
	 */
	@Override
	public int onStartCommand(
	final Intent intent, final int flags, final int startId) {
		// To cancel an in-progress loading or expansion, we
		// must recognize an action=CANCEL intent at the time
		// it is delivered
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null)
					expander.cancel();
				// stopSelf with no start id asks the service to stop regardless of queued start
				// requests, which leads to onDestroy.
				stopSelf();
			}
		}
		// CANCEL is still passed to super, so it is also queued and later reaches the empty branch
		// in onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// The loader is only marked cancelled when it is pending or running and no save is under
		// way. A pending or running expander is cancelled in every case.
		if (status != PlaylistStatus.SAVING) {
			// If we are saving a file, it is important that we do NOT
			// cancel the operation at this point
			if (loader != null && (loader.isPending() || loader.isRunning()))
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent wqi) {
		// Runs on the worker thread, one intent at a time. A null intent or an unknown action does
		// nothing.
		if (wqi != null) {
			final String action = wqi.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored before the filename is checked, so isLoading reports true as
				// soon as work on the request begins.
				setStatus(PlaylistStatus.LOADING);
				final String filename = wqi.getStringExtra(
				EXTRA_FILENAME);
				// By default, use 1 day (in ms) as max age for
				// a valid saved playlist
				final long maxAgeMillisecs = wqi.getLongExtra(
				EXTRA_MAX_AGE_MILLISECS, 1000L * 60L * 60L * 24L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				// maxAgeMillisecs is 1000 × 60 × 60 × 24 = 86,400,000 when the extra is absent,
				// and 0 from createLoadIntent, which turns the age check off.
				Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
				// Cancellation wins even after a successful load; the FRESH status set in
				// loadPlaylist is overwritten and AudioService is not notified.
				if (cancelled
				|| (loader != null && loader.isCancelled())
				|| (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				if (playlist != null) {
					// AudioService gets the playlist before currentPlaylist is replaced and before
					// the broadcast is sent.
					AudioService.onPlaylistLoaded(playlist);
					if (playlist != null) {
						Intent intent = new Intent();
						intent.setAction(BROADCAST_PLAYLIST_LOADED);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						intent.putExtra(EXTRA_FILENAME, filename);
						intent.putExtra(EXTRA_PLAYLIST_ID,
							playlist.id);
						broadcastManager.sendBroadcast(intent);
					}
				} else {
					// Loading failed; report the current status
					Intent intent = new Intent();
					// Stale, missing and unreadable files are reported with this broadcast, not
					// BROADCAST_ERROR, so an error receiver does not see them.
					intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					// Carries STALE, NOT_FOUND or ERROR_LOADING.
					intent.putExtra(EXTRA_STATUS, status.name());
					intent.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(intent);
				}
				return;
			} else if (ACTION_EXPAND.equals(action)) {
				// Expansion needs a playlist already in memory; existingId keeps its id for the
				// error broadcasts below.
				setStatus(PlaylistStatus.EXPANDING);
				String existingId = null;
				Playlist source = currentPlaylist;
				if (source != null) {
					existingId = source.id;
				} else {
					// There is no playlist in memory to expand
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				// Each id extra must be supplied. A missing one reads as 0, and getStringArray
				// throws Resources.NotFoundException for an id that names no array.
				final int filesResourceId = wqi.getIntExtra(
					EXTRA_FILES_RES_ID, 0);
				final int titlesResourceId = wqi.getIntExtra(
					EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResourceId = wqi.getIntExtra(
					EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResourceId = wqi.getIntExtra(
					EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = wqi.getStringExtra(
					EXTRA_FILENAME);
				// Very important: we must ONLY save the expanded file if
				// the filename was supplied
				final boolean saveAfter = !"".equals(filename)
					&& wqi.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				// A CANCEL delivered before this point skips the expansion work entirely.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, source.id);
					return;
				}
				Playlist playlist = null;
				if (source != null) {
					Resources resources = getResources();
					if (resources != null) {
						// The expander starts from the in-memory playlist's id, title and
						// metadata. It is stored in the field so that CANCEL and onDestroy can
						// reach it while expand runs.
						expander = new Playlist.PlaylistExpander(
							source.id, source.title);
						if (expander != null) {
							String[] files = resources.getStringArray(
								filesResourceId);
							String[] titles = resources.getStringArray(
								titlesResourceId);
							String[] descriptions = resources.
								getStringArray(descriptionsResourceId);
							String[] trackTypes = resources.
								getStringArray(trackTypesResourceId);
							expander.description = source.description;
							expander.author = source.author;
							expander.category = source.category;
							expander.artwork = source.artwork;
							playlist = expander.expand(files, titles,
								descriptions, trackTypes).build();
						}
					}
				}
				// Cancellation is checked before the result is published, so a cancelled expansion
				// never replaces currentPlaylist.
				if ((expander != null) && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, existingId);
					return;
				}
				if (playlist != null) {
					// When saveAfter is true, savePlaylist then moves the stored status on to
					// SAVING and then SAVED or ERROR_SAVING, so EXPANDED does not remain the
					// stored status.
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(playlist);
					if (playlist != null) {
						Intent intent = new Intent();
						intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(intent);
					}
					if (saveAfter)
						savePlaylist(playlist, filename);

				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, existingId);
				}
				return;
			} else if (ACTION_SAVE.equals(action)) {
				// This saves whatever playlist is in memory; when there is none, savePlaylist
				// reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				final String filename = wqi.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
				return;
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Every ACTION_ and BROADCAST_ constant begins with this string, but the EXTRA_ keys and the
	 * preferences name do not.
	 */
	public static String getActionPrefix() {
		return "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_835f0d96c2.PlaylistManager.";
	}}
