/*
 * Runs playlist work on the worker thread of an IntentService: ACTION_LOAD reads a playlist file
 * and rejects it as STALE when its header timestamp is older than a maximum age, ACTION_EXPAND
 * builds a larger playlist from the current one plus tracks named in four string-array resources,
 * and ACTION_SAVE writes the current playlist to a file. Every outcome goes through setStatus,
 * which updates the volatile field and a SharedPreferences copy read by the static readStatus
 * helpers, and each result is packed into an intent with EXTRA_STATUS, EXTRA_FILENAME or
 * EXTRA_PLAYLIST_ID for the broadcast manager. The static currentPlaylist links the actions: a
 * successful load or expand stores it, while expand and save read it, so one of those (or
 * setCurrentPlaylist) must come first. ACTION_CANCEL is acted on in onStartCommand on the main
 * thread, so it reaches a loader or expander that onHandleIntent is still running.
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
 * IntentService queues intents and hands them one at a time to onHandleIntent on a single worker
 * thread, so a LOAD sent during an EXPAND waits until the expand has finished.
 */
public class Audioplayer_1593095999_ff5af43f20_PlaylistManager extends IntentService {

	private LocalBroadcastManager broadcastManager;

	public static final String ACTION_PREFIX = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_ff5af43f20.PlaylistManager.";

	public static final String BROADCAST_PLAYLIST_LOADED =
			ACTION_PREFIX+"broadcast.PLAYLIST_LOADED";

	public static final String BROADCAST_PLAYLIST_SAVED =
			ACTION_PREFIX+"broadcast.PLAYLIST_SAVED";

	public static final String BROADCAST_PLAYLIST_EXPANDED =
			ACTION_PREFIX+"broadcast.PLAYLIST_EXPANDED";

	public static final String BROADCAST_ERROR =
			ACTION_PREFIX+"broadcast.ERROR";

	public static final String BROADCAST_PLAYLIST_NOT_LOADED =
			ACTION_PREFIX+"broadcast.PLAYLIST_NOT_LOADED";

	public static final String ACTION_LOAD =
			ACTION_PREFIX+"action.LOAD";

	public static final String ACTION_SAVE =
			ACTION_PREFIX+"action.SAVE";

	public static final String ACTION_EXPAND =
			ACTION_PREFIX+"action.EXPAND";

	public static final String ACTION_CANCEL =
			ACTION_PREFIX+"action.CANCEL";

	public static final String EXTRA_FILENAME = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME";

	public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * 24 hours (24 × 60 × 60 × 1000 = 86,400,000 ms); used only when a LOAD intent carries no
	 * EXTRA_MAX_AGE_MILLISECS, since buildLoadIntent always puts 0, which turns the age check off.
	 */
	public static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

	public static final String EXTRA_STATUS = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS";

	public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID";

	public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID";

	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev6373.app802892.PlaylistManager.extra.PLAYLIST_ID";

	private static final String PREFS_NAME = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_ff5af43f20.PlaylistManager";


	/**
	 * These four fields are written on the worker thread and read from onStartCommand and
	 * onDestroy on the main thread, which is why they are volatile.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by ACTION_CANCEL in onStartCommand; onHandleIntent checks it after a load and
	 * before an expand.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so it is shared by every instance of the service and outlives onDestroy for as long
	 * as the process lives.
	 */
	private static Playlist currentPlaylist;

	public Audioplayer_1593095999_ff5af43f20_PlaylistManager() {
		super(Audioplayer_1593095999_ff5af43f20_PlaylistManager.class.getSimpleName());
	}

