/*
 * An Android activity that lists one audio playlist, binds to AudioService for playback, and
 * mirrors that service's state in a seek bar, play/pause and prev/next buttons, and shuffle and
 * repeat indicators. The playlist is either built at once from resource arrays or requested from
 * the playlist manager service, whose results come back as local broadcasts. The playlist field is
 * shared with the service: the UI controls the service only while `isThisPlaylistPlaying()` finds
 * the service holding a same-as playlist. Binding and receiver registration happen in onStart and
 * are undone in onStop. A per-track context menu opens track-info dialogs, shares tracks, sets
 * ringtones through a two-step permission flow, and drives cache downloads.
 */
package com.ixlerel.dev6373.app802892;

import android.Manifest;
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
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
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

public class Audioplayer_1593095999_389dfbb342 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener,
		PlaylistAdapter.ContextMenuListener {

	private static boolean enabled = true;
	private int toolbarColor;
	/**
	 * Shared by every instance; isParentReachable asks it with the "material" key.
	 */
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * Mirrors the text last given to setTrackTitleText, even when the title view is missing, and
	 * is saved and restored with the instance state.
	 */
	private String statusText;
	private AudioService audioService;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private LocalBroadcastManager broadcastManager;
	private View trackInfoView;
	/**
	 * The track whose info is being fetched while the progress dialog (id 3) is up; a restored
	 * non-null value counts as pending track info in onCreate.
	 */
	AudioItem gettingTrackInfoItem;
	TrackInfoTask trackInfoTask;
	/**
	 * Holds the uri of the last live stream whose info lookup failed; isNewBadHtml compares
	 * against it so that stream is not queried again.
	 */
	volatile String lastBad7Html;
	/**
	 * True while the track-info dialog (id 2) should be visible; both of its dismiss listeners
	 * clear it, and it is saved across recreation.
	 */
	boolean showingTrackInfo;
	private Playlist playlist;
	private TrackInfoLoader trackInfoLoadTask;
	protected RecyclerView recyclerView;
	/**
	 * Scroll offset of the track-info dialog, captured in onSaveInstanceState and reapplied in
	 * onPrepareDialog after layout.
	 */
	int trackInfoScrollY;
	/**
	 * These fields fill the track-info dialog; showTrackInfo or the metadata callback sets them
	 * before showDialog(2), and a section whose text is null or empty is hidden.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * True when the resource arrays describe a playlist that must be expanded through the playlist
	 * manager rather than built locally.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, the first track is played and the flag cleared once both playlist and service are
	 * present, in onServiceConnected or refreshList.
	 */
	private boolean playlistLoadPending;
	/**
	 * Set by onRetainCustomNonConfigurationInstance and cleared again in the next onPause.
	 */
	private boolean retainingInstance;
	protected LinearLayoutManager layoutManager;
	private MenuItem refreshMenuItem;
	/**
	 * Records a refresh-animation request made before the refresh menu item existed;
	 * onCreateOptionsMenu starts the animation later, and the flag survives recreation.
	 */
	private boolean refreshProgressPending;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; set for expandable playlists.
	 */
	private boolean needRefresh;
	/** Standalone player buttons **/
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	int fallbackColor = -1;
	/**
	 * Context-menu group (1, 2 or 3) waiting on a permission step; -1 when nothing is pending.
	 */
	private int pendingPermissionStart = -1;
	/**
	 * List position paired with pendingPermissionStart; both are reset to -1 together on every
	 * exit path.
	 */
	private int pendingPermissionEnd = -1;
	/**
	 * Refreshed from PodcastPreferences in each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * One Toast is reused so showToast replaces the text of a visible toast instead of queueing
	 * new ones.
	 */
	private Toast toast = null;
	/**
	 * Starting tint for play, pause, time and title views until applyToolbarTheme computes the
	 * theme colors.
	 */
	private int defaultIconColor = -536870913;
	private int accentColor = -536870913;
	/** Service **/
	private boolean serviceBound = false;
	/**
	 * True from bindService until onStop, so onStart does not bind twice while a connection is
	 * still pending.
	 */
	private boolean serviceBinding = false;
	/**
	 * These flags gate the ringtone, notification, alarm and share entries of the context menu and
	 * their handlers; only their initial values are ever assigned here.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareMenuVisible = true;
	/**
	 * Flips on each titleBlinker tick to alternate the elapsed time view between shown and hidden.
	 */
	private boolean titleBlinkVisible = false;
	private AudioCacheService audioCacheService;
	private boolean cacheServiceBound;
	private CacheSyncTask cacheSyncTask;
	/**
	 * Created with the activity on the main thread; used to post dialog work from task callbacks
	 * back to that thread.
	 */
	private final Handler handler = new Handler();
	private int displayRotation = -1;
	/**
	 * Track index from the launching intent's "AutoPlayTrack" extra; -1 means no automatic
	 * playback is requested.
	 */
	private int autoPlayTrack = -1;

	/**
	 * Actions the playlist manager broadcasts; onStart registers PlaylistManagerReceiver for all
	 * four plus the manager's ERROR action.
	 */
	static final String PLAYLIST_LOADED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_389dfbb342.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String PLAYLIST_NOT_LOADED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_389dfbb342.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String PLAYLIST_SAVED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_389dfbb342.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String PLAYLIST_EXPANDED = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_389dfbb342.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	/**
	 * Service connection that, on connect, reconciles this activity's playlist with the one the
	 * service holds and then performs any pending autoplay.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName tag, IBinder service) {
			// The binder exposes the service through serviceRef; the result may be null, so later
			// steps check audioService again.
			audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
			serviceBound = true;
			updateSeekBar();

			// A paused track of this playlist resumes blinking the elapsed time so the paused
			// state shows after reconnecting.
			if (audioService != null && isThisPlaylistPlaying()
					&& audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
				if (titleBlinker != null)
					titleBlinker.start();
			}

			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				// Three cases: the service holds a same-as playlist, which is adopted so the list
				// shows its index and state; it holds none or an empty one, which is replaced by
				// ours; or it holds a different non-empty one, which is left playing untouched.
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					if (playlist.isSameAs(servicePlaylist)) {
						playlist = servicePlaylist;
						audioService.trackIndex = 0;
						audioService.setAutoPlay(false);
						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null)
							adapter.setPlaylist(servicePlaylist);
					}
				} else {
					audioService.setPlaylist(playlist);
					audioService.trackIndex = 0;
					audioService.setAutoPlay(false);
				}

				// An explicit autoplay track takes precedence over a pending load; either request
				// is consumed here so it fires only once.
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					playlistLoadPending = false;
				} else if (playlistLoadPending) {
					playTrack(0);
					playlistLoadPending = false;
				}
			}

			updateShuffleIndicator(getShuffleMode());
			updateRepeatIndicator(getRepeatMode());
		}

		@Override
		public void onServiceDisconnected(ComponentName tag) {
			// Only the flag is cleared; audioService keeps its reference until onDestroy.
			serviceBound = false;
		}
	};

	/**
	 * Connection to the cache service; on connect it points the service at the shared cache file
	 * and merges this screen's own cache file into it.
	 */
	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
			cacheServiceBound = true;
			audioCacheService.setCurrentFile("audio_cache.dat");
			audioCacheService.mergeAndDeleteCache("Audioplayer_1593095999_389dfbb342_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheServiceBound = false;
			// Dropping the loader here means it is never reused after the cache service goes away.
			trackInfoLoadTask = null;
		}
	};

	/**
	 * Despite its name it blinks the elapsed time view: each tick sets visibility from
	 * titleBlinkVisible and then flips the flag, so INVISIBLE and VISIBLE alternate.
	 */
	private BlinkController titleBlinker = new BlinkController(new Runnable() {
		@Override
		public void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(titleBlinkVisible ? View.VISIBLE : View.INVISIBLE);
				titleBlinkVisible = !titleBlinkVisible;
			}
		}
	});

	/**
	 * Polls the service position once a second while playing; it reposts itself only when
	 * isPlaying() is true, so the chain ends on pause or stop.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (audioService == null || seekBar == null)
				return;
			final int position = audioService.getPosition();
			// A position of -1 means the service has none, and the time text falls back to "0:00".
			if (position != -1) {
				seekBar.setProgress(position);
				setCurrentTimeText(TimeFormatter.format(position));
			} else {
				seekBar.setProgress(position);
				setCurrentTimeText("0:00");
			}

			if (audioService.isPlaying()) {
				// Posting through the seek bar runs the next tick on the UI thread with the view
				// that is current now.
				seekBar.postDelayed(progressUpdater, 1000L);
			}
		}
	};

	/**
	 * Updates the player controls from AudioService broadcasts, ignoring all of them unless the
	 * service is playing a playlist same-as this one.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!isThisPlaylistPlaying()) {
				return;
			}

			if ("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED".equals(action)) {
				String stateStr = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.STATE");
				// The state extra must name a PlaybackState constant; valueOf throws on null or on
				// an unknown name.
				AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateStr);
				switch (state) {
				case Preparing:
					if (audioService != null) {
						setTrackTitleText(audioService.getTitle());
					}
					updatePlayPauseButtons(true);
					hideTitleBlink();

					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					setCurrentTimeText("0:00");
					break;
				case Stopped:
					// onStop nulls seekBar, so it is looked up again before being reset.
					if (seekBar == null)
						seekBar = (SeekBar) findViewById(R.id.seekbar);
					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					setCurrentTimeText("0:00");
					updatePlayPauseButtons(false);
					hideTitleBlink();

					// Reset track title text
					if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
						// Clearing only when a real title was shown keeps the "no track"
						// placeholder in place.
						setTrackTitleText("");
					}
					break;
				case Playing:
					updateSeekBar();
					updatePlayPauseButtons(true);
					hideTitleBlink();
					break;
				case Paused:
					updatePlayPauseButtons(false);
					if (titleBlinker != null) {
						titleBlinker.start();
					}
					break;
				default:
					break;
				}

				// Rows are redrawn so their per-track playing or paused marks follow the new
				// state; recyclerView must exist here.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED".equals(action)) {
				// update seek position
				if (seekBar != null) {
					int position = intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setCurrentTimeText(TimeFormatter.format(position));
				}
			} else if ("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the "no track" string; a real title is blanked while the
				// service is stopped, so a late title does not reappear after stop.
				if (text == null || text.length() == 0) {
					text = getString(R.string.no_track);
				} else {
					if (audioService != null) {
						if (audioService.getPlaybackState() == AudioService.PlaybackState.Stopped &&
								statusText != null && !statusText.equals(getString(R.string.no_track))) {
							// Reset track title text
							text = "";
						}
					}
				}
				setTrackTitleText(text);
			} else if (!"com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED".equals(action)
					&& "com.ixlerel.dev6373.app802892.broadcast.ERROR".equals(action)) {
				// The combined test reduces to action being ERROR, so TRACK_CHANGED broadcasts
				// fall through with no effect.
				String errorMessage = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					setTrackTitleText(errorMessage);
				}
			}
		}
	}


	public class SetRingtoneReceiver extends BroadcastReceiver {
		/**
		 * Registered between onStart and onStop for both ringtone actions.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// No feedback is given to the user for either result.
			if ("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}


	/**
	 * Applies playlists that the playlist manager loaded or expanded, keeping the user's stored
	 * repeat and shuffle modes on the new list.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			boolean wasPlaying = true;
			if (PLAYLIST_LOADED.equals(action)) {
				// Parsed as a || (b && c): wasPlaying ends false with no service, or when the
				// service holds a playlist that is not same-as ours; it stays true when the
				// service holds ours or none.
				if (audioService == null || audioService.getPlaylist() != null
						&& !audioService.getPlaylist().isSameAs(playlist)) {
					wasPlaying = false;
				}

				// Modes are read before playlist is replaced so the loaded list inherits the
				// current choices rather than whatever it was saved with.
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				Playlist loaded = Audioplayer_1593095999_389dfbb342_PlaylistManager.getLoadedPlaylist();
				if (loaded != null) {
					playlist = loaded;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					applyPlaylistToService(playlist);

					refreshList();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());

					// The loaded list is saved back at once so the stored file carries the applied
					// modes.
					savePlaylist();

					if (wasPlaying) {
						// wasPlaying can only be true with a non-null audioService, given the test
						// above.
						audioService.setPlaylist(playlist);
						audioService.trackIndex = 0;
					}
					updateSeekBar();

					if (audioService != null && isThisPlaylistPlaying()
							&& audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
						if (titleBlinker != null)
							titleBlinker.start();
					}
				}
			} else if (PLAYLIST_NOT_LOADED.equals(action)) {
				// Nothing usable was loaded, so the list is rebuilt from resources.
				expandPlaylist();
			} else if (PLAYLIST_EXPANDED.equals(action)) {
				// Same handling as PLAYLIST_LOADED, without saving here, since expandPlaylist
				// passes SAVE_AFTER_EXPANDING to the manager.
				if (audioService == null || audioService.getPlaylist() != null
						&& !audioService.getPlaylist().isSameAs(playlist)) {
					wasPlaying = false;
				}

				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				Playlist loaded = Audioplayer_1593095999_389dfbb342_PlaylistManager.getLoadedPlaylist();
				if (loaded != null) {
					playlist = loaded;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					applyPlaylistToService(playlist);

					refreshList();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());

					if (wasPlaying) {
						audioService.setPlaylist(playlist);
						audioService.trackIndex = 0;
					}
				}

				// Ends the spinner whether or not a playlist was returned.
				stopRefreshAnimation();
			} else if (PLAYLIST_SAVED.equals(action)) {
			} else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_389dfbb342.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusStr = intent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS");
				if (statusStr != null) {
					// The status extra must name a PlaylistStatus constant; only ERROR_EXPANDING
					// has an effect, which ends the refresh spinner.
					PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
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


	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}


	/**
	 * Background pass that brings cache entries for each playlist item into line with the
	 * keep-cache setting, the files on disk and the service's current item; activity must be set
	 * before execute.
	 */
	final class CacheSyncTask extends AsyncTask {

		Audioplayer_1593095999_389dfbb342 activity;

		@Override
		protected final Object doInBackground(Object[] params) {
			Playlist currentPlaylist = activity.playlist;
			boolean updateList = false;
			if (currentPlaylist != null && activity.audioCacheService != null) {
				// Both settings are read once per run so one pass uses a consistent pair.
				boolean keepCache = AndromoCacheSettings.isKeepCached();
				boolean autoDownload = AndromoCacheSettings.isAutoDownload();
				if (activity.audioService != null) {
					boolean same = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					// AudioItem.empty() stands in when the service plays another list, so isSameAs
					// below always has a non-null item to compare.
					AudioItem currentItem = same ? activity.audioService.getCurrentItem() : AudioItem.empty();
					int count = activity.playlist.size();
					// The loop checks isCancelled on each item, so onStop's cancel stops it
					// between items.
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem item = activity.playlist.getItem(i);
						if (item == null)
							continue;
						String uri = item.uri;
						boolean itemIsCurrent = item.isSameAs(currentItem);
						if (activity.audioCacheService.hasItem(uri)) {
							CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
							// A flagged entry stays flagged only when keep-cache is on and its
							// file still exists; otherwise the flag is cleared.
							if (cacheItem.flagged) {
								if (!(keepCache && activity.hasCachedFile(cacheItem.fileName))) {
									activity.audioCacheService.setItemFlag(uri, false);
									updateList = true;
								}
							} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
								// A downloaded but unflagged entry is flagged when it may be kept
								// and its file exists, otherwise its state drops to NONE.
								if (keepCache && activity.hasCachedFile(cacheItem.fileName)) {
									activity.audioCacheService.setItemFlag(uri, true);
								} else {
									activity.audioCacheService.setItemState(uri, CacheItem.CacheState.NONE);
								}
								updateList = true;
							}

							CacheItem.CacheState state = cacheItem.state;
							// With auto-download on, queued entries are requested, skipping items
							// that are not cacheable or are live streams.
							if (autoDownload && state == CacheItem.CacheState.QUEUED) {
								if (item.isCacheable() && !item.type.isLive()) {
									activity.audioCacheService.requestDownload(item.uri);
								}
							} else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
									&& (!same || !itemIsCurrent)) {
								// A playing or streaming state on an item that is not the current one is stale.
								activity.audioCacheService.setItemState(uri, CacheItem.CacheState.STOPPED);
								updateList = true;
							}
						}

						// The current item's state is set from the service: STREAMING or PLAYING
						// while playing, PAUSED when paused; in any other state the item is
						// skipped.
						if (same && itemIsCurrent) {
							CacheItem.CacheState state;
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									state = CacheItem.CacheState.STREAMING;
								} else {
									state = CacheItem.CacheState.PLAYING;
								}
							} else {
								if (!activity.audioService.isPaused())
									continue;
								state = CacheItem.CacheState.PAUSED;
							}
							activity.audioCacheService.setItemState(uri, state);
							updateList = true;
						}
					}
				} else {
					// Without a playback service only the flag and DOWNLOADED reconciliation runs;
					// no playback states are touched.
					int count = activity.playlist.size();
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem item = activity.playlist.getItem(i);
						if (item == null)
							continue;
						String uri = item.uri;
						if (activity.audioCacheService.hasItem(uri)) {
							CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
							if (cacheItem.flagged) {
								if (keepCache && activity.hasCachedFile(cacheItem.fileName))
									continue;
								activity.audioCacheService.setItemFlag(uri, false);
							} else {
								if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
									continue;
								if (keepCache && activity.hasCachedFile(cacheItem.fileName)) {
									activity.audioCacheService.setItemFlag(uri, true);
								} else {
									activity.audioCacheService.setItemState(uri, CacheItem.CacheState.NONE);
								}
							}
							updateList = true;
						}
					}
				}
			}

			// The Boolean tells onPostExecute whether any entry changed and the list needs
			// redrawing.
			return updateList;
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Object result) {
			// Unboxes the Boolean from doInBackground; redraw happens only when not cancelled and
			// something changed.
			Boolean list = (Boolean) result;
			if (!isCancelled() && list && activity.recyclerView != null) {
				// Force items to update
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}


	/**
	 * Loads the content ad into the same container that onCreate uses.
	 */
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}


	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}


	/**
	 * Builds the screen: inflates the controls, sets up the list, restores saved UI state, then
	 * either builds the playlist locally or asks the manager service for it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Audioplayer_1593095999_389dfbb342_activity_title);

		/** Standalone player buttons **/
		// - setup music buttons
		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		// The controls are inflated from a stub; with NO_ID the inflated root keeps its own id, so
		// later lookups of R.id.music_controls find it.
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			viewStub.setInflatedId(View.NO_ID);
			View view = viewStub.inflate();
			if (view == null) {
				viewStub.setVisibility(View.GONE);
			}
		}
		// Play and pause are kept in fields because updatePlayPauseButtons toggles their
		// visibility often; the other buttons only need click listeners.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null)
			button.setOnClickListener(this);

		button = (ImageButton) findViewById(R.id.next);
		if (button != null)
			button.setOnClickListener(this);

		button = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (button != null)
			button.setOnClickListener(this);

		button = (ImageButton) findViewById(R.id.indicator_repeat);
		if (button != null)
			button.setOnClickListener(this);

		// recyclerView is assumed present; several methods use it without a null check.
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		boolean trackInfoPending;
		// Restores the track-info dialog state and the refresh and expandability flags written by
		// onSaveInstanceState under the same keys.
		if (savedInstanceState != null) {
			trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = trackInfoPending;
			lastBad7Html = savedInstanceState.getString("LastBad7Html");
			gettingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// An info fetch in progress at save time also counts as pending, which forces a fresh
			// playlist load below.
			if (gettingTrackInfoItem != null)
				trackInfoPending = true;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			// Shows the saved title at once, before the service connects.
			if (statusText != null)
				setTrackTitleText(statusText);

			refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}

		Intent intentz = getIntent();
		// Autoplay is read only on a fresh launch, so recreating the activity does not restart the
		// track.
		if (intentz != null && savedInstanceState == null) {
			autoPlayTrack = intentz.getIntExtra("AutoPlayTrack", -1);
		}

		playlistLoadPending = false;
		// When the manager is idle the playlist is obtained now; when it is busy, its result
		// broadcast supplies the playlist later.
		if (!Audioplayer_1593095999_389dfbb342_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1593095999_389dfbb342_track_types, R.array.Audioplayer_1593095999_389dfbb342_track_files);
			if (playlistExpandable) {
				// Load playlist
				needRefresh = true;
				// Cached playlist may be up to one day old unless track info is being shown
				long maxAgeMillis = (!showingTrackInfo && !trackInfoPending) ? 86400000L : 0L;
				loadPlaylist(maxAgeMillis);
			} else {
				// Load contents of playlist
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				// A non-expandable playlist is built synchronously from the track resource arrays
				// and shown at once, using the stored shuffle and repeat modes.
				expander.playlistKey = "Audioplayer_1593095999_389dfbb342/playlist_16";
				Playlist.PlaylistExpander resourceExpander = expander.withResources(this, R.array.Audioplayer_1593095999_389dfbb342_track_files, R.array.Audioplayer_1593095999_389dfbb342_track_titles,
						R.array.Audioplayer_1593095999_389dfbb342_track_descriptions, R.array.Audioplayer_1593095999_389dfbb342_track_types);
				resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
				resourceExpander.shuffleMode = getShuffleMode();
				resourceExpander.repeatMode = getRepeatMode();
				resourceExpander.playlistId = this.getClass().getName();
				playlist = resourceExpander.build();
				refreshList();
			}
		} else {
			// On a fresh launch expandability is recomputed; after recreation the restored value
			// is kept.
			if (savedInstanceState == null) {
				needRefresh = playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1593095999_389dfbb342_track_types, R.array.Audioplayer_1593095999_389dfbb342_track_files);
			}
			// An expansion in progress keeps the refresh spinner going, or marks it pending until
			// the menu exists.
			if (Audioplayer_1593095999_389dfbb342_PlaylistManager.isExpanding(this)) {
				startRefreshAnimation();
			}
		}

		// Audio stream can be controlled with volume buttons.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Load ads
		AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		// Get the current display rotation
		WindowManager windowService = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowService.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}

		// -1 asks applyToolbarTheme to take the icon color from the toolbar theme.
		applyToolbarTheme(-1);
	}

	/**
	 * Builds the share text for an item, wrapped in the listening_to string. With title "Song",
	 * album "Live" and artist "Band" the inner text is "Song (Live, Band)"; a title with none of
	 * album, artist or year stays "Song".
	 */
	private String buildNowPlayingText(AudioItem item) {
		String text = "";
		if (item != null) {
			String title = item.title;
			// Without a title only the uri is used, and album, artist, year and the shouldShowUri
			// suffix are all skipped; a null item gives empty inner text.
			if (title == null || title.length() <= 0) {
				if (item.uri != null && item.uri.length() > 0) {
					text = item.uri;
				}
			} else {
				String album = item.album;
				String artist = item.artist;
				String year = item.year;

				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				// Present parts are joined with ", " in album, artist, year order, so empty parts
				// leave no stray separators.
				if (hasAlbum || hasArtist || hasYear) {
					text = title + " (";
					if (hasAlbum) {
						text += album;
						if (hasArtist) {
							text += ", " + artist;
						}
						if (hasYear) {
							text += ", " + year;
						}
					} else {
						if (hasArtist) {
							text += artist;
							if (hasYear) {
								text += ", " + year;
							}
						} else if (hasYear) {
							text += year;
						}
					}
					text += ")";
				} else {
					text = title;
				}
				// Items that ask for it get their uri appended after a space.
				if (item.shouldShowUri()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += item.uri;
				}
			}
		}
		// The empty inner text is still formatted, so the returned string is the resource's text
		// rather than an empty string.
		return getString(R.string.listening_to, text);
	}


	/**
	 * Asks the playlist manager to load the saved playlist file, accepting a copy no older than
	 * maxAgeMillis; PlaylistManagerReceiver handles PLAYLIST_LOADED and, on PLAYLIST_NOT_LOADED,
	 * expands the playlist instead.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_389dfbb342.PlaylistManager.action.LOAD",
				null, this, Audioplayer_1593095999_389dfbb342_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME",
				"Audioplayer_1593095999_389dfbb342_playlist.json");
		intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		this.startService(intent);
	}


	/**
	 * The scroll position and playback index are saved on every pause so refreshList can restore
	 * them.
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


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}


	/**
	 * Records that a configuration change is retaining this instance before deferring to the base
	 * class.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}


	/**
	 * Writes the keys onCreate reads back; the dialog scroll offset is captured only while the
	 * dialog is shown, otherwise the default 0 is used on restore.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (gettingTrackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
		outState.putString("LastBad7Html", lastBad7Html);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
		outState.putBoolean("NeedRefreshAction", needRefresh);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}


	/**
	 * Binds to AudioService at most once per start and registers the three local receivers; each
	 * null check stops a second registration of the same receiver.
	 */
	@Override
	public void onStart() {
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent serviceIntent = new Intent("com.ixlerel.dev6373.app802892.audio.action.START", null, this,
					AudioService.class);
			// PLAYER_TYPE 0 is the same value the play button and cache autoplay intent send.
			serviceIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
			bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.ixlerel.dev6373.app802892.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				broadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(PLAYLIST_LOADED);
			intentFilter.addAction(PLAYLIST_NOT_LOADED);
			intentFilter.addAction(PLAYLIST_SAVED);
			intentFilter.addAction(PLAYLIST_EXPANDED);
			intentFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_389dfbb342.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				broadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		// Refreshes the controls at once; the full picture arrives in onServiceConnected.
		updateSeekBar();
	}


	/**
	 * Undoes onStart in reverse: saves an expandable playlist if the manager is idle, cancels the
	 * cache pass, unbinds, unregisters receivers and drops cached views.
	 */
	@Override
	public void onStop() {
		super.onStop();
		// Saving is skipped while the manager is already saving or expanding.
		if (playlistExpandable && !Audioplayer_1593095999_389dfbb342_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// Unbinding also covers a bind still pending, and both flags are reset so the next onStart
		// binds again.
		if (serviceBound || serviceBinding) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}

		if (audioServiceReceiver != null) {
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			broadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			broadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// These views are looked up again on next use, so stale references do not outlive the
		// stop.
		trackTitleView = null;
		seekBar = null;
		stopRefreshAnimation();
	}


	/**
	 * Cancels an unfinished info fetch and forgets the service reference before the activity is
	 * torn down.
	 */
	@Override
	public void onDestroy() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		gettingTrackInfoItem = null;
		audioService = null;
		super.onDestroy();
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}


	@Override
	protected void onUserLeaveHint() {
	}


	@Override
	protected String getActivityTitleForAnalytics() {
		String name;
		name = getString(R.string.Audioplayer_1593095999_389dfbb342_activity_title);

		return name;
	}


	@Override
	protected boolean isDetailActivity() {
		return false;
	}


	@Override
	protected String getActivityTypeForAnalytics() {
		return ("Audio");
	}

	/**
	 * Always returns "audio_event"; the callers below discard the value.
	 */
	private static String getAnalyticsEventName() {
		String pageName = "Audio";
		return (pageName.toLowerCase() + "_event");
	}


	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}


	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}


	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}


	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}


	/**
	 * Plays the track at position: moves the playlist index, hands the playlist to the service,
	 * and starts the service's play action with TRACK_INDEX. Nothing beyond the index change
	 * happens without an adapter item at that position or a service.
	 */
	private void playTrack(int position) {
		// Make sure the playlist is current
		if (playlist != null)
			playlist.setIndex(position);

		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem item = adapter != null ? (AudioItem) adapter.getItem(position) : null;
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.trackIndex = 0;
			audioService.setAutoPlay(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", position);
			this.startService(intent);

			// Nulling the cached title view makes the next setTrackTitleText look it up again.
			trackTitleView = null;
			// When not yet bound the same play intent is used to bind; onServiceConnected then
			// refreshes the controls.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else
				updateSeekBar();
		}
	}


	/**
	 * Hands newPlaylist to the service while keeping the service's place in it. A service playing
	 * an unrelated list is left alone, and the service is updated only when it is non-null.
	 */
	private void applyPlaylistToService(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist current = audioService.getPlaylist();
			if (current != null) {
				Playlist.init();
				// This compares against the field playlist, which the receivers set to newPlaylist
				// just before calling here.
				if (!current.equalsPlaylist(playlist)) {
					if (!current.isSameAs(newPlaylist)) {
						return;
					}
					// Get the index from the service
					int index = current.getIndex();
					// The service's index is reused only if it still names the service's current
					// item; otherwise the item is searched for in the new list, first as an item
					// and then by uri. Example: the service plays "b.mp3" at index 3 and the new
					// list holds it at 5, so index becomes 5.
					if (index == -1 || !AudioItem.isSameItem(current.getItem(index), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.uri);
							}
						} else {
							index = -1;
						}
					}

					// An index of -1 or out of range leaves the new list's own index unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setIndex(index);
					}
				}
				// The new list takes the service's playback state so rows draw the right state
				// mark.
				newPlaylist.playbackState = audioService.getPlaybackState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.trackIndex = 0;
		}
	}


	/**
	 * True only when the cache service is bound, the name is non-empty and the cached file exists
	 * on disk.
	 */
	private boolean hasCachedFile(String fileName) {
		return audioCacheService != null && fileName != null && fileName.length() > 0
				&& new File(audioCacheService.getCachedFilePath(fileName)).exists();
	}


	/**
	 * Fills the track-info fields from the item and optional stream info and opens dialog 2,
	 * posting to the main thread because task callbacks may call it from elsewhere.
	 */
	private void showTrackInfo(final AudioItem item, final ShoutcastInfo shoutcastInfo) {
		trackInfoTask = null;
		gettingTrackInfoItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(3);
					String shoutcastText;
					if (shoutcastInfo != null && shoutcastInfo != ShoutcastInfo.empty()) {
						String sep = System.getProperty("line.separator");
						// The stream description, when present, follows the title after two line
						// separators.
						trackInfoTitle = shoutcastInfo.getDescription().length() > 0 ? item.title + sep + sep + shoutcastInfo.getDescription() : item.title;
						// Online status and listener and bitrate counts become one line each in
						// the stream section.
						shoutcastText = getString(shoutcastInfo.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + sep
								+ getString(R.string.metadata_current_listeners, Integer.valueOf(shoutcastInfo.currentListeners), Integer.valueOf(shoutcastInfo.uniqueListeners)) + sep
								+ getString(R.string.metadata_peak_listeners, Integer.valueOf(shoutcastInfo.peakListeners)) + sep
								+ getString(R.string.metadata_max_listeners, Integer.valueOf(shoutcastInfo.maxListeners)) + sep
								+ getString(R.string.metadata_bitrate, Integer.valueOf(shoutcastInfo.bitrate));
					} else {
						trackInfoTitle = item.title;
						shoutcastText = "";
					}
					trackInfoShoutcast = shoutcastText;
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(2);
					isNewBadHtml(item.uri);
				}
			});
		}
	}


	/**
	 * Applies a shuffle mode to the local playlist and to the service's playlist, updates the
	 * indicator, stores the mode and optionally shows a toast.
	 */
	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String text) {
		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist p = audioService != null ? audioService.getPlaylist() : null;
		if (p != null) {
			p.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				// The service's list is shuffled separately only when it does not match the local
				// one, so a list matching the one shuffled above gets no second shuffle.
				if (playlist != null ? !p.matches(playlist) : true) {
					p.shuffle();
				}
			}
		}

		updateShuffleIndicator(shuffleMode);

		SharedPreferences prefs = getPreferences2();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Stored under PLAYLIST_MODE, which getShuffleMode reads first; commit writes
				// synchronously.
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}

		if (text != null && text.length() > 0) {
			showToast(text);
		}
	}


	/**
	 * SEQUENTIAL and any unknown mode show the shuffle icon in the accent color; SHUFFLE only
	 * retints the current icon with the default color.
	 */
	private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
		ImageButton indicator = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (shuffleMode) {
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				indicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
				break;

			case SHUFFLE:
				indicator.setColorFilter(defaultIconColor, PorterDuff.Mode.SRC_IN);
				break;

			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				indicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
				break;
			}
		}
	}


	/**
	 * Applies a repeat mode to the service and the local playlist, updates the indicator, stores
	 * it under REPEAT_MODE and optionally shows a toast.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String text) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}

		updateRepeatIndicator(repeatMode);

		SharedPreferences prefs = getPreferences2();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (text != null && text.length() > 0) {
			showToast(text);
		}
	}


	/**
	 * Update the play/pause buttons.
	 *
	 * @param isPlaying true if playlist is playing; otherwise false.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		// The pause button is shown only when the caller reports playing and the service holds
		// this playlist; exactly one of the two buttons is visible whenever both exist.
		boolean showPauseButton = isPlaying && isThisPlaylistPlaying();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPauseButton)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPauseButton)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}


	/**
	 * OFF and unknown modes show the repeat icon in the accent color, ONE_TRACK shows the
	 * repeat-one icon and ALL_TRACKS the repeat icon, both in the default color.
	 */
	private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (repeatMode) {
			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				indicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
				break;

			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
				indicator.setColorFilter(defaultIconColor, PorterDuff.Mode.SRC_IN);
				break;

			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				indicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
				indicator.setColorFilter(defaultIconColor, PorterDuff.Mode.SRC_IN);
				break;

			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				indicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
				break;
			}
		}
	}


	/**
	 * On return to an expandable playlist, re-reads the manager's last status: EXPANDED
	 * re-expands, SAVED reloads a copy up to a day old, and other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdManager.resumeAds();
			PlaylistStatus status = Audioplayer_1593095999_389dfbb342_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}


	/**
	 * Inflates the options menu: share is forced into the toolbar as an icon or removed, and
	 * refresh is kept only when needRefresh is set.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the global menu items
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// Show the share item as an icon if it is visible
		if (shareMenuVisible) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				item.setIcon(R.drawable.ic_share_black_24dp);
			}
		} else {
			// Make sure that the share menu item is removed
			menu.removeItem(R.id.share);
		}

		// Keeping the item lets a spinner requested earlier start now that it exists.
		if (needRefresh) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshProgressPending) {
				startRefreshAnimation();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, true);
	}


	/**
	 * Handles options menu commands; unhandled ids, and the shuffle cases, which leave defined
	 * false, also reach the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean defined = false;
		int id = item.getItemId();
		switch (id) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			defined = true;
			break;

		// Playlist repeat modes
		case R.id.repeat_mode_off:
			// Repeat changes require a playlist; without one the selection falls through to the
			// base class.
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.OFF, null);
				defined = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				defined = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				defined = true;
			}
			break;

		// Playlist shuffle mode
		case R.id.shuffle_mode_off:
			setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			break;
		case R.id.shuffle_mode_on:
			setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
			break;

		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			defined = true;
			break;

		case R.id.share:
			// Share text prefers the service's track title plus optional uri, then the local
			// playlist's current item, and falls back to the app label when still empty.
			String text = "";
			if (audioService != null && audioService.hasTrack()) {
				String title = audioService.getTitle();
				if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
					text = getString(R.string.listening_to, title);
				}
				AudioItem item2 = audioService.getCurrentItem();
				if (item2 != null && item2.shouldShowUri()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += item2.uri;
				}
			} else {
				if (playlist != null && playlist.getIndex() != -1) {
					text = buildNowPlayingText(playlist.getCurrentItem());
				}
			}
			if (text.length() == 0) {
				text = getString(R.string.listening_to, AppLabels.getLabel(this, fallbackColor));
			}

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, text);

			startActivity(intent);
			defined = true;
			break;

		// The list position is saved before the manager rebuilds the list, so refreshList can
		// scroll back to it.
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			getAnalyticsEventName();
			getActivityTitleForAnalytics();
			defined = true;
			break;

		default:
			defined = false;
			break;
		}

		return (defined) ? defined : super.onOptionsItemSelected(item);
	}


	/**
	 * Checks the submenu entries that match the stored shuffle and repeat modes before the menu is
	 * shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Find our custom playlist menu item
		MenuItem playlistMenuItem = menu.findItem(R.id.shuffle_mode);
		if (playlistMenuItem != null) {
			SubMenu subMenu = playlistMenuItem.getSubMenu();
			if (subMenu != null) {
				// Find the current playlist shuffle mode menu item
				int subMenuId = (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;

				// Set the current playlist shuffle mode menu item's "selected" state
				MenuItem menuItem = subMenu.findItem(subMenuId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}

		// Find our custom repeat menu item
		playlistMenuItem = menu.findItem(R.id.repeat_mode);
		if (playlistMenuItem != null) {
			SubMenu subMenu = playlistMenuItem.getSubMenu();
			if (subMenu != null) {
				// Find the current playlist repeat mode menu item
				int subMenuId = R.id.repeat_mode_off;
				Playlist.RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case ALL_TRACKS:
					subMenuId = R.id.repeat_mode_all;
					break;
				case ONE_TRACK:
					subMenuId = R.id.repeat_mode_single;
					break;
				default:
					break;
				}

				// Set the current playlist repeat mode menu item's "selected" state
				MenuItem menuItem = subMenu.findItem(subMenuId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}


	/**
	 * Handles the player buttons; prev and next drive the service only when it plays this
	 * playlist, otherwise they just move the local index and redraw the list.
	 */
	@Override
	public void onClick(View v) {
		if (v == null)
			return;

		int id = v.getId();
		if (id == R.id.play) {
			// Restart playlist
			if (audioService != null) {
				// Play always hands this playlist to the service and starts at the local current
				// index.
				audioService.setPlaylist(playlist);
				audioService.trackIndex = 0;

				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", playlist != null ? playlist.getIndex() : 0);
				intent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
				this.startService(intent);
				getAnalyticsEventName();
				getActivityTitleForAnalytics();
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				this.startService(intent);
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				this.startService(intent);
			}
		} else if (id == R.id.prev) {
			// Check if current item is this playlist
			if (isThisPlaylistPlaying()) {
				Intent intent = new Intent(audioService.getPreviousAction(), null, this,
						audioService.getClass());
				this.startService(intent);

			} else {
				// Update the playlist
				if (playlist != null) {
					// Moving the local index here changes where the next play starts without
					// touching the service.
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		} else if (id == R.id.next) {
			// Check if current item is this playlist
			if (isThisPlaylistPlaying()) {
				Intent intent = new Intent(audioService.getNextAction(), null, this,
						audioService.getClass());
				this.startService(intent);

			} else {
				// Update the playlist
				if (playlist != null) {
					playlist.advance(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		} else if (id == R.id.indicator_shuffle) {
			// Toggle the shuffle mode and save it to the preferences
			String text;
			// The shuffle button toggles between SEQUENTIAL and SHUFFLE and announces the new
			// mode.
			if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
				text = getString(R.string.audio_shuffle_is_on);
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, text);
			} else {
				text = getString(R.string.audio_shuffle_is_off);
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, text);
			}
		} else if (id == R.id.indicator_repeat) {
			String text;
			// The repeat button cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
			Playlist.RepeatMode repeatMode = getRepeatMode();

			switch (repeatMode) {
			case OFF:
				text = Audioplayer_1593095999_389dfbb342.this.getString(R.string.repeating_current_song);
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, text);
				break;

			case ONE_TRACK:
				text = Audioplayer_1593095999_389dfbb342.this.getString(R.string.repeating_all_songs);
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, text);
				break;

			case ALL_TRACKS:
				text = Audioplayer_1593095999_389dfbb342.this.getString(R.string.repeat_is_off);
				setRepeatMode(Playlist.RepeatMode.OFF, text);
				break;

			default:
				break;
			}
		}
	}


	/**
	 * A swatch of -1 leaves the controls background unchanged; the icon tint is applied either
	 * way.
	 */
	@Override
	protected void onToolbarSwatchReady(int swatchColor, int color) {
		// Color the music controls background with the toolbar color
		if (swatchColor != -1) {
			toolbarColor = swatchColor;
			LinearLayout view = (LinearLayout) findViewById(R.id.music_controls);
			if (view != null) {
				view.setBackgroundColor(toolbarColor);
			}
		}

		applyToolbarTheme(color);
	}


	/**
	* Apply the toolbar theme
	*
	* @param color the color to use for the icon tint; if -1 then the toolbar theme's primary color is used
	*/
	private void applyToolbarTheme(int color) {
		int iconColor = color;
		// With -1 the icon color comes from the toolbar theme's primary color; if no toolbar theme
		// resolves, defaultIconColor keeps its previous value.
		if (iconColor == -1) {
			int toolbarTheme = ThemeUtils.resolveThemeId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0) {
				iconColor = ThemeUtils.getPrimaryColor(ThemeUtils.getTheme(this, toolbarTheme));
				defaultIconColor = iconColor;
			}
		} else {
			defaultIconColor = iconColor;
		}
		// The accent starts equal to the icon color and is replaced by the theme's accent when a
		// toolbar theme exists.
		accentColor = defaultIconColor;

		int toolbarTheme = ThemeUtils.resolveThemeId(this, R.attr.toolbar_theme);
		if (toolbarTheme != 0) {
			accentColor = ThemeUtils.getAccentColor(ThemeUtils.getTheme(this, toolbarTheme), defaultIconColor);
		}

		// Set play icon color filter
		ImageView imageView = (ImageView) findViewById(R.id.play);
		if (imageView != null) {
			imageView.setColorFilter(defaultIconColor, PorterDuff.Mode.SRC_IN);
		}

		// Set pause icon color filter
		imageView = (ImageView) findViewById(R.id.pause);
		if (imageView != null) {
			imageView.setColorFilter(defaultIconColor, PorterDuff.Mode.SRC_IN);
		}

		// Update the track title text view
		TextView textView = (TextView) findViewById(R.id.track_title);
		if (textView != null) {
			textView.setTextColor(defaultIconColor);
		}

		// Update the current time view
		textView = (TextView) findViewById(R.id.time_current);
		if (textView != null) {
			textView.setTextColor(defaultIconColor);
		}

		// Update the previous button view
		imageView = (ImageView) findViewById(R.id.prev);
		if (imageView != null) {
			imageView.setColorFilter(defaultIconColor, PorterDuff.Mode.SRC_IN);
		}

		// Update the next button view
		imageView = (ImageView) findViewById(R.id.next);
		if (imageView != null) {
			imageView.setColorFilter(defaultIconColor, PorterDuff.Mode.SRC_IN);
		}

		// Update the shuffle button view
		imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		// Shuffle and repeat take the accent color; the other controls and texts take the default
		// icon color.
		if (imageView != null) {
			imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}

		// Update the repeat button view
		imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}

		// Update the total time view
		textView = (TextView) findViewById(R.id.time_total);
		if (textView != null) {
			textView.setTextColor(defaultIconColor);
		}
	}


	/**
	 * Plays the tapped row; negative positions come from unbound view holders and are ignored.
	 */
	@Override
	public void onItemClick(int position) {
		// Check for invalid view holder position
		if (position < 0)
			return;

		// Now play the track
		playTrack(position);
		getAnalyticsEventName();
		getActivityTitleForAnalytics();
	}


	/**
	 * Creates the managed dialogs: 2 shows track info and keeps its view in trackInfoView for
	 * onPrepareDialog and state saving; 3 is the indeterminate progress shown while fetching.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 2: // audio track info dialog
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.a(R.string.track_info_dialog_title)
			.a(trackInfoView)
			.a(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Either dismissal clears showingTrackInfo, so a later recreation does not
					// reopen the dialog.
					showingTrackInfo = false;
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					showingTrackInfo = false;
				}
			})
			.create();
			break;

		case 3: // getting track info progress dialog
			ProgressDialog pdialog = new ProgressDialog(this);
			dialog = pdialog;
			pdialog.setMessage(getString(R.string.getting_track_info));
			pdialog.setIndeterminate(true);
			pdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the progress dialog stops the fetch and removes dialog 3, so it
					// is rebuilt next time.
					if (trackInfoTask != null) {
						trackInfoTask.cancel(true);
						trackInfoTask = null;
						gettingTrackInfoItem = null;
						removeDialog(3);
					}
				}
			});
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return (dialog);
	}


	/**
	 * Fills dialog 2 from the track-info fields, and for dialog 3 starts the fetch that will later
	 * open dialog 2.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
		case 2:
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					// A missing title shows the track_has_no_title text.
					textView.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
				}

				// Determine the visibility of the artist portion of the dialog
				View labelView = trackInfoView.findViewById(R.id.artist_heading);
				View viewLine = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				// Each section's heading, divider and text are shown together only when its field
				// is non-empty.
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (labelView != null)
						labelView.setVisibility(View.VISIBLE);
					if (viewLine != null)
						viewLine.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (labelView != null)
						labelView.setVisibility(View.GONE);
					if (viewLine != null)
						viewLine.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				// Determine the visibility of the album portion of the dialog
				labelView = trackInfoView.findViewById(R.id.album_heading);
				viewLine = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (labelView != null)
						labelView.setVisibility(View.VISIBLE);
					if (viewLine != null)
						viewLine.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (labelView != null)
						labelView.setVisibility(View.GONE);
					if (viewLine != null)
						viewLine.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				// Determine the visibility of the year portion of the dialog
				labelView = trackInfoView.findViewById(R.id.year_heading);
				viewLine = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (labelView != null)
						labelView.setVisibility(View.VISIBLE);
					if (viewLine != null)
						viewLine.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (labelView != null)
						labelView.setVisibility(View.GONE);
					if (viewLine != null)
						viewLine.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				// Determine the visibility of the shoutcast portion of the dialog
				labelView = trackInfoView.findViewById(R.id.shoutcast_heading);
				viewLine = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (labelView != null)
						labelView.setVisibility(View.VISIBLE);
					if (viewLine != null)
						viewLine.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (labelView != null)
						labelView.setVisibility(View.GONE);
					if (viewLine != null)
						viewLine.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				// Determine the visibility of the description portion of the dialog
				labelView = trackInfoView.findViewById(R.id.description_heading);
				viewLine = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (labelView != null)
						labelView.setVisibility(View.VISIBLE);
					if (viewLine != null)
						viewLine.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted so it runs after the text has been laid out.
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if (labelView != null)
						labelView.setVisibility(View.GONE);
					if (viewLine != null)
						viewLine.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

			}
			break;

		case 3:
			final AudioItem thisItem = gettingTrackInfoItem;
			if (thisItem != null) {
				// Live streams query stream info, unless this uri failed last time, in which case
				// empty info is shown at once.
				if (thisItem.type.isLive()) {
					if (isNewBadHtml(thisItem.uri)) {
						gettingTrackInfoItem = thisItem;
						ResultListener<ShoutcastInfo> listener = new ResultListener<ShoutcastInfo>() {
							@Override
							public void onTaskComplete(ShoutcastInfo shoutcastInfo) {
								showTrackInfo(thisItem, shoutcastInfo);
							}

							@Override
							public void onTaskFailure(Exception e) {
								// A failed lookup records the uri so the next request for it skips
								// the network.
								lastBad7Html = thisItem.uri;
								showTrackInfo(thisItem, ShoutcastInfo.empty());
							}
						};
						StreamInfoTask streamTask = new StreamInfoTask(listener);
						trackInfoTask = streamTask;
						streamTask.execute(thisItem.uri);
					} else {
						showTrackInfo(thisItem, ShoutcastInfo.empty());
					}
				} else {
					gettingTrackInfoItem = thisItem;
					ResultListener<AudioMetadata> listener = new ResultListener<AudioMetadata>() {
						@Override
						public void onTaskComplete(AudioMetadata metadata) {
							// For files and assets, non-empty metadata values replace the item's
							// title and fill artist, album and year; the stream section is left
							// empty.
							trackInfoTask = null;
							gettingTrackInfoItem = null;
							removeDialog(3);
							trackInfoTitle = thisItem.title;
							trackInfoArtist = "";
							trackInfoAlbum = "";
							trackInfoYear = "";
							if (metadata != null) {
								if (metadata.getTitle() != null && metadata.getTitle().length() > 0)
									trackInfoTitle = metadata.getTitle();
								if (metadata.getArtist() != null)
									trackInfoArtist = metadata.getArtist();
								if (metadata.getAlbum() != null)
									trackInfoAlbum = metadata.getAlbum();
								if (metadata.getYear() != null)
									trackInfoYear = metadata.getYear();
							}
							trackInfoShoutcast = "";
							trackInfoDescription = thisItem.description;
							trackInfoScrollY = 0;
							showingTrackInfo = true;
							showDialog(2);
						}

						@Override
						public void onTaskFailure(Exception excp) {
							trackInfoTask = null;
							gettingTrackInfoItem = null;
							removeDialog(3);
							Toast.makeText(Audioplayer_1593095999_389dfbb342.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					};

					// Assets are opened from the APK's assets; a failure to open is reported via a
					// posted toast and the dialog removed.
					if (thisItem.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(listener);
						trackInfoTask = assetTask;
						try {
							String uri = thisItem.uri;
							String folder = playlist != null ? playlist.folder : null;
							// For example, folder "audio" and uri "a.mp3" give "audio/a.mp3"; a
							// null or empty folder, or a null playlist, uses the uri alone.
							String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
							assetTask.execute(getAssets().openFd(path));
						} catch (IOException e1) {
							e1.printStackTrace();
							trackInfoTask = null;
							gettingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										removeDialog(3);
										Toast.makeText(Audioplayer_1593095999_389dfbb342.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					} else {
						FileTrackInfoTask fileTask = new FileTrackInfoTask(listener);
						trackInfoTask = fileTask;
						fileTask.execute(thisItem.uri);
					}
				}
			} else {
				// With no item to describe, the dialog is closed on the next loop pass with an
				// error toast.
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							removeDialog(3);
							Toast.makeText(Audioplayer_1593095999_389dfbb342.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					});
				}
			}
			break;

		default:
			break;
		}
	}


	/**
	 * True when uri is non-null and differs from lastBad7Html; for example "x" against a stored
	 * "x" gives false, and a null uri always gives false.
	 */
	private boolean isNewBadHtml(String uri) {
		if (uri != null) {
			if (!uri.equals(lastBad7Html)) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Ignores null or empty messages; otherwise reuses the single toast.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}


	/**
	 * Builds a row's context menu: the item id carries the list position and the group id selects
	 * the action (6 info, 1 ringtone, 2 notification, 3 alarm, 4 share). With the flags as
	 * initialised only info and share are added.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, int itemPosition) {
		if (playlist == null) {
			return;
		}
		if (!playlist.isValidIndex(itemPosition)) {
			return;
		}
		AudioItem item = playlist.getItem(itemPosition);
		// Add item specific options
		if (item != null) {
			menu.setHeaderTitle(item.title);
			menu.add(6, itemPosition, 0, R.string.audio_context_menu_track_info);
		} else
			menu.setHeaderTitle(R.string.audio_context_menu_title);

		// Add generic commands to the context menu
		if (ringtoneAllowed && hasTelephony()) {
			// Ringtone is offered only on devices with telephony.
			menu.add(1, itemPosition, 0, R.string.audio_context_menu_ringtone);
		}
		if (notificationAllowed) {
			menu.add(2, itemPosition, 0, R.string.audio_context_menu_notification_sound);
		}
		if (alarmAllowed) {
			menu.add(3, itemPosition, 0, R.string.audio_context_menu_alarm_sound);
		}
		if (shareAllowed) {
			menu.add(4, itemPosition, 0, R.string.audio_context_menu_share);
		}
	}


	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		AudioItem item;

		// The item id is the list position; -1 means the item did not come from this menu.
		int itemPosition = menuItem.getItemId();
		if (itemPosition == -1) {
			return super.onContextItemSelected(menuItem);
		}

		switch (menuItem.getGroupId()) {
		case 1:
			// Sound actions first need write-settings access, then storage permission in
			// setRingtoneOrSoundWithPermission.
			if (ringtoneAllowed) {
				if (canWriteSettings()) {
					setRingtoneOrSoundWithPermission(1, itemPosition);
				} else {
					requestWriteSettingsPermission(1, itemPosition);
				}
			}
			break;
		case 2:
			if (notificationAllowed) {
				if (canWriteSettings()) {
					setRingtoneOrSoundWithPermission(2, itemPosition);
				} else {
					requestWriteSettingsPermission(2, itemPosition);
				}
			}
			break;
		case 3:
			if (alarmAllowed) {
				if (canWriteSettings()) {
					setRingtoneOrSoundWithPermission(3, itemPosition);
				} else {
					requestWriteSettingsPermission(3, itemPosition);
				}
			}
			break;
		case 4:
			if (shareAllowed) {
				Intent intent = null;

				if (playlist != null) {
					item = playlist.getItem(itemPosition);
					if (item != null) {
						String text = buildNowPlayingText(item);
						if (text.length() == 0) {
							text = getString(R.string.listening_to, AppLabels.getLabel(this, fallbackColor));
						}

						intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, text);
					} else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}

				if (intent != null) {
					startActivity(intent);
				}
			}
			break;
		case 6: // Get Track Info
			if (playlist != null) {
				item = playlist.getItem(itemPosition);
				if (item != null) {
					gettingTrackInfoItem = item;
					showDialog(3);
				}
			}
			break;
		// Downloads the track and, on completion, plays it through a PendingIntent to
		// AudioService; a second PendingIntent lets the playlist be reloaded first.
		case 11: // Cache Track
			if (playlist != null) {
				item = playlist.getItem(itemPosition);
				if (item != null && item.isCacheable() && !item.type.isLive()) {
					// Each PendingIntent gets its own request code so the two do not match and
					// replace each other.
					int requestCode = RequestCodes.nextCode();
					Playlist p = playlist;
					String title = item.title;
					Intent itemIntent = new Intent("com.ixlerel.dev6373.app802892.audio.action.PLAY", null, this, AudioService.class);
					itemIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", itemPosition);
					itemIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
					if (p != null) {
						itemIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_ID", p.playlistId);
					}
					itemIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_MANAGER_PREFIX",
							Audioplayer_1593095999_389dfbb342_PlaylistManager.getPreferencesName());
					if (title != null && !title.isEmpty())
						itemIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TITLE", title);
					Intent loadIntent = Audioplayer_1593095999_389dfbb342_PlaylistManager.createLoadIntent(this,
							"Audioplayer_1593095999_389dfbb342_playlist.json");
					itemIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_LOAD_INTENT",
							PendingIntent.getService(this, RequestCodes.nextCode(), loadIntent, 0));
					PendingIntent intentPending = PendingIntent.getService(this, requestCode, itemIntent, 0);
					if (intentPending != null) {
						// With no bound cache service, a DOWNLOAD request with autoplay starts it
						// instead.
						if (audioCacheService != null) {
							audioCacheService.download(item.uri, false, true, intentPending);
						} else {
							// Cache service not bound, so start it with a download request
							Intent downloadIntent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
									AudioCacheService.class);
							downloadIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", item.uri);
							downloadIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", true);
							downloadIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY_INTENT", intentPending);
							this.startService(downloadIntent);
						}
						getAnalyticsEventName();
						getActivityTitleForAnalytics();
					} else {
						Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
					}
				}
			}
			break;

		case 12: // Download Track
			if (playlist != null) {
				item = playlist.getItem(itemPosition);
				if (item != null && item.isCacheable() && !item.type.isLive()) {
					// Plain download without autoplay, through the service if bound or a start
					// request if not.
					if (audioCacheService == null) {
						// Cache service not bound, so start it with a download request
						Intent downloadIntent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
								AudioCacheService.class);
						downloadIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", item.uri);
						downloadIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", false);
						this.startService(downloadIntent);
					} else {
						audioCacheService.requestDownload(item.uri);
					}
				}
			}
			break;

		case 13: // Cancel Cache/Download
			if (playlist != null && audioCacheService != null) {
				item = playlist.getItem(itemPosition);
				if (item != null) {
					audioCacheService.cancelDownload(item.uri);
				}
			}
			break;

		case 14: // Play Track
		case 15: // Play Cached Track
			playTrack(itemPosition);
			getAnalyticsEventName();
			getActivityTitleForAnalytics();
			break;

		case 16: // Pause Track if playing
			// Pause and stop apply only when the service plays this playlist and the position is
			// available.
			if (audioService != null && playlist != null
					&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isAvailable(itemPosition)) {
				audioService.trackIndex = 0;
				audioService.setAutoPlay(false);
				Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				this.startService(pauseIntent);
			}
			break;

		case 17: // Stop Track if playing
			if (audioService != null && playlist != null
					&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isAvailable(itemPosition)) {
				audioService.trackIndex = 0;
				audioService.setAutoPlay(false);
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				this.startService(stopIntent);
			}
			break;

		// Seeks the service to 0 when this playlist plays the item and zeroes the cached size,
		// then redraws the list.
		case 18: // Deletes local data.
			if (audioService != null && playlist != null) {
				boolean updated = false;
				if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isAvailable(itemPosition)) {
					audioService.trackIndex = 0;
					audioService.setAutoPlay(false);
					audioService.seekTo(0);
					if (audioCacheService != null) {
						audioCacheService.setItemSize(playlist.getUri(itemPosition), 0);
					}
					updated = true;
				} else if (audioCacheService != null) {
					audioCacheService.setItemSize(playlist.getUri(itemPosition), 0);
					updated = true;
				}

				if (updated) {
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;

		case 19: // Delete Cache
			// Deletes the item's cache, starting the cache service with a DELETE request if it is
			// not bound.
			if (playlist != null) {
				item = playlist.getItem(itemPosition);
				if (item != null) {
					if (audioCacheService == null) {
						// Cache service not bound, so start it with a delete request
						Intent deleteIntent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DELETE", null, getApplicationContext(),
								AudioCacheService.class);
						deleteIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", item.uri);
						this.startService(deleteIntent);
					} else {
						audioCacheService.deleteCache(item.uri);
					}
				}
			}
			break;

		default:
			return super.onContextItemSelected(menuItem);
		}

		return true;
	}


	/**
	 * Second step of the sound flow: checks storage permission and sets the sound at once if it is
	 * granted. The group number (1, 2, 3) doubles as the permission request code, so the result
	 * callback knows which sound was asked for.
	 */
	private void setRingtoneOrSoundWithPermission(int type, int position) {
		pendingPermissionStart = type;
		pendingPermissionEnd = position;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {

			// When a rationale is due, a confirm dialog asks first and only the positive button
			// requests the permission.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

				// Explain why the permission is needed before requesting it.
				showConfirmDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(Audioplayer_1593095999_389dfbb342.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										pendingPermissionStart);
									break;
								case DialogInterface.BUTTON_NEGATIVE:
								default:
									pendingPermissionStart = -1;
									pendingPermissionEnd = -1;
									break;
								}
							}
						},
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialogInterface) {
								pendingPermissionStart = -1;
								pendingPermissionEnd = -1;
							}
						});

			} else {

				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						type);
			}
		} else {
			// Group numbers map to sound types 1, 2 and 4: for example, group 3 at position 7
			// calls setRingtoneOrSound(7, 4) for an alarm.
			switch (type) {
			case 1:
				setRingtoneOrSound(position, 1);
				break;

			case 2:
				setRingtoneOrSound(position, 2);
				break;

			case 3:
				setRingtoneOrSound(position, 4);
				break;

			default:
				break;
			}
			pendingPermissionStart = -1;
			pendingPermissionEnd = -1;
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[],
			int[] grantResults) {
		// The request code is the group number; the saved position is used only when the first
		// result is granted.
		switch (requestCode) {
		case 1:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setRingtoneOrSound(pendingPermissionEnd, 1);
			}
			break;

		case 2:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setRingtoneOrSound(pendingPermissionEnd, 2);
			}
			break;

		case 3:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setRingtoneOrSound(pendingPermissionEnd, 4);
			}
			break;

		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;

		}

		// Pending values are cleared after every result, including codes passed to the base class.
		pendingPermissionStart = -1;
		pendingPermissionEnd = -1;
	}


	private static boolean isExternalStorageMounted() {
		return (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
	}


	/**
	 * Checks in order that storage is mounted, a playlist exists, the position is valid, the item
	 * is not live and, for ringtones, the device has telephony; only then does it send the item,
	 * folder and type to SetRingtoneService.
	 */
	private void setRingtoneOrSound(int position, int type) {
		AudioItem item;

		if (!isExternalStorageMounted()) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		} else {
			if (playlist != null) {
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				} else {
					item = null;
				}
				if (item != null) {
					if (item.type.isLive()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else {
						// Ensure that if this is a ringtone that the devices supports telephony
						if (!hasTelephony() && type == 1) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
							intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_TYPE", type);
							this.startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
	}


	/**
	 * Accepts only types 1, 2 and 4, so callers must map group 3 to 4 first; any other value
	 * throws.
	 */
	private String getRingtoneTypeName(int type) {
		int id;
		switch (type) {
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
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return (getString(id));
	}


	private boolean canWriteSettings() {
		// Before Android M write-settings access is treated as granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			return (Settings.System.canWrite(this));

		return (true);
	}


	/**
	 * First step of the sound flow: stores the pending request and, on confirmation, opens the
	 * system write-settings screen with request code 50.
	 */
	private void requestWriteSettingsPermission(int type, int position) {
		pendingPermissionStart = type;
		pendingPermissionEnd = position;
		showConfirmDialog(getString(R.string.write_settings_permission_request),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.ixlerel.dev6373.app802892"));
						startActivityForResult(intent, 50);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
					default:
						pendingPermissionStart = -1;
						pendingPermissionEnd = -1;
						break;
					}
				}
			},
			new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					pendingPermissionStart = -1;
					pendingPermissionEnd = -1;
				}
			});
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After the settings screen, a granted write access resumes the storage-permission step
		// with the saved group and position; otherwise the request is dropped.
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if (pendingPermissionStart != -1 && pendingPermissionEnd != -1)
					setRingtoneOrSoundWithPermission(pendingPermissionStart, pendingPermissionEnd);
			} else {
				pendingPermissionStart = -1;
				pendingPermissionEnd = -1;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}


	private void showConfirmDialog(String text, DialogInterface.OnClickListener onClick, DialogInterface.OnCancelListener onCancel) {
		// The same onClick listener goes to two builder calls; its switch on which tells the
		// buttons apart.
		new AlertDialog.Builder(this)
		.b(text)
		.a(onClick)
		.b(onClick)
		.setOnCancelListener(onCancel)
		.create()
		.show();
	}


	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Without a telephony manager the device is assumed to have telephony.
		if (telephonyManager != null) {
			if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
				return false;
			else
				return true;
		}
		return true;
	}


	/**
	 * Get the SharedPreferences holding the audio playlist modes.
	 *
	 * @return the SharedPreferences for the audio activity.
	 */
	private SharedPreferences getPreferences2() {
		// A separate preference file for the modes, distinct from the activity preferences that
		// hold the list position.
		return (getSharedPreferences("com.ixlerel.dev6373.app802892.AudioActivity", Context.MODE_PRIVATE));
	}


	/**
	 * Get the repeat mode used by the playlist.
	 *
	 * @return the repeat mode used by the playlist.
	 */
	private Playlist.RepeatMode getRepeatMode() {
		// The stored mode wins; since a missing key defaults to OFF, the playlist and service
		// fallbacks apply only if the preferences object is null.
		Playlist.RepeatMode repeatMode = loadRepeatMode();
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.repeatMode;
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = Playlist.RepeatMode.OFF;
			}
		}
		return (repeatMode);
	}


	/**
	 * Get the shuffle mode used by the playlist.
	 *
	 * @return the shuffle mode used by the playlist.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		// Same order as getRepeatMode: a missing key gives SEQUENTIAL, so the fallbacks only
		// matter without preferences.
		Playlist.ShuffleMode shuffleMode = loadShuffleMode();
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.shuffleMode;
			} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return (shuffleMode);
	}


	private Playlist.RepeatMode loadRepeatMode() {
		SharedPreferences prefs = getPreferences2();
		// A stored name that is not a RepeatMode constant makes valueOf throw.
		return (prefs != null ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null);
	}


	private Playlist.ShuffleMode loadShuffleMode() {
		SharedPreferences prefs = getPreferences2();
		// A stored name that is not a ShuffleMode constant makes valueOf throw.
		return (prefs != null ? Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null);
	}


	private void restoreListPosition() {
		// Reads the activity-private "listIndex" written by saveListPosition, starting at 0 when
		// none was saved.
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null) {
			int listIndex = preferences.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}


	private void saveListPosition() {
		if (layoutManager != null) {
			// The first fully visible row is saved; NO_POSITION, as with an empty list, is stored
			// as 0.
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (listIndex == RecyclerView.NO_POSITION)
				listIndex = 0;
			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				SharedPreferences.Editor editor = preferences.edit();
				if (editor != null) {
					editor.putInt("listIndex", listIndex);
					if (playlist != null) {
						// Also records the playback state and current index alongside the scroll
						// position.
						editor.putString("playerState", playlist.playbackState.name());
						editor.putInt("currentTrack", playlist.getIndex());
					}
					editor.commit();
				}
			}
		}
	}


	/**
	 * The adapter is created once; later calls only swap in the playlist. After the scroll is
	 * restored, a pending autoplay or load request starts playback only if the service is
	 * stopped or preparing, or is paused on a different playlist. Otherwise the request is just
	 * cleared.
	 * Without a service nothing is consumed, and onServiceConnected handles it.
	 */
	private void refreshList() {
		// Without a list view nothing is refreshed and pending requests stay pending.
		if (recyclerView == null) {
			return;
		}

		// Determine if the adapter needs to be created
		if (recyclerView.getAdapter() == null) {
			RecyclerView.Adapter adapter = new PlaylistAdapter(this, this,
					this, playlist, R.layout.audio_list_row_audioplayer_1593095999_389dfbb342);
			recyclerView.setAdapter(adapter);
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		restoreListPosition();

		// Update the position
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean same = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.getPlaybackState() == AudioService.PlaybackState.Stopped || audioService.isPreparing() || (audioService.isPaused() && !same)) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			} else if (playlistLoadPending) {
				boolean same = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.getPlaybackState() == AudioService.PlaybackState.Stopped || audioService.isPreparing() || (audioService.isPaused() && !same)) {
					playTrack(0);
				}
			} else {
				// No pending request: return early, leaving playlistLoadPending untouched.
				return;
			}
			playlistLoadPending = false;
		}
	}


	/**
	 * Return true if the playlist that this class represents is playing.
	 *
	 * @return true if this playlist is playing; otherwise false.
	 */
	private boolean isThisPlaylistPlaying() {
		// True whenever the service holds a playlist same-as this one, whether it is playing,
		// paused or stopped.
		return (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()));
	}


	private void savePlaylist() {
		// Asks the manager to save the playlist to its JSON file, handing the playlist over
		// through setLoadedPlaylist before the request starts.
		Intent intent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_389dfbb342.PlaylistManager.action.SAVE",
				null, this, Audioplayer_1593095999_389dfbb342_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME",
				"Audioplayer_1593095999_389dfbb342_playlist.json");
		Audioplayer_1593095999_389dfbb342_PlaylistManager.setLoadedPlaylist(playlist);
		this.startService(intent);
	}


	private void expandPlaylist() {
		// Seeds the manager with an empty playlist carrying this screen's key, modes and id, then
		// asks it to expand from the four resource arrays and save the result; the spinner runs
		// until PLAYLIST_EXPANDED or ERROR_EXPANDING arrives.
		Intent intent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_389dfbb342.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audioplayer_1593095999_389dfbb342_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.playlistKey = "Audioplayer_1593095999_389dfbb342/playlist_16";
		expander.source = Playlist.PlaylistSource.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = getRepeatMode();
		expander.playlistId = this.getClass().getName();
		Audioplayer_1593095999_389dfbb342_PlaylistManager.setLoadedPlaylist(expander.build());

		intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1593095999_389dfbb342_track_files);
		intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1593095999_389dfbb342_track_titles);
		intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1593095999_389dfbb342_track_descriptions);
		intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1593095999_389dfbb342_track_types);
		intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", "Audioplayer_1593095999_389dfbb342_playlist.json");
		intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		this.startService(intent);
		startRefreshAnimation();
	}


	/**
	 * With the menu item present it is handed to MenuItemCompat.b and nothing stays pending;
	 * otherwise the request is recorded for onCreateOptionsMenu.
	 */
	private void startRefreshAnimation() {
		boolean startPending;
		if (refreshMenuItem != null) {
			MenuItemCompat.b(refreshMenuItem);
			startPending = false;
		} else {
			startPending = true;
		}
		refreshProgressPending = startPending;
	}


	private void stopRefreshAnimation() {
		// The pending flag is cleared even when no menu item exists yet.
		if (refreshMenuItem != null) {
			MenuItemCompat.a(refreshMenuItem);
		}
		refreshProgressPending = false;
	}


	/**
	 * Set the text of the elapsed time view.
	 */
	private void setCurrentTimeText(String text) {
		// The view is found lazily and cached; with no view the text is dropped.
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(text);
	}


	/**
	 * Set the text of the total time view.
	 */
	private void setTotalTimeText(String text) {
		if (totalTimeView == null)
			totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(text);
	}


	/**
	 * Set the text of the current track title view and remember it as the status text.
	 */
	private void setTrackTitleText(String text) {
		// statusText is updated even when the view is missing, so the saved state still carries
		// the title.
		statusText = text;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(text);
	}

	/**
	 * Update the music/media control seek bar with the current state of the playlist.
	 */
	private void updateSeekBar() {
		// Always re-finds the seek bar, then either resets every control to the "no track" state
		// or, for this playlist, loads duration, position and title from the service.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService == null || !isThisPlaylistPlaying()) {
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayPauseButtons(false);
				setCurrentTimeText("0:00");
				setTotalTimeText("0:00");
				setTrackTitleText(getString(R.string.no_track));
				hideTitleBlink();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// The service title replaces the shown text only when it is the placeholder or
					// unknown, so an error or status text is not overwritten.
					if (trackTitleView == null || statusText == null ||
							statusText.equals(getString(R.string.no_track))) {
						setTrackTitleText(audioService.getTitle());
					}

					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}

					int duration = audioService.getDuration();
					String timeText;
					if (duration != -1) {
						timeText = TimeFormatter.format(duration);
					} else
						timeText = "0:00";
					setTotalTimeText(timeText);

					if (audioService.isPlaying()) {
						// Starts the once-a-second poll only while playing.
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					// reset progress
					seekBar.setProgress(0);
				}

				// connect seekbar change listener
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Only user drags seek, and only when the service plays this playlist;
						// otherwise just the time text follows the thumb.
						if (fromUser && audioService != null) {
							if (isThisPlaylistPlaying())
								audioService.seekTo(progress);
							setCurrentTimeText(TimeFormatter.format(progress));
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) { }

					@Override
					public void onStopTrackingTouch(SeekBar bar) { }
				});

				// Update play controls, if necessary
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}


	private void hideTitleBlink() {
		// Does nothing until currentTimeView is cached; otherwise stops blinking and leaves the
		// elapsed time visible.
		if (titleBlinker != null && currentTimeView != null) {
			titleBlinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
}
