/*
 * Runs an audio playlist screen. It gets its playlist from a playlist manager service, which
 * either loads a saved file or builds the list from resource arrays, and it drives a bound
 * playback service by starting intents on it. Results come back as local broadcasts to the inner
 * receivers, which replace the activity's playlist, copy it into the playback service and redraw
 * the list, seek bar, time labels, play/pause buttons and shuffle/repeat indicators. The
 * activity's playlist and the service's playlist are compared by their tracks, and most playback
 * UI updates apply only when the two hold the same tracks. Shuffle and repeat modes are stored in
 * shared preferences and read ahead of the playlist's own values. Receivers are registered and the
 * service is bound in onStart, and all of them are released in onStop.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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
 * Implements its own click listener and the adapter's row click and context menu callbacks, so the
 * adapter built in refreshAdapter reports rows back here by position. The playlist field is the
 * list shown on screen, and the service may hold an equal copy or the same object after
 * onServiceConnected adopts it.
 */
public class Audioplayer_1593095999_89c6910596 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ContextMenuListener, PlaylistAdapter.ItemClickListener {  

	/**
	 * Context menu actions travel as the menu item's group id, while the item id carries the row
	 * position, as onCreateRowContextMenu builds them and onContextItemSelected reads them. The
	 * first three values also serve as permission request codes that onRequestPermissionsResult
	 * maps back to a sound type.
	 */
	private static final int MENU_ITEM_SET_AS_RINGTONE = 1;
	private static final int MENU_ITEM_SET_AS_NOTIFICATION_SOUND = 2;
	private static final int MENU_ITEM_SET_AS_ALARM_SOUND = 3;
	private static final int MENU_ITEM_SHARE = 4;
	private static final int MENU_ITEM_GET_TRACK_INFO = 6;
	private static final int MENU_ITEM_PLAY_FROM_CACHE = 11;
	private static final int MENU_ITEM_DOWNLOAD = 12;
	private static final int MENU_ITEM_CANCEL_DOWNLOAD = 13;
	private static final int MENU_ITEM_PLAY = 14;
	private static final int MENU_ITEM_PLAY_TRACK = 15;
	private static final int MENU_ITEM_PAUSE = 16;
	private static final int MENU_ITEM_STOP = 17;
	private static final int MENU_ITEM_CLEAR_PLAYLIST = 18;
	private static final int MENU_ITEM_DELETE_CACHE_ENTRY = 19;

	/**
	 * Ids for the managed showDialog flow: the progress dialog starts a loader in onPrepareDialog,
	 * and the info dialog shows what that loader found.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Request code for the system write-settings screen, matched in onActivityResult.
	 */
	private static final int REQUEST_CODE_WRITE_SETTINGS = 50;

	/**
	 * Keys in the file returned by getPrefs. Their values are enum constant names, written by
	 * setShuffleMode and setRepeatMode and parsed back with valueOf.
	 */
	private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String PREF_REPEAT_MODE = "REPEAT_MODE";

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	private LocalBroadcastManager localBroadcastManager;	
	private static boolean enabled = true;
	/**
	 * Shared by all instances of this screen and used only by isParentReachable.
	 */
	private static AndromoActivity.ParentChecker parentHelper = new AndromoActivity.ParentChecker();
	/**
	 * Name given to each playlist this screen builds, both when expanding through the manager and
	 * when building straight from resources in onCreate.
	 */
	private static final String PLAYLIST_PLACEHOLDER = "Audioplayer_1593095999_89c6910596/playlist_33";
	
	/**
	 * Starting tints, replaced by applyThemeColors from onCreate and from onToolbarSwatchReady
	 * before the controls are tinted.
	 */
	private int primaryColor = 0xDFFFFFFF;	
	private int accentColor = 0xDFFFFFFF;		
	
	/**
	 * Holds the text last written to the track title, even when the view is not found yet, so
	 * updateUi can test it and onSaveInstanceState can keep it.
	 */
	private String statusText;  
	private PlaylistManagerReceiver playlistReceiver;
	/**
	 * True when the track resources call for expansion through the playlist manager. It then
	 * decides whether onCreate loads from file, whether onRestart reloads, and whether onStop
	 * saves.
	 */
	private boolean playlistExpandable;
	private Playlist playlist;
	/**
	 * When true, the first track plays once both a playlist and the service are available. It is
	 * cleared after use.
	 */
	private boolean autoPlayPending;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. It is restored from saved state.
	 */
	private boolean needRefreshAction;
	
	/**
	 * Records that the refresh spinner is wanted. It stays true only when no menu item existed to
	 * animate, so onCreateOptionsMenu can start it later.
	 */
	private boolean refreshSpinning;
	private MenuItem refreshMenuItem;

	/**
	 * Cache service reference, set by cacheServiceConnection. The context menu sends intents to
	 * the service class instead when this is null.
	 */
	private AudioCacheService audioCacheService;
	/**
	 * Set on connect and cleared on disconnect of the cache service connection.
	 */
	private boolean cacheBound;
	/**
	 * Background cache reconcile task. onStop cancels it and drops the reference.
	 */
	private CacheSyncTask cacheSyncTask;
	
	/**
	 * Set in onServiceConnected and cleared in onDestroy. Callers check it for null because
	 * binding is asynchronous.
	 */
	private AudioService audioService;
	/**
	 * serviceBound is true only after onServiceConnected runs. serviceBinding is set as soon as a
	 * bind is issued so onStart does not bind twice. onStop clears both.
	 */
	private boolean serviceBound = false;
	private boolean serviceBinding = false;
	
	/**
	 * Each receiver field is null while unregistered, so onStart registers a receiver only when
	 * its field is null and onStop nulls it after unregistering.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	
	/**
	 * Views cached by lazy lookups. onStop nulls trackTitleView and seekBar so they are found
	 * again after restart.
	 */
	private TextView trackTitleView;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;		
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View trackInfoView;

    /**
     * State of the track info dialog. The listeners fill it before showDialog, onPrepareDialog
     * reads it, and onSaveInstanceState and onCreate carry it across recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
	String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * pendingTrack is the item whose info is being fetched and pendingLoader is its running task.
     * Both are cleared when the loader reports back, when the progress dialog is cancelled and in
     * onDestroy.
     */
    AudioItem pendingTrack;
    TrackInfoTask pendingLoader;
    /**
     * Compared by isNewBadHtml against a stream URI to decide whether stream info is fetched.
     * Marked volatile so reads from other threads see the latest write.
     */
    volatile String lastBadHtml;
    /**
     * True while the info dialog is meant to be on screen. The dialog's button and cancel
     * listeners clear it.
     */
    boolean showingTrackInfo;

	private int toolbarColor;
	
	/**
	 * Passed to AppLabels.getLabel to build the fallback share text when no track text is
	 * available.
	 */
	int shareIconId = -1;
		
	/**
	 * Action constant and row kept across the permission prompt, the write-settings screen and
	 * their callbacks. A value of -1 means nothing is pending, and each path resets both fields to
	 * -1 when it ends or is declined.
	 */
	private int pendingPermissionRequest = -1;
	private int pendingPermissionTrack = -1;

	/**
	 * Refreshed from PodcastPreferences in onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Switches that decide which context menu entries are added and which menu actions run. As
	 * initialised, only sharing is enabled.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item.
	 */
	private boolean shareMenuVisible = true;
	
	/**
	 * Set true in onRetainCustomNonConfigurationInstance and back to false in onPause.
	 */
	private boolean configurationChanging;

	/**
	 * Visibility the next blink tick applies to the current-time label. Each tick flips it.
	 */
	private boolean blinkVisible = false;
	
	/**
	 * Created on the thread that builds the activity, so runnables posted from loader callbacks
	 * run on that thread's looper and can touch views and dialogs.
	 */
	private final Handler handler = new Handler();
	
	private TrackInfoLoader trackInfoTask;
	
	/**
	 * Display rotation captured in onCreate. It stays -1 if no display is returned.
	 */
	private int displayRotation = -1;
	
	/**
	 * Row requested by the launching intent's AutoPlayTrack extra. A value of -1 means none, and
	 * it is consumed once by refreshAdapter or onServiceConnected.
	 */
	private int pendingAutoPlayTrack = -1;
	
	/**
	 * A single Toast is reused so a new message replaces the one showing instead of queuing behind
	 * it.
	 */
	private Toast toast = null;
	
	/**
	 * Builds share text as the title followed by any non-empty artist, album and year in
	 * parentheses. For example, title "Song" with no artist, album "Live" and year "1999" gives
	 * "Song (Live, 1999)", with no parentheses when all three are empty. A shareable URI is
	 * appended after a space. Without a title the URI alone is used, and the result is then
	 * wrapped in the listening_to string.
	 */
	private String buildNowPlayingText(AudioItem item) {			
		
		String nowPlaying = "";
        String name, trackOn, album, year;

		if (item != null && item.title != null && item.title.length() > 0) {
			name = item.title;
			trackOn = item.artist;
			album = item.album;
			year = item.year;		

			boolean onB = trackOn != null && trackOn.length() > 0;
			boolean albumB = album != null && album.length() > 0;
			boolean yearB = year != null && year.length() > 0;
			
			// Fields are joined with ", " in artist, album, year order, skipping any that are
			// empty.
			if (onB || albumB || yearB) {
				nowPlaying = name + " (";
				if (onB) {
					nowPlaying += trackOn;
					if (albumB)
					  nowPlaying += ", " + album;
					if (yearB)
					  nowPlaying += ", " + year;
				} else if (albumB) {
					nowPlaying += album;
					if (yearB)
					  nowPlaying += ", " + year;
				} else if (yearB)
				  nowPlaying += year;
				
				nowPlaying += ")";
			} else
			  nowPlaying = name;
						
			if (item.isUriShareable()) {
				if (nowPlaying.length() > 0)
				  nowPlaying += " ";
				nowPlaying += item.uri;
			}
		} else if (item != null && item.uri != null && item.uri.length() > 0)
		  nowPlaying = item.uri;

		return getString(R.string.listening_to, nowPlaying);
	}
	
