/*
 * Shows an audio playlist in a RecyclerView with playback controls, and drives a bound
 * AudioService by sending it intents for play, pause, stop, previous and next. The playlist is
 * either built directly from resource arrays or loaded and expanded in the background by the
 * PlaylistManager service, whose local broadcasts hand the result back; broadcasts from the audio
 * service update the seek bar, title and buttons. onStart binds the player service and registers
 * three receivers, and onStop saves the playlist, unbinds and unregisters them, so all UI updates
 * happen between those two calls. Shuffle and repeat modes persist in shared preferences. The
 * context menu offers track info, sharing, cache actions, and setting a track as ringtone,
 * notification or alarm sound once the needed permissions are granted.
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
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import java.util.Hashtable;

public class Audioplayer_1593095999_6d46c9ef18 extends AndromoActivity
	implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
	
	private static final String _EMPTY = "";
	
	/**
	 * Passed to AppStrings.getName to build the fallback share text when no track description is
	 * available.
	 */
	int defaultSourceId = -1;
	
	/**
	 * Pending set-as-sound action (1 ringtone, 2 notification, 3 alarm) or -1 for none; together
	 * with permissionTrackIndex it carries the request across the write-settings screen or the
	 * permission dialog, and both are reset to -1 once the request is handled or cancelled.
	 */
	private int permissionRequestCode = -1;
	private int permissionTrackIndex = -1;
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * The playlist this screen shows; onServiceConnected can replace it with the service's own
	 * instance so both share one object, and the PlaylistManager receiver replaces it with each
	 * loaded or expanded result.
	 */
	private Playlist playlist;
	
	private static final String PLAYLIST_FILENAME = "Audioplayer_1593095999_6d46c9ef18_playlist.json";
	private static boolean sFirstRun = true;

	private Toast toast = null;
		
	private int toolbarColor;
	
	private int themeColor = 0xdfffffff;
	private int iconTint = 0xdfffffff;
	
	private AudioService audioService;

	/**
	 * serviceBound becomes true in onServiceConnected, while bindPending is set as soon as
	 * bindService is called; onStart checks both so it never binds twice, and onStop unbinds if
	 * either is set, even before the connection arrives.
	 */
	private boolean serviceBound = false;
	private boolean cacheBound;
	private boolean bindPending = false;
	/**
	 * These flags gate both the context menu entries and their handlers; as initialised, only the
	 * share entry is offered.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	
	private boolean shareMenuShown = true;
	
	private SeekBar seekBar;
	private TextView totalTimeView;
	private TextView currentTimeView;
	private TextView titleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	/**
	 * Flipped on every blink tick so the current-time view alternates between visible and
	 * invisible while paused.
	 */
	private boolean titleBlinkVisible = false;
	
	private static ParentChecker reachabilityChecker = new ParentChecker();
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	
	private LocalBroadcastManager localBroadcastManager;
	
	/**
	 * Created on the thread that builds the activity; track-info callbacks post their dialog work
	 * through it so the dialogs are shown from that thread.
	 */
	private final Handler handler = new Handler();
	
	private CacheSyncTask cacheSyncTask;
	
	private AudioCacheService cacheService;
	
	private int lastRotation = -1;
	
	/**
	 * Track index taken from the launching intent, or -1 for none; it is consumed once, either
	 * when the service connects or when the playlist view is refreshed, and then reset to -1.
	 */
	private int autoPlayTrack = -1;
	
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	
	private MenuItem refreshMenuItem;
	/**
	 * Records that the refresh animation was requested before the refresh menu item existed;
	 * onCreateOptionsMenu starts the animation when it sees this flag. It is saved across
	 * recreation.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the refresh action stays in the options menu; it is set when the playlist is
	 * expandable.
	 */
	private boolean needRefreshAction;
	
	private boolean playlistExpandable;
	
	private boolean playFirstTrack;
	
	/**
	 * Set when a configuration change retains state and cleared again in onPause.
	 */
	private boolean configChanging;
	
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing and saved across
	 * recreation; several checks compare it with the no_track string to decide whether the title
	 * may be overwritten or cleared.
	 */
	private String statusText;
	
	/**
	 * The track-info fields below hold the dialog's contents and any pending lookup;
	 * onSaveInstanceState stores them so the dialog or the lookup can be rebuilt after the
	 * activity is recreated.
	 */
	boolean showingTrackInfo;
	private TrackInfoLoader cacheRequest;
	private View trackInfoView;
	int trackInfoScrollY;
	AudioItem trackInfoItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	TrackInfoTask trackInfoTask;
	/**
	 * Written from track-info task callbacks; it holds the page returned by the last failed stream
	 * lookup, and differsFromLastFailed compares a stream uri against it so that a stream whose
	 * uri equals it is not queried again.
	 */
	volatile String lastFailedHtml;

	/**
	 * Background reconciliation of the cache service's entries with the playlist: it drops the
	 * cached flag when the file is gone or media caching is off, turns finished downloads into
	 * cached entries, requeues queued downloads, and mirrors the service's playing, streaming or
	 * paused state onto the current item. The result tells onPostExecute whether anything changed.
	 * The activity field must be assigned before execute, because doInBackground dereferences it.
	 */
	final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
		
		Audioplayer_1593095999_6d46c9ef18 activity;
		
		@Override
		protected Boolean doInBackground(Void... params) {
			
			// Works on a snapshot of the playlist reference; with no playlist or no cache service
			// there is nothing to reconcile and the task reports no change.
			Playlist pl = activity.playlist;
			if (pl == null || activity.cacheService == null) {
				if (activity.playlist != null) {
					AudioCacheService service = activity.cacheService;
				}
				return false;
			}
			boolean media_cache_en = CacheSettings.isMediaCacheEnabled();
			boolean dl_queue_en = CacheSettings.isDownloadQueueEnabled();
			boolean used = false;
			if (activity.audioService != null) {
				
				// When the service is playing a different playlist, currentItem is
				// AudioItem.empty() and playing_pl is false, so the checks further down that need
				// both playing_pl and playing_this_item do not mark any item as current.
				boolean playing_pl = pl.isSamePlaylist(activity.audioService.getPlaylist());
				AudioItem currentItem = playing_pl ? activity.audioService.getCurrentItem() : AudioItem.empty();
				int count = pl.size();
				for (int i = 0; i < count; ++i) {
					// Checked on every item so that cancel(true) from onStop ends the walk early;
					// items processed up to that point keep their updated state.
					if (isCancelled()) {
						break;
					}
					AudioItem playlistItem = pl.getItem(i);
					if (playlistItem == null) {
						continue;
					}
					String n = playlistItem.uri;
					boolean playing_this_item = playlistItem.isSameItem(currentItem);
					if (activity.cacheService.hasItem(n)) {
						CacheItem ci = activity.cacheService.getItem(n);
						// A cached entry loses its flag when media caching is disabled, when its
						// file name is null or empty, or when the file at getCachedFilePath no
						// longer exists on disk.
						if (ci.cached) {
							if (!media_cache_en || (activity.cacheService == null || ci.fileName == null || ci.fileName.length() <= 0
									|| !new File(activity.cacheService.getCachedFilePath(ci.fileName)).exists())) {
								activity.cacheService.setItemFlag(n, false);
								used = true;
							}
						} else if (ci.state == CacheItem.CacheState.DOWNLOADED) {
							if (media_cache_en && (activity.cacheService != null && ci.fileName != null && ci.fileName.length() > 0
									&& new File(activity.cacheService.getCachedFilePath(ci.fileName)).exists())) {
								activity.cacheService.setItemFlag(n, true);
							} else {
								activity.cacheService.setItemState(n, CacheItem.CacheState.NONE);
							}
							used = true;
						}
						CacheItem.CacheState st = ci.state;
						// Queued entries are handed back to the download queue only when queueing
						// is enabled and the item is cacheable and not a live stream; PLAYING or
						// STREAMING entries that are no longer the service's current item are set
						// to STOPPED.
						if (dl_queue_en && st == CacheItem.CacheState.QUEUED) {
							if (playlistItem.isCacheable() && !playlistItem.type.isLiveStream()) {
								activity.cacheService.queueDownload(playlistItem.uri);
							}
						} else if (st == CacheItem.CacheState.PLAYING || st == CacheItem.CacheState.STREAMING) {
							if (!playing_pl || !playing_this_item) {
								activity.cacheService.setItemState(n, CacheItem.CacheState.STOPPED);
								used = true;
							}
						}
					}
					// The current item takes the service's live state: STREAMING or PLAYING while
					// playing, PAUSED while paused; any other service state leaves it unchanged
					// here.
					if (playing_pl && playing_this_item) {
						if (activity.audioService.isPlaying()) {
							if (activity.audioService.isStreaming()) {
								activity.cacheService.setItemState(n, CacheItem.CacheState.STREAMING);
								used = true;
							} else {
								activity.cacheService.setItemState(n, CacheItem.CacheState.PLAYING);
								used = true;
							}
						} else if (activity.audioService.isPaused()) {
							activity.cacheService.setItemState(n, CacheItem.CacheState.PAUSED);
							used = true;
						}
					}
				}
			} else {
				// Without a bound audio service only the cached-flag and DOWNLOADED reconciliation
				// runs; the continue statements skip entries that need no change, so only real
				// edits set used.
				int count = pl.size();
				for (int i = 0; i < count; ++i) {
					if (isCancelled()) {
						break;
					}
					AudioItem playlistItem = pl.getItem(i);
					if (playlistItem == null) {
						continue;
					}
					String n = playlistItem.uri;
					if (activity.cacheService.hasItem(n)) {
						CacheItem ci = activity.cacheService.getItem(n);
						if (ci.cached) {
							if (!media_cache_en || (activity.cacheService == null || ci.fileName == null || ci.fileName.length() <= 0
										|| !new File(activity.cacheService.getCachedFilePath(ci.fileName)).exists())) {
								activity.cacheService.setItemFlag(n, false);
							} else {
								continue;
							}
						} else if (ci.state != CacheItem.CacheState.DOWNLOADED) {
							continue;
						} else if (media_cache_en && (activity.cacheService != null && ci.fileName != null && ci.fileName.length() > 0
								&& new File(activity.cacheService.getCachedFilePath(ci.fileName)).exists())) {
							activity.cacheService.setItemFlag(n, true);
						} else {
							activity.cacheService.setItemState(n, CacheItem.CacheState.NONE);
						}
						used = true;
					}
				}
			}
			
			return used;
		}
		
		@Override
		protected void onPostExecute(Boolean used) {
			// The adapter is redrawn only when the task was not cancelled and at least one entry
			// changed, which avoids needless list refreshes.
			if (!isCancelled() && used && activity.recyclerView != null) {
				RecyclerView.Adapter<?> ra = activity.recyclerView.getAdapter();
				if (ra != null) {
					ra.notifyDataSetChanged();
				}
			}
		}
		
		@Override
		protected void onCancelled() {
		}
	}
	
	/**
	 * Runs once per second while the service plays: it copies the service position into the seek
	 * bar and the current-time label, and reschedules itself only while isPlaying is true, so
	 * pausing or stopping ends the loop. A position of -1 shows "0:00".
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int pos = audioService.getCurrentPosition();
					if (pos != -1) {
						seekBar.setProgress(pos);
						setCurrentTime(TimeFormatter.format(pos));
					} else {
						seekBar.setProgress(pos);
						setCurrentTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
			}
		}
	};
	
	/**
	 * Blinks the current-time view, not the title, while playback is paused; stopTitleBlink stops
	 * the controller and makes the view visible again.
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
	 * Handles the audio service's local broadcasts for state, position, now-playing text and
	 * errors.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// Events are dropped unless the service's playlist is this screen's playlist, so
			// playback from another player cannot change these controls.
			if (!isPlayingThisPlaylist()) {
				return;
			}
			if ("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
				// valueOf throws if the state extra is missing or is not a PlaybackState name.
				switch (AudioService.PlaybackState.valueOf(state)) {
				// Playing triggers a full UI refresh, which also restarts the once-per-second
				// progress updater.
				case Playing:
					refreshPlayerUi();
					updatePlayPauseButtons(true);
					stopTitleBlink();
					break;
				// Paused shows the play button and starts blinking the current-time label.
				case Paused:
					updatePlayPauseButtons(false);
					if (titleBlinker != null) {
						titleBlinker.start();
					}
					break;
				// Stopped resets the bar and time; the title is cleared only when it is not
				// already showing the no_track text.
				case Stopped:
					if (seekBar == null) {
						seekBar = (SeekBar) findViewById(R.id.seekbar);
					}
					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					setCurrentTime("0:00");
					updatePlayPauseButtons(false);
					stopTitleBlink();
					if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
						setTrackTitle(_EMPTY);
					}
					break;
				// While preparing, the pause button is already shown so the user can interrupt
				// loading, and the title shows the service's now-playing text.
				case Preparing:
					if (audioService != null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					updatePlayPauseButtons(true);
					stopTitleBlink();
					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					setCurrentTime("0:00");
					break;
				default:
					break;
				}
				// Every state change redraws the list so that rows reflect the new playing state.
				RecyclerView.Adapter<?> ra = recyclerView.getAdapter();
				if (ra != null) {
					ra.notifyDataSetChanged();
				}
			} else if ("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					int pos = intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.SEEK_POSITION", 0);
					seekBar.setProgress(pos);
					setCurrentTime(TimeFormatter.format(pos));
				}
			} else if ("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.NOW_PLAYING_TEXT");
				
				// Empty or missing text falls back to no_track. Non-empty text that arrives while
				// the service is stopped blanks the title, unless the title currently shows
				// no_track, in which case the new text is shown.
				if (text == null || text.length() == 0) {
					text = getString(R.string.no_track);
				} else {
					if (audioService != null) {
						AudioService.PlaybackState st = audioService.getState();
						if (st == AudioService.PlaybackState.Stopped) {
							if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
								text = _EMPTY;
							}
						}
					}
				}
				setTrackTitle(text);
			} else if ("com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED".equals(action)) {
				
			} else if ("com.ixlerel.dev6373.app802892.broadcast.ERROR".equals(action)) {
				// An error message replaces the title; a broadcast without a message leaves the
				// title unchanged.
				String msg = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.ERROR_MESSAGE");
				if (msg != null) {
					setTrackTitle(msg);
				}
			}
		}
		
	}
	
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
		}
		
	}
	
	public class SetRingtoneReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET".equals(action)) {
				
			} else if ("com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR".equals(action)) {
				
			}
		}
	}
	
	/**
	 * Applies the PlaylistManager's asynchronous results to this screen and to the audio service.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6d46c9ef18.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				
				// Computed before the playlist field is replaced: true when the service has no
				// playlist or holds the old one, which means the service should receive the new
				// instance.
				boolean service_pl = audioService != null && (audioService.getPlaylist() == null
						|| audioService.getPlaylist().isSamePlaylist(playlist));
				
				// The modes are read before replacement so the loaded playlist keeps the user's
				// current shuffle and repeat settings.
				Playlist.RepeatMode mode = getRepeatMode();
				Playlist.ShuffleMode shuffle = getShuffleMode();
				
				Playlist loaded = Audioplayer_1593095999_6d46c9ef18_PlaylistManager.getCurrentPlaylist();
				if (loaded != null) {
					playlist = loaded;
					playlist.repeatMode = mode;
					playlist.shuffleMode = shuffle;
					syncServicePlaylist(playlist);
					refreshPlaylistView();
					updateShuffleIcon(getShuffleMode());
					updateRepeatIcon(getRepeatMode());
					// A loaded playlist is saved back right away; the expanded branch below skips
					// this step because the expand request already asked the manager to save after
					// expanding.
					savePlaylist();
					if (service_pl) {
						audioService.setPlaylist(playlist);
						audioService.errorCount = 0;
					}
					refreshPlayerUi();
					if (audioService != null && isPlayingThisPlaylist()) {
						if (audioService.getState() == AudioService.PlaybackState.Paused) {
							if (titleBlinker != null) {
								titleBlinker.start();
							}
						}
					}
				}
			} else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6d46c9ef18.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				
				// When no saved playlist can be loaded, the playlist is rebuilt from the resource
				// arrays instead.
				expandPlaylist();
				
			} else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6d46c9ef18.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				
				boolean service_pl = audioService != null && (audioService.getPlaylist() == null
						|| audioService.getPlaylist().isSamePlaylist(playlist));
				
				Playlist.RepeatMode mode = getRepeatMode();
				Playlist.ShuffleMode shuffle = getShuffleMode();
				
				Playlist loaded = Audioplayer_1593095999_6d46c9ef18_PlaylistManager.getCurrentPlaylist();
				if (loaded != null) {
					playlist = loaded;
					playlist.repeatMode = mode;
					playlist.shuffleMode = shuffle;
					syncServicePlaylist(playlist);
					refreshPlaylistView();
					updateShuffleIcon(getShuffleMode());
					updateRepeatIcon(getRepeatMode());
					if (service_pl) {
						audioService.setPlaylist(playlist);
						audioService.errorCount = 0;
					}
				}
				stopRefreshAnimation();
			} else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6d46c9ef18.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				
			} else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6d46c9ef18.PlaylistManager.broadcast.ERROR".equals(action)) {
				PlaylistStatus ps;
				
				// The status extra names a PlaylistStatus; only ERROR_EXPANDING needs handling
				// here, and it stops the refresh spinner. valueOf throws for an unknown name.
				String status = intent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS");
				if (status != null) {
					
					ps = PlaylistStatus.valueOf(status);
					switch (ps) {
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
	
	// hands the loaded playlist to the service, keeping the service's current track where possible
	private void syncServicePlaylist(Playlist loaded) {
		// Does nothing without a service or a loaded playlist. When the service already holds a
		// different playlist that is not the same as the loaded one, it returns before handing
		// anything over.
		if (audioService != null && loaded != null) {
			Playlist servicePl = audioService.getPlaylist();
			if (servicePl != null) {
				Playlist.checkState();
				// When the service's playlist does not match this activity's playlist field, the
				// loaded list must take over the service's current track. The service playlist's
				// current index is reused if it still points at the service's current item;
				// otherwise the item is searched by identity and then by uri. For example, if
				// expanding moved that item from position 3 to 5, indexOf returns 5. An index that
				// is not valid leaves the loaded playlist's current index unchanged.
				if (!servicePl.matches((Object) playlist)) {
					if (!servicePl.isSamePlaylist(loaded)) {
						return;
					}
					int index = servicePl.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(servicePl.getItem(index), audioService.getCurrentItem())) {
						AudioItem ai = audioService.getCurrentItem();
						if (ai != null) {
							index = loaded.indexOf(ai);
							if (index == -1) {
								index = loaded.indexOfUri(ai.uri);
							}
						} else {
							index = -1;
						}
					}
					if (loaded.isValidIndex(index)) {
						loaded.setCurrentIndex(index);
					}
				}
				// The loaded list inherits the service's playback state before replacing the
				// service's playlist, and the error count is reset so the new list starts with no
				// earlier failures counted.
				loaded.playerState = audioService.getState();
			}
			audioService.setPlaylist(loaded);
			audioService.errorCount = 0;
		}
	}
	
	/**
	 * Stores the pending action, then asks for the system write-settings permission. The positive
	 * button opens the system screen for this package with request code 50, and onActivityResult
	 * resumes from there; the negative button, any other button and cancelling the dialog all
	 * clear the pending action.
	 */
	private void requestWriteSettingsPermission(int action, int position) {
		permissionRequestCode = action;
		permissionTrackIndex = position;
		showPermissionRationale(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				default:
				case DialogInterface.BUTTON_NEGATIVE:
					permissionRequestCode = -1;
					permissionTrackIndex = -1;
					break;
				case DialogInterface.BUTTON_POSITIVE:
					Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
					intent.setData(Uri.parse("package:com.ixlerel.dev6373.app802892"));
					startActivityForResult(intent, 50);
					break;
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				permissionRequestCode = -1;
				permissionTrackIndex = -1;
			}
		});
	}
	
	/**
	 * The second permission step: writing the sound needs WRITE_EXTERNAL_STORAGE. If it is
	 * missing, a rationale or the system prompt is shown, using the action (1 to 3) as the request
	 * code so onRequestPermissionsResult can map the answer back to a sound type. If it is
	 * granted, the sound is set immediately and the pending state is cleared.
	 */
	private void setAsSoundWithPermission(int action, int position) {
		permissionRequestCode = action;
		permissionTrackIndex = position;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			// The rationale is shown when the platform reports that the user already declined
			// once; its positive button then makes the same request as the direct path.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						default:
						case DialogInterface.BUTTON_NEGATIVE:
							permissionRequestCode = -1;
							permissionTrackIndex = -1;
							break;
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Audioplayer_1593095999_6d46c9ef18.this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									permissionRequestCode);
							break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						permissionRequestCode = -1;
						permissionTrackIndex = -1;
					}
				});
			} else {
				ActivityCompat.requestPermissions(this,
						new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, action);
			}
		} else {
			// Action codes map to RingtoneManager types: 1 to ringtone, 2 to notification and 3 to
			// alarm.
			switch (action) {
			case 1:
				setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				setAsSound(position, RingtoneManager.TYPE_ALARM);
				break;
			}
			permissionRequestCode = -1;
			permissionTrackIndex = -1;
		}
	}
		
	/**
	 * Lowercases "Audio" and appends "_event", which gives "audio_event".
	 */
	private static String getEventName() {
		return ("Audio").toLowerCase() + "_event";
	}
	
	/**
	 * Request 50 returns from the write-settings screen. The pending action resumes only if
	 * writing is now allowed and both the action and the index are still set, and it then
	 * continues to the storage permission check.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 50:
			if (canWriteSettings()) {
				if (permissionRequestCode != -1 && permissionTrackIndex != -1) {
					setAsSoundWithPermission(permissionRequestCode, permissionTrackIndex);
				}
			} else {
				permissionRequestCode = -1;
				permissionTrackIndex = -1;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected boolean isParentReachable() {
		return reachabilityChecker.isReachable(this, "material");
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return ("Audio");
	}
	
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1593095999_6d46c9ef18_activity_title);
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}
	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	protected void onUserLeaveHint() {
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Audioplayer_1593095999_6d46c9ef18_activity_title);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			View inflated = null;
			// Passing -1, which is View.NO_ID, makes the inflated controls keep the id from their
			// own layout; onToolbarSwatchReady later looks up R.id.music_controls to colour them.
			stub.setInflatedId(-1);
			inflated = stub.inflate();
			if (inflated == null) {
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
		
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		
		boolean doGetTrackInfo = false;
		// Restores the track-info dialog state, the title text and the menu flags saved in
		// onSaveInstanceState.
		if (savedInstanceState != null) {

			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACKINFO);
			lastFailedHtml = savedInstanceState.getString(LAST_BAD7_HTML);

			trackInfoItem = (AudioItem)savedInstanceState.getParcelable(GETTING_TRACKINFO);
			// A pending lookup or an open info dialog means the saved playlist must be loaded with
			// no maximum age, so that the restored item positions still match.
			doGetTrackInfo = showingTrackInfo || trackInfoItem != null;
			
			trackInfoTitle = savedInstanceState.getString(TRACKINFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACKINFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACKINFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACKINFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACKINFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACKINFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACKINFO_SCROLL_Y, 0);
			
			statusText = savedInstanceState.getString(STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			
			startProgressWhenReady = savedInstanceState.getBoolean(SHOULD_START_PROGRESS_WHEN_PREPARED);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}
		
		Intent i = getIntent();
		// The autoplay extra is read only on a fresh start, so recreating the activity after
		// rotation does not start the track again.
		if (i != null && savedInstanceState == null) {
			autoPlayTrack = i.getIntExtra("AutoPlayTrack", -1);
			i.getBooleanExtra("fromNotification", false);
		}
		playFirstTrack = false;
		
		// If the manager is idle, an expandable playlist is loaded from its saved file, accepted
		// only if it is at most 86400000 ms (24 hours) old, or with no age limit when track info
		// is pending. A playlist that cannot be expanded is built synchronously from the resource
		// arrays. If the manager is busy, its broadcast will deliver the result later, and only
		// the refresh state is restored.
		if (!Audioplayer_1593095999_6d46c9ef18_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1593095999_6d46c9ef18_track_types, R.array.Audioplayer_1593095999_6d46c9ef18_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				boolean useMaxAge = !showingTrackInfo && !doGetTrackInfo;
				loadPlaylist(useMaxAge ? 86400000L : 0L);
			} else {
				Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
				pe.family = "Audioplayer_1593095999_6d46c9ef18/playlist_30";
				pe = pe.fromResources(this, R.array.Audioplayer_1593095999_6d46c9ef18_track_files, R.array.Audioplayer_1593095999_6d46c9ef18_track_titles, R.array.Audioplayer_1593095999_6d46c9ef18_track_descriptions, R.array.Audioplayer_1593095999_6d46c9ef18_track_types);
				pe.source = Playlist.PlaylistSource.AUTOMATIC;
				pe.shuffleMode = getShuffleMode();
				pe.repeatMode = getRepeatMode();
				pe.ownerClassName = getClass().getName();
				playlist = pe.build();
				refreshPlaylistView();
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1593095999_6d46c9ef18_track_types, R.array.Audioplayer_1593095999_6d46c9ef18_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audioplayer_1593095999_6d46c9ef18_PlaylistManager.isExpanding(this)) {
				startRefreshAnimation();
			}
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadBannerAd(this, layout);
		
		// The current display rotation is stored in lastRotation.
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			int rot = display.getRotation();
			lastRotation = rot;
		}
		// 0xffffffff is the sentinel that makes applyThemeColors take the text colour from the
		// toolbar theme.
		applyThemeColors(0xffffffff);
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadBannerAd(this, layout);
	}
	
	/**
	 * A swatch equal to 0xffffffff is treated as no swatch, so the controls keep their background;
	 * the text colour is applied in both cases.
	 */
	@Override
	protected void onToolbarSwatchReady(int swatchColor, int primaryTextColor) {
		if (swatchColor != 0xffffffff) {
			toolbarColor = swatchColor;
			
			LinearLayout layout = (LinearLayout)findViewById(R.id.music_controls);
			if (layout != null) {
				layout.setBackgroundColor(toolbarColor);
			}
		}
		applyThemeColors(primaryTextColor);
	}
	
	/**
	 * Main controls and time labels use themeColor, while the shuffle and repeat icons use
	 * iconTint, which is the toolbar style's secondary text colour derived from themeColor. When
	 * the sentinel 0xffffffff is passed and the toolbar theme attribute does not resolve,
	 * themeColor keeps its previous value, which starts as 0xdfffffff.
	 */
	private void applyThemeColors(int textColor) {
		if (textColor == 0xffffffff) {
			int et = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
			if (et != 0) {
				textColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.obtainToolbarStyle(this, et));
				themeColor = textColor;
			}
		} else {
			themeColor = textColor;
		}
		iconTint = themeColor;
		int et = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
		if (et != 0) {
			iconTint = ThemeUtils.getSecondaryTextColor(ThemeUtils.obtainToolbarStyle(this, et), themeColor);
		}
		
		ImageView play = (ImageView)findViewById(R.id.play);
		if (play != null) {
			play.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pause = (ImageView)findViewById(R.id.pause);
		if (pause != null) {
			pause.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
		}
		TextView title = (TextView)findViewById(R.id.track_title);
		if (title != null) {
			title.setTextColor(themeColor);
		}
		TextView current = (TextView)findViewById(R.id.time_current);
		if (current != null) {
			current.setTextColor(themeColor);
		}
		ImageView prev = (ImageView)findViewById(R.id.prev);
		if (prev != null) {
			prev.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView next = (ImageView)findViewById(R.id.next);
		if (next != null) {
			next.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView shuffle = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffle != null) {
			shuffle.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);
		}
		ImageView repeat = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeat != null) {
			repeat.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);
		}

		TextView total = (TextView)findViewById(R.id.time_total);
		if (total != null) {
			total.setTextColor(themeColor);
		}
	}
	
	/**
	 * The share action is pinned to the toolbar when shown. The refresh item is kept only when the
	 * playlist can be refreshed; it is stored so the spinner can be started on it, and a spinner
	 * request made before the menu existed is honoured here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuShown) {
			MenuItem mi = menu.findItem(R.id.share);
			if (mi != null) {
				mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (mi != null) {
					mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					mi.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		// When the refresh action is removed, refreshMenuItem is set to null, so later spinner
		// requests only set the deferred flag.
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
	 * Ticks the submenu entries that match the current modes. Any shuffle mode other than
	 * SEQUENTIAL ticks the "on" entry, and any repeat mode not listed falls back to the "off"
	 * entry.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		// shuffle mode
		MenuItem mi = menu.findItem(R.id.shuffle_mode);
		if (mi != null) {
			SubMenu sub = mi.getSubMenu();
			if (sub != null) {
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				mi = sub.findItem(shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (mi != null) {
					mi.setChecked(true);
				}
			}
		}
		
		// repeat mode
		mi = menu.findItem(R.id.repeat_mode);
		if (mi != null) {
			SubMenu sub = mi.getSubMenu();
			if (sub != null) {
				Playlist.RepeatMode repeatMode = getRepeatMode();
				int id = R.id.repeat_mode_off;
				switch (repeatMode) {
				default:
				case OFF:
					id = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					id = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					id = R.id.repeat_mode_all;
					break;
				}
				mi = sub.findItem(id);
				if (mi != null) {
					mi.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * The shuffle entries leave processed false, so for those items the result comes from the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();
		boolean processed = false;

		switch (itemId) {
		case R.id.shuffle_mode_off:
			setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			break;
		case R.id.shuffle_mode_on:
			setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.OFF, null);
				processed = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				processed = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				processed = true;
			}
			break;
		case R.id.goto_current_track:
			processed = true;
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
				.show();
			break;
		// The scroll position is saved before re-expanding, so restoreListIndex can scroll back to
		// it once the new list arrives.
		case R.id.refresh:
			saveListState();
			
			expandPlaylist();
			
			processed = true;
			
			getEventName();
			getActivityTitleForAnalytics();
			break;
		// The share text prefers the service's now-playing text, formatted with listening_to and
		// followed by the uri for URL items. Without a prepared service it describes the
		// playlist's current track, and if the text is still empty it falls back to the app name.
		case R.id.share:
			processed = true;
			String text = "";
			if (audioService != null && audioService.isPrepared()) {
				String locText = audioService.getNowPlayingText();
				if (locText != null && locText.length() > 0 && !locText.equals(getString(R.string.no_track))) {
					text = getString(R.string.listening_to, locText);
				}
				AudioItem ai = audioService.getCurrentItem();
				if (ai != null && ai.isUrl()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += ai.uri;
				}
			} else if (playlist != null && playlist.getCurrentIndex() != -1) {
				AudioItem ai = playlist.getCurrentItem();
				text = describeTrack(ai);
			}
			if (text.length() == 0) {
				text = getString(R.string.listening_to, AppStrings.getName(this, defaultSourceId));
			}
			
			Intent sharing = new Intent(Intent.ACTION_SEND);
			sharing.setType("text/plain");
			sharing.putExtra(Intent.EXTRA_TEXT, text);
			startActivity(sharing);
			break;
		case R.id.stop:
			processed = true;
			if (audioService != null) {
				Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(i);
			}
			break;
		}
		
		return processed || super.onOptionsItemSelected(item);
	}

	/**
	 * Dispatches the transport buttons and the mode indicators by view id.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			// Play first hands this playlist to the service, so the index sent refers to the same
			// list; without a playlist the index sent is 0.
			if (id == R.id.play) {
				if (audioService != null) {
					
					audioService.setPlaylist(playlist);
					audioService.errorCount = 0;
					
					Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int index = playlist != null ? playlist.getCurrentIndex() : 0;
					i.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", index);
					i.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
					startService(i);
					
					getEventName();
					getActivityTitleForAnalytics();
					
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(i);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(i);
				}
			} else if (id == R.id.prev) {
				// Previous and next are sent to the service only when it is playing this playlist;
				// otherwise they just move the local cursor and redraw the list, without starting
				// playback.
				if (isPlayingThisPlaylist()) {
					Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(i);
					return;
				}
				if (playlist != null) {
					playlist.previous();
					RecyclerView.Adapter<?> ra = recyclerView.getAdapter();
					if (ra != null) {
						ra.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					return;
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(i);
					return;
				}
				if (playlist != null) {
					playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter<?> ra = recyclerView.getAdapter();
					if (ra != null) {
						ra.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					return;
				}
			} else if (id == R.id.indicator_shuffle) {
				Playlist.ShuffleMode mode = getShuffleMode();
				if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					// mode == Playlist.ShuffleMode.SHUFFLE
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat) {
				// Each tap advances the repeat mode in a cycle: OFF, ONE_TRACK, ALL_TRACKS and
				// back to OFF, each with its own toast.
				Playlist.RepeatMode mode = getRepeatMode();
				switch (mode) {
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
	}
	
	@Override
	public final void onItemClick(int position) {
		if (position < 0) {
			return;
		}
		playTrackAt(position);
		getEventName();
		getActivityTitleForAnalytics();
	}
	
	@Override
	public final void populateItemContextMenu(ContextMenu menu, int position) {
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem ai = playlist.getItem(position);
			if (ai != null) {
				menu.setHeaderTitle(ai.title);
				menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed && isPhoneCapable()) {
				menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * An item id of -1 carries no track position, so it goes straight to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == -1) {
			return super.onContextItemSelected(item);
		}
		
		switch (item.getGroupId()) {
		// Sound actions first need the write-settings permission; if it is already granted they go
		// on to the storage-permission step, otherwise the write-settings request runs first.
		case 1:
			if (!ringtoneAllowed) {
				break;
			}
			if (canWriteSettings()) {
				setAsSoundWithPermission(1, itemId);
			} else {
				requestWriteSettingsPermission(1, itemId);
			}
			break;
		case 2:
			if (!notificationAllowed) {
				break;
			}
			if (canWriteSettings()) {
				setAsSoundWithPermission(2, itemId);
			} else {
				requestWriteSettingsPermission(2, itemId);
			}
			break;
		case 3:
			if (!alarmAllowed) {
				break;
			}
			if (canWriteSettings()) {
				setAsSoundWithPermission(3, itemId);
			} else {
				requestWriteSettingsPermission(3, itemId);
			}
			break;
		case 4:
			if (!shareAllowed) {
				break;
			}
			Intent sharing = null;
			{
				if (playlist != null) {
					AudioItem ai = playlist.getItem(itemId);
					if (ai != null) {
						String text = describeTrack(ai);
						if (text.length() == 0) {
							text = getString(R.string.listening_to, AppStrings.getName(this, defaultSourceId));
						}
						sharing = new Intent(Intent.ACTION_SEND);
						sharing.setType("text/plain");
						sharing.putExtra(Intent.EXTRA_TEXT, text);
					} else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
							.show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
						.show();
				}
			}
			if (sharing != null) {
				startActivity(sharing);
			}
			break;
		// Stop and pause act only when the chosen row is the current track of the playlist the
		// service is playing. Both turn off resume and reset the error count before sending the
		// intent.
		case 17:
			if (audioService == null || playlist == null) {
				break;
			}
			if (!playlist.isSamePlaylist(audioService.getPlaylist()) || !playlist.isCurrentIndex(itemId)) {
				break;
			}
			audioService.errorCount = 0;
			audioService.setResumePlayback(false);
			{
				Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(i);
			}
			break;
		case 16:
			if (audioService == null || playlist == null) {
				break;
			}
			if (!playlist.isSamePlaylist(audioService.getPlaylist()) || !playlist.isCurrentIndex(itemId)) {
				break;
			}
			audioService.errorCount = 0;
			audioService.setResumePlayback(false);
			{
				Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(i);
			}
			break;
		// Rewind: for the current track the service seeks to 0 and the cached resume position is
		// cleared; for any other track only the cached position is cleared, and only if the cache
		// service is bound. The list is redrawn only when one of these ran.
		case 18:
			if (audioService == null || playlist == null) {
				break;
			}
			boolean ret = false;
			if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
				audioService.errorCount = 0;
				audioService.setResumePlayback(false);
				audioService.seekTo(0);
				if (cacheService != null) {
					String url = playlist.getUri(itemId);
					cacheService.setPosition(url, 0);
				}
				ret = true;
			} else if (cacheService != null) {
				String url = playlist.getUri(itemId);
				cacheService.setPosition(url, 0);
				ret = true;
			}
			if (ret) {
				RecyclerView.Adapter<?> ra = recyclerView.getAdapter();
				if (ra != null) {
					ra.notifyDataSetChanged();
				}
			}
			break;
		case 14:
			playTrackAt(itemId);

			getEventName();
			getActivityTitleForAnalytics();
			break;
		case 15:
			playTrackAt(itemId);

			getEventName();
			getActivityTitleForAnalytics();
			break;
		// Download and then play: builds a PendingIntent that tells AudioService to play this
		// index of this playlist. The PendingIntent carries the playlist id, the manager prefix,
		// the title and a nested PendingIntent that reloads the saved playlist, so playback can
		// start after the download even if the activity is gone. Live streams and items that are
		// not cacheable are skipped.
		case 11:
			if (playlist != null) {
				AudioItem ai = playlist.getItem(itemId);
				if (ai != null && ai.isCacheable()) {
					if (!ai.type.isLiveStream()) {
						// Each PendingIntent gets its own request code from RequestCodes.next().
						int requestCode = RequestCodes.next();
						Playlist pl = playlist;
						String title = ai.title;
						Intent i = new Intent("com.ixlerel.dev6373.app802892.audio.action.PLAY", null, this, AudioService.class);
						i.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", itemId);
						i.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
						if (pl != null) {
							i.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_ID", pl.id);
						}
						i.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1593095999_6d46c9ef18_PlaylistManager.getActionPrefix());
						if (title != null && !title.isEmpty()) {
							i.putExtra("com.ixlerel.dev6373.app802892.extra.TITLE", title);
						}
						Intent loadIntent = Audioplayer_1593095999_6d46c9ef18_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
						i.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_LOAD_INTENT",
							PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0)
						);
						PendingIntent pi = PendingIntent.getService(this, requestCode, i, 0);
						if (pi != null) {
							if (cacheService != null) {
								cacheService.download(ai.uri, false, true, pi);
							} else {
								Intent j = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								j.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", ai.uri);
								j.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", true);
								j.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY_INTENT", pi);
								
								startService(j);
							}
							getEventName();
							getActivityTitleForAnalytics();
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG)
								.show();
						}
					}
				}
			}
			break;
		// Queues a download without autoplay, either directly or through a DOWNLOAD intent with
		// AUTOPLAY set to false.
		case 12:
			if (playlist != null) {
				AudioItem ai = playlist.getItem(itemId);
				if (ai != null && ai.isCacheable() && !ai.type.isLiveStream()) {
					if (cacheService != null) {
						cacheService.queueDownload(ai.uri);
					} else {
						Intent j = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						j.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", ai.uri);
						j.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", false);
						
						startService(j);
					}
				}
			}
			break;
		// Cancelling needs a bound cache service; without one this does nothing.
		case 13:
			if (playlist != null && cacheService != null) {
				AudioItem ai = playlist.getItem(itemId);
				if (ai != null) {
					cacheService.cancelDownload(ai.uri);
				}
			}
			break;
		// Deletes the cached copy, either directly or through a DELETE intent to the cache
		// service.
		case 19:
			if (playlist != null) {
				AudioItem ai = playlist.getItem(itemId);
				if (ai != null) {
					if (cacheService != null) {
						cacheService.deleteCached(ai.uri);
					} else {
						Intent j = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						j.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", ai.uri);
						
						startService(j);
					}
				}
			}
			break;
		// Only records the item and shows the progress dialog; the lookup itself starts in
		// onPrepareDialog.
		case 6:
			if (playlist != null) {
				AudioItem ai = playlist.getItem(itemId);
				if (ai != null) {
					trackInfoItem = ai;
					showDialog(DIALOG_GETTING_TRACK_INFO);
				}
			}
			break;
		default:
			return super.onContextItemSelected(item);
		}

		return true;
	}
	
	/**
	 * Managed dialog ids used with showDialog, removeDialog and onCreateDialog.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	
	/**
	 * Bundle keys for the state that onSaveInstanceState writes and onCreate reads back.
	 */
	private static final String SHOWING_TRACKINFO = "ShowingTrackInfo";
	private static final String GETTING_TRACKINFO = "GettingTrackInfo";
	private static final String TRACKINFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String LAST_BAD7_HTML = "LastBad7Html";
	private static final String TRACKINFO_TITLE = "TrackInfoTitle";
	private static final String TRACKINFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACKINFO_ARTIST = "TrackInfoArtist";
	private static final String TRACKINFO_YEAR = "TrackInfoYear";
	private static final String TRACKINFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACKINFO_DESCRIPTION = "TrackInfoDescription";
	private static final String STATUS_TEXT = "StatusText";
	private static final String SHOULD_START_PROGRESS_WHEN_PREPARED = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	
	/**
	 * False for a null uri or one equal to the last failed page, which lets a stream that already
	 * failed skip a new network lookup.
	 */
	private boolean differsFromLastFailed(String urlString) {
		return urlString != null && !urlString.equals(lastFailedHtml);
	}
	
	/**
	 * May be called from a task callback, so the pending markers are cleared at once and the UI
	 * work is posted to the handler.
	 */
	private void showTrackInfoDialog(final AudioItem item, final ShoutcastInfo info) {
		trackInfoTask = null;
		trackInfoItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_GETTING_TRACK_INFO);
					
					// Without stream info only the item title is shown. Otherwise a non-empty song
					// title is appended after a blank line, for example "Radio" plus "Song" gives
					// "Radio", an empty line, then "Song"; status, listener counts and bitrate
					// then fill the stream section.
					if (info == null || info == ShoutcastInfo.empty()) {
						trackInfoTitle = item.title;
						trackInfoShoutcast = _EMPTY;
					} else {
						String newline = System.getProperty("line.separator");
						trackInfoTitle = info.getSongTitle().length() > 0 ?
							item.title + newline + newline + info.getSongTitle() : item.title;
						trackInfoShoutcast = new StringBuilder()
							.append(getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline))
							.append(newline)
							.append(getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners))
							.append(newline)
							.append(getString(R.string.metadata_peak_listeners, info.peakListeners))
							.append(newline)
							.append(getString(R.string.metadata_max_listeners, info.maxListeners))
							.append(newline)
							.append(getString(R.string.metadata_bitrate, info.bitrate))
							.toString();
					}
					trackInfoArtist = _EMPTY;
					trackInfoAlbum = _EMPTY;
					trackInfoYear = _EMPTY;
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					
					AudioItem ai = item;
					differsFromLastFailed(ai.uri);
				}
			});
		}
	}
	
	/**
	 * The info dialog inflates trackInfoView, which onPrepareDialog fills and onSaveInstanceState
	 * reads for its scroll offset; both its button and cancelling it clear showingTrackInfo.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_TRACK_INFO:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new android.support.v7.app.c.a_2(this)
				.a(R.string.track_info_dialog_title)
				.a(trackInfoView)
				.a(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showingTrackInfo = false;
					}
				})
				.a(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						showingTrackInfo = false;
					}
				})
				.c();
			break;
		// Cancelling the progress dialog cancels the running lookup and removes the dialog, so the
		// next request builds a new one.
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog pd;
			dialog = pd = new ProgressDialog(this);
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (trackInfoTask != null) {
						trackInfoTask.cancel(true);
						trackInfoTask = null;
						trackInfoItem = null;
						removeDialog(DIALOG_GETTING_TRACK_INFO);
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
	 * Fills the info dialog. Artist, album, year, stream info and description each have a heading,
	 * a divider and a text view, and each group is shown only when its field is non-empty.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		switch (id) {
		case DIALOG_TRACK_INFO:
			if (showingTrackInfo && trackInfoView != null) {
				TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					tv.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ?
							trackInfoTitle : getString(R.string.track_has_no_title));
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						
						// The saved scroll offset is applied in a posted runnable, so it runs
						// after the new text has been laid out.
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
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
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
			}
			break;
		// Starts the lookup each time the progress dialog is prepared, including after recreation
		// if trackInfoItem was restored. Every callback compares its task with trackInfoTask, so
		// results from a cancelled or replaced task are dropped.
		case DIALOG_GETTING_TRACK_INFO:
			final AudioItem item = trackInfoItem;
			if (item != null) {
			    // Live streams are queried for stream info unless their uri equals the last failed
			    // page; a failure stores the page in lastFailedHtml and shows the dialog with only
			    // the title.
			    if (item.type.isLiveStream()) {
					if (differsFromLastFailed(item.uri)) {
						trackInfoItem = item;
						TrackInfoReceiver task_receiver = new TrackInfoReceiver() {
							@Override
							public void shoutcast(ShoutcastInfo info, TrackInfoTask task) {
								if (task == trackInfoTask) {
									showTrackInfoDialog(item, info);
								}
							}

							@Override
							public void id3(MediaMetadataRetriever retriever, TrackInfoTask task) {
							}

							@Override
							public void mp7(MusicMetadataSet metadataSet, TrackInfoTask task) {
							}

							@Override
							public void bad7(String html, TrackInfoTask task) {
								if (task == trackInfoTask) {
									lastFailedHtml = html;
									showTrackInfoDialog(item, null);
								}
							}
						};
						StreamInfoTask streamTask = new StreamInfoTask(task_receiver);
						trackInfoTask = streamTask;
						streamTask.execute(item.uri);
					} else {
						showTrackInfoDialog(item, ShoutcastInfo.empty());
					}
				} else {
					// Local files and assets are read by a metadata task, which reports through
					// id3, mp7 or bad7 (failure).
					trackInfoItem = item;
					{
						final TrackInfoReceiver task_receiver = new TrackInfoReceiver() {
							@Override
							public void shoutcast(ShoutcastInfo info, TrackInfoTask task) {
								if (task != trackInfoTask) {
									return;
								}
								showTrackInfoDialog(item, info);
							}

							@Override
							public void id3(MediaMetadataRetriever retriever, TrackInfoTask task) {
								if (task != trackInfoTask) {
									return;
								}
								trackInfoTask = null;
								trackInfoItem = null;
								
								String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
								if (title == null || title.length() == 0) {
									title = item.title;
								}
								trackInfoTitle = title;
								String album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
								if (album == null) {
									album = _EMPTY;
								}
								trackInfoAlbum = album;
								String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
								if (artist == null) {
									artist = _EMPTY;
								}
								trackInfoArtist = artist;
								trackInfoShoutcast = _EMPTY;
								String year;
								// The year key needs API 17 or later. When the year key is missing
								// the date key is used, and a value longer than four characters
								// keeps only its first four; on older APIs the year stays empty.
								if (Build.VERSION.SDK_INT >= 17) {
									year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
									if (year == null) {
										year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
										if (year == null) {
											year = _EMPTY;
										} else if (year.length() > 4) {
											year = year.substring(0, 4); // get the year only
										}
									}
								} else {
									year = _EMPTY;
								}
								trackInfoYear = year;
								trackInfoDescription = item.description;
								trackInfoScrollY = 0;
								if (handler != null) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											removeDialog(DIALOG_GETTING_TRACK_INFO);
											showingTrackInfo = true;
											showDialog(DIALOG_TRACK_INFO);
										}
									});
								}
							}

							@Override
							public void mp7(MusicMetadataSet metadataSet, TrackInfoTask task) {
								if (task != trackInfoTask) {
									return;
								}
								trackInfoTask = null;
								trackInfoItem = null;

								// The metadata set's simple table is read under fixed integer keys
								// whose values are used as title, album, artist and year; a
								// missing title falls back to the item title, and the year is cut
								// to four characters as above.
								Hashtable m = metadataSet.getSimpleMetadata();
								String title = (String)m.get(26);
								if (title == null || title.length() == 0) {
									title = item.title;
								}
								trackInfoTitle = title;
								String album = (String)m.get(2);
								if (album == null) {
									album = _EMPTY;
								}
								trackInfoAlbum = album;
								String artist = (String)m.get(1);
								if (artist == null) {
									artist = _EMPTY;
								}
								trackInfoArtist = artist;
								trackInfoShoutcast = _EMPTY;
								String year = (String)m.get(4);
								if (year != null && year.length() > 4) {
									year = year.substring(0, 4);
								} else if (year == null) {
									year = _EMPTY;
								}
								trackInfoYear = year;
								trackInfoDescription = item.description;
								trackInfoScrollY = 0;
								if (handler != null) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											removeDialog(DIALOG_GETTING_TRACK_INFO);
											showingTrackInfo = true;
											showDialog(DIALOG_TRACK_INFO);
										}
									});
								}
							}

							@Override
							public void bad7(String html, TrackInfoTask task) {
								if (task == trackInfoTask) {
									lastFailedHtml = html;
									showTrackInfoDialog(item, null);
								}
							}
						};
						
						// Asset paths are prefixed with the playlist's asset folder when it is
						// non-empty, for example folder "sounds" and uri "a.mp3" give
						// "sounds/a.mp3". If the file cannot be opened, the dialog shows the title
						// only.
						if (item.isAsset()) {
							AssetInfoTask assetTask = new AssetInfoTask(task_receiver);
							trackInfoTask = assetTask;
							try {
								String filename = item.uri;
								String assetDir = playlist != null ? playlist.assetFolder : null;
								if (assetDir != null && !"".equals(assetDir)) {
									filename = assetDir + "/" + filename;
								}
								AssetFileDescriptor afd = getAssets().openFd(filename);
								assetTask.execute(afd);
							} catch (IOException e) {
								e.printStackTrace();
								trackInfoTask = null;
								trackInfoItem = null;
								if (handler != null) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											removeDialog(DIALOG_GETTING_TRACK_INFO);
											showTrackInfoDialog(item, null);
										}
									});
								}
							}
						} else {
							FileTrackInfoTask fileTask = new FileTrackInfoTask(task_receiver);
							trackInfoTask = fileTask;
							fileTask.execute(item.uri);
						}
					}
				}
			} else {
				// With no pending item, for example when a lookup had already finished before
				// recreation, the info dialog is shown from the saved fields.
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							removeDialog(DIALOG_GETTING_TRACK_INFO);
							showingTrackInfo = true;
							showDialog(DIALOG_TRACK_INFO);
						}
					});
				}
			}
			break;
		}
	}
	
	/**
	 * Cancels a running lookup and clears trackInfoTask, so any late callback fails the identity
	 * check and does nothing.
	 */
	@Override
	public void onDestroy() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		super.onDestroy();
	}
	
	/**
	 * The scroll offset is read live from the dialog's scroll view while it is shown; otherwise
	 * the last stored value is not written.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		AudioItem ai = trackInfoItem;
		if (ai != null) {
		    outState.putParcelable(GETTING_TRACKINFO, ai);
		}
		outState.putString(LAST_BAD7_HTML, lastFailedHtml);
		outState.putBoolean(SHOWING_TRACKINFO, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null) {
				trackInfoScrollY = v.getScrollY();
				outState.putInt(TRACKINFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		outState.putString(TRACKINFO_TITLE, trackInfoTitle);
		outState.putString(TRACKINFO_ALBUM, trackInfoAlbum);
		outState.putString(TRACKINFO_ARTIST, trackInfoArtist);
		outState.putString(TRACKINFO_YEAR, trackInfoYear);
		outState.putString(TRACKINFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(TRACKINFO_DESCRIPTION, trackInfoDescription);
		
		outState.putBoolean(SHOULD_START_PROGRESS_WHEN_PREPARED, startProgressWhenReady);
		outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		
		outState.putString(STATUS_TEXT, statusText);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * The player type is refreshed from preferences, the service is bound unless a bind is already
	 * active or pending, and each receiver is registered once per start.
	 */
	@Override
	public void onStart() {
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !bindPending) {
			bindPending = true;
			Intent i = new Intent("com.ixlerel.dev6373.app802892.audio.action.START", null, Audioplayer_1593095999_6d46c9ef18.this, AudioService.class);
			i.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
			bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			// Initialize the filter and register the broadcast receiver
			IntentFilter filter = new IntentFilter("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED");
			filter.addAction("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED");
			filter.addAction("com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED");
			filter.addAction("com.ixlerel.dev6373.app802892.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			// Initialize the filter and register the broadcast receiver
			IntentFilter filter = new IntentFilter("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			// Initialize the filter and register the broadcast receiver
			IntentFilter filter = new IntentFilter("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6d46c9ef18.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6d46c9ef18.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6d46c9ef18.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6d46c9ef18.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6d46c9ef18.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				localBroadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}
		
		refreshPlayerUi();
	}
	
	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding it, cancels
	 * the cache sync, unbinds, unregisters the receivers and drops the cached views, so they are
	 * looked up again after the next start.
	 */
	@Override
	public void onStop() {
		super.onStop();
	
		if (playlistExpandable && !Audioplayer_1593095999_6d46c9ef18_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		
		if (serviceBound || bindPending) {
			unbindService(playerConnection);
			serviceBound = false;
			bindPending = false;
		}
		// Unregister the broadcast receiver
		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		// Unregister the broadcast receiver
		if (ringtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		// Unregister the broadcast receiver
		if (playlistReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		titleView = null;
		seekBar = null;
		stopRefreshAnimation();
	}

	/**
	 * On connection, if the service holds a non-empty playlist that is the same as this one, the
	 * activity adopts the service's instance so both share the current index and modes; otherwise
	 * the service receives this playlist. Any pending autoplay then runs once.
	 */
	private ServiceConnection playerConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			ServiceBinder serviceBinder = (ServiceBinder) binder;
			audioService = (AudioService) serviceBinder.serviceRef.get();
			serviceBound = true;
			refreshPlayerUi();
			if (audioService != null && isPlayingThisPlaylist()) {
				if (audioService.getState() == AudioService.PlaybackState.Paused) {
					if (titleBlinker != null) {
						titleBlinker.start();
					}
				}
			}
			
			if (playlist != null && audioService != null) {
				Playlist servicePl = audioService.getPlaylist();
				if (servicePl != null && servicePl.size() != 0) {
					if (playlist.isSamePlaylist(servicePl)) {
						playlist = servicePl;
						audioService.errorCount = 0;
						audioService.setResumePlayback(false);
						
						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(servicePl);
						}
					}
				} else {
					audioService.setPlaylist(playlist);
					audioService.errorCount = 0;
					audioService.setResumePlayback(false);
				}
				
				// An explicit track from the intent takes priority over playing the first track,
				// and both requests are cleared after use.
				if (autoPlayTrack >= 0) {
					playTrackAt(autoPlayTrack);
					autoPlayTrack = -1;
					playFirstTrack = false;
				} else if (playFirstTrack) {
					playTrackAt(0);
					playFirstTrack = false;
				}
			}
			
			updateShuffleIcon(getShuffleMode());
			updateRepeatIcon(getRepeatMode());
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			serviceBound = false;
		}
	};

	/**
	 * On connection, selects the shared cache file and merges this activity's own cache file into
	 * it.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			ServiceBinder serviceBinder = (ServiceBinder) binder;
			cacheService = (AudioCacheService) serviceBinder.serviceRef.get();
			cacheBound = true;
			
			cacheService.setCurrentFile("audio_cache.dat");
			cacheService.mergeAndDeleteCache("Audioplayer_1593095999_6d46c9ef18_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			cacheBound = false;
			cacheRequest = null;
		}
	};

	private void setTotalTime(String totalTime) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(totalTime);
		}
	}

	private void setCurrentTime(String currentTime) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
	}

	/**
	 * The pause button is shown only when playback is active and the service is playing this
	 * playlist; in every other case the play button is shown.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		final boolean playingThis = playing && isPlayingThisPlaylist();
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playingThis) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playingThis) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	private void stopTitleBlink() {
		if (titleBlinker != null && currentTimeView != null) {
			titleBlinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * statusText is updated even when the title view cannot be found, so the text is still saved
	 * and restored later.
	 */
	private void setTrackTitle(String text) {
		statusText = text;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(text);
		}
	}

	/**
	 * The seek bar is looked up again on each call because onStop clears it.
	 */
	private void refreshPlayerUi() {

		seekBar = (SeekBar) findViewById(R.id.seekbar);
		
		if (seekBar == null) {
			return;
		}
		
		// With no service, or a service playing another playlist, the controls reset to idle: bar
		// disabled, both times "0:00", title no_track, no blinking.
		if (audioService == null || !isPlayingThisPlaylist()) {
			seekBar.setEnabled(false);
			seekBar.setProgress(0);
			updatePlayPauseButtons(false);
			setCurrentTime("0:00");
			setTotalTime("0:00");
			setTrackTitle(getString(R.string.no_track));
			stopTitleBlink();
			RecyclerView.Adapter<?> ra = recyclerView.getAdapter();
			if (ra != null) {
				ra.notifyDataSetChanged();
			}
			return;
		}
		seekBar.setEnabled(true);
		if (audioService.isPrepared()) {
			int duration = audioService.getDuration();
			seekBar.setMax(duration);
			// Once prepared, the bar's maximum is the duration in the same units the position
			// uses; the title is replaced only when it is missing or shows no_track. A duration of
			// -1 shows "0:00".
			if (titleView == null || this.statusText == null || this.statusText.equals(getString(R.string.no_track))) {
				setTrackTitle(audioService.getNowPlayingText());
			}
			int pos = audioService.getCurrentPosition();
			String time = null;
			if (pos != -1) {
				seekBar.setProgress(pos);
				time = TimeFormatter.format(pos);
			} else {
				seekBar.setProgress(0);
				time = "0:00";
			}
			setCurrentTime(time);
			duration = audioService.getDuration();
			time = null;
			if (duration != -1) {
				time = TimeFormatter.format(duration);
			} else {
				time = "0:00";
			}
			setTotalTime(time);
	
			if (audioService.isPlaying()) {
				seekBar.postDelayed(progressUpdater, 1000);
			}
		} else {
			seekBar.setProgress(0);
		}
	
		// A user drag seeks only while the service plays this playlist, but the label follows the
		// thumb in every case.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser && audioService != null) {
					if (isPlayingThisPlaylist()) {
						audioService.seekTo(progress);
					}
					setCurrentTime(TimeFormatter.format(progress));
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
	}
	
	/**
	 * Sets the index locally, hands the playlist to the service and sends play. The title view is
	 * dropped so it is looked up again, and if the service is not bound yet the same intent is
	 * used to bind it.
	 */
	private void playTrackAt(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem selected = adapter != null ?
				(AudioItem) adapter.getItem(index) : null;
		if (selected != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.errorCount = 0;
			audioService.setResumePlayback(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", index);
			startService(intent);
			titleView = null;
			if (!serviceBound) {
				bindPending = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshPlayerUi();
			}
		}
	}
	
	/**
	 * The manager reads the playlist to save from its static current playlist, so that must be set
	 * before the service starts.
	 */
	private void savePlaylist() {
		Intent i = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6d46c9ef18.PlaylistManager.action.SAVE", null, this, Audioplayer_1593095999_6d46c9ef18_PlaylistManager.class);
		i.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audioplayer_1593095999_6d46c9ef18_PlaylistManager.setCurrentPlaylist(playlist);
		startService(i);
	}
	
	/**
	 * The saved preference comes first. getSavedRepeatMode defaults to OFF when the key is
	 * missing, so the playlist and service fallbacks are reached only when the preferences object
	 * is null. An unknown stored name makes valueOf throw.
	 */
	private Playlist.RepeatMode getRepeatMode() {
		Playlist.RepeatMode mode = getSavedRepeatMode();
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.repeatMode;
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = Playlist.RepeatMode.OFF;
			}
		}
		
		return mode;
	}
	
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode mode = getSavedShuffleMode();
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.shuffleMode;
			} else if (audioService != null) {
				mode = audioService.getShuffleMode();
			} else {
				mode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		
		return mode;
	}
	
	private SharedPreferences getAudioPrefs() {
		SharedPreferences spf = getSharedPreferences("com.ixlerel.dev6373.app802892.AudioActivity", MODE_PRIVATE);
		
		return spf;
	}
	
	/**
	 * Missing keys default to OFF and SEQUENTIAL; the stored value is the enum name written by the
	 * setters below.
	 */
	private Playlist.RepeatMode getSavedRepeatMode() {
		SharedPreferences spf = getAudioPrefs();
		if (spf != null) {
			String name = spf.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
			
			return Playlist.RepeatMode.valueOf(name);
		} else {
			return null;
		}
	}
	
	private Playlist.ShuffleMode getSavedShuffleMode() {
		SharedPreferences spf = getAudioPrefs();
		if (spf != null) {
			String name = spf.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
			
			return Playlist.ShuffleMode.valueOf(name);
		} else {
			return null;
		}
	}
	
	/**
	 * Sequential resets the icon and uses the dimmer iconTint; shuffle keeps the icon and uses
	 * themeColor to show the mode is active.
	 */
	private void updateShuffleIcon(Playlist.ShuffleMode mode) {
		final ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null) {
			Drawable drawable;
			int color;
			switch (mode) {
			default:
			case SEQUENTIAL:
				drawable = getResources().getDrawable(R.drawable.ic_shuffle_black_24dp);
				shuffleButton.setImageDrawable(drawable);
				color = iconTint;
				break;
			case SHUFFLE:
				color = themeColor;
				break;
			}
			shuffleButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}
	
	/**
	 * OFF uses the plain repeat icon tinted iconTint, while ONE_TRACK and ALL_TRACKS use the
	 * single or plain repeat icon tinted themeColor; the last setColorFilter call sets the final
	 * tint.
	 */
	private void updateRepeatIcon(Playlist.RepeatMode mode) {
		ImageView repeatButton = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatButton != null) {
			Drawable drawable;
			int color;
			switch (mode) {
			default:
			case OFF:
				drawable = getResources().getDrawable(R.drawable.ic_repeat_black_24dp);
				repeatButton.setImageDrawable(drawable);
				color = iconTint;
				break;
			case ONE_TRACK:
				drawable = getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp);
				repeatButton.setImageDrawable(drawable);
				color = themeColor;
				break;
			case ALL_TRACKS:
				drawable = getResources().getDrawable(R.drawable.ic_repeat_black_24dp);
				repeatButton.setImageDrawable(drawable);
				repeatButton.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
				color = themeColor;
				break;
			}
			repeatButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}
	
	/**
	 * A single Toast is reused, so quick repeated taps replace the text instead of stacking
	 * messages.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}
	
	/**
	 * The local list is reshuffled when shuffle is turned on; the service's list is shuffled as
	 * well only when its order differs from the local one, or when there is no local list. The
	 * mode is then stored in preferences.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String toastMessage) {
		if (playlist != null) {
			playlist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		// Turning shuffle off only changes the mode field; neither list is reordered here.
		Playlist sPlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (sPlaylist != null) {
			sPlaylist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE && (playlist != null ?
					!sPlaylist.isSameOrder(playlist) : true)) {
				sPlaylist.shuffle();
			}
		}
		updateShuffleIcon(mode);
		SharedPreferences spf = getAudioPrefs();
		if (spf != null) {
			SharedPreferences.Editor sed = spf.edit();
			if (sed != null) {
				sed.putString("PLAYLIST_MODE", mode.name());
				sed.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * Sets the mode on the service, then on the local playlist, then stores it in preferences for
	 * getRepeatMode.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.repeatMode = mode;
		}
		updateRepeatIcon(mode);
		SharedPreferences spf = getAudioPrefs();
		if (spf != null) {
			SharedPreferences.Editor sed = spf.edit();
			if (sed != null) {
				sed.putString("REPEAT_MODE", mode.name());
				sed.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * On return to an expandable playlist, a stored EXPANDED status triggers a new expansion and
	 * SAVED reloads the saved file with the 24-hour maximum age.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdManager.refreshAds();

			PlaylistStatus ps = Audioplayer_1593095999_6d46c9ef18_PlaylistManager.getStoredStatus(this);
			if (ps == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (ps == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * configChanging is set here and cleared in onPause.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// flags a configuration change in progress
		configChanging = true;
		return super.onRetainCustomNonConfigurationInstance();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		saveListState();
		configChanging = false;
	}
	
	/**
	 * Stores the first fully visible row, with -1 (no such row) stored as 0, along with the
	 * playlist's player state and current track, in activity preferences.
	 */
	private void saveListState() {
		if (layoutManager != null) {
			int index = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (index == -1) {
				index = 0;
			}
			
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor edit = prefs.edit();
				if (edit != null) {
					edit.putInt("listIndex", index);
					if (playlist != null) {
						edit.putString("playerState", playlist.playerState.name());
						edit.putInt("currentTrack", playlist.getCurrentIndex());
					}
					edit.commit();
				}
			}
		}
	}
	
	private void restoreListIndex() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int index = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(index);
			}
		}
	}
	
	/**
	 * The age limit is in milliseconds; 0 is passed when a pending track-info lookup needs the
	 * saved list regardless of its age.
	 */
	private void loadPlaylist(long maxAgeInMillisecs) {
		Intent i = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6d46c9ef18.PlaylistManager.action.LOAD", null, this, Audioplayer_1593095999_6d46c9ef18_PlaylistManager.class);
		i.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		i.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMillisecs);
		startService(i);
	}
	
	/**
	 * Seeds the manager with a playlist built from the same family, source and modes; the
	 * resource-array ids tell it how to fill the list. It asks the manager to save after expanding
	 * and starts the refresh spinner.
	 */
	private void expandPlaylist() {
		Intent i = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_6d46c9ef18.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1593095999_6d46c9ef18_PlaylistManager.class);
		Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
		playlistExpander.family = "Audioplayer_1593095999_6d46c9ef18/playlist_30";
		playlistExpander.source = Playlist.PlaylistSource.AUTOMATIC;
		playlistExpander.shuffleMode = getShuffleMode();
		playlistExpander.repeatMode = getRepeatMode();
		playlistExpander.ownerClassName = getClass().getName();
		Audioplayer_1593095999_6d46c9ef18_PlaylistManager.setCurrentPlaylist(playlistExpander.build());
		i.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1593095999_6d46c9ef18_track_files);
		i.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1593095999_6d46c9ef18_track_titles);
		i.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1593095999_6d46c9ef18_track_descriptions);
		i.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1593095999_6d46c9ef18_track_types);
		i.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		i.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(i);
		
		startRefreshAnimation();
	}
	
	/**
	 * If the menu item does not exist yet, the request is stored in startProgressWhenReady for
	 * onCreateOptionsMenu.
	 */
	private void startRefreshAnimation() {
		if (refreshMenuItem != null) {
			android.support.v4.view.g.b(refreshMenuItem);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}
	
	private void stopRefreshAnimation() {
		if (refreshMenuItem != null) {
			android.support.v4.view.g.a(refreshMenuItem);
		}
		startProgressWhenReady = false;
	}
	
	/**
	 * Creates the adapter on first use and otherwise swaps in the new playlist, then restores the
	 * saved scroll position.
	 */
	private void refreshPlaylistView() {
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1593095999_6d46c9ef18);
			recyclerView.setAdapter(adapter);
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		restoreListIndex();
		
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean samePl = playlist.isSamePlaylist(audioService.getPlaylist());
				// Autoplay starts only if the service is idle: stopped, or paused on a different
				// playlist, since && binds tighter than ||. If it is paused on this same playlist,
				// nothing starts but the request is still cleared.
				if (audioService.isStopped() || audioService.isPaused() && !samePl) {
					playTrackAt(autoPlayTrack);
				}
				autoPlayTrack = -1;
			} else if (playFirstTrack) {
				boolean samePl = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !samePl) {
					playTrackAt(0);
				}
			} else {
				return;
			}
			playFirstTrack = false;
		}
	}
	
	/**
	 * False when either the service or the playlist is missing.
	 */
	private boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null ?
				playlist.isSamePlaylist(audioService.getPlaylist()) : false;
	}
	
	/**
	 * Builds share text such as "Song (Album, 2001, Artist)", leaving out any empty parts, so a
	 * title with only album and artist gives "Song (Album, Artist)". URL items get the uri
	 * appended; an item without a title uses its uri, and the result is wrapped in listening_to.
	 */
	private String describeTrack(AudioItem ai) {
		String text = "";
		if (ai != null) {
			String locText = ai.title;
			if (locText != null && locText.length() > 0) {
				text = locText;
				String album = ai.album;
				String year = ai.year;
				String artist = ai.artist;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				if (hasAlbum || hasYear || hasArtist) {
					text += " (";
					if (hasAlbum) {
						text += album;
						if (hasYear) {
							text += ", " + year;
						}
						if (hasArtist) {
							text += ", " + artist;
						}
					} else {
						if (hasYear) {
							text += year;
							if (hasArtist) {
								text += ", " + artist;
							}
						} else if (hasArtist) {
							text += artist;
						}
					}
					text += ")";
				}
				if (ai.isUrl()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += ai.uri;
				}
			} else {
				locText = ai.uri;
				if (locText != null && locText.length() > 0) {
					text = ai.uri;
				}
			}
		}
		text = getString(R.string.listening_to, text);
		
		return text;
	}
	
	/**
	 * Before Android M no runtime check exists, so writing settings is treated as allowed.
	 */
	private boolean canWriteSettings() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(this);
		} else {
			return true;
		}
	}
	
	/**
	 * The same listener serves both dialog buttons and tells them apart by the which argument.
	 */
	private void showPermissionRationale(String message,
			DialogInterface.OnClickListener buttonListener,
			DialogInterface.OnCancelListener cancelListener) {
		new android.support.v7.app.c.a_2(this)
			.b(message)
			.a(buttonListener)
			.b(buttonListener)
			.a(cancelListener)
			.c()
			.show();
	}
	
	/**
	 * The request codes are the action codes 1 to 3 used by setAsSoundWithPermission; the pending
	 * action is cleared afterwards whether or not permission was granted.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		case 1:
			if (grantResults.length > 0 &&
					grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				int index = permissionTrackIndex;
				setAsSound(index, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case 2:
			if (grantResults.length > 0 &&
					grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				int index = permissionTrackIndex;
				setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case 3:
			if (grantResults.length > 0 &&
					grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				int index = permissionTrackIndex;
				setAsSound(index, RingtoneManager.TYPE_ALARM);
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
		permissionRequestCode = -1;
		permissionTrackIndex = -1;
	}
	
	/**
	 * Any type other than ringtone, notification or alarm throws IllegalArgumentException.
	 */
	private String getRingtoneTypeLabel(int type) {
		int resId;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			resId = R.string.ringtone;
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			resId = R.string.notification_sound;
			break;
		case RingtoneManager.TYPE_ALARM:
			resId = R.string.alarm_sound;
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return getString(resId);
	}
	
	private static boolean isExternalStorageMounted() {
		String state = android.os.Environment.getExternalStorageState();
		boolean ret = android.os.Environment.MEDIA_MOUNTED.equals(state);
		return ret;
	}
	
	/**
	 * A device with no TelephonyManager is treated as phone-capable; otherwise a phone type other
	 * than NONE counts.
	 */
	private boolean isPhoneCapable() {
		final TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null ? true : tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream, and, for ringtones, that the device is a phone; only then is
	 * SetRingtoneService started with the item, the asset folder and the type.
	 */
	private void setAsSound(int index, int type) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem ai = playlist.isValidIndex(index) ?
						playlist.getItem(index) : null;
				if (ai != null) {
					if (ai.type.isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
							getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
					} else if (!isPhoneCapable() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent i = new Intent(this, SetRingtoneService.class);
						i.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_ITEM", ai);
						i.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
						i.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_TYPE", type);
						
						startService(i);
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
				getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}
}
