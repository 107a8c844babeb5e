/*
 * Shows an audio playlist in a RecyclerView above a control strip (play, pause, previous, next,
 * shuffle, repeat, seek bar, times and title) and drives a bound AudioService through action
 * intents. The playlist is either built straight from resource arrays or, when expandable, loaded
 * or expanded by the playlist manager service, whose local broadcasts deliver it to
 * PlaylistManagerReceiver, which merges it into the audio service. onStart binds the service and
 * registers the receivers, service callbacks and state broadcasts keep the seek bar, buttons,
 * title and list in step, and onStop undoes the binding and registrations. Shuffle and repeat
 * modes live in a private preferences file and are read preference-first. Long-press menus lead to
 * sound setting through a write-settings then storage-permission sequence carried by the pending
 * request fields, to sharing, to track info fetched while a progress dialog shows, and to cache
 * downloads.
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
 * Registered as the click listener for the play, pause, previous, next, shuffle and repeat buttons
 * in onCreate, and passed to the PlaylistAdapter as both item-click and context-menu listener, so
 * taps on tracks arrive in onTrackSelected and long-press menus are built in
 * onCreateTrackContextMenu and handled in onContextItemSelected.
 */
public class Audioplayer_1593095999_50e80feda9 extends AndromoActivity
	implements View.OnClickListener,
	PlaylistAdapter.ItemClickListener,
	PlaylistAdapter.ContextMenuListener
{	
	private static boolean initialized = true;
	/**
	 * One instance shared by every instance of this class; isParentReachable hands it the current
	 * activity and the key "material" on each call.
	 */
	private static ParentChecker sharedChecker = new ParentChecker();

    /**
     * Request code for the system write-settings screen opened by requestWriteSettingsPermission;
     * onActivityResult matches it to resume the pending sound request. It lies outside 1 to 3, the
     * codes used for the storage permission requests.
     */
    private static final int REQUEST_ALLOW_SETTING_RINGTONE = 50;

    private static final String ANALYTICS_ACTIVITY_TYPE = "Audio";

    // pending ringtone/notification/alarm request collected while waiting for permissions
    private int pendingRequestCode = -1;
    /**
     * Both hold -1 when nothing is pending. The code is the context menu group (1 ringtone, 2
     * notification sound, 3 alarm), which also serves as the permission request code; the type
     * carries the track index taken from the menu item id and is passed to setAsRingtone as its
     * track number.
     */
    private int pendingRequestType = -1;

	/**
	 * Compared by hasNewHtml against a live stream's URI to decide whether to fetch its info;
	 * saved and restored under "LastBad7Html" so it survives recreation.
	 */
	volatile String lastBadHtml;

	/**
	 * Set true only in onServiceConnected and cleared on disconnect and in onStop; together with
	 * bindPending it decides whether onStart binds and whether onStop unbinds.
	 */
	private boolean serviceBound;
	private boolean cacheBound;
    /**
     * Cancelled and dropped in onStop; its onPostExecute also checks isCancelled before touching
     * the list.
     */
    private CacheSyncTask cacheSyncTask;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Obtained in onCreate; onStart and onStop use it without null checks to register and
     * unregister the three receivers, so it must be set before onStart runs.
     */
    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
	private Playlist playlist;
	private CacheClient cacheClient;
	private TextView trackTitleView;
    private String statusText;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Created once and reused by showToast, so a new message replaces the text of the toast
     * already on screen instead of queuing another one.
     */
    private Toast toast = null;
    /**
     * Overwritten by applyToolbarColors: baseColor colors the play, pause, previous and next icons
     * and the title and time texts, and marks an active shuffle or repeat mode; tintColor is the
     * theme's secondary shade used for inactive mode indicators.
     */
    private int baseColor = 0xdfffffff;
    private int tintColor = 0xdfffffff;
	/**
	 * True from the moment bindService is called until onStop; it keeps onStart from binding twice
	 * while a connection is still being set up and lets onStop unbind a connection that never
	 * reported back.
	 */
	private boolean bindPending = false;
	
	/**
	 * Taken from the binder when the connection is made and set to null in onDestroy; most methods
	 * null-check it because it is absent before the first connection.
	 */
	private AudioService audioService;
	private AudioCacheService audioCacheService;

	/**
	 * These flags gate both the context menu entries and their handlers in onContextItemSelected;
	 * with these initial values only sharing is offered.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;

	/**
	 * Found in onCreateOptionsMenu and null when the menu is not built yet or the refresh entry
	 * was removed; showRefreshSpinner falls back to startProgressPending while it is null.
	 */
	private MenuItem refreshMenuItem;

	/** Track info related. */
	TrackInfoTask trackInfoTask;
	/**
	 * The track whose info is being fetched. onPrepareDialog for the progress dialog reads it to
	 * start the fetch, and it is parceled into the saved state so onCreate can tell that an info
	 * request was under way.
	 */
	AudioItem pendingTrackItem;
	
	/**
	 * Managed dialog ids passed to showDialog and removeDialog; onCreateDialog and onPrepareDialog
	 * switch on them.
	 */
	private static final int TRACK_INFO_DIALOG_ID = 2;
	private static final int PROGRESS_INFO_DIALOG_ID = 3;
	/**
	 * Inflated on each creation of the info dialog in onCreateDialog and filled in
	 * onPrepareDialog; onSaveInstanceState reads its scroll view to keep the description position.
	 */
	private View trackInfoView;
	boolean showingTrackInfo;
	/**
	 * Scroll offset of the info dialog; captured on save while the dialog shows and applied again
	 * through a posted scrollTo when the dialog is prepared.
	 */
	int trackInfoScrollY;
	/**
	 * Contents of the track info dialog, filled by the track info listener or by
	 * showTrackInfoDialog and saved across recreation; a null or empty artist, album, year, stream
	 * status or description hides that row.
	 */
	String infoTitle;
	String infoAlbum;
	String infoArtist;
	String infoYear;
	String infoShoutcast;
	String infoDescription;

	/** UI related. */
    private boolean showShareAction = true;
	private boolean subtitleVisible = false;
	/**
	 * Each run shows the current time when the flag is set and hides it otherwise, then flips the
	 * flag, so successive runs alternate; it does nothing until currentTimeView has been looked
	 * up.
	 */
	private BlinkController subtitleBlinker = new BlinkController(new Runnable() {
		@Override
		public final void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(subtitleVisible ? View.VISIBLE : View.INVISIBLE);
				subtitleVisible = !subtitleVisible;
			}
		}
	});

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	/** Main thread handler. */
	private final Handler mainHandler = new Handler();

	/**
	 * Display rotation recorded in onCreate.
	 */
	private int lastRotation = -1;

    /**
     * Track index from the "AutoPlayTrack" intent extra on a fresh launch, -1 when none; consumed
     * by onServiceConnected or setupPlaylistAdapter, whichever first finds both a playlist and the
     * service.
     */
    private int pendingAutoPlayTrack = -1;

	/**
	 * Records that the refresh spinner was requested before refreshMenuItem existed;
	 * onCreateOptionsMenu starts it once the item is found, and the flag is saved across
	 * recreation.
	 */
	private boolean startProgressPending;
	/**
	 * Whether the refresh entry stays in the options menu; it is set when the playlist is
	 * expandable.
	 */
	private boolean needRefreshAction;

	/**
	 * When set and no specific track is pending, the first track is played once the service and
	 * playlist are both available.
	 */
	private boolean autoPlayPending;
	/**
	 * True between onRetainCustomNonConfigurationInstance and the next onPause.
	 */
	private boolean retainedInstance;
	/**
	 * Whether the playlist comes through the playlist manager service rather than being built
	 * directly from resources; it controls loading in onCreate, status checks in onRestart and
	 * saving in onStop.
	 */
	private boolean playlistExpandable;

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		// The parent class names come from a string array resource rather than from code.
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected boolean isParentReachable()
	{
		return sharedChecker.isReachable(this, "material");
	}
	
	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

    @Override
    protected void setContentView()
    {
    	setContentView(R.layout.audio_main);
    }
    
    @Override
    protected String getActivityTypeForAnalytics()
    {
    	return ANALYTICS_ACTIVITY_TYPE;
    }
    
    @Override
    protected String getActivityTitleForAnalytics()
    {
    	return getString(R.string.Audioplayer_1593095999_50e80feda9_activity_title);
    }

	@Override
	protected boolean isToolbarEnabled() { return true; }

	/**
	 * A themed color of -1 means none was found, so the control strip keeps its background; the
	 * fallback is handed on to applyToolbarColors, where -1 again means take the color from the
	 * toolbar theme.
	 */
	@Override
	protected void onToolbarSwatchReady(int themed, int fallback)
	{
		if (themed != -1)
		{
			toolbarColor = themed;
			LinearLayout mc = (LinearLayout) findViewById(R.id.music_controls);
			if (mc != null) mc.setBackgroundColor(toolbarColor);
		}
		
		applyToolbarColors(fallback);
	}

	/**
	 * Passed to getShareName when no track text is available; it stays -1 in this class.
	 */
	int themeColor = -1;
	private int toolbarColor;
	
	/** Returns the text to share about the track. */
	private String buildShareText(AudioItem item)
	{
		// Starts empty, so a null item still yields the listening-to text with an empty track
		// part.
		String text = "";
		if (item != null)
		{
			String music = item.title;
			if (music != null && music.length() > 0)
			{
				String album = item.album;
				String artist = item.artist;
				String year = item.year;
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				
				// append album, artist and year if any are available
				if (hasAlbum || hasArtist || hasYear)
				{
					music += " (";
					if (hasAlbum)
					{
						music += album;
						if (hasArtist)
							music += ", " + artist;
						if (hasYear)
							music += ", " + year;
					}
					else
					{
						if (hasArtist)
						{
							music += artist;
							if (hasYear)
								music += ", " + year;
						}
						else if (hasYear)
							music += year;
					}
					music += ")";
				}
				
				// append the track location
				if (item.isRemote())
				{
					if (music.length() > 0) music += " ";
					music += item.uri;
				}
				text = music;
			}
			else
			{
				// use any available filename
				String filename = item.uri;
				if (filename != null && filename.length() > 0)
					text = item.uri;
			}
		}
        // format "Listening to:"
		return getString(R.string.listening_to, text);
	}

	private static String getAnalyticsEvent()
	{
		// Lower-cases the activity type, giving "audio_event".
		return ANALYTICS_ACTIVITY_TYPE.toLowerCase() + "_event";
	}

	/** Returns the text description of the requested ringtone type integer constant. */
	private String getRingtoneTypeName(int type)
	{
	  // Only the three RingtoneManager types are accepted; any other value throws, so callers must
	  // pass one of them.
	  int titleId;
	  switch (type)
	  {
		  case RingtoneManager.TYPE_RINGTONE: titleId = R.string.ringtone; break;
		  case RingtoneManager.TYPE_NOTIFICATION: titleId = R.string.notification_sound; break;
		  case RingtoneManager.TYPE_ALARM: titleId = R.string.alarm_sound; break;
		  default: throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
	  }
	  return getString(titleId);
	}

	private static boolean shouldRefreshOnPlay()
	{
		return true;
	}

	private static boolean shouldLogMissingView()
	{
		return false;
	}

	private static boolean shouldRefreshNowPlaying()
	{
		return true;
	}

	/**
	 * Fixed to false; onServiceConnected passes it to setAutoResume, so auto resume is switched
	 * off whenever the playlist is synced with the service there.
	 */
	private static boolean shouldSyncCache()
	{
		return false;
	}

	/** Returns whether the cached copy of the given file exists. */
	private boolean cachedFileExists(String fileName)
	{
		// False when the cache service is not connected or the name is null or empty; otherwise
		// checks for the file at the path the cache service gives for that name.
		return audioCacheService != null && fileName != null && fileName.length() > 0
			&& new File(audioCacheService.getCachedFilePath(fileName)).exists();
	}
	
	/**
	 * Background pass that reconciles each playlist item's cache record with the files on disk and
	 * with what the audio service is doing, then refreshes the list if any record changed. The
	 * activity field must be assigned before execute, and doInBackground reads activity fields and
	 * calls services off the main thread.
	 */
	final class CacheSyncTask extends AsyncTask
	{
		Audioplayer_1593095999_50e80feda9 activity;
		
		@Override
		protected final Object doInBackground(Object... params)
		{
			// scan playlist and sync cache state with actual files
			Playlist currentPlaylist = activity.playlist;
			// Returned to onPostExecute as a Boolean; only updates that set it trigger a list
			// refresh.
			boolean changed = false;
			if (currentPlaylist != null && activity.audioCacheService != null)
			{
				// Both settings are read once per run, so changes made while a scan runs apply on
				// the next scan.
				boolean verifyDownloads = CacheSettings.verifyDownloads();
				boolean downloadQueuedItems = CacheSettings.autoDownloadQueued();
				
				if (activity.audioService != null)
				{
					// When the service plays a different playlist, an empty item stands in as the
					// playing item, so no entry matches it below.
					boolean isPlaying = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					AudioItem playingItem = isPlaying ? activity.audioService.getCurrentItem() : AudioItem.empty();
					
					int trackCount = activity.playlist.getCount();
					// Cancellation is checked between items; the item already being processed is
					// finished first.
					for (int i = 0; i < trackCount && !isCancelled(); i++)
					{
						AudioItem item = activity.playlist.getItem(i);
						if (item == null) continue;
						
						String filename = item.uri;
						boolean isPlayingItem = item.isSameAs(playingItem);
						
						if (activity.audioCacheService.hasItem(filename))
						{
							CacheItem citem = activity.audioCacheService.getCacheItem(filename);
							
							// A saved flag survives only when verification is on and the cached
							// file exists; with verification off every saved flag is cleared.
							if (citem.saved)
							{
								// cached file is gone, so drop the saved flag
								if (!(verifyDownloads && activity.cachedFileExists(citem.fileName)))
								{
									activity.audioCacheService.setItemFlag(filename, false);
									changed = true;
								}
							}
							else if (citem.state == CacheItem.CacheState.DOWNLOADED)
							{
								// if file remains then restore it to a saved state else reset
								if (verifyDownloads && activity.cachedFileExists(citem.fileName))
									activity.audioCacheService.setItemFlag(filename, true);
								else
									activity.audioCacheService.setItemState(filename, CacheItem.CacheState.NONE);
								
								// Counted as a change whether the item was restored to saved or
								// reset to NONE.
								changed = true;
							}
							
							// Read from the cache item fetched before the updates above.
							CacheItem.CacheState newState = citem.state;
							
							// handle start downloads
							if (downloadQueuedItems && newState == CacheItem.CacheState.QUEUED)
							{
								// Queued items start downloading only when auto-download is on and
								// they are downloadable, non-live tracks.
								if (item.isDownloadable() && !item.type.isLive())
									activity.audioCacheService.requestDownload(item.uri);
							}
							else if ((newState == CacheItem.CacheState.PLAYING
								|| newState == CacheItem.CacheState.STREAMING) && (!isPlaying || !isPlayingItem))
							{
								// no longer playing
								activity.audioCacheService.setItemState(filename, CacheItem.CacheState.STOPPED);
								changed = true;
							}
						}
						
						// mark the playing item
						if (isPlaying && isPlayingItem)
						{
							// Runs after the cache record checks, so the current item's final
							// state comes from the service: STREAMING or PLAYING while it plays,
							// PAUSED while paused; a stopped current item keeps whatever was set
							// above.
							if (activity.audioService.isPlaying())
							{
								if (activity.audioService.isStreaming())
									activity.audioCacheService.setItemState(
										filename, CacheItem.CacheState.STREAMING);
								else
									activity.audioCacheService.setItemState(
										filename, CacheItem.CacheState.PLAYING);
								changed = true;
							}
							else if (activity.audioService.isPaused())
							{
								activity.audioCacheService.setItemState(
									filename, CacheItem.CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
				else
				{
					// Without the audio service only saved and downloaded flags are reconciled; no
					// play states are touched.
					int trackCount = activity.playlist.getCount();
					for (int i = 0; i < trackCount && !isCancelled(); i++)
					{
						AudioItem item = activity.playlist.getItem(i);
						if (item == null) continue;
						
						String filename = item.uri;
						
						if (activity.audioCacheService.hasItem(filename))
						{
							CacheItem citem = activity.audioCacheService.getCacheItem(filename);
							
							if (citem.saved)
							{
								// continue skips the change flag, so a verified saved item does
								// not cause a refresh.
								if (verifyDownloads && activity.cachedFileExists(citem.fileName))
									continue;
								activity.audioCacheService.setItemFlag(filename, false);
							}
							else
							{
								// Items in any state other than DOWNLOADED are left as they are.
								if (citem.state != CacheItem.CacheState.DOWNLOADED)
									continue;
								if (verifyDownloads && activity.cachedFileExists(citem.fileName))
									activity.audioCacheService.setItemFlag(filename, true);
								else
									activity.audioCacheService.setItemState(filename, CacheItem.CacheState.NONE);
							}
							changed = true;
						}
					}
				}
			}
			else if (activity.playlist != null)
			{
				AudioCacheService service = activity.audioCacheService;
			}
			
			return changed;
		}
		
		@Override
		protected final void onPostExecute(Object result)
		{
			// Runs on the main thread; skipped when cancelled, when nothing changed or when the
			// list view is gone.
			Boolean changed = (Boolean) result;
			if (!isCancelled() && changed && activity.recyclerView != null)
			{
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected final void onCancelled() { }
	}
	
	/**
	 * Asks for external-storage write access before setting the track as a sound. The request is
	 * stored first so the permission callbacks can finish it; when access is already granted the
	 * sound is set at once and the pending values are cleared.
	 */
	private void requestRingtonePermission(int requestCode, int requestType)
	{
		pendingRequestCode = requestCode;
		pendingRequestType = requestType;

		// When access is missing, either a rationale dialog or the direct system request follows;
		// the request code given to the system is the menu group, 1 to 3, which
		// onRequestPermissionsResult maps back to a sound type.
		if (android.support.v4.content.a_2.checkSelfPermission(this,
			Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				// Only the positive button continues to the system request; negative, any other
				// button and cancel all drop the pending request.
				showConfirmDialog(getString(R.string.file_save_permission_request),
					new DialogInterface.OnClickListener()
				{
					@Override public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_NEGATIVE:
								pendingRequestCode = -1;
								pendingRequestType = -1;
								break;
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(
									Audioplayer_1593095999_50e80feda9.this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										pendingRequestCode);
								break;
							default:
								pendingRequestCode = -1;
								pendingRequestType = -1;
								break;
						}
					}
				}, new DialogInterface.OnCancelListener()
				{
					@Override public final void onCancel(DialogInterface dialog) {
						pendingRequestCode = -1;
						pendingRequestType = -1;
					}
				});
			}
			else
			{
				ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
			}
		}
		else
		{
			// Codes map to sound types, 1 ringtone, 2 notification, 3 alarm, and requestType is
			// the track index. Unknown codes do nothing but still clear the pending request.
			switch (requestCode)
			{
				case 1: setAsRingtone(requestType, RingtoneManager.TYPE_RINGTONE); break;
				case 2: setAsRingtone(requestType, RingtoneManager.TYPE_NOTIFICATION); break;
				case 3: setAsRingtone(requestType, RingtoneManager.TYPE_ALARM); break;
				default: break;
			}
			pendingRequestCode = -1;
			pendingRequestType = -1;
		}
	}

	private void requestWriteSettingsPermission(int requestCode, int requestType)
	{
		// Stored before the dialog so onActivityResult can resume the request when the user comes
		// back from the settings screen.
		pendingRequestCode = requestCode;
		pendingRequestType = requestType;

		String msg = getString(R.string.write_settings_permission_request);
		showConfirmDialog(msg, new DialogInterface.OnClickListener()
		{
			@Override public final void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_NEGATIVE:
						pendingRequestCode = -1;
						pendingRequestType = -1;
						break;
					case DialogInterface.BUTTON_POSITIVE:
						// Opens the system screen where this package can be allowed to modify
						// system settings; the result comes back with
						// REQUEST_ALLOW_SETTING_RINGTONE.
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.ixlerel.dev6373.app802892"));
						startActivityForResult(intent, REQUEST_ALLOW_SETTING_RINGTONE);
						break;
					default:
						pendingRequestCode = -1;
						pendingRequestType = -1;
						break;
				}
			}
		}, new DialogInterface.OnCancelListener()
		{
			@Override public final void onCancel(DialogInterface dialog) {
				pendingRequestCode = -1;
				pendingRequestType = -1;
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the write-settings request is handled here; super runs afterwards for every request
		// code.
		switch (requestCode)
		{
			case REQUEST_ALLOW_SETTING_RINGTONE:
				// Returning from the settings screen does not set the sound directly: when writing
				// is now allowed the flow moves on to the storage permission step with the stored
				// values, otherwise the request is dropped.
				if (canWriteSettings())
				{
					if (pendingRequestCode != -1 && pendingRequestType != -1)
						requestRingtonePermission(pendingRequestCode, pendingRequestType);
				}
				else
				{
					pendingRequestCode = -1;
					pendingRequestType = -1;
				}
				break;

			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private boolean canWriteSettings()
	{
		// Before API level 23 there is no runtime grant for writing system settings, so the check
		// passes.
		boolean onMorOlater = Build.VERSION.SDK_INT >= 23;
		return !onMorOlater || Settings.System.canWrite(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
		int[] grantResults)
	{
		// The request codes are the menu groups. Only the first grant result is checked because a
		// single permission is requested; a denial or an empty result simply drops the request.
		switch (requestCode)
		{
			case 1: // RINGTONE
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
					setAsRingtone(pendingRequestType, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2: // NOTIFICATION SOUND
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
					setAsRingtone(pendingRequestType, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3: // ALARM SOUND
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
					setAsRingtone(pendingRequestType, RingtoneManager.TYPE_ALARM);
				break;
			default:
				// Other request codes belong to the base class.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		// Cleared after every result, including those passed to super, so an old request cannot
		// resume later.
		pendingRequestCode = -1;
		pendingRequestType = -1;
	}

	/**
	 * Starts the playlist manager with a LOAD for the saved playlist file and a maximum age in
	 * milliseconds; the outcome returns as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast
	 * handled by PlaylistManagerReceiver. onCreate passes one day, or 0 when track info was
	 * requested.
	 */
	private void requestLoadPlaylistWithAge(long maxAge)
	{
		Intent intent = new Intent(
			"com.ixlerel.dev6373.app802892.Audioplayer_1593095999_50e80feda9.PlaylistManager.action.LOAD",
			null, this, Audioplayer_1593095999_50e80feda9_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME",
			"Audioplayer_1593095999_50e80feda9_playlist.json");
		// set maximum allowable age of saved playlist file
		intent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

    /**
     * Hands a newly loaded playlist to the audio service while trying to keep the service on the
     * track it is playing. If the service already holds a playlist that differs from this
     * activity's and is not the same list as the new one, the service is left untouched.
     */
    private void mergePlaylistIntoService(Playlist newPlaylist)
    {
    	if (audioService != null && newPlaylist != null)
    	{
    		Playlist currentPlaylist = audioService.getPlaylist();
    		if (currentPlaylist != null)
    	    {
    			Playlist.ensureInitialized();
	    		
	    		// When the service's playlist equals ours, the cursor already in the new playlist
	    		// is kept and only the player state is copied.
	    		if (!currentPlaylist.isEqualTo((Object) this.playlist))
	    		{
	    			if (!currentPlaylist.isSameAs(newPlaylist))
	    				return;

	    			// locate best matching track index to preserve "now playing" context
	    			int newCursor = currentPlaylist.getCurrentIndex();
	    			// The service playlist's cursor is reused only if it still points at the
	    			// service's current item; otherwise the item is looked up in the new playlist,
	    			// first as an item and then by URI. A cursor of 3 holding the playing item
	    			// stays 3; if it does not, and the playing item sits at 5 in the new list, the
	    			// cursor becomes 5.
	    			if (newCursor == -1 || !AudioItem.areSame(
	    				currentPlaylist.getItem(newCursor), audioService.getCurrentItem()))
	    			{
	    				AudioItem serviceItem = audioService.getCurrentItem();
	    				if (serviceItem != null)
	    				{
	    					newCursor = newPlaylist.indexOf(serviceItem);
	    			    	if (newCursor == -1)
	    			    		newCursor = newPlaylist.indexOf(serviceItem.uri);
	    				}
	    				else
	    					newCursor = -1;
	    			}
	    			
	    	    	// An index of -1, or one past the end of the new playlist, leaves its cursor
	    	    	// unchanged.
	    	    	if (newPlaylist.isValidIndex(newCursor))
	    	    		newPlaylist.setCurrentIndex(newCursor);
	    		}
	    		
	    		// The new playlist takes over the service's playback state, so the list shows the
	    		// same play status.
	    		newPlaylist.playerState = audioService.getState();
    	    }
	    	
	    	audioService.setPlaylist(newPlaylist);
	    	// The resume offset is reset to 0 after each setPlaylist call in this class.
	    	audioService.resumeOffset = 0;
    	}
    }

    /**
     * Active shuffle colors the indicator with baseColor; sequential or any other mode resets the
     * icon and uses tintColor. The shuffle case keeps whatever drawable is already set.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode)
    {
		ImageButton shuffleIndicator = (ImageButton) findViewById(
			R.id.indicator_shuffle);
		if (shuffleIndicator != null)
		{
			int color;
			switch (mode)
			{
				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_shuffle_black_24dp));
					color = tintColor;
					break;
				case SHUFFLE:
					color = baseColor;
					break;
				default:
					shuffleIndicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_shuffle_black_24dp));
					color = tintColor;
					break;
			}
			shuffleIndicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
    }

    /**
     * Applies the mode to both the activity's playlist and the service's playlist, then stores it
     * under "PLAYLIST_MODE" and shows the optional toast. The service playlist is reshuffled only
     * when it does not share the activity playlist's shuffle order, or when the activity has no
     * playlist.
     */
    private void setShuffleMode(Playlist.ShuffleMode requestedMode, String toastMsg)
    {
		Playlist aPlaylist = this.playlist;
		if (aPlaylist != null)
		{
			aPlaylist.shuffleMode = requestedMode;
			if (requestedMode == Playlist.ShuffleMode.SHUFFLE)
				aPlaylist.shuffle();
		}

		Playlist sPlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (sPlaylist != null)
		{
			sPlaylist.shuffleMode = requestedMode;
			if (requestedMode == Playlist.ShuffleMode.SHUFFLE)
			{
				if (aPlaylist != null ? !sPlaylist.sharesShuffleOrder(aPlaylist) : true)
					sPlaylist.shuffle();
			}
		}
		updateShuffleIndicator(requestedMode);

		SharedPreferences settings = getAudioPreferences();
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", requestedMode.name());
				editor.commit();			
			}
		}
		
		if (toastMsg != null && toastMsg.length() > 0)
			showToast(toastMsg);
    }

    /**
     * Repeat off uses the plain icon in tintColor; repeat one uses the repeat-one icon and repeat
     * all the plain icon, both in baseColor. The final color filter is applied in every case.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode)
    {
		ImageView repeatIndicator = (ImageView) findViewById(
			R.id.indicator_repeat);
		if (repeatIndicator != null)
		{
			int color;
			switch (mode)
			{
				case OFF:
					repeatIndicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_repeat_black_24dp));
					color = tintColor;
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_repeat_one_black_24dp));
					color = baseColor;
					break;
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIndicator.setColorFilter(ThemeUtils.getAttrColor(
						this, R.attr.colorPrimary));
					color = baseColor;
					break;
				default:
					repeatIndicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_repeat_black_24dp));
					color = tintColor;
					break;
			}
			repeatIndicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
    }

    /**
     * The service gets the mode even when the activity has no playlist; it is then stored under
     * "REPEAT_MODE" and the toast is shown when one is given.
     */
    private void setRepeatMode(Playlist.RepeatMode requestedMode, String toastMsg)
    {
		if (audioService != null)
			audioService.setRepeatMode(requestedMode);
    	
		Playlist aPlaylist = this.playlist;
		if (aPlaylist != null)
			aPlaylist.repeatMode = requestedMode;
    	
		updateRepeatIndicator(requestedMode);

		SharedPreferences settings = getAudioPreferences();
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", requestedMode.name());
				editor.commit();			
			}
		}
		
		if (toastMsg != null && toastMsg.length() > 0)
			showToast(toastMsg);
    }

    /**
     * Callers' click listeners tell the buttons apart by the which argument and treat every button
     * except the positive one as a refusal.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener l,
    	DialogInterface.OnCancelListener l2)
    {
        new android.support.v7.app.c.a_2(this).b(message).a(l).b(l).a(l2).c().show();
    }

    /**
     * Shows exactly one of play and pause: pause only when playback is reported and the service
     * holds this activity's playlist. Button views are looked up lazily and cached.
     */
    private void updatePlayPauseButtons(boolean playback)
    {
    	boolean playing = false;
    	if (playback && isPlayingCurrentPlaylist())
    		playing = true;
    	if (playButton == null)
    		playButton = (ImageButton) findViewById(R.id.play);
    	if (playButton != null)
    	{
    		if (playing) playButton.setVisibility(View.GONE);
    		else playButton.setVisibility(View.VISIBLE);
    	}
    	if (pauseButton == null)
    		pauseButton = (ImageButton) findViewById(R.id.pause);
    	if (pauseButton != null)
    	{
    		if (playing) pauseButton.setVisibility(View.VISIBLE);
    		else pauseButton.setVisibility(View.GONE);
    	}
    }

	/** Returns whether the specified HTML is set and not the same as a previously rejected HTML. */
	private boolean hasNewHtml(final String html)
	{
		// With no rejected value recorded, any non-null string counts as new.
		return html != null && !html.equals(lastBadHtml);
	}

	@Override public void onBackPressed()
	{
		super.onBackPressed();
	}

    /**
     * On connection the service reference is taken from the binder and the UI is brought up to
     * date. The playlist is reconciled: if the service holds a non-empty playlist that is the same
     * list as ours, the service's object replaces ours so both share one instance; if it holds
     * none or an empty one, ours is handed over. Any pending auto-play then starts.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection()
    {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service)
		{
			audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
			serviceBound = true;
        	
			updateSeekBar();
			shouldLogMissingView();
			
			// A paused session of this playlist makes the current time blink, as the Paused
			// broadcast does.
			if (audioService != null && isPlayingCurrentPlaylist()
				&& audioService.getState() == AudioService.PlaybackState.Paused)
				blinkCurrentTime();
			
			// latest playlist changes are obtained when re-connecting to the audio service
			if (playlist != null && audioService != null)
			{
				Playlist newPlaylist = audioService.getPlaylist();
				if (newPlaylist != null && newPlaylist.getCount() != 0)
				{
					if (playlist.isSameAs(newPlaylist))
					{
						// keep the service's copy of the playlist
						playlist = newPlaylist;
						audioService.resumeOffset = 0;
						audioService.setAutoResume(shouldSyncCache());
						shouldSyncCache();
						
						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null) adapter.setPlaylist(newPlaylist);
					}
				}
				else
				{
					// service has no playlist so hand it ours
					audioService.setPlaylist(playlist);
					audioService.resumeOffset = 0;
					audioService.setAutoResume(shouldSyncCache());
				}
				shouldSyncCache();
				
	        	// A specific pending track takes precedence over the play-first-track flag; both
	        	// are cleared once playback is requested.
	        	if (pendingAutoPlayTrack >= 0)
	        	{
			        playTrackAt(pendingAutoPlayTrack);
			        pendingAutoPlayTrack = -1;
			        autoPlayPending = false;
	        	}
	        	else if (autoPlayPending)
	        	{
	    		    playTrackAt(0);
	    		    autoPlayPending = false;
	        	}
			}
			
			// Runs even when no playlist or service was available for the sync above.
			updateModeIndicators();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name)
		{
			// Only the flag is cleared; audioService keeps its last reference.
			serviceBound = false;
		}
    };
    
    private ServiceConnection cacheServiceConnection = new ServiceConnection()
    {
		@Override public final void onServiceConnected(ComponentName name, IBinder service)
		{
			// After connecting, the cache service is pointed at the shared "audio_cache.dat" file
			// and then given this activity's own cache file name for mergeAndDeleteCache.
			audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
			cacheBound = true;
        	
			audioCacheService.setCurrentFile("audio_cache.dat");
			audioCacheService.mergeAndDeleteCache(
				"Audioplayer_1593095999_50e80feda9_cache.dat");
			shouldSyncCache();
		}

		@Override public final void onServiceDisconnected(ComponentName name)
		{
			// cacheClient is dropped but audioCacheService keeps its reference.
			cacheBound = false;
			cacheClient = null;
			shouldSyncCache();
		}
    };
    
	private SharedPreferences getAudioPreferences()
	{
		// This private preferences file holds the repeat and shuffle modes; list position and
		// player state go to getPreferences, the activity's own file.
		return getSharedPreferences("com.ixlerel.dev6373.app802892.AudioActivity", MODE_PRIVATE);
	}
	
	private Playlist.RepeatMode getRepeatMode()
	{
		// restore repeat mode from app preferences
		Playlist.RepeatMode mode = loadRepeatModePref();
		// loadRepeatModePref falls back to OFF whenever the preferences object exists, so the
		// playlist and service fallbacks apply only when no preferences object is returned.
		if (mode == null)
		{
			// fall back to the playlist state, service state, or default
			if (playlist != null)
				mode = playlist.repeatMode;
			else if (audioService != null)
				mode = audioService.getRepeatMode();
			else
				mode = Playlist.RepeatMode.OFF;
		}
		return mode;
	}

	private Playlist.ShuffleMode getShuffleMode()
	{
		// restore shuffle mode from app preferences
		Playlist.ShuffleMode mode = loadShuffleModePref();
		if (mode == null)
		{
			// fall back to the playlist state, service state, or default
			if (playlist != null)
				mode = playlist.shuffleMode;
			else if (audioService != null)
				mode = audioService.getShuffleMode();
			else
				mode = Playlist.ShuffleMode.SEQUENTIAL;
		}
		return mode;
	}

	/**
	 * A stored name that is not a RepeatMode constant makes valueOf throw
	 * IllegalArgumentException; nothing here catches it.
	 */
	private Playlist.RepeatMode loadRepeatModePref()
	{
		Playlist.RepeatMode mode = null;
		SharedPreferences settings = getAudioPreferences();
		if (settings != null)
		{
			String name = settings.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
			mode = Playlist.RepeatMode.valueOf(name);
		}
		return mode;
	}

	/**
	 * Same as loadRepeatModePref, with SEQUENTIAL as the default and the same valueOf failure for
	 * an unknown name.
	 */
	private Playlist.ShuffleMode loadShuffleModePref()
	{
		Playlist.ShuffleMode mode = null;
		SharedPreferences settings = getAudioPreferences();
		if (settings != null)
		{
			String name = settings.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
			mode = Playlist.ShuffleMode.valueOf(name);
		}
		return mode;
	}

	/**
	 * Reads the modes through the preference-first getters, not from the playlist.
	 */
	private void updateModeIndicators()
	{
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	private void restoreListScroll()
    {
		// Reads "listIndex" from the activity's private preferences with a default of 0, and
		// scrolls only if the layout manager exists.
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		if (settings != null)
		{
			int listIndex = settings.getInt("listIndex",0);
			if (layoutManager != null)
				layoutManager.scrollToPosition(listIndex);
		}
    }
    
	private void saveListState()
	{
		if (layoutManager != null)
		{
			// The first fully visible row is stored; -1, meaning no row is fully visible, is saved
			// as 0.
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (listIndex == -1) listIndex = 0;
			SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
			if (settings != null)
			{
				SharedPreferences.Editor editor = settings.edit();
				if (editor != null)
				{
					editor.putInt("listIndex", listIndex);
					if (playlist != null)
					{
						// The playlist's player state and cursor are stored alongside the list
						// position.
						editor.putString("playerState", playlist.playerState.name());
			            editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

    @Override
    public void onDelayedAdLoad()
    {
    	super.onDelayedAdLoad();
    	// Loads the content ad into the same container used in onCreate.
    	AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

	/**
	 * Builds the controls, restores track-info and status state, then obtains the playlist: if the
	 * playlist manager is busy the playlist arrives later by broadcast, if the playlist is
	 * expandable a load is requested, and otherwise it is built from resource arrays and shown at
	 * once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Needed before onStart, which registers the receivers with it.
		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Audioplayer_1593095999_50e80feda9_activity_title);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated layout's root keeps its own id instead of taking
			// one from the stub.
			stub.setInflatedId(-1);
			View stubInflated = stub.inflate();
			if (stubInflated == null)
				stub.setVisibility(View.GONE);
		}

		// Each button is wired only if the layout has it; onClick switches on the view id.
		if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null)
			prevButton.setOnClickListener(this);
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null)
			nextButton.setOnClickListener(this);
		ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null)
 			shuffleIndicator.setOnClickListener(this);
		ImageButton repeatIndicator = (ImageButton) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null)
 			repeatIndicator.setOnClickListener(this);
	
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		// The list's size does not depend on adapter contents, so adapter updates need not
		// re-measure the view.
		recyclerView.setHasFixedSize(true);

		// use a linear layout manager
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// get the recorded state of viewing track info
		boolean trackInfoRequested;
		if (savedInstanceState != null)
		{
			trackInfoRequested = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = trackInfoRequested;
			// The key must match the one written in onSaveInstanceState.
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// An interrupted info request counts as requesting track info, which makes the
			// playlist load below use a maximum age of 0.
			if (pendingTrackItem != null)
				trackInfoRequested = true;
			infoTitle = savedInstanceState.getString("TrackInfoTitle");
			infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			infoArtist = savedInstanceState.getString("TrackInfoArtist");
			infoYear = savedInstanceState.getString("TrackInfoYear");
			infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			infoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
            // Restores the last title text shown, including error messages.
            if (statusText != null)
            	setTrackTitle(statusText);
            startProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
    		needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
			trackInfoRequested = false;
		
		// check for auto play details
		Intent intent = getIntent();
		// a recreated screen does not start the auto play track again
		if (intent != null && savedInstanceState == null)
		{
			pendingAutoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		// The play-first-track flag starts cleared on every creation.
		autoPlayPending = false;
		
		// While the manager is still loading or expanding, no new request is made and the result
		// arrives by broadcast. On a fresh start the refresh action is kept exactly when the
		// playlist is expandable.
		if (Audioplayer_1593095999_50e80feda9_PlaylistManager.isLoadingOrExpanding(this))
		{
			// wait until playlist service says it is done
			if (savedInstanceState == null)
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
					R.array.Audioplayer_1593095999_50e80feda9_track_types,
					R.array.Audioplayer_1593095999_50e80feda9_track_files);
			// Only an expansion, not a load, shows the spinner.
			if (Audioplayer_1593095999_50e80feda9_PlaylistManager.isExpanding(this))
				showRefreshSpinner();
		}
		else
		{
			playlistExpandable = Playlist.isExpandable(this,
				R.array.Audioplayer_1593095999_50e80feda9_track_types,
				R.array.Audioplayer_1593095999_50e80feda9_track_files);
			
			if (playlistExpandable)
			{
				needRefreshAction = true;
				// 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
				long maxAge = 24 * 60 * 60 * 1000;
				if (showingTrackInfo || trackInfoRequested)
					maxAge = 0;
				requestLoadPlaylistWithAge(maxAge);
			}
			else
			{
		        // A non-expandable playlist is built from the four track resource arrays with the
		        // stored modes and this class as owner, and is shown without involving the
		        // playlist manager.
		        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		        expander.path = "Audioplayer_1593095999_50e80feda9/playlist_55";
		        Playlist.PlaylistExpander builder = expander.addTracks(this,
		        	R.array.Audioplayer_1593095999_50e80feda9_track_files,
		        	R.array.Audioplayer_1593095999_50e80feda9_track_titles,
		        	R.array.Audioplayer_1593095999_50e80feda9_track_descriptions,
		        	R.array.Audioplayer_1593095999_50e80feda9_track_types);
		        builder.source = Playlist.PlaylistSource.AUTOMATIC;
		        builder.shuffleMode = getShuffleMode();
		        builder.repeatMode = getRepeatMode();
		        builder.ownerClassName = getClass().getName();
		        playlist = builder.build();
		        setupPlaylistAdapter();
			}
		}

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadContentAd(this, contentAdLayout);
		
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null)
			lastRotation = display.getRotation();
		
		// -1 asks applyToolbarColors to derive the colors from the toolbar theme.
		applyToolbarColors(-1);
	}

	/**
	 * Creates the adapter on first use or swaps the playlist into the existing one, restores the
	 * saved scroll position, then starts any pending auto-play if the service is already
	 * connected. Playback starts only when the service is stopped, or paused on a different
	 * playlist, so an ongoing session is not restarted.
	 */
	private void setupPlaylistAdapter()
	{
		if (recyclerView == null) return;
		if (recyclerView.getAdapter() == null)
		{
			recyclerView.setAdapter(new PlaylistAdapter(this,
				(PlaylistAdapter.ItemClickListener) this,
				(PlaylistAdapter.ContextMenuListener) this, playlist,
				R.layout.audio_list_row_audioplayer_1593095999_50e80feda9));
		}
		else
		{
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null)
				adapter.setPlaylist(playlist);
		}
		restoreListScroll();

		if (playlist != null && audioService != null)
		{
			if (pendingAutoPlayTrack >= 0)
			{
				// simulate clicking on a track to start playback now
				boolean playbackIsCurrent = playlist.isSameAs(audioService.getPlaylist());
		        if (audioService.isStopped() ||
	        		(audioService.isPaused() && !playbackIsCurrent))
		        {
		        	playTrackAt(pendingAutoPlayTrack);
		        }
		        // The pending track is consumed even when playback was not started.
		        pendingAutoPlayTrack = -1;
			}
			else
			{
				if (!autoPlayPending)
					return;
	    		boolean playbackIsCurrent = playlist.isSameAs(audioService.getPlaylist());
		        if (audioService.isStopped() ||
	        		(audioService.isPaused() && !playbackIsCurrent))
		        {
		        	playTrackAt(0);
		        }
			}
			autoPlayPending = false;
		}
	}

    /**
     * Creates the two managed dialogs; removeDialog discards them, so each showDialog after a
     * removal creates a fresh one and onPrepareDialog runs again.
     */
    @Override
    protected Dialog onCreateDialog(final int id)
    {
		switch (id)
		{
			case TRACK_INFO_DIALOG_ID:
			{
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				return new android.support.v7.app.c.a_2(this)
					.a(R.string.track_info_dialog_title)
					.a(trackInfoView)
					.a(new DialogInterface.OnClickListener()
				{
					// Closing the info dialog by button or by cancel clears showingTrackInfo so it
					// is not reopened after recreation.
					@Override public final void onClick(DialogInterface dialog, int which) {
						showingTrackInfo = false;
					}
				}).a(new DialogInterface.OnCancelListener()
				{
					@Override public final void onCancel(DialogInterface arg0) {
						showingTrackInfo = false;
					}
				}).c();
			}
			
			case PROGRESS_INFO_DIALOG_ID:
			{
				ProgressDialog progress = new ProgressDialog(this);
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override public final void onCancel(DialogInterface dialog) {
						// Cancelling the progress dialog stops the fetch, forgets the item and
						// removes the dialog so the next request builds it again.
						if (trackInfoTask != null)
						{
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							pendingTrackItem = null;
							
							removeDialog(PROGRESS_INFO_DIALOG_ID);
						}
					}
				});
				return progress;
			}
		}
		
		return super.onCreateDialog(id);
    }

    /**
     * Runs every time a managed dialog is shown. For the info dialog it fills each row from the
     * info fields; for the progress dialog it starts fetching info for pendingTrackItem, so
     * showing the progress dialog is what starts the request.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
    	super.onPrepareDialog(id, dialog);
		
		if (id == TRACK_INFO_DIALOG_ID)
		{
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (title != null)
				{
					// An empty title shows the no-title text instead of a blank line.
					if (infoTitle != null && infoTitle.length() > 0)
						title.setText(infoTitle);
					else
						title.setText(getString(R.string.track_has_no_title));
				}
				
				View artistHeader = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
				// Heading, divider and text of a row are shown or hidden together; the same
				// pattern repeats for album, year, stream status and description.
				if (infoArtist != null && infoArtist.length() > 0)
				{
					if (artistHeader != null)
						artistHeader.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artist != null)
					{
						artist.setText(infoArtist);
						artist.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeader != null)
						artistHeader.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artist != null)
						artist.setVisibility(View.GONE);
				}
				
				View albumHeader = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (infoAlbum != null && infoAlbum.length() > 0)
				{
					if (albumHeader != null)
						albumHeader.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (album != null)
					{
						album.setText(infoAlbum);
						album.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeader != null)
						albumHeader.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (album != null)
						album.setVisibility(View.GONE);
				}
				
				View yearHeader = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (infoYear != null && infoYear.length() > 0)
				{
					if (yearHeader != null)
						yearHeader.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (year != null)
					{
						year.setText(infoYear);
						year.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeader != null)
						yearHeader.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (year != null)
						year.setVisibility(View.GONE);
				}
				
				View shoutcastHeader = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (infoShoutcast != null && infoShoutcast.length() > 0)
				{
					if (shoutcastHeader != null)
						shoutcastHeader.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcast != null)
					{
						shoutcast.setText(infoShoutcast);
						shoutcast.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeader != null)
						shoutcastHeader.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (shoutcast != null)
						shoutcast.setVisibility(View.GONE);
				}
				
				View descriptionHeader = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (infoDescription != null && infoDescription.length() > 0)
				{
					if (descriptionHeader != null)
						descriptionHeader.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (description != null)
					{
						description.setText(infoDescription);
						description.setVisibility(View.VISIBLE);
						
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(
							R.id.scrollview);
						if (scrollView != null)
						{
							// Posted so the saved offset is applied after the new text has been
							// laid out and the content is tall enough to reach it.
							scrollView.post(new Runnable()
							{
								@Override public final void run()
								{
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				}
				else
				{
					if (descriptionHeader != null)
						descriptionHeader.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (description != null)
						description.setVisibility(View.GONE);
				}
			}
		}
		else if (id == PROGRESS_INFO_DIALOG_ID)
		{
			final AudioItem item = pendingTrackItem;
			if (item != null)
			{
				// Live streams fetch stream status instead of file tags, unless hasNewHtml rejects
				// the URI, in which case the dialog opens with empty stream info.
				if (item.type.isLive())
				{
					// skip the request for a stream that was already rejected
					if (hasNewHtml(item.uri))
					{
						pendingTrackItem = item;
						StreamInfoTask.Listener loader = new StreamInfoTask.Listener()
						{
							@Override
							public void onStreamInfoLoaded(ShoutcastInfo info)
							{
								showTrackInfoDialog(item, info);
							}
						};
						StreamInfoTask infoTask = new StreamInfoTask(loader);
						trackInfoTask = infoTask;
						infoTask.execute(new String[]{item.uri});
						return;
					}
					showTrackInfoDialog(item, ShoutcastInfo.empty());
					return;
				}

				// assume the track is a local file
				pendingTrackItem = item;
	
				// On completion the progress dialog is removed and the info dialog shown; a
				// missing title falls back to the playlist's title and the stream status row is
				// cleared.
				TrackInfoTask.Listener loader = new TrackInfoTask.Listener()
				{
					@Override
					public void onTrackInfoLoaded(String title, String artist, String album, String year)
					{
						trackInfoTask = null;
						pendingTrackItem = null;
						removeDialog(PROGRESS_INFO_DIALOG_ID);
						infoTitle = title != null && title.length() > 0 ? title : item.title;
						infoArtist = artist;
						infoAlbum = album;
						infoYear = year;
						infoShoutcast = "";
						infoDescription = item.description;
						trackInfoScrollY = 0;
						showingTrackInfo = true;
						showDialog(TRACK_INFO_DIALOG_ID);
					}
				};
				// Asset tracks are read through a file descriptor from the app's assets; any other
				// track is handed to the file task by its URI.
				if (item.isAsset())
				{
					AssetTrackInfoTask infoTask = new AssetTrackInfoTask(loader);
					trackInfoTask = infoTask;
					try
					{
						final String trackName = item.uri;
						
						// prefix the asset folder if one is set
						final String folder = playlist != null ? playlist.assetFolder : null;
						// A non-empty asset folder is prefixed: folder "music" and track "a.mp3"
						// give "music/a.mp3".
						String musicPath = folder != null && !"".equals(folder)
							? folder + "/" + trackName : trackName;
						
						infoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(musicPath)});
					}
					catch (IOException e)
					{
						// A missing asset clears the request and removes the progress dialog; the
						// removal is posted so it happens after the current preparation finishes.
						e.printStackTrace();
						
						trackInfoTask = null;
						pendingTrackItem = null;
						if (mainHandler != null)
						{
							mainHandler.post(new Runnable()
							{
					            @Override public final void run()
					            {
					            	removeDialog(PROGRESS_INFO_DIALOG_ID);
					            }
							});
						}
					}
					return;
				}
				FileTrackInfoTask infoTask = new FileTrackInfoTask(loader);
				trackInfoTask = infoTask;
				infoTask.execute(new String[]{item.uri});
			}
			else
			{
				// With no item to fetch, the dialog is removed on the next pass of the main loop.
				if (mainHandler != null)
				{
					mainHandler.post(new Runnable()
					{
			            @Override public final void run()
			            {
						   removeDialog(PROGRESS_INFO_DIALOG_ID);
			            }
					});
				}
			}
		}
    }

	/**
	 * Completes a stream info request: clears the task state, then on the main thread replaces the
	 * progress dialog with the info dialog built from the stream status.
	 */
	private void showTrackInfoDialog(final AudioItem item, final ShoutcastInfo info)
	{
		trackInfoTask = null;
		pendingTrackItem = null;

		if (mainHandler != null)
		{
			mainHandler.post(new Runnable()
			{
			    @Override public final void run()
			    {
			    	removeDialog(PROGRESS_INFO_DIALOG_ID);
			    	
			    	String shoutcastInfoStr;
			    	
			    	// The empty info is detected by reference, so only the shared empty object
			    	// counts as no info.
			    	if (info != null && info != ShoutcastInfo.empty())
			    	{
				    	String newline = System.getProperty("line.separator");
				    	// A known song title goes below the item title after a blank line; the
				    	// status text lists online state, listener counts, peak, maximum and
				    	// bitrate, one per line.
				    	if (info.getSongTitle().length() > 0)
				    		infoTitle = item.title + newline + newline + info.getSongTitle();
				    	else
				    		infoTitle = item.title;
				    	shoutcastInfoStr = getString(info.status != 0 ? R.string.metadata_status_online :
				    		R.string.metadata_status_offline) + newline +
							getString(R.string.metadata_current_listeners,
								info.currentListeners, info.uniqueListeners) + newline +
							getString(R.string.metadata_peak_listeners, info.peakListeners) + newline +
							getString(R.string.metadata_max_listeners, info.maxListeners) + newline +
							getString(R.string.metadata_bitrate, info.bitrate);
			    	}
			    	else
			    	{
			    		infoTitle = item.title;
			    		shoutcastInfoStr = "";
			    	}

			    	infoShoutcast = shoutcastInfoStr;
			    	infoArtist = "";
			    	infoAlbum = "";
			    	infoYear = "";
			    	infoDescription = item.description;
			    	trackInfoScrollY = 0;
			    	showingTrackInfo = true;
			    	showDialog(TRACK_INFO_DIALOG_ID);
			    	
			    	hasNewHtml(item.uri);
			    }
			});
		}
	}
	
	/**
	 * Builds the options menu from the list menu; the share action is forced into the toolbar, and
	 * the refresh entry is removed unless needed. A spinner requested earlier starts now that the
	 * item exists.
	 */
	@Override public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (showShareAction)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null)
				{
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressPending)
				showRefreshSpinner();
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public void onDestroy()
	{
		// Any running info fetch is cancelled so its listener does not act on a destroyed
		// activity; the service reference is dropped here rather than in onStop.
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		super.onDestroy();
	}

	private void showToast(String message)
	{
		if (message != null && message.length() > 0)
		{
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	private void applyToolbarColors(int fallback)
	{
		// -1 means the color is taken from the toolbar theme
		if (fallback == -1)
		{
			int style = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
			if (style != 0)
			{
				fallback = ThemeUtils.getForegroundColor(ThemeUtils.obtainTheme(this, style));
				baseColor = fallback;
			}
		}
		else
			baseColor = fallback;

		// icon tint color is dependent upon theme...
		tintColor = baseColor;
		// tintColor starts equal to baseColor and becomes the theme's secondary color when a
		// toolbar theme is found.
		int style = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
		if (style != 0)
			tintColor = ThemeUtils.getSecondaryColor(ThemeUtils.obtainTheme(this, style), baseColor);
		
		// Foreground controls get baseColor; the two mode indicators get tintColor until
		// updateShuffleIndicator or updateRepeatIndicator recolor them.
		ImageView playImage = (ImageView) findViewById(R.id.play);
		if (playImage != null)
			playImage.setColorFilter(baseColor, PorterDuff.Mode.SRC_IN);
		ImageView pauseImage = (ImageView) findViewById(R.id.pause);
		if (pauseImage != null)
			pauseImage.setColorFilter(baseColor, PorterDuff.Mode.SRC_IN);
		TextView trackTitle = (TextView) findViewById(R.id.track_title);
		if (trackTitle != null)
			trackTitle.setTextColor(baseColor);
		TextView currentTime = (TextView) findViewById(R.id.time_current);
		if (currentTime != null)
			currentTime.setTextColor(baseColor);
		ImageView prevImage = (ImageView) findViewById(R.id.prev);
		if (prevImage != null)
			prevImage.setColorFilter(baseColor, PorterDuff.Mode.SRC_IN);
		ImageView nextImage = (ImageView) findViewById(R.id.next);
		if (nextImage != null)
			nextImage.setColorFilter(baseColor, PorterDuff.Mode.SRC_IN);
		ImageView shuffleImage = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleImage != null)
			shuffleImage.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		ImageView repeatImage = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatImage != null)
			repeatImage.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		TextView totalTime = (TextView) findViewById(R.id.time_total);
		if (totalTime != null)
			totalTime.setTextColor(baseColor);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		// true consumes the event; false lets super handle it as well.
		boolean success = true;
		switch (itemId)
		{
    		case R.id.share:
    			{
	    			String message = "";
	    			// A prepared service supplies the now-playing text, skipped when it equals the
	    			// no-track text, and remote current items add their URI. Otherwise the
	    			// activity playlist's current item is described, and if the message is still
	    			// empty a generic share name is used.
	    			if (audioService != null && audioService.isPrepared())
	    			{
	    				String formattedCurrentTrack = audioService.getNowPlayingText();
	    				if (formattedCurrentTrack != null && formattedCurrentTrack.length() > 0 &&
    						!formattedCurrentTrack.equals(getString(R.string.no_track)))
	    				{
	    					message = getString(R.string.listening_to, formattedCurrentTrack);
	    				}
    					AudioItem streamItem = audioService.getCurrentItem();
    					if (streamItem != null && streamItem.isRemote())
    					{
    						if (message.length() > 0) message += " ";
    						message += streamItem.uri;
    					}
	    			}
	    			else if (playlist != null && playlist.getCurrentIndex() != -1)
	    			{
	    				message = buildShareText(playlist.getCurrentItem());
	    			}
	    			
	    			if (message.length() == 0)
	    			{
	    				message = getString(R.string.listening_to,
		    				AndromoEmbedFragment.getShareName(this, themeColor));
	    			}
	    			
	    			Intent share = new Intent(Intent.ACTION_SEND);
	    			share.setType("text/plain");
	    			share.putExtra(Intent.EXTRA_TEXT, message);
	    			startActivity(share);
    			}
    			break;
    			
    		case R.id.refresh:
    			// The list position is saved before the playlist is rebuilt.
    			saveListState();
				expandPlaylist();
    			
	            getAnalyticsEvent();
	            getActivityTitleForAnalytics();
				break;
 
    		case R.id.goto_current_track:
    			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;
    			
    		case R.id.stop:
    			if (audioService != null)
    				startService(new Intent(audioService.getStopAction(),
    					null, this, audioService.getClass()));
    			break;

    		// Shuffle choices report not handled, so super also sees them after the mode changes.
    		case R.id.shuffle_mode_off:
    			setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
    			success = false;
    			break;
    		case R.id.shuffle_mode_on:
    			setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
    			success = false;
    			break;

    		case R.id.repeat_mode_off:
    			// Repeat choices change the mode only when a playlist exists; otherwise they fall
    			// through to super.
    			if (playlist != null)
    				setRepeatMode(Playlist.RepeatMode.OFF, null);
    			else
    				success = false;
    			break;
    		case R.id.repeat_mode_all:
    			if (playlist != null)
    				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
    			else
    				success = false;
    			break;
    		case R.id.repeat_mode_single:
    			if (playlist != null)
    				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
    			else
    				success = false;
    			break;
    			
			default:
				success = false;
				break;
		}
		return success || super.onOptionsItemSelected(item);
	}

	@Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
      // Checks the submenu entry matching the current mode each time the menu opens; modes are
      // read preference-first, as elsewhere.
      MenuItem item = menu.findItem(R.id.shuffle_mode);
      if (item != null)
      {
        SubMenu subMenu = item.getSubMenu();
        if (subMenu != null)
        {
        	MenuItem selectedItem;
        	Playlist.ShuffleMode mode = getShuffleMode();
          if (mode == Playlist.ShuffleMode.SEQUENTIAL)
            selectedItem = subMenu.findItem(R.id.shuffle_mode_off);
          else
            selectedItem = subMenu.findItem(R.id.shuffle_mode_on);
          if (selectedItem != null)
            selectedItem.setChecked(true);
        }
      }
      item = menu.findItem(R.id.repeat_mode);
      if (item != null)
      {
        SubMenu subMenu = item.getSubMenu();
        if (subMenu != null)
        {
        	MenuItem selectedItem;
        	Playlist.RepeatMode mode = getRepeatMode();
          int itemId = R.id.repeat_mode_off;
          switch (mode)
          {
            case ONE_TRACK:
            	itemId = R.id.repeat_mode_single;
            	break;
            case ALL_TRACKS:
            	itemId = R.id.repeat_mode_all;
            	break;
            default:
              break;
          }
          selectedItem = subMenu.findItem(itemId);
          if (selectedItem != null)
            selectedItem.setChecked(true);
        }
      }
      return super.onPrepareOptionsMenu(menu);
    }

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// Only managed playlists are checked: an EXPANDED status rebuilds the playlist, a SAVED
		// one reloads the file with a one-day age limit, and other statuses leave it as is.
		if (playlistExpandable)
		{
			AdManager.resetSession();
	
	    	// check for changes in the playlist while view was stopped
	        final PlaylistStatus what = Audioplayer_1593095999_50e80feda9_PlaylistManager.readStatus(this);
	        if (what == PlaylistStatus.EXPANDED)
	        	expandPlaylist();
	        else if (what == PlaylistStatus.SAVED)
	        	requestLoadPlaylistWithAge(24 * 60 * 60 * 1000);
		}
	}

	@Override
	public void onPause()
	{
		// The list position is saved on every pause so restoreListScroll can return to it.
		super.onPause();
		
		// save the view state for when the activity is restarted
		saveListState();
		
		retainedInstance = false;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

    @Override
    public void onResume()
    {
		super.onResume();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		retainedInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Parcelled only while a fetch is in progress; onCreate treats its presence as a pending
		// info request.
		if (pendingTrackItem != null)
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		outState.putString("LastBad7Html", lastBadHtml);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the view only while the info dialog shows; otherwise the
		// key is not written and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", infoTitle);
		outState.putString("TrackInfoAlbum", infoAlbum);
		outState.putString("TrackInfoArtist", infoArtist);
		outState.putString("TrackInfoYear", infoYear);
		outState.putString("TrackInfoShoutcast", infoShoutcast);
		outState.putString("TrackInfoDescription", infoDescription);

		// Spinner and refresh state persist so the menu is rebuilt the same way after recreation.
		outState.putBoolean("StartProgressWhenActionReady", startProgressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    	
		outState.putString("StatusText", statusText);
    }

	@Override
	protected void onUserLeaveHint()
	{
	}
	
	/** Controls audio service state using a button click. */
	@Override public void onClick(View view)
	{
		if (view == null)
			return;
		switch (view.getId())
		{
			// With a connected service, play first hands the activity's playlist to the service,
			// then asks it to play the playlist's current track, or track 0 without a playlist.
			case R.id.play:
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.resumeOffset = 0;
					Intent startIntent = new Intent(audioService.getPlayAction(),
						null, this, audioService.getClass());
					startIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX",
						playlist != null ? playlist.getCurrentIndex() : 0);
					startIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
					startService(startIntent);
		            getAnalyticsEvent();
		            getActivityTitleForAnalytics();
				}
				break;
			case R.id.pause:
				if (audioService != null)
					startService(new Intent(audioService.getPauseAction(),
						null, this, audioService.getClass()));
				break;
			case R.id.stop:
				if (audioService != null)
    				startService(new Intent(audioService.getStopAction(),
    					null, this, audioService.getClass()));
				break;
			case R.id.prev:
				// When the service holds this playlist it changes the track; otherwise only the
				// local cursor moves and the list redraws, without starting playback.
				if (isPlayingCurrentPlaylist())
				{
					startService(new Intent(audioService.getPrevAction(),
						null, this, audioService.getClass()));
				}
				else if (playlist != null)
				{
					playlist.previous();
		        	RecyclerView.Adapter adapter = recyclerView.getAdapter();
		        	if (adapter != null)
		        		adapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(this,
						R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.next:
				if (isPlayingCurrentPlaylist())
				{
					startService(new Intent(audioService.getNextAction(),
						null, this, audioService.getClass()));
				}
				else if (playlist != null)
				{
					playlist.next(Playlist.AdvanceReason.MANUAL);
		        	RecyclerView.Adapter adapter = recyclerView.getAdapter();
		        	if (adapter != null)
		        		adapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(this,
						R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.indicator_shuffle:
				// Toggles between sequential and shuffle based on the stored mode.
				if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
				{
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
						getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
						getString(R.string.audio_shuffle_is_off));
				}
				break;
			case R.id.indicator_repeat:
				// Each tap cycles the repeat mode: OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
				Playlist.RepeatMode mode = getRepeatMode();
				switch (mode)
				{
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
				break;
			default:
				break;
		}
	}
	
	/**
	 * Looks up the seek bar on each call and either syncs it with the service (enabled, maximum
	 * and progress, times, title) when the service holds this playlist, or resets it to a disabled
	 * zero state with the no-track title.
	 */
	private void updateSeekBar()
	{
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			if (audioService != null && isPlayingCurrentPlaylist())
			{
				seekBar.setEnabled(true);
				if (audioService.isPrepared())
				{
					seekBar.setMax(audioService.getDuration());
					
					// The title is refreshed only when its view is not cached yet, for example
					// after playTrackAt cleared it, or when it still reads as no track, so a
					// status text already on screen is kept otherwise.
					if (trackTitleView == null || statusText == null
						|| statusText.equals(getString(R.string.no_track)))
						setTrackTitle(audioService.getNowPlayingText());
					int position = audioService.getCurrentPosition();
					String formatted;
					// -1 means the position is unknown; the bar and time then show zero.
					if (position != -1)
					{
						seekBar.setProgress(position);
						formatted = TimeFormatter.format(position);
					}
					else
					{
						seekBar.setProgress(0);
						formatted = "0:00";
					}
					setCurrentTimeText(formatted);

					int duration = audioService.getDuration();
					formatted = "0:00";
					if (duration != -1)
						formatted = TimeFormatter.format(duration);
					setTotalTimeText(formatted);
					
					// Starts the once-per-second progress loop while playback runs.
					if (audioService.isPlaying())
						seekBar.postDelayed(progressRunnable, 1000L);
				}
				else
					seekBar.setProgress(0);

				// Only user drags seek, and only while the service holds this playlist; the time
				// text follows the drag either way.
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			    {
					@Override public final void onProgressChanged(SeekBar sb, int progress, boolean fromUser)
					{
						if (fromUser && audioService != null)
						{
							if (isPlayingCurrentPlaylist())
								audioService.seekTo(progress);
							setCurrentTimeText(TimeFormatter.format(progress));
						}
					}
					@Override public final void onStartTrackingTouch(SeekBar sb) { }
					@Override public final void onStopTrackingTouch(SeekBar sb) { }
			    });

				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
			{
				// no audio service or not playing the current playlist
				seekBar.setEnabled(false);
				seekBar.setProgress(0);

				updatePlayPauseButtons(false);

				setCurrentTimeText("0:00");
				setTotalTimeText("0:00");
				setTrackTitle(getString(R.string.no_track));
				stopBlinkingCurrentTime();
				
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * True whenever the service holds the same playlist, whether it is playing, paused or stopped.
	 */
	private boolean isPlayingCurrentPlaylist()
	{
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * Re-posts itself every 1000 ms while the service is playing; the loop ends when playback
	 * stops, the service is gone, or onStop clears seekBar.
	 */
	private Runnable progressRunnable = new Runnable()
	{
		@Override public final void run()
		{
	        if (audioService == null) return;
	        
	        if (seekBar != null)
	        {
				int position = audioService.getCurrentPosition();
	        	if (position != -1)
	        	{
	    			seekBar.setProgress(position);
	        		setCurrentTimeText(TimeFormatter.format(position));
	        	}
	        	else
	        	{
	    			seekBar.setProgress(position);
	        		setCurrentTimeText("0:00");
	        	}

	        	if (audioService.isPlaying())
			        seekBar.postDelayed(progressRunnable, 1000L);
	        	return;
		    }
	        shouldLogMissingView();
		}
	};

	private void resetProgress()
	{
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTimeText("0:00");
	}

    private void setCurrentTimeText(String formatted)
    {
        // Views are looked up once and cached; onStop clears only the title view and seek bar, not
        // these two.
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(formatted);
    }

    private void setTotalTimeText(String formatted)
    {
        if (totalTimeView == null)
            totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null)
            totalTimeView.setText(formatted);
    }

    /**
     * Moves the cursor, then asks the service to play that index with auto resume off. If the
     * adapter has no item there or the service is not connected, only the cursor changes. The
     * cached title view is dropped so updateSeekBar refreshes the title, and the service is bound
     * if it is not already.
     */
    private void playTrackAt(int trackInList)
    {
		if (playlist != null)
			playlist.setCurrentIndex(trackInList);
		
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
    	AudioItem item = adapter != null ? (AudioItem) adapter.getItem(trackInList) : null;
        if (item == null || audioService == null) return;

        audioService.setPlaylist(playlist);
		audioService.resumeOffset = 0;
		audioService.setAutoResume(false);

		Intent trackSelectedIntent = new Intent(audioService.getPlayAction(),
			null, this, audioService.getClass());
		trackSelectedIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", trackInList);
		startService(trackSelectedIntent);
		
		trackTitleView = null;
		if (!serviceBound)
		{
			bindPending = true;
			// Binding with the same play intent lets onServiceConnected sync the UI once the
			// connection arrives.
			bindService(trackSelectedIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		else
			updateSeekBar();
    }

	@Override
	public final void onTrackSelected(int trackNumber)
	{
		// Negative positions from the adapter are ignored.
		if (trackNumber < 0) return;

		playTrackAt(trackNumber);
		getAnalyticsEvent();
		getActivityTitleForAnalytics();
	}

	/**
	 * Menu group ids tell onContextItemSelected which action was chosen, and each item id is the
	 * track index. Info is offered only when the item exists, and the ringtone entry also needs
	 * telephony.
	 */
	@Override
	public final void onCreateTrackContextMenu(ContextMenu menu, int trackNumber)
	{
		if (playlist != null && playlist.isValidIndex(trackNumber))
		{
			AudioItem item = playlist.getItem(trackNumber);
			if (item != null)
			{
				menu.setHeaderTitle(item.title);
				menu.add(6, trackNumber, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			if (ringtoneAllowed && hasTelephony())
				menu.add(1, trackNumber, 0, R.string.audio_context_menu_ringtone);
			if (notificationAllowed)
				menu.add(2, trackNumber, 0, R.string.audio_context_menu_notification_sound);
			if (alarmAllowed)
				menu.add(3, trackNumber, 0, R.string.audio_context_menu_alarm_sound);
			if (shareAllowed)
				menu.add(4, trackNumber, 0, R.string.audio_context_menu_share);
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
	    @Override
	    public void onReceive(Context context, Intent serviceIntent) {
	    	shouldSyncCache();
	    }
	}
	
    /**
     * Ignores every broadcast unless the service holds this activity's playlist. State changes
     * update the title, buttons, blinking and progress, then redraw the list; position,
     * now-playing text and error broadcasts update the seek bar and title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override public void onReceive(Context context, Intent serviceIntent)
        {
        	String action = serviceIntent.getAction();
        	
        	if (!isPlayingCurrentPlaylist())
        		return;
        	
        	if ("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED".equals(action))
        	{
	            String stateName = serviceIntent.getStringExtra("com.ixlerel.dev6373.app802892.extra.STATE");
	            serviceIntent.getIntExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
	            // valueOf throws for a missing or unknown state name.
	            switch (AudioService.PlaybackState.valueOf(stateName))
	            {
	            	// Preparing shows pause straight away and resets progress to 0:00 before
	            	// playback starts.
	            	case Preparing:
	            		if (audioService != null)
	            			setTrackTitle(audioService.getNowPlayingText());
	            		updatePlayPauseButtons(true);
	            		stopBlinkingCurrentTime();
	            		if (seekBar != null) seekBar.setProgress(0);
	            		setCurrentTimeText("0:00");
	            		break;

	            	case Stopped:
	                	resetProgress();
	                	updatePlayPauseButtons(false);
	                	stopBlinkingCurrentTime();
	                	// Stopped blanks the title unless it already shows the no-track text.
	                	if (statusText != null && !statusText.equals(getString(R.string.no_track)))
	                		setTrackTitle("");
	                	break;
	                
	            	case Playing:
	            		shouldRefreshOnPlay();
	                	// updateSeekBar restarts the one-second progress loop for the new
	                	// playback.
	                	updateSeekBar();
	                	updatePlayPauseButtons(true);
	                	stopBlinkingCurrentTime();
	                	break;

	            	case Paused:
	                	updatePlayPauseButtons(false);
	                	blinkCurrentTime();
	                	break;

	            	default:
	            		break;
	            }
	            
	        	// Runs for every state change so list rows can reflect the new playback state.
	        	RecyclerView.Adapter adapter = recyclerView.getAdapter();
	        	if (adapter != null)
	        		adapter.notifyDataSetChanged();
        	}
        	else if ("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED".equals(action))
            {
        		if (seekBar != null)
        		{
        			int position = serviceIntent.getIntExtra(
        				"com.ixlerel.dev6373.app802892.extra.SEEK_POSITION", 0);
        			seekBar.setProgress(position);
        			setCurrentTimeText(TimeFormatter.format(position));
        		}
        		else
        			shouldLogMissingView();
            }
        	else if ("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
        		shouldRefreshNowPlaying();
                String formatted = serviceIntent.getStringExtra(
                    "com.ixlerel.dev6373.app802892.extra.NOW_PLAYING_TEXT");
                // An empty text becomes the no-track text; while stopped, a non-empty text blanks
                // the title unless the title already reads as no track.
                if (formatted == null || formatted.length() == 0)
                	formatted = getString(R.string.no_track);
                else if (audioService != null
                	&& audioService.getState() == AudioService.PlaybackState.Stopped
                	&& statusText != null && !statusText.equals(getString(R.string.no_track)))
                	formatted = "";
                
				setTrackTitle(formatted);
            }
        	else if (!"com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED".equals(action)
        		&& "com.ixlerel.dev6373.app802892.broadcast.ERROR".equals(action))
            {
                String errorMessage = serviceIntent.getStringExtra(
                    "com.ixlerel.dev6373.app802892.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                	setTrackTitle(errorMessage);
            }
        }
    }

    /**
     * Reacts to playlist manager results: loaded or expanded playlists replace the activity's one,
     * keep the stored modes and are merged into the service; a missing saved file triggers an
     * expansion; an expansion error stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override public void onReceive(Context context, Intent serviceIntent)
		{
        	String action = serviceIntent.getAction();
        	
        	if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_50e80feda9.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        	{
        		// Computed before the playlist is replaced: true when the service has no playlist
        		// or the same list as the old one, so the service keeps following this activity.
        		boolean playbackIsCurrent = audioService != null && (
    				audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                // Stored modes override whatever the loaded playlist carried.
                Playlist.RepeatMode storedRepeat = getRepeatMode();
                Playlist.ShuffleMode storedShuffle = getShuffleMode();
        		Playlist newPlaylist = Audioplayer_1593095999_50e80feda9_PlaylistManager.getLastPlaylist();
        		if (newPlaylist != null)
        		{
        			playlist = newPlaylist;
        		    playlist.repeatMode = storedRepeat;
        		    playlist.shuffleMode = storedShuffle;
        			mergePlaylistIntoService(playlist);
        			setupPlaylistAdapter();
        			updateModeIndicators();
        			// A loaded playlist is saved back at once; an expanded one is not, since the
        			// expand request already asks the manager to save afterwards.
        			savePlaylist();
        			if (playbackIsCurrent)
        			{
        				// The service then gets the new playlist object directly, after the merge
        				// has set its cursor and state.
        				audioService.setPlaylist(playlist);
        				audioService.resumeOffset = 0;
        			}
        			shouldRefreshOnPlay();
        			updateSeekBar();
        			shouldLogMissingView();
        			
        			if (audioService != null && isPlayingCurrentPlaylist()
        				&& audioService.getState() == AudioService.PlaybackState.Paused)
        				blinkCurrentTime();
        			shouldSyncCache();
        		}
        	}
        	else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_50e80feda9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        	{
        		// expand the playlist when playlist save-file doesn't exist
        		expandPlaylist();
        	}
        	else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_50e80feda9.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        	{
        		boolean playbackIsCurrent = audioService != null && (
    				audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode storedRepeat = getRepeatMode();
                Playlist.ShuffleMode storedShuffle = getShuffleMode();
        		Playlist newPlaylist = Audioplayer_1593095999_50e80feda9_PlaylistManager.getLastPlaylist();
        		if (newPlaylist != null)
        		{
        			playlist = newPlaylist;
        			playlist.repeatMode = storedRepeat;
        			playlist.shuffleMode = storedShuffle;
        			mergePlaylistIntoService(playlist);
        			setupPlaylistAdapter();
        			updateModeIndicators();

        			if (playbackIsCurrent)
        			{
        				audioService.setPlaylist(playlist);
        				audioService.resumeOffset = 0;
        			}
        			shouldSyncCache();
        		}

        		// The spinner stops even when no playlist was produced.
        		hideRefreshSpinner();
        	}
        	else if (!"com.ixlerel.dev6373.app802892.Audioplayer_1593095999_50e80feda9.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
        		&& "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_50e80feda9.PlaylistManager.broadcast.ERROR".equals(action))
        	{
        		String statusName = serviceIntent.getStringExtra(
        			"com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS");
        		if (statusName != null)
        		{
        			// valueOf throws for an unknown status name; only ERROR_EXPANDING changes
        			// anything.
        			PlaylistStatus status = PlaylistStatus.valueOf(statusName);
        			switch (status)
        			{
						case ERROR_EXPANDING:
	        	        	hideRefreshSpinner();
	        				break;
						default:
							break;
        			}
        		}
        	}
		}
	}

    public class SetRingtoneReceiver extends BroadcastReceiver
	{
		@Override public void onReceive(Context context, Intent serviceIntent)
		{
        	String action = serviceIntent.getAction();
        	
        	if (!"com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET".equals(action))
        		"com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR".equals(action);
		}
	}

	/**
	 * Binds to the audio service with a START intent unless already bound or binding, registers
	 * each receiver once, then refreshes the seek bar from whatever service reference is held.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);

		// bind the activity to the service for now-playing status...
        if (!serviceBound && !bindPending)
        {
        	bindPending = true;
			Intent audioServiceIntent = new Intent("com.ixlerel.dev6373.app802892.audio.action.START",
				null, this, AudioService.class);
			audioServiceIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
			bindService(audioServiceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        
        // Receivers are created only when absent; onStop unregisters and nulls them so the next
        // onStart registers fresh ones.
        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev6373.app802892.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
            	broadcastManager.registerReceiver(audioServiceReceiver, filter);
        }
        
        if (ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
            	broadcastManager.registerReceiver(ringtoneReceiver, filter);
        }
        
        if (playlistReceiver == null)
        {
            IntentFilter filter = new IntentFilter(
            	"com.ixlerel.dev6373.app802892.Audioplayer_1593095999_50e80feda9.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_50e80feda9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_50e80feda9.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_50e80feda9.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_50e80feda9.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
            	broadcastManager.registerReceiver(playlistReceiver, filter);
        }
	    
	    updateSeekBar();
	}
	
	private void savePlaylist()
	{
		// asynchronously save the current list to disk...
		Intent playlistServiceIntent = new Intent(
			"com.ixlerel.dev6373.app802892.Audioplayer_1593095999_50e80feda9.PlaylistManager.action.SAVE",
				null, this, Audioplayer_1593095999_50e80feda9_PlaylistManager.class);
		playlistServiceIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME",
			"Audioplayer_1593095999_50e80feda9_playlist.json");
		// The playlist is stored as the manager's last playlist before the SAVE intent is sent,
		// using the same file name the load reads.
		Audioplayer_1593095999_50e80feda9_PlaylistManager.setLastPlaylist(playlist);
		startService(playlistServiceIntent);
	}

	/** Makes the current time blink while playback is paused. */
	private void blinkCurrentTime()
	{
		if (subtitleBlinker != null)
			subtitleBlinker.start();
	}

	private void stopBlinkingCurrentTime()
	{
    	// Stops only when the time view has been looked up; the view is forced visible because the
    	// blinker may have left it hidden.
    	if (subtitleBlinker != null && currentTimeView != null)
    	{
    		subtitleBlinker.stop();
    		currentTimeView.setVisibility(View.VISIBLE);
    	}
	}

	/**
	 * Saves a managed playlist unless the manager is already saving or expanding, cancels the
	 * cache scan, unbinds, unregisters the receivers and drops cached views, so onStart must set
	 * all of this up again.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		
		if (playlistExpandable && !Audioplayer_1593095999_50e80feda9_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();
		
		if (cacheSyncTask != null)
		{
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		
        // Unbinding also covers a bind that has not connected yet, releasing the pending
        // connection.
        if (serviceBound || bindPending)
        {
        	unbindService(audioServiceConnection);
        	serviceBound = false;
        	bindPending = false;
        }
        
        if (audioServiceReceiver != null)
        {
        	broadcastManager.unregisterReceiver(audioServiceReceiver);
        	audioServiceReceiver = null;
        }
        
        if (ringtoneReceiver != null)
    	{
    		broadcastManager.unregisterReceiver(ringtoneReceiver);
    		ringtoneReceiver = null;
    	}
        
		if (playlistReceiver != null)
		{
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
        
        // These views are looked up again on next use.
        trackTitleView = null;
        seekBar = null;
        
        hideRefreshSpinner();
	}
    
    private boolean hasTelephony()
    {
		TelephonyManager tm = (TelephonyManager) getSystemService(
			Context.TELEPHONY_SERVICE);
		// Without a TelephonyManager the device counts as having telephony; only an explicit
		// PHONE_TYPE_NONE returns false.
		if (tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
			return false;
    	return true;
    }

    private static boolean isExternalStorageMounted()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Sets the track as ringtone, notification or alarm sound. */
	private void setAsRingtone(int trackNumber, int type)
	{
		// Each failed check shows its own toast: no mounted storage, no playlist, invalid index,
		// live stream, or a ringtone request on a device without telephony. Otherwise the item,
		// asset folder and sound type go to SetRingtoneService.
		if (isExternalStorageMounted())
		{
			if (playlist != null)
			{
				AudioItem item = null;
				if (playlist.isValidIndex(trackNumber))
					item = playlist.getItem(trackNumber);
				if (item != null)
				{
					if (item.type.isLive())
					{
						Toast.makeText(this,
				    		getString(R.string.unable_to_set_live_stream,
				    			getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else
					{
						// ringtones can't be set on a device without telephony
						if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
						{
							Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
						else
						{
							Intent setRingtoneIntent = new Intent(
								this, SetRingtoneService.class);
							setRingtoneIntent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_ITEM", item);
							setRingtoneIntent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_FOLDER",
								playlist.assetFolder);
							setRingtoneIntent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_TYPE", type);
							startService(setRingtoneIntent);
						}
					}
				}
				else
				{
					Toast.makeText(this,
						R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this,
					R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this,
	    		getString(R.string.unable_to_set_no_external_storage,
	    			getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

    private void setTrackTitle(String formatted)
    {
    	// statusText is kept even when the view is missing, so it can be saved and restored.
    	statusText = formatted;
		if (trackTitleView == null)
			trackTitleView = ((TextView) findViewById(R.id.track_title));
		if (trackTitleView != null)
			trackTitleView.setText(formatted);
    }
    
    private void showRefreshSpinner()
    {
    	// Without the refresh item, the request is remembered in startProgressPending for
    	// onCreateOptionsMenu.
    	if (refreshMenuItem != null)
    	{
    		android.support.v4.view.g.b(refreshMenuItem);
    		startProgressPending = false;
    	}
    	else
    		startProgressPending = true;
    }
    
    private void hideRefreshSpinner()
    {
    	if (refreshMenuItem != null)
    		android.support.v4.view.g.a(refreshMenuItem);
    	// The pending spinner request is cleared whether or not the item exists.
    	startProgressPending = false;
    }

	/**
	 * Asks the playlist manager to rebuild the playlist from the track resource arrays and save it
	 * afterwards. A seed playlist carrying path, source, current modes and owner is stored as the
	 * manager's last playlist first; it is built without addTracks, and the arrays go to the
	 * service as resource ids.
	 */
	private void expandPlaylist()
    {
    	Intent playlistServiceIntent = new Intent(
    		"com.ixlerel.dev6373.app802892.Audioplayer_1593095999_50e80feda9.PlaylistManager.action.EXPAND",
		    null, getApplicationContext(), Audioplayer_1593095999_50e80feda9_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.path = "Audioplayer_1593095999_50e80feda9/playlist_55";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerClassName = getClass().getName();
        Audioplayer_1593095999_50e80feda9_PlaylistManager.setLastPlaylist(expander.build());
		playlistServiceIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID",
    		R.array.Audioplayer_1593095999_50e80feda9_track_files);
		playlistServiceIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID",
        	R.array.Audioplayer_1593095999_50e80feda9_track_titles);
		playlistServiceIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
        	R.array.Audioplayer_1593095999_50e80feda9_track_descriptions);
		playlistServiceIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID",
        	R.array.Audioplayer_1593095999_50e80feda9_track_types);
		playlistServiceIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME",
			"Audioplayer_1593095999_50e80feda9_playlist.json");
		// save the playlist after expanding...
		playlistServiceIntent.putExtra(
			"com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    	startService(playlistServiceIntent);
        
        showRefreshSpinner();
    }

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		// An item id of -1 is not a track item and goes straight to super; otherwise the group id
		// picks the action and the item id is the track index.
		if (itemId == -1)
			return super.onContextItemSelected(item);

		int groupId = item.getGroupId();
		switch (groupId)
		{
			case 1:
				// Sound entries need write-settings access first; requestWriteSettingsPermission
				// detours through the system screen, and onActivityResult then continues with
				// requestRingtonePermission.
				if (ringtoneAllowed)
				{
					// writing settings must be allowed before the sound can be set
					if (canWriteSettings())
						requestRingtonePermission(1, itemId);
					else
						requestWriteSettingsPermission(1, itemId);
				}
				break;
			case 2:
				if (notificationAllowed)
				{
					if (canWriteSettings())
						requestRingtonePermission(2, itemId);
					else
						requestWriteSettingsPermission(2, itemId);
				}
				break;
			case 3:
				if (alarmAllowed)
				{
					if (canWriteSettings())
						requestRingtonePermission(3, itemId);
					else
						requestWriteSettingsPermission(3, itemId);
				}
				break;
				
			case 4:
				if (shareAllowed)
				{
					// A missing playlist or item shows a toast and no share is started.
					Intent share = null;
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(itemId);
						if (audioItem != null)
						{
							String message = buildShareText(audioItem);
							if (message.length() == 0)
							{
								message = getString(R.string.listening_to,
									AndromoEmbedFragment.getShareName(this, themeColor));
							}
							
							share = new Intent(Intent.ACTION_SEND);
							share.setType("text/plain");
							share.putExtra(Intent.EXTRA_TEXT, message);
						}
						else
						{
							Toast.makeText(this,
								R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(this,
							R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (share != null)
				    	startActivity(share);
				}
				break;

			case 6:
				// start track info dialog for selected track...
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(itemId);
					if (audioItem != null)
					{
						pendingTrackItem = audioItem;
		
						// the info request is started when the progress dialog is prepared
						showDialog(PROGRESS_INFO_DIALOG_ID);
					}
				}
				break;

			case 11: // download and play
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(itemId);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive())
					{
				        // Each PendingIntent gets its own request code from RequestCodes.next, so
				        // the system keeps the play intent and the playlist-load intent distinct.
				        int requestId = RequestCodes.next();
				        Playlist dlPlaylist = playlist;
						String itemName = audioItem.title;
						
						// playback action for when the download is complete
						Intent serviceAction = new Intent("com.ixlerel.dev6373.app802892.audio.action.PLAY",
							null, this, AudioService.class);
						// The play intent carries the track index, playlist id and manager prefix,
						// an optional title, and a nested PendingIntent that reloads the saved
						// playlist file.
						serviceAction.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", itemId);
						serviceAction.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
						if (dlPlaylist != null)
							serviceAction.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_ID", dlPlaylist.id);
						serviceAction.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_MANAGER_PREFIX",
							Audioplayer_1593095999_50e80feda9_PlaylistManager.getActionPrefix());
				
						if (itemName != null && !itemName.isEmpty())
							serviceAction.putExtra("com.ixlerel.dev6373.app802892.extra.TITLE", itemName);
						
						Intent listServiceIntent = Audioplayer_1593095999_50e80feda9_PlaylistManager.createLoadIntent(
							this, "Audioplayer_1593095999_50e80feda9_playlist.json");
			            serviceAction.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_LOAD_INTENT",
			            	PendingIntent.getService(this, RequestCodes.next(), listServiceIntent, 0));
			            
						PendingIntent pServiceIntent = PendingIntent.getService(this,
							requestId, serviceAction, 0);
						if (pServiceIntent != null)
						{
							// With the cache service connected the download is requested directly;
							// otherwise a DOWNLOAD intent with autoplay starts the service.
							if (audioCacheService != null)
							{
						       	audioCacheService.download(audioItem.uri,
						       		false, true, pServiceIntent);
							}
							else
							{
								// ask the service to start the download and autoplay
								Intent serviceIntent = new Intent(
									"com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
								serviceIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI",
									audioItem.uri);
								serviceIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY",
									true);
								serviceIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY_INTENT",
									pServiceIntent);
								startService(serviceIntent);
							}
							getAnalyticsEvent();
							getActivityTitleForAnalytics();
						}
						else
							Toast.makeText(this,
								R.string.error_unable_to_start_audio_service,
									Toast.LENGTH_LONG).show();
					}
				}
				break;
			case 12: // download
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(itemId);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive())
					{
						if (audioCacheService == null)
						{
							Intent serviceIntent = new Intent(
								"com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							serviceIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", audioItem.uri);
							serviceIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", false);
							startService(serviceIntent);
						}
						else
						{
							audioCacheService.requestDownload(audioItem.uri);
						}
					}
				}
				break;
			case 13: // cancel download
				if (playlist != null && audioCacheService != null)
				{
					AudioItem audioItem = playlist.getItem(itemId);
					if (audioItem != null)
						audioCacheService.cancelDownload(audioItem.uri);
				}
				break;
			case 14: // resume
			case 15: // start
				playTrackAt(itemId);
				getAnalyticsEvent();
				getActivityTitleForAnalytics();
				break;
			case 16: // pause
				// Pause and stop act only when the chosen track is the current one in the
				// service's playlist; auto resume is switched off first.
				if (audioService != null && playlist != null
					&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
				{
					audioService.resumeOffset = 0;
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case 17: // stop
				if (audioService != null && playlist != null
					&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
				{
					audioService.resumeOffset = 0;
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case 18: // reset position
				if (audioService != null && playlist != null)
				{
					boolean changed = false;
					// For the current track the service seeks to 0 and the cached position is
					// cleared; for another track only the cached position is reset, which needs
					// the cache service.
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
					{
						audioService.resumeOffset = 0;
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (audioCacheService != null)
							audioCacheService.setSavedPosition(playlist.getTrackKey(itemId), 0);
						changed = true;
					}
					else if (audioCacheService != null)
					{
						audioCacheService.setSavedPosition(playlist.getTrackKey(itemId), 0);
						changed = true;
					}
					
					if (changed)
					{
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) adapter.notifyDataSetChanged();
					}
				}
				break;
			case 19: // delete cached file
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(itemId);
					if (audioItem != null)
					{
						// Deletion goes to the service directly when it is connected, or through a
						// DELETE intent otherwise.
						if (audioCacheService == null)
						{
							Intent serviceIntent = new Intent(
								"com.ixlerel.dev6373.app802892.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							serviceIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", audioItem.uri);
							startService(serviceIntent);
						}
						else
						{
							audioCacheService.deleteCache(audioItem.uri);
						}
					}
				}
				break;
			default:
				// Unknown groups go to super; every handled group reports the event consumed, even
				// when its checks failed.
				return super.onContextItemSelected(item);
		}
		return true;
	}
}