	/**
	 * Runs a set-as-sound action once storage write permission is held. The type and row are
	 * stored first because the permission result arrives later in onRequestPermissionsResult. When
	 * permission is missing and a rationale is due, a confirm dialog asks first. A positive answer
	 * requests permission, and any other answer or a cancel clears the pending pair.
	 */
	private void startSetSoundWithPermission(int type, int track) {
		
		pendingPermissionRequest = type;
		pendingPermissionTrack = track;

        int avail = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (avail != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                showConfirmDialog(message, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                                // The request code is the action constant (1 to 3), which is how
                                // onRequestPermissionsResult knows which sound type to set.
                                ActivityCompat.requestPermissions(Audioplayer_1593095999_89c6910596.this,
                                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingPermissionRequest);
                                break;
                            case Dialog.BUTTON_NEGATIVE:
                                pendingPermissionRequest = -1;
                                pendingPermissionTrack = -1;
                                break;
                            default:
                                pendingPermissionRequest = -1;
                                pendingPermissionTrack = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionRequest = -1;
                        pendingPermissionTrack = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }
        } else {
			// The type values match the MENU_ITEM_SET_AS_* constants. Any other value sets nothing
			// but still clears the pending pair.
			switch (type) {
				case 1 : setAsSound(track, RingtoneManager.TYPE_RINGTONE); break;
				case 2 : setAsSound(track, RingtoneManager.TYPE_NOTIFICATION); break;
				case 3 : setAsSound(track, RingtoneManager.TYPE_ALARM); break;
			}
			pendingPermissionRequest = -1;
			pendingPermissionTrack = -1;
		}
	}
	
	/**
	 * Asks the playlist manager service to load this screen's JSON playlist, passing maxAge
	 * through as the manager's MAX_AGE_MILLISECS extra. The outcome comes back to
	 * PlaylistManagerReceiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylistFromFile(long maxAge) {		
		Intent intent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_89c6910596.PlaylistManager.action.LOAD", null, this, Audioplayer_1593095999_89c6910596_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", "Audioplayer_1593095999_89c6910596_playlist.json");
		intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);		
	}
		
	/**
	 * Handles the playlist manager's local broadcasts. It is registered in onStart and
	 * unregistered in onStop, so results that arrive while stopped are not seen here.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		
		public PlaylistManagerReceiver() {
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_89c6910596.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

                // Evaluated against the old playlist before the field is replaced. It is true when
                // the service has no playlist or holds the same tracks, meaning the service should
                // take the new list as well.
                boolean isPlaying = audioService != null
                        && (audioService.getPlaylist() == null
                          || audioService.getPlaylist().hasSameTracks(playlist));

                // Modes are read before the swap so any fallback in getShuffleMode or
                // getRepeatMode reads the old playlist rather than the freshly loaded one.
                Playlist.RepeatMode repeat = getRepeatMode();
                Playlist.ShuffleMode mode = getShuffleMode();
				
				// The manager hands its result back through a static getter. A null result leaves
				// the current playlist and UI untouched.
				Playlist data = Audioplayer_1593095999_89c6910596_PlaylistManager.getPlaylist();
				
				if (data != null) {
					playlist = data;
					
					// Put back settings that we saved before calling PlaylistManager
					playlist.repeatMode = repeat;
					playlist.shuffleMode = mode;
					
					// The service's current track and playback state are carried over into the new
					// list before the adapter redraws from it.
					syncServicePlaylist(playlist);
					
					refreshAdapter();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
					
					// The loaded list goes back to the manager with the saved modes applied and is
					// written to the same file.
					savePlaylist();
					
					if (isPlaying) {
						audioService.setPlaylist(playlist);  
						audioService.retryCount = 0;
					}
					
					updateUi();
					
					// A paused track restarts the blinking time label, because updateUi resets
					// blinking only when not on the current playlist.
					if (audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
						if (blinkRunner != null)
						  blinkRunner.start();
					}  					
				}				
			} else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_89c6910596.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {				
				// With nothing loaded from file, the list is rebuilt from resources through the
				// manager. The answer arrives as PLAYLIST_EXPANDED or ERROR.
				expandPlaylist();				
			} else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_89c6910596.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

                boolean isPlaying = audioService != null
                        && (audioService.getPlaylist() == null
                          || audioService.getPlaylist().hasSameTracks(playlist));

                Playlist.RepeatMode repeat = getRepeatMode();
                Playlist.ShuffleMode mode = getShuffleMode();
				
				Playlist data = Audioplayer_1593095999_89c6910596_PlaylistManager.getPlaylist();
				
				if (data != null) {
					playlist = data;
					
					// Put back settings that we saved before calling PlaylistManager
					playlist.repeatMode = repeat;
					playlist.shuffleMode = mode;
					
					syncServicePlaylist(playlist);
					
					refreshAdapter();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
					
					if (isPlaying) {
						audioService.setPlaylist(playlist);  
						audioService.retryCount = 0;
					}
				}
				
				stopRefreshAnimation();				
			} else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_89c6910596.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				
			} else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_89c6910596.PlaylistManager.broadcast.ERROR".equals(action)) {
				// The status extra must be a PlaylistStatus constant name. Only ERROR_EXPANDING
				// needs handling, to stop the spinner that expandPlaylist started.
				String strStatus = intent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS");

				if (strStatus != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(strStatus);
					switch (status) {
						case ERROR_EXPANDING: stopRefreshAnimation(); break;
                        default:
                            break;
					}
				}
			}
		}		
	}

	/**
	 * Pushes newPlaylist into the playback service without losing its place. If the service list
	 * differs from the activity's playlist field and has different tracks, the method returns
	 * without changing the service. If the tracks are the same, the service's current index is
	 * carried over. When that index is -1 or points at a different item than the one playing, the
	 * playing item is looked up in the new list by item and then by URI. For example, playing item
	 * "x" found at row 3 makes row 3 current. The playback state is copied as well.
	 */
	private void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();

			if (servicePlaylist != null) {
				Playlist.init();

				// Compared against the playlist field rather than newPlaylist, but both callers
				// assign the field to newPlaylist before calling.
				if (!servicePlaylist.matches((Object) playlist)) {
					if (!servicePlaylist.hasSameTracks(newPlaylist))
					  return;

					// Carry the current track position over to the new playlist
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.same(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOf(current);
							if (index == -1)
							  index = newPlaylist.indexOfUri(current.uri);
						} else
						  index = -1;
					}

					// An index of -1 or one out of range leaves the new list's current index
					// unchanged.
					if (newPlaylist.isValidIndex(index))
					  newPlaylist.setCurrentIndex(index);
				}

