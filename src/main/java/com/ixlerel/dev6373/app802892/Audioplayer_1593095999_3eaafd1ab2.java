/*
 * Runs a playlist audio screen: it lists tracks in a RecyclerView, drives playback by sending
 * action intents to a bound AudioService, and mirrors that service's state in a seek bar, time
 * labels, title and play/pause buttons. The playlist is built from resource arrays, or, for
 * expandable lists, is loaded, expanded and saved by the playlist manager service, whose results
 * return as local broadcasts. The local playlist and the service's copy are reconciled on connect,
 * on each load or expansion, and on every play request. onStart binds and registers receivers,
 * onStop saves, unbinds and unregisters them, and shuffle and repeat modes persist in shared
 * preferences.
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

public class Audioplayer_1593095999_3eaafd1ab2 extends AndromoActivity implements View.OnClickListener,
		PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.OnCreateTrackMenuListener {
	private static boolean featureEnabled = true;
	/**
	 * Kept static so every instance shares one checker; isParentReachable asks it whether the
	 * parent screen can be reached.
	 */
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

	/**
	 * Name of the JSON file that the playlist manager loads, saves and expands into. It is also
	 * placed in the reload PendingIntent that travels with a download-then-play request.
	 */
	private static final String PLAYLIST_FILE_NAME = "Audioplayer_1593095999_3eaafd1ab2_playlist.json";

	/**
	 * Each of these three codes names one sound type. It travels as both the permission request
	 * code and pendingRequestCode, so requestSoundSetting and onRequestPermissionsResult can map
	 * it back to a RingtoneManager type. The three values must stay distinct.
	 */
	private static final int RINGTONE_PERMISSION_REQUEST = 1;
	private static final int NOTIFICATION_PERMISSION_REQUEST = 2;
	private static final int ALARM_PERMISSION_REQUEST = 3;
	/**
	 * Activity result code for the system write-settings screen; onActivityResult uses it to
	 * resume the pending sound request once the user returns.
	 */
	private static final int WRITE_SETTINGS_REQUEST = 50;

	/**
	 * Ids passed to showDialog and handled in onCreateDialog and onPrepareDialog. The metadata
	 * dialog is a progress spinner shown while track info is fetched, and the track info dialog
	 * shows the result.
	 */
	final static int TRACK_INFO_DIALOG_ID = 2;
	final static int GET_METADATA_DIALOG_ID = 3;

	/**
	 * Context menu group ids select the action in onContextItemSelected, while the menu item id
	 * carries the track index, so one group value serves every row.
	 */
	private static final int CONTEXT_MENU_GROUP_TRACK_INFO = 6;
	private static final int CONTEXT_MENU_GROUP_RINGTONE = 1;
	private static final int CONTEXT_MENU_GROUP_NOTIFICATION = 2;
	private static final int CONTEXT_MENU_GROUP_ALARM = 3;
	private static final int CONTEXT_MENU_GROUP_SHARE = 4;

	private static final int CONTEXT_MENU_GROUP_CACHE_PLAY = 11;
	private static final int CONTEXT_MENU_GROUP_CACHE_ONLY = 12;
	private static final int CONTEXT_MENU_GROUP_CACHE_CANCEL = 13;
	private static final int CONTEXT_MENU_GROUP_CLICK = 15;
	private static final int CONTEXT_MENU_GROUP_DOUBLE_CLICK = 14;
	private static final int CONTEXT_MENU_GROUP_PAUSE_PLAYBACK = 16;
	private static final int CONTEXT_MENU_GROUP_STOP_PLAYBACK = 17;
	private static final int CONTEXT_MENU_GROUP_END_CURRENT_TRACK = 18;
	private static final int CONTEXT_MENU_GROUP_CACHE_REMOVE = 19;

	private int toolbarColor;
	private String statusText;
	private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	private boolean cacheBound;
	private AudioCacheService audioCacheService;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private LocalBroadcastManager localBroadcasts;
	private CacheSyncTask cacheSyncTask;
	private View trackInfoView;
	/**
	 * Text of the track info dialog, filled by showTrackInfoDialog and read by onPrepareDialog.
	 * These values are written to the saved-instance bundle, so a recreated screen shows the same
	 * content and scroll offset.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Track whose info is being fetched. It is saved as GettingTrackInfo, and on recreation a
	 * saved value makes onCreate treat track info as pending.
	 */
	AudioItem pendingItem;
	/**
	 * Background info task currently running. The progress dialog's cancel listener and onDestroy
	 * cancel it, and showTrackInfoDialog clears it when results arrive.
	 */
	TrackInfoTask pendingTrackInfoTask;
	/**
	 * URI of the last live stream whose info task reported null. A later request for that same URI
	 * skips the network task and shows empty info at once. It is volatile so its latest value is
	 * visible to whichever thread reads it.
	 */
	volatile String lastBadHtml;
	/**
	 * True when the resource track list must be expanded by the playlist manager. It selects the
	 * file-loading path in onCreate, keeps the refresh menu item, and makes onStop save and
	 * onRestart reload the playlist.
	 */
	private boolean playlistExpandable;
	/**
	 * Request to start track 0 once both the service and the playlist are ready. onCreate sets it
	 * to false, and each consumer resets it after use.
	 */
	private boolean autoPlayFirst;
	private boolean retainingInstance;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * Refresh item of the options menu; it is non-null only while needRefresh keeps that item in
	 * the menu.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a refresh animation that was requested before the options menu existed.
	 * onCreateOptionsMenu replays it, and stopRefreshAnimation clears it so a finished expansion
	 * does not restart the animation.
	 */
	private boolean startProgressWhenReady;
	private boolean needRefresh;
	boolean showingTrackInfo;
	private Playlist playlist;
	private CacheMonitor cacheMonitor;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView titleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Source id handed to SourceInfo.getName to build fallback share text when no track
	 * description is available.
	 */
	int sourceId = -1;
	/**
	 * Sound request waiting on a permission step: the request code picks ringtone, notification or
	 * alarm, and the index picks the track. A value of -1 in either means none. Every branch that
	 * ends the request, whether granted, refused or cancelled, resets both to -1.
	 */
	private int pendingRequestCode = -1;
	private int pendingTrackIndex = -1;
	/**
	 * Read from PodcastPreferences in each onStart; the PLAYER_TYPE extras built in this class
	 * carry the literal 0.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * One Toast reused by showToast, so quick successive mode changes update a single toast
	 * instead of creating a new one each time.
	 */
	private Toast toast = null;
	private int themeColor = 0xDFFFFFFF;
	private int accentColor = 0xDFFFFFFF;
	/**
	 * serviceBound follows the playerConnection callbacks. bindRequested is set as soon as
	 * bindService is called, so onStart and playTrackAt do not bind twice while a connection is
	 * pending. onStop unbinds if either flag is set.
	 */
	private boolean serviceBound = false;
	private boolean bindRequested = false;
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareMenuVisible = true;
	/**
	 * Blink phase: false means the next tick hides the current time, and true means it shows it.
	 */
	private boolean titleBlinkVisible = false;
	/**
	 * Created with the activity on the UI thread, so runnables posted here, such as the dialog
	 * updates, run on that thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation captured in onCreate.
	 */
	int lastRotation = -1;
	/**
	 * Track index from the launching intent's AutoPlayTrack extra, or -1 when there is none.
	 * Whichever of onServiceConnected and refreshPlaylistView first has both the service and the
	 * playlist ready consumes it and resets it to -1, so it plays at most once.
	 */
	private int autoPlayTrack = -1;

	/**
	 * Connection to AudioService. On connect, it adopts the service's playlist object when the
	 * service already holds a non-empty list equal to this one. It hands this playlist over when
	 * the service holds none or an empty one. It leaves both alone when the service is on a
	 * different playlist. It then starts any pending auto-play.
	 */
	private ServiceConnection playerConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName svcName, IBinder binder) {
			// The binder exposes the service through serviceRef; later steps still test
			// audioService for null before using it.
			audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
			serviceBound = true;

			updateProgressUi();
			refreshPositionDisplay();
			// A connection made while this playlist is paused starts the blinking time, matching
			// the handling of the Paused broadcast.
			if (audioService != null && isPlayingThisPlaylist()
					&& audioService.getState() == AudioService.PlaybackState.Paused) {
				startBlinking();
			}

			if (playlist != null && audioService != null) {
				Playlist audioServicePlaylist = audioService.getPlaylist();
				if ((audioServicePlaylist != null)
						&& (audioServicePlaylist.size() != 0)) {
					// Taking the service's instance instead of the local copy means the current
					// index and player state are read from one shared object from here on, and the
					// adapter is pointed at that same instance.
					if (playlist.isSameAs(audioServicePlaylist)) {
						playlist = audioServicePlaylist;
						audioService.startPosition = 0;
						audioService.setCacheMode(refreshCacheStatus());
						refreshCacheStatus();
						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(audioServicePlaylist);
						}
					}
				} else {
					// The service has no tracks, so it receives this playlist with start position
					// 0; setCacheMode gets false from the hook.
					audioService.setPlaylist(playlist);
					audioService.startPosition = 0;
					audioService.setCacheMode(refreshCacheStatus());
				}
				refreshCacheStatus();
				// A specific auto-play track wins over autoPlayFirst. Both are reset so that a
				// later reconnect does not play again.
				if (autoPlayTrack >= 0) {
					playTrackAt(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayFirst = false;
				} else if (autoPlayFirst) {
					playTrackAt(0);
					autoPlayFirst = false;
				}
			}

			updateModeIcons();
		}

		@Override
		public final void onServiceDisconnected(ComponentName svcName) {
			serviceBound = false;
		}
	};

	/**
	 * Connection to AudioCacheService. On connect, it first merges entries from the common
	 * audio_cache.dat file and only then points the service at this player's own cache file. On
	 * disconnect it drops cacheMonitor.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName svcName, IBinder binder) {
			audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
			cacheBound = true;
			audioCacheService.mergeCacheFile("audio_cache.dat");
			audioCacheService.setCacheFile("Audioplayer_1593095999_3eaafd1ab2_cache.dat");
			refreshCacheStatus();
		}

		@Override
		public final void onServiceDisconnected(ComponentName svcName) {
			cacheBound = false;
			cacheMonitor = null;
			refreshCacheStatus();
		}
	};

	// Blinks the current time while playback is paused.
	private BlinkController blinker = new BlinkController(new Runnable() {
		@Override
		public final void run() {
			if (currentTimeView != null) {

				// The flag starts false, so the first tick hides the time, the second shows it,
				// and so on. stopBlinking forces the view visible, whatever phase it stopped in.
				if (titleBlinkVisible) {
					currentTimeView.setVisibility(View.VISIBLE);
				} else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}

				titleBlinkVisible = !titleBlinkVisible;
			}
		}
	});

	/**
	 * Polls the service once per second while it reports playing. It reschedules itself through
	 * the seek bar only when isPlaying is true, so pausing or stopping ends the loop, and
	 * updateProgressUi restarts it later.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public final void run() {
			if (audioService != null) {
				if (seekBar != null) {
					// A position of -1 means the service has no position. The bar is still given
					// -1, which SeekBar clamps to its minimum, and the label falls back to 0:00.
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(getTimeText(position));
					} else {
						seekBar.setProgress(position);
						setCurrentTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						// Keep updating...
						seekBar.postDelayed(progressUpdater, 1000L);
					}
					return;
				}
				refreshPositionDisplay();
			}
		}
	};

	// Hooks that have no work to do in this player.
	private static boolean refreshCacheStatus() {
		// Because this returns false, every setCacheMode(refreshCacheStatus()) call in this class
		// passes false to the service.
		return false;
	}

	private static boolean refreshPositionDisplay() {
		return false;
	}

	private static boolean preparePositionDisplay() {
		return true;
	}

	private static boolean prepareStatusText() {
		return true;
	}

	/**
	 * From API 23 on, the write-settings grant is a user toggle checked with
	 * Settings.System.canWrite. Earlier releases grant it at install, so true is returned.
	 */
	private boolean canWriteSettings() {
		if (Build.VERSION.SDK_INT >= 23) {
			return Settings.System.canWrite(this);
		} else {
			return true;
		}
	}

	/**
	 * True unless the telephony service reports PHONE_TYPE_NONE; when no TelephonyManager is
	 * returned, the device is still treated as having phone service. The ringtone menu entry and
	 * ringtone requests depend on this result.
	 */
	private boolean hasPhoneService() {
		boolean retval = true;
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephony != null) {
			if (telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				retval = false;
			}
		}

		return retval;
	}

	/**
	 * First step of a sound request when settings cannot be written. It records the request, asks
	 * for confirmation, and on yes opens the system write-settings screen for this package. The
	 * answer comes back through onActivityResult with WRITE_SETTINGS_REQUEST, which re-enters
	 * requestSoundSetting. A no or a cancel drops the request.
	 */
	private void requestWriteSettingsPermission(int requestCode, int trackIndex) {
		pendingRequestCode = requestCode;
		pendingTrackIndex = trackIndex;
		showConfirmDialog(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE: {
							Intent intent = new Intent(
									Settings.ACTION_MANAGE_WRITE_SETTINGS);
							intent.setData(Uri.parse("package:com.ixlerel.dev6373.app802892"));
							startActivityForResult(intent, WRITE_SETTINGS_REQUEST);
						}
							break;

						default: {
							pendingRequestCode = -1;
							pendingTrackIndex = -1;
						}
							break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						pendingRequestCode = -1;
						pendingTrackIndex = -1;
					}
				});
	}

	/**
	 * Second step: it makes sure external storage may be written before the track is copied.
	 * Without the grant, it either shows the rationale dialog or asks directly, and the reply
	 * arrives in onRequestPermissionsResult under the same request code. With the grant, it calls
	 * setTrackAsSound at once and clears the pending request.
	 */
	private void requestSoundSetting(int requestCode, int trackIndex) {
		pendingRequestCode = requestCode;
		pendingTrackIndex = trackIndex;
		// pendingRequestCode was set to requestCode just above, so the rationale path and the
		// direct path request permission with the same code.
		if ((ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(
						getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE: {
									ActivityCompat
											.requestPermissions(
													Audioplayer_1593095999_3eaafd1ab2.this,
													new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
													pendingRequestCode);
								}
									break;

								default: {
									pendingRequestCode = -1;
									pendingTrackIndex = -1;
								}
									break;
								}
							}
						}, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface arg0) {
								pendingRequestCode = -1;
								pendingTrackIndex = -1;
							}
						});
			} else {
				ActivityCompat
						.requestPermissions(
								this,
								new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
								requestCode);
			}
		} else {
			// Maps the request code to its RingtoneManager type. An unknown code does nothing
			// here, but the pending request is still cleared below.
			switch (requestCode) {
			case RINGTONE_PERMISSION_REQUEST:
				setTrackAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
				break;
			case NOTIFICATION_PERMISSION_REQUEST:
				setTrackAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case ALARM_PERMISSION_REQUEST:
				setTrackAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
				break;
			default:
				break;
			}

			pendingRequestCode = -1;
			pendingTrackIndex = -1;
		}
	}

	/**
	 * Shows a yes/no question. The one click listener receives which button was pressed: callers
	 * treat BUTTON_POSITIVE as yes and anything else as no. The cancel listener covers a back
	 * press or an outside dismissal, so the pending request is cleared there too.
	 */
	private void showConfirmDialog(String question,
			DialogInterface.OnClickListener handler,
			DialogInterface.OnCancelListener onCancelListener) {
		new AlertDialog.Builder(this).setMessage(question).a(handler)
				.b(handler).setOnCancelListener(onCancelListener).create().show();
	}

	/**
	 * Null or empty messages are ignored. The first call creates the toast with empty text, and
	 * every call replaces that text and shows it again.
	 */
	private void showToast(String message) {
		if (message == null || message.length() == 0) {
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
	 * Accepts only the three RingtoneManager types used here and throws IllegalArgumentException
	 * for anything else, so callers must pass one of them.
	 */
	private String getSoundTypeName(int soundType) {
		int resId;
		switch (soundType) {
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
			throw new IllegalArgumentException("Invalid type: "
					+ String.valueOf(soundType));
		}

		return getString(resId);
	}

	/**
	 * Builds share text from the item's tags: the title, then whichever of album, artist and year
	 * exist, comma separated in brackets, then the URI when the item has a web URL. For title
	 * Intro, album Live, no artist and year Y, it gives Intro (Live, Y). Without a title the URI
	 * alone is used, and a null item gives an empty track. The result is always wrapped in the
	 * listening_to string.
	 */
	private String describeTrack(AudioItem item) {
		String track = "";
		if (item != null) {
			String fileName;
			String title = item.title;
			if (title != null && title.length() > 0) {
				String album = item.album;
				String artist = item.artist;
				String year = item.year;
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				track = title;

				if (hasAlbum || hasArtist || hasYear) {
					track += " (";
					if (hasAlbum) {
						track += album;
						if (hasArtist) {
							track += ", " + artist;
						}
						if (hasYear) {
							track += ", " + year;
						}
					} else if (hasArtist) {
						track += artist;
						if (hasYear) {
							track += ", " + year;
						}
					} else if (hasYear) {
						track += year;
					}

					track += ")";
				}
				if (item.hasWebUrl()) {
					if (track.length() > 0) {
						track += " ";
					}

					track += item.uri;
				}
			} else {
				fileName = item.uri;
				if (fileName != null && fileName.length() > 0) {
					track = item.uri;
				}
			}
		}

		String prefix = getString(R.string.listening_to, track);

		return prefix;
	}

	/**
	 * Checks, in order, that external storage is mounted, a playlist is present, the index is
	 * valid, the track is not a live stream, and, for ringtones, that there is a phone radio. Each
	 * failure shows its own toast. On success, SetRingtoneService receives the item, the
	 * playlist's audio folder and the sound type.
	 */
	private void setTrackAsSound(int trackIndex, int soundType) {
		if (isExternalStorageMounted()) {
			AudioItem item = null;
			if (playlist != null) {
				if ((playlist.isValidIndex(trackIndex))) {
					item = playlist.getItem(trackIndex);
				}
				if (item != null) {
					if (item.type.isLiveStream()) {
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										getSoundTypeName(soundType)),
								Toast.LENGTH_LONG).show();
					} else if (!hasPhoneService()
							&& (soundType == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_ITEM",
								item);
						intent.putExtra(
								"com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_FOLDER",
								playlist.audioFolder);
						intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_TYPE",
								soundType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
						.show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getSoundTypeName(soundType)), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Handles the return from the write-settings screen. If the grant now holds and a request is
	 * still pending, it moves on to the storage permission step; otherwise the pending request is
	 * dropped. Every request code still reaches super.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case WRITE_SETTINGS_REQUEST:
			if (canWriteSettings()) {
				if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
					requestSoundSetting(pendingRequestCode, pendingTrackIndex);
				}
			} else {
				pendingRequestCode = -1;
				pendingTrackIndex = -1;
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Lowercases Audio and appends _event, giving audio_event.
	 */
	private static String getEventName() {
		return "Audio".toLowerCase() + "_event";
	}

	/**
	 * Only the first result is checked because each request asks for the single storage
	 * permission, and an empty result array counts as refused. Unknown codes go to super. The
	 * pending request is cleared in every case, so pendingTrackIndex must still hold the track
	 * when this runs.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		boolean granted = false;
		int soundType = -1;
		switch (requestCode) {
		case RINGTONE_PERMISSION_REQUEST:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				granted = true;
				soundType = RingtoneManager.TYPE_RINGTONE;
			}
			break;
		case NOTIFICATION_PERMISSION_REQUEST:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				granted = true;
				soundType = RingtoneManager.TYPE_NOTIFICATION;
			}
			break;
		case ALARM_PERMISSION_REQUEST:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				granted = true;
				soundType = RingtoneManager.TYPE_ALARM;
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
			break;
		}

		if (granted && (soundType != -1)) {
			setTrackAsSound(pendingTrackIndex, soundType);
		}

		pendingRequestCode = -1;
		pendingTrackIndex = -1;
	}

	/**
	 * An active mode is drawn in themeColor and an inactive one in accentColor. SHUFFLE only
	 * retints the current drawable, while SEQUENTIAL and unknown values reset the shuffle drawable
	 * first. Nothing happens when the indicator is missing from the layout.
	 */
	private void updateShuffleIcon(Playlist.ShuffleMode shuffle) {
		ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (button != null) {
			switch (shuffle) {
			case SEQUENTIAL:
				Drawable icon = getResources().getDrawable(
						R.drawable.ic_shuffle_black_24dp);
				button.setImageDrawable(icon);
				button.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
				break;
			case SHUFFLE:
				button.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
				break;
			default:
				Drawable iconDefault = getResources().getDrawable(
						R.drawable.ic_shuffle_black_24dp);
				button.setImageDrawable(iconDefault);
				button.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
				break;
			}
		}
	}

	/**
	 * OFF and unknown values show the plain repeat drawable in accentColor. ONE_TRACK swaps in the
	 * repeat-one drawable, and ALL_TRACKS ends with a themeColor tint, so any active repeat mode
	 * is drawn in the theme color.
	 */
	private void updateRepeatIcon(Playlist.RepeatMode repeat) {
		ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
		if (view != null) {
			switch (repeat) {
			case OFF:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_repeat_black_24dp));
				view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
				break;
			case ONE_TRACK:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_repeat_one_black_24dp));
				view.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
				break;
			case ALL_TRACKS:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_repeat_black_24dp));
				view.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
				view.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
				break;
			default:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_repeat_black_24dp));
				view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
				break;
			}
		}
	}

	/**
	 * Applies the mode to the local playlist and, if present, to the service's playlist, then
	 * updates the icon, stores the mode name and shows the message. The service list is reshuffled
	 * only when hasSameOrder reports that its order differs from the local list, or when there is
	 * no local list. A list already in the same order as the local one is therefore not shuffled
	 * again.
	 */
	private void setShuffleMode(Playlist.ShuffleMode shuffle, String message) {
		if (playlist != null) {
			playlist.shuffleMode = shuffle;
			if (shuffle == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = shuffle;
			if (shuffle == Playlist.ShuffleMode.SHUFFLE
					&& (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIcon(shuffle);
		SharedPreferences settings = getPrefs();
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				// Stored by enum name, which loadShuffleMode reads back with valueOf, so renaming
				// a ShuffleMode constant would make stored values fail to parse.
				editor.putString("PLAYLIST_MODE", shuffle.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Mirrors setShuffleMode for repeat: the service is told through setRepeatMode, the local
	 * playlist field is set directly, and the name is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeat, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeat);
		}
		if (playlist != null) {
			playlist.repeatMode = repeat;
		}
		updateRepeatIcon(repeat);
		SharedPreferences settings = getPrefs();
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeat.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void updateModeIcons() {
		updateShuffleIcon(getShuffleMode());
		updateRepeatIcon(getRepeatMode());
	}

	/**
	 * A fixed preferences file that holds this screen's mode settings. The saved list position
	 * uses getPreferences instead, which is a separate file for each activity.
	 */
	private SharedPreferences getPrefs() {
		return getSharedPreferences(
				"com.ixlerel.dev6373.app802892.AudioActivity",
				Context.MODE_PRIVATE);
	}

	private Playlist.ShuffleMode loadShuffleMode() {
		Playlist.ShuffleMode shuffle = null;
		SharedPreferences settings = getPrefs();
		if (settings != null) {
			String modeString = settings.getString("PLAYLIST_MODE",
					Playlist.ShuffleMode.SEQUENTIAL.name());
			// Defaults to SEQUENTIAL when nothing is stored. valueOf throws
			// IllegalArgumentException if the stored name matches no constant. Null is returned
			// only when no preferences object is obtained.
			shuffle = Playlist.ShuffleMode.valueOf(modeString);
		}

		return shuffle;
	}

	private Playlist.RepeatMode loadRepeatMode() {
		Playlist.RepeatMode repeat = null;
		SharedPreferences settings = getPrefs();
		if (settings != null) {
			String modeString = settings.getString("REPEAT_MODE",
					Playlist.RepeatMode.OFF.name());
			repeat = Playlist.RepeatMode.valueOf(modeString);
		}

		return repeat;
	}

	/**
	 * The stored mode wins. Only when loadShuffleMode yields null does it fall back to the local
	 * playlist, then to the service, then to SEQUENTIAL.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode shuffle = loadShuffleMode();
		if (shuffle == null) {
			if (playlist != null) {
				shuffle = playlist.shuffleMode;
			} else if (audioService != null) {
				shuffle = audioService.getShuffleMode();
			} else {
				shuffle = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}

		return shuffle;
	}

	/**
	 * Same order as getShuffleMode: the stored value, then the local playlist, then the service,
	 * then OFF.
	 */
	private Playlist.RepeatMode getRepeatMode() {
		Playlist.RepeatMode repeat = loadRepeatMode();

		if (repeat == null) {
			if (playlist != null) {
				repeat = playlist.repeatMode;
			} else if (audioService != null) {
				repeat = audioService.getRepeatMode();
			} else {
				repeat = Playlist.RepeatMode.OFF;
			}
		}

		return repeat;
	}

	/**
	 * Scrolls to the row saved by saveListPosition, or to row 0 when nothing is stored.
	 */
	private void restoreListPosition() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int savedIndex = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(savedIndex);
			}
		}
	}

	private boolean isPlayingThisPlaylist() {
		return (audioService != null) && (playlist != null)
				&& playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * Stores the first fully visible row, along with the playlist's player state name and current
	 * index. Nothing is written when the layout manager is missing.
	 */
	private void saveListPosition() {
		int savedIndex = 0;
		if (layoutManager != null) {
			savedIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			// NO_POSITION, as in an empty or unlaid list, is stored as row 0.
			if (savedIndex == RecyclerView.NO_POSITION) {
				savedIndex = 0;
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", savedIndex);
					if (playlist != null) {
						editor.putString("playerState", playlist.playerState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * Hands newPlaylist to the service while keeping playback on the same track. If the service
	 * list does not match the old local playlist and is not the same playlist as newPlaylist, the
	 * service is playing something else, and it is left untouched. Otherwise, the service's state
	 * is copied onto newPlaylist before the hand-over.
	 */
	private void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				Playlist.sync();
				if (!serviceList.matches(playlist)) {
					if (!serviceList.isSameAs(newPlaylist)) {
						return;
					}
					// Example: the service list says index 3, but its item 3 is not the service's
					// current item. The current item is then searched in newPlaylist by identity
					// and then by URI; if it is found at 5, then 5 becomes the new current index.
					// If nothing is found, the index is -1 and the new list keeps its own index.
					int index = serviceList.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(serviceList.getItem(index),
							audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.uri);
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.playerState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.startPosition = 0;
		}
	}

	/**
	 * Registered in onStart and unregistered in onStop, so results that arrive while the screen is
	 * stopped are not delivered here.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET".equals(action)) {
				// Nothing to do
			} else if ("com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR".equals(action)) {
				// Nothing to do
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshCacheStatus();
		}
	}

	/**
	 * Receives playlist manager results. LOADED and EXPANDED replace the local playlist with the
	 * manager's, keep the user's repeat and shuffle modes, reconcile the service and refresh the
	 * views. NOT_LOADED falls back to expanding from resources. ERROR only stops the refresh
	 * animation when an expansion failed.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3eaafd1ab2.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				// isPlaying becomes true when the service has no playlist or the same one as
				// before. It stays false when there is no service, which also keeps the
				// audioService calls below from running on a null service.
				boolean isPlaying = false;
				if (audioService != null) {
					Playlist audioServicePlaylist = audioService.getPlaylist();
					if ((audioServicePlaylist == null)
							|| audioServicePlaylist.isSameAs(playlist)) {
						isPlaying = true;
					}
				}

				// Modes are read before the playlist is replaced, so the loaded list takes the
				// user's stored modes rather than the ones it was saved with.
				Playlist.RepeatMode repeat = getRepeatMode();
				Playlist.ShuffleMode shuffle = getShuffleMode();

				Playlist loadedPlaylist = Audioplayer_1593095999_3eaafd1ab2_PlaylistManager.getPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = repeat;
					playlist.shuffleMode = shuffle;
					syncServicePlaylist(playlist);
					refreshPlaylistView();
					updateModeIcons();

					// Writes the loaded list, now carrying the current modes, back to the playlist
					// file.
					savePlaylist();

					if (isPlaying) {
						audioService.setPlaylist(playlist);
						audioService.startPosition = 0;
					}

					preparePositionDisplay();
					updateProgressUi();
					refreshPositionDisplay();
					if (audioService != null && isPlayingThisPlaylist()
							&& audioService.getState() == AudioService.PlaybackState.Paused) {
						startBlinking();
					}
					refreshCacheStatus();
				}
			} else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3eaafd1ab2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// There is no usable file, so the list is built again from the resource arrays.
				expandPlaylist();
			} else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3eaafd1ab2.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				// Same hand-over as for LOADED, but without saving here, because expandPlaylist
				// asked the manager to save after expanding.
				boolean isPlaying = false;
				if (audioService != null) {
					Playlist serviceList = audioService.getPlaylist();
					if ((serviceList == null) || serviceList.isSameAs(playlist)) {
						isPlaying = true;
					}
				}

				Playlist.RepeatMode repeat = getRepeatMode();
				Playlist.ShuffleMode shuffle = getShuffleMode();

				Playlist loadedPlaylist = Audioplayer_1593095999_3eaafd1ab2_PlaylistManager.getPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = repeat;
					playlist.shuffleMode = shuffle;
					syncServicePlaylist(playlist);
					refreshPlaylistView();
					updateModeIcons();

					if (isPlaying) {
						audioService.setPlaylist(playlist);
						audioService.startPosition = 0;
					}
					refreshCacheStatus();
				}
				stopRefreshAnimation();
			} else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3eaafd1ab2.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {
				// Playlist saved

			} else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3eaafd1ab2.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
				// The status arrives as a PlaylistStatus name. valueOf throws on an unknown name,
				// and only ERROR_EXPANDING has an effect.
				String status = intent
						.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS");
				if (status != null) {
					PlaylistStatus playlistStatus = PlaylistStatus
							.valueOf(status);
					switch (playlistStatus) {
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

	// Called when the activity is first created.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before onStart, which registers every receiver with it.
		localBroadcasts = LocalBroadcastManager
				.getInstance(Audioplayer_1593095999_3eaafd1ab2.this);
		setToolbarTitle(R.string.Audioplayer_1593095999_3eaafd1ab2_activity_title);

		// setInflatedId(NO_ID) leaves the id of the inflated layout root in place, and
		// onToolbarSwatchReady relies on that id when it looks up music_controls. If inflation
		// yields nothing, the stub is hidden.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			if (stub.inflate() == null) {
				stub.setVisibility(View.GONE);
			}
		}

		// Each control routes through onClick; a control absent from the layout is simply skipped.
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
		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}
		button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}

		button = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (button != null) {
			button.setOnClickListener(this);
		}

		button = (ImageButton) findViewById(R.id.indicator_repeat);
		if (button != null) {
			button.setOnClickListener(this);
		}

		// The recycler view is required: it is used here and in later methods without a null
		// check.
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		boolean trackInfoPending;
		// Restores the dialog and status state saved by onSaveInstanceState. A saved pendingItem
		// means a track info fetch was in progress, which counts as pending track info.
		if (savedInstanceState != null) {
			trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = trackInfoPending;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				trackInfoPending = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			startProgressWhenReady = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}

		Intent intent = getIntent();
		// A recreated screen does not start the auto-play track again.
		if (intent != null && savedInstanceState == null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		autoPlayFirst = false;

		// When the manager is idle, an expandable list is loaded from its file, and a fixed list
		// is built from the resource arrays right away. When a load or expansion from an earlier
		// instance is still running, no new request is sent. That result arrives as a broadcast
		// once onStart registers the receiver.
		if (!Audioplayer_1593095999_3eaafd1ab2_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audioplayer_1593095999_3eaafd1ab2_track_types,
					R.array.Audioplayer_1593095999_3eaafd1ab2_track_files);
			if (playlistExpandable) {
				needRefresh = true;

				// Passes a maximum age of 86400000 ms, which is 24 hours, in the normal case, and
				// 0 when a track info dialog was open or pending before recreation.
				loadPlaylistFile(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);

			} else {
				Playlist.Builder builder = new Playlist.Builder(
						this);
				// The same path is given to the builder in expandPlaylist.
				builder.path = "Audioplayer_1593095999_3eaafd1ab2/playlist_57";
				Playlist.Builder expander = builder.fromResources(
						this,
						R.array.Audioplayer_1593095999_3eaafd1ab2_track_files,
						R.array.Audioplayer_1593095999_3eaafd1ab2_track_titles,
						R.array.Audioplayer_1593095999_3eaafd1ab2_track_descriptions,
						R.array.Audioplayer_1593095999_3eaafd1ab2_track_types);
				expander.source = Playlist.Source.AUTOMATIC;
				expander.shuffleMode = getShuffleMode();
				expander.repeatMode = getRepeatMode();
				expander.ownerClassName = this.getClass().getName();
				playlist = expander.build();
				refreshPlaylistView();
			}
		} else {
			// The flags are recomputed only on a fresh start; after recreation the restored values
			// stand.
			if (savedInstanceState == null) {
				needRefresh = playlistExpandable = Playlist
						.isExpandable(this,
								R.array.Audioplayer_1593095999_3eaafd1ab2_track_types,
								R.array.Audioplayer_1593095999_3eaafd1ab2_track_files);
			}
			// The options menu does not exist yet in onCreate, so startRefreshAnimation only sets
			// the flag that onCreateOptionsMenu replays.
			if (Audioplayer_1593095999_3eaafd1ab2_PlaylistManager.isExpanding(this)) {
				startRefreshAnimation();
			}
		}

		// The hardware volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.loadBanner(
				this,
				(LinearLayout) findViewById(R.id.contentAdLayout));

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}

		// The value -1 selects the toolbar-theme colors; onToolbarSwatchReady may apply other
		// colors later.
		applyThemeColors(-1);
	}

	/**
	 * Sets themeColor and accentColor, then tints the controls. A colorPrimary of -1 means
	 * themeColor is derived from the toolbar theme's text color, keeping the previous value if the
	 * theme attribute is missing. accentColor defaults to themeColor and becomes the theme's
	 * secondary text color when the attribute exists. Since -1 is also opaque white, 0xFFFFFFFF, a
	 * white argument takes the theme path.
	 */
	private void applyThemeColors(int colorPrimary) {
		if (colorPrimary == -1) {
			int toolbarThemeRes = ThemeUtils.getAttrResourceId(this,
					R.attr.toolbar_theme);
			if (toolbarThemeRes != 0) {
				int themeColor = ThemeUtils.getTextColor(ThemeUtils.getThemeStyle(this, toolbarThemeRes));
				this.themeColor = themeColor;
			}
		} else {
			this.themeColor = colorPrimary;
		}

		this.accentColor = this.themeColor;
		int toolbarThemeRes = ThemeUtils.getAttrResourceId(this,
				R.attr.toolbar_theme);
		if (toolbarThemeRes != 0) {
			int accentColor = ThemeUtils.getSecondaryTextColor(
					ThemeUtils.getThemeStyle(this, toolbarThemeRes), this.themeColor);
			this.accentColor = accentColor;
		}

		ImageView playButton = (ImageView) findViewById(R.id.play);
		if (playButton != null) {
			playButton.setColorFilter(themeColor,
					PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseButton = (ImageView) findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setColorFilter(themeColor,
					PorterDuff.Mode.SRC_IN);
		}
		TextView trackTitle = (TextView) findViewById(R.id.track_title);
		if (trackTitle != null) {
			trackTitle.setTextColor(themeColor);
		}
		TextView currentTime = (TextView) findViewById(R.id.time_current);
		if (currentTime != null) {
			currentTime.setTextColor(themeColor);
		}

		ImageView prevTrack = (ImageView) findViewById(R.id.prev);
		if (prevTrack != null) {
			prevTrack.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView nextTrack = (ImageView) findViewById(R.id.next);
		if (nextTrack != null) {
			nextTrack.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffle != null) {
			shuffle.setColorFilter(accentColor,
					PorterDuff.Mode.SRC_IN);
		}

		ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeat != null) {
			repeat.setColorFilter(accentColor,
					PorterDuff.Mode.SRC_IN);
		}

		TextView totalTime = (TextView) findViewById(R.id.time_total);
		if (totalTime != null) {
			totalTime.setTextColor(themeColor);
		}
	}

	/**
	 * Clears startProgressWhenReady so that a menu rebuilt later does not restart the animation.
	 */
	private void stopRefreshAnimation() {
		if (refreshMenuItem != null) {
			android.support.v4.view.g.a(refreshMenuItem);
		}
		startProgressWhenReady = false;
	}

	/**
	 * The primary color paints the controls bar when it is not -1. The accent color is passed on
	 * as the main tint, where -1 again means theme colors.
	 */
	@Override
	protected void onToolbarSwatchReady(int primaryColor, int accentColor) {
		if (primaryColor != -1) {
			toolbarColor = primaryColor;
			LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
			if (layout != null) {
				layout.setBackgroundColor(toolbarColor);
			}
		}
		applyThemeColors(accentColor);
	}

	/**
	 * Before the options menu exists there is no item to animate, so the request is recorded in
	 * startProgressWhenReady and onCreateOptionsMenu replays it.
	 */
	private void startRefreshAnimation() {
		if (refreshMenuItem != null) {
			android.support.v4.view.g.b(refreshMenuItem);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Looks the view up on first use and reuses it afterwards; a layout without the view makes
	 * this a no-op.
	 */
	private void setCurrentTimeText(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	private void setTotalTimeText(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	private static String getTimeText(int timeInMillisecs) {
		return TimeFormatter.format(timeInMillisecs);
	}

	/**
	 * statusText is stored even when the view cannot be found, so the title survives in the saved
	 * state, and later comparisons with the no_track string still work.
	 */
	private void setTrackTitle(String title) {
		statusText = title;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	/**
	 * Looks the seek bar up again when it has been cleared, as onStop does, then resets the bar
	 * and the label.
	 */
	private void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Negative indexes are ignored; any other index is played.
	 */
	@Override
	public final void onTrackClick(int trackIndex) {
		if (trackIndex < 0) {
			return;
		}
		playTrackAt(trackIndex);
		getEventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * Fills a track's context menu: the group id names the action and the item id is the track
	 * index. Track info needs a non-null item, and ringtone also needs a phone radio. In this
	 * class, ringtoneAllowed, notificationAllowed and alarmAllowed start false, and shareAllowed
	 * starts true.
	 */
	@Override
	public final void onCreateTrackMenu(ContextMenu contextMenu, int id) {
		if (playlist != null) {
			if ((playlist.isValidIndex(id))) {
				// Heading
				AudioItem item = playlist.getItem(id);

				if (item != null) {
					contextMenu.setHeaderTitle(item.title);
					contextMenu.add(CONTEXT_MENU_GROUP_TRACK_INFO, id, 0,
							R.string.audio_context_menu_track_info);
				} else {
					contextMenu
							.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (ringtoneAllowed
						&& hasPhoneService()) {
					contextMenu.add(CONTEXT_MENU_GROUP_RINGTONE, id, 0,
							R.string.audio_context_menu_ringtone);

				}
				if (notificationAllowed) {
					contextMenu.add(
							CONTEXT_MENU_GROUP_NOTIFICATION, id, 0,
							R.string.audio_context_menu_notification_sound);
				}
				if (alarmAllowed) {
					contextMenu
							.add(CONTEXT_MENU_GROUP_ALARM, id, 0,
									R.string.audio_context_menu_alarm_sound);
				}
				if (shareAllowed) {
					contextMenu.add(CONTEXT_MENU_GROUP_SHARE, id, 0,
							R.string.audio_context_menu_share);
				}
			}
		}
	}

	/**
	 * Item id -1 is not a track entry and goes to super. Every handled group returns true even
	 * when its guard fails, so the menu event is consumed either way.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int trackIndex = item.getItemId();
		if (trackIndex == -1) {
			return super.onContextItemSelected(item);
		}
		int groupId = item.getGroupId();
		switch (groupId) {
		case CONTEXT_MENU_GROUP_RINGTONE:
			if (ringtoneAllowed) {
				// With the write-settings grant present, the request goes straight to the storage
				// permission step; otherwise it goes through the system settings screen first.
				// Notification and alarm follow the same pattern.
				if (canWriteSettings()) {
					requestSoundSetting(
							RINGTONE_PERMISSION_REQUEST,
							trackIndex);
				} else {
					requestWriteSettingsPermission(
							RINGTONE_PERMISSION_REQUEST,
							trackIndex);
				}
			}
			return true;

		case CONTEXT_MENU_GROUP_NOTIFICATION:
			if (notificationAllowed) {
				if (canWriteSettings()) {
					requestSoundSetting(
							NOTIFICATION_PERMISSION_REQUEST,
							trackIndex);
				} else {
					requestWriteSettingsPermission(
							NOTIFICATION_PERMISSION_REQUEST,
							trackIndex);
				}
			}
			return true;

		case CONTEXT_MENU_GROUP_ALARM:
			if (alarmAllowed) {
				if (canWriteSettings()) {
					requestSoundSetting(
							ALARM_PERMISSION_REQUEST, trackIndex);
				} else {
					requestWriteSettingsPermission(
							ALARM_PERMISSION_REQUEST, trackIndex);
				}
			}
			return true;

		case CONTEXT_MENU_GROUP_SHARE:
			if (shareAllowed) {
				Intent intent = null;
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(trackIndex);
					if (item2 != null) {
						// describeTrack wraps its text in listening_to; the source-name fallback
						// applies only if that comes out empty.
						String status = describeTrack(item2);
						if (status.length() == 0) {
							status = getString(R.string.listening_to,
											SourceInfo.getName(this, this.sourceId));
						}

						intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, status);
					} else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
				}

				if (intent != null) {
					startActivity(intent);
				}
			}
			return true;

		// Only records the item and shows the progress dialog; onPrepareDialog for that dialog
		// starts the matching info task.
		case CONTEXT_MENU_GROUP_TRACK_INFO:
			if (this.playlist != null) {
				AudioItem item2 = this.playlist.getItem(trackIndex);
				if (item2 != null) {
					this.pendingItem = item2;
					showDialog(GET_METADATA_DIALOG_ID);
				}
			}
			return true;

		// Download then play. A PLAY intent for AudioService is wrapped in a PendingIntent,
		// together with a second PendingIntent that reloads the playlist file, and is handed to
		// the cache service as its autoplay intent. Live streams and items that are not
		// downloadable are skipped.
		case CONTEXT_MENU_GROUP_CACHE_PLAY:
			if (playlist != null) {
				AudioItem item2 = playlist.getItem(trackIndex);
				if (item2 != null && item2.isDownloadable() && (!item2.type.isLiveStream())) {
					// Fresh request codes from RequestCodes.next keep each PendingIntent distinct.
					// The system matches PendingIntents by request code and by intent action, data
					// and component, and would otherwise reuse an existing one.
					int requestCode = RequestCodes.next();
					Playlist currentPlaylist = playlist;
					String title = item2.title;
					Intent bufferingIntent = new Intent(
							"com.ixlerel.dev6373.app802892.audio.action.PLAY",
							null,
							Audioplayer_1593095999_3eaafd1ab2.this,
							AudioService.class);
					bufferingIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX",
							trackIndex);
					bufferingIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE",
							0);
					if (currentPlaylist != null) {
						bufferingIntent
								.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_ID",
										currentPlaylist.id);
					}
					bufferingIntent.putExtra(
							"com.ixlerel.dev6373.app802892.extra.PLAYLIST_MANAGER_PREFIX",
							Audioplayer_1593095999_3eaafd1ab2_PlaylistManager.getActionPrefix());
					if (title != null && !title.isEmpty()) {
						bufferingIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TITLE",
								title);
					}
					final Intent loadIntent = Audioplayer_1593095999_3eaafd1ab2_PlaylistManager.buildLoadIntent(
							this,
							PLAYLIST_FILE_NAME);
					bufferingIntent.putExtra(
							"com.ixlerel.dev6373.app802892.extra.PLAYLIST_LOAD_INTENT",
							PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

					PendingIntent pending = PendingIntent.getService(
							Audioplayer_1593095999_3eaafd1ab2.this,
							requestCode, bufferingIntent, 0);

					if (pending != null) {
						// A bound cache service is called directly. Otherwise the same download is
						// sent as a DOWNLOAD action, which starts the service with AUTOPLAY set to
						// true.
						if (audioCacheService != null) {
							audioCacheService.download(
									item2.uri, false, true, pending);
						} else {
							Intent cacheIntent = new Intent(
									"com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							cacheIntent.putExtra(
									"com.ixlerel.dev6373.app802892.extra.FROM_URI",
									item2.uri);
							cacheIntent.putExtra(
									"com.ixlerel.dev6373.app802892.extra.AUTOPLAY",
									true);
							cacheIntent
									.putExtra(
											"com.ixlerel.dev6373.app802892.extra.AUTOPLAY_INTENT",
											pending);
							startService(cacheIntent);
						}
						getEventName();
						getActivityTitleForAnalytics();
					} else {
						Toast.makeText(
								this,
								R.string.error_unable_to_start_audio_service,
								Toast.LENGTH_LONG).show();
					}
				}
			}
			return true;

		// Download without playing: through the bound service's requestDownload, or through a
		// DOWNLOAD action with AUTOPLAY false when the service is not bound.
		case CONTEXT_MENU_GROUP_CACHE_ONLY:
			if (playlist != null) {
				AudioItem item2 = playlist.getItem(trackIndex);
				if (item2 != null && item2.isDownloadable() && (!item2.type.isLiveStream())) {
					if (this.audioCacheService == null) {
						Intent intent = new Intent(
								"com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD",
								null,
								getApplicationContext(),
								AudioCacheService.class);
						intent.putExtra(
								"com.ixlerel.dev6373.app802892.extra.FROM_URI",
								item2.uri);
						intent.putExtra(
								"com.ixlerel.dev6373.app802892.extra.AUTOPLAY",
								false);
						startService(intent);
					} else {
						audioCacheService.requestDownload(
								item2.uri);
					}
				}
			}

			return true;

		// Cancelling needs a bound cache service; without one, nothing happens.
		case CONTEXT_MENU_GROUP_CACHE_CANCEL:
			if (playlist != null) {
				if (audioCacheService != null) {
					AudioItem item2 = playlist.getItem(trackIndex);
					if (item2 != null) {
						audioCacheService.cancelDownload(item2.uri);
					}
				}
			}

			return true;

		// Deletes the cached copy, through the bound service or through a DELETE action that
		// starts it.
		case CONTEXT_MENU_GROUP_CACHE_REMOVE:
			if (playlist != null) {
				AudioItem item2 = playlist.getItem(trackIndex);
				if (item2 != null) {
					if (audioCacheService == null) {
						Intent intent = new Intent(
								"com.ixlerel.dev6373.app802892.AudioCache.action.DELETE",
								null,
								getApplicationContext(),
								AudioCacheService.class);
						intent.putExtra(
								"com.ixlerel.dev6373.app802892.extra.FROM_URI",
								item2.uri);
						startService(intent);
					} else {
						audioCacheService.deleteCache(item2.uri);
					}
				}
			}

			return true;

		// For the service's current track from this playlist, playback is rewound to 0 with cache
		// mode off. In either branch, a bound cache service gets size 0 for the stream id. The
		// list is redrawn when something changed.
		case CONTEXT_MENU_GROUP_END_CURRENT_TRACK:
			if (audioService != null && playlist != null) {
				boolean changed = false;
				if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
					audioService.startPosition = 0;
					audioService.setCacheMode(false);
					audioService.seekTo(0);
					if (audioCacheService != null) {
						audioCacheService.setItemSize(
								playlist.getStreamId(trackIndex), 0);
					}
					changed = true;
				} else if (audioCacheService != null) {
					audioCacheService.setItemSize(
							playlist.getStreamId(trackIndex), 0);
					changed = true;
				}

				if (changed) {
					RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}

			return true;

		// Pause and stop act only on the track the service is currently playing from this
		// playlist; they send the service's own pause or stop action.
		case CONTEXT_MENU_GROUP_PAUSE_PLAYBACK:
			if (audioService != null && playlist != null
					&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
				audioService.startPosition = 0;
				audioService.setCacheMode(false);
				Intent pauseIntent = new Intent(
						audioService.getPauseAction(),
						null,
						Audioplayer_1593095999_3eaafd1ab2.this,
						audioService.getClass());
				startService(pauseIntent);
			}
			return true;

		case CONTEXT_MENU_GROUP_STOP_PLAYBACK:
			if (audioService != null && playlist != null
					&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
				audioService.startPosition = 0;
				audioService.setCacheMode(false);
				Intent stopIntent = new Intent(
						audioService.getStopAction(),
						null,
						Audioplayer_1593095999_3eaafd1ab2.this,
						audioService.getClass());
				startService(stopIntent);
			}
			return true;

		// Both click groups simply play the track.
		case CONTEXT_MENU_GROUP_CLICK:
		case CONTEXT_MENU_GROUP_DOUBLE_CLICK:
			playTrackAt(trackIndex);
			getEventName();
			getActivityTitleForAnalytics();

			return true;

		default:
			return super.onContextItemSelected(item);
		}
	}

	private void startBlinking() {
		if (blinker != null) {
			blinker.start();
		}
	}

	/**
	 * The blinker is stopped only once currentTimeView has been looked up. The view is then forced
	 * visible, so a pause that ended on a hidden tick leaves no blank time.
	 */
	private void stopBlinking() {
		if (blinker != null) {
			if (currentTimeView != null) {
				blinker.stop();
				currentTimeView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Makes trackIndex current and checks through the adapter that an item exists there. With a
	 * service instance, it then hands the playlist over and sends PLAY with the index. If the
	 * service is not bound yet, it also binds with the same intent and leaves the UI update to
	 * onServiceConnected.
	 */
	private void playTrackAt(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem item = null;
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		if (adapter != null) {
			item = (AudioItem) adapter.getItem(trackIndex);
		}
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.startPosition = 0;
			audioService.setCacheMode(false);
			Intent playIntent = new Intent(audioService.getPlayAction(), null,
					Audioplayer_1593095999_3eaafd1ab2.this, audioService.getClass());
			playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", trackIndex);
			startService(playIntent);

			// Clearing titleView makes updateProgressUi treat the title as unset and fetch the
			// now-playing text again.
			titleView = null;

			if (!serviceBound) {
				bindRequested = true;
				bindService(playIntent, playerConnection,
						Context.BIND_AUTO_CREATE);
				return;
			}
			updateProgressUi();
		}
	}

	/**
	 * Asks the playlist manager to rebuild the list from the resource arrays. An empty builder
	 * playlist with the current modes is first placed in the manager as the base. The array ids,
	 * the file name and save-after-expanding travel as extras, and the result returns as a
	 * PLAYLIST_EXPANDED or ERROR broadcast.
	 */
	private void expandPlaylist() {
		Intent serviceIntent = new Intent(
				"com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3eaafd1ab2.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audioplayer_1593095999_3eaafd1ab2_PlaylistManager.class);

		Playlist.Builder expander = new Playlist.Builder(
				this);
		expander.path = "Audioplayer_1593095999_3eaafd1ab2/playlist_57";
		expander.source = Playlist.Source.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = getRepeatMode();
		expander.ownerClassName = this.getClass().getName();

		Audioplayer_1593095999_3eaafd1ab2_PlaylistManager.setPlaylist(expander.build());

		serviceIntent
				.putExtra(
						"com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID",
						R.array.Audioplayer_1593095999_3eaafd1ab2_track_files);
		serviceIntent
				.putExtra(
						"com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID",
						R.array.Audioplayer_1593095999_3eaafd1ab2_track_titles);
		serviceIntent
				.putExtra(
						"com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
						R.array.Audioplayer_1593095999_3eaafd1ab2_track_descriptions);
		serviceIntent
				.putExtra(
						"com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID",
						R.array.Audioplayer_1593095999_3eaafd1ab2_track_types);
		serviceIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILE_NAME);
		serviceIntent.putExtra(
				"com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(serviceIntent);

		startRefreshAnimation();
	}

	/**
	 * Creates the adapter once and afterwards only swaps its playlist, then restores the scroll
	 * position. With a connected service, it runs any pending auto-play, but only when the service
	 * is stopped or is paused on a different playlist, so an ongoing session is not interrupted.
	 * autoPlayTrack is cleared whether or not it played.
	 */
	private void refreshPlaylistView() {
		if (recyclerView == null) {
			return;
		}

		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this,
					playlist, R.layout.audio_list_row_audioplayer_1593095999_3eaafd1ab2));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		restoreListPosition();

		if (playlist != null) {
			if (audioService != null) {
				if (autoPlayTrack >= 0) {
					boolean same = playlist.isSameAs(audioService
							.getPlaylist());
					if (audioService.isStopped() || (audioService.isPaused() && !same)) {
						playTrackAt(autoPlayTrack);
					}
					autoPlayTrack = -1;
				} else if (autoPlayFirst) {
					boolean same = playlist.isSameAs(audioService
							.getPlaylist());
					if (audioService.isStopped() || (audioService.isPaused() && !same)) {
						playTrackAt(0);
					}
				} else {
					return;
				}
				autoPlayFirst = false;
			}
		}
	}

	/**
	 * The playlist is placed in the manager before the service is started, so the SAVE action
	 * writes this list.
	 */
	private void savePlaylist() {
		Intent serviceIntent = new Intent(
				"com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3eaafd1ab2.PlaylistManager.action.SAVE",
				null, this, Audioplayer_1593095999_3eaafd1ab2_PlaylistManager.class);
		serviceIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILE_NAME);
		Audioplayer_1593095999_3eaafd1ab2_PlaylistManager.setPlaylist(playlist);
		startService(serviceIntent);
	}

	/**
	 * Asks the manager to load the file; the reply comes back as PLAYLIST_LOADED, or as
	 * PLAYLIST_NOT_LOADED, which triggers expansion.
	 */
	private void loadPlaylistFile(long maxAgeMillis) {
		Intent serviceIntent = new Intent(
				"com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3eaafd1ab2.PlaylistManager.action.LOAD",
				null, this, Audioplayer_1593095999_3eaafd1ab2_PlaylistManager.class);
		serviceIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILE_NAME);
		serviceIntent.putExtra(
				"com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(serviceIntent);
	}

	/**
	 * Returns false for null and for the URI recorded in lastBadHtml.
	 */
	private boolean isDifferentFromLastHtml(String html) {
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Called by the info task listeners with the fetched info. Pending state is cleared at once so
	 * a saved state no longer restarts the fetch. The dialog work is posted to the handler: the
	 * progress dialog is removed, the text fields are filled, and the track info dialog is shown.
	 */
	private void showTrackInfoDialog(final AudioItem item,
			final ShoutcastInfo shoutcastInfo) {
		pendingTrackInfoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(GET_METADATA_DIALOG_ID);
					final String crlf = System.getProperty("line.separator");
					// empty() is compared by reference, so only that exact instance counts as no
					// info. With info, the server name is appended below the title after a blank
					// line, and status 0 reads offline while any other value reads online.
					if ((shoutcastInfo != null)
							&& (shoutcastInfo != ShoutcastInfo.empty())) {
						String shoutcastName = shoutcastInfo.getServerName();
						if (shoutcastName.length() > 0) {
							trackInfoTitle = item.title + crlf + crlf
									+ shoutcastName;
						} else {
							trackInfoTitle = item.title;
						}

						StringBuilder builder = new StringBuilder();
						builder.append(getString(
								shoutcastInfo.status == 0 ? R.string.metadata_status_offline
										: R.string.metadata_status_online))
								.append(crlf);
						builder.append(
								getString(R.string.metadata_current_listeners,
										shoutcastInfo.currentListeners,
										shoutcastInfo.uniqueListeners)).append(crlf);
						builder.append(
								getString(R.string.metadata_peak_listeners,
										shoutcastInfo.peakListeners)).append(crlf);
						builder.append(
								getString(R.string.metadata_max_listeners,
										shoutcastInfo.maxListeners)).append(crlf);

						builder.append(getString(R.string.metadata_bitrate,
										shoutcastInfo.bitrate));

						trackInfoShoutcast = builder.toString();
					} else {
						trackInfoTitle = item.title;
						trackInfoShoutcast = "";
					}
					// These fields are always cleared; only the title, the stream details and the
					// description come from this call.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(TRACK_INFO_DIALOG_ID);
					isDifferentFromLastHtml(item.uri);
				}
			});
		}

	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1593095999_3eaafd1ab2_activity_title);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(
				R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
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
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Saves dialog and status state for onCreate to restore. The scroll offset is read from the
	 * live view only while the track info dialog is showing; otherwise no TrackInfoScrollY key is
	 * written, and onCreate falls back to 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(savedInstanceState);

		if (pendingItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView
						.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					savedInstanceState
							.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState
				.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription",
				trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady",
				startProgressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefresh);
		savedInstanceState
				.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Marks that an instance is being retained across a configuration change; onPause clears the
	 * flag again.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * When shareMenuVisible is set, Share is always placed in the toolbar as an action. The
	 * refresh item is kept only for expandable lists, and a refresh animation requested before
	 * this point is started now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuVisible) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					int iconRes = R.drawable.ic_share_black_24dp;
					item.setIcon(iconRes);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		if (needRefresh) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				startRefreshAnimation();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		boolean result = super.onCreateOptionsMenu(inflater, menu, true);

		return result;
	}

	/**
	 * goto_current_track always reports that there is no current track. Refresh stores the scroll
	 * position before expanding, so the rebuilt list returns there. The repeat choices are handled
	 * here only when there is a playlist.
	 */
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
			expandPlaylist();
			getEventName();
			getActivityTitleForAnalytics();
			handled = true;
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				handled = true;
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.OFF, null);
				handled = true;
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				handled = true;
			} else {
				handled = false;
			}
			break;
		case R.id.share: {
			String status = "";
			// The share text prefers the service's now-playing text, ignoring the no_track
			// placeholder, and appends the current item's web URL. Without a service track, it
			// describes the local current track, and as a last resort it names the source.
			if (audioService != null && audioService.hasTrack()) {
				String playingText = audioService.getNowPlayingText();
				if (playingText != null && playingText.length() > 0
						&& !playingText.equals(getString(R.string.no_track))) {
					status = getString(R.string.listening_to, playingText);
				}
				AudioItem currentItem = audioService.getCurrentItem();
				if (currentItem != null && currentItem.hasWebUrl()) {
					if (status.length() > 0) {
						status = status + " ";
					}
					status = status + currentItem.uri;
				}
			} else if (playlist != null && playlist.getCurrentIndex() != -1) {
				status = describeTrack(playlist.getCurrentItem());
			}
			if (status.length() == 0) {
				status = getString(R.string.listening_to, SourceInfo.getName(this, sourceId));
			}
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, status);
			startActivity(intent);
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
		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * Checks the submenu entries that match the stored modes each time the menu opens; repeat
	 * falls back to the off entry for OFF and unknown values.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem modeShuffle = menu.findItem(R.id.shuffle_mode);
		if (modeShuffle != null) {
			SubMenu submenu = modeShuffle.getSubMenu();
			if (submenu != null) {
				int itemId = (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on;
				MenuItem item = submenu.findItem(itemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		MenuItem modeRepeat = menu.findItem(R.id.repeat_mode);
		if (modeRepeat != null) {
			SubMenu submenu = modeRepeat.getSubMenu();
			if (submenu != null) {
				int itemId = R.id.repeat_mode_off;
				Playlist.RepeatMode repeat = getRepeatMode();
				switch (repeat) {
				case ALL_TRACKS:
					itemId = R.id.repeat_mode_all;
					break;
				case ONE_TRACK:
					itemId = R.id.repeat_mode_single;
					break;
				default:
					break;
				}

				MenuItem item = submenu.findItem(itemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * TRACK_INFO inflates a fresh view, kept in trackInfoView for onPrepareDialog and
	 * onSaveInstanceState; closing it by button or by cancel clears showingTrackInfo. GET_METADATA
	 * is an indeterminate progress dialog. When it is cancelled while a task is running, it stops
	 * that task and removes itself.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case TRACK_INFO_DIALOG_ID:
			LayoutInflater inflater = LayoutInflater
					.from(Audioplayer_1593095999_3eaafd1ab2.this);
			trackInfoView = inflater.inflate(
					R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(
					Audioplayer_1593095999_3eaafd1ab2.this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.a(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							showingTrackInfo = false;
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							showingTrackInfo = false;
						}
					}).create();
			break;

		case GET_METADATA_DIALOG_ID:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;

			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (pendingTrackInfoTask != null) {
						pendingTrackInfoTask.cancel(true);
						pendingTrackInfoTask = null;
						pendingItem = null;
						removeDialog(GET_METADATA_DIALOG_ID);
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
	 * Runs each time a dialog is shown. For track info, each section (heading, divider and text)
	 * is visible only when its field is non-empty. For the progress dialog, it starts the info
	 * task that fits the pending item, or removes the dialog when no item is pending, as after a
	 * recreation once the fetch had finished.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case TRACK_INFO_DIALOG_ID:
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView textCtrl = (TextView) trackInfoView
							.findViewById(R.id.title_text);
					if (textCtrl != null) {
						String titleText = null;
						if ((trackInfoTitle != null)
								&& (trackInfoTitle.length() > 0)) {
							titleText = trackInfoTitle;
						} else {
							titleText = getString(R.string.track_has_no_title);
						}
						textCtrl.setText(titleText);
					}

					String text;
					View headingCtrl = trackInfoView
							.findViewById(R.id.artist_heading);
					View lineCtrl = trackInfoView
							.findViewById(R.id.artist_line);

					textCtrl = (TextView) trackInfoView
							.findViewById(R.id.artist_text);
					if ((trackInfoArtist != null)
							&& (trackInfoArtist.length() > 0)) {
						if (headingCtrl != null) {
							headingCtrl.setVisibility(View.VISIBLE);
						}
						if (lineCtrl != null) {
							lineCtrl.setVisibility(View.VISIBLE);
						}
						if (textCtrl != null) {
							text = trackInfoArtist;
							textCtrl.setText(text);
							textCtrl.setVisibility(View.VISIBLE);
						}
					} else {
						if (headingCtrl != null) {
							headingCtrl.setVisibility(View.GONE);
						}
						if (lineCtrl != null) {
							lineCtrl.setVisibility(View.GONE);
						}
						if (textCtrl != null) {
							textCtrl.setVisibility(View.GONE);
						}
					}

					headingCtrl = trackInfoView.findViewById(R.id.album_heading);
					lineCtrl = trackInfoView.findViewById(R.id.album_line);

					textCtrl = (TextView) trackInfoView
							.findViewById(R.id.album_text);
					if ((trackInfoAlbum != null)
							&& (trackInfoAlbum.length() > 0)) {
						if (headingCtrl != null) {
							headingCtrl.setVisibility(View.VISIBLE);
						}
						if (lineCtrl != null) {
							lineCtrl.setVisibility(View.VISIBLE);
						}
						if (textCtrl != null) {
							text = trackInfoAlbum;
							textCtrl.setText(text);
							textCtrl.setVisibility(View.VISIBLE);
						}
					} else {
						if (headingCtrl != null) {
							headingCtrl.setVisibility(View.GONE);
						}
						if (lineCtrl != null) {
							lineCtrl.setVisibility(View.GONE);
						}
						if (textCtrl != null) {
							textCtrl.setVisibility(View.GONE);
						}
					}

					headingCtrl = trackInfoView.findViewById(R.id.year_heading);
					lineCtrl = trackInfoView.findViewById(R.id.year_line);

					textCtrl = (TextView) trackInfoView
							.findViewById(R.id.year_text);
					if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
						if (headingCtrl != null) {
							headingCtrl.setVisibility(View.VISIBLE);
						}
						if (lineCtrl != null) {
							lineCtrl.setVisibility(View.VISIBLE);
						}
						if (textCtrl != null) {
							text = trackInfoYear;
							textCtrl.setText(text);
							textCtrl.setVisibility(View.VISIBLE);
						}
					} else {
						if (headingCtrl != null) {
							headingCtrl.setVisibility(View.GONE);
						}
						if (lineCtrl != null) {
							lineCtrl.setVisibility(View.GONE);
						}
						if (textCtrl != null) {
							textCtrl.setVisibility(View.GONE);
						}
					}

					headingCtrl = trackInfoView
							.findViewById(R.id.shoutcast_heading);
					lineCtrl = trackInfoView.findViewById(R.id.shoutcast_line);

					textCtrl = (TextView) trackInfoView
							.findViewById(R.id.shoutcast_text);
					if ((trackInfoShoutcast != null)
							&& (trackInfoShoutcast.length() > 0)) {
						if (headingCtrl != null) {
							headingCtrl.setVisibility(View.VISIBLE);
						}
						if (lineCtrl != null) {
							lineCtrl.setVisibility(View.VISIBLE);
						}
						if (textCtrl != null) {
							text = trackInfoShoutcast;
							textCtrl.setText(text);
							textCtrl.setVisibility(View.VISIBLE);
						}
					} else {
						if (headingCtrl != null) {
							headingCtrl.setVisibility(View.GONE);
						}
						if (lineCtrl != null) {
							lineCtrl.setVisibility(View.GONE);
						}
						if (textCtrl != null) {
							textCtrl.setVisibility(View.GONE);
						}
					}

					headingCtrl = trackInfoView
							.findViewById(R.id.description_heading);
					lineCtrl = trackInfoView
							.findViewById(R.id.description_line);

					textCtrl = (TextView) trackInfoView
							.findViewById(R.id.description_text);
					if ((trackInfoDescription != null)
							&& (trackInfoDescription.length() > 0)) {
						if (headingCtrl != null) {
							headingCtrl.setVisibility(View.VISIBLE);
						}
						if (lineCtrl != null) {
							lineCtrl.setVisibility(View.VISIBLE);
						}
						if (textCtrl != null) {
							text = trackInfoDescription;
							textCtrl.setText(text);
							textCtrl.setVisibility(View.VISIBLE);

							// Posted so the saved offset is applied after the new text has been
							// laid out.
							final ScrollView scrollView = (ScrollView) trackInfoView
									.findViewById(R.id.scrollview);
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
						if (headingCtrl != null) {
							headingCtrl.setVisibility(View.GONE);
						}
						if (lineCtrl != null) {
							lineCtrl.setVisibility(View.GONE);
						}
						if (textCtrl != null) {
							textCtrl.setVisibility(View.GONE);
						}
					}
				}
			}
			break;
		case GET_METADATA_DIALOG_ID:
			final AudioItem item2 = pendingItem;
			if (item2 != null) {
				if (item2.type.isLiveStream()) {
					// A stream whose last fetch returned null skips the network task and shows
					// empty info at once.
					if (isDifferentFromLastHtml(item2.uri)) {
						pendingItem = item2;
						TrackInfoTask.Listener streamListener = new TrackInfoTask.Listener() {
							@Override
							public void onTrackInfo(ShoutcastInfo info) {
								// A null result records this URI, so the next request for it skips
								// the fetch.
								if (info == null) {
									lastBadHtml = item2.uri;
								}
								showTrackInfoDialog(item2, info);
							}
						};
						StreamInfoTask streamTask = new StreamInfoTask(streamListener);
						pendingTrackInfoTask = streamTask;
						streamTask.execute(new String[] { item2.uri });
					} else {
						showTrackInfoDialog(item2,
								ShoutcastInfo.empty());
					}
				} else {
					pendingItem = item2;
					TrackInfoTask.Listener infoListener = new TrackInfoTask.Listener() {
						@Override
						public void onTrackInfo(ShoutcastInfo info) {
							showTrackInfoDialog(item2, info);
						}
					};
					// Assets are opened from the playlist's audio folder when one is set: for
					// example, folder music and file a.mp3 open music/a.mp3.
					if (item2.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(infoListener);
						pendingTrackInfoTask = assetTask;
						try {
							String fileName = item2.uri;
							String audioFolder = playlist != null ? playlist.audioFolder : null;
							String pathName = fileName;
							if ((audioFolder != null) && (!"".equals(audioFolder))) {
								pathName = audioFolder + "/" + fileName;
							}
							AssetFileDescriptor fd = getAssets().openFd(
									pathName);
							assetTask.execute(new AssetFileDescriptor[] { fd });
						} catch (IOException e) {
							// On failure, the pending state is dropped and the progress dialog is
							// removed through the handler, since no task will report back.
							e.printStackTrace();
							pendingTrackInfoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										removeDialog(GET_METADATA_DIALOG_ID);
									}
								});
							}
						}
					} else {
						FileInfoTask fileTask = new FileInfoTask(infoListener);
						pendingTrackInfoTask = fileTask;
						fileTask.execute(new String[] { item2.uri });
					}
				}
			} else {
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							removeDialog(GET_METADATA_DIALOG_ID);
						}
					});
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		AdManager.loadBanner(
				this,
				(LinearLayout) findViewById(R.id.contentAdLayout));
	}

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * Binds to AudioService with a START intent, registers the three local receivers once each,
	 * and refreshes the controls. The receivers are removed in onStop, so no broadcasts are
	 * handled while the screen is stopped.
	 */
	@Override
	public void onStart() {
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent startIntent = new Intent("com.ixlerel.dev6373.app802892.audio.action.START", null,
					Audioplayer_1593095999_3eaafd1ab2.this, AudioService.class);
			startIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE",
					0);
			bindService(startIntent, playerConnection,
					Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED");
			intentFilter
					.addAction("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter
					.addAction("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED");
			intentFilter
					.addAction("com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED");
			intentFilter
					.addAction("com.ixlerel.dev6373.app802892.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null)
				localBroadcasts.registerReceiver(audioServiceReceiver,
						intentFilter);
		}

		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET");
			intentFilter
					.addAction("com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null)
				localBroadcasts.registerReceiver(setRingtoneReceiver,
						intentFilter);
		}

		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3eaafd1ab2.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3eaafd1ab2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3eaafd1ab2.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3eaafd1ab2.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_3eaafd1ab2.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null)
				localBroadcasts.registerReceiver(playlistManagerReceiver,
						intentFilter);
		}

		updateProgressUi();
	}

	/**
	 * Shows pause only when playing and the service is on this playlist, and shows play otherwise;
	 * exactly one of the two is visible.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		if (isPlaying && isPlayingThisPlaylist()) {
			isPlaying = true;
		} else {
			isPlaying = false;
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Looks the seek bar up again on each call because onStop clears it. When the service is not
	 * on this playlist, it resets everything to idle and returns. Otherwise, it sets the bar's
	 * range from the duration, fills the title, position and total time, starts the one-second
	 * poller while playing, and installs the seek listener.
	 */
	private void updateProgressUi() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			boolean isPlaying = false;
			if (audioService != null) {
				if (isPlayingThisPlaylist()) {
					isPlaying = true;
				}
			}
			if (isPlaying) {
				seekBar.setEnabled(true);
			} else {
				seekBar.setEnabled(false);
				seekBar.setProgress(0);

				updatePlayPauseButtons(false);

				String time = "0:00";

				setCurrentTimeText(time);
				setTotalTimeText(time);

				setTrackTitle(getString(R.string.no_track));
				stopBlinking();

				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

				return;
			}
			if (audioService.hasTrack()) {
				int maxDuration = audioService.getDuration();
				seekBar.setMax(maxDuration);
				// The now-playing text replaces the title only when no title view is cached, no
				// status is set, or the status is the no_track placeholder, so an error message
				// shown by the receiver stays visible.
				if (titleView == null || (statusText == null)
						|| (statusText
								.equals(getString(R.string.no_track)))) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				String time;
				if (position != -1) {
					this.seekBar.setProgress(position);
					time = getTimeText(position);
				} else {
					seekBar.setProgress(0);
					time = "0:00";
				}
				setCurrentTimeText(time);
				int totalDuration = audioService.getDuration();
				setTotalTimeText(totalDuration != -1 ? getTimeText(totalDuration) : "0:00");
				if (audioService.isPlaying()) {
					// Keep updating...
					seekBar.postDelayed(progressUpdater, 1000L);
				}
			} else {
				seekBar.setProgress(0);
			}
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar sb) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar sb) {
				}

				@Override
				public void onProgressChanged(SeekBar sb, int position,
						boolean byUser) {
					// Only user drags seek, and only while this playlist is playing; the label
					// follows the drag either way.
					if (byUser && (audioService != null)) {
						if (isPlayingThisPlaylist()) {
							audioService.seekTo(position);
						}
						String time = getTimeText(position);
						setCurrentTimeText(time);
					}
				}
			});
			// audioService is non-null here, since reaching this point required
			// isPlayingThisPlaylist.
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Play hands this playlist to the service and starts the current index, or index 0 when there
	 * is no playlist. Prev and next go to the service when it is on this playlist; otherwise they
	 * only move the local current index and redraw the list. The shuffle indicator toggles its
	 * mode, and the repeat indicator cycles its mode with a toast.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.startPosition = 0;
					Intent intent = new Intent(
							audioService.getPlayAction(),
							null,
							Audioplayer_1593095999_3eaafd1ab2.this,
							audioService.getClass());
					int playTrack = 0;
					if (playlist != null) {
						playTrack = playlist.getCurrentIndex();
					}
					intent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX",
							playTrack);
					intent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE",
							0);
					startService(intent);

					getEventName();
					getActivityTitleForAnalytics();
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(
							audioService.getPauseAction(),
							null,
							Audioplayer_1593095999_3eaafd1ab2.this,
							audioService.getClass());
					startService(pauseIntent);

				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(
							audioService.getStopAction(),
							null,
							Audioplayer_1593095999_3eaafd1ab2.this,
							audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingThisPlaylist()) {
					Intent prevIntent = new Intent(
							audioService.getPrevAction(),
							null,
							Audioplayer_1593095999_3eaafd1ab2.this,
							audioService.getClass());
					startService(prevIntent);
				} else {
					if (playlist != null) {
						playlist.previous();
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent nextIntent = new Intent(
							audioService.getNextAction(),
							null,
							Audioplayer_1593095999_3eaafd1ab2.this,
							audioService.getClass());
					startService(nextIntent);

				} else {
					if (playlist != null) {
						playlist.next(
								Playlist.AdvanceReason.MANUAL);
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
					}
				}
			} else if (id == R.id.indicator_shuffle) {
				if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat) {
				// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS, then back to OFF.
				Playlist.RepeatMode repeat = getRepeatMode();
				switch (repeat) {
				case OFF:
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(Playlist.RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Handles service broadcasts only while the service is playing this playlist; all others are
	 * ignored.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!isPlayingThisPlaylist()) {
				return;
			}
			if ("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED"
					.equals(action)) {
				String stateString = intent
						.getStringExtra("com.ixlerel.dev6373.app802892.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE",
						0);
				// valueOf throws when the state extra is missing or names no state.
				AudioService.PlaybackState state = AudioService.PlaybackState
						.valueOf(stateString);
				switch (state) {
				case Preparing:
					if (audioService != null) {
						setTrackTitle(audioService
								.getNowPlayingText());
					}
					updatePlayPauseButtons(true);
					stopBlinking();
					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					setCurrentTimeText("0:00");
					break;
				// On stop, the title is blanked unless it already shows the no_track placeholder.
				case Stopped:
					resetProgress();
					updatePlayPauseButtons(false);
					stopBlinking();
					if ((statusText != null)
							&& (!statusText.equals(getString(R.string.no_track)))) {
						setTrackTitle("");
					}
					break;
				case Playing:
					preparePositionDisplay();
					updateProgressUi();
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
			} else if ("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if (seekBar != null) {
					int seekPosition = intent.getIntExtra(
							"com.ixlerel.dev6373.app802892.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					String time = getTimeText(seekPosition);
					setCurrentTimeText(time);
				} else {
					refreshPositionDisplay();
				}
			} else if ("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				prepareStatusText();
				// Empty text becomes the no_track placeholder. Real text that arrives while the
				// service is stopped is blanked if a title is already showing, which matches the
				// Stopped handling.
				String playingText = intent
					.getStringExtra("com.ixlerel.dev6373.app802892.extra.NOW_PLAYING_TEXT");
				if ((playingText == null)
						|| (playingText.length() == 0)) {
					playingText = getString(R.string.no_track);
				} else if (audioService != null) {
					if (audioService.getState() == AudioService.PlaybackState.Stopped) {
						if ((statusText != null)
								&& (!statusText.equals(getString(R.string.no_track)))) {
							playingText = "";
						}
					}
				}

				setTrackTitle(playingText);
			} else if ("com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED"
					.equals(action)) {
			} else if ("com.ixlerel.dev6373.app802892.broadcast.ERROR"
					.equals(action)) {
				String message = intent
						.getStringExtra("com.ixlerel.dev6373.app802892.extra.ERROR_MESSAGE");
				if (message != null) {
					setTrackTitle(message);
				}
			}

		}
	}

	/**
	 * Background pass that reconciles cache records with the files on disk and with playback. For
	 * each playlist item known to the cache service, it clears download flags whose file is gone
	 * or when caching is off, and confirms DOWNLOADED entries. It also requests queued downloads
	 * when auto-download is on and marks the current track as playing, streaming or paused. The
	 * boolean result says whether anything changed.
	 */
	final class CacheSyncTask extends
			AsyncTask {
		Audioplayer_1593095999_3eaafd1ab2 activity;

		@Override
		protected final Object doInBackground(Object[] _args) {
			boolean check = false;
			if (activity.playlist != null && activity.audioCacheService != null) {
				final boolean keepCaches = CacheSettings
						.isCachingEnabled();
				final boolean autoFetch = CacheSettings
						.isAutoDownloadEnabled();
				// When another playlist is playing, currentItem is the empty item, so no row
				// counts as the current track.
				AudioItem currentItem = null;
				if (activity.audioService != null) {
					boolean isPlayingThisPlaylist = activity.playlist.isSameAs(activity.audioService
							.getPlaylist());
					if (isPlayingThisPlaylist) {
						currentItem = activity.audioService.getCurrentItem();
					} else {
						currentItem = AudioItem.empty();
					}
					int count = activity.playlist.size();
					for (int i = 0; (i < count) && (!isCancelled()); i++) {
						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							String streamId = item.uri;
							boolean isCurrentTrack = item
									.isSameAs(currentItem);
							if (activity.audioCacheService.hasItem(streamId)) {
								CacheItem cacheItem = activity.audioCacheService
										.getCacheItem(streamId);
								// A valid download requires caching to be enabled, a non-empty
								// file name and an existing file; failing any one of these clears
								// the flag.
								if (cacheItem.downloaded) {
									boolean isValid = keepCaches
											&& (activity.audioCacheService != null)
											&& (cacheItem.fileName != null)
											&& (cacheItem.fileName.length() > 0)
											&& new File(
													activity.audioCacheService
															.getCachedFilePath(cacheItem.fileName))
													.exists();
									if (!isValid) {
										activity.audioCacheService
												.setDownloaded(streamId,
														false);
										check = true;
									}

								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									boolean isValid = keepCaches
											&& (activity.audioCacheService != null)
											&& (cacheItem.fileName != null)
											&& (cacheItem.fileName.length() > 0)
											&& new File(
													activity.audioCacheService
															.getCachedFilePath(cacheItem.fileName))
													.exists();
									if (isValid) {
										activity.audioCacheService
												.setDownloaded(streamId, true);
									} else {
										activity.audioCacheService
												.setItemState(streamId,
														CacheItem.CacheState.NONE);
									}
									check = true;
								}
								CacheItem.CacheState cacheState = cacheItem.state;
								// A PLAYING or STREAMING state left on a row that is not the
								// service's current track is reset to STOPPED.
								if (autoFetch
										&& (cacheState == CacheItem.CacheState.QUEUED)) {
									if (item.isDownloadable()
											&& (!item.type.isLiveStream())) {
										activity.audioCacheService
												.requestDownload(item.uri);
									}
								} else if (((cacheState == CacheItem.CacheState.PLAYING) || (cacheState == CacheItem.CacheState.STREAMING))
										&& ((!isPlayingThisPlaylist) || (!isCurrentTrack))) {
									activity.audioCacheService
											.setItemState(streamId,
													CacheItem.CacheState.STOPPED);
									check = true;
								}
							}
							if (isPlayingThisPlaylist) {
								if (isCurrentTrack) {
									if (activity.audioService.isPlaying()) {
										if (activity.audioService.isStreaming()) {
											activity.audioCacheService
													.setItemState(
															streamId,
															CacheItem.CacheState.STREAMING);
										} else {
											activity.audioCacheService
													.setItemState(
															streamId,
															CacheItem.CacheState.PLAYING);
										}
										check = true;
									} else {
										if (activity.audioService.isPaused()) {
											activity.audioCacheService
													.setItemState(
															streamId,
															CacheItem.CacheState.PAUSED);
											check = true;
										}
									}
								}
							}
						}
					}
				} else {
					// Without a playback service, only the file checks run. Rows that need no
					// change are skipped with continue, so check stays false for them.
					int count = activity.playlist.size();
					for (int i = 0; (i < count) && (!isCancelled()); i++) {
						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							String streamId = item.uri;
							if (activity.audioCacheService.hasItem(streamId)) {
								CacheItem cacheItem = activity.audioCacheService
										.getCacheItem(streamId);
								if (cacheItem.downloaded) {
									boolean isValid = keepCaches
											&& (activity.audioCacheService != null)
											&& (cacheItem.fileName != null)
											&& (cacheItem.fileName.length() > 0)
											&& new File(
													activity.audioCacheService
															.getCachedFilePath(cacheItem.fileName))
													.exists();
									if (isValid) {
										continue;
									}
									activity.audioCacheService
											.setDownloaded(streamId,
													false);
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									boolean isValid = keepCaches
											&& (activity.audioCacheService != null)
											&& (cacheItem.fileName != null)
											&& (cacheItem.fileName.length() > 0)
											&& new File(
													activity.audioCacheService
															.getCachedFilePath(cacheItem.fileName))
													.exists();
									if (isValid) {
										activity.audioCacheService
												.setDownloaded(streamId, true);
									} else {
										activity.audioCacheService
												.setItemState(streamId,
														CacheItem.CacheState.NONE);
									}
								} else {
									continue;
								}
								check = true;
							}
						}
					}
				}
			} else if (activity.playlist != null) {
				AudioCacheService service = activity.audioCacheService;
			}

			return check;
		}

		@Override
		protected final void onCancelled() {

		}

		/**
		 * Redraws the list only when the task was not cancelled and something changed.
		 */
		@Override
		protected final void onPostExecute(Object _result) {
			Boolean check = (Boolean) _result;
			if (!isCancelled()) {
				if (check) {
					if (activity.recyclerView != null) {
						RecyclerView.Adapter adapter = activity.recyclerView
								.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}

	/**
	 * For expandable lists, returning to the screen refreshes the ads and follows the manager's
	 * last status: after an expansion it expands again, and after a save it reloads the file with
	 * a 24-hour maximum age.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			AdManager.refresh();

			PlaylistStatus status = Audioplayer_1593095999_3eaafd1ab2_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylistFile(86400000L);
			}
		}
	}

	/**
	 * Saves the playlist unless the manager is already saving or expanding, and cancels the cache
	 * task. It then unbinds and unregisters everything that onStart set up, and drops cached views
	 * so the next updateProgressUi looks them up again. Unbinding also covers a bind that was
	 * requested but never connected.
	 */
	@Override
	public void onStop() {
		super.onStop();

		if (playlistExpandable) {
			boolean expandingOrSaving = Audioplayer_1593095999_3eaafd1ab2_PlaylistManager
					.isSavingOrExpanding(this);
			if (!expandingOrSaving) {
				savePlaylist();
			}
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if (serviceBound || bindRequested) {
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (audioServiceReceiver != null) {
			localBroadcasts.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			localBroadcasts.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			localBroadcasts.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		titleView = null;
		seekBar = null;

		stopRefreshAnimation();
	}

	/**
	 * Cancels any info task that is still running and drops the service reference.
	 */
	@Override
	public void onDestroy() {
		if (pendingTrackInfoTask != null) {
			pendingTrackInfoTask.cancel(true);
			pendingTrackInfoTask = null;
		}
		pendingItem = null;
		audioService = null;
		super.onDestroy();
	}

	/**
	 * Saves the list position whenever the screen leaves the foreground, and clears the retain
	 * flag.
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
	protected void onUserLeaveHint() {
	}

	/**
	 * The audio_main layout supplies every view that onCreate looks up.
	 */
	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}
}
