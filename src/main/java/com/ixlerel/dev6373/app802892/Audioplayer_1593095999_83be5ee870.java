/*
 * Shows one fixed playlist of audio tracks and drives playback through a bound AudioService,
 * keeping the play and pause buttons, seek bar, time labels and list rows in step with it. The
 * playlist is built directly from resource arrays when it cannot be expanded. Otherwise it comes
 * from a separate playlist manager service, which is asked to load, expand or save it and answers
 * with local broadcasts; PlaylistManagerReceiver then replaces the playlist, merges it into the
 * player service and refreshes the adapter. AudioServiceReceiver turns player broadcasts into UI
 * updates, but only while the service holds a playlist that matches this one. Each row's context
 * menu starts caching, track-info lookups through a progress dialog and background tasks, sharing,
 * and setting a ringtone after a two-step write-settings and storage permission flow. Shuffle and
 * repeat modes are stored in shared preferences, and those stored values take precedence over the
 * playlist's own modes.
 */
package com.ixlerel.dev6373.app802892;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Implements the button click, row selection and row context-menu callbacks;
 * refreshPlaylistAdapter passes this activity to the PlaylistAdapter constructor three times, once
 * for each listener role.
 */
public class Audioplayer_1593095999_83be5ee870 extends AndromoActivity
		implements View.OnClickListener,
		PlaylistAdapter.ItemClickListener,
		PlaylistAdapter.ContextMenuListener {

	private static boolean enabled = true;
	/**
	 * One checker is shared by every instance; isParentReachable asks it about this activity with
	 * the "material" key.
	 */
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

	/**
	 * The same file name goes to the playlist manager's load, expand and save intents, so all
	 * three act on one stored playlist.
	 */
	private static final String FILENAME_PLAYLIST = "Audioplayer_1593095999_83be5ee870_playlist.json";
	/**
	 * Each time the cache service connects, the file with this name is merged into audio_cache.dat
	 * through mergeAndDeleteCache.
	 */
	private static final String OLD_FILENAME_CACHE = "Audioplayer_1593095999_83be5ee870_cache.dat";
	/**
	 * Read only on a fresh launch in onCreate; the default of -1 means no track should start
	 * automatically.
	 */
	private static final String EXTRA_AUTOPLAY_TRACK_INDEX = "AutoPlayTrack";
	/**
	 * Names the shared preferences file that holds PLAYLIST_MODE and REPEAT_MODE. It is separate
	 * from getPreferences(0), which stores the list scroll position and playlist state.
	 */
	private static final String PREFERENCES_TAG =
			"com.ixlerel.dev6373.app802892.AudioActivity";

	/**
	 * Extras put on intents for AudioService and AudioCacheService; the receiving service reads
	 * them under these exact keys.
	 */
	private static final String EXTRA_TRACK_INDEX = "com.ixlerel.dev6373.app802892.extra.TRACK_INDEX";
	private static final String EXTRA_PLAYER_TYPE = "com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE";
	private static final String EXTRA_FROM_URI = "com.ixlerel.dev6373.app802892.extra.FROM_URI";
	private static final String EXTRA_AUTOPLAY = "com.ixlerel.dev6373.app802892.extra.AUTOPLAY";
	private static final String ACTION_CACHE_DOWNLOAD = "com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD";
	private static final String PLAYLIST_MANAGER_EXTRA_FILENAME =
			"com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME";

	/**
	 * Actions registered for AudioServiceReceiver in onStart; a broadcast is delivered only if its
	 * action string matches one of these exactly.
	 */
	private static final String BROADCAST_STATE_CHANGED = "com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED";
	private static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED =
			"com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED";
	private static final String BROADCAST_POSITION_CHANGED = "com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED";
	private static final String BROADCAST_TRACK_CHANGED = "com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED";
	private static final String BROADCAST_ERROR = "com.ixlerel.dev6373.app802892.broadcast.ERROR";

	/**
	 * Result actions registered for SetRingtoneReceiver in onStart.
	 */
	private static final String RINGTONE_SET = "com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET";
	private static final String RINGTONE_ERROR = "com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR";

	/**
	 * Playlist manager result actions registered for PlaylistManagerReceiver; each one selects a
	 * branch in its onReceive.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED =
			"com.ixlerel.dev6373.app802892.Audioplayer_1593095999_83be5ee870.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED =
			"com.ixlerel.dev6373.app802892.Audioplayer_1593095999_83be5ee870.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED =
			"com.ixlerel.dev6373.app802892.Audioplayer_1593095999_83be5ee870.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED =
			"com.ixlerel.dev6373.app802892.Audioplayer_1593095999_83be5ee870.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_ERROR =
			"com.ixlerel.dev6373.app802892.Audioplayer_1593095999_83be5ee870.PlaylistManager.broadcast.ERROR";

	/**
	 * Dialog ids handled in onCreateDialog and onPrepareDialog; any other id falls through to the
	 * superclass.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_PROGRESS = 3;
	/**
	 * Request code for the system write-settings screen, matched in onActivityResult to resume a
	 * pending sound assignment.
	 */
	private static final int REQUEST_WRITE_SETTINGS = 50;
	/**
	 * 24 h × 60 × 60 × 1000 = 86,400,000 ms. This is the age limit sent with LOAD requests from
	 * onCreate and onRestart.
	 */
	private static final long MAX_PLAYLIST_AGE = 86400000L;

	private int toolbarColor;
	/**
	 * Last text given to setTrackTitle. It is saved across recreation and compared with the
	 * no_track string to decide whether the service's now-playing text may overwrite it.
	 */
	private String statusText;
	private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * Set and cleared only by cacheConnection's callbacks.
	 */
	private boolean cacheBound;
	private AudioCacheService audioCacheService;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Cancelled and cleared in onStop so no reconciliation pass outlives the visible activity.
	 */
	private CacheSyncTask cacheSyncTask;
	private View trackInfoView;
	/**
	 * Scroll offset of the track-info dialog. It is captured in onSaveInstanceState while the
	 * dialog shows, reapplied in onPrepareDialog, and reset to 0 whenever new info is displayed.
	 */
	int trackInfoScrollY;
	/**
	 * Filled by fillTrackInfo and read by onPrepareDialog; a null or empty value hides that
	 * section of the dialog. All of them survive recreation through the saved state.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear,
			trackInfoShoutcast, trackInfoDescription;
	/**
	 * Track whose info is being fetched. Non-null while a lookup is in progress; it is parceled on
	 * save so onCreate can tell that info was being shown and onPrepareDialog can restart the
	 * lookup.
	 */
	AudioItem pendingTrackItem;
	/**
	 * Running info task, kept so that cancelling the progress dialog or destroying the activity
	 * can cancel it.
	 */
	TrackInfoTask infoTask;
	/**
	 * Compared by hasNewHtml with a stream uri to decide whether to query it again; it is carried
	 * across recreation under the "LastBad7Html" key.
	 */
	volatile String lastBadHtml;
	/**
	 * True when the track arrays can be expanded by the playlist manager. It turns on saving in
	 * onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * When true and no explicit autoplay index is set, track 0 is started once both the playlist
	 * and the service are available; it is cleared after that attempt.
	 */
	private boolean autoPlayPending;
	/**
	 * True between onRetainCustomNonConfigurationInstance and the next onPause.
	 */
	private boolean retainingInstance;
	protected RecyclerView recycler;
	protected LinearLayoutManager layoutManager;
	private MenuItem refreshMenuItem;
	/**
	 * Set when the refresh animation is requested before the refresh menu item exists, so
	 * onCreateOptionsMenu can start it later; it is also saved across recreation.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Decides whether onCreateOptionsMenu keeps or removes the refresh item.
	 */
	private boolean needRefreshAction;
	/**
	 * True while the track-info dialog is meant to be visible. Both dialog listeners clear it, and
	 * onPrepareDialog fills the view only when it is set.
	 */
	boolean showingTrackInfo;
	private Playlist playlist;
	private CacheClient cacheClient;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView titleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * -1 is passed to AppLabels.getLabel when a share message has no track text.
	 */
	int appThemeIndex = -1;
	/**
	 * Pending sound type (1 ringtone, 2 notification, 3 alarm) while a permission step is
	 * outstanding; -1 means nothing is pending.
	 */
	private int pendingPermissionRequest = -1;
	/**
	 * Holds the track index for the pending sound assignment, not a type; -1 means nothing is
	 * pending.
	 */
	private int pendingPermissionType = -1;
	/**
	 * Refreshed from PodcastPreferences at every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * A single Toast reused by showToast, so a new message replaces the visible one instead of
	 * queuing behind it.
	 */
	private Toast toast = null;
	/**
	 * ARGB color with alpha 0xDF over white, used until applyThemeColors resolves the toolbar
	 * theme's foreground color.
	 */
	private int themeColor = 0xDFFFFFFF;
	private int secondaryColor = 0xDFFFFFFF;
	/**
	 * serviceBound and serviceBinding together make onStart bind only once, and let onStop unbind
	 * when either is set, even if the connection never completed.
	 */
	private boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * These flags gate both the context-menu entries and their handlers; with the initial values
	 * shown, only the share entry is offered.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareMenuEnabled = true;
	private boolean timeBlinkVisible = false;
	/**
	 * Created while the activity is constructed, so runnables posted to it run on the main thread;
	 * dialog changes from task callbacks go through it.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation stored in onCreate.
	 */
	private int rotation = -1; // for keeping track of orientation change
	/**
	 * Track index to play once the service and playlist are ready; reset to -1 after the first
	 * attempt so it plays at most once.
	 */
	private int autoPlayTrackIndex = -1;

	/**
	 * On connection, reconciles this activity's playlist with the one the service holds. If they
	 * match, the activity adopts the service's instance so both share one object. If the service
	 * has none or an empty one, it receives this one. A different non-empty service playlist is
	 * left untouched.
	 */
	private ServiceConnection playerConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(
				final ComponentName name,
				final IBinder binder) {
			// The service comes from the binder's serviceRef; a null result is tolerated by the
			// null checks that follow.
			audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
			serviceBound = true;

			// Runs before the reconciliation, so the seek bar reflects whatever the service held
			// at connect time.
			updateSeekBar();
			if ((audioService != null) &&
					isPlayingCurrentPlaylist() &&
					(audioService.getState() == AudioService.PlaybackState.Paused)) {
				startTimeBlink();
			}

			if ((playlist != null) && (audioService != null)) {
				final Playlist audioServicePlaylist = audioService.getPlaylist();
				if ((audioServicePlaylist != null) &&
						(audioServicePlaylist.size() != 0)) {
					final boolean playlistsEqual =
							playlist.isSameAs(audioServicePlaylist);
					if (playlistsEqual) {
						// Adopting the service's instance keeps the current index and player state
						// shared, so the list highlights the track the service is really on.
						playlist = audioServicePlaylist;
						audioService.errorCount = 0;
						audioService.setKeepPosition(false);
						final PlaylistAdapter adapter =
								(PlaylistAdapter) recycler.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(audioServicePlaylist);
						}
					}
				} else {
					// The service has nothing to play, so it takes this playlist; errorCount and
					// keep-position are reset as for a fresh start.
					audioService.setPlaylist(playlist);
					audioService.errorCount = 0;
					audioService.setKeepPosition(false);
				}

				// An explicit index from the launch intent wins over autoPlayPending; both are
				// cleared so a later reconnection does not start playback again.
				if (autoPlayTrackIndex >= 0) {
					playTrack(autoPlayTrackIndex);
					autoPlayTrackIndex = -1;
					autoPlayPending = false;
				} else if (autoPlayPending) {
					playTrack(0);
					autoPlayPending = false;
				}
			}

			// Updated after the playlist choice because getShuffleMode and getRepeatMode may fall
			// back to the playlist's or service's modes.
			updateModeIndicators();
		}

		@Override
		public void onServiceDisconnected(final ComponentName name) {
			// Only the bound flag is cleared; audioService keeps its reference until onDestroy, so
			// code that checks it for null still sees a service.
			serviceBound = false;
		}
	};

	/**
	 * Connection for AudioCacheService; once connected, the context-menu cache actions call the
	 * service directly instead of sending intents.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(
				final ComponentName name,
				final IBinder binder) {
			audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
			cacheBound = true;

			// The current file is set before the merge, so the merged entries land in
			// audio_cache.dat.
			audioCacheService.setCurrentFile("audio_cache.dat");
			audioCacheService.mergeAndDeleteCache(OLD_FILENAME_CACHE);
		}

		@Override
		public void onServiceDisconnected(final ComponentName name) {
			cacheBound = false;
			// Clearing cacheClient on disconnect keeps it from pointing at a service that has
			// gone.
			cacheClient = null;
		}
	};

	/**
	 * Each run swaps the current-time label between visible and invisible. Repeated runs by the
	 * controller make it blink while playback is paused; resetTimeLabel stops it and forces the
	 * label visible again.
	 */
	private BlinkController blinkTimer = new BlinkController(new Runnable() {
		@Override
		public void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(timeBlinkVisible ?
						View.VISIBLE :
						View.INVISIBLE);

				// flip for next time we run
				timeBlinkVisible = !timeBlinkVisible;
			}
		}
	});

	/**
	 * Refreshes the seek bar and current-time label, then reposts itself after 1000 ms while the
	 * service is playing. The loop ends when playback stops or when onStop nulls seekBar.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (audioService == null) {
				return;
			}
			if (seekBar == null) {
				return;
			}

			final int position = audioService.getPosition();
			// -1 means the service has no position. ProgressBar clamps negative progress to 0, so
			// the bar and the "0:00" label agree.
			if (position != -1) {
				seekBar.setProgress(position);
				final String time = TimeFormatter.format(position);
				setCurrentTime(time);
			} else {
				seekBar.setProgress(position);
				setCurrentTime("0:00");
			}

			boolean scheduleNext = audioService.isPlaying();
			if (scheduleNext) {
				seekBar.postDelayed(progressUpdater, 1000L);
			}
		}
	};

	/**
	 * Background pass that reconciles each playlist item's cache record with the files on disk and
	 * with the player's state, returning whether any record changed. The owner field must be set
	 * before execute; the pass reads owner fields from the worker thread.
	 */
	final class CacheSyncTask extends AsyncTask {
		Audioplayer_1593095999_83be5ee870 owner;

		@Override
		protected Object doInBackground(final Object[] params) {
			boolean changed = false;

			// Nothing is checked unless both the playlist and the cache service are present; the
			// result is then false.
			if (owner.playlist != null && owner.audioCacheService != null) {
				final boolean canSave = CacheSettings.canSave();
				final boolean autoDownload = CacheSettings.isAutoDownload();

				if (owner.audioService != null) {
					// When the service plays another playlist, the current item is
					// AudioItem.empty(), so isCurrent is computed against that placeholder.
					final boolean playlistHasCurrentService = owner.playlist.isSameAs(owner.audioService.getPlaylist());
					final AudioItem currentAudioItem =
							(playlistHasCurrentService) ? owner.audioService.getCurrentItem() : AudioItem.empty();
					final int trackCount = owner.playlist.size();

					for (int i = 0; (i < trackCount) && (!isCancelled()); i++) {
						final AudioItem audioItem = owner.playlist.getItem(i);
						if (audioItem == null) {
							continue;
						}

						final String fromUri = audioItem.uri;
						final boolean isCurrent = audioItem.matches(currentAudioItem);

						if (owner.audioCacheService.hasItem(fromUri)) {
							final CacheItem cacheItem = owner.audioCacheService.getItem(fromUri);
							// A complete record whose file is missing, or that cannot be saved
							// under the current settings, has its flag cleared so the row stops
							// showing it as cached.
							if (cacheItem.complete) {
								final boolean isCached =
										(canSave && owner.isCachedFileAvailable(cacheItem.path));
								if (!isCached) {
									owner.audioCacheService.setItemFlag(fromUri, false);
									changed = true;
								}
							} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
								final boolean isCached =
										(canSave && owner.isCachedFileAvailable(cacheItem.path));
								if (isCached) {
									owner.audioCacheService.setItemFlag(fromUri, true);
								} else {
									owner.audioCacheService.setItemState(fromUri, CacheItem.CacheState.NONE);
								}
								changed = true;
							}

							// The state is read from the item fetched before the updates above.
							final CacheItem.CacheState cacheState = cacheItem.state;
							// With auto-download on, queued items are requested only if they are
							// cacheable and not live streams, since a live stream has no end to
							// download.
							if (autoDownload && (cacheState == CacheItem.CacheState.QUEUED)) {
								if (audioItem.isCacheable() && (!audioItem.type.isLiveStream())) {
									owner.audioCacheService.requestDownload(audioItem.uri);
								}
							} else if ((cacheState == CacheItem.CacheState.PLAYING)
									|| (cacheState == CacheItem.CacheState.STREAMING)) {
								// Playing or streaming marks on any track other than the service's
								// current one are downgraded to STOPPED.
								if ((!playlistHasCurrentService) || (!isCurrent)) {
									owner.audioCacheService.setItemState(fromUri, CacheItem.CacheState.STOPPED);
									changed = true;
								}
							}
						}

						// The current track's record mirrors the service: STREAMING or PLAYING
						// while playing, PAUSED while paused; any other state leaves the record as
						// it is.
						if (playlistHasCurrentService && isCurrent) {
							final CacheItem.CacheState newState;
							if (owner.audioService.isPlaying()) {
								if (owner.audioService.isStreaming()) {
									newState = CacheItem.CacheState.STREAMING;
								} else {
									newState = CacheItem.CacheState.PLAYING;
								}
							} else if (owner.audioService.isPaused()) {
								newState = CacheItem.CacheState.PAUSED;
							} else {
								continue;
							}
							owner.audioCacheService.setItemState(fromUri, newState);
							changed = true;
						}
					}
				} else {
					// Without a player service only the file-presence reconciliation runs;
					// playback states are left alone.
					final int trackCount = owner.playlist.size();

					for (int i = 0; (i < trackCount) && (!isCancelled()); i++) {
						final AudioItem audioItem = owner.playlist.getItem(i);
						if (audioItem == null) {
							continue;
						}

						final String fromUri = audioItem.uri;

						if (owner.audioCacheService.hasItem(fromUri)) {
							final CacheItem cacheItem = owner.audioCacheService.getItem(fromUri);
							if (cacheItem.complete) {
								final boolean isCached =
										(canSave && owner.isCachedFileAvailable(cacheItem.path));
								if (!isCached) {
									owner.audioCacheService.setItemFlag(fromUri, false);
									changed = true;
								}
							} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
								final boolean isCached =
										(canSave && owner.isCachedFileAvailable(cacheItem.path));
								if (isCached) {
									owner.audioCacheService.setItemFlag(fromUri, true);
								} else {
									owner.audioCacheService.setItemState(fromUri, CacheItem.CacheState.NONE);
								}
								changed = true;
							}
						}
					}
				}
			} else if (owner.playlist != null) {
				final AudioCacheService cacheService = owner.audioCacheService;
			}

			return changed;
		}

		@Override
		protected void onPostExecute(final Object result) {
			// doInBackground always returns a boxed boolean, so the unboxing cannot meet null.
			final boolean changed = (Boolean) result;
			if ((!isCancelled()) && changed) {
				if (owner.recycler != null) {
					// Redraws every row only when a record changed, so the cache indicators
					// refresh.
					final RecyclerView.Adapter currentAdapter = owner.recycler.getAdapter();
					if (currentAdapter != null) {
						currentAdapter.notifyDataSetChanged();
					}
				}
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Builds the "listening to" text for a track. For title "Intro", no album, artist "Band" and
	 * year "Y1" the name becomes "Intro (Band, Y1)", and a remote item then appends " " plus its
	 * uri. An item without a title uses its uri alone; a null item yields the resource text around
	 * an empty name.
	 */
	private String describeTrack(final AudioItem audioItem) {
		final String space = " ";
		String songName = "";
		if (audioItem != null) {
			final String title = audioItem.title;
			if (title != null && title.length() > 0) {
				final String album = audioItem.album;
				final String artist = audioItem.artist;
				final String year = audioItem.year;
				boolean hasAlbum = ((album != null) && (album.length() > 0));
				boolean hasArtist = ((artist != null) && (artist.length() > 0));
				boolean hasYear = ((year != null) && (year.length() > 0));
				songName = title;
				// Parentheses are added only when at least one of album, artist or year is
				// present; the present ones are joined with ", " in that order.
				if (hasAlbum || hasArtist || hasYear) {
					songName += " (";
					if (hasAlbum) {
						songName += album;
						if (hasArtist) {
							songName += ", " + artist;
						}
						if (hasYear) {
							songName += ", " + year;
						}
					} else if (hasArtist) {
						songName += artist;
						if (hasYear) {
							songName += ", " + year;
						}
					} else if (hasYear) {
						songName += year;
					}
					songName += ")";
				}
				if (audioItem.isRemote()) {
					if (songName.length() > 0) {
						songName += space;
					}
					songName += audioItem.uri;
				}
			} else {
				final String fromUri = audioItem.uri;
				if (fromUri != null) {
					if (fromUri.length() > 0) {
						songName = audioItem.uri;
					}
				}
			}
		}

		final String message =
				getString(R.string.listening_to, songName);
		return message;
	}

	/**
	 * Sets up the controls and list, restores dialog and refresh state, then obtains the playlist
	 * in one of three ways: build it directly from resource arrays, ask the playlist manager to
	 * load it, or join a manager operation already in progress. The player service is not bound
	 * here; onStart does that.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Audioplayer_1593095999_83be5ee870_activity_title);

		// The stub must be inflated before the button lookups below, because those buttons live in
		// the inflated controls layout.
		final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated layout keeps its own root id; onToolbarSwatchReady
			// later finds that root as R.id.music_controls.
			stub.setInflatedId(-1);
			if (stub.inflate() == null) {
				stub.setVisibility(View.GONE);
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		final ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}
		final ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}

		// The layout must contain this RecyclerView; recycler is used without null checks in
		// several methods.
		recycler = (RecyclerView) findViewById(R.id.recycler);
		// improve performance if you know that changes in content
		// do not change the size of the RecyclerView
		recycler.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recycler.setLayoutManager(layoutManager);

		boolean showingInfo;
		// Restoring state: a pending info lookup also counts as showing info, which affects the
		// cache-age choice below.
		if (savedInstanceState != null) {
			showingInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = showingInfo;
			// Keys here must match those written in onSaveInstanceState; a missing key yields
			// null, false or 0.
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackItem != null) {
				showingInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// Puts the saved status text back into the title view immediately.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady =
					savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			showingInfo = false;
		}

		final Intent intent = getIntent();
		// The autoplay index is read only on a fresh launch, so a configuration change does not
		// start the track again.
		if ((intent != null) && (savedInstanceState == null)) {
			autoPlayTrackIndex =
					intent.getIntExtra(EXTRA_AUTOPLAY_TRACK_INDEX, -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		autoPlayPending = false;

		// When the playlist manager is idle, an expandable playlist is requested through a LOAD,
		// while a fixed one is built here on the spot. When the manager is busy, no new request is
		// sent; this instance shows its progress and waits for its broadcast.
		if (!Audioplayer_1593095999_83be5ee870_PlaylistManager.isActive(this)) {

			playlistExpandable = Playlist.isExpandable(
					this,
					R.array.Audioplayer_1593095999_83be5ee870_track_types,
					R.array.Audioplayer_1593095999_83be5ee870_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// don't refresh if track info is being looked up
				// or is currently showing
				final boolean checkCache = (!showingTrackInfo && !showingInfo);
				// Passes 86,400,000 ms normally and 0 while a track-info lookup or dialog is in
				// progress.
				final long cacheAge = checkCache
						? MAX_PLAYLIST_AGE
						: 0L;
				loadPlaylistIfStale(cacheAge);
			} else {
				// get playlist right away since we cannot expand it
				final Playlist.PlaylistExpander tempExpander =
						new Playlist.PlaylistExpander(this);
				// The same path is set in startPlaylistExpand; both must name the same playlist.
				tempExpander.path = "Audioplayer_1593095999_83be5ee870/playlist_26";
				final Playlist.PlaylistExpander expander = tempExpander
						.addTracks(
						this,
						R.array.Audioplayer_1593095999_83be5ee870_track_files,
						R.array.Audioplayer_1593095999_83be5ee870_track_titles,
						R.array.Audioplayer_1593095999_83be5ee870_track_descriptions,
						R.array.Audioplayer_1593095999_83be5ee870_track_types);
				expander.source = Playlist.PlaylistSource.AUTOMATIC;
				expander.shuffleMode = getShuffleMode();
				expander.repeatMode = getRepeatMode();
				expander.ownerClassName = this.getClass().getName();

				// The playlist is built synchronously, so the adapter can show rows before any
				// service connects.
				playlist = expander.build();

				refreshPlaylistAdapter();
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(
						this,
						R.array.Audioplayer_1593095999_83be5ee870_track_types,
						R.array.Audioplayer_1593095999_83be5ee870_track_files);
				// Only a fresh launch recomputes these; after recreation the saved values from the
				// bundle stand.
				needRefreshAction = playlistExpandable;
			}

			// Restarts the refresh animation for an expansion that was started before recreation.
			if (Audioplayer_1593095999_83be5ee870_PlaylistManager.isExpanding(this)) {
				startRefreshAnimation();
			}
		}

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		final LinearLayout contentAd = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadContentAd(this, contentAd);

		// Get an initial value for the rotation.
		final WindowManager windowManager =
				(WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		final Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}

		// -1 makes applyThemeColors take the icon color from the toolbar theme, until
		// onToolbarSwatchReady supplies a real color.
		applyThemeColors(-1);
	}

	/**
	 * Loads the content ad again into the same container when the superclass signals its delayed
	 * ad load.
	 */
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		final LinearLayout contentAd = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadContentAd(this, contentAd);
	}

	/**
	 * Sends a LOAD request carrying the file name and the age limit to the playlist manager. The
	 * answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter triggers
	 * startPlaylistExpand.
	 */
	private void loadPlaylistIfStale(final long maxAge) {
		final Intent serviceIntent = new Intent(
				"com.ixlerel.dev6373.app802892.Audioplayer_1593095999_83be5ee870.PlaylistManager.action.LOAD",
				null,
				this, Audioplayer_1593095999_83be5ee870_PlaylistManager.class);
		serviceIntent.putExtra(
				PLAYLIST_MANAGER_EXTRA_FILENAME,
				FILENAME_PLAYLIST);
		serviceIntent.putExtra(
				"com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);

		this.startService(serviceIntent);
	}

	/**
	 * Creates each dialog once; onPrepareDialog refreshes its contents on every showDialog. The
	 * info view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach its
	 * widgets.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog dialog;
		switch (id) {
			case DIALOG_TRACK_INFO:
				final LayoutInflater inflateTrackInfo = LayoutInflater.from(this);
				trackInfoView =
						inflateTrackInfo.inflate(R.layout.audio_track_info, null);
				final android.support.v7.app.c.a_2 trackInfoAlertBuilder =
						new android.support.v7.app.c.a_2(this);
				// The builder chain attaches trackInfoView and two listeners, both of which clear
				// showingTrackInfo so the dialog is not reshown after recreation.
				dialog = trackInfoAlertBuilder.a(
						R.string.track_info_dialog_title).a(trackInfoView).a(
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showingTrackInfo = false;
							}
						}).a(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						showingTrackInfo = false;
					}
				}).c();
				break;
			// Indeterminate progress dialog shown while track info is fetched.
			case DIALOG_PROGRESS:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(
						getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling stops the running task and removes the dialog, so the next showDialog
				// creates it afresh and onPrepareDialog starts a new lookup. Nothing happens if no
				// task is stored.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(final DialogInterface dialog) {
						if (infoTask != null) {
							infoTask.cancel(true);
							infoTask = null;
							pendingTrackItem = null;
							removeDialog(DIALOG_PROGRESS);
						}
					}
				});
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	/**
	 * For the info dialog, writes the saved fields into the view and hides each empty section. For
	 * the progress dialog, preparation is what starts the lookup, so every
	 * showDialog(DIALOG_PROGRESS) launches a task for pendingTrackItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if ((id == DIALOG_TRACK_INFO)
				&& (showingTrackInfo)
				&& (trackInfoView != null)) {
			final TextView trackInfoTitleView =
					(TextView) trackInfoView.findViewById(R.id.title_text);
			// An empty or null title shows the track_has_no_title text instead.
			String trackInfoTitleString =
					(trackInfoTitle != null) && (trackInfoTitle.length() > 0)
							? trackInfoTitle
							: getString(R.string.track_has_no_title);
			if (trackInfoTitleView != null) {
				trackInfoTitleView.setText(trackInfoTitleString);
			}

			final View trackInfoArtistHeading =
					trackInfoView.findViewById(R.id.artist_heading);
			final View trackInfoArtistLine =
					trackInfoView.findViewById(R.id.artist_line);
			final TextView trackInfoArtistText =
					(TextView) trackInfoView.findViewById(R.id.artist_text);
			// Each section's heading, divider line and text are shown or hidden together; the same
			// pattern repeats for album, year, stream status and description.
			if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
				if (trackInfoArtistHeading != null) {
					trackInfoArtistHeading.setVisibility(View.VISIBLE);
				}
				if (trackInfoArtistLine != null) {
					trackInfoArtistLine.setVisibility(View.VISIBLE);
				}
				if (trackInfoArtistText != null) {
					trackInfoArtistText.setText(trackInfoArtist);
					trackInfoArtistText.setVisibility(View.VISIBLE);
				}
			} else {
				if (trackInfoArtistHeading != null) {
					trackInfoArtistHeading.setVisibility(View.GONE);
				}
				if (trackInfoArtistLine != null) {
					trackInfoArtistLine.setVisibility(View.GONE);
				}
				if (trackInfoArtistText != null) {
					trackInfoArtistText.setVisibility(View.GONE);
				}
			}

			final View trackInfoAlbumHeading =
					trackInfoView.findViewById(R.id.album_heading);
			final View trackInfoAlbumLine =
					trackInfoView.findViewById(R.id.album_line);
			final TextView trackInfoAlbumText =
					(TextView) trackInfoView.findViewById(R.id.album_text);
			if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
				if (trackInfoAlbumHeading != null) {
					trackInfoAlbumHeading.setVisibility(View.VISIBLE);
				}
				if (trackInfoAlbumLine != null) {
					trackInfoAlbumLine.setVisibility(View.VISIBLE);
				}
				if (trackInfoAlbumText != null) {
					trackInfoAlbumText.setText(trackInfoAlbum);
					trackInfoAlbumText.setVisibility(View.VISIBLE);
				}
			} else {
				if (trackInfoAlbumHeading != null) {
					trackInfoAlbumHeading.setVisibility(View.GONE);
				}
				if (trackInfoAlbumLine != null) {
					trackInfoAlbumLine.setVisibility(View.GONE);
				}
				if (trackInfoAlbumText != null) {
					trackInfoAlbumText.setVisibility(View.GONE);
				}
			}

			final View trackInfoYearHeading =
					trackInfoView.findViewById(R.id.year_heading);
			final View trackInfoYearLine =
					trackInfoView.findViewById(R.id.year_line);
			final TextView trackInfoYearText =
					(TextView) trackInfoView.findViewById(R.id.year_text);
			if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
				if (trackInfoYearHeading != null) {
					trackInfoYearHeading.setVisibility(View.VISIBLE);
				}
				if (trackInfoYearLine != null) {
					trackInfoYearLine.setVisibility(View.VISIBLE);
				}
				if (trackInfoYearText != null) {
					trackInfoYearText.setText(trackInfoYear);
					trackInfoYearText.setVisibility(View.VISIBLE);
				}
			} else {
				if (trackInfoYearHeading != null) {
					trackInfoYearHeading.setVisibility(View.GONE);
				}
				if (trackInfoYearLine != null) {
					trackInfoYearLine.setVisibility(View.GONE);
				}
				if (trackInfoYearText != null) {
					trackInfoYearText.setVisibility(View.GONE);
				}
			}

			final View trackInfoShoutcastHeading =
					trackInfoView.findViewById(R.id.shoutcast_heading);
			final View trackInfoShoutcastLine =
					trackInfoView.findViewById(R.id.shoutcast_line);
			final TextView trackInfoShoutcastText =
					(TextView) trackInfoView.findViewById(R.id.shoutcast_text);
			if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
				if (trackInfoShoutcastHeading != null) {
					trackInfoShoutcastHeading.setVisibility(View.VISIBLE);
				}
				if (trackInfoShoutcastLine != null) {
					trackInfoShoutcastLine.setVisibility(View.VISIBLE);
				}
				if (trackInfoShoutcastText != null) {
					trackInfoShoutcastText.setText(trackInfoShoutcast);
					trackInfoShoutcastText.setVisibility(View.VISIBLE);
				}
			} else {
				if (trackInfoShoutcastHeading != null) {
					trackInfoShoutcastHeading.setVisibility(View.GONE);
				}
				if (trackInfoShoutcastLine != null) {
					trackInfoShoutcastLine.setVisibility(View.GONE);
				}
				if (trackInfoShoutcastText != null) {
					trackInfoShoutcastText.setVisibility(View.GONE);
				}
			}

			final View trackInfoDescriptionHeading =
					trackInfoView.findViewById(R.id.description_heading);
			final View trackInfoDescriptionLine =
					trackInfoView.findViewById(R.id.description_line);
			final TextView trackInfoDescriptionText =
					(TextView) trackInfoView.findViewById(R.id.description_text);
			if ((trackInfoDescription != null) &&
					(trackInfoDescription.length() > 0)) {
				if (trackInfoDescriptionHeading != null) {
					trackInfoDescriptionHeading.setVisibility(View.VISIBLE);
				}
				if (trackInfoDescriptionLine != null) {
					trackInfoDescriptionLine.setVisibility(View.VISIBLE);
				}
				if (trackInfoDescriptionText != null) {
					trackInfoDescriptionText.setText(trackInfoDescription);
					trackInfoDescriptionText.setVisibility(View.VISIBLE);

					// The scroll is posted so it runs after the dialog has laid out its text;
					// scrolling before layout would have no content height to move through.
					final ScrollView scrollView =
							(ScrollView) trackInfoView.findViewById(R.id.scrollview);
					if (scrollView != null) {
						scrollView.post(new Runnable() {
							@Override
							public void run() {
								scrollView.scrollTo(0, trackInfoScrollY);
							}
						});
					}
				}
			} else {
				if (trackInfoDescriptionHeading != null) {
					trackInfoDescriptionHeading.setVisibility(View.GONE);
				}
				if (trackInfoDescriptionLine != null) {
					trackInfoDescriptionLine.setVisibility(View.GONE);
				}
				if (trackInfoDescriptionText != null) {
					trackInfoDescriptionText.setVisibility(View.GONE);
				}
			}
		} else if (id == DIALOG_PROGRESS) {
			final AudioItem item = pendingTrackItem;
			if (item != null) {
				// A live stream is queried only if its uri differs from lastBadHtml; otherwise the
				// dialog opens at once with empty stream info.
				if (item.type.isLiveStream()) {
					final boolean hasNewHtml = hasNewHtml(item.uri);
					if (hasNewHtml) {
						pendingTrackItem = item;
						final TrackInfoTask.Listener listener =
								new TrackInfoTask.Listener() {
							@Override
							public void onTrackInfoLoaded(final ShoutcastInfo info) {
								showTrackInfo(item, info);
							}
						};
						// The listener routes the result to showTrackInfo, which clears the
						// pending state and opens the info dialog.
						final StreamInfoTask task = new StreamInfoTask(listener);
						infoTask = task;
						task.execute(new String[]{item.uri});
					} else {
						showTrackInfo(item, ShoutcastInfo.empty());
					}
				} else {
					pendingTrackItem = item;
					final TrackInfoTask.Listener listener =
							new TrackInfoTask.Listener() {
								@Override
								public void onTrackInfoLoaded(final ShoutcastInfo info) {
									showTrackInfo(item, info);
								}
							};
					// Asset paths are resolved against the playlist folder. Folder "music" with
					// uri "a.mp3" opens "music/a.mp3"; a null or empty folder opens "a.mp3".
					if (item.isAsset()) {
						final AssetInfoTask task = new AssetInfoTask(listener);
						infoTask = task;
						try {
							final String fileName = item.uri;
							final String folder = (playlist != null) ? playlist.folder : null;
							final String assetPath = ((folder != null) && !"".equals(folder))
									? folder + "/" + fileName
									: fileName;
							task.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										removeDialog(DIALOG_PROGRESS);
										fillTrackInfo(item, ShoutcastInfo.empty());
										trackInfoScrollY = 0;
										showingTrackInfo = true;
										showDialog(DIALOG_TRACK_INFO);
									}
								});
							}
						}
					} else {
						// Any item that is neither a live stream nor an asset is handed to the
						// file task by its uri.
						final FileTrackInfoTask task = new FileTrackInfoTask(listener);
						infoTask = task;
						task.execute(new String[]{item.uri});
					}
				}
			} else {
				// No pending item means there is nothing to look up, for example after the lookup
				// was cancelled, so the dialog is dismissed. The removal is posted so it runs
				// after this preparation has finished.
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							removeDialog(DIALOG_PROGRESS);
						}
					});
				}
			}
		}
	}

	/**
	 * Listener target for the info tasks. The pending state is cleared at once, and the dialog
	 * swap is posted so it runs on the main thread.
	 */
	private void showTrackInfo(
			final AudioItem item,
			final ShoutcastInfo info) {
		infoTask = null;
		pendingTrackItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_PROGRESS);
					fillTrackInfo(item, info);
					trackInfoScrollY = 0;

					showingTrackInfo = true;

					showDialog(DIALOG_TRACK_INFO);
					// The result of this call is not used here.
					hasNewHtml(item.uri);
				}
			});
		}
	}

	/**
	 * Copies an item and its stream info into the fields the info dialog reads. Artist, album and
	 * year are always blanked. The reference comparison treats the instance returned by
	 * ShoutcastInfo.empty() as having no stream data.
	 */
	private void fillTrackInfo(final AudioItem item, final ShoutcastInfo info) {
		final String status;
		if ((info != null) && (info != ShoutcastInfo.empty())) {
			final String newline = System.getProperty("line.separator");
			// A non-empty stream song title is placed under the item title, separated by two line
			// separators.
			trackInfoTitle = (info.getSongTitle().length() > 0)
					? item.title + newline + newline + info.getSongTitle()
					: item.title;
			// Status text lists online or offline (status non-zero means online), current and
			// unique listeners, peak, maximum and bitrate, one per line.
			status = getString((info.status != 0)
					? R.string.metadata_status_online
					: R.string.metadata_status_offline)
					+ newline
					+ getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners))
					+ newline
					+ getString(R.string.metadata_peak_listeners, Integer.valueOf(info.peakListeners))
					+ newline
					+ getString(R.string.metadata_max_listeners, Integer.valueOf(info.maxListeners))
					+ newline
					+ getString(R.string.metadata_bitrate, Integer.valueOf(info.bitrate));
		} else {
			trackInfoTitle = item.title;
			status = "";
		}
		trackInfoShoutcast = status;
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
	}

	/**
	 * Handles the track context menu: the item id carries the track index and the group id picks
	 * the action. Handled groups return true; an id of -1 and unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		final int index = item.getItemId();
		if (index == -1) {
			return super.onContextItemSelected(item);
		}

		switch (item.getGroupId()) {
			// Groups 1 to 3 pass the sound type (1 ringtone, 2 notification, 3 alarm) on. Without
			// write-settings access, requestWriteSettings asks first and the flow resumes in
			// onActivityResult.
			case 1:
				// ringtone
				if (ringtoneAllowed) {
					if (canWriteSettings()) {
						setSoundWithPermission(1, index);
					} else {
						requestWriteSettings(1, index);
					}
				}
				break;
			case 2:
				// notification sound
				if (notificationAllowed) {
					if (canWriteSettings()) {
						setSoundWithPermission(2, index);
					} else {
						requestWriteSettings(2, index);
					}
				}
				break;
			case 3:
				// alarm sound
				if (alarmAllowed) {
					if (canWriteSettings()) {
						setSoundWithPermission(3, index);
					} else {
						requestWriteSettings(3, index);
					}
				}
				break;
			case 4:
				// share
				if (shareAllowed) {
					// Shares a text description of the chosen row, independent of what is playing;
					// a missing playlist or item shows an error toast instead.
					Intent sendIntent = null;
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String message = describeTrack(audioItem);
							if (message.length() == 0) {
								message = getString(R.string.listening_to, AppLabels.getLabel(this, appThemeIndex));
							}
							sendIntent = new Intent("android.intent.action.SEND");
							sendIntent.setType("text/plain");
							sendIntent.putExtra("android.intent.extra.TEXT", message);
						} else {
							Toast
									.makeText(this,
											R.string.error_could_not_get_selected_item,
											Toast.LENGTH_LONG)
									.show();
						}
					} else {
						Toast
								.makeText(this,
										R.string.error_no_playlist,
										Toast.LENGTH_LONG)
								.show();
					}
					if (sendIntent != null) {
						startActivity(sendIntent);
					}
				}
				break;
			case 6:
				// get track info
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						pendingTrackItem = audioItem;
						showDialog(DIALOG_PROGRESS);
					}
				}
				break;
			case 11:
				// download the track, then start playing it once it is cached
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(index);
					if ((audioItem != null) && audioItem.isCacheable() && (!audioItem.type.isLiveStream())) {
						final int requestCode = RequestCodes.nextRequestCode();
						final Playlist currentPlaylist = playlist;
						final String title = audioItem.title;
						final Intent mediaServiceIntent = new Intent(
								"com.ixlerel.dev6373.app802892.audio.action.PLAY", null,
								this, AudioService.class);
						mediaServiceIntent.putExtra(
								EXTRA_TRACK_INDEX,
								index);
						mediaServiceIntent.putExtra(
								EXTRA_PLAYER_TYPE,
								0);
						if (currentPlaylist != null) {
							mediaServiceIntent.putExtra(
									"com.ixlerel.dev6373.app802892.extra.PLAYLIST_ID",
									currentPlaylist.id);
						}
						mediaServiceIntent.putExtra(
								"com.ixlerel.dev6373.app802892.extra.PLAYLIST_MANAGER_PREFIX",
								Audioplayer_1593095999_83be5ee870_PlaylistManager.getPrefix());
						if ((title != null) && (!title.isEmpty())) {
							mediaServiceIntent.putExtra(
									"com.ixlerel.dev6373.app802892.extra.TITLE",
									title);
						}

						final Intent playlistLoadIntent = Audioplayer_1593095999_83be5ee870_PlaylistManager
								.createLoadIntent(this, FILENAME_PLAYLIST);

						final int plRequest = RequestCodes.nextRequestCode();
						mediaServiceIntent.putExtra(
								"com.ixlerel.dev6373.app802892.extra.PLAYLIST_LOAD_INTENT",
								PendingIntent.getService(
										this, plRequest, playlistLoadIntent, 0));
						final PendingIntent pending = PendingIntent.getService(
								this, requestCode,
								mediaServiceIntent, 0);
						if (pending != null) {
							// A connected cache service is called directly; otherwise the same
							// request goes out as an intent that starts the cache service.
							if (audioCacheService != null) {
								audioCacheService.download(
										audioItem.uri, false, true, pending);
							} else {
								final Intent serviceIntent = new Intent(
										ACTION_CACHE_DOWNLOAD, null,
										getApplicationContext(), AudioCacheService.class);
								serviceIntent.putExtra(EXTRA_FROM_URI,
										audioItem.uri);
								serviceIntent.putExtra(EXTRA_AUTOPLAY,
										true);
								serviceIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY_INTENT",
										pending);

								startService(serviceIntent);
							}
							// The analytics values are computed but not used here; the same pair
							// appears after other user actions.
							getAnalyticsEventName();
							getActivityTitleForAnalytics();
						} else {
							Toast
									.makeText(this,
											R.string.error_unable_to_start_audio_service,
											Toast.LENGTH_LONG)
									.show();
						}
					}
				}
				break;
			case 12:
				// download the track without playing it
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(index);
					if ((audioItem != null) && audioItem.isCacheable() && (!audioItem.type.isLiveStream())) {
						if (audioCacheService != null) {
							audioCacheService.requestDownload(audioItem.uri);
						} else {
							final Intent serviceIntent = new Intent(
									ACTION_CACHE_DOWNLOAD, null,
									getApplicationContext(), AudioCacheService.class);
							serviceIntent.putExtra(EXTRA_FROM_URI,
									audioItem.uri);
							serviceIntent.putExtra(EXTRA_AUTOPLAY,
									false);

							startService(serviceIntent);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs the connected cache service; without it the choice does
				// nothing.
				if ((playlist != null) && (audioCacheService != null)) {
					final AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.uri);
					}
				}
				break;
			case 14:
			case 15:
				playTrack(index);
				getAnalyticsEventName();
				getActivityTitleForAnalytics();
				break;
			case 16:
				// pause audio
				if ((audioService != null)
						&& (playlist != null)
						&& (playlist.isSameAs(audioService.getPlaylist()))
						&& (playlist.isCurrentIndex(index))) {
					audioService.errorCount = 0;
					audioService.setKeepPosition(false);
					final Intent serviceIntent = new Intent(
							audioService.getActionPause(), null,
							this, audioService.getClass());
					startService(serviceIntent);
				}
				break;
			case 17:
				// stop audio
				if ((audioService != null)
						&& (playlist != null)
						&& (playlist.isSameAs(audioService.getPlaylist()))
						&& (playlist.isCurrentIndex(index))) {
					audioService.errorCount = 0;
					audioService.setKeepPosition(false);
					final Intent serviceIntent = new Intent(
							audioService.getActionStop(), null,
							this, audioService.getClass());
					startService(serviceIntent);
				}
				break;
			case 18:
				// reset the track position
				if ((audioService != null) && (playlist != null)) {
					boolean refresh = false;

					if ((playlist.isSameAs(audioService.getPlaylist()))
							&& (playlist.isCurrentIndex(index))) {
						audioService.errorCount = 0;
						audioService.setKeepPosition(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setItemSize(
									playlist.getUriAt(index), 0);
						}
						refresh = true;
					} else if (audioCacheService != null) {
						audioCacheService.setItemSize(
								playlist.getUriAt(index), 0);
						refresh = true;
					}
					if (refresh) {
						final RecyclerView.Adapter adapter = recycler.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				// delete the cached file
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCache(audioItem.uri);
						} else {
							final Intent serviceIntent = new Intent(
									"com.ixlerel.dev6373.app802892.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							serviceIntent.putExtra(EXTRA_FROM_URI,
									audioItem.uri);

							startService(serviceIntent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * Share is pinned to the action bar or removed. The refresh item is kept only when
	 * needRefreshAction is set, and is remembered so startRefreshAnimation can use it; an
	 * animation requested earlier starts here.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		final MenuItem shareItem;

		if (shareMenuEnabled) {
			shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				startRefreshAnimation();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	/**
	 * Returns true for handled items; anything left unhandled falls through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.goto_current_track:
				{
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
							.show();
					handled = true;
					break;
				}
			case R.id.refresh:
				// The list position is saved before expanding, so refreshPlaylistAdapter can
				// scroll back to it when the new playlist arrives.
				saveListPosition();
				startPlaylistExpand();
				getAnalyticsEventName();
				getActivityTitleForAnalytics();
				handled = true;
				break;
			case R.id.repeat_mode_off:
				// Without a playlist the repeat items are left to the superclass.
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
				else {
					handled = false;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				else {
					handled = false;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				else {
					handled = false;
				}
				break;
			case R.id.shuffle_mode_on:
				// The mode is changed, and because handled stays false the superclass also
				// receives the item.
				setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
				handled = false;
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				handled = false;
				break;
			case R.id.share: {
				String message = "";
				// Prefers the service's now-playing text unless it is empty or the no_track text,
				// and appends the uri for a remote item. Without a prepared service it describes
				// the playlist's current track; with nothing at all it names the app.
				if ((audioService != null) && audioService.isPrepared()) {
					final String songName = audioService.getNowPlayingText();
					if ((songName != null) &&
							(songName.length() > 0) &&
							(!songName.equals(getString(R.string.no_track)))) {
						message = getString(R.string.listening_to, songName);
					}
					final AudioItem currentItem = audioService.getCurrentItem();
					if ((currentItem != null) && currentItem.isRemote()) {
						String url = currentItem.uri;
						if (message.length() > 0) {
							message += " ";
						}
						message += url;
					}
				} else {
					int currentTrack = (playlist != null) ? playlist.getCurrentIndex() : -1;
					if (currentTrack != -1) {
						final AudioItem audioItem = playlist.getCurrentItem();
						message = describeTrack(audioItem);
					}
				}
				if (message.length() == 0) {
					message = getString(R.string.listening_to, AppLabels.getLabel(this, appThemeIndex));
				}
				Intent shareIntent = new Intent("android.intent.action.SEND");
				shareIntent.setType("text/plain");
				shareIntent.putExtra("android.intent.extra.TEXT", message);
				startActivity(shareIntent);
				handled = true;
				break;
			}
			case R.id.stop:
				if (audioService != null) {
					final Intent serviceIntent = new Intent(
							audioService.getActionStop(), null,
							this, audioService.getClass());
					startService(serviceIntent);
				}
				handled = true;
				break;
			default:
				break;
		}

		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * Checks the submenu entry that matches the current mode each time the menu opens; unknown
	 * repeat modes check the "off" entry.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		final MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenuItem != null) {
			final SubMenu submenu = shuffleMenuItem.getSubMenu();
			if (submenu != null) {
				final Playlist.ShuffleMode shuffleMode = getShuffleMode();
				int shuffleItemId =
						(shuffleMode == Playlist.ShuffleMode.SEQUENTIAL)
								? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on;
				final MenuItem shuffleItem = submenu.findItem(shuffleItemId);
				if (shuffleItem != null) {
					shuffleItem.setChecked(true);
				}
			}
		}

		final MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatMenuItem != null) {
			final SubMenu submenu = repeatMenuItem.getSubMenu();
			if (submenu != null) {
				final Playlist.RepeatMode repeatMode = getRepeatMode();
				int repeatItemId;
				switch (repeatMode) {
					case ONE_TRACK:
						repeatItemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						repeatItemId = R.id.repeat_mode_all;
						break;
					default:
						repeatItemId = R.id.repeat_mode_off;
						break;
				}
				final MenuItem repeatItem = submenu.findItem(repeatItemId);
				if (repeatItem != null) {
					repeatItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Builds a row's context menu: group ids 6, 1, 2, 3 and 4 match the cases in
	 * onContextItemSelected, and each item id is the row index. The ringtone entry also needs a
	 * phone radio.
	 */
	@Override
	public void addTrackMenuItems(final ContextMenu contextMenu, final int index) {
		if ((playlist != null) && (playlist.isValidIndex(index))) {
			final AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				contextMenu.setHeaderTitle(audioItem.title);
				contextMenu.add(6, index, 0, R.string.audio_context_menu_track_info);
			} else {
				contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed && isCellularAvailable()) {
				contextMenu.add(1, index, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				contextMenu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				contextMenu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				contextMenu.add(4, index, 0, R.string.audio_context_menu_share);
			}
		}

	}

	/**
	 * All saved state is already restored in onCreate; this override adds nothing.
	 */
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Writes every field onCreate reads back. The scroll offset is captured from the live dialog
	 * only while it shows; otherwise the key is left out and onCreate falls back to 0.
	 */
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}

		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null)) {
			final View scrollViewView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollViewView != null) {
				trackInfoScrollY = scrollViewView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	/**
	 * Saving the scroll position here lets restoreListPosition return to it after recreation or a
	 * playlist refresh.
	 */
	@Override
	public void onPause() {
		super.onPause();

		saveListPosition();

		retainingInstance = false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Marks that the instance is being retained for a configuration change; onPause clears the
	 * flag again.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * On return to a stopped screen with an expandable playlist, an expanded but unsaved playlist
	 * is expanded again, while a saved one is reloaded if older than 24 hours.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdManager.refresh();
			final PlaylistStatus status = Audioplayer_1593095999_83be5ee870_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				startPlaylistExpand();
				return;
			}
			if (status == PlaylistStatus.SAVED) {
				loadPlaylistIfStale(MAX_PLAYLIST_AGE);
			}
		}
	}

	/**
	 * The request code is the sound type that setSoundWithPermission used; type 3 becomes ringtone
	 * type 4 (alarm). The pending track index is passed on, and both pending fields are cleared
	 * for every request code.
	 */
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		switch (requestCode) {
			case 1:
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					setRingtone(pendingPermissionType, 1);
				}
				break;
			case 2:
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					setRingtone(pendingPermissionType, 2);
				}
				break;
			case 3:
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					setRingtone(pendingPermissionType, 4);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

		pendingPermissionRequest = -1;
		pendingPermissionType = -1;
	}

	/**
	 * Back from the system write-settings screen: if access was granted, the stored type and index
	 * continue to the storage-permission step; if not, the pending request is dropped.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (requestCode == REQUEST_WRITE_SETTINGS) {
			if (canWriteSettings()) {
				if ((pendingPermissionRequest != -1) && (pendingPermissionType != -1)) {
					setSoundWithPermission(pendingPermissionRequest, pendingPermissionType);
				}
			} else {
				pendingPermissionRequest = -1;
				pendingPermissionType = -1;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	/**
	 * Binds the player service unless a bind is already done or in progress, and registers the
	 * three receivers. Because onStop unregisters them and nulls the fields, each start registers
	 * them again.
	 */
	@Override
	public void onStart() {
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);

		if ((!serviceBound) && (!serviceBinding)) {
			serviceBinding = true;
			final Intent mediaServiceIntent = new Intent(
					"com.ixlerel.dev6373.app802892.audio.action.START", null,
					this, AudioService.class);
			mediaServiceIntent.putExtra(
					EXTRA_PLAYER_TYPE,
					0);
			// BIND_AUTO_CREATE creates the service if it is not running; playerConnection then
			// finishes the setup.
			bindService(mediaServiceIntent, playerConnection, BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			final IntentFilter filter = new IntentFilter(BROADCAST_STATE_CHANGED);
			filter.addAction(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
			filter.addAction(BROADCAST_POSITION_CHANGED);
			filter.addAction(BROADCAST_TRACK_CHANGED);
			filter.addAction(BROADCAST_ERROR);
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter(RINGTONE_SET);
			filter.addAction(RINGTONE_ERROR);
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			final IntentFilter filter = new IntentFilter(BROADCAST_PLAYLIST_LOADED);
			filter.addAction(BROADCAST_PLAYLIST_NOT_LOADED);
			filter.addAction(BROADCAST_PLAYLIST_SAVED);
			filter.addAction(BROADCAST_PLAYLIST_EXPANDED);
			filter.addAction(BROADCAST_PLAYLIST_ERROR);
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
			}
		}

		updateSeekBar();
	}

	/**
	 * Undoes onStart. It saves an expandable playlist unless the manager is already saving,
	 * cancels the cache pass, unbinds, and unregisters the receivers.
	 */
	@Override
	public void onStop() {
		super.onStop();

		if (playlistExpandable) {
			final boolean isSavingOnExit =
					Audioplayer_1593095999_83be5ee870_PlaylistManager.isSaving(this);
			if (!isSavingOnExit) {
				savePlaylist();
			}
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// Unbinding also covers a bind that has not connected yet, so the connection is never left
		// registered.
		if (serviceBound || serviceBinding) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceBinding = false;
		}

		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Nulling seekBar ends the progressUpdater loop, and both views are looked up again after
		// the next start.
		titleView = null;
		seekBar = null;

		stopRefreshAnimation();
	}

	/**
	 * Cancels any info lookup, so its listener does not open dialogs on a destroyed activity.
	 */
	@Override
	public void onDestroy() {
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingTrackItem = null;

		audioService = null;

		super.onDestroy();
	}

	/**
	 * Dispatches the control buttons. Prev and next go to the service only when it holds this
	 * playlist; otherwise they just move the local current index and redraw the rows.
	 */
	@Override
	public void onClick(final View view) {
		if (view == null) {
			return;
		}

		final int viewId = view.getId();
		if (viewId == R.id.play) {
			if (audioService != null) {
				// Play hands this playlist to the service and starts at its current index, or 0
				// without a playlist.
				audioService.setPlaylist(playlist);
				audioService.errorCount = 0;
				final Intent serviceIntent = new Intent(
						audioService.getActionPlay(), null,
						this, audioService.getClass());
				final int startingIndex =
						(playlist != null) ? playlist.getCurrentIndex() : 0;
				serviceIntent.putExtra(
						EXTRA_TRACK_INDEX,
						startingIndex);
				serviceIntent.putExtra(
						EXTRA_PLAYER_TYPE,
						0);
				startService(serviceIntent);

				getAnalyticsEventName();
				getActivityTitleForAnalytics();
			}
		} else if (viewId == R.id.pause) {
			if (audioService != null) {
				final Intent serviceIntent = new Intent(
						audioService.getActionPause(), null,
						this, audioService.getClass());
				startService(serviceIntent);
			}
		} else if (viewId == R.id.stop) {
			if (audioService != null) {
				final Intent serviceIntent = new Intent(
						audioService.getActionStop(), null,
						this, audioService.getClass());
				startService(serviceIntent);
			}
		} else if (viewId == R.id.prev) {
			if (isPlayingCurrentPlaylist()) {
				final Intent serviceIntent = new Intent(
						audioService.getActionPrevious(), null,
						this, audioService.getClass());
				startService(serviceIntent);
			} else if (playlist != null) {
				playlist.moveToPrevious();
				final RecyclerView.Adapter adapter = recycler.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
						.show();
			}
		} else if (viewId == R.id.next) {
			if (isPlayingCurrentPlaylist()) {
				final Intent serviceIntent = new Intent(
						audioService.getActionNext(), null,
						this, audioService.getClass());
				startService(serviceIntent);
			} else if (playlist != null) {
				playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
				final RecyclerView.Adapter adapter = recycler.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
						.show();
			}
		} else if (viewId == R.id.indicator_shuffle) {
			// Toggle shuffle
			final Playlist.ShuffleMode newShuffleMode =
					(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
					? Playlist.ShuffleMode.SHUFFLE
					: Playlist.ShuffleMode.SEQUENTIAL;
			final String notice = (newShuffleMode == Playlist.ShuffleMode.SHUFFLE)
					? getString(R.string.audio_shuffle_is_on)
					: getString(R.string.audio_shuffle_is_off);
			setPlaylistMode(newShuffleMode, notice);
		} else if (viewId == R.id.indicator_repeat) {
			// Cycle repeat mode: off -> one track -> all tracks -> off
			final Playlist.RepeatMode repeatMode = getRepeatMode();
			switch (repeatMode) {
				case OFF:
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * The playlist template is handed to the manager through a static setter before the service
	 * starts, so the expansion reuses this path, source and modes. The manager also receives the
	 * array resource ids and is told to save afterward. The EXPANDED or error broadcast later
	 * stops the animation.
	 */
	private void startPlaylistExpand() {
		final Intent serviceIntent = new Intent(
				"com.ixlerel.dev6373.app802892.Audioplayer_1593095999_83be5ee870.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(), Audioplayer_1593095999_83be5ee870_PlaylistManager.class);
		final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.path = "Audioplayer_1593095999_83be5ee870/playlist_26";
		expander.source = Playlist.PlaylistSource.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = getRepeatMode();
		expander.ownerClassName = this.getClass().getName();
		Audioplayer_1593095999_83be5ee870_PlaylistManager.setPlaylist(expander.build());

		serviceIntent.putExtra(
				"com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audioplayer_1593095999_83be5ee870_track_files);
		serviceIntent.putExtra(
				"com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audioplayer_1593095999_83be5ee870_track_titles);
		serviceIntent.putExtra(
				"com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audioplayer_1593095999_83be5ee870_track_descriptions);
		serviceIntent.putExtra(
				"com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audioplayer_1593095999_83be5ee870_track_types);
		serviceIntent.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, FILENAME_PLAYLIST);
		serviceIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

		startService(serviceIntent);

		startRefreshAnimation();
	}

	/**
	 * Creates the adapter once and afterwards only swaps its playlist, then restores the scroll
	 * position. A pending autoplay runs only if the service is stopped, or paused on a different
	 * playlist, so an ongoing session is not interrupted. For example, a service paused on this
	 * same playlist clears the index without playing.
	 */
	private void refreshPlaylistAdapter() {
		if (recycler == null) {
			return;
		}

		if (recycler.getAdapter() == null) {

			recycler.setAdapter(
					new PlaylistAdapter(
							this, this, this, playlist,
							R.layout.audio_list_row_audioplayer_1593095999_83be5ee870));

		} else {
			final PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		restoreListPosition();

		if ((playlist != null) && (audioService != null)) {

			if (autoPlayTrackIndex >= 0) {
				final Playlist audioServicePlaylist = audioService.getPlaylist();
				final boolean isSamePlaylist =
						playlist.isSameAs(audioServicePlaylist);
				final boolean canAutoPlay =
						audioService.isStopped() ||
								(audioService.isPaused() &&
										(!isSamePlaylist));
				if (canAutoPlay) {
					playTrack(autoPlayTrackIndex);
				}
				autoPlayTrackIndex = -1;
			} else if (!autoPlayPending) {
				// With no autoplay requested there is nothing more to do.
				return;
			} else {
				final Playlist audioServicePlaylist = audioService.getPlaylist();
				final boolean isSamePlaylist =
						playlist.isSameAs(audioServicePlaylist);
				final boolean canAutoPlay =
						audioService.isStopped() ||
								(audioService.isPaused() &&
										(!isSamePlaylist));
				if (canAutoPlay) {
					playTrack(0);
				}
			}

			autoPlayPending = false;
		}
	}

	/**
	 * Scrolls to the row saved by saveListPosition, or row 0 when none is saved.
	 */
	private void restoreListPosition() {
		final SharedPreferences prefs = getPreferences(0);
		if (prefs != null) {
			final int listIndex = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	private void saveListPosition() {
		if (layoutManager != null) {
			// -1 means no row is fully visible, for example in an empty list, and is stored as 0.
			int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (firstVisible == -1) {
				firstVisible = 0;
			}
			final SharedPreferences prefs = getPreferences(0);
			if (prefs != null) {
				final SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", firstVisible);
					if (playlist != null) {
						// The player state and current index are stored beside the scroll
						// position; commit writes synchronously before returning.
						editor.putString("playerState", playlist.playerState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * Row tap callback; negative indices, which carry no track, are ignored.
	 */
	@Override
	public void onTrackSelected(final int index) {
		if (index < 0) {
			return;
		}

		playTrack(index);

		getAnalyticsEventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * The current index changes even without a service, so the choice survives until one connects.
	 * The item comes from the adapter, so nothing starts when the adapter or its item is missing.
	 * If the service is not bound yet, binding is started and onServiceConnected updates the
	 * controls.
	 */
	private void playTrack(final int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		final PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
		final AudioItem audioItem = (adapter != null)
				? (AudioItem) adapter.getItem(index)
				: null;
		if ((audioItem != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.errorCount = 0;
			audioService.setKeepPosition(false);
			final Intent serviceIntent = new Intent(
					audioService.getActionPlay(), null,
					this, audioService.getClass());
			serviceIntent.putExtra(
					EXTRA_TRACK_INDEX,
					index);
			startService(serviceIntent);

			// Nulled so the next setTrackTitle looks the title view up again.
			titleView = null;
			if (!serviceBound) {
				serviceBinding = true;
				bindService(
						serviceIntent,
						playerConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Always returns "audio_event"; callers compute it without using the result.
	 */
	private static String getAnalyticsEventName() {
		final String category = "Audio".toLowerCase() + "_event";
		return category;
	}

	/**
	 * Looks the seek bar up again each time, because onStop nulls it. When the service holds this
	 * playlist and is prepared, it loads duration, position and title and restarts the progress
	 * loop if audio is playing. Otherwise it resets every control to the idle state.
	 */
	private void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar == null) {
			return;
		}

		if ((audioService != null) && isPlayingCurrentPlaylist()) {
			seekBar.setEnabled(true);
			if (audioService.isPrepared()) {
				int duration = audioService.getDuration();
				seekBar.setMax(duration);

				// The service's now-playing text replaces the title only when the title view is
				// not cached, no status exists, or the status is the no_track text.
				final boolean noStatus =
						(titleView == null) || (statusText == null) ||
								statusText.equals(getString(R.string.no_track));
				if (noStatus) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				String timeString;
				int position = audioService.getPosition();
				if (position != -1) {
					seekBar.setProgress(position);
					timeString = TimeFormatter.format(position);
				} else {
					seekBar.setProgress(0);
					timeString = "0:00";
				}
				setCurrentTime(timeString);

				duration = audioService.getDuration();
				timeString = (duration != -1)
						? TimeFormatter.format(duration)
						: "0:00";
				setTotalTime(timeString);

				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000L);
				}
			} else {
				seekBar.setProgress(0);
			}

			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onProgressChanged(
						SeekBar seekBar,
						int progress,
						boolean fromUser) {
					// Only drags by the user seek, and only when the service holds this playlist;
					// the label follows the thumb either way.
					if (fromUser && (audioService != null)) {
						if (isPlayingCurrentPlaylist()) {
							audioService.seekTo(progress);
						}

						final String timeString =
								TimeFormatter.format(progress);
						setCurrentTime(timeString);
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});

			updatePlayPauseButtons(audioService.isPlaying());

		} else {
			seekBar.setEnabled(false);
			seekBar.setProgress(0);
			updatePlayPauseButtons(false);
			setCurrentTime("0:00");
			setTotalTime("0:00");
			setTrackTitle(getString(R.string.no_track));
			resetTimeLabel();

			// Rows are redrawn so no row keeps a playing highlight while this playlist is not with
			// the service.
			final RecyclerView.Adapter adapter = recycler.getAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Zeroes the bar and the current-time label, looking the bar up first if it was cleared.
	 */
	private void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	private void startTimeBlink() {
		if (blinkTimer != null) {
			blinkTimer.start();
		}
	}

	/**
	 * The blink is stopped only when the label has been found; a never-shown label is left to
	 * blink.
	 */
	private void resetTimeLabel() {
		if ((blinkTimer != null) && (currentTimeView != null)) {
			blinkTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * True whenever the service holds a playlist equal to this one, whatever the playback state;
	 * playing, paused and stopped all count.
	 */
	private boolean isPlayingCurrentPlaylist() {
		boolean isPlaying = (audioService != null) &&
				(playlist != null) &&
				(playlist.isSameAs(audioService.getPlaylist()));

		return isPlaying;
	}

	/**
	 * Requires a connected cache service and a non-empty name, then checks whether the file exists
	 * at the path the service builds from that name.
	 */
	private boolean isCachedFileAvailable(final String fileName) {
		return (audioCacheService != null) && (fileName != null) && (fileName.length() > 0)
				&& new File(audioCacheService.getCacheFilePath(fileName)).exists();
	}

	/**
	 * Hands nextPlaylist to the service while keeping playback on the same track. If the service's
	 * current index still points at its playing item, that index is carried over. Otherwise the
	 * item is searched for in nextPlaylist, first as a whole and then by uri; for example, if the
	 * playing item now sits at position 5, index 5 is used. A playlist that does not match the
	 * service's one leaves the service untouched.
	 */
	private void mergeWithServicePlaylist(final Playlist nextPlaylist) {
		if ((audioService != null) && (nextPlaylist != null)) {
			final Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				// prepareComparison must run before isIdentical.
				Playlist.prepareComparison();
				final boolean areSame =
						currentPlaylist.isIdentical((Object) playlist);
				if (!areSame) {
					final boolean shouldMerge =
							currentPlaylist.isSameAs(nextPlaylist);
					if (!shouldMerge) {
						return;
					}
					int trackIndex = currentPlaylist.getCurrentIndex();
					// is the currently playing track still the current one?
					if ((trackIndex == -1)
							|| !AudioItem.areEqual(currentPlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						final AudioItem serviceItem = audioService.getCurrentItem();
						if (serviceItem != null) {
							trackIndex = nextPlaylist.indexOf(serviceItem);
							if (trackIndex == -1) {
								// try find matching item (by uri only)
								trackIndex = nextPlaylist.indexOfUri(serviceItem.uri);
							}
						} else {
							trackIndex = -1;
						}
					}
					if (nextPlaylist.isValidIndex(trackIndex)) {
						nextPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// The new playlist takes the service's current player state so row indicators stay
				// correct.
				nextPlaylist.playerState = audioService.getState();
			}

			audioService.setPlaylist(nextPlaylist);
			audioService.errorCount = 0;
		}
	}

	private void updateModeIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Turns player broadcasts into UI updates. Every broadcast is ignored while the service holds
	 * another playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			final boolean isPlaying = isPlayingCurrentPlaylist();
			if (!isPlaying) {
				// the service is playing another playlist
				return;
			}

			if (BROADCAST_STATE_CHANGED.equals(action)) {
				final String stateString = intent.getStringExtra(
						"com.ixlerel.dev6373.app802892.extra.STATE");
				intent.getIntExtra(
						EXTRA_PLAYER_TYPE,
						0);
				// The state extra must be an exact PlaybackState name; Enum.valueOf throws for
				// anything else, including null.
				final AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);
				switch (state) {
					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayPauseButtons(true);
						resetTimeLabel();
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTime("0:00");
						break;
					// A stop clears the title unless it already shows the no_track text.
					case Stopped:
						resetProgress();
						updatePlayPauseButtons(false);
						resetTimeLabel();
						if ((statusText != null) &&
								(!statusText.equals(getString(R.string.no_track)))) {
							setTrackTitle("");
						}
						break;
					// updateSeekBar reloads duration and position and restarts the progress loop.
					case Playing:
						updateSeekBar();
						updatePlayPauseButtons(true);
						resetTimeLabel();
						break;
					case Paused:
						updatePlayPauseButtons(false);
						startTimeBlink();
						break;
					default:
						break;
				}

				// Every state change redraws the rows, so the playing indicator moves with the
				// service.
				final RecyclerView.Adapter adapter = recycler.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if (BROADCAST_POSITION_CHANGED.equals(action)) {
				if (seekBar != null) {
					final int position = intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					final String time = TimeFormatter.format(position);
					setCurrentTime(time);
				}
			} else if (BROADCAST_NOW_PLAYING_TEXT_CHANGED.equals(action)) {
				// Empty text becomes the no_track text. Non-empty text is replaced by blank when
				// the service is stopped and a real status is already shown, so a stopped track's
				// name does not reappear.
				String nowPlayingString = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.NOW_PLAYING_TEXT");
				if ((nowPlayingString != null) && (nowPlayingString.length() != 0)) {
					if ((audioService != null) &&
							(audioService.getState() == AudioService.PlaybackState.Stopped) &&
							(statusText != null) &&
							(!statusText.equals(getString(R.string.no_track)))) {
						nowPlayingString = "";
					}
				} else {
					nowPlayingString = getString(R.string.no_track);
				}
				setTrackTitle(nowPlayingString);
			} else if (BROADCAST_TRACK_CHANGED.equals(action)) {

			} else if (BROADCAST_ERROR.equals(action)) {
				final String errorString =
						intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.ERROR_MESSAGE");
				// Player errors are shown in the title line.
				if (errorString != null) {
					setTrackTitle(errorString);
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

		}
	}

	/**
	 * Registered for the ringtone result actions; neither result changes activity state.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if (!RINGTONE_SET.equals(action)) {
				RINGTONE_ERROR.equals(action);
			}
		}
	}

	/**
	 * Applies playlist manager results. LOADED and EXPANDED both replace the playlist, reapply the
	 * stored shuffle and repeat modes, merge it into the service, and refresh the list and
	 * indicators. NOT_LOADED falls back to an expansion, and only an expansion error stops the
	 * refresh animation.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if (BROADCAST_PLAYLIST_LOADED.equals(action)) {
				// Decided before the field is replaced, because it compares the service's playlist
				// with the old one.
				boolean updateService =
						(audioService != null) &&
								((audioService.getPlaylist() == null) ||
										(audioService.getPlaylist().isSameAs(playlist)));

				final Playlist.RepeatMode repeatMode = getRepeatMode();
				final Playlist.ShuffleMode shuffleMode = getShuffleMode();
				final Playlist loadedPlaylist = Audioplayer_1593095999_83be5ee870_PlaylistManager.getPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;

					// The stored modes override those saved with the playlist, so the user's
					// latest choice wins.
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					mergeWithServicePlaylist(playlist);

					refreshPlaylistAdapter();
					updateModeIndicators();

					// After a load, the merged playlist is written back through the manager.
					savePlaylist();

					if (updateService) {
						audioService.setPlaylist(playlist);
						audioService.errorCount = 0;
					}
					updateSeekBar();
					if ((audioService != null) &&
							isPlayingCurrentPlaylist() &&
							(audioService.getState() == AudioService.PlaybackState.Paused)) {
						startTimeBlink();
					}
				}

			} else if (BROADCAST_PLAYLIST_NOT_LOADED.equals(action)) {

				startPlaylistExpand();

			} else if (BROADCAST_PLAYLIST_EXPANDED.equals(action)) {
				boolean updateService =
						(audioService != null) &&
								((audioService.getPlaylist() == null) ||
										(audioService.getPlaylist().isSameAs(playlist)));

				final Playlist.RepeatMode repeatMode = getRepeatMode();
				final Playlist.ShuffleMode shuffleMode = getShuffleMode();
				final Playlist loadedPlaylist = Audioplayer_1593095999_83be5ee870_PlaylistManager.getPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;

					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					mergeWithServicePlaylist(playlist);

					refreshPlaylistAdapter();
					updateModeIndicators();

					// After expanding, the manager was already told to save, so no savePlaylist
					// call follows here.
					if (updateService) {
						audioService.setPlaylist(playlist);
						audioService.errorCount = 0;
					}

				}

				stopRefreshAnimation();

			} else if (BROADCAST_PLAYLIST_SAVED.equals(action)) {
				// nothing for now

			} else if (BROADCAST_PLAYLIST_ERROR.equals(action)) {
				final String statusString = intent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					// The status extra must be an exact PlaylistStatus name; valueOf throws
					// otherwise.
					final PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch (status) {
						case ERROR_EXPANDING:
							stopRefreshAnimation();
							break;
						default:
							break;
					}
				}
			}
		}

	}

	/**
	 * The playlist is handed over through the manager's static setter before the SAVE intent
	 * starts, so the manager finds it when it runs.
	 */
	private void savePlaylist() {
		final Intent serviceIntent = new Intent(
				"com.ixlerel.dev6373.app802892.Audioplayer_1593095999_83be5ee870.PlaylistManager.action.SAVE",
				null,
				this,
				Audioplayer_1593095999_83be5ee870_PlaylistManager.class);
		serviceIntent.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, FILENAME_PLAYLIST);

		Audioplayer_1593095999_83be5ee870_PlaylistManager.setPlaylist(playlist);

		startService(serviceIntent);
	}

	/**
	 * Finds the label once and caches it; the time is dropped silently if the layout has no such
	 * view.
	 */
	private void setCurrentTime(final String timeString) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeString);
		}
	}

	private void setTotalTime(final String timeString) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(timeString);
		}
	}

	/**
	 * Exactly one of play and pause is visible. Pause shows only when audio is playing and the
	 * service holds this playlist.
	 */
	private void updatePlayPauseButtons(final boolean isPlaying) {
		final boolean displayPause = isPlaying && isPlayingCurrentPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (displayPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (displayPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * statusText is recorded even when no title view exists, so the text can be saved and compared
	 * later.
	 */
	private void setTrackTitle(final String title) {
		statusText = title;

		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	/**
	 * Shuffling reorders this playlist. The service's playlist is reshuffled only if its order
	 * differs afterward, so a shared instance is not shuffled twice. The mode is stored under
	 * PLAYLIST_MODE, and the optional message is shown as a toast.
	 */
	private void setPlaylistMode(final Playlist.ShuffleMode shuffleMode, final String message) {
		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		final Playlist mediaServicePlaylist;
		if (audioService != null) {
			mediaServicePlaylist = audioService.getPlaylist();
		} else {
			mediaServicePlaylist = null;
		}
		if (mediaServicePlaylist != null) {
			mediaServicePlaylist.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				// Only re-shuffle if media service's playlist
				// no longer matches UI's
				boolean shuffle = true;
				if (playlist != null) {
					shuffle =
							(!mediaServicePlaylist.hasSameOrder(playlist));
				}
				if (shuffle) {
					mediaServicePlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(shuffleMode);

		final SharedPreferences settings = getPrefs();
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}

		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * Applies the mode to the service and the playlist, stores it under REPEAT_MODE, and shows the
	 * optional message.
	 */
	private void setRepeatMode(final Playlist.RepeatMode repeatMode, final String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}

		updateRepeatIndicator(repeatMode);

		final SharedPreferences settings = getPrefs();
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * A stored mode wins. Since getSavedShuffleMode falls back to SEQUENTIAL, the playlist,
	 * service and default branches run only when the preferences cannot be obtained.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.shuffleMode;
			} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Same precedence as getShuffleMode, with OFF as the stored fallback.
	 */
	private Playlist.RepeatMode getRepeatMode() {
		Playlist.RepeatMode repeatMode = getSavedRepeatMode();
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.repeatMode;
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = Playlist.RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	private Playlist.ShuffleMode getSavedShuffleMode() {
		final SharedPreferences prefs = getPrefs();
		// Enum.valueOf throws for a stored name that is not a ShuffleMode constant.
		final Playlist.ShuffleMode mode = (prefs != null)
				? Playlist.ShuffleMode
				.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()))
				: null;
		return mode;
	}

	private Playlist.RepeatMode getSavedRepeatMode() {
		final SharedPreferences prefs = getPrefs();
		final Playlist.RepeatMode mode = (prefs != null)
				? Playlist.RepeatMode
				.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()))
				: null;
		return mode;
	}

	private SharedPreferences getPrefs() {
		// MODE_PRIVATE keeps the mode settings readable only by this app.
		final SharedPreferences prefs = getSharedPreferences(PREFERENCES_TAG, MODE_PRIVATE);
		return prefs;
	}

	/**
	 * SEQUENTIAL resets the icon and uses the muted secondary color; SHUFFLE keeps the current
	 * icon and uses the theme color.
	 */
	private void updateShuffleIndicator(final Playlist.ShuffleMode shuffleMode) {
		final ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (button == null) {
			return;
		}

		final int colorToUse;
		switch (shuffleMode) {
			case SEQUENTIAL:
				button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				colorToUse = secondaryColor;
				break;
			case SHUFFLE:
				colorToUse = themeColor;
				break;
			default:
				button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				button.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
				return;
		}

		button.setColorFilter(colorToUse, PorterDuff.Mode.SRC_IN);
	}

	/**
	 * Icon and tint for each repeat mode: ONE_TRACK switches to the repeat-one icon, and both
	 * active modes end up tinted with themeColor, because the last setColorFilter call is the one
	 * that stays.
	 */
	private void updateRepeatIndicator(final Playlist.RepeatMode repeatMode) {
		final ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView == null) {
			return;
		}

		final int colorToUse;
		switch (repeatMode) {
			case OFF:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				colorToUse = secondaryColor;
				break;
			case ONE_TRACK:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
				colorToUse = themeColor;
				break;
			case ALL_TRACKS:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				imageView.setColorFilter(
						ThemeUtils.resolveColor(
								this,
								R.attr.colorPrimary));
				colorToUse = themeColor;
				break;
			default:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
				return;
		}

		imageView.setColorFilter(colorToUse, PorterDuff.Mode.SRC_IN);
	}

	/**
	 * With the refresh item present, the support call receives it at once. Otherwise
	 * startProgressWhenReady stays true and onCreateOptionsMenu starts the animation once it finds
	 * the item.
	 */
	private void startRefreshAnimation() {
		boolean yetToSet = true;
		if (refreshMenuItem != null) {
			yetToSet = false;
			android.support.v4.view.g.b(refreshMenuItem);
		}

		startProgressWhenReady = yetToSet;
	}

	/**
	 * The flag is cleared even without a menu item, so a later menu creation does not start a
	 * finished animation.
	 */
	private void stopRefreshAnimation() {
		if (refreshMenuItem != null) {
			android.support.v4.view.g.a(refreshMenuItem);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Before API 23 (M) the permission to change system settings is granted at install, so the
	 * result is always true there.
	 */
	private boolean canWriteSettings() {
		boolean canWrite;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			canWrite = Settings.System.canWrite(this);
		} else {
			canWrite = true;
		}

		return canWrite;
	}

	/**
	 * True when the source is non-null and differs from lastBadHtml; while lastBadHtml is null,
	 * any non-null source counts as new.
	 */
	private boolean hasNewHtml(final String source) {
		final boolean changed =
				(source != null) && (!source.equals(lastBadHtml));
		return changed;
	}

	private static boolean isExternalStorageMounted() {
		boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		return mounted;
	}

	/**
	 * A missing telephony manager counts as available; PHONE_TYPE_NONE, for a device without a
	 * phone radio, means not available.
	 */
	private boolean isCellularAvailable() {
		final TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
		final boolean cellularAvailable = (telephonyManager == null)
				|| (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		return cellularAvailable;
	}

	/**
	 * First permission step. It stores the pending sound type and track index and asks for
	 * confirmation. The positive button opens the system write-settings screen for this package,
	 * and the answer arrives in onActivityResult; any other button or a cancel drops the request.
	 */
	private void requestWriteSettings(final int ringtoneType, final int trackIndex) {

		pendingPermissionRequest = ringtoneType;
		pendingPermissionType = trackIndex;

		final String message = getString(R.string.write_settings_permission_request);

		showConfirmDialog(
				message,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								intent.setData(Uri.parse("package:com.ixlerel.dev6373.app802892"));
								startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingPermissionRequest = -1;
								pendingPermissionType = -1;
								break;
						}
					}
				},
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingPermissionRequest = -1;
						pendingPermissionType = -1;
					}
				});
	}

	/**
	 * Second permission step: storage write access. The sound type (1 to 3) doubles as the
	 * permission request code, so onRequestPermissionsResult can tell which sound was meant. With
	 * access already granted, it sets the sound at once, mapping type 3 to ringtone type 4.
	 */
	private void setSoundWithPermission(final int ringtoneType, final int trackIndex) {

		pendingPermissionRequest = ringtoneType;
		pendingPermissionType = trackIndex;

		if (android.support.v4.content.a_2.checkSelfPermission(this,
				"android.permission.WRITE_EXTERNAL_STORAGE")
				!= PackageManager.PERMISSION_GRANTED) {

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					"android.permission.WRITE_EXTERNAL_STORAGE")) {
				final String message = getString(R.string.file_save_permission_request);
				showConfirmDialog(
						message,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(
												Audioplayer_1593095999_83be5ee870.this,
												new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
												pendingPermissionRequest);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
									default:
										pendingPermissionRequest = -1;
										pendingPermissionType = -1;
										break;
								}
							}
						},
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingPermissionRequest = -1;
								pendingPermissionType = -1;
							}
						});

			} else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(
						this,
						new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
						ringtoneType);
			}
		} else {
			// permission was granted; request type 3 maps to ringtone type 4 (alarm)
			switch (ringtoneType) {
				case 1:
					setRingtone(trackIndex, 1);
					break;
				case 2:
					setRingtone(trackIndex, 2);
					break;
				case 3:
					setRingtone(trackIndex, 4);
					break;
				default:
					break;
			}

			pendingPermissionRequest = -1;
			pendingPermissionType = -1;
		}
	}

	/**
	 * Sends the track to SetRingtoneService with its folder and ringtone type (1, 2 or 4). It
	 * first requires mounted external storage, a valid index, a track that is not a live stream,
	 * and a phone radio for type 1; each failure shows its own toast.
	 */
	private void setRingtone(final int trackIndex, final int ringtoneType) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem audioItem = (playlist.isValidIndex(trackIndex))
						? playlist.getItem(trackIndex) : null;
				if (audioItem != null) {
					if (audioItem.type.isLiveStream()) {
						final String message =
								getString(R.string.unable_to_set_live_stream,
										getSoundLabel(ringtoneType));
						Toast
								.makeText(this,
										message,
										Toast.LENGTH_LONG)
								.show();
					} else if (!isCellularAvailable() && (ringtoneType == 1)) {
						Toast
								.makeText(this,
										R.string.unable_to_set_ringtone_on_wifi,
										Toast.LENGTH_LONG)
								.show();
					} else {
						final Intent serviceIntent = new Intent(this, SetRingtoneService.class);
						serviceIntent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_ITEM", audioItem);
						serviceIntent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						serviceIntent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(serviceIntent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
						.show();
			}
		} else {
			final String message =
					getString(R.string.unable_to_set_no_external_storage,
							getSoundLabel(ringtoneType));
			Toast
					.makeText(this,
							message,
							Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Only the ringtone types 1, 2 and 4 have labels; for example, passing the menu type 3 throws,
	 * so callers map 3 to 4 first.
	 */
	private String getSoundLabel(final int ringtoneType) {
		int id;
		switch (ringtoneType) {
			case 1:
				id = R.string.ringtone;
				break;
			case 2:
				id = R.string.notification_sound;
				break;
			case 4:
				id = R.string.alarm_sound;
				break;
			default:
				throw new IllegalArgumentException(
						"Invalid type: " + String.valueOf(ringtoneType));
		}
		return getString(id);
	}

	/**
	 * Null or empty messages are ignored; otherwise the shared Toast's text is replaced and it is
	 * shown again.
	 */
	private void showToast(final String message) {
		if ((message == null) || (message.length() <= 0)) {
			return;
		}

		if (toast == null) {
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}
		if (toast != null) {
			toast.setText(message);
			toast.show();
		}
	}

	/**
	 * The same click listener is handed to two builder calls. The callers' listeners act on
	 * BUTTON_POSITIVE and treat any other value as a refusal.
	 */
	private void showConfirmDialog(String message, final DialogInterface.OnClickListener listener,
							  final DialogInterface.OnCancelListener cancelListener) {
		new android.support.v7.app.c.a_2(this)
				.b(message)
				.a(listener)
				.b(listener)
				.a(cancelListener)
				.c()
				.show();
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1593095999_83be5ee870_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * The layout must contain the ViewStub, the recycler and the control ids that onCreate looks
	 * up.
	 */
	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * A foreground of -1 means no swatch color and leaves the controls background alone. The
	 * background color is passed on as the icon and text color.
	 */
	@Override
	protected void onToolbarSwatchReady(final int foregroundColor, final int backgroundColor) {
		if (foregroundColor != -1) {
			toolbarColor = foregroundColor;
			final LinearLayout musicControls =
					(LinearLayout) findViewById(R.id.music_controls);
			if (musicControls != null) {
				musicControls.setBackgroundColor(toolbarColor);
			}
		}

		applyThemeColors(backgroundColor);
	}

	// a color of -1 takes the foreground color from the toolbar theme
	private void applyThemeColors(final int foregroundColor) {

		if (foregroundColor == -1) {
			final int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0) {
				themeColor = ThemeUtils.getForegroundColor(ThemeUtils.wrapTheme(this, toolbarTheme));
			}
		} else {
			themeColor = foregroundColor;
		}

		// The secondary color starts equal to themeColor and is replaced by the theme's secondary
		// color when a toolbar theme exists; it tints the shuffle and repeat indicators.
		secondaryColor = themeColor;
		final int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
		if (toolbarTheme != 0) {
			secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.wrapTheme(this, toolbarTheme), themeColor);
		}

		// Play, pause, prev, next and both time labels take themeColor; the two mode indicators
		// take secondaryColor.
		final ImageView playImageView = (ImageView) findViewById(R.id.play);
		if (playImageView != null) {
			playImageView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
		}
		final ImageView pauseImageView = (ImageView) findViewById(R.id.pause);
		if (pauseImageView != null) {
			pauseImageView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
		}

		final TextView trackTitle = (TextView) findViewById(R.id.track_title);
		if (trackTitle != null) {
			trackTitle.setTextColor(themeColor);
		}
		final TextView timeCurrent = (TextView) findViewById(R.id.time_current);
		if (timeCurrent != null) {
			timeCurrent.setTextColor(themeColor);
		}

		final ImageView prevImageView = (ImageView) findViewById(R.id.prev);
		if (prevImageView != null) {
			prevImageView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
		}
		final ImageView nextImageView = (ImageView) findViewById(R.id.next);
		if (nextImageView != null) {
			nextImageView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
		}

		final ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			shuffleIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		}
		final ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			repeatIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		}

		final TextView timeTotal = (TextView) findViewById(R.id.time_total);
		if (timeTotal != null) {
			timeTotal.setTextColor(themeColor);
		}
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isParentReachable(this, "material");
	}

	/**
	 * Class names come from the activity_000_classes array resource.
	 */
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
}