	/**
	 * The explicit component makes the intent start this service; a max age of 0 makes
	 * loadPlaylist accept a file of any age.
	 */
	static Intent buildLoadIntent(Context context, String filename) {
		Intent intent = new Intent(Audioplayer_1593095999_ff5af43f20_PlaylistManager.ACTION_LOAD,
				null, context, Audioplayer_1593095999_ff5af43f20_PlaylistManager.class);
		intent.putExtra(Audioplayer_1593095999_ff5af43f20_PlaylistManager.EXTRA_FILENAME, filename);
		// Set max age to zero (infinite).
		intent.putExtra(Audioplayer_1593095999_ff5af43f20_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Local broadcast manager.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// savePlaylist reuses the loader field, so while the status is SAVING the loader is left
		// alone and a save in progress is not flagged cancelled; the expander is cancelled in
		// every case.
		if (status!= PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isPending() || loader.isRunning()) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// Handled here, before the superclass queues the intent, because onHandleIntent is
			// busy with the current work; the queued CANCEL intent later reaches onHandleIntent,
			// which does nothing with it.
			if (Audioplayer_1593095999_ff5af43f20_PlaylistManager.ACTION_CANCEL.equals(action)) {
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
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {

			final String action = intent.getAction();

			if (Audioplayer_1593095999_ff5af43f20_PlaylistManager.ACTION_LOAD.equals(action)) {

				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(Audioplayer_1593095999_ff5af43f20_PlaylistManager.EXTRA_FILENAME);
				final long maxAgeMillSecs = intent.getLongExtra(Audioplayer_1593095999_ff5af43f20_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, Audioplayer_1593095999_ff5af43f20_PlaylistManager.DEFAULT_MAX_AGE_MILLISECS);

				// A null or empty name is rejected before any file access; broadcastError leaves
				// out the filename extra when it is null.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				Playlist playlist = loadPlaylist(filename, maxAgeMillSecs);

				// A cancel can arrive while the file is being read, so it is checked after
				// loadPlaylist returns and takes priority over its result.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}

				// Playlist not loaded.
				if (playlist == null) {
					// The status tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
					Intent broadcast = new Intent();
					broadcast.setAction(Audioplayer_1593095999_ff5af43f20_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra(Audioplayer_1593095999_ff5af43f20_PlaylistManager.EXTRA_STATUS, status.name());
					broadcast.putExtra(Audioplayer_1593095999_ff5af43f20_PlaylistManager.EXTRA_FILENAME, filename);
					broadcastManager.a(broadcast);
				}

				// Playlist loaded OK.
				if (playlist != null) {
					// Notify AudioService.
					AudioService.onPlaylistLoaded(playlist);
					Intent broadcast = new Intent();
					broadcast.setAction(Audioplayer_1593095999_ff5af43f20_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					// Stored before the intent is handed over, so a receiver that calls
					// getCurrentPlaylist sees the new playlist.
					currentPlaylist = playlist;
					broadcast.putExtra(Audioplayer_1593095999_ff5af43f20_PlaylistManager.EXTRA_FILENAME, filename);
					broadcast.putExtra(Audioplayer_1593095999_ff5af43f20_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.a(broadcast);
				}
			} else if (Audioplayer_1593095999_ff5af43f20_PlaylistManager.ACTION_EXPAND.equals(action)) {

				setStatus(PlaylistStatus.EXPANDING);

				Playlist oldPlaylist = Audioplayer_1593095999_ff5af43f20_PlaylistManager.currentPlaylist;

				if (oldPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				Playlist newPlaylist = null;
				boolean autoSave = false;
				String filename = null;

				String playlistId = oldPlaylist.id;

				// Each of the four ids must name a string-array resource; the default 0 names
				// none, and Resources.getStringArray throws for an id it cannot find.
				int filesResId = intent
						.getIntExtra(Audioplayer_1593095999_ff5af43f20_PlaylistManager.EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(
						Audioplayer_1593095999_ff5af43f20_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
				int descrsResId = intent.getIntExtra(
						Audioplayer_1593095999_ff5af43f20_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID,
						0);
				int trkTypesResId = intent.getIntExtra(
						Audioplayer_1593095999_ff5af43f20_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID,
						0);
				filename = intent.getStringExtra(Audioplayer_1593095999_ff5af43f20_PlaylistManager.EXTRA_FILENAME);
				// Only an empty string skips reading the flag; a null filename still reads it, and
				// savePlaylist then reports ERROR_SAVING.
				if(!"".equals(filename))
					autoSave = intent.getBooleanExtra(Audioplayer_1593095999_ff5af43f20_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, autoSave);

				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, oldPlaylist.id);
					return;
				} else if (oldPlaylist != null) {

					Resources res = getResources();
					if (res != null) {

						// The expander takes the old id and title, and the other metadata is
						// copied onto it so the built playlist keeps the description, author,
						// category and style; the four arrays go to addTracks in the same order.
						expander = new Playlist.PlaylistExpander(oldPlaylist.id,
								oldPlaylist.title);
						if (expander != null) {
							String[] filenames = res.getStringArray(filesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descrs = res.getStringArray(descrsResId);
							String[] trkTypes = res.getStringArray(trkTypesResId);

							expander.description = oldPlaylist.description;
							expander.author = oldPlaylist.author;
							expander.category = oldPlaylist.category;
							expander.style = oldPlaylist.style;

							newPlaylist = expander
									.addTracks(filenames, titles, descrs, trkTypes)
									.build();
						}
					}
				}

				// A cancel from onStartCommand may land during addTracks or build, so it is
				// checked before the result is used.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				} else if (newPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// Notify AudioService of the expanded playlist.
					AudioService.onPlaylistExpanded(newPlaylist);

					Playlist playlist = newPlaylist;

					// Playlist expanded.
					if (playlist != null) {
						Intent broadcast = new Intent();
						broadcast.setAction(Audioplayer_1593095999_ff5af43f20_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						broadcast.putExtra(Audioplayer_1593095999_ff5af43f20_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.a(broadcast);
					}

					// Auto-save expanded playlist.
					if (autoSave) {
						// savePlaylist sets SAVING and then SAVED or ERROR_SAVING, so after an
						// auto-saved expand the stored status is no longer EXPANDED.
						savePlaylist(playlist, filename);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}

			} else if (Audioplayer_1593095999_ff5af43f20_PlaylistManager.ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever currentPlaylist holds; if no load or expand has set it,
				// savePlaylist gets null and reports ERROR_SAVING.
				savePlaylist(
						Audioplayer_1593095999_ff5af43f20_PlaylistManager.currentPlaylist,
						intent.getStringExtra(Audioplayer_1593095999_ff5af43f20_PlaylistManager.EXTRA_FILENAME));
			} else if (Audioplayer_1593095999_ff5af43f20_PlaylistManager.ACTION_CANCEL.equals(action)) {
				// Nothing to do, cancellation is handled by onStartCommand.
			}
		}
	}

	/**
	 * Reads only the header first, so a stale file is rejected without reading the whole playlist;
	 * returns null for stale, missing, failed or cancelled loads, with the reason left in status.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {

			try {
				// The time is taken before the header is read, so the time spent reading does not
				// add to the computed age.
				long now = System.currentTimeMillis();

				loader.readHeader(this, filename);

				if (!loader.isCancelled() && !loader.isFailed()) {

					long age = now - loader.timestamp;

					// With maxAge 86,400,000 and a timestamp 25 hours old, age is 90,000,000,
					// which exceeds maxAge, so the file is STALE; a timestamp in the future gives
					// a negative age and is stale too, while maxAge 0 skips the test.
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
						return playlist;
					}

					playlist = loader.readPlaylist(this);

					setStatus(PlaylistStatus.FRESH);
				} else if (!loader.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}

			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Success returns early after SAVED; a null playlist, a null or empty filename, or an
	 * IOException all fall through to ERROR_SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Assigning the field lets onDestroy see this loader; the status is already SAVING, so
			// onDestroy leaves it running.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(Audioplayer_1593095999_ff5af43f20_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(Audioplayer_1593095999_ff5af43f20_PlaylistManager.EXTRA_FILENAME, filename);
		broadcastManager.a(intent);
	}

	/**
	 * EXTRA_STATUS takes the status current at the time of the call, so callers set the specific
	 * error status before calling.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(Audioplayer_1593095999_ff5af43f20_PlaylistManager.BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(Audioplayer_1593095999_ff5af43f20_PlaylistManager.EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(Audioplayer_1593095999_ff5af43f20_PlaylistManager.EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(Audioplayer_1593095999_ff5af43f20_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.a(intent);
	}

	/**
	 * Keeps the volatile field and the preference in step; readStatus reads the preference, not
	 * the field.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatusPref("STATUS", status);
	}

	private void saveStatusPref(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(
				PREFS_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, so readStatus called right after returns the new
				// value.
				editor.commit();
			}
		}
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns UNKNOWN when no status has ever been stored under the key "STATUS".
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context
				.getSharedPreferences(
						PREFS_NAME,
						Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS",
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Only the stored status is checked, so a status left at LOADING by a process that died
	 * mid-load still reads as loading.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	/**
	 * Lets other code set the playlist that ACTION_EXPAND and ACTION_SAVE work on without a load.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
}
