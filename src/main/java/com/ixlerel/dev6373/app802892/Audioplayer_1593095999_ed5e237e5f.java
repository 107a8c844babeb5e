/*
 * Shows one audio playlist in a RecyclerView above a bar of transport controls, and drives
 * playback through a bound AudioService. The playlist either comes from array resources directly,
 * or from a PlaylistManager service that loads, expands and saves it; that service replies through
 * local broadcasts handled by PlaylistManagerReceiver. AudioServiceReceiver mirrors playback state
 * into the seek bar, time labels, title and play/pause buttons. The shared fields playlist and
 * audioService tie these paths together, and isPlaylistCurrent decides whether the service is
 * playing this screen's list. Shuffle and repeat modes persist in SharedPreferences. Context-menu
 * actions set tones, share, manage the download cache and show track info through managed dialogs.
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
import android.media.RingtoneManager;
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

/**
 * The same instance serves as the adapter's item-click listener, its context-menu listener and the
 * click listener for every control button, so refreshPlaylistView passes this three times to the
 * PlaylistAdapter constructor.
 */
public class Audioplayer_1593095999_ed5e237e5f extends AndromoActivity implements
	PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener,
	View.OnClickListener {

	private static final String toolbarStyle = "material";
	/**
	 * Returned by isDetailActivity, so this screen always reports itself as a list screen rather
	 * than a detail screen.
	 */
	private static final boolean detailView = false;
	/**
	 * Reported as the analytics activity type, and lower-cased by sendAnalyticsEvent to give
	 * "audio_event".
	 */
	private static final String type = "Audio";

	/**
	 * Name of the preference file that getPrefs opens for the shuffle and repeat modes; the list
	 * scroll position uses the activity's own getPreferences file instead, so the two never share
	 * keys.
	 */
	private static final String PREFS_NAME = "com.ixlerel.dev6373.app802892.AudioActivity";
	private static final String KEY_CURRENT_TRACK = "currentTrack";
	private static final String KEY_LIST_INDEX = "listIndex";
	private static final String KEY_PLAYER_STATE = "playerState";
	/**
	 * The stored value is a ShuffleMode constant name, written with name() and read back with
	 * valueOf, so renaming an enum constant breaks restoring a saved mode.
	 */
	private static final String KEY_SHUFFLE_MODE = "PLAYLIST_MODE";
	private static final String KEY_REPEAT_MODE = "REPEAT_MODE";

	/**
	 * Request code for the system write-settings screen; onActivityResult matches on it to resume
	 * a pending tone request.
	 */
	private static final int REQUEST_ACCESS_WRITE_SETTINGS = 50;

	/**
	 * Managed dialog ids passed to showDialog, removeDialog, onCreateDialog and onPrepareDialog;
	 * GETTING_TRACK_INFO is the indeterminate progress dialog shown while track info is fetched.
	 */
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int GETTING_TRACK_INFO = 3;

	/**
	 * These three values are used in two ways: as context-menu group ids in
	 * onCreateItemContextMenu and onContextItemSelected, and as permission request codes that
	 * onRequestPermissionsResult maps back to a RingtoneManager type. The other menu groups use
	 * the literals 4, 6 and 11 to 19, so these values must stay distinct from those.
	 */
	private static final int SET_RINGTONE_ID = 1;
	private static final int SET_NOTIFICATION_SOUND_ID = 2;
	private static final int SET_ALARM_SOUND_ID = 3;

	private static boolean enabledByDefault = true;
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

	/**
	 * Passed to AppLabel.getLabel when share text falls back to the app label.
	 */
	int appLabelIndex = -1;

	private Toast toast = null;

	private Playlist playlist;
	private AudioService audioService;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private AudioServiceReceiver audioServiceReceiver;
	private String status;
	private TrackInfoCache cache;
	private int toolbarColor;
	/**
	 * ARGB tints for the control icons; applyThemeColors, called at the end of onCreate, replaces
	 * both before the user sees them.
	 */
	private int activeColor = 0xDFFFFFFF;
	private int inactiveColor = 0xDFFFFFFF;
	private boolean playlistIsExpandable;
	/**
	 * Set when a progress start is requested before the refresh menu item exists;
	 * onCreateOptionsMenu then starts progress once that item has been found.
	 */
	private boolean startProgressWhenReady;
	private boolean needRefreshAction;
	/**
	 * Pair of values that carries a tone request across permission dialogs and the settings
	 * screen; -1 in either means nothing is pending, and each path that finishes or is declined
	 * resets both.
	 */
	private int pendingRequestCode = -1;
	private int pendingTrackIndex = -1;
	/**
	 * Track to start automatically, from the launching intent's AutoPlayTrack extra; -1 means
	 * none.
	 */
	private int autoPlayTrack = -1;

	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Both flags guard bindService in onStart and unbindService in onStop; serviceBindRequested
	 * covers the gap between asking to bind and onServiceConnected arriving.
	 */
	private boolean audioServiceBound = false;
	private boolean serviceBindRequested = false;
	private AudioCacheService cacheService;
	private boolean cacheServiceBound;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	private boolean retainingConfiguration;

	/**
	 * When true, the first track is started once both the service and the playlist are available;
	 * onCreate sets it to false.
	 */
	private boolean pendingFirstTrack;

	private PodcastPlayMode podcastPlayMode = PodcastPlayMode.STREAM;

	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareInActionBar = true;

	private CacheSyncTask cacheSyncTask;

	/**
	 * Phase of the paused-time blink; each blink tick shows or hides the current time and then
	 * flips this flag.
	 */
	private boolean blinkVisible = false;

	private final Handler uiHandler = new Handler();

	/**
	 * Display rotation captured in onCreate.
	 */
	private int displayRotation = -1;

	boolean showingTrackInfo;

	AudioItem trackInfoItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	TrackInfoTask trackInfoTask;

	private View trackInfoView;

	/**
	 * Compared against a stream URL by isNewBadHtml before a stream info fetch; saved under the
	 * "LastBad7Html" key and restored in onCreate. Declared volatile, so a write made on one
	 * thread is visible to reads on others.
	 */
	volatile String lastBadHtml;

	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;

	private MenuItem refreshMenuItem;

	/**
	 * Asks the shared static checker whether the parent screen can be reached under the material
	 * toolbar style.
	 */
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, toolbarStyle);
	}

	protected boolean isDetailActivity() {
		return detailView;
	}

	private SharedPreferences getPrefs() {
		return getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * True only when the service exists, this screen has a playlist, and the service's playlist is
	 * the same one. Broadcast handling, seeking, the pause button and the prev/next routing all
	 * depend on this.
	 */
	private boolean isPlaylistCurrent() {
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * Before Android M, apps needed no runtime grant to write system settings, so the check counts
	 * as passed; from M onward it asks Settings.System.canWrite.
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareInActionBar) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				startProgressUpdates();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	/**
	 * Asks the PlaylistManager service to load the saved playlist JSON file, passing the allowed
	 * age in milliseconds; the outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
	 * broadcast.
	 */
	private void requestPlaylistLoad(long maxAge) {
		Intent intent = new Intent(
				"com.ixlerel.dev6373.app802892.Audioplayer_1593095999_ed5e237e5f.PlaylistManager.action.LOAD",
				null,
				this,
				Audioplayer_1593095999_ed5e237e5f_PlaylistManager.class
		);
		intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME",
				"Audioplayer_1593095999_ed5e237e5f_playlist.json");
		intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Starts a rebuild of the playlist from the four track array resources. An empty playlist
	 * carrying this screen's id, owner class and effective modes is first published as the
	 * manager's current playlist; the EXPAND intent then sends the resource ids and asks for the
	 * result to be saved afterwards. Progress starts at once and stops on PLAYLIST_EXPANDED, or on
	 * an ERROR broadcast whose status is ERROR_EXPANDING.
	 */
	private void requestPlaylistExpand() {
		Intent intent = new Intent(
				"com.ixlerel.dev6373.app802892.Audioplayer_1593095999_ed5e237e5f.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Audioplayer_1593095999_ed5e237e5f_PlaylistManager.class
		);
		Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
		playlistExpander.id = "Audioplayer_1593095999_ed5e237e5f/playlist_65";
		playlistExpander.source = Playlist.PlaylistSource.AUTOMATIC;
		playlistExpander.shuffleMode = getEffectiveShuffleMode();
		playlistExpander.repeatMode = getEffectiveRepeatMode();
		playlistExpander.ownerName = this.getClass().getName();
		Audioplayer_1593095999_ed5e237e5f_PlaylistManager.setCurrentPlaylist(playlistExpander.build());
		intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audioplayer_1593095999_ed5e237e5f_track_files);
		intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audioplayer_1593095999_ed5e237e5f_track_titles);
		intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audioplayer_1593095999_ed5e237e5f_track_descriptions);
		intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audioplayer_1593095999_ed5e237e5f_track_types);
		intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME",
				"Audioplayer_1593095999_ed5e237e5f_playlist.json");
		intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		startProgressUpdates();
	}

	/**
	 * If the refresh item exists, progress is shown on it immediately; otherwise the request is
	 * remembered so that onCreateOptionsMenu can run it once the menu is built.
	 */
	private void startProgressUpdates() {
		if (refreshMenuItem != null) {
			MenuItemCompat.b(refreshMenuItem);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Clears the deferral flag whatever happens, so a stop that arrives before the menu exists
	 * also cancels the pending start.
	 */
	private void stopProgressUpdates() {
		if (refreshMenuItem != null) {
			MenuItemCompat.a(refreshMenuItem);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Publishes the current playlist to the manager's static slot before sending the SAVE intent,
	 * so the request goes out with that playlist already in place.
	 */
	private void savePlaylistToService() {
		Intent intent = new Intent(
				"com.ixlerel.dev6373.app802892.Audioplayer_1593095999_ed5e237e5f.PlaylistManager.action.SAVE",
				null,
				this,
				Audioplayer_1593095999_ed5e237e5f_PlaylistManager.class
		);
		intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME",
				"Audioplayer_1593095999_ed5e237e5f_playlist.json");
		Audioplayer_1593095999_ed5e237e5f_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps in the current playlist,
	 * then scrolls back to the saved position. When both the playlist and the service exist, it
	 * also handles a pending auto-play or first-track start.
	 */
	private void refreshPlaylistView() {
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(
					this,
					this,
					this,
					playlist,
					R.layout.audio_list_row_audioplayer_1593095999_ed5e237e5f
			));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		restoreListPosition();
		if (playlist != null && audioService != null) {
			// Auto-play starts only when the service is stopped or preparing, or paused on a
			// different playlist, so a track already playing is not cut off. autoPlayTrack is
			// consumed even when nothing starts.
			if (autoPlayTrack >= 0) {
				boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.getPlaybackState() == AudioService.PlaybackState.Stopped || audioService.isPreparing() || (audioService.isPaused() && !samePlaylist)) {
					playTrackAt(autoPlayTrack);
				}
				// Example: with AutoPlayTrack set to 3 and the service stopped, track 3 starts and
				// the value returns to -1, so later refreshes never restart it.
				autoPlayTrack = -1;
			} else {
				// Without a pending first track there is nothing more to do; the flag is already
				// false.
				if (!pendingFirstTrack) {
					return;
				}
				boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.getPlaybackState() == AudioService.PlaybackState.Stopped || audioService.isPreparing() || (audioService.isPaused() && !samePlaylist)) {
					playTrackAt(0);
				}
			}
			// Reached on both branches, so the first-track request is spent even when nothing was
			// started because the service was busy with the same list.
			pendingFirstTrack = false;
		}
	}

	/**
	 * Defaults to SEQUENTIAL when nothing has been stored. valueOf throws IllegalArgumentException
	 * for a stored string that is not a constant name. Null is returned only when the preference
	 * file cannot be opened.
	 */
	private Playlist.ShuffleMode getSavedShuffleMode() {
		final SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			final String modeString = prefs.getString(KEY_SHUFFLE_MODE, Playlist.ShuffleMode.SEQUENTIAL.name());
			return Playlist.ShuffleMode.valueOf(modeString);
		} else {
			return null;
		}
	}

	/**
	 * The stored preference wins whenever it can be read. The fallbacks, first the local playlist,
	 * then the service, then SEQUENTIAL, apply only when getSavedShuffleMode returned null.
	 */
	private Playlist.ShuffleMode getEffectiveShuffleMode() {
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
	 * SEQUENTIAL resets the icon and tints it inactive. SHUFFLE keeps the current icon and tints
	 * it active. Any other value resets the icon, tints it inactive and returns early.
	 */
	private void updateShuffleIndicator(final Playlist.ShuffleMode shuffleMode) {
		int color;
		final ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (button != null) {
			switch (shuffleMode) {
				case SEQUENTIAL:
					button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					color = inactiveColor;
					break;
				case SHUFFLE:
					color = activeColor;
					break;
				default:
					button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
					return;
			}
			button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Applies the mode to the local playlist, shuffling it on SHUFFLE, then to the service's
	 * playlist. The service list is shuffled again only when it does not hold the same items as
	 * the local one. The mode is persisted with commit, which writes synchronously. A toast
	 * appears only for a non-empty message; the options-menu paths pass null, so they show none.
	 */
	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastMessage) {
		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist psp = audioService != null ? audioService.getPlaylist() : null;
		if (psp != null) {
			psp.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				boolean same = false;
				if (playlist != null) {
					same = psp.hasSameItems(playlist);
				}
				if (!same) {
					psp.shuffle();
				}
			}
		}
		updateShuffleIndicator(shuffleMode);
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			final SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString(KEY_SHUFFLE_MODE, shuffleMode.name());
				ed.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Same pattern as getSavedShuffleMode, with OFF as the default when no mode has been stored.
	 */
	private Playlist.RepeatMode getSavedRepeatMode() {
		final SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			final String modeString = prefs.getString(KEY_REPEAT_MODE, Playlist.RepeatMode.OFF.name());
			return Playlist.RepeatMode.valueOf(modeString);
		}
		return null;
	}

	/**
	 * The stored mode wins; the chain of local playlist, then service, then OFF is used only when
	 * preferences are unavailable.
	 */
	private Playlist.RepeatMode getEffectiveRepeatMode() {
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

	/**
	 * OFF uses the plain repeat icon in the inactive tint, ONE_TRACK uses the repeat-one icon in
	 * the active tint, and ALL_TRACKS uses the plain icon in the active tint; any other value
	 * falls back to inactive and returns early.
	 */
	private void updateRepeatIndicator(final Playlist.RepeatMode repeatMode) {
		final ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
		int color;
		if (view != null) {
			switch (repeatMode) {
				case OFF:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					color = inactiveColor;
					break;
				case ONE_TRACK:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					color = activeColor;
					break;
				case ALL_TRACKS:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					view.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
					color = activeColor;
					break;
				default:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					view.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
					return;
			}
			view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Pushes the mode to the service before the local playlist, then updates the indicator and
	 * persists the constant name; a toast is shown only for a non-empty message.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			final SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString(KEY_REPEAT_MODE, repeatMode.name());
				ed.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Redraws both indicators from the effective modes; called after the service connects and
	 * after a playlist is loaded or expanded, when those modes may have changed.
	 */
	private void updateModeIndicators() {
		updateShuffleIndicator(getEffectiveShuffleMode());
		updateRepeatIndicator(getEffectiveRepeatMode());
	}

	/**
	 * Reads the activity-scoped preference file, not PREFS_NAME; with no saved index the list
	 * scrolls to position 0.
	 */
	private void restoreListPosition() {
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			int value = prefs.getInt(KEY_LIST_INDEX, 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(value);
			}
		}
	}

	/**
	 * Stores the first fully visible row. NO_POSITION, for example an empty list or no row fully
	 * on screen, is stored as 0. When a playlist exists, its playback state name and current index
	 * are stored in the same commit.
	 */
	private void saveListPosition() {
		if (layoutManager != null) {
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (listIndex == RecyclerView.NO_POSITION) {
				listIndex = 0;
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor ed = prefs.edit();
				if (ed != null) {
					ed.putInt(KEY_LIST_INDEX, listIndex);
					if (playlist != null) {
						String playerState = playlist.playbackState.name();
						ed.putString(KEY_PLAYER_STATE, playerState);
						int currentTrack = playlist.getCurrentIndex();
						ed.putInt(KEY_CURRENT_TRACK, currentTrack);
					}
					ed.commit();
				}
			}
		}
	}

	/**
	 * On connect, the binder is unwrapped to the service and the controls are refreshed. If the
	 * service already holds a non-empty playlist that is the same as the local one, the service's
	 * object is adopted and given to the adapter, so both sides share one instance. If the service
	 * has no playlist or an empty one, the local playlist is handed over instead. A list that
	 * differs is left alone.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			audioService = (AudioService) ((ServiceBinder) service).service.get();
			audioServiceBound = true;
			refreshPlayerControls();
			if (audioService != null && isPlaylistCurrent()
					&& audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
				startBlinking();
			}
			if (playlist != null && audioService != null) {
				final Playlist psp = audioService.getPlaylist();
				if (psp != null && psp.size() != 0) {
					if (playlist.isSameAs(psp)) {
						playlist = psp;
						audioService.currentIndex = 0;
						audioService.setAutoPlay(false);
						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(psp);
						}
					}
				} else {
					audioService.setPlaylist(playlist);
					audioService.currentIndex = 0;
					audioService.setAutoPlay(false);
				}
				// Auto-play and the first-track request are spent here when the playlist was
				// already loaded; otherwise refreshPlaylistView handles them after the playlist
				// arrives.
				if (autoPlayTrack >= 0) {
					playTrackAt(autoPlayTrack); // Set track list and start from this.
					autoPlayTrack = -1;
					pendingFirstTrack = false;
				} else if (pendingFirstTrack) {
					playTrackAt(0); // Set track list and start from the first.
					pendingFirstTrack = false;
				}
			}
			updateModeIndicators();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			audioServiceBound = false;
		}
	};

	/**
	 * On connect, the cache service is pointed at the shared cache file, and this screen's own
	 * cache file is merged into it; disconnecting drops the cache reference.
	 */
	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			cacheService = (AudioCacheService) ((ServiceBinder) service).service.get();
			cacheServiceBound = true;
			cacheService.setCurrentFile("audio_cache.dat");
			cacheService.mergeAndDeleteCache("Audioplayer_1593095999_ed5e237e5f_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			cacheServiceBound = false;
			cache = null;
		}
	};

	// Toggles the visibility of the current time while playback is paused.
	private BlinkController blinkController = new BlinkController(new Runnable() {
		@Override
		public void run() {
			// Each tick flips visibility: starting from false, the first tick hides the time and
			// sets the flag to true, the next shows it again, producing a blink.
			if (currentTimeView != null) {
				if (blinkVisible) {
					currentTimeView.setVisibility(View.VISIBLE);
				} else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * Polls the service position and reschedules itself on the seek bar every 1000 ms, but only
	 * while the service reports playing, so pausing or stopping ends the chain. A -1 position
	 * shows "0:00", and ProgressBar clamps the -1 progress to its minimum. If the seek bar has
	 * been cleared, as onStop does, the runnable returns without rescheduling.
	 */
	private Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(position);
						setCurrentTimeText("0:00");
					}
				} else {
					return;
				}
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressRunnable, 1000L);
				}
			}
		}
	};

	/**
	 * Moves the local cursor, then uses the adapter to check that the index maps to an item, so
	 * the adapter must exist. The playlist is handed to the service, and a play intent carrying
	 * TRACK_INDEX is started. The cached title view is dropped so the next title update looks it
	 * up again. If the service is not bound yet, the same intent is used to bind and the method
	 * returns; the controls then refresh in onServiceConnected.
	 */
	private void playTrackAt(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem audioItem = adapter != null ? (AudioItem) adapter.getItem(trackIndex) : null;
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.currentIndex = 0;
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			trackTitleView = null;
			if (!audioServiceBound) {
				serviceBindRequested = true;
				bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
				return;
			}
			refreshPlayerControls();
		}
	}

	/**
	 * Records the text in status even if the view is not found yet; status is later compared with
	 * the no_track string to decide whether a title may be overwritten, and it is saved with the
	 * instance state.
	 */
	private void setTrackTitleText(String text) {
		status = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * The view is looked up once and cached; onStop leaves this cache in place, unlike the title
	 * view and seek bar.
	 */
	private void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	private void setTotalTimeText(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	/**
	 * Looks up the seek bar if needed, then zeroes it and the current-time label.
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Ignores every broadcast unless the service is playing this screen's playlist. For
	 * STATE_CHANGED, valueOf throws if the state extra is missing or is not a PlaybackState name.
	 * Preparing clears progress, Stopped blanks the title, Playing refreshes controls, which
	 * restarts position polling, and Paused starts the blink. The adapter is then told to redraw
	 * so the rows reflect the new state.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!isPlaylistCurrent()) {
				return;
			}
			if ("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
				switch (AudioService.PlaybackState.valueOf(state)) {
					case Preparing:
						if (audioService != null) {
							setTrackTitleText(audioService.getTrackTitle());
						}
						updatePlayPauseButtons(true);
						stopBlinking();
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTimeText("0:00");
						break;
					case Stopped:
						resetSeekBar();
						updatePlayPauseButtons(false);
						stopBlinking();
						// The title is blanked only when it is not already the no_track text, so a
						// stopped screen that showed no_track keeps it.
						if (status != null && !status.equals(getString(R.string.no_track))) {
							setTrackTitleText("");
						}
						break;
					case Playing:
						refreshPlayerControls();
						updatePlayPauseButtons(true);
						stopBlinking();
						break;
					case Paused:
						updatePlayPauseButtons(false);
						startBlinking();
						break;
					default:
						break;
				}
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					int value = intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.SEEK_POSITION", 0);
					seekBar.setProgress(value);
					setCurrentTimeText(TimeFormatter.format(value));
				}
			} else if ("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText;
				nowPlayingText = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.NOW_PLAYING_TEXT");
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = getString(R.string.no_track);
				} else {
					if (audioService != null) {
						if (audioService.getPlaybackState() == AudioService.PlaybackState.Stopped &&
								status != null && !status.equals(getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					}
				}
				setTrackTitleText(nowPlayingText);
			} else if (!"com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED".equals(action)
					&& "com.ixlerel.dev6373.app802892.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					setTrackTitleText(errorMessage);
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
		}
	}

	private void startBlinking() {
		if (blinkController != null) {
			blinkController.start();
		}
	}

	/**
	 * Does nothing when the time view has not been looked up yet; otherwise it stops the blink and
	 * forces the time visible, so the blink cannot leave it hidden mid-cycle.
	 */
	private void stopBlinking() {
		if (blinkController != null && currentTimeView != null) {
			blinkController.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Exactly one of the two buttons is visible. Pause shows only when playing is true and the
	 * service is on this screen's playlist; for example, if the service plays another screen's
	 * list, play stays visible here.
	 */
	private void updatePlayPauseButtons(final boolean playing) {
		final boolean canPause = playing && isPlaylistCurrent();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (canPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (canPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Looks up the seek bar afresh on every call. When the service is on this screen's playlist,
	 * the bar is enabled, its maximum set to the duration and its progress to the position. A -1
	 * position or duration shows "0:00", and polling starts if playback is running. Otherwise
	 * every control returns to the idle state with the no_track title, blinking stops and the list
	 * redraws.
	 */
	private void refreshPlayerControls() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlaylistCurrent()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// The title is replaced only when no view is cached, no status has been set,
					// or it shows no_track, so an error or now-playing text already on screen
					// survives.
					if (trackTitleView == null || status == null || status.equals(getString(R.string.no_track))) {
						setTrackTitleText(audioService.getTrackTitle());
					}
					String text = "0:00";
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText(text);
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormatter.format(duration));
					} else {
						setTotalTimeText(text);
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener replaces the previous one on each refresh. Programmatic
				// setProgress calls arrive with fromUser false, so polling updates never seek.
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
												  final int progress, boolean fromUser) {
						if (fromUser && audioService != null) {
							if (isPlaylistCurrent()) {
								// A user drag seeks only when the service is on this playlist, but
								// the time label follows the thumb either way.
								audioService.seekTo(progress);
							}
							setCurrentTimeText(TimeFormatter.format(progress));
						}
					}
				});
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayPauseButtons(false);
				setCurrentTimeText("0:00");
				setTotalTimeText("0:00");
				setTrackTitleText(getString(R.string.no_track));
				stopBlinking();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Request codes are the SET_* ids, so each grant maps to the matching RingtoneManager type and
	 * applies it to the track stored in pendingTrackIndex before the request. The pending pair is
	 * cleared for every request code, including those passed to the base class.
	 */
	@Override
	public void onRequestPermissionsResult(
			int requestCode, String[] permissions, int[] grantResults
	) {
		switch (requestCode) {
			case SET_RINGTONE_ID:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case SET_NOTIFICATION_SOUND_ID:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case SET_ALARM_SOUND_ID:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		pendingRequestCode = -1;
		pendingTrackIndex = -1;
	}

	/**
	 * Maps the track path to its cache location through the cache service and checks that the file
	 * exists on disk; false without a cache service or for a null or empty path.
	 */
	private boolean isCachedFileAvailable(String filePath) {
		return cacheService != null && filePath != null && filePath.length() > 0
				&& new File(cacheService.getCachedFilePath(filePath)).exists();
	}

	/**
	 * Background pass that brings the cache service's per-track flags and states in line with the
	 * playlist and the current playback. The activity field must be set before execute, because
	 * doInBackground reads it. The Boolean result reports whether anything changed; onPostExecute
	 * then redraws the list.
	 */
	final class CacheSyncTask extends AsyncTask {
		Audioplayer_1593095999_ed5e237e5f activity;

		@Override
		protected final Object doInBackground(Object[] objects) {
			Playlist currentPlaylist = activity.playlist;
			boolean isUpdateRequired = false;
			if (currentPlaylist != null && activity.cacheService != null) {
				boolean isCacheEnabled = CacheSettings.isCacheEnabled();
				boolean isAutoDownloadEnabled = CacheSettings.isAutoDownloadEnabled();
				if (activity.audioService != null) {
					boolean isSamePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					// For a foreign playlist an empty item stands in for the current one, so no
					// row matches as current.
					AudioItem currentItem = isSamePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
					int playlistSize = activity.playlist.size();
					for (int i = 0; i < playlistSize && !isCancelled(); i++) {
						AudioItem audioItem = activity.playlist.getItem(i);
						if (audioItem != null) {
							String filePath = audioItem.url;
							boolean isCurrentItem = audioItem.isSameAs(currentItem);
							if (activity.cacheService.hasItem(filePath)) {
								CacheItem cacheItem = activity.cacheService.getCacheItem(filePath);
								// A flagged entry is unflagged when caching is off or its file is
								// gone. An unflagged DOWNLOADED entry is flagged when its file is
								// present and otherwise reset to NONE. Example: a downloaded file
								// deleted from storage, with caching on, makes the entry go from
								// DOWNLOADED to NONE.
								if (cacheItem.flagged) {
									if (!(isCacheEnabled && activity.isCachedFileAvailable(cacheItem.filePath))) {
										activity.cacheService.setItemFlag(filePath, false);
										isUpdateRequired = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									if (isCacheEnabled && activity.isCachedFileAvailable(cacheItem.filePath)) {
										activity.cacheService.setItemFlag(filePath, true);
									} else {
										activity.cacheService.setItemState(filePath, CacheItem.CacheState.NONE);
									}
									isUpdateRequired = true;
								}
								// With auto-download on, QUEUED items that are downloadable and
								// not streams are requested. A PLAYING or STREAMING entry that is
								// no longer the service's current item is marked STOPPED.
								CacheItem.CacheState cacheState = cacheItem.state;
								if (isAutoDownloadEnabled && cacheState == CacheItem.CacheState.QUEUED) {
									if (audioItem.isDownloadable() && !audioItem.trackType.isStream()) {
										activity.cacheService.requestDownload(audioItem.url);
									}
								} else if ((cacheState == CacheItem.CacheState.PLAYING ||
										cacheState == CacheItem.CacheState.STREAMING) &&
										(!isSamePlaylist || !isCurrentItem)) {
									activity.cacheService.setItemState(filePath, CacheItem.CacheState.STOPPED);
									isUpdateRequired = true;
								}
							}
							// The current item's state follows the service: STREAMING or PLAYING
							// while it plays, PAUSED when paused. In any other state the loop
							// moves on without marking an update.
							if (isSamePlaylist && isCurrentItem) {
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming()) {
										activity.cacheService.setItemState(filePath, CacheItem.CacheState.STREAMING);
									} else {
										activity.cacheService.setItemState(filePath, CacheItem.CacheState.PLAYING);
									}
								} else {
									if (!activity.audioService.isPaused()) {
										continue;
									}
									activity.cacheService.setItemState(filePath, CacheItem.CacheState.PAUSED);
								}
								isUpdateRequired = true;
							}
						}
					}
				} else {
					int playlistSize = activity.playlist.size();
					for (int i = 0; i < playlistSize && !isCancelled(); i++) {
						AudioItem audioItem = activity.playlist.getItem(i);
						if (audioItem != null) {
							String filePath = audioItem.url;
							if (activity.cacheService.hasItem(filePath)) {
								CacheItem cacheItem = activity.cacheService.getCacheItem(filePath);
								if (cacheItem.flagged) {
									if (isCacheEnabled && activity.isCachedFileAvailable(cacheItem.filePath)) {
										continue;
									}
									activity.cacheService.setItemFlag(filePath, false);
								} else {
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
										continue;
									}
									if (isCacheEnabled && activity.isCachedFileAvailable(cacheItem.filePath)) {
										activity.cacheService.setItemFlag(filePath, true);
									} else {
										activity.cacheService.setItemState(filePath, CacheItem.CacheState.NONE);
									}
								}
								isUpdateRequired = true;
							}
						}
					}
				}
			}
			return isUpdateRequired;
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Object result) {
			Boolean isUpdate = (Boolean) result;
			if (!isCancelled() && isUpdate && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * With station info, the station name goes below the track title after a blank line, for
	 * example "Song", a line separator twice, then "Station". The online status, listeners, peak,
	 * maximum and bitrate lines are joined with the platform line separator. Without it, only the
	 * title is used and the station text is empty. Artist, album and year are always cleared, and
	 * the description comes from the item.
	 */
	private void fillTrackInfo(AudioItem item, ShoutcastInfo shoutcastInfo) {
		if (shoutcastInfo != null && shoutcastInfo != ShoutcastInfo.empty()) {
			String NL = System.getProperty("line.separator");
			if (shoutcastInfo.getName().length() > 0) {
				trackInfoTitle = item.title + NL + NL + shoutcastInfo.getName();
			} else {
				trackInfoTitle = item.title;
			}
			String strOnlineStatus = shoutcastInfo.onlineFlag != 0 ?
					getString(R.string.metadata_status_online) :
					getString(R.string.metadata_status_offline);
			String listeners = getString(R.string.metadata_current_listeners,
					Integer.valueOf(shoutcastInfo.currentListeners), Integer.valueOf(shoutcastInfo.uniqueListeners));
			String peakListeners = getString(R.string.metadata_peak_listeners,
					Integer.valueOf(shoutcastInfo.peakListeners));
			String maxListeners = getString(R.string.metadata_max_listeners,
					Integer.valueOf(shoutcastInfo.maxListeners));
			String bitrate = getString(R.string.metadata_bitrate,
					Integer.valueOf(shoutcastInfo.bitrate));
			trackInfoShoutcast =
					strOnlineStatus + NL +
							listeners + NL +
							peakListeners + NL +
							maxListeners + NL +
							bitrate;
		} else {
			trackInfoTitle = item.title;
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
	}

	/**
	 * Clears the pending task and item first, so a later save no longer records a fetch in
	 * progress. The dialog work is posted through uiHandler, created on the main thread with the
	 * activity: it removes the progress dialog, fills the fields, resets the scroll and shows the
	 * info dialog.
	 */
	private void showTrackInfo(final AudioItem item, final ShoutcastInfo shoutcastInfo) {
		trackInfoTask = null;
		trackInfoItem = null;
		if (uiHandler != null) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(GETTING_TRACK_INFO);
					fillTrackInfo(item, shoutcastInfo);
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(TRACK_INFO_DIALOG);
					isNewBadHtml(item.url);
				}
			});
		}
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		if (trackInfoItem != null) {
			state.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		state.putString("LastBad7Html", lastBadHtml);
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);

		state.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		state.putBoolean("NeedRefreshAction", needRefreshAction);
		state.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		state.putString("StatusText", status);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
	}

	/**
	 * Negative indexes, such as an unresolved adapter position, are ignored.
	 */
	@Override
	public final void onItemSelected(int index) {
		if (index < 0) {
			return;
		}
		playTrackAt(index);
		sendAnalyticsEvent();
		getActivityTitleForAnalytics();
	}

	@Override
	public void onClick(View v) {
		int id;
		if (v != null) {
			id = v.getId();
		} else {
			return;
		}
		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.currentIndex = 0;
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				int currentIndex = playlist != null ? playlist.getCurrentIndex() : 0;
				intent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", currentIndex);
				intent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
				startService(intent);
				sendAnalyticsEvent();
				getActivityTitleForAnalytics();
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(intent);
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
		} else if (id == R.id.prev) {
			if (isPlaylistCurrent()) {
				Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(intent);
			} else {
				if (playlist != null) {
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
			if (isPlaylistCurrent()) {
				Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(intent);
			} else {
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
			Playlist.ShuffleMode shuffleMode = getEffectiveShuffleMode();
			if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
				setShuffleMode(
						Playlist.ShuffleMode.SHUFFLE,
						getString(R.string.audio_shuffle_is_on)
				);
			} else {
				setShuffleMode(
						Playlist.ShuffleMode.SEQUENTIAL,
						getString(R.string.audio_shuffle_is_off)
				);
			}
		} else if (id == R.id.indicator_repeat) {
			Playlist.RepeatMode repeatMode = getEffectiveRepeatMode();
			switch (repeatMode) {
				case OFF:
					setRepeatMode(
							Playlist.RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song)
					);
					break;
				case ONE_TRACK:
					setRepeatMode(
							Playlist.RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs)
					);
					break;
				case ALL_TRACKS:
					setRepeatMode(
							Playlist.RepeatMode.OFF,
							getString(R.string.repeat_is_off)
					);
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected void onToolbarSwatchReady(int toolbarColor, int textColor) {
		if (toolbarColor != -1) {
			this.toolbarColor = toolbarColor;
			LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
			if (controls != null) {
				controls.setBackgroundColor(this.toolbarColor);
			}
		}
		applyThemeColors(textColor);
	}

	/**
	 * With textColor -1, the active color comes from the toolbar theme's primary color; otherwise
	 * it is textColor itself. The inactive color is the theme's contrast color against the active
	 * one, or equal to the active color when no toolbar theme attribute resolves. Transport icons
	 * and time labels take the active tint; shuffle and repeat start with the inactive one.
	 */
	private void applyThemeColors(int textColor) {
		if (textColor == -1) {
			int toolbarThemeAttr = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
			if (toolbarThemeAttr != 0) {
				activeColor = ThemeUtils.getPrimaryColor(ThemeUtils.getStyle(this, toolbarThemeAttr));
			}
		} else {
			activeColor = textColor;
		}
		inactiveColor = activeColor;
		int toolbarThemeAttr = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
		if (toolbarThemeAttr != 0) {
			inactiveColor = ThemeUtils.getContrastColor(ThemeUtils.getStyle(this, toolbarThemeAttr), activeColor);
		}
		ImageView play = (ImageView) findViewById(R.id.play);
		if (play != null) {
			play.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pause = (ImageView) findViewById(R.id.pause);
		if (pause != null) {
			pause.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}
		TextView title = (TextView) findViewById(R.id.track_title);
		if (title != null) {
			title.setTextColor(activeColor);
		}
		TextView time = (TextView) findViewById(R.id.time_current);
		if (time != null) {
			time.setTextColor(activeColor);
		}
		ImageView prev = (ImageView) findViewById(R.id.prev);
		if (prev != null) {
			prev.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView next = (ImageView) findViewById(R.id.next);
		if (next != null) {
			next.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView shuf = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuf != null) {
			shuf.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView rept = (ImageView) findViewById(R.id.indicator_repeat);
		if (rept != null) {
			rept.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		}
		TextView totalTime = (TextView) findViewById(R.id.time_total);
		if (totalTime != null) {
			totalTime.setTextColor(activeColor);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int track = item.getItemId();
		if (track == -1) {
			return super.onContextItemSelected(item);
		}
		AudioItem audioItem;
		switch (item.getGroupId()) {
			case SET_RINGTONE_ID:
				if (ringtoneEnabled) {
					if (canWriteSettings()) {
						startRingtoneRequest(SET_RINGTONE_ID, track);
					} else {
						requestWriteSettingPermission(SET_RINGTONE_ID, track);
					}
				}
				break;
			case SET_NOTIFICATION_SOUND_ID:
				if (notificationSoundEnabled) {
					if (canWriteSettings()) {
						startRingtoneRequest(SET_NOTIFICATION_SOUND_ID, track);
					} else {
						requestWriteSettingPermission(SET_NOTIFICATION_SOUND_ID, track);
					}
				}
				break;
			case SET_ALARM_SOUND_ID:
				if (alarmSoundEnabled) {
					if (canWriteSettings()) {
						startRingtoneRequest(SET_ALARM_SOUND_ID, track);
					} else {
						requestWriteSettingPermission(SET_ALARM_SOUND_ID, track);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					audioItem = playlist.getItem(track);
					if (audioItem != null) {
						trackInfoItem = audioItem;
						// Only records the item and shows the progress dialog; the actual fetch
						// starts in onPrepareDialog for GETTING_TRACK_INFO.
						showDialog(GETTING_TRACK_INFO);
					}
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						audioItem = playlist.getItem(track);
						if (audioItem != null) {
							String text = buildNowPlayingText(audioItem);
							if (text.length() == 0) {
								text = getString(R.string.listening_to, AppLabel.getLabel(this, appLabelIndex));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							int messageResId = R.string.error_could_not_get_selected_item;
							Toast.makeText(this, messageResId, Toast.LENGTH_LONG).show();
						}
					} else {
						int messageResId = R.string.error_no_playlist;
						Toast.makeText(this, messageResId, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					audioItem = playlist.getItem(track);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.trackType.isStream()) {
						// Separate request codes from RequestCodes.next keep the play
						// PendingIntent and the load PendingIntent distinct, since Android treats
						// PendingIntents that differ only in extras as the same one.
						int watcherRequestCode = RequestCodes.next();
						Playlist currentPlaylist = playlist;
						String trackTitle = audioItem.title;
						Intent intent = new Intent(
								"com.ixlerel.dev6373.app802892.audio.action.PLAY",
								null,
								this,
								AudioService.class
						);
						intent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", track);
						intent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
						if (currentPlaylist != null) {
							intent.putExtra(
									"com.ixlerel.dev6373.app802892.extra.PLAYLIST_ID", currentPlaylist.id
							);
						}
						intent.putExtra(
								"com.ixlerel.dev6373.app802892.extra.PLAYLIST_MANAGER_PREFIX",
								Audioplayer_1593095999_ed5e237e5f_PlaylistManager.getActionPrefix()
						);
						if (trackTitle != null && !trackTitle.isEmpty()) {
							intent.putExtra("com.ixlerel.dev6373.app802892.extra.TITLE", trackTitle);
						}
						// The play intent carries a PendingIntent for reloading this playlist from
						// its JSON file, together with the manager's action prefix and the
						// playlist id.
						Intent loadIntent = Audioplayer_1593095999_ed5e237e5f_PlaylistManager.createLoadIntent(
								this, "Audioplayer_1593095999_ed5e237e5f_playlist.json"
						);
						intent.putExtra(
								"com.ixlerel.dev6373.app802892.extra.PLAYLIST_LOAD_INTENT",
								PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0)
						);
						PendingIntent pendingIntent =
								PendingIntent.getService(
										this,
										watcherRequestCode,
										intent,
										0
								);
						if (pendingIntent != null) {
							if (cacheService != null) {
								// With the cache service bound, the download is handed over
								// directly along with the play PendingIntent; otherwise a DOWNLOAD
								// intent with AUTOPLAY true and the same PendingIntent is sent to
								// start the service.
								cacheService.download(
										audioItem.url,
										false,
										true,
										pendingIntent
								);
							} else {
								Intent cacheIntent = new Intent(
										"com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(),
										AudioCacheService.class
								);
								cacheIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", audioItem.url);
								cacheIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", true);
								cacheIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY_INTENT", pendingIntent);
								startService(cacheIntent);
							}
							sendAnalyticsEvent();
							getActivityTitleForAnalytics();
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					audioItem = playlist.getItem(track);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.trackType.isStream()) {
						// Downloads without auto-play; the unbound case goes through an intent,
						// the bound case through a direct call.
						if (cacheService == null) {
							Intent intent = new Intent(
									"com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class
							);
							intent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", audioItem.url);
							intent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", false);
							startService(intent);
						} else {
							cacheService.requestDownload(audioItem.url);
						}
					}
				}
				break;
			case 13:
				if (playlist != null && cacheService != null) {
					audioItem = playlist.getItem(track);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.url);
					}
				}
				break;
			case 14:
			case 15:
				playTrackAt(track);
				sendAnalyticsEvent();
				getActivityTitleForAnalytics();
				break;
			case 16:
				// Pause acts only when the service is on this playlist and the track is
				// selectable; otherwise the selection is consumed without effect.
				if (audioService != null && playlist != null
						&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isSelectable(track)) {
					audioService.currentIndex = 0;
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case 17:
				if (audioService != null && playlist != null
						&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isSelectable(track)) {
					audioService.currentIndex = 0;
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case 18:
				// On the current playlist, playback seeks to 0 and the cached size for that track
				// is reset; on another playlist only the cached size is reset, which needs the
				// cache service. The list redraws only when something changed.
				if (audioService != null && playlist != null) {
					boolean update = false;
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isSelectable(track)) {
						audioService.currentIndex = 0;
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setItemSize(playlist.getItemUri(track), 0);
						}
						update = true;
					} else if (cacheService != null) {
						cacheService.setItemSize(playlist.getItemUri(track), 0);
						update = true;
					}
					if (update) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					audioItem = playlist.getItem(track);
					if (audioItem != null) {
						if (cacheService == null) {
							Intent intent = new Intent(
									"com.ixlerel.dev6373.app802892.AudioCache.action.DELETE",
									null,
									getApplicationContext(),
									AudioCacheService.class
							);
							intent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", audioItem.url);
							startService(intent);
						} else {
							cacheService.deleteCache(audioItem.url);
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
	 * Derives the event name from type; with "Audio" the result is "audio_event".
	 */
	private static String sendAnalyticsEvent() {
		return type.toLowerCase() + "_event";
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return type;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1593095999_ed5e237e5f_activity_title);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Shows a confirmation alert with the given text. Callers receive the chosen button through
	 * okListener, switching on BUTTON_POSITIVE versus anything else, and dismissal through
	 * cancelListener.
	 */
	private void showConfirmDialog(String text,
							final DialogInterface.OnClickListener okListener,
							final DialogInterface.OnCancelListener cancelListener) {
		new AlertDialog.Builder(this).b(text).a(okListener).b(okListener).a(cancelListener).c().show();
	}

	/**
	 * Records the pending pair first, so the rationale dialog and the permission callback know
	 * which tone and track to apply. Without storage permission, either a rationale dialog asks
	 * first, and a positive answer requests permission with pendingRequestCode, or the permission
	 * is requested straight away with id. With permission already granted, the tone is set
	 * immediately and the pair cleared.
	 */
	private void startRingtoneRequest(int id, int track) {
		pendingRequestCode = id;
		pendingTrackIndex = track;
		boolean canWriteExternalStorage = ContextCompat.checkSelfPermission(
				this, Manifest.permission.WRITE_EXTERNAL_STORAGE
		) == PackageManager.PERMISSION_GRANTED;
		if (!canWriteExternalStorage) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(
					this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(
						getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int button) {
								switch (button) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(
												Audioplayer_1593095999_ed5e237e5f.this,
												new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
												pendingRequestCode
										);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
									default:
										pendingRequestCode = -1;
										pendingTrackIndex = -1;
										break;
								}
							}
						},
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialogInterface) {
								pendingRequestCode = -1;
								pendingTrackIndex = -1;
							}
						}
				);
			} else {
				ActivityCompat.requestPermissions(
						this,
						new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
						id
				);
			}
		} else {
			switch (id) {
				case SET_RINGTONE_ID:
					setAsSound(track, RingtoneManager.TYPE_RINGTONE);
					break;
				case SET_NOTIFICATION_SOUND_ID:
					setAsSound(track, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case SET_ALARM_SOUND_ID:
					setAsSound(track, RingtoneManager.TYPE_ALARM);
					break;
				default:
					break;
			}
			pendingRequestCode = -1;
			pendingTrackIndex = -1;
		}
	}

	/**
	 * Stores the pending pair, then asks the user to open the system write-settings screen for
	 * this package; the answer comes back in onActivityResult under REQUEST_ACCESS_WRITE_SETTINGS,
	 * and declining or cancelling clears the pair.
	 */
	private void requestWriteSettingPermission(int requestCode, int trackIndex) {
		pendingRequestCode = requestCode;
		pendingTrackIndex = trackIndex;
		showConfirmDialog(
				getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int button) {
						switch (button) {
							case DialogInterface.BUTTON_POSITIVE:
								Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								intent.setData(Uri.parse("package:com.ixlerel.dev6373.app802892"));
								startActivityForResult(intent, REQUEST_ACCESS_WRITE_SETTINGS);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingRequestCode = -1;
								pendingTrackIndex = -1;
								break;
						}
					}
				},
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						pendingRequestCode = -1;
						pendingTrackIndex = -1;
					}
				}
		);
	}

	@Override
	public void onActivityResult(int requestCode, final int resultCode, Intent intent) {
		if (requestCode == REQUEST_ACCESS_WRITE_SETTINGS) {
			boolean systemCanWrite = canWriteSettings();
			if (systemCanWrite) {
				if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
					startRingtoneRequest(pendingRequestCode, pendingTrackIndex);
				}
			} else {
				pendingRequestCode = -1;
				pendingTrackIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Refuses with a toast when external storage is not mounted, the index is invalid, the track
	 * is a live stream, or a ringtone is requested on a device without telephony. Otherwise it
	 * starts SetRingtoneService with the item, the playlist folder and the RingtoneManager type.
	 */
	private void setAsSound(int index, int type) {
		if (!isExternalStorageMounted()) {
			Toast.makeText(this, getString(
					R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
			return;
		}
		AudioItem audioItem = null;
		if (playlist != null) {
			if (playlist.isValidIndex(index)) {
				audioItem = playlist.getItem(index);
			}
			if (audioItem != null) {
				if (audioItem.trackType.isStream()) {
					Toast.makeText(this, getString(
							R.string.unable_to_set_live_stream,
							getRingtoneTypeName(type)),
							Toast.LENGTH_LONG).show();
					return;
				}
				if (!isPhoneCapable() && type == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					return;
				}
				Intent intent = new Intent(this, SetRingtoneService.class);
				intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_ITEM", audioItem);
				intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
				intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_TYPE", type);
				startService(intent);
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A missing TelephonyManager counts as phone-capable; only PHONE_TYPE_NONE reports false.
	 */
	private boolean isPhoneCapable() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		boolean hasPhone = telephonyManager == null ||
				telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return hasPhone;
	}

	/**
	 * Accepts only the three RingtoneManager types used in this class; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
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

	/**
	 * Only MEDIA_MOUNTED counts; a read-only mount reports false.
	 */
	private static boolean isExternalStorageMounted() {
		boolean mExternalStorageAvailable = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageAvailable = true;
		} else {
			mExternalStorageAvailable = false;
		}
		return mExternalStorageAvailable;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case TRACK_INFO_DIALOG:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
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
			case GETTING_TRACK_INFO:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							trackInfoItem = null;
							removeDialog(GETTING_TRACK_INFO);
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

	// returns true if the given value differs from the last recorded bad one
	private boolean isNewBadHtml(String html) {
		return html != null && !html.equals(lastBadHtml);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
							: getString(R.string.track_has_no_title));
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						// The scroll is posted so it runs after the new description text is laid
						// out; scrolling earlier could clamp to the old, shorter content.
						final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							sv.post(new Runnable() {
								@Override
								public void run() {
									sv.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == GETTING_TRACK_INFO) {
			final AudioItem item = trackInfoItem;
			if (item != null) {
				// Streams whose URL differs from lastBadHtml get a station info fetch; otherwise
				// the dialog opens straight away with empty station info.
				if (item.trackType.isStream()) {
					if (isNewBadHtml(item.url)) {
						trackInfoItem = item;
						StreamInfoCallback streamInfoCallback = new StreamInfoCallback() {
							@Override
							public void onShoutcastInfoReady(ShoutcastInfo shoutcastInfo) {
								showTrackInfo(item, shoutcastInfo);
							}
						};
						StreamInfoTask streamInfoTask = new StreamInfoTask(streamInfoCallback);
						trackInfoTask = streamInfoTask;
						streamInfoTask.execute(new String[]{item.url});
						return;
					}
					showTrackInfo(item, ShoutcastInfo.empty());
					return;
				}
				trackInfoItem = item;
				TrackInfoCallback trackInfoCallback = new TrackInfoCallback() {
					@Override
					public void onTrackInfoReady(final String title, final String album,
												 final String artist, final String year) {
						trackInfoTask = null;
						trackInfoItem = null;
						if (uiHandler != null) {
							uiHandler.post(new Runnable() {
								@Override
								public void run() {
									removeDialog(GETTING_TRACK_INFO);
									fillTrackInfo(item, null);
									if (title != null && title.length() > 0) {
										trackInfoTitle = title;
									}
									trackInfoAlbum = album != null ? album : "";
									trackInfoArtist = artist != null ? artist : "";
									trackInfoYear = year != null ? year : "";
									trackInfoScrollY = 0;
									showingTrackInfo = true;
									showDialog(TRACK_INFO_DIALOG);
								}
							});
						}
					}
				};
				if (item.isAsset()) {
					AssetInfoTask task = new AssetInfoTask(trackInfoCallback);
					trackInfoTask = task;
					try {
						String url = item.url;
						String folder = playlist != null ? playlist.folder : null;
						// The asset path is prefixed with the playlist folder when one is set:
						// folder "audio" and url "a.mp3" give "audio/a.mp3"; a null or empty
						// folder leaves the url alone.
						String path = folder != null && !"".equals(folder) ? folder + "/" + url : url;
						task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
						return;
					} catch (IOException e) {
						e.printStackTrace();
						trackInfoTask = null;
						trackInfoItem = null;
						if (uiHandler != null) {
							uiHandler.post(new Runnable() {
								@Override
								public void run() {
									removeDialog(GETTING_TRACK_INFO);
									fillTrackInfo(item, null);
									trackInfoScrollY = 0;
									showingTrackInfo = true;
									showDialog(TRACK_INFO_DIALOG);
								}
							});
						}
						return;
					}
				}
				FileTrackInfoTask task = new FileTrackInfoTask(trackInfoCallback);
				trackInfoTask = task;
				task.execute(new String[]{item.url});
				return;
			}
			// With no stored item there is nothing to fetch, so the progress dialog is just
			// removed.
			if (uiHandler != null) {
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						removeDialog(GETTING_TRACK_INFO);
					}
				});
			}
		}
	}

	/**
	 * Hands newPlaylist to the service while keeping the service's current track position. If the
	 * service's list matches neither the local playlist nor newPlaylist, nothing is handed over.
	 * The index is taken from the service's list when its item there equals the service's current
	 * item; otherwise the current item is searched in newPlaylist, first by item and then by URL.
	 * Example: the current track moved from index 2 to 5, so index 5 is set. The playback state is
	 * copied across as well.
	 */
	private void setCurrentPlaylistFrom(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.validate();
				if (!servicePlaylist.matches((Object) playlist)) {
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOfItem(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUrl(currentItem.url);
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.playbackState = audioService.getPlaybackState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.currentIndex = 0;
		}
	}

	/**
	 * LOADED adopts the manager's playlist with the effective modes, syncs it into the service,
	 * refreshes the list and indicators, saves it back, refreshes the controls and resumes
	 * blinking when paused. NOT_LOADED falls back to expanding from resources. EXPANDED does the
	 * same adoption without saving, then stops progress. An ERROR carrying ERROR_EXPANDING stops
	 * progress; SAVED needs no action.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_ed5e237e5f.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				boolean update = true;
				// Because && binds tighter than ||, update is false when there is no service, or
				// when the service holds a different non-null playlist; a service with no playlist
				// still gets the new one.
				if (audioService == null || audioService.getPlaylist() != null
						&& !audioService.getPlaylist().isSameAs(playlist)) {
					update = false;
				}
				Playlist.RepeatMode repeatMode = getEffectiveRepeatMode();
				Playlist.ShuffleMode shuffleMode = getEffectiveShuffleMode();
				Playlist loadedPlaylist = Audioplayer_1593095999_ed5e237e5f_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					setCurrentPlaylistFrom(playlist);
					refreshPlaylistView();
					updateModeIndicators();
					savePlaylistToService();
					if (update) {
						audioService.setPlaylist(playlist);
						audioService.currentIndex = 0;
					}
					refreshPlayerControls();
					if (audioService != null && isPlaylistCurrent()
							&& audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
						startBlinking();
					}
				}
			} else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_ed5e237e5f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				requestPlaylistExpand();
			} else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_ed5e237e5f.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean update = true;
				if (audioService == null || audioService.getPlaylist() != null
						&& !audioService.getPlaylist().isSameAs(playlist)) {
					update = false;
				}
				Playlist.RepeatMode repeatMode = getEffectiveRepeatMode();
				Playlist.ShuffleMode shuffleMode = getEffectiveShuffleMode();
				Playlist expandedPlaylist = Audioplayer_1593095999_ed5e237e5f_PlaylistManager.getCurrentPlaylist();
				if (expandedPlaylist != null) {
					playlist = expandedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					setCurrentPlaylistFrom(playlist);
					refreshPlaylistView();
					updateModeIndicators();
					if (update) {
						audioService.setPlaylist(playlist);
						audioService.currentIndex = 0;
					}
				}
				stopProgressUpdates();
			} else if (!"com.ixlerel.dev6373.app802892.Audioplayer_1593095999_ed5e237e5f.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_ed5e237e5f.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusName = intent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					// valueOf throws if the status extra is not a PlaylistStatus name.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusName);
					switch (playlistStatus) {
						case ERROR_EXPANDING:
							stopProgressUpdates();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * One Toast is created lazily and reused, so each call changes its text and shows it again.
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
	 * Builds "Title (Artist, Album, Year)", leaving out empty parts: artist "Band" and album "LP"
	 * give "Song (Band, LP)", and a title alone gives "Song". Items playing now get their URL
	 * appended after a space. With no title, the URL alone is used. The result is always wrapped
	 * in the listening_to string.
	 */
	private String buildNowPlayingText(final AudioItem item) {
		String text = "";
		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				String name = item.artist;
				String album = item.album;
				String year = item.year;
				boolean isArtist = name != null && name.length() > 0;
				boolean isAlbum = album != null && album.length() > 0;
				boolean isYear = year != null && year.length() > 0;
				if (isArtist || isAlbum || isYear) {
					text = title + " (";
					if (isArtist) {
						text += name;
						if (isAlbum) {
							text += ", " + album;
						}
						if (isYear) {
							text += ", " + year;
						}
					} else {
						if (isAlbum) {
							text += album;
							if (isYear) {
								text += ", " + year;
							}
						} else if (isYear) {
							text += year;
						}
					}
					text += ")";
				} else {
					text = title;
				}
				if (item.isPlayingNow()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += item.url;
				}
			} else {
				String url = item.url;
				if (url != null && url.length() > 0) {
					text = item.url;
				}
			}
		}
		text = getString(R.string.listening_to, text);
		return text;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		ContentAdHelper.attach(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int track) {
		if (playlist != null && playlist.isValidIndex(track)) {
			AudioItem audioItem = playlist.getItem(track);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.title);
				menu.add(6, track, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && isPhoneCapable()) {
				menu.add(SET_RINGTONE_ID, track, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) {
				menu.add(SET_NOTIFICATION_SOUND_ID, track, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
				menu.add(SET_ALARM_SOUND_ID, track, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, track, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Audioplayer_1593095999_ed5e237e5f_activity_title);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// -1 equals View.NO_ID, so the inflated root keeps the id from its own layout.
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
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}
		ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		// The recycler view is required here; its absence from the layout would throw on this
		// call.
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		boolean restoringTrackInfo;
		if (bundle != null) {
			restoringTrackInfo = bundle.getBoolean("ShowingTrackInfo");
			showingTrackInfo = restoringTrackInfo;
			lastBadHtml = bundle.getString("LastBad7Html");
			trackInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				// A fetch that was in progress when state was saved counts as restoring track
				// info, which changes the load age requested below.
				restoringTrackInfo = true;
			}
			trackInfoTitle = bundle.getString("TrackInfoTitle");
			trackInfoAlbum = bundle.getString("TrackInfoAlbum");
			trackInfoArtist = bundle.getString("TrackInfoArtist");
			trackInfoYear = bundle.getString("TrackInfoYear");
			trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
			trackInfoDescription = bundle.getString("TrackInfoDescription");
			trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
			status = bundle.getString("StatusText");
			if (status != null) {
				setTrackTitleText(status);
			}
			startProgressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = bundle.getBoolean("NeedRefreshAction");
			playlistIsExpandable = bundle.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}
		Intent intent = getIntent();
		if (intent != null && bundle == null) {
			// -1 means no track should auto-play. A non-negative value is consumed once, by
			// onServiceConnected or refreshPlaylistView.
			// A recreated screen does not start it again.
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		pendingFirstTrack = false;
		if (!Audioplayer_1593095999_ed5e237e5f_PlaylistManager.isStarted(this)) {
			playlistIsExpandable = Playlist.isExpandable(this,
					R.array.Audioplayer_1593095999_ed5e237e5f_track_types,
					R.array.Audioplayer_1593095999_ed5e237e5f_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				// 86400000 ms is 24 hours, the allowed age of the saved playlist; 0 is passed
				// while the track info dialog is being restored.
				requestPlaylistLoad(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
			} else {
				Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
				playlistExpander.id = "Audioplayer_1593095999_ed5e237e5f/playlist_65";
				Playlist.PlaylistExpander resourceExpander = playlistExpander.fromResources(this,
						R.array.Audioplayer_1593095999_ed5e237e5f_track_files,
						R.array.Audioplayer_1593095999_ed5e237e5f_track_titles,
						R.array.Audioplayer_1593095999_ed5e237e5f_track_descriptions,
						R.array.Audioplayer_1593095999_ed5e237e5f_track_types);
				resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
				resourceExpander.shuffleMode = getEffectiveShuffleMode();
				resourceExpander.repeatMode = getEffectiveRepeatMode();
				resourceExpander.ownerName = getClass().getName();
				playlist = resourceExpander.build();
				refreshPlaylistView();
			}
		} else {
			if (bundle == null) {
				// On a fresh start both flags take the same computed value; after recreation the
				// restored values are kept.
				needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this,
						R.array.Audioplayer_1593095999_ed5e237e5f_track_types,
						R.array.Audioplayer_1593095999_ed5e237e5f_track_files);
			}
			if (Audioplayer_1593095999_ed5e237e5f_PlaylistManager.isBusy(this)) {
				startProgressUpdates();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ContentAdHelper.attach(this, (LinearLayout) findViewById(R.id.contentAdLayout));
		Display defaultDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (defaultDisplay != null) {
			displayRotation = defaultDisplay.getRotation();
		}
		applyThemeColors(-1);
	}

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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			case R.id.refresh:
				saveListPosition();
				requestPlaylistExpand();
				sendAnalyticsEvent();
				getActivityTitleForAnalytics();
				handled = true;
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			case R.id.share: {
				String text = "";
				if (audioService != null && audioService.hasTrack()) {
					String trackTitle = audioService.getTrackTitle();
					if (trackTitle != null && trackTitle.length() > 0
							&& !trackTitle.equals(getString(R.string.no_track))) {
						text = getString(R.string.listening_to, trackTitle);
					}
					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null && currentItem.isPlayingNow()) {
						if (text.length() > 0) {
							text = text + " ";
						}
						text = text + currentItem.url;
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					text = buildNowPlayingText(playlist.getCurrentItem());
				}
				String shareText = text.length() == 0
						? getString(R.string.listening_to, AppLabel.getLabel(this, appLabelIndex)) : text;
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				startActivity(shareIntent);
				handled = true;
				break;
			}
			case R.id.shuffle_mode_off:
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				handled = false;
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				handled = false;
				break;
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				handled = true;
				break;
			default:
				handled = false;
				break;
		}
		// Anything not handled here is passed to the base class.
		return handled || super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		saveListPosition();
		retainingConfiguration = false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu subMenu = shuffleItem.getSubMenu();
			if (subMenu != null) {
				MenuItem checkedItem = subMenu.findItem(getEffectiveShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
						? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu subMenu = repeatItem.getSubMenu();
			if (subMenu != null) {
				Playlist.RepeatMode repeatMode = getEffectiveRepeatMode();
				int checkedId = R.id.repeat_mode_off;
				switch (repeatMode) {
					case ONE_TRACK:
						checkedId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						checkedId = R.id.repeat_mode_all;
						break;
					default:
						break;
				}
				MenuItem checkedItem = subMenu.findItem(checkedId);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistIsExpandable) {
			ContentAdHelper.reset();
			PlaylistStatus playlistStatus = Audioplayer_1593095999_ed5e237e5f_PlaylistManager.getStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				requestPlaylistExpand();
				return;
			}
			if (playlistStatus == PlaylistStatus.SAVED) {
				requestPlaylistLoad(86400000L);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingConfiguration = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onStart() {
		super.onStart();
		podcastPlayMode = PodcastPreferences.getPlayMode(this);
		if (!audioServiceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent intent = new Intent("com.ixlerel.dev6373.app802892.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
			bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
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
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_ed5e237e5f.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_ed5e237e5f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_ed5e237e5f.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_ed5e237e5f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_ed5e237e5f.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
			}
		}
		refreshPlayerControls();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (playlistIsExpandable && !Audioplayer_1593095999_ed5e237e5f_PlaylistManager.isSaved(this)) {
			savePlaylistToService();
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		if (audioServiceBound || serviceBindRequested) {
			unbindService(mConnection);
			audioServiceBound = false;
			serviceBindRequested = false;
		}
		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		stopProgressUpdates();
	}
}