				// Reached whenever the service has a playlist, so the new list takes the service's
				// playback state even when no index was moved.
				newPlaylist.state = audioService.getState();
			}

			// Also reached when the service had no playlist at all, in which case the new list is
			// simply handed over.
			audioService.setPlaylist(newPlaylist);
			audioService.retryCount = 0;
		}
	}
	
	/**
	 * Shows the info dialog for a live stream. Pending loader state is cleared at once and the
	 * dialog work is posted to the handler. With non-empty stream info, the title gets the current
	 * song after a blank line, and five status lines (online or offline, listeners, peak, max,
	 * bitrate) fill the stream section. Artist, album and year are blanked because streams carry
	 * none here.
	 */
	private void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {
		pendingLoader = null;
		pendingTrack = null;
		
		if (handler != null) {
			handler.post(new Runnable() {
				
				public void run() {
					removeDialog(DIALOG_GETTING_TRACK_INFO);
					
					String shoutcast = "";
					// Empty info is detected by reference to ShoutcastInfo.empty(). A status of 0
					// shows as offline and any other value as online.
					if (info != null && info != ShoutcastInfo.empty()) {
						String lineBreak = System.getProperty("line.separator");							
						trackInfoTitle = info.getSongTitle().length() > 0 ? item.title + lineBreak + lineBreak + info.getSongTitle() : item.title;
											
						String status = info.status != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline);					
						String listeners = getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners);					
						String peak = getString(R.string.metadata_peak_listeners, info.peakListeners);
						String max = getString(R.string.metadata_max_listeners, info.maxListeners);					
						String bitrate = getString(R.string.metadata_bitrate, info.bitrate);																							
						
						shoutcast = status + lineBreak + listeners + lineBreak + peak + lineBreak + max + lineBreak + bitrate;	
					} else {						
						trackInfoTitle = item.title;
					}
										
					trackInfoShoutcast = shoutcast;
					trackInfoArtist = trackInfoAlbum = trackInfoYear = "";					
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;					
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					
					isNewBadHtml(item.uri);
				}
			});
		}
	}
	
	/**
	 * SEQUENTIAL and any other mode reset the icon and tint it with the accent colour. SHUFFLE
	 * keeps the current icon and only tints it with the primary colour.
	 */
	private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
		
		ImageButton shuffleIndicator = (ImageButton)findViewById(R.id.indicator_shuffle);

		if (shuffleIndicator != null) {
			switch (mode) {
				case SEQUENTIAL :
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					shuffleIndicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
					break;
				case SHUFFLE :
					shuffleIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
					break;
				default :
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					shuffleIndicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}				
	}

	/**
	 * Applies a shuffle mode to both the activity's list and the service's list, shuffling when
	 * the mode is SHUFFLE. The service list is reshuffled only when its order differs from the
	 * already shuffled data list. When both fields point at one object that check finds the same
	 * order, so the list is not shuffled twice. The mode is then committed to preferences
	 * synchronously and an optional toast is shown.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String toastText) {
        Playlist dataPlaylist = playlist;
        Playlist servicePlaylist = null;

        if (audioService != null)
          servicePlaylist = audioService.getPlaylist();
		
		if (dataPlaylist != null) {			
			dataPlaylist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE)
			  dataPlaylist.shuffle();
		}
		
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				// Shuffle the service playlist only if it does not match the data playlist
				if (dataPlaylist == null || !servicePlaylist.hasSameOrder(dataPlaylist))
				  servicePlaylist.shuffle();
			}
		}
		
		updateShuffleIndicator(mode);
		SharedPreferences sp = getPrefs();
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString(PREF_PLAYLIST_MODE, mode.name());
				editor.commit();
			}
		}
		
		if (toastText != null && toastText.length() > 0)
		  showToast(toastText);		
	}
	
	/**
	 * OFF shows the plain repeat icon in the accent colour. ONE_TRACK shows the repeat-one icon in
	 * the primary colour. ALL_TRACKS shows the plain icon in the primary colour. Unknown modes are
	 * drawn like OFF.
	 */
	private void updateRepeatIndicator(Playlist.RepeatMode repeat) {		
		
		ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);			

		if (repeatIndicator != null) {
            switch (repeat) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(ThemeUtils.getColor(this, R.attr.colorPrimary));
                    repeatIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
		}		
	}	
	
	/**
	 * The service's repeat mode, the playlist's field and the saved preference are all updated so
	 * the three agree. A null or empty toastText shows nothing.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String toastText) {		
		
		if (audioService != null)
		  audioService.setRepeatMode(mode);
		
		if (playlist != null)
		  playlist.repeatMode = mode;
		
		updateRepeatIndicator(mode);
		SharedPreferences sp = getPrefs();
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString(PREF_REPEAT_MODE, mode.name());
				editor.commit();
			}
		}
		
		if (toastText != null && toastText.length() > 0)
		  showToast(toastText);		
	}
	
	/**
	 * Callers pass a click listener that switches on the button id and a cancel listener, and both
	 * clear pending permission state unless the answer is positive.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {		
		new android.support.v7.app.c.a_2(this).b(message)
		  .a(listener)
		  .b(listener)
		  .a(cancelListener)
		  .c()
		  .show();
	}

    /**
     * Compares by tracks rather than by identity, so a reloaded copy of the same list still counts
     * as the one playing. It is false while the service is not connected.
     */
    private boolean isPlayingCurrentPlaylist() {
        return audioService != null
                && playlist != null
                && playlist.hasSameTracks(audioService.getPlaylist());
    }

    /**
     * From API 23, changing system sounds needs a separate user grant that
     * Settings.System.canWrite reports. Earlier versions need none.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= 23)
          return Settings.System.canWrite(this);
        return true;
    }

    /**
     * A missing TelephonyManager counts as available. Only a reported phone type of NONE blocks
     * ringtone entries and ringtone setting.
     */
    private boolean isPhoneAvailable() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * When the menu item already exists the spinner starts at once and the flag stays false. When
     * it does not exist the flag stays true so onCreateOptionsMenu starts the spinner later.
     */
    private void startRefreshAnimation() {

        if (refreshMenuItem != null)
            android.support.v4.view.g.b(refreshMenuItem);

        refreshSpinning = refreshMenuItem == null;
    }

    private void stopRefreshAnimation() {
        if (refreshMenuItem != null)
            android.support.v4.view.g.a(refreshMenuItem);
        refreshSpinning = false;
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when playing is true and the
     * service is on this screen's tracks, so playback of another list shows the play button here.
     */
    private void updatePlayPauseButtons(boolean playing) {

        boolean playingCurrent = playing && isPlayingCurrentPlaylist();

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            if (playingCurrent)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            if (playingCurrent)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the player controls from the service. On this screen's tracks with a prepared
     * player, the seek bar range is the duration, positions of -1 show as 0:00, and the one-second
     * progress loop starts while playing. Otherwise everything resets to the no-track state. The
     * seek bar is looked up again on each call because onStop clears the field.
     */
    private void updateUi() {

        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
            if (audioService != null && isPlayingCurrentPlaylist()) {
                // Initialize seek bar and title if service is currently playing
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is taken from the service only when nothing meaningful is shown,
                    // which keeps an error or status message already set by a broadcast.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track)))
                        setTrackTitle(audioService.getNowPlayingText());

                    int currentPos = audioService.getCurrentPosition();
                    if (currentPos != -1) {
                        seekBar.setProgress(currentPos);
                        setCurrentTimeText(TimeFormatter.format(currentPos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int endTime = audioService.getDuration();
                    if (endTime != -1)
                        setTotalTimeText(TimeFormatter.format(endTime));
                    else
                        setTotalTimeText("0:00");

                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressRunnable, 1000);
                } else
                    seekBar.setProgress(0);
                // User drags move playback only while the service is still on this list, but the
                // time label follows the drag in either case.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {													
                            if (isPlayingCurrentPlaylist())
                                audioService.seekTo(progress);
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
                setTrackTitle(getString(R.string.no_track));
                resetBlink();

                // recyclerView must already be set up by onCreate, because it is read here without
                // a check.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
    }
	
	/**
	 * statusText is stored before the view lookup so the text survives even when the layout has no
	 * title view yet.
	 */
	private void setTrackTitle(String text) {
		
		statusText = text;
		
		if (trackTitleView == null)
		  trackTitleView = (TextView)findViewById(R.id.track_title);	

		if (trackTitleView != null)
		  trackTitleView.setText(text);
	}

    /**
     * True for any non-null string that differs from lastBadHtml. With lastBadHtml null, every
     * non-null URI gives true. onPrepareDialog uses this to choose between fetching stream info
     * and showing empty info.
     */
    private boolean isNewBadHtml(String html) {
		
		boolean result = html != null && !html.equals(lastBadHtml);
		
		return result;
	}
			
	/**
	 * Creates the adapter on first use and otherwise swaps in the current playlist, then restores
	 * the saved scroll position. Auto-play runs only when the service is connected and either
	 * stopped or paused on another list. For example, AutoPlayTrack 3 while the service is paused
	 * on the same tracks plays nothing, but the request is still dropped. With no service yet,
	 * both pending requests stay for onServiceConnected.
	 */
	private void refreshAdapter() {

        if (recyclerView == null)
            return;

        if (recyclerView.getAdapter() == null)
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1593095999_89c6910596));
        else {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }

        restoreListPosition();

        if (playlist != null && audioService != null) {

            // A requested row takes precedence over the play-first-track flag, and it is cleared
            // whether or not it played.
            if (pendingAutoPlayTrack >= 0) {

                boolean isCurrentListPlaying = playlist.hasSameTracks(audioService.getPlaylist());

                if (audioService.isStopped()
                        || (audioService.isPaused() && !isCurrentListPlaying))
                    playTrackAt(pendingAutoPlayTrack);

                pendingAutoPlayTrack = -1;

            } else if (autoPlayPending) {

                boolean isCurrentListPlaying = playlist.hasSameTracks(audioService.getPlaylist());

                if (audioService.isStopped()
                        || (audioService.isPaused() && !isCurrentListPlaying)) {
                    playTrackAt(0);
                }
            } else
                return;

            autoPlayPending = false;
        }
    }

    /**
     * Adds entries for a valid row only. Each entry carries the action as its group id and the row
     * as its item id, which onContextItemSelected decodes. Ringtone also needs a phone, and a null
     * item gets a generic header and no track info entry.
     */
    @Override
	public void onCreateRowContextMenu(ContextMenu menu, int position) {
		
		if (playlist != null && playlist.isValidIndex(position)) {
		  AudioItem item = playlist.getItem(position);
		
		  if (item != null) {
			  menu.setHeaderTitle(item.title);
			  menu.add(MENU_ITEM_GET_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);				  
		  } else
		    menu.setHeaderTitle(R.string.audio_context_menu_title);			  			

			if (ringtoneAllowed && isPhoneAvailable())
			  menu.add(MENU_ITEM_SET_AS_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
			if (notificationAllowed)
			  menu.add(MENU_ITEM_SET_AS_NOTIFICATION_SOUND, position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmAllowed)
			  menu.add(MENU_ITEM_SET_AS_ALARM_SOUND, position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareAllowed)
			  menu.add(MENU_ITEM_SHARE, position, 0, R.string.audio_context_menu_share);							
		}
	}

    /**
     * Moves the data list's cursor, then plays only if the adapter has an item there and the
     * service is connected. The service gets the list, a reset retry count and auto-resume turned
     * off, then a play intent with the row as TRACK_INDEX. If no bind has completed, the same
     * intent is used to bind. trackTitleView is nulled so the next title update looks it up again.
     */
    private void playTrackAt(int position) {

        Playlist dataPlaylist = playlist;

        if (dataPlaylist != null)
            dataPlaylist.setCurrentIndex(position);

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(position) : null;

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
            audioService.setAutoResume(false);

            final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", position);
            startService(intent);

            trackTitleView = null;

            if (!serviceBound) {
                serviceBinding = true;

                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else
                updateUi();
        }
    }

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		
		public AudioCacheServiceReceiver() {
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {	
			
		}
	}	
	
	/**
	 * Reacts to playback broadcasts only while the service is on this screen's tracks, so events
	 * from another playlist leave this screen alone.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		
		public AudioServiceReceiver() {
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

            if (!isPlayingCurrentPlaylist())
                return;

			if ("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED".equals(action)) {				
				String strState = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.STATE");			
				intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
				
				// The state extra must be a PlaybackState constant name.
				switch (AudioService.PlaybackState.valueOf(strState)) {
					
					// The pause button shows as soon as preparing starts, before any audio plays,
					// and the position resets to zero.
					case Preparing :
						
						if (audioService != null)						
						  setTrackTitle(audioService.getNowPlayingText());
						updatePlayPauseButtons(true);
						resetBlink();						
						if (seekBar != null)
						  seekBar.setProgress(0);
						setCurrentTimeText("0:00");
						break;
						
					case Playing :
						
						updateUi();
						updatePlayPauseButtons(true);
						resetBlink();						
						break;
						
					// Paused blinks the time label until a later state calls resetBlink.
					case Paused :					
						
						updatePlayPauseButtons(false);
						if (blinkRunner != null)
						  blinkRunner.start();						
						break;
						
					case Stopped :
						
						// The seek bar is looked up again here because onStop may have cleared it,
						// and stopping must still rewind it.
						if (seekBar == null)
						  seekBar = (SeekBar)findViewById(R.id.seekbar);
						
						if (seekBar != null)
						  seekBar.setProgress(0);
						setCurrentTimeText("0:00");
						updatePlayPauseButtons(false);						
						resetBlink();
						// After a stop the title is blanked unless it already shows the no-track
						// text.
						if (statusText != null && !statusText.equals(getString(R.string.no_track)))
						  setTrackTitle("");
						break;
                    default:
                        break;
				}
				
				// Every state change redraws the rows so each row's playing or paused marker
				// follows the service.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
				  adapter.notifyDataSetChanged();
				
			} else if ("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED".equals(action)) {
				// Position updates are dropped while no seek bar is cached.
				if (seekBar != null) {
					int seekPosition = intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.SEEK_POSITION", 0);							
					seekBar.setProgress(seekPosition);
					setCurrentTimeText(TimeFormatter.format(seekPosition));
				}
			} else if ("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Empty text becomes the no-track message. Non-empty text is blanked while the
				// service is stopped and the title shows something other than no-track, matching
				// what the Stopped case sets.
				String strNowPlaying = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.NOW_PLAYING_TEXT");
				
				if (strNowPlaying == null || strNowPlaying.length() == 0)				
				  strNowPlaying = getString(R.string.no_track);
				else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
						&& statusText != null && !statusText.equals(getString(R.string.no_track)))
				  strNowPlaying = "";
				
				setTrackTitle(strNowPlaying);
			} else if ("com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED".equals(action)) {
				
			} else if ("com.ixlerel.dev6373.app802892.broadcast.ERROR".equals(action)) {
				// Errors replace the track title. A null message is ignored.
				String strError = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.ERROR_MESSAGE");
				if (strError != null)
				  setTrackTitle(strError);
			}
		}
	}
	
	/**
	 * Background pass over the playlist that brings cache entries into line with the cache
	 * setting, the files on disk and the service's playback. It returns whether anything changed,
	 * and onPostExecute redraws the rows when it did. The activity field is read without a check,
	 * so it must be assigned before execute.
	 */
	final class CacheSyncTask extends AsyncTask<Object, Object, Object> {
		
		Audioplayer_1593095999_89c6910596 activity;
		
		@Override
		protected Object doInBackground(Object... params) {
			boolean changed = false;
			
			// Nothing is reconciled without both a playlist and the cache service, and the result
			// is then false.
			if (activity.playlist != null && activity.audioCacheService != null) {

				boolean doCache = CacheSettings.isCacheEnabled();
				boolean autoQueue = CacheSettings.isAutoQueueEnabled();
				
				if (activity.audioService != null) {
					
					boolean isCurrentPlaylist = activity.playlist.hasSameTracks(activity.audioService.getPlaylist());
					// When another list is playing, the current item is AudioItem.empty() and is
					// compared with isSameAs in the loop.
					AudioItem currentItem = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();				
					int count = activity.playlist.size();
					
					for (int i = 0; i < count; i++) {
						
						// Checked on each row so cancel(true) from onStop ends the pass early.
						if (isCancelled())
						  break;
						
						AudioItem item = activity.playlist.getItem(i);

						if (item != null) {
							String uri = item.uri;
							boolean isCurrentItem = item.isSameAs(currentItem);
							
							// Entries marked in use lose the mark when caching is off or the
							// cached file is gone. Downloaded entries are reset to NONE in that
							// case and otherwise marked in use. Either change counts as changed.
							if (activity.audioCacheService.hasItem(uri)) {
							
								CacheItem cached = activity.audioCacheService.getCacheItem(uri);
								
								// Item being used only for storing playing or queued states
								if (cached.inUse) {
									// Clear flag if cache is disabled or file missing
									if (!doCache || activity.audioCacheService == null
											  || cached.fileName == null || cached.fileName.length() == 0
											  || !new File(activity.audioCacheService.getCachedFilePath(cached.fileName)).exists()) {
										activity.audioCacheService.setItemFlag(uri, false);
										changed = true;
									}
								} else if (cached.state == CacheItem.CacheState.DOWNLOADED) {
									// Remove item if cache is disabled or file missing
									// Otherwise, set item in use for playing and queued states
									if (!doCache || activity.audioCacheService == null
											  || cached.fileName == null || cached.fileName.length() == 0
											  || !new File(activity.audioCacheService.getCachedFilePath(cached.fileName)).exists())
									  activity.audioCacheService.setItemState(uri, CacheItem.CacheState.NONE);
									else									
									  activity.audioCacheService.setItemFlag(uri, true);
									changed = true;
								}
								
								// Reads the state from the entry fetched above, taken before the
								// updates made in this iteration.
								CacheItem.CacheState state = cached.state;
								
								// With auto queue on, queued entries are sent for download unless
								// the item is not downloadable or is live.
								if (autoQueue && state == CacheItem.CacheState.QUEUED) {
									// Item should be queued to download
									if (item.isDownloadable() && !item.type.isLive())
									  activity.audioCacheService.requestDownload(item.uri);
								} else if (state == CacheItem.CacheState.PLAYING
										|| state == CacheItem.CacheState.STREAMING) {
									// If stale item is stuck in playing/streaming state, change to stopped
									if (!isCurrentPlaylist || !isCurrentItem) {
										activity.audioCacheService.setItemState(uri, CacheItem.CacheState.STOPPED);
										changed = true;
									}
								}
							}
							
							// The service's current item gets STREAMING or PLAYING while playing
							// and PAUSED while paused. Other states leave its entry unchanged.
							if (isCurrentPlaylist && isCurrentItem) {
								if (activity.audioService.isPlaying()) {
									// Item is playing
									if (activity.audioService.isStreaming())
									  activity.audioCacheService.setItemState(uri, CacheItem.CacheState.STREAMING);
									else
									  activity.audioCacheService.setItemState(uri, CacheItem.CacheState.PLAYING);
									changed = true;
								} else if (activity.audioService.isPaused()) {
									// Item is paused
									activity.audioCacheService.setItemState(uri, CacheItem.CacheState.PAUSED);
									changed = true;									
								}
							}
						}
					}
				} else {
					// Without a playback service only the disk and setting checks run. A healthy
					// in-use entry skips to the next row without counting as a change.
					int count = activity.playlist.size();
					
					for (int i = 0; i < count; i++) {
						
						if (isCancelled())
						  break;
						
						AudioItem item = activity.playlist.getItem(i);

						if (item != null) {
							String uri = item.uri;
							
							if (activity.audioCacheService.hasItem(uri)) {
							
								CacheItem cached = activity.audioCacheService.getCacheItem(uri);
								
								// Item being used only for storing playing or queued states
								if (cached.inUse) {
									// Clear flag if cache is disabled or file missing
									if (!doCache || activity.audioCacheService == null
									  || cached.fileName == null || cached.fileName.length() == 0
									  || !new File(activity.audioCacheService.getCachedFilePath(cached.fileName)).exists())
									  activity.audioCacheService.setItemFlag(uri, false);
									else
									  continue;
									
									changed = true;
								} else if (cached.state == CacheItem.CacheState.DOWNLOADED) {
									// Remove item if cache is disabled or file missing
									// Otherwise, set item in use for playing and queued states
									if (!doCache || activity.audioCacheService == null
											  || cached.fileName == null || cached.fileName.length() == 0
											  || !new File(activity.audioCacheService.getCachedFilePath(cached.fileName)).exists())
									  activity.audioCacheService.setItemState(uri, CacheItem.CacheState.NONE);
									else									
									  activity.audioCacheService.setItemFlag(uri, true);
									changed = true;
								}
							}
						}
					}					
				}
			} else if (activity.playlist != null) {
				AudioCacheService service = activity.audioCacheService;
			}
		
			return changed;
		}

		@Override
		protected void onPostExecute(Object value) {

			// The unboxing relies on doInBackground returning a Boolean.
			boolean changed = (Boolean)value;
			
			if (!isCancelled() && changed 
			  && activity.recyclerView != null) {				
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null)
				  adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onCancelled() {
		}

	}
	
	/**
	 * On connect, the service reference is taken from the binder, the controls are rebuilt and a
	 * paused track resumes blinking. A service with no playlist or an empty one receives this
	 * screen's list. A service holding the same tracks has its list adopted as the playlist field,
	 * so both share one object and its position and state. Pending auto-play runs last, a
	 * requested row before the first track.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {	
			
			audioService = (AudioService)((ServiceBinder)service).serviceRef.get();			
			serviceBound = true;
							
			updateUi();
			
			if (audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {				
				if (blinkRunner != null)
				  blinkRunner.start();
			}

            if (playlist != null && audioService != null) {

                boolean assignPlaylist = false;

                // Copy data playlist to service playlist
                Playlist servicePlaylist = audioService.getPlaylist();

                if (servicePlaylist == null || servicePlaylist.size() == 0)
                    assignPlaylist = true;
                
                else if (playlist.hasSameTracks(servicePlaylist)) {
                    // The service playlist contains the same tracks we have, so use it.
                    playlist = servicePlaylist;
                    audioService.retryCount = 0;
                    audioService.setAutoResume(false);

                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(servicePlaylist);
                }

                if (assignPlaylist) {
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    audioService.setAutoResume(false);
                }

                if (pendingAutoPlayTrack >= 0) {
                    playTrackAt(pendingAutoPlayTrack);
                    pendingAutoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrackAt(0);
                    autoPlayPending = false;
                }
            }

            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceBound = false;
		}
	};		
	
	/**
	 * Stores the cache service reference and first points it at the shared cache file, then passes
	 * this screen's own cache file name to mergeAndDeleteCache. The order means the merge runs
	 * after the shared file is set.
	 */
	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {				
			
			audioCacheService = (AudioCacheService)((ServiceBinder)service).serviceRef.get();			
			cacheBound = true;
			
			// Make sure cache manager is pointing to the correct file
			audioCacheService.setCurrentFile("audio_cache.dat");
			
			audioCacheService.mergeAndDeleteCache("Audioplayer_1593095999_89c6910596_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
            trackInfoTask = null;
		}
	};
	
	/**
	 * Each tick applies blinkVisible to the current-time label and flips it. Ticks do nothing
	 * until that view has been looked up.
	 */
	private BlinkController blinkRunner = new BlinkController(new Runnable() {
		
		@Override
		public void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});
	
	/**
	 * Reschedules itself every 1000 ms only while the service reports playing, so pausing,
	 * stopping, or onStop clearing seekBar ends the loop.
	 */
	private Runnable progressRunnable = new Runnable() {
		
		public void run() {			
			if (audioService != null) {				
				if (seekBar != null) {
					int currentPos = audioService.getCurrentPosition();
					if (currentPos != -1) {
						seekBar.setProgress(currentPos);
						setCurrentTimeText(TimeFormatter.format(currentPos));
					} else {
						seekBar.setProgress(currentPos);
						setCurrentTimeText("0:00");
					}
										
					if (audioService.isPlaying())
					  seekBar.postDelayed(progressRunnable, 1000);
				}
			}			
		}
	};
	
	/**
	 * Both time setters look their view up once and cache it. A missing view makes the call a
	 * no-op.
	 */
	private void setTotalTimeText(String text) {			
		if (totalTimeView == null)
          totalTimeView = (TextView)findViewById(R.id.time_total);
		if (totalTimeView != null)
		  totalTimeView.setText(text);
	}
	
	private void setCurrentTimeText(String text) {			
		if (currentTimeView == null)
          currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null)
		  currentTimeView.setText(text);
	}
	
	/**
	 * Stops blinking and forces the label visible, so a stop that lands on a hidden tick does not
	 * leave the time invisible. It does nothing before the label has been looked up.
	 */
	private void resetBlink() {
	  	if (blinkRunner != null) {
	  		if (currentTimeView != null) {
	  			blinkRunner.stop();
                currentTimeView.setVisibility(View.VISIBLE);
	  		}
	  	}
	}
	
	/**
	 * Play gives the service this list and plays its current row, or row 0 with no list. Pause and
	 * stop send service intents. Prev and next go through the service when it plays this list, and
	 * otherwise only move the list's cursor and redraw. The shuffle button toggles shuffle and the
	 * repeat button cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View clicked) {
		if (clicked != null) {
			int viewId = clicked.getId();
			
			if (viewId == R.id.play) {
				if (audioService != null) {
					
					audioService.setPlaylist(playlist);						
					audioService.retryCount = 0;

                    final Intent intent = new Intent (audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                    startService(intent);

                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    final Intent intent = new Intent (audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    final Intent intent = new Intent (audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.prev) {
                if (isPlayingCurrentPlaylist()) {
                    final Intent intent = new Intent (audioService.getPrevAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if (viewId == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    final Intent intent = new Intent (audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if (viewId == R.id.indicator_shuffle) {
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            } else if (viewId == R.id.indicator_repeat) {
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
	public void onItemClick(int position) {
		
		// Negative positions, such as a row that no longer has an adapter position, are ignored.
		if (position < 0)
		  return;
				
		playTrackAt(position);
		
		getAnalyticsEventName();
		getActivityTitleForAnalytics();
	}
			
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1593095999_89c6910596_activity_title);
	}
	
	/**
	 * Maps a RingtoneManager type to its display name for toasts and throws for any other type.
	 * Callers pass only the three types used here.
	 */
	private String getSoundTypeName(int type) {
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE : return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION : return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM : return getString(R.string.alarm_sound);
			default : throw new IllegalArgumentException("Invalid type: " + type);
		}		
	}
	
	/**
	 * Hands setting the sound to SetRingtoneService after several checks. External storage must be
	 * mounted, the row must be valid, the item must not be a live stream, and a ringtone needs a
	 * phone. Each failed check shows a toast naming the reason. The playlist's folder is sent
	 * along with the item, so the service can resolve files relative to it.
	 */
	private void setAsSound(int position, int type) {

		if (isExternalStorageMounted()) {
			
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;

				if (item != null) {			
					if (item.type.isLive())
					  Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                    else if (!isPhoneAvailable() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // The sound is set by a separate service
                        Intent intent = new Intent (this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else
			  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();			
		} else
		  Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
	}
		
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
		
	/**
	 * Decodes the context menu with the item id as the row and the group id as the action. An id
	 * of -1 is passed to super. Sound actions run only when their feature flag is on. They go
	 * through the write-settings grant first and then the storage permission. Handled actions
	 * return true.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		int position = item.getItemId();
		if (position == -1)
		  return super.onContextItemSelected(item);
		
		int action = item.getGroupId();
		switch (action) {
			
			case MENU_ITEM_SET_AS_RINGTONE :
				if (ringtoneAllowed) {
                    if (canWriteSettings())
                      startSetSoundWithPermission(MENU_ITEM_SET_AS_RINGTONE, position);
                    else
                      requestWriteSettingsPermission(MENU_ITEM_SET_AS_RINGTONE, position);
                }
                break;

			case MENU_ITEM_SET_AS_NOTIFICATION_SOUND :
				if (notificationAllowed) {
                    if (canWriteSettings())
                      startSetSoundWithPermission(MENU_ITEM_SET_AS_NOTIFICATION_SOUND, position);
                    else
                      requestWriteSettingsPermission(MENU_ITEM_SET_AS_NOTIFICATION_SOUND, position);
                }
				break;
				
			case MENU_ITEM_SET_AS_ALARM_SOUND :
				if (alarmAllowed) {
                    if (canWriteSettings())
                        startSetSoundWithPermission(MENU_ITEM_SET_AS_ALARM_SOUND, position);
                    else
                        requestWriteSettingsPermission(MENU_ITEM_SET_AS_ALARM_SOUND, position);
                }
                break;
				
			case MENU_ITEM_SHARE :

				if (shareAllowed) {					      
					Intent intent = null;
					                       
                    if (playlist == null)
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    else {
                        // The share text comes from buildNowPlayingText. The app-label fallback
                        // applies only to an empty result.
                        AudioItem selected = playlist.getItem(position);

                        if (selected == null)
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        else {
                            String nowPlaying = buildNowPlayingText(selected);

                            if (nowPlaying.length() == 0)
                                nowPlaying = getString(R.string.listening_to, AppLabels.getLabel(this, shareIconId));

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                        }
                    }

                    if (intent != null)
                        startActivity(intent);
				}
				
				break;

			case MENU_ITEM_GET_TRACK_INFO :
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(position);

                    if (selected != null) {
                        // Only the item is recorded here. Showing the progress dialog triggers
                        // onPrepareDialog, which starts the actual loader.
                        pendingTrack = selected;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }

                break;

            case MENU_ITEM_DOWNLOAD :
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(position);

                    if (selected != null && selected.isDownloadable()
                      && !selected.type.isLive()) {
                        // Without a connected cache service, the download is requested by starting
                        // the service with the URI and auto-play off.
                        if (audioCacheService == null) {
                            Intent intent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", selected.uri);
                            intent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", false);
                            startService(intent);
                        } else
                            audioCacheService.requestDownload(selected.uri);
                    }
                }

                break;

            case MENU_ITEM_CANCEL_DOWNLOAD :
                if (playlist != null && audioCacheService != null) {
                    AudioItem selected = playlist.getItem(position);

                    if (selected != null)
                        audioCacheService.cancelDownload(selected.uri);
                }

                break;

            case MENU_ITEM_DELETE_CACHE_ENTRY :
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(position);

                    if (selected != null) {
                        if (audioCacheService == null) {
                            Intent intent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", selected.uri);
                            startService(intent);
                        } else
                            audioCacheService.deleteCache(selected.uri);
                    }
                }

                break;

            case MENU_ITEM_PLAY :
            case MENU_ITEM_PLAY_TRACK :
                playTrackAt(position);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;

            // Downloads a row and plays it once the download finishes. A PendingIntent to the
            // playback service carries the row, player type, playlist id, manager prefix and
            // optional title. It also nests a PendingIntent that reloads this screen's playlist
            // file. Each PendingIntent takes a fresh RequestCodes value so earlier ones with a
            // different request code are not matched and reused.
            case MENU_ITEM_PLAY_FROM_CACHE :
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(position);

                    if (selected != null
                            && selected.isDownloadable()
                            && !selected.type.isLive()) {

                        // Request code for the playback intent
                        int downloadRequestCode = RequestCodes.next();

                        final Playlist thisPlaylist = playlist;

                        Intent svcIntent = new Intent("com.ixlerel.dev6373.app802892.audio.action.PLAY", null, this, AudioService.class);
                        svcIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", position);
                        svcIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);

                        if (thisPlaylist != null)
                            svcIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_ID", thisPlaylist.id);
                        svcIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1593095999_89c6910596_PlaylistManager.getPrefix());

                        final String actionBarTitle = selected.title;
                        if (actionBarTitle != null && !actionBarTitle.isEmpty())
                            svcIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TITLE", actionBarTitle);

                        Intent loadIntent = Audioplayer_1593095999_89c6910596_PlaylistManager.createLoadIntent(this, "Audioplayer_1593095999_89c6910596_playlist.json");
                        PendingIntent loadHandler = PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0);

                        svcIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_LOAD_INTENT", loadHandler);

                        PendingIntent downloadHandler = PendingIntent.getService(this, downloadRequestCode, svcIntent, 0);

                        if (downloadHandler == null)
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        else {
                            // A connected cache service is called directly. Otherwise the cache
                            // service is started with the URI, auto-play on and the playback
                            // PendingIntent.
                            if (audioCacheService != null)
                                audioCacheService.download(selected.uri, false, true, downloadHandler);
                            else {
                                Intent intent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", selected.uri);
                                intent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", true);
                                intent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY_INTENT", downloadHandler);
                                startService(intent);
                            }

                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                        }
                    }
                }

				break;
				
			case MENU_ITEM_PAUSE :
				
				// Pause and stop act only on the row the service is currently playing from this
				// list. Other rows fall through with no effect.
				if (audioService != null && playlist != null && playlist.hasSameTracks(audioService.getPlaylist())
						&& playlist.isCurrentIndex(position)) {						
					audioService.retryCount = 0;
					audioService.setAutoResume(false);
					final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				} 
				break;
				
			case MENU_ITEM_STOP :
				
				if (audioService != null && playlist != null && playlist.hasSameTracks(audioService.getPlaylist())
						&& playlist.isCurrentIndex(position)) {
					
					audioService.retryCount = 0;
					audioService.setAutoResume(false);
					final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;

            // Rewinds rather than removes anything. The playing row is sought to 0 and gets its
            // stored cache position zeroed. Any other row has only its stored position zeroed,
            // which needs the cache service. The rows redraw only when something was reset.
            case MENU_ITEM_CLEAR_PLAYLIST :
					
				if (audioService != null && playlist != null) {

					boolean doRefresh = false;

					if (playlist.hasSameTracks(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
					
						audioService.retryCount = 0;
						audioService.setAutoResume(false);
						audioService.seekTo(0);

						if (audioCacheService != null)
							audioCacheService.setItemPosition(playlist.getItemUri(position), 0);
						doRefresh = true;
					} else if (audioCacheService != null) {
						audioCacheService.setItemPosition(playlist.getItemUri(position), 0);
						doRefresh = true;
					}
					
					if (doRefresh) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
						  adapter.notifyDataSetChanged();
					}
				}
					
				break;

			default :
				return super.onContextItemSelected(item);
		}
		
		return true;
	}
	
	/**
	 * Builds "audio_event" from the lowercased type name.
	 */
	private static String getAnalyticsEventName() {		
		return "Audio".toLowerCase() + "_event";
	}

	/**
	 * Handles toolbar actions and falls back to super for anything not consumed. The shuffle items
	 * change the mode without marking the event consumed, so super's result is returned for them.
	 * Repeat items act only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;

		switch (item.getItemId()) {
		    case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                consumed = true;
                break;

            case R.id.refresh:

                // The scroll position is saved before expanding so the rebuilt list can be
                // scrolled back to it by refreshAdapter.
                saveListPosition();
                expandPlaylist();

                getAnalyticsEventName();
                getActivityTitleForAnalytics();

                consumed = true;
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    consumed = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    consumed = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    consumed = true;
                }
                break;
            case R.id.share:

            String nowPlaying = "";

            // Before the player is prepared, the text comes from the list's queued current item.
            // Once prepared, it comes from the service's now-playing text, skipping the no-track
            // message, plus a shareable URI. For example, text "Song" with a shareable current URI
            // gives the listening_to text for "Song", then a space and the URI.
            if (audioService == null || !audioService.isPrepared()) {

                if (playlist != null && playlist.getCurrentIndex() != -1) {

                    // If we have a track queued, build now-playing text
                    nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
                }
            } else {

                // If currently playing, get text directly from service
                String simpleNowPlaying = audioService.getNowPlayingText();

                if (simpleNowPlaying != null
                        && simpleNowPlaying.length() > 0
                        && !simpleNowPlaying.equals(getString(R.string.no_track)))
                    nowPlaying = getString(R.string.listening_to, simpleNowPlaying);

                AudioItem currentItem = audioService.getCurrentItem();

                if (currentItem != null && currentItem.isUriShareable())
                    nowPlaying += (nowPlaying.length() > 0 ? " " : "") + currentItem.uri;
            }

            if (nowPlaying.length() == 0)
                nowPlaying = getString(R.string.listening_to, AppLabels.getLabel(this, shareIconId));

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
            startActivity(intent);

            consumed = true;

            break;

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.stop:

                if (audioService != null) {
                    final Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                consumed = true;
                break;
        }
		
		return consumed || super.onOptionsItemSelected(item);
	}

	/**
	 * Reads the saved preference first. Because the preference read returns SEQUENTIAL when the
	 * key is missing, the playlist and service fallbacks run only when no preferences object is
	 * returned.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode shuffleMode = loadShuffleModePref();

		if (shuffleMode == null) {
			if (playlist != null)
              shuffleMode = playlist.shuffleMode;
			else if (audioService != null)
              shuffleMode = audioService.getShuffleMode();
			else
              shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
		}
		
		return shuffleMode;
	}		
	
	/**
	 * Same order as getShuffleMode: preference, then playlist, then service, then OFF. A missing
	 * key already yields OFF.
	 */
	private Playlist.RepeatMode getRepeatMode() {
		Playlist.RepeatMode repeatMode = loadRepeatModePref();

		if (repeatMode == null) {
			if (playlist != null)
              repeatMode = playlist.repeatMode;
			else if (audioService != null)
              repeatMode = audioService.getRepeatMode();
			else
              repeatMode = Playlist.RepeatMode.OFF;
		}
		
		return repeatMode;
	}
	
	/**
	 * One preferences file shared by name with any screen that opens the same name, unlike the
	 * activity-private preferences used for scroll position.
	 */
	private SharedPreferences getPrefs() {
		return getSharedPreferences("com.ixlerel.dev6373.app802892.AudioActivity", Context.MODE_PRIVATE);		
	}
	
	/**
	 * valueOf requires the stored string to be a RepeatMode constant name, as setRepeatMode writes
	 * it.
	 */
	private Playlist.RepeatMode loadRepeatModePref() {
		SharedPreferences sp = getPrefs();
		if (sp != null)
		  return Playlist.RepeatMode.valueOf(sp.getString(PREF_REPEAT_MODE, Playlist.RepeatMode.OFF.name()));
		return null;
	}
	
	private Playlist.ShuffleMode loadShuffleModePref() {
		SharedPreferences sp = getPrefs();
		if (sp != null)
		  return Playlist.ShuffleMode.valueOf(sp.getString(PREF_PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name()));
		return null;
	}

    /**
     * Scrolls to the index saved by saveListPosition in this activity's private preferences, or to
     * 0 when none has been saved.
     */
    private void restoreListPosition() {

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int firstVisibleItemPos = prefs.getInt("listIndex", 0);

            if (layoutManager != null)
                layoutManager.scrollToPosition(firstVisibleItemPos);
        }
    }

    private void saveListPosition() {
        if (layoutManager != null) {
            // An index of -1, meaning no row is fully visible, is stored as 0 so the restore
            // scrolls to the top.
            int firstVisibleItemPos = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisibleItemPos == -1) firstVisibleItemPos = 0;

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisibleItemPos);
                    // The playlist's state and current index are saved alongside the scroll
                    // position when a playlist exists.
                    if (playlist != null) {
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Starts rebuilding the playlist from resource arrays in the manager service. A template
     * playlist carrying the name, current modes and owning class is placed in the manager first.
     * The intent then passes only resource ids, the file name and the save-after flag. The spinner
     * runs until PLAYLIST_EXPANDED or an ERROR with ERROR_EXPANDING arrives.
     */
    private void expandPlaylist() {
		Intent intent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_89c6910596.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audioplayer_1593095999_89c6910596_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		
		expander.name = PLAYLIST_PLACEHOLDER;
		expander.source = Playlist.PlaylistSource.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = getRepeatMode();
		expander.ownerClass = getClass().getName();
		
		Audioplayer_1593095999_89c6910596_PlaylistManager.setPlaylist(expander.build());
		
		intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1593095999_89c6910596_track_files);
		intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1593095999_89c6910596_track_titles);
		intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1593095999_89c6910596_track_descriptions);
		intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1593095999_89c6910596_track_types);
		
		intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", "Audioplayer_1593095999_89c6910596_playlist.json");
		intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		
		startRefreshAnimation();
	}
	
	/**
	 * Empty or null messages are ignored. The first call creates the shared Toast and later calls
	 * only replace its text.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null)
              toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
	            toast.show();
			}
		}
	}
	
	/**
	 * Coming back from the write-settings screen, the pending sound action resumes if the grant is
	 * now held and is dropped otherwise. The action then continues into the storage permission
	 * step.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_WRITE_SETTINGS :
                if (canWriteSettings()) {
                    if (pendingPermissionRequest != -1 && pendingPermissionTrack != -1)
                        startSetSoundWithPermission(pendingPermissionRequest, pendingPermissionTrack);
                } else {
                    pendingPermissionRequest = -1;
                    pendingPermissionTrack = -1;
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
		
	@Override
	protected boolean isParentReachable() {		
		return parentHelper.isReachable(this, "material");
	}
		
	@Override
	protected boolean isDetailActivity() {
		return false;
	}

    @Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
	
	/**
	 * Checks the submenu entries that match the current shuffle and repeat modes before the menu
	 * shows. Any repeat mode other than ONE_TRACK or ALL_TRACKS checks the off entry.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		MenuItem shuffleGroup = menu.findItem(R.id.shuffle_mode);		
		if (shuffleGroup != null) {
			SubMenu submenu = shuffleGroup.getSubMenu();
			if (submenu != null) {
				MenuItem authItem = submenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (authItem != null)
				  authItem.setChecked(true);
			}				
		}
		
		MenuItem repeatGroup = menu.findItem(R.id.repeat_mode);		
		if (repeatGroup != null) {
			SubMenu submenu = repeatGroup.getSubMenu();
			if (submenu != null) {
				
				Playlist.RepeatMode repeatMode = getRepeatMode();
				int menuItemId = R.id.repeat_mode_off;
				
				switch (repeatMode) {
					case ONE_TRACK:
						menuItemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						menuItemId = R.id.repeat_mode_all;
						break;
					default:
						break;
				}
				
				MenuItem authItem = submenu.findItem(menuItemId);
				if (authItem != null)
				  authItem.setChecked(true);
			}				
		}

		return super.onPrepareOptionsMenu(menu);
	}

    /**
     * Pins share as an always-visible action when enabled. The refresh item is kept only when
     * needRefreshAction is set, and a spin requested before the menu existed starts here. Without
     * refresh, refreshMenuItem is nulled so later spinner calls only set the flag.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuVisible) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else
            menu.removeItem(R.id.share);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshSpinning)
                startRefreshAnimation();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
		// Finishes through the base class's three-argument overload rather than the framework
		// method.
		return super.onCreateOptionsMenu(inflater, menu, true);		
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected void onUserLeaveHint() {
    }
	
	/**
	 * Sets up the screen and decides where the playlist comes from. The controls stub is inflated
	 * and wired first. The list view is created before anything that redraws rows. Dialog and
	 * toolbar state are restored from a saved bundle, and auto-play is read from the intent only
	 * on a fresh start. If the manager has no playlist, an expandable list is loaded from file and
	 * any other list is built straight from resources.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Audioplayer_1593095999_89c6910596_activity_title);
									
		ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
		if (musicControls != null) {
		  musicControls.setLayoutResource(R.layout.music_controls);
		  // NO_ID keeps the inflated root's own id, so lookups by the controls' ids, including
		  // music_controls in onToolbarSwatchReady, still find the views.
		  musicControls.setInflatedId(View.NO_ID);
		  
		  View controls = musicControls.inflate();
		  if (controls == null) {
			  musicControls.setVisibility(View.GONE);
		  }
		}									
							
		if (playButton == null)
		  playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
		  playButton.setOnClickListener(this);
		
		if (pauseButton == null)
		  pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
		  pauseButton.setOnClickListener(this);
		
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null)
		  prevButton.setOnClickListener(this);		
		
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null)
		  nextButton.setOnClickListener(this);				
						
		ImageButton shButton = (ImageButton)findViewById(R.id.indicator_shuffle);
		if (shButton != null)
		  shButton.setOnClickListener(this);				
		
		ImageButton repButton = (ImageButton)findViewById(R.id.indicator_repeat);
		if (repButton != null)
		  repButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // The recycler view and its layout manager must exist before refreshAdapter, updateUi or
        // the receivers run, because those read them.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
		
        boolean showingInfo;
        if (savedInstanceState != null) {
	            showingInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
	            showingTrackInfo = showingInfo;
	            // The key string must match the one written in onSaveInstanceState.
	            lastBadHtml = savedInstanceState.getString("LastBad7Html");
	            pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
				// A fetch still in progress at save time reopens the info path, so the file load
				// below is sent a max age of zero.
				if (pendingTrack != null)
				  showingInfo = true;
				trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
				trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
				trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
				trackInfoYear = savedInstanceState.getString("TrackInfoYear");
                trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
				trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
				trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
				statusText = savedInstanceState.getString("StatusText");
				if (statusText != null)
				  setTrackTitle(statusText);
				refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
				needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
				playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            showingInfo = false;
        }
        
        Intent intent = getIntent();
        // Only a fresh start reads AutoPlayTrack, so recreation does not start the track again.
        if (intent != null && savedInstanceState == null) {
        	pendingAutoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
		
		autoPlayPending = false;        		
        
	    if (!Audioplayer_1593095999_89c6910596_PlaylistManager.hasPlaylist(this)) {
	        
	    	playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1593095999_89c6910596_track_types, R.array.Audioplayer_1593095999_89c6910596_track_files);
	    	
	    	if (playlistExpandable) {
		    	needRefreshAction = true;
	    		// A max age of zero is passed while a track info dialog is being restored, and one
	    		// day otherwise.
	    		loadPlaylistFromFile(showingTrackInfo || showingInfo ? 0 : DateUtils.DAY_IN_MILLIS);
	    	} else {
		    	// A non-expandable list is built at once from the four resource arrays with the
		    	// saved modes, without going through the manager service.
		    	Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		    	expander.name = PLAYLIST_PLACEHOLDER;
		    	expander = expander.fromResources(this, R.array.Audioplayer_1593095999_89c6910596_track_files, R.array.Audioplayer_1593095999_89c6910596_track_titles, R.array.Audioplayer_1593095999_89c6910596_track_descriptions, R.array.Audioplayer_1593095999_89c6910596_track_types);
		    	expander.source = Playlist.PlaylistSource.AUTOMATIC;
		    	expander.shuffleMode = getShuffleMode();
		    	expander.repeatMode = getRepeatMode();
		    	expander.ownerClass = getClass().getName();

                playlist = expander.build();
		    	refreshAdapter();
	    	}
	    } else {
	    	// With a playlist already in the manager, the refresh action is decided only on a
	    	// fresh start. A restore keeps the saved flag, and a spinner restarts if the manager
	    	// is still expanding.
	    	if (savedInstanceState == null) {
		    	playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1593095999_89c6910596_track_types, R.array.Audioplayer_1593095999_89c6910596_track_files);
		    	needRefreshAction = playlistExpandable;
	    	}
	    	if (Audioplayer_1593095999_89c6910596_PlaylistManager.isExpanding(this))
              startRefreshAnimation();
	    }
	    
	    // Hardware volume keys adjust the music stream on this screen.
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    
	    LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
	    AdManager.loadContentAd(this, adLayout);
	    
	    // Initialize orientation
	    WindowManager window = (WindowManager) getSystemService(WINDOW_SERVICE);
	    Display display = window.getDefaultDisplay();
	    if (display != null) {
	    	displayRotation = display.getRotation();
	    }
	    
	    // With -1, applyThemeColors reads colours from the toolbar theme.
	    applyThemeColors(-1);		
	}		
	
	/**
	 * Saves the info dialog state and the refresh and status fields for onCreate to restore. The
	 * dialog's scroll offset is read live from its scroll view only while the dialog is meant to
	 * be showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		
		if (pendingTrack != null)
		  bundle.putParcelable("GettingTrackInfo", pendingTrack);
        bundle.putString("LastBad7Html", lastBadHtml);

		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {			
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		bundle.putString("TrackInfoTitle", trackInfoTitle);
		bundle.putString("TrackInfoAlbum", trackInfoAlbum);
		bundle.putString("TrackInfoArtist", trackInfoArtist);
		bundle.putString("TrackInfoYear", trackInfoYear);
		bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", trackInfoDescription);
		
		bundle.putBoolean("StartProgressWhenActionReady", refreshSpinning);
		bundle.putBoolean("NeedRefreshAction", needRefreshAction);		
		bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
		bundle.putString("StatusText", statusText);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
	}
		
	@Override
	public void onDelayedAdLoad() {
	    super.onDelayedAdLoad();
	    LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
	    AdManager.loadContentAd(this, adLayout);
	}
		
	/**
	 * On return to the screen, an expandable list is refreshed according to the manager's last
	 * status. EXPANDED expands again, SAVED reloads the file with a one-day max age, and other
	 * statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Reload or expand the playlist depending on its last status
		if (playlistExpandable) {
			AdManager.refresh();
			PlaylistStatus ps = Audioplayer_1593095999_89c6910596_PlaylistManager.getStatus(this);
			
			if (ps == PlaylistStatus.EXPANDED)
			  expandPlaylist();
			else if (ps == PlaylistStatus.SAVED)
			  loadPlaylistFromFile(DateUtils.DAY_IN_MILLIS);
		}		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
        // The scroll position is saved on every pause, so restoreListPosition has a recent value.
        saveListPosition();
		
		configurationChanging = false;		
	}
	
	@Override
	public Object onRetainCustomNonConfigurationInstance() {		
		configurationChanging = true;

        return super.onRetainCustomNonConfigurationInstance();
	}
	
	/**
	 * Binds to the playback service unless a bind is done or in progress. The intent carries the
	 * START action and player type 0 only for binding. Each receiver is registered once and
	 * guarded by its null field. updateUi then shows the reset state until the connection arrives.
	 */
	@Override
	public void onStart() {
		super.onStart();
				
		playerType = PodcastPreferences.getPlayerType(this);
		
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			
			final Intent intent = new Intent("com.ixlerel.dev6373.app802892.audio.action.START", null, this, AudioService.class);
			// Calling from activity just to bind, not to start playback
			intent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (audioServiceReceiver == null) {
			IntentFilter changedFilter = new IntentFilter("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED");
			changedFilter.addAction("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED");
			changedFilter.addAction("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED");
			changedFilter.addAction("com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED");
			changedFilter.addAction("com.ixlerel.dev6373.app802892.broadcast.ERROR");
			changedFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null)
			  localBroadcastManager.registerReceiver(audioServiceReceiver, changedFilter);
		}

		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
						
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null)
			  localBroadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
		}
		

        if (playlistReceiver == null) {
	        IntentFilter playlistFilter = new IntentFilter("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_89c6910596.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        playlistFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_89c6910596.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        playlistFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_89c6910596.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        playlistFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_89c6910596.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        playlistFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_89c6910596.PlaylistManager.broadcast.ERROR");
	        playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
	        playlistReceiver = new PlaylistManagerReceiver();
	        if (playlistReceiver != null)
	          localBroadcastManager.registerReceiver(playlistReceiver, playlistFilter);
        }
        updateUi();
	}

	/**
	 * Saves an expandable list the manager has not saved, cancels the cache task and unbinds if
	 * bound or still binding. Both bind flags reset so onStart binds again. The receivers are
	 * unregistered and cached views dropped, which also ends the progress loop.
	 */
	@Override
	public void onStop() {
		super.onStop();

        if (playlistExpandable && !Audioplayer_1593095999_89c6910596_PlaylistManager.isSaved(this))
			savePlaylist();

        if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

        // Unbinding happens when connected or while a bind is in flight. Both flags reset so
        // onStart binds again.
        if (serviceBound || serviceBinding) {
			unbindService(audioServiceConnection);
			serviceBound = serviceBinding = false;
		}

		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

        trackTitleView = null;
        seekBar = null;

        stopRefreshAnimation();
    }
	
	/**
	 * The save intent carries only the file name. The playlist itself goes through the manager's
	 * static setPlaylist before the service is started.
	 */
	private void savePlaylist() {
		Intent intent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_89c6910596.PlaylistManager.action.SAVE", null, this, Audioplayer_1593095999_89c6910596_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", "Audioplayer_1593095999_89c6910596_playlist.json");
		Audioplayer_1593095999_89c6910596_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}
		
	/**
	 * A navColor of -1 means no colour was supplied, so the controls background is left alone. The
	 * title colour is applied in either case.
	 */
	@Override
    protected void onToolbarSwatchReady(int navColor, int titleColor) {
        // Only set the controls background if a color was supplied
        if (navColor != -1) {
			toolbarColor = navColor;
            LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);
            if (controls != null)
            	controls.setBackgroundColor(toolbarColor);
        }

		applyThemeColors(titleColor);
    }
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}
	
	/**
	 * The info dialog fills each section from the trackInfo fields and hides its heading, divider
	 * and text when the value is empty. The scroll restore is posted so it runs after the restored
	 * text has been laid out. The progress dialog starts the loader for pendingTrack here, and its
	 * callbacks later replace it with the info dialog.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_TRACK_INFO :
                if (showingTrackInfo && trackInfoView != null) {

                    TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null)
                        titleView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));

                    View artistHead = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);

                    if (trackInfoArtist == null || trackInfoArtist.length() == 0) {

                        if (artistHead != null)
                            artistHead.setVisibility(View.GONE);
                        if (artistLine != null)
                            artistLine.setVisibility(View.GONE);
                        if (artistView != null)
                            artistView.setVisibility(View.GONE);

                    } else {

                        if (artistHead != null)
                            artistHead.setVisibility(View.VISIBLE);
                        if (artistLine != null)
                            artistLine.setVisibility(View.VISIBLE);
                        if (artistView != null) {

                            artistView.setText(trackInfoArtist);
                            artistView.setVisibility(View.VISIBLE);
                        }
                    }

                    View albumHead = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);

                    if (trackInfoAlbum == null || trackInfoAlbum.length() == 0) {

                        if (albumHead != null)
                            albumHead.setVisibility(View.GONE);
                        if (albumLine != null)
                            albumLine.setVisibility(View.GONE);
                        if (albumView != null)
                            albumView.setVisibility(View.GONE);

                    } else {

                        if (albumHead != null)
                            albumHead.setVisibility(View.VISIBLE);
                        if (albumLine != null)
                            albumLine.setVisibility(View.VISIBLE);
                        if (albumView != null) {

                            albumView.setText(trackInfoAlbum);
                            albumView.setVisibility(View.VISIBLE);
                        }
                    }

                    View yearHead = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);

                    if (trackInfoYear == null || trackInfoYear.length() == 0) {

                        if (yearHead != null)
                            yearHead.setVisibility(View.GONE);
                        if (yearLine != null)
                            yearLine.setVisibility(View.GONE);
                        if (yearView != null)
                            yearView.setVisibility(View.GONE);

                    } else {

                        if (yearHead != null)
                            yearHead.setVisibility(View.VISIBLE);
                        if (yearLine != null)
                            yearLine.setVisibility(View.VISIBLE);
                        if (yearView != null) {

                            yearView.setText(trackInfoYear);
                            yearView.setVisibility(View.VISIBLE);
                        }
                    }

                    View shoutcastHead = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

                    if (trackInfoShoutcast == null || trackInfoShoutcast.length() == 0) {

                        if (shoutcastHead != null)
                            shoutcastHead.setVisibility(View.GONE);
                        if (shoutcastLine != null)
                            shoutcastLine.setVisibility(View.GONE);
                        if (shoutcastView != null)
                            shoutcastView.setVisibility(View.GONE);

                    } else {

                        if (shoutcastHead != null)
                            shoutcastHead.setVisibility(View.VISIBLE);
                        if (shoutcastLine != null)
                            shoutcastLine.setVisibility(View.VISIBLE);
                        if (shoutcastView != null) {

                            shoutcastView.setText(trackInfoShoutcast);
                            shoutcastView.setVisibility(View.VISIBLE);
                        }
                    }

                    final View descHead = trackInfoView.findViewById(R.id.description_heading);
                    final View descLine = trackInfoView.findViewById(R.id.description_line);
                    final TextView descView = (TextView)trackInfoView.findViewById(R.id.description_text);

                    if (trackInfoDescription == null || trackInfoDescription.length() == 0) {

                        if (descHead != null)
                            descHead.setVisibility(View.GONE);
                        if (descLine != null)
                            descLine.setVisibility(View.GONE);
                        if (descView != null)
                            descView.setVisibility(View.GONE);
                    } else {

                        if (descHead != null)
                            descHead.setVisibility(View.VISIBLE);
                        if (descLine != null)
                            descLine.setVisibility(View.VISIBLE);
                        if (descView != null) {

                            descView.setText(trackInfoDescription);
                            descView.setVisibility(View.VISIBLE);

                            // Restore scroll position after restoring views
                            final ScrollView scroll = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scroll != null) {
                                scroll.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        // trackInfoScrollY is 0 for freshly loaded info and the
                                        // saved offset after recreation.
                                        scroll.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    }
                }
            break;

            case DIALOG_GETTING_TRACK_INFO :
                final AudioItem item = pendingTrack;

                // Live streams are fetched only when isNewBadHtml passes. Otherwise the info
                // dialog opens with empty stream info. Assets are read through AssetInfoTask and
                // any other item through FileTrackInfoTask.
                if (item != null) {
                    if (item.type.isLive()) {

                        if (isNewBadHtml(item.uri)) {
                            pendingTrack = item;

                            StreamInfoListener listener = new StreamInfoListener(item);
                            StreamInfoTask task = new StreamInfoTask(listener);
                            pendingLoader = task;
                            task.execute(new String[] {item.uri});
                        } else
                            showTrackInfo(item, ShoutcastInfo.empty());
                    } else {
                        pendingTrack = item;

                        FileTrackInfoListener listener = new FileTrackInfoListener(item);

                        if (item.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(listener);
                            pendingLoader = task;

                            try {
                                String path = item.uri;
                                // An asset path is prefixed with the playlist folder when one is
                                // set. For example, folder "audio" and URI "a.mp3" open
                                // "audio/a.mp3".
                                String lastPath = playlist != null ? playlist.folder : null;

                                if (lastPath != null && !"".equals(lastPath))
                                    path = lastPath + "/" + path;

                                AssetFileDescriptor afd = getAssets().openFd(path);
                                task.execute(new AssetFileDescriptor[] {afd});
                            } catch (IOException e) {
                                e.printStackTrace();
                                pendingLoader = null;
                                pendingTrack = null;

                                if (handler != null) {
                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                                        }
                                    });
                                }
                            }
                        } else {
                            FileTrackInfoTask task = new FileTrackInfoTask(listener);
                            pendingLoader = task;

                            task.execute(new String[] {item.uri});
                        }
                    }
                } else if (handler != null) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    });
                }
            break;
        }
	}
			
	/**
	 * The info dialog is built once and keeps its inflated view in trackInfoView for
	 * onPrepareDialog and onSaveInstanceState. Its button and cancel listeners both clear
	 * showingTrackInfo. Cancelling the progress dialog cancels the running loader and removes the
	 * dialog, so the next request creates it again.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

        switch (id) {
            case DIALOG_TRACK_INFO :
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);

                android.support.v7.app.c.a_2 builder = new android.support.v7.app.c.a_2(this);
                dialog = builder.a(R.string.track_info_dialog_title)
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

            case DIALOG_GETTING_TRACK_INFO :
                ProgressDialog progressDialog;

                progressDialog = new ProgressDialog(this);

                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (pendingLoader != null) {
                            pendingLoader.cancel(true);
                            pendingLoader = null;
                            pendingTrack = null;

                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                dialog = progressDialog;
                break;

            default :
                dialog = super.onCreateDialog(id);
                break;
        }

		return dialog;
	}	
	
	/**
	 * Cancels any running info loader so it cannot report into a destroyed activity, and drops the
	 * service reference.
	 */
	@Override
	public void onDestroy() {
		
		if (pendingLoader != null) {
			pendingLoader.cancel(true);
			pendingLoader = null;
		}
        pendingTrack = null;

        audioService = null;
		
		super.onDestroy();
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
	 * Receives file tag results. It clears the pending fetch at once and posts the dialog switch
	 * to the handler. The playlist title wins over the tag title, and missing tag fields become
	 * empty strings so their sections are hidden. EMPTY or null info shows only the title and
	 * description.
	 */
	class FileTrackInfoListener implements FileTrackInfoTask.FileTrackParserFinishedListener {
		
		AudioItem item;
		
		FileTrackInfoListener(AudioItem item) {
			this.item = item;
		}

        public void onCompleted(final FileTrackInfo info) {
			pendingLoader = null;
			pendingTrack = null;
			
			if (handler != null) {
				handler.post(new Runnable() {
					
					public void run()
					{
						removeDialog(DIALOG_GETTING_TRACK_INFO);
						
						String album, artist, year;
						
						if (info != null && info != FileTrackInfo.EMPTY) {
							trackInfoTitle = item.title != null && item.title.length() > 0 ? item.title : info.title;
							album = info.album != null ? info.album : "";
							artist = info.artist != null ? info.artist : "";
							year = info.year != null ? info.year : "";							
						} else {
							album = artist = year = "";
							trackInfoTitle = item.title;
						}
						
						trackInfoAlbum = album;
						trackInfoArtist = artist;
						trackInfoYear = year;
						trackInfoShoutcast = "";
						trackInfoDescription = item.description;
						trackInfoScrollY = 0;
						
						showingTrackInfo = true;
						showDialog(DIALOG_TRACK_INFO);
					}
					
				});
			}
        }
	}

    /**
     * Stream results go straight to showTrackInfo, which handles null or empty info and posts its
     * own UI work.
     */
    class StreamInfoListener implements StreamInfoTask.StreamInfoFinishedListener {

		AudioItem item;
		
		StreamInfoListener(AudioItem item) {
			this.item = item;
		}

        public void newInfo(final ShoutcastInfo info) {	
			showTrackInfo(item, info);
        }
    }

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Request codes are the set-as-sound action ids. A granted first result sets the sound for the
	 * row stored in pendingPermissionTrack. The pending pair is cleared after any result, granted
	 * or not.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		
		switch (requestCode) {
			case MENU_ITEM_SET_AS_RINGTONE : {

                if (grantResults.length > 0
                  && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setAsSound(pendingPermissionTrack, RingtoneManager.TYPE_RINGTONE);
                break;
            }
			case MENU_ITEM_SET_AS_NOTIFICATION_SOUND : {

                if (grantResults.length > 0
                  && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setAsSound(pendingPermissionTrack, RingtoneManager.TYPE_NOTIFICATION);
                break;
            }
			case MENU_ITEM_SET_AS_ALARM_SOUND : {

                if (grantResults.length > 0
                  && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setAsSound(pendingPermissionTrack, RingtoneManager.TYPE_ALARM);
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
		}
		
		pendingPermissionRequest = -1;
		pendingPermissionTrack = -1;
	
	}

    /**
     * Stores the action and row, then asks the user to allow changing system settings. A positive
     * answer opens the system write-settings page for this package with
     * REQUEST_CODE_WRITE_SETTINGS, so onActivityResult can resume. Any other answer or a cancel
     * drops the pending action.
     */
    private void requestWriteSettingsPermission(final int type, final int track) {

        pendingPermissionRequest = type;
        pendingPermissionTrack = track;

        String message = getString(R.string.write_settings_permission_request);

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case Dialog.BUTTON_POSITIVE:
                        Intent grant = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        grant.setData(Uri.parse("package:com.ixlerel.dev6373.app802892"));
                        startActivityForResult(grant, REQUEST_CODE_WRITE_SETTINGS);
                        break;
                    case Dialog.BUTTON_NEGATIVE:
                        pendingPermissionRequest = -1;
                        pendingPermissionTrack = -1;
                        break;
                    default:
                        pendingPermissionRequest = -1;
                        pendingPermissionTrack = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermissionRequest = -1;
                pendingPermissionTrack = -1;
            }
        };

        showConfirmDialog(message, onClickListener, onCancelListener);
    }
	
    
    /**
     * Resolves the primary colour from titleColor, or from the toolbar theme's title colour when
     * titleColor is -1 and the theme attribute resolves. The accent defaults to the primary colour
     * and is replaced by the theme's accent when the theme resolves, with the primary colour given
     * as its fallback. Transport buttons and time labels are tinted with the primary colour, and
     * the shuffle and repeat indicators with the accent until their update methods retint them.
     */
    private void applyThemeColors(int titleColor) {
		
        if (titleColor == -1) {
        	
        	int resId = ThemeUtils.getResourceId(this, R.attr.toolbar_theme);
        	
        	if (resId != 0)
              primaryColor = ThemeUtils.getTitleColor(ThemeUtils.loadTheme(this, resId));
        } else
          primaryColor = titleColor;
		
        accentColor = primaryColor;
        
    	int resId = ThemeUtils.getResourceId(this, R.attr.toolbar_theme);
    	
    	if (resId != 0)
          accentColor = ThemeUtils.getAccentColor(ThemeUtils.loadTheme(this, resId), primaryColor);
        				
        ImageView playButton = (ImageView)findViewById(R.id.play);
        if (playButton != null) {
    	    playButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        
        ImageView pauseButton = (ImageView)findViewById(R.id.pause);
        if (pauseButton != null) {
    	    pauseButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        
        TextView trackTitle = (TextView)findViewById(R.id.track_title);
        if (trackTitle != null) {
		  trackTitle.setTextColor(primaryColor);
        }
		
        TextView currentTime = (TextView)findViewById(R.id.time_current);
        if (currentTime != null) {
          currentTime.setTextColor(primaryColor);
        }
        
        ImageView prevButton = (ImageView)findViewById(R.id.prev);
        if (prevButton != null) {
    	    prevButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        
        ImageView nextButton = (ImageView)findViewById(R.id.next);
        if (nextButton != null) {
    	    nextButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        
        ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
    	    shuffleIndicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
		
		ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
    	    repeatIndicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }	
		
        TextView totalTime = (TextView)findViewById(R.id.time_total);
        if (totalTime != null) {
          totalTime.setTextColor(primaryColor);
        }
    }
}
