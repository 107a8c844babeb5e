/*
 * Drives an audio playlist screen: a track list, transport buttons, a seek bar, shuffle and repeat
 * indicators, and per-track context actions for track info, ringtone-type sounds, sharing and
 * cache downloads. Playback runs in a bound AudioService that receives play, pause, stop, previous
 * and next intents, and AudioServiceReceiver redraws the screen from its local broadcasts. The
 * playlist comes either straight from resource arrays or from the playlist manager service, whose
 * broadcasts PlaylistManagerReceiver uses to swap it in and hand it to the audio service. onStart
 * binds and registers receivers; onStop saves an expandable playlist, unbinds and unregisters.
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
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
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

public class Audioplayer_1593095999_02510214c4 extends AndromoActivity
    implements View.OnClickListener, PlaylistAdapter.ContextMenuListener,
          PlaylistAdapter.ItemClickListener
{
  private static boolean enabled = true;
  /**
   * One checker shared by every instance; isParentReachable asks it about this activity with the
   * "material" key.
   */
  private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
  /**
   * Last toolbar swatch colour, applied as the background of the music controls bar in
   * onToolbarSwatchReady.
   */
  private int backgroundColor;
  /**
   * Mirrors the text last passed to setTrackTitle, even when the title view is missing. It is
   * saved in the instance state, and comparisons with the no_track string decide whether service
   * text may replace it.
   */
  private String statusText;
  /**
   * Set from the binder in onServiceConnected; onServiceDisconnected leaves it in place and
   * onDestroy clears it.
   */
  private AudioService audioService;
  private AudioServiceReceiver audioServiceReceiver;
  private boolean cacheBound;
  /**
   * Filled by cacheServiceConnection; when it is null, the download and delete context actions
   * send intents to AudioCacheService instead of calling it directly.
   */
  private AudioCacheService audioCacheService;
  private SetRingtoneReceiver setRingtoneReceiver;
  private PlaylistManagerReceiver playlistManagerReceiver;
  private LocalBroadcastManager localBroadcastManager;
  /**
   * Background pass that reconciles item cache states with files on disk; onStop cancels it and
   * drops the reference.
   */
  private CacheSyncTask cacheTask;
  /**
   * Content view of track-info dialog 2, inflated in onCreateDialog and read by onPrepareDialog
   * and onSaveInstanceState.
   */
  private View trackInfoView;
  /**
   * Scroll offset of the track-info dialog; captured in onSaveInstanceState, reapplied after
   * layout in onPrepareDialog, and reset to 0 each time a new track's info is shown.
   */
  int trackInfoScrollY;
  /**
   * Text sections of the track-info dialog; each section is shown only when its string is
   * non-empty, and all of them survive recreation through the instance state bundle.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Item whose info is being fetched behind progress dialog 3; it is saved as "GettingTrackInfo",
   * and a restored value makes onCreate treat the track-info flow as in progress.
   */
  AudioItem pendingItem;
  /**
   * Running info fetch task; cancelling the progress dialog or destroying the activity cancels it.
   */
  CurrentTaskHolder currentTask;
  /**
   * Uri of the last live stream whose info request failed; written from the stream task callback
   * and marked volatile, and isNewHtml compares against it to skip a repeat request.
   */
  volatile String lastBadHtml;
  /**
   * True when the resource arrays call for manager expansion; then onStop saves the playlist and
   * onRestart reloads or re-expands it.
   */
  private boolean playlistExpandable;
  /**
   * When set, the next service connection or refreshList plays track 0 and then clears it; a
   * pending autoPlayTrack takes precedence.
   */
  private boolean playlistLoadPending;
  /**
   * Set when the instance is retained across a configuration change and cleared again in onPause.
   */
  private boolean configChanging;
  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;
  /**
   * Refresh action from the options menu; null before the menu exists or when the action has been
   * removed.
   */
  private MenuItem refreshItem;
  /**
   * Records a refresh animation request made while refreshItem was still null, so
   * onCreateOptionsMenu can start it once the item exists.
   */
  private boolean startProgressWhenReady;
  /**
   * Keeps the refresh action in the menu; set for expandable playlists and restored from the
   * bundle.
   */
  private boolean needRefreshAction;
  /**
   * True while track-info dialog 2 is meant to be visible; the dialog's button and cancel handlers
   * clear it.
   */
  boolean showingTrackInfo;
  private Playlist playlist;
  /**
   * Cleared when the cache service disconnects.
   */
  private TrackInfoLoader pendingMetadata;
  private SeekBar seekBar;
  private TextView currentTimeView;
  private TextView totalTimeView;
  private TextView titleView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  /**
   * Passed to AppLabels.getLabel to build the fallback share text when no track text is available.
   */
  int nowPlayingSource = -1;
  /**
   * Request code (1 ringtone, 2 notification, 3 alarm) and list position held across the
   * permission dialogs and the settings screen; -1 means nothing is pending, and each completion
   * or cancel path resets both.
   */
  private int pendingRequestCode = -1;
  private int pendingItemId = -1;
  /**
   * Reloaded from PodcastPreferences in every onStart.
   */
  private PlayerType playerType = PlayerType.STREAM;
  /**
   * Created lazily with the short duration (0 is LENGTH_SHORT) and reused, so each message
   * replaces the text of one Toast instance.
   */
  private Toast toast = null;
  /**
   * Placeholders until applyThemeColors runs at the end of onCreate; accentColor colours controls
   * and text, tintColor the inactive mode indicators.
   */
  private int accentColor = -536870913;
  private int tintColor = -536870913;
  /**
   * serviceBinding is set when bindService is requested and serviceBound when the connection
   * arrives; onStart skips binding while either is set and onStop unbinds if either is, so no
   * second bind is requested while one is pending.
   */
  private boolean serviceBound = false;
  private boolean serviceBinding = false;
  /**
   * Context-menu feature switches: the first three start false, so their entries are left out and
   * their handlers do nothing unless changed; shareEnabled starts true.
   */
  private boolean ringtoneEnabled = false;
  private boolean notificationEnabled = false;
  private boolean alarmEnabled = false;
  private boolean shareEnabled = true;
  /**
   * Decides whether the share item is forced into the toolbar or removed from the menu.
   */
  private boolean showShareAction = true;
  /**
   * Current phase of the blinking time display, flipped on each blink tick.
   */
  private boolean blinkVisible = false;
  /**
   * Created on the thread that constructs the activity, so runnables posted from info task
   * callbacks run there and can touch dialogs and views.
   */
  private final Handler handler = new Handler();
  /**
   * Display rotation captured in onCreate.
   */
  private int lastRotation = -1;
  /**
   * Track index from the "AutoPlayTrack" extra, -1 when none; consumed once, by whichever of
   * onServiceConnected or refreshList first runs with both a playlist and a service.
   */
  private int autoPlayTrack = -1;
  private ServiceConnection audioServiceConnection = new ServiceConnection()
  {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
      // The service comes through the binder's reference; the code below still checks it for null
      // before use.
      audioService = (AudioService) ((ServiceBinder) binder).reference.get();
      serviceBound = true;
      // The UI is refreshed before the playlists are reconciled, using isPlayingCurrentPlaylist to
      // compare the activity's playlist with the service's.
      refreshPlaybackUi();
      // A service paused on this screen's playlist gets the blinking time display back after
      // reconnecting.
      if (audioService != null && isPlayingCurrentPlaylist()
          && audioService.getState() == AudioService.PlaybackState.Paused)
      {
        startBlinking();
      }
      if (playlist != null && audioService != null)
      {
        Playlist servicePlaylist = audioService.getPlaylist();
        // Three cases: the service holds a non-empty, same playlist, so the activity adopts the
        // service's instance and its current index; the service holds none or an empty one, so the
        // activity's playlist is pushed to it; or it holds a different playlist, which is left
        // playing untouched.
        if (servicePlaylist != null && servicePlaylist.size() != 0)
        {
          if (playlist.isSamePlaylist(servicePlaylist))
          {
            // After this assignment both sides share one Playlist object, so index changes made
            // here are seen by the service.
            playlist = servicePlaylist;
            // retryCount is reset and auto-resume turned off whenever the activity and service
            // agree on a playlist, here and in the other hand-off paths.
            audioService.retryCount = 0;
            audioService.setAutoResume(false);
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null)
            {
              adapter.setPlaylist(servicePlaylist);
            }
          }
        }
        else
        {
          audioService.setPlaylist(playlist);
          audioService.retryCount = 0;
          audioService.setAutoResume(false);
        }
        // An explicit auto-play track wins over a pending load; both are cleared so a later
        // refreshList does not start playback again.
        if (autoPlayTrack >= 0)
        {
          playTrackAt(autoPlayTrack);
          autoPlayTrack = -1;
          playlistLoadPending = false;
        }
        else if (playlistLoadPending)
        {
          playTrackAt(0);
          playlistLoadPending = false;
        }
      }
      updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
      // Only the flag is cleared; audioService keeps its reference until onDestroy.
      serviceBound = false;
    }
  };
  private ServiceConnection cacheServiceConnection = new ServiceConnection()
  {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
      // Points the cache service at the shared "audio_cache.dat" file and passes it this screen's
      // own cache file name.
      audioCacheService = (AudioCacheService) ((ServiceBinder) binder).reference.get();
      cacheBound = true;
      audioCacheService.setCurrentFile("audio_cache.dat");
      audioCacheService.mergeAndDeleteCache("Audioplayer_1593095999_02510214c4_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
      cacheBound = false;
      pendingMetadata = null;
    }
  };
  // Blinks the elapsed time while playback is paused.
  private BlinkController blinkHandler = new BlinkController(new Runnable()
  {
    @Override
    public final void run()
    {
      // Each tick flips the time view between VISIBLE (0) and INVISIBLE (4); INVISIBLE keeps the
      // view's space, so the controls do not shift while it blinks.
      if (currentTimeView != null)
      {
        if (blinkVisible)
        {
          currentTimeView.setVisibility(0);
        }
        else
        {
          currentTimeView.setVisibility(4);
        }
        blinkVisible = !blinkVisible;
      }
    }
  });
  /**
   * Reads the service position once, then reposts itself after 1000 ms only while the service
   * reports playing; once playback pauses or stops the chain ends, and refreshPlaybackUi starts it
   * again.
   */
  private Runnable progressUpdater = new Runnable()
  {
    @Override
    public final void run()
    {
      if (audioService != null)
      {
        if (seekBar != null)
        {
          int position = audioService.getCurrentPosition();
          // -1 means the service has no position; the label then shows "0:00".
          if (position != -1)
          {
            seekBar.setProgress(position);
            setCurrentTime(TimeFormatter.format(position));
          }
          else
          {
            seekBar.setProgress(position);
            setCurrentTime("0:00");
          }
          if (audioService.isPlaying())
          {
            seekBar.postDelayed(progressUpdater, 1000L);
          }
        }
      }
    }
  };

  /**
   * Builds the share line for one item: title "Song", artist "Band", album "Live" gives "Song
   * (Band, Live)", and an album with no artist gives "Song (Live)". A shareable uri is appended
   * after a space. Without a title the uri alone is used, and with neither the argument is empty;
   * the result is always wrapped in the listening_to string.
   */
  private String buildNowPlayingText(AudioItem paramAudioItem)
  {
    String text = "";
    if (paramAudioItem != null)
    {
      String title = paramAudioItem.title;
      if (title != null && title.length() > 0)
      {
        String artist = paramAudioItem.artist;
        String album = paramAudioItem.album;
        String year = paramAudioItem.year;
        boolean hasArtist = artist != null && artist.length() > 0;
        boolean hasAlbum = album != null && album.length() > 0;
        boolean hasYear = year != null && year.length() > 0;
        // Parentheses are added only when at least one of artist, album or year is present, so a
        // bare title stays as it is.
        if (hasArtist || hasAlbum || hasYear)
        {
          String details = title + " (";
          // Order is artist, album, year joined by ", "; the branches for a missing artist or
          // album make sure no leading comma appears.
          if (hasArtist)
          {
            details = details + artist;
            if (hasAlbum)
            {
              details = details + ", " + album;
            }
            if (hasYear)
            {
              details = details + ", " + year;
            }
          }
          else if (!hasAlbum)
          {
            if (hasYear)
            {
              details = details + year;
            }
          }
          else
          {
            details = details + album;
            if (hasYear)
            {
              details = details + ", " + year;
            }
          }
          title = details + ")";
        }
        text = paramAudioItem.isShareableUrl() ? (title.length() > 0 ? title + " " : title) + paramAudioItem.uri : title;
      }
      else
      {
        String uri = paramAudioItem.uri;
        if (uri != null && uri.length() > 0)
        {
          text = paramAudioItem.uri;
        }
      }
    }
    return getString(R.string.listening_to, text);
  }

  /**
   * Reached once write-settings access is held: it checks storage write permission and, if granted
   * (0 is PERMISSION_GRANTED), applies the sound at once. Request codes 1, 2 and 3 map to types 1,
   * 2 and 4, the RingtoneManager ringtone, notification and alarm types. The code and position are
   * stored first so the permission result can find the item.
   */
  private void requestRingtonePermission(int requestCode, int itemId)
  {
    pendingRequestCode = requestCode;
    pendingItemId = itemId;
    if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0)
    {
      // When the platform asks for a rationale, the user confirms first: the positive button (-1)
      // requests the permission with the stored code, while the negative button (-2), any other
      // button or a cancel clears the pending state.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
      {
        showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
        {
          @Override
          public final void onClick(DialogInterface dialog, int which)
          {
            switch (which)
            {
              case -2:
                pendingRequestCode = -1;
                pendingItemId = -1;
                return;
              case -1:
                ActivityCompat.requestPermissions(Audioplayer_1593095999_02510214c4.this,
                    new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, pendingRequestCode);
                return;
              default:
                pendingRequestCode = -1;
                pendingItemId = -1;
                return;
            }
          }
        }, new DialogInterface.OnCancelListener()
        {
          @Override
          public final void onCancel(DialogInterface dialog)
          {
            pendingRequestCode = -1;
            pendingItemId = -1;
          }
        });
        return;
      }
      // Without a rationale the request goes straight out; onRequestPermissionsResult finishes it
      // with the stored position.
      ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, requestCode);
      return;
    }
    switch (requestCode)
    {
      case 1:
        setRingtone(itemId, 1);
        break;
      case 2:
        setRingtone(itemId, 2);
        break;
      case 3:
        setRingtone(itemId, 4);
        break;
      default:
        break;
    }
    // Cleared on the direct path too, so a later result callback finds nothing pending.
    pendingRequestCode = -1;
    pendingItemId = -1;
  }

  /**
   * Asks the playlist manager service to load the saved JSON playlist if it is no older than
   * maxAgeMillis; callers pass 86400000 (24 hours) or 0. The outcome comes back as a
   * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the latter leads to expandPlaylist.
   */
  private void loadPlaylistFile(long maxAgeMillis)
  {
    Intent localIntent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_02510214c4.PlaylistManager.action.LOAD", null, this, Audioplayer_1593095999_02510214c4_PlaylistManager.class);
    localIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", "Audioplayer_1593095999_02510214c4_playlist.json");
    localIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(localIntent);
  }

  /**
   * Clears the fetch state at once, then on the handler's thread closes progress dialog 3, fills
   * the dialog fields, resets the scroll and shows track-info dialog 2.
   */
  private void showTrackInfo(final AudioItem item, final ShoutcastInfo info)
  {
    currentTask = null;
    pendingItem = null;
    if (handler != null)
    {
      handler.post(new Runnable()
      {
        @Override
        public final void run()
        {
          // removeDialog rather than a dismiss, so the next showDialog(3) builds a fresh progress
          // dialog through onCreateDialog.
          removeDialog(3);
          fillTrackInfo(item, info);
          trackInfoScrollY = 0;
          showingTrackInfo = true;
          showDialog(2);
          isNewHtml(item.uri);
        }
      });
    }
  }

  /**
   * Stream variant of the info fields: with real Shoutcast data the server title follows the track
   * title after a blank line, and five lines give status (online when status is non-zero), current
   * and unique listeners, peak, maximum and bitrate. Artist, album and year are blanked so those
   * dialog sections hide.
   */
  private void fillTrackInfo(AudioItem item, ShoutcastInfo info)
  {
    String shoutcastText;
    // Compared by identity with ShoutcastInfo.empty(), the value passed when no stream data was
    // fetched.
    if (info != null && info != ShoutcastInfo.empty())
    {
      String separator = System.getProperty("line.separator");
      trackInfoTitle = info.getServerTitle().length() > 0 ? item.title + separator + separator + info.getServerTitle() : item.title;
      shoutcastText = new StringBuilder()
          .append(getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(separator)
          .append(getString(R.string.metadata_current_listeners, Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners))).append(separator)
          .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.peakListeners))).append(separator)
          .append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.maxListeners))).append(separator)
          .append(getString(R.string.metadata_bitrate, Integer.valueOf(info.bitrate))).toString();
    }
    else
    {
      trackInfoTitle = item.title;
      shoutcastText = "";
    }
    trackInfoShoutcast = shoutcastText;
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = item.description;
  }

  /**
   * SEQUENTIAL shows the shuffle icon in the muted tint, SHUFFLE keeps the current icon and uses
   * the accent colour, and any other mode resets to the muted icon.
   */
  private void updateShuffleIndicator(Playlist.ShuffleMode paramShuffleMode)
  {
    ImageButton localImageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
    if (localImageButton != null)
    {
      int color;
      switch (paramShuffleMode)
      {
        case SEQUENTIAL:
          localImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
          color = tintColor;
          break;
        case SHUFFLE:
          color = accentColor;
          break;
        default:
          localImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
          localImageButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
          return;
      }
      localImageButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
  }

  /**
   * Applies the mode to both the activity's playlist and the service's, persists it as
   * "PLAYLIST_MODE" and optionally toasts; commit writes synchronously, so the stored value is in
   * place before the next getShuffleMode reads it.
   */
  private void setShuffleMode(Playlist.ShuffleMode paramShuffleMode, String paramString)
  {
    if (playlist != null)
    {
      playlist.shuffleMode = paramShuffleMode;
      if (paramShuffleMode == Playlist.ShuffleMode.SHUFFLE)
      {
        playlist.shuffle();
      }
    }
    Playlist localPlaylist;
    if (audioService != null)
    {
      localPlaylist = audioService.getPlaylist();
    }
    else
    {
      localPlaylist = null;
    }
    if (localPlaylist != null)
    {
      localPlaylist.shuffleMode = paramShuffleMode;
      // The service's playlist is reshuffled only when hasSameShuffle reports it does not match
      // the activity's; when both fields hold the same object, as after onServiceConnected adopts
      // it, the list is not shuffled twice.
      if (paramShuffleMode == Playlist.ShuffleMode.SHUFFLE && (playlist != null ? !localPlaylist.hasSameShuffle(playlist) : true))
      {
        localPlaylist.shuffle();
      }
    }
    updateShuffleIndicator(paramShuffleMode);
    SharedPreferences localSharedPreferences = getPrefs();
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString("PLAYLIST_MODE", paramShuffleMode.name());
        localEditor.commit();
      }
    }
    if (paramString != null && paramString.length() > 0)
    {
      showToast(paramString);
    }
  }

  /**
   * OFF shows the plain repeat icon in the muted tint, ONE_TRACK the repeat-one icon in the accent
   * colour, and ALL_TRACKS the plain icon, also ending in the accent colour; the filter applied
   * after the switch decides the final colour.
   */
  private void updateRepeatIndicator(Playlist.RepeatMode paramRepeatMode)
  {
    ImageView localImageView = (ImageView) findViewById(R.id.indicator_repeat);
    if (localImageView != null)
    {
      int color;
      switch (paramRepeatMode)
      {
        case OFF:
          localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          color = tintColor;
          break;
        case ONE_TRACK:
          localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
          color = accentColor;
          break;
        case ALL_TRACKS:
          localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          localImageView.setColorFilter(ThemeUtils.resolveAttrColor(this, R.attr.colorPrimary));
          color = accentColor;
          break;
        default:
          localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          localImageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
          return;
      }
      localImageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
  }

  /**
   * Pushes the mode to the service and the activity's playlist, redraws the indicator and persists
   * "REPEAT_MODE"; the options menu passes a null message to skip the toast.
   */
  private void setRepeatMode(Playlist.RepeatMode paramRepeatMode, String paramString)
  {
    if (audioService != null)
    {
      audioService.setRepeatMode(paramRepeatMode);
    }
    if (playlist != null)
    {
      playlist.repeatMode = paramRepeatMode;
    }
    updateRepeatIndicator(paramRepeatMode);
    SharedPreferences localSharedPreferences = getPrefs();
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString("REPEAT_MODE", paramRepeatMode.name());
        localEditor.commit();
      }
    }
    if (paramString != null && paramString.length() > 0)
    {
      showToast(paramString);
    }
  }

  private void showConfirmDialog(String paramString, DialogInterface.OnClickListener paramOnClickListener, DialogInterface.OnCancelListener paramOnCancelListener)
  {
    new android.support.v7.app.c.a_2(this).b(paramString).a(paramOnClickListener).b(paramOnClickListener).a(paramOnCancelListener).c().show();
  }

  /**
   * The pause button shows only when the service is playing and its playlist is this screen's; in
   * every other case the play button shows. Both views are looked up once and cached; 8 is GONE
   * and 0 VISIBLE.
   */
  private void updatePlayPauseButtons(boolean playing)
  {
    boolean showPause = playing && isPlayingCurrentPlaylist();
    if (playButton == null)
    {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null)
    {
      if (showPause)
      {
        playButton.setVisibility(8);
      }
      else
      {
        playButton.setVisibility(0);
      }
    }
    if (pauseButton == null)
    {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null)
    {
      if (showPause)
      {
        pauseButton.setVisibility(0);
        return;
      }
      pauseButton.setVisibility(8);
    }
  }

  /**
   * True only with a connected cache service, a non-empty file name and an existing file at the
   * path the service reports for it.
   */
  private boolean isCachedFileAvailable(String fileName)
  {
    return audioCacheService != null && fileName != null && fileName.length() > 0
        && new File(audioCacheService.getCachedFilePath(fileName)).exists();
  }

  /**
   * True for a non-null uri other than the last stream whose info request failed, so asking again
   * for that stream opens the dialog without querying it.
   */
  private boolean isNewHtml(String paramString)
  {
    return paramString != null && !paramString.equals(lastBadHtml);
  }

  /**
   * The positive button opens the system write-settings screen for this package with request code
   * 50, and onActivityResult resumes the flow; the negative button, other buttons and a cancel
   * clear the pending choice.
   */
  private void requestWriteSettingsPermission(int requestCode, int itemId)
  {
    pendingRequestCode = requestCode;
    pendingItemId = itemId;
    showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
    {
      @Override
      public final void onClick(DialogInterface dialog, int which)
      {
        switch (which)
        {
          case -2:
            pendingRequestCode = -1;
            pendingItemId = -1;
            return;
          case -1:
          {
            Intent localIntent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
            localIntent.setData(Uri.parse("package:com.ixlerel.dev6373.app802892"));
            startActivityForResult(localIntent, 50);
            return;
          }
          default:
            pendingRequestCode = -1;
            pendingItemId = -1;
            return;
        }
      }
    }, new DialogInterface.OnCancelListener()
    {
      @Override
      public final void onCancel(DialogInterface dialog)
      {
        pendingRequestCode = -1;
        pendingItemId = -1;
      }
    });
  }

  // Hands the new playlist to the service, keeping the track it is already on when possible.
  private void syncServicePlaylist(Playlist newPlaylist)
  {
    if (audioService != null && newPlaylist != null)
    {
      Playlist current = audioService.getPlaylist();
      if (current != null)
      {
        Playlist.checkConsistency();
        // When the service's playlist equals the one the activity showed until now, the index
        // mapping is skipped; a service on a different playlist returns early and is left
        // untouched.
        if (!current.isEqualTo(playlist))
        {
          if (!current.isSamePlaylist(newPlaylist))
          {
            return;
          }
          // Keeps the service playlist's own index when its item still matches the track the
          // service is on; otherwise searches the new playlist by item and then by uri. For
          // example, if the service is on item X and X sits at position 5 of the new list, the new
          // playlist's index becomes 5.
          int index = current.getCurrentIndex();
          if (index == -1 || !AudioItem.sameTrack(current.getItem(index), audioService.getCurrentItem()))
          {
            AudioItem item = audioService.getCurrentItem();
            if (item != null)
            {
              index = newPlaylist.indexOf(item);
              if (index == -1)
              {
                index = newPlaylist.indexOfUri(item.uri);
              }
            }
            else
            {
              index = -1;
            }
          }
          // An index that could not be found (-1) or is out of range leaves the new playlist's
          // current index unchanged.
          if (newPlaylist.isValidIndex(index))
          {
            newPlaylist.setCurrentIndex(index);
          }
        }
        // Copies the service's playback state into the new playlist before it replaces the old one
        // on the service.
        newPlaylist.playerState = audioService.getState();
      }
      audioService.setPlaylist(newPlaylist);
      audioService.retryCount = 0;
    }
  }

  private void showToast(String paramString)
  {
    // Null or empty messages are dropped.
    if (paramString != null && paramString.length() > 0)
    {
      if (toast == null)
      {
        toast = Toast.makeText(this, "", 0);
      }
      if (toast != null)
      {
        toast.setText(paramString);
        toast.show();
      }
    }
  }

  /**
   * Colour -1 means derive the accent from the toolbar theme's primary text colour; if that theme
   * attribute is missing the previous accent stays. The tint for inactive indicators is a muted
   * form of the accent, or the accent itself without a toolbar theme. Transport buttons and title
   * and time text take the accent; shuffle and repeat take the tint until their update methods
   * recolour them.
   */
  private void applyThemeColors(int color)
  {
    if (color == -1)
    {
      int themeRes = ThemeUtils.resolveAttrResourceId(this, R.attr.toolbar_theme);
      if (themeRes != 0)
      {
        color = ThemeUtils.getPrimaryTextColor(ThemeUtils.createThemedContext(this, themeRes));
        accentColor = color;
      }
    }
    else
    {
      accentColor = color;
    }
    tintColor = accentColor;
    int themeRes = ThemeUtils.resolveAttrResourceId(this, R.attr.toolbar_theme);
    if (themeRes != 0)
    {
      tintColor = ThemeUtils.getMutedColor(ThemeUtils.createThemedContext(this, themeRes), accentColor);
    }
    ImageView localImageView1 = (ImageView) findViewById(R.id.play);
    if (localImageView1 != null)
    {
      localImageView1.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView localImageView2 = (ImageView) findViewById(R.id.pause);
    if (localImageView2 != null)
    {
      localImageView2.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
    }
    TextView localTextView1 = (TextView) findViewById(R.id.track_title);
    if (localTextView1 != null)
    {
      localTextView1.setTextColor(accentColor);
    }
    TextView localTextView2 = (TextView) findViewById(R.id.time_current);
    if (localTextView2 != null)
    {
      localTextView2.setTextColor(accentColor);
    }
    ImageView localImageView3 = (ImageView) findViewById(R.id.prev);
    if (localImageView3 != null)
    {
      localImageView3.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView localImageView4 = (ImageView) findViewById(R.id.next);
    if (localImageView4 != null)
    {
      localImageView4.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView localImageView5 = (ImageView) findViewById(R.id.indicator_shuffle);
    if (localImageView5 != null)
    {
      localImageView5.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView localImageView6 = (ImageView) findViewById(R.id.indicator_repeat);
    if (localImageView6 != null)
    {
      localImageView6.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
    }
    TextView localTextView3 = (TextView) findViewById(R.id.time_total);
    if (localTextView3 != null)
    {
      localTextView3.setTextColor(accentColor);
    }
  }

  /**
   * Checks, in order, that external storage is mounted, a playlist exists, the index is valid, the
   * track is not a live stream and, for the phone ringtone (type 1), that the device has
   * telephony; each failure shows its own long toast (1 is LENGTH_LONG). Only then is
   * SetRingtoneService started with the item, the playlist folder and the type.
   */
  private void setRingtone(int index, int ringtoneType)
  {
    if (isExternalStorageMounted())
    {
      if (playlist != null)
      {
        AudioItem localAudioItem;
        if (playlist.isValidIndex(index))
        {
          localAudioItem = playlist.getItem(index);
        }
        else
        {
          localAudioItem = null;
        }
        if (localAudioItem != null)
        {
          if (localAudioItem.trackType.isLiveStream())
          {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), 1).show();
            return;
          }
          if (!hasTelephony() && ringtoneType == 1)
          {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
            return;
          }
          Intent localIntent = new Intent(this, SetRingtoneService.class);
          localIntent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_ITEM", localAudioItem);
          localIntent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
          localIntent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
          startService(localIntent);
          return;
        }
        Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
        return;
      }
      Toast.makeText(this, R.string.error_no_playlist, 1).show();
      return;
    }
    Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), 1).show();
  }

  private void setTotalTime(String paramString)
  {
    if (totalTimeView == null)
    {
      totalTimeView = (TextView) findViewById(R.id.time_total);
    }
    if (totalTimeView != null)
    {
      totalTimeView.setText(paramString);
    }
  }

  /**
   * Moves the playlist cursor first so the service receives a playlist already on the target
   * track, then starts the service's play action with TRACK_INDEX. Nothing is sent when the
   * adapter has no item at the index or no service is connected. titleView is dropped so the next
   * title update looks it up again.
   */
  private void playTrackAt(int index)
  {
    if (playlist != null)
    {
      playlist.setCurrentIndex(index);
    }
    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
    if ((adapter != null ? (AudioItem) adapter.getItem(index) : null) != null && audioService != null)
    {
      audioService.setPlaylist(playlist);
      audioService.retryCount = 0;
      audioService.setAutoResume(false);
      Intent localIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      localIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", index);
      startService(localIntent);
      titleView = null;
      // Binding with flag 1 (BIND_AUTO_CREATE) leaves the UI refresh to onServiceConnected; an
      // already bound service refreshes the UI right away.
      if (!serviceBound)
      {
        serviceBinding = true;
        bindService(localIntent, audioServiceConnection, 1);
        return;
      }
      refreshPlaybackUi();
    }
  }

  private void setCurrentTime(String paramString)
  {
    if (currentTimeView == null)
    {
      currentTimeView = (TextView) findViewById(R.id.time_current);
    }
    if (currentTimeView != null)
    {
      currentTimeView.setText(paramString);
    }
  }

  /**
   * Returns "audio_event": "Audio" lower-cased plus the suffix.
   */
  private static String buildAnalyticsEvent()
  {
    return "Audio".toLowerCase() + "_event";
  }

  /**
   * Maps RingtoneManager types to labels: 1 ringtone, 2 notification sound, 4 alarm sound. Any
   * other value throws, for example 3 gives "Invalid type: 3", which is why the alarm request code
   * 3 is translated to 4 before reaching here.
   */
  private String getRingtoneTypeName(int ringtoneType)
  {
    int resId;
    if (ringtoneType != 4)
    {
      switch (ringtoneType)
      {
        case 1:
          resId = R.string.ringtone;
          break;
        case 2:
          resId = R.string.notification_sound;
          break;
        default:
          throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(ringtoneType)));
      }
    }
    else
    {
      resId = R.string.alarm_sound;
    }
    return getString(resId);
  }

  private void setTrackTitle(String paramString)
  {
    // Stored even when the view is missing, so the text still reaches the saved instance state.
    statusText = paramString;
    if (titleView == null)
    {
      titleView = (TextView) findViewById(R.id.track_title);
    }
    if (titleView != null)
    {
      titleView.setText(paramString);
    }
  }

  /**
   * Starts a manager expansion of the four track resource arrays into the JSON playlist file,
   * saving after expansion. A playlist carrying this screen's name, modes and owner class is set
   * on the manager first. The spinner started at the end stops on the PLAYLIST_EXPANDED broadcast
   * or an ERROR_EXPANDING status.
   */
  private void expandPlaylist()
  {
    Intent localIntent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_02510214c4.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1593095999_02510214c4_PlaylistManager.class);
    Playlist.PlaylistExpander localPlaylistExpander = new Playlist.PlaylistExpander(this);
    localPlaylistExpander.name = "Audioplayer_1593095999_02510214c4/playlist_5";
    localPlaylistExpander.source = Playlist.PlaylistSource.AUTOMATIC;
    localPlaylistExpander.shuffleMode = getShuffleMode();
    localPlaylistExpander.repeatMode = getRepeatMode();
    localPlaylistExpander.ownerClassName = getClass().getName();
    Audioplayer_1593095999_02510214c4_PlaylistManager.setCurrentPlaylist(localPlaylistExpander.build());
    localIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1593095999_02510214c4_track_files);
    localIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1593095999_02510214c4_track_titles);
    localIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1593095999_02510214c4_track_descriptions);
    localIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1593095999_02510214c4_track_types);
    localIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", "Audioplayer_1593095999_02510214c4_playlist.json");
    localIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(localIntent);
    startRefreshAnimation();
  }

  /**
   * Needs recyclerView; the first call creates the adapter with this activity as click and
   * context-menu listener, later calls only swap its playlist. After restoring the scroll position
   * it runs at most one auto-play: the requested track, else track 0 when a load is pending.
   */
  private void refreshList()
  {
    if (recyclerView == null)
    {
      return;
    }
    if (recyclerView.getAdapter() == null)
    {
      recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1593095999_02510214c4));
    }
    else
    {
      PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
      if (adapter != null)
      {
        adapter.setPlaylist(playlist);
      }
    }
    restoreListPosition();
    if (playlist != null && audioService != null)
    {
      if (autoPlayTrack >= 0)
      {
        boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        // Playback starts only when the service is stopped, or paused on another playlist (&&
        // binds before ||). For example, with the service paused on this list and autoPlayTrack 2,
        // nothing plays and autoPlayTrack is still reset to -1.
        if (audioService.isStopped() || audioService.isPaused() && !samePlaylist)
        {
          playTrackAt(autoPlayTrack);
        }
        autoPlayTrack = -1;
      }
      else
      {
        if (!playlistLoadPending)
        {
          return;
        }
        boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        if (audioService.isStopped() || audioService.isPaused() && !samePlaylist)
        {
          playTrackAt(0);
        }
      }
      playlistLoadPending = false;
    }
  }

  /**
   * Package-wide preferences file holding "PLAYLIST_MODE" and "REPEAT_MODE", separate from the
   * activity-private file that holds the list position.
   */
  private SharedPreferences getPrefs()
  {
    return getSharedPreferences("com.ixlerel.dev6373.app802892.AudioActivity", 0);
  }

  /**
   * The stored mode wins; the playlist, service and OFF fallbacks are reached only when
   * loadRepeatMode returns null, which happens only if getPrefs returns null.
   */
  private Playlist.RepeatMode getRepeatMode()
  {
    Playlist.RepeatMode localRepeatMode = loadRepeatMode();
    if (localRepeatMode == null)
    {
      if (playlist != null)
      {
        localRepeatMode = playlist.repeatMode;
      }
      else if (audioService != null)
      {
        localRepeatMode = audioService.getRepeatMode();
      }
      else
      {
        localRepeatMode = Playlist.RepeatMode.OFF;
      }
    }
    return localRepeatMode;
  }

  /**
   * Same precedence for shuffle: stored value, else playlist, else service, else SEQUENTIAL.
   */
  private Playlist.ShuffleMode getShuffleMode()
  {
    Playlist.ShuffleMode localShuffleMode = loadShuffleMode();
    if (localShuffleMode == null)
    {
      if (playlist != null)
      {
        localShuffleMode = playlist.shuffleMode;
      }
      else if (audioService != null)
      {
        localShuffleMode = audioService.getShuffleMode();
      }
      else
      {
        localShuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
      }
    }
    return localShuffleMode;
  }

  /**
   * A missing key defaults to OFF; a stored string that names no constant makes valueOf throw
   * IllegalArgumentException.
   */
  private Playlist.RepeatMode loadRepeatMode()
  {
    SharedPreferences localSharedPreferences = getPrefs();
    return localSharedPreferences != null
        ? Playlist.RepeatMode.valueOf(localSharedPreferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()))
        : null;
  }

  /**
   * A missing key defaults to SEQUENTIAL; as with repeat, an unknown stored name throws.
   */
  private Playlist.ShuffleMode loadShuffleMode()
  {
    SharedPreferences localSharedPreferences = getPrefs();
    return localSharedPreferences != null
        ? Playlist.ShuffleMode.valueOf(localSharedPreferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()))
        : null;
  }

  /**
   * Reads "listIndex" from activity-private preferences, defaulting to the top row.
   */
  private void restoreListPosition()
  {
    SharedPreferences localSharedPreferences = getPreferences(0);
    if (localSharedPreferences != null)
    {
      int i = localSharedPreferences.getInt("listIndex", 0);
      if (layoutManager != null)
      {
        layoutManager.scrollToPosition(i);
      }
    }
  }

  /**
   * Stores the first fully visible row, or 0 when no row is fully visible (-1), together with the
   * playlist's player state and current index.
   */
  private void saveListPosition()
  {
    if (layoutManager != null)
    {
      int i = layoutManager.findFirstCompletelyVisibleItemPosition();
      if (i == -1)
      {
        i = 0;
      }
      SharedPreferences localSharedPreferences = getPreferences(0);
      if (localSharedPreferences != null)
      {
        SharedPreferences.Editor localEditor = localSharedPreferences.edit();
        if (localEditor != null)
        {
          localEditor.putInt("listIndex", i);
          if (playlist != null)
          {
            localEditor.putString("playerState", playlist.playerState.name());
            localEditor.putInt("currentTrack", playlist.getCurrentIndex());
          }
          localEditor.commit();
        }
      }
    }
  }

  private void resetProgress()
  {
    // Looks the seek bar up if needed before zeroing it and the time label.
    if (seekBar == null)
    {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
    }
    if (seekBar != null)
    {
      seekBar.setProgress(0);
    }
    setCurrentTime("0:00");
  }

  /**
   * Most service-driven UI updates are gated on this: both sides exist and the service's playlist
   * is this screen's.
   */
  private boolean isPlayingCurrentPlaylist()
  {
    return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
  }

  /**
   * Write-settings access is a runtime grant only from API 23; earlier versions report it as held.
   */
  private boolean canWriteSettings()
  {
    return Build.VERSION.SDK_INT >= 23 ? Settings.System.canWrite(this) : true;
  }

  /**
   * Phone type 0 is PHONE_TYPE_NONE; a missing TelephonyManager is counted as having telephony.
   */
  private boolean hasTelephony()
  {
    TelephonyManager localTelephonyManager = (TelephonyManager) getSystemService("phone");
    return localTelephonyManager == null || localTelephonyManager.getPhoneType() != 0;
  }

  private void startBlinking()
  {
    if (blinkHandler != null)
    {
      blinkHandler.start();
    }
  }

  private static boolean isExternalStorageMounted()
  {
    // Compares against Environment's "mounted" state string; read-only media does not count.
    return "mounted".equals(Environment.getExternalStorageState());
  }

  /**
   * With the refresh item present the animation starts now; otherwise the request is remembered in
   * startProgressWhenReady for onCreateOptionsMenu.
   */
  private void startRefreshAnimation()
  {
    boolean pending;
    if (refreshItem != null)
    {
      android.support.v4.view.g.b(refreshItem);
      pending = false;
    }
    else
    {
      pending = true;
    }
    startProgressWhenReady = pending;
  }

  private void stopRefreshAnimation()
  {
    if (refreshItem != null)
    {
      android.support.v4.view.g.a(refreshItem);
    }
    // Also clears a remembered request, so a later menu build does not start the animation.
    startProgressWhenReady = false;
  }

  /**
   * Re-finds the seek bar each call. While the service plays this screen's playlist, the bar is
   * enabled and, once the service is prepared, set to its duration and position with both time
   * labels, plus the poller if playing; the title takes the service text while it is unset or
   * shows no_track. Otherwise everything resets to "0:00" and no_track, blinking stops and the
   * rows redraw.
   */
  private void refreshPlaybackUi()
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
          if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track)))
          {
            setTrackTitle(audioService.getNowPlayingText());
          }
          int position = audioService.getCurrentPosition();
          String time;
          if (position != -1)
          {
            seekBar.setProgress(position);
            time = TimeFormatter.format(position);
          }
          else
          {
            seekBar.setProgress(0);
            time = "0:00";
          }
          setCurrentTime(time);
          int duration = audioService.getDuration();
          setTotalTime(duration != -1 ? TimeFormatter.format(duration) : "0:00");
          if (audioService.isPlaying())
          {
            seekBar.postDelayed(progressUpdater, 1000L);
          }
        }
        else
        {
          seekBar.setProgress(0);
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
          @Override
          public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
          {
            // Only user drags seek, and only while the service still plays this playlist; the time
            // label follows the drag either way.
            if (fromUser && audioService != null)
            {
              if (isPlayingCurrentPlaylist())
              {
                audioService.seekTo(progress);
              }
              setCurrentTime(TimeFormatter.format(progress));
            }
          }

          @Override
          public final void onStartTrackingTouch(SeekBar bar)
          {
          }

          @Override
          public final void onStopTrackingTouch(SeekBar bar)
          {
          }
        });
        updatePlayPauseButtons(audioService.isPlaying());
        return;
      }
      seekBar.setEnabled(false);
      seekBar.setProgress(0);
      updatePlayPauseButtons(false);
      setCurrentTime("0:00");
      setTotalTime("0:00");
      setTrackTitle(getString(R.string.no_track));
      stopBlinking();
      RecyclerView.Adapter localAdapter = recyclerView.getAdapter();
      if (localAdapter != null)
      {
        localAdapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * The playlist goes to the manager's static holder before the SAVE intent, which names the
   * shared JSON file to write.
   */
  private void savePlaylist()
  {
    Intent localIntent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_02510214c4.PlaylistManager.action.SAVE", null, this, Audioplayer_1593095999_02510214c4_PlaylistManager.class);
    localIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", "Audioplayer_1593095999_02510214c4_playlist.json");
    Audioplayer_1593095999_02510214c4_PlaylistManager.setCurrentPlaylist(playlist);
    startService(localIntent);
  }

  private void updateModeIndicators()
  {
    // Both indicators read preferences first, so they show the stored modes rather than the
    // playlist's.
    updateShuffleIndicator(getShuffleMode());
    updateRepeatIndicator(getRepeatMode());
  }

  private void stopBlinking()
  {
    // Leaves the time label VISIBLE so a blink stopped mid-cycle does not leave it hidden.
    if (blinkHandler != null && currentTimeView != null)
    {
      blinkHandler.stop();
      currentTimeView.setVisibility(0);
    }
  }

  @Override
  public final void onItemClick(int position)
  {
    // Negative positions, such as RecyclerView's NO_POSITION (-1), are ignored.
    if (position < 0)
    {
      return;
    }
    playTrackAt(position);
    buildAnalyticsEvent();
    getActivityTitleForAnalytics();
  }

  /**
   * Group ids encode the action and item ids carry the list position, which onContextItemSelected
   * reads back: 6 track info, 1 ringtone (only with telephony), 2 notification, 3 alarm, 4 share.
   * Entries are added only for a valid position, and track info also needs a non-null item.
   */
  @Override
  public final void onCreateContextMenu(ContextMenu paramContextMenu, int position)
  {
    if (playlist != null && playlist.isValidIndex(position))
    {
      AudioItem localAudioItem = playlist.getItem(position);
      if (localAudioItem != null)
      {
        paramContextMenu.setHeaderTitle(localAudioItem.title);
        paramContextMenu.add(6, position, 0, R.string.audio_context_menu_track_info);
      }
      else
      {
        paramContextMenu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if (ringtoneEnabled && hasTelephony())
      {
        paramContextMenu.add(1, position, 0, R.string.audio_context_menu_ringtone);
      }
      if (notificationEnabled)
      {
        paramContextMenu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (alarmEnabled)
      {
        paramContextMenu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (shareEnabled)
      {
        paramContextMenu.add(4, position, 0, R.string.audio_context_menu_share);
      }
    }
  }

  @Override
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Audioplayer_1593095999_02510214c4_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics()
  {
    return "Audio";
  }

  @Override
  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }

  @Override
  public String[] getParentClassNamesArray()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isDetailActivity()
  {
    return false;
  }

  @Override
  protected boolean isParentReachable()
  {
    return parentChecker.isReachable(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled()
  {
    return true;
  }

  /**
   * Request code 50 is the write-settings screen started by requestWriteSettingsPermission. With
   * access now granted and a choice pending, the flow continues to the storage permission step;
   * without access the choice is dropped.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (requestCode == 50)
    {
      if (canWriteSettings())
      {
        if (pendingRequestCode != -1 && pendingItemId != -1)
        {
          requestRingtonePermission(pendingRequestCode, pendingItemId);
        }
      }
      else
      {
        pendingRequestCode = -1;
        pendingItemId = -1;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }

  /**
   * Play, pause and stop act only with a connected service; play hands over the activity's
   * playlist and starts at its current index, or 0 without a playlist. Previous and next go
   * through the service only while it plays this playlist; otherwise they just move the playlist
   * cursor and redraw the rows without starting playback. Shuffle toggles, and repeat cycles OFF,
   * ONE_TRACK, ALL_TRACKS and back to OFF, each with a toast.
   */
  @Override
  public void onClick(View paramView)
  {
    if (paramView != null)
    {
      int id = paramView.getId();
      if (id == R.id.play)
      {
        if (audioService != null)
        {
          audioService.setPlaylist(playlist);
          audioService.retryCount = 0;
          Intent localIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          localIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
          localIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
          startService(localIntent);
          buildAnalyticsEvent();
          getActivityTitleForAnalytics();
          return;
        }
      }
      else if (id == R.id.pause)
      {
        if (audioService != null)
        {
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
          return;
        }
      }
      else if (id == R.id.stop)
      {
        if (audioService != null)
        {
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
          return;
        }
      }
      else
      {
        if (id == R.id.prev)
        {
          if (isPlayingCurrentPlaylist())
          {
            startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            return;
          }
          if (playlist != null)
          {
            playlist.previous();
            RecyclerView.Adapter localAdapter = recyclerView.getAdapter();
            if (localAdapter != null)
            {
              localAdapter.notifyDataSetChanged();
            }
            return;
          }
          Toast.makeText(this, R.string.error_no_playlist, 1).show();
          return;
        }
        if (id == R.id.next)
        {
          if (isPlayingCurrentPlaylist())
          {
            startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            return;
          }
          if (playlist != null)
          {
            playlist.next(Playlist.AdvanceReason.MANUAL);
            RecyclerView.Adapter localAdapter = recyclerView.getAdapter();
            if (localAdapter != null)
            {
              localAdapter.notifyDataSetChanged();
            }
            return;
          }
          Toast.makeText(this, R.string.error_no_playlist, 1).show();
          return;
        }
        if (id == R.id.indicator_shuffle)
        {
          if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
          {
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            return;
          }
          setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
          return;
        }
        if (id == R.id.indicator_repeat)
        {
          Playlist.RepeatMode localRepeatMode = getRepeatMode();
          switch (localRepeatMode)
          {
            case OFF:
              setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
              break;
            case ONE_TRACK:
              setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
              return;
            case ALL_TRACKS:
              setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
              break;
            default:
              break;
          }
        }
      }
    }
  }

  /**
   * The group id selects the action and the item id is the list position; -1 falls back to super.
   * Every recognised group returns true, even when a guard skips the action.
   */
  @Override
  public boolean onContextItemSelected(MenuItem paramMenuItem)
  {
    int itemId = paramMenuItem.getItemId();
    if (itemId != -1)
    {
      int groupId = paramMenuItem.getGroupId();
      if (groupId != 6)
      {
        switch (groupId)
        {
          case 1:
            // Groups 1 to 3 need their feature switch; without write-settings access the settings
            // detour comes first, then the storage permission, then setRingtone.
            if (ringtoneEnabled)
            {
              if (canWriteSettings())
              {
                requestRingtonePermission(1, itemId);
                break;
              }
              requestWriteSettingsPermission(1, itemId);
            }
            break;
          case 2:
            if (notificationEnabled)
            {
              if (canWriteSettings())
              {
                requestRingtonePermission(2, itemId);
                break;
              }
              requestWriteSettingsPermission(2, itemId);
            }
            break;
          case 3:
            if (alarmEnabled)
            {
              if (canWriteSettings())
              {
                requestRingtonePermission(3, itemId);
                break;
              }
              requestWriteSettingsPermission(3, itemId);
            }
            break;
          case 4:
            if (shareEnabled)
            {
              Intent shareIntent = null;
              // Share uses buildNowPlayingText for the chosen item, with the AppLabels label as
              // fallback text.
              if (playlist != null)
              {
                AudioItem shareItem = playlist.getItem(itemId);
                if (shareItem != null)
                {
                  String text = buildNowPlayingText(shareItem);
                  String shareText = text.length() == 0
                      ? getString(R.string.listening_to, AppLabels.getLabel(this, nowPlayingSource)) : text;
                  shareIntent = new Intent("android.intent.action.SEND");
                  shareIntent.setType("text/plain");
                  shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                }
                else
                {
                  Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                }
              }
              else
              {
                Toast.makeText(this, R.string.error_no_playlist, 1).show();
              }
              if (shareIntent != null)
              {
                startActivity(shareIntent);
              }
            }
            break;
          case 11:
            if (playlist != null)
            {
              AudioItem downloadItem = playlist.getItem(itemId);
              // Groups 11 and 12 act only on downloadable items that are not live streams.
              if (downloadItem != null && downloadItem.isDownloadable() && !downloadItem.trackType.isLiveStream())
              {
                // Download-and-play wraps a PLAY intent for AudioService carrying the track index,
                // playlist id, manager prefix, title and a PendingIntent that reloads the playlist
                // file, so the service can play the track once the download is done. Each
                // PendingIntent takes its own code from RequestCodes.next() so it is not matched
                // with an earlier one.
                int requestCode = RequestCodes.next();
                Playlist currentPlaylist = playlist;
                String title = downloadItem.title;
                Intent playIntent = new Intent("com.ixlerel.dev6373.app802892.audio.action.PLAY", null, this, AudioService.class);
                playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", itemId);
                playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                if (currentPlaylist != null)
                {
                  playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_ID", currentPlaylist.id);
                }
                playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1593095999_02510214c4_PlaylistManager.getActionPrefix());
                if (title != null && !title.isEmpty())
                {
                  playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TITLE", title);
                }
                Intent loadIntent = Audioplayer_1593095999_02510214c4_PlaylistManager.createLoadIntent(this, "Audioplayer_1593095999_02510214c4_playlist.json");
                playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                if (playPendingIntent != null)
                {
                  // A bound cache service is called directly; otherwise the same request goes out
                  // as a DOWNLOAD intent with AUTOPLAY true.
                  if (audioCacheService != null)
                  {
                    audioCacheService.download(downloadItem.uri, false, true, playPendingIntent);
                  }
                  else
                  {
                    Intent downloadIntent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", downloadItem.uri);
                    downloadIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", true);
                    downloadIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY_INTENT", playPendingIntent);
                    startService(downloadIntent);
                  }
                  buildAnalyticsEvent();
                  getActivityTitleForAnalytics();
                  break;
                }
                Toast.makeText(this, R.string.error_unable_to_start_audio_service, 1).show();
              }
            }
            break;
          case 12:
            if (playlist != null)
            {
              AudioItem downloadItem = playlist.getItem(itemId);
              if (downloadItem != null && downloadItem.isDownloadable() && !downloadItem.trackType.isLiveStream())
              {
                // Download without playback: a direct call when the cache service is bound, else a
                // DOWNLOAD intent with AUTOPLAY false.
                if (audioCacheService == null)
                {
                  Intent downloadIntent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                  downloadIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", downloadItem.uri);
                  downloadIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", false);
                  startService(downloadIntent);
                  break;
                }
                audioCacheService.requestDownload(downloadItem.uri);
              }
            }
            break;
          case 13:
            // Cancelling needs a bound cache service; there is no intent path for it.
            if (playlist != null && audioCacheService != null)
            {
              AudioItem cancelItem = playlist.getItem(itemId);
              if (cancelItem != null)
              {
                audioCacheService.cancelDownload(cancelItem.uri);
              }
            }
            break;
          case 14:
          // Groups 14 and 15 both play the track at the position.
          case 15:
            playTrackAt(itemId);
            buildAnalyticsEvent();
            getActivityTitleForAnalytics();
            break;
          case 16:
            // Pause (16) and stop (17) act only when the service plays this playlist and the
            // position is its current track.
            if (audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
            {
              audioService.retryCount = 0;
              audioService.setAutoResume(false);
              startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
            break;
          case 17:
            if (audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
            {
              audioService.retryCount = 0;
              audioService.setAutoResume(false);
              startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            break;
          case 18:
            if (audioService != null && playlist != null)
            {
              // For the current track the service seeks to 0, and in both branches the cached size
              // is reset to 0 when the cache service is bound; the rows redraw when the item was
              // current or the cache service was bound.
              boolean changed = false;
              if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
              {
                audioService.retryCount = 0;
                audioService.setAutoResume(false);
                audioService.seekTo(0);
                if (audioCacheService != null)
                {
                  audioCacheService.setItemSize(playlist.getItemUri(itemId), 0);
                }
                changed = true;
              }
              else if (audioCacheService != null)
              {
                audioCacheService.setItemSize(playlist.getItemUri(itemId), 0);
                changed = true;
              }
              if (changed)
              {
                RecyclerView.Adapter localAdapter = recyclerView.getAdapter();
                if (localAdapter != null)
                {
                  localAdapter.notifyDataSetChanged();
                }
              }
            }
            break;
          case 19:
            if (playlist != null)
            {
              AudioItem deleteItem = playlist.getItem(itemId);
              if (deleteItem != null)
              {
                // Delete falls back to a DELETE intent when the cache service is not bound.
                if (audioCacheService == null)
                {
                  Intent deleteIntent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                  deleteIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", deleteItem.uri);
                  startService(deleteIntent);
                  break;
                }
                audioCacheService.deleteCache(deleteItem.uri);
              }
            }
            break;
          default:
            return super.onContextItemSelected(paramMenuItem);
        }
      }
      else if (playlist != null)
      {
        // Group 6 stores the item and shows progress dialog 3; onPrepareDialog for that id starts
        // the info fetch.
        AudioItem infoItem = playlist.getItem(itemId);
        if (infoItem != null)
        {
          pendingItem = infoItem;
          showDialog(3);
        }
      }
      return true;
    }
    return super.onContextItemSelected(paramMenuItem);
  }

  /**
   * Order matters: controls are inflated before their listeners are set, the list exists before
   * refreshList can run, and saved state is restored before the playlist decision that reads
   * showingTrackInfo. With the manager idle, an expandable playlist is requested from the saved
   * file, otherwise the playlist is built from the resource arrays and shown at once. With the
   * manager busy, its later broadcast delivers the playlist.
   */
  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    localBroadcastManager = LocalBroadcastManager.getInstance(this);
    setToolbarTitle(R.string.Audioplayer_1593095999_02510214c4_activity_title);
    ViewStub localViewStub = (ViewStub) findViewById(R.id.music_controls);
    if (localViewStub != null)
    {
      localViewStub.setLayoutResource(R.layout.music_controls);
      // -1 is View.NO_ID, so the inflated controls keep the id given in their own layout.
      localViewStub.setInflatedId(-1);
      if (localViewStub.inflate() == null)
      {
        localViewStub.setVisibility(8);
      }
    }
    if (playButton == null)
    {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null)
    {
      playButton.setOnClickListener(this);
    }
    if (pauseButton == null)
    {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null)
    {
      pauseButton.setOnClickListener(this);
    }
    ImageButton localImageButton1 = (ImageButton) findViewById(R.id.prev);
    if (localImageButton1 != null)
    {
      localImageButton1.setOnClickListener(this);
    }
    ImageButton localImageButton2 = (ImageButton) findViewById(R.id.next);
    if (localImageButton2 != null)
    {
      localImageButton2.setOnClickListener(this);
    }
    ImageButton localImageButton3 = (ImageButton) findViewById(R.id.indicator_shuffle);
    if (localImageButton3 != null)
    {
      localImageButton3.setOnClickListener(this);
    }
    ImageButton localImageButton4 = (ImageButton) findViewById(R.id.indicator_repeat);
    if (localImageButton4 != null)
    {
      localImageButton4.setOnClickListener(this);
    }
    recyclerView = (RecyclerView) findViewById(R.id.recycler);
    recyclerView.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);
    boolean restoringTrackInfo;
    if (paramBundle != null)
    {
      restoringTrackInfo = paramBundle.getBoolean("ShowingTrackInfo");
      showingTrackInfo = restoringTrackInfo;
      // Keys must match those written in onSaveInstanceState, including the spelling
      // "LastBad7Html".
      lastBadHtml = paramBundle.getString("LastBad7Html");
      pendingItem = (AudioItem) paramBundle.getParcelable("GettingTrackInfo");
      if (pendingItem != null)
      {
        // An interrupted info fetch counts as restoring the track-info flow.
        restoringTrackInfo = true;
      }
      trackInfoTitle = paramBundle.getString("TrackInfoTitle");
      trackInfoAlbum = paramBundle.getString("TrackInfoAlbum");
      trackInfoArtist = paramBundle.getString("TrackInfoArtist");
      trackInfoYear = paramBundle.getString("TrackInfoYear");
      trackInfoShoutcast = paramBundle.getString("TrackInfoShoutcast");
      trackInfoDescription = paramBundle.getString("TrackInfoDescription");
      trackInfoScrollY = paramBundle.getInt("TrackInfoScrollY", 0);
      statusText = paramBundle.getString("StatusText");
      if (statusText != null)
      {
        setTrackTitle(statusText);
      }
      startProgressWhenReady = paramBundle.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = paramBundle.getBoolean("NeedRefreshAction");
      playlistExpandable = paramBundle.getBoolean("PlaylistIsExpandable");
    }
    else
    {
      restoringTrackInfo = false;
    }
    Intent localIntent = getIntent();
    // A recreated screen does not start the auto-play track again.
    if (localIntent != null && paramBundle == null)
    {
      autoPlayTrack = localIntent.getIntExtra("AutoPlayTrack", -1);
      localIntent.getBooleanExtra("fromNotification", false);
    }
    playlistLoadPending = false;
    if (!Audioplayer_1593095999_02510214c4_PlaylistManager.isLoadingOrExpanding(this))
    {
      playlistExpandable = Playlist.fromResources(this, R.array.Audioplayer_1593095999_02510214c4_track_types, R.array.Audioplayer_1593095999_02510214c4_track_files);
      if (playlistExpandable)
      {
        needRefreshAction = true;
        // 86400000 ms is 24 hours; with the track-info dialog showing or being restored, 0 is
        // passed instead.
        loadPlaylistFile(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
      }
      else
      {
        Playlist.PlaylistExpander localPlaylistExpander = new Playlist.PlaylistExpander(this);
        localPlaylistExpander.name = "Audioplayer_1593095999_02510214c4/playlist_5";
        Playlist.PlaylistExpander filledExpander = localPlaylistExpander.addTracks(this,
            R.array.Audioplayer_1593095999_02510214c4_track_files,
            R.array.Audioplayer_1593095999_02510214c4_track_titles,
            R.array.Audioplayer_1593095999_02510214c4_track_descriptions,
            R.array.Audioplayer_1593095999_02510214c4_track_types);
        filledExpander.source = Playlist.PlaylistSource.AUTOMATIC;
        filledExpander.shuffleMode = getShuffleMode();
        filledExpander.repeatMode = getRepeatMode();
        filledExpander.ownerClassName = getClass().getName();
        playlist = filledExpander.build();
        refreshList();
      }
    }
    else
    {
      if (paramBundle == null)
      {
        // Only on a fresh start; a restored bundle already supplied both flags.
        needRefreshAction = playlistExpandable = Playlist.fromResources(this, R.array.Audioplayer_1593095999_02510214c4_track_types, R.array.Audioplayer_1593095999_02510214c4_track_files);
      }
      // A recreated screen during an expansion shows the spinner again; the expansion's broadcast
      // stops it.
      if (Audioplayer_1593095999_02510214c4_PlaylistManager.isExpanding(this))
      {
        startRefreshAnimation();
      }
    }
    // 3 is AudioManager.STREAM_MUSIC, so the hardware volume keys adjust media volume on this
    // screen.
    setVolumeControlStream(3);
    AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    Display localDisplay = ((WindowManager) getSystemService("window")).getDefaultDisplay();
    if (localDisplay != null)
    {
      lastRotation = localDisplay.getRotation();
    }
    // -1 tells applyThemeColors to derive colours from the toolbar theme; onToolbarSwatchReady may
    // apply others later.
    applyThemeColors(-1);
  }

  /**
   * Id 2 is the track-info dialog, whose button and cancel handlers clear showingTrackInfo; id 3
   * is the indeterminate progress dialog shown while info is fetched. Cancelling id 3 cancels the
   * task and removes the dialog so the next request builds a new one. Other ids go to the
   * superclass.
   */
  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog;
    switch (id)
    {
      case 2:
        trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        dialog = new android.support.v7.app.c.a_2(this)
            .a(R.string.track_info_dialog_title).a(trackInfoView)
            .a(new DialogInterface.OnClickListener()
            {
              @Override
              public final void onClick(DialogInterface paramDialogInterface, int which)
              {
                showingTrackInfo = false;
              }
            }).a(new DialogInterface.OnCancelListener()
            {
              @Override
              public final void onCancel(DialogInterface paramDialogInterface)
              {
                showingTrackInfo = false;
              }
            }).c();
        break;
      case 3:
      {
        ProgressDialog localProgressDialog = new ProgressDialog(this);
        dialog = localProgressDialog;
        localProgressDialog.setMessage(getString(R.string.getting_track_info));
        localProgressDialog.setIndeterminate(true);
        localProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
          @Override
          public final void onCancel(DialogInterface paramDialogInterface)
          {
            if (currentTask != null)
            {
              currentTask.cancel(true);
              currentTask = null;
              pendingItem = null;
              removeDialog(3);
            }
          }
        });
        break;
      }
      default:
        dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
  }

  /**
   * The share item is forced into the toolbar (2 is SHOW_AS_ACTION_ALWAYS) or removed, and the
   * refresh item is kept only when needRefreshAction is set; a refresh requested before the menu
   * existed starts its animation here.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu paramMenu)
  {
    MenuInflater localMenuInflater = getMenuInflater();
    localMenuInflater.inflate(R.menu.audio_list_options_menu, paramMenu);
    if (showShareAction)
    {
      MenuItem localMenuItem = paramMenu.findItem(R.id.share);
      if (localMenuItem != null)
      {
        localMenuItem.setShowAsAction(2);
        if (localMenuItem != null)
        {
          localMenuItem.setShowAsAction(2);
          localMenuItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    else
    {
      paramMenu.removeItem(R.id.share);
    }
    if (needRefreshAction)
    {
      refreshItem = paramMenu.findItem(R.id.refresh);
      if (startProgressWhenReady)
      {
        startRefreshAnimation();
      }
    }
    else
    {
      refreshItem = null;
      paramMenu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(localMenuInflater, paramMenu, true);
  }

  @Override
  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();
    AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
  }

  @Override
  public void onDestroy()
  {
    // Cancels a running info fetch before the activity goes away.
    if (currentTask != null)
    {
      currentTask.cancel(true);
      currentTask = null;
    }
    pendingItem = null;
    audioService = null;
    super.onDestroy();
  }

  /**
   * Shuffle items return false so the superclass also sees them, and repeat items count as handled
   * only with a playlist. Share text prefers the prepared service's now-playing text (skipped when
   * it is no_track) plus a shareable uri, else the current playlist item through
   * buildNowPlayingText, else the AppLabels fallback.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    boolean handled;
    switch (paramMenuItem.getItemId())
    {
      case R.id.goto_current_track:
        Toast.makeText(this, R.string.no_current_track, 1).show();
        handled = true;
        break;
      case R.id.refresh:
        // The scroll position is saved before expanding so refreshList can restore it when the
        // expanded list arrives.
        saveListPosition();
        expandPlaylist();
        buildAnalyticsEvent();
        getActivityTitleForAnalytics();
        handled = true;
        break;
      case R.id.repeat_mode_all:
        if (playlist != null)
        {
          setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
          handled = true;
          break;
        }
        handled = false;
        break;
      case R.id.repeat_mode_off:
        if (playlist != null)
        {
          setRepeatMode(Playlist.RepeatMode.OFF, null);
          handled = true;
          break;
        }
        handled = false;
        break;
      case R.id.repeat_mode_single:
        if (playlist != null)
        {
          setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
          handled = true;
          break;
        }
        handled = false;
        break;
      case R.id.share:
      {
        String str = "";
        if (audioService != null && audioService.isPrepared())
        {
          String nowPlaying = audioService.getNowPlayingText();
          if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
          {
            str = getString(R.string.listening_to, nowPlaying);
          }
          AudioItem currentItem = audioService.getCurrentItem();
          if (currentItem != null && currentItem.isShareableUrl())
          {
            if (str.length() > 0)
            {
              str = str + " ";
            }
            str = str + currentItem.uri;
          }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
          str = buildNowPlayingText(playlist.getCurrentItem());
        }
        String shareText = str.length() == 0
            ? getString(R.string.listening_to, AppLabels.getLabel(this, nowPlayingSource)) : str;
        Intent localIntent = new Intent("android.intent.action.SEND");
        localIntent.setType("text/plain");
        localIntent.putExtra("android.intent.extra.TEXT", shareText);
        startActivity(localIntent);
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
        if (audioService != null)
        {
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        handled = true;
        break;
      default:
        handled = false;
        break;
    }
    return handled || super.onOptionsItemSelected(paramMenuItem);
  }

  @Override
  public void onPause()
  {
    super.onPause();
    // Saves the list position and player state each time the screen leaves the foreground.
    saveListPosition();
    configChanging = false;
  }

  /**
   * For id 2 each section (title, artist, album, year, Shoutcast data, description) is filled from
   * the stored fields; a section's heading, divider and text are VISIBLE (0) only when its string
   * is non-empty and GONE (8) otherwise, and an empty title shows the no-title string. For id 3 it
   * starts the info fetch for pendingItem, or removes the dialog when there is none.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog paramDialog)
  {
    super.onPrepareDialog(id, paramDialog);
    if (id == 2)
    {
      if (showingTrackInfo && trackInfoView != null)
      {
        TextView localTextView1 = (TextView) trackInfoView.findViewById(R.id.title_text);
        if (localTextView1 != null)
        {
          localTextView1.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
              : getString(R.string.track_has_no_title));
        }
        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = trackInfoView.findViewById(R.id.artist_line);
        TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
        if (trackInfoArtist != null && trackInfoArtist.length() > 0)
        {
          if (artistHeading != null)
          {
            artistHeading.setVisibility(0);
          }
          if (artistLine != null)
          {
            artistLine.setVisibility(0);
          }
          if (artistText != null)
          {
            artistText.setText(trackInfoArtist);
            artistText.setVisibility(0);
          }
        }
        else
        {
          if (artistHeading != null)
          {
            artistHeading.setVisibility(8);
          }
          if (artistLine != null)
          {
            artistLine.setVisibility(8);
          }
          if (artistText != null)
          {
            artistText.setVisibility(8);
          }
        }
        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        View albumLine = trackInfoView.findViewById(R.id.album_line);
        TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
        {
          if (albumHeading != null)
          {
            albumHeading.setVisibility(0);
          }
          if (albumLine != null)
          {
            albumLine.setVisibility(0);
          }
          if (albumText != null)
          {
            albumText.setText(trackInfoAlbum);
            albumText.setVisibility(0);
          }
        }
        else
        {
          if (albumHeading != null)
          {
            albumHeading.setVisibility(8);
          }
          if (albumLine != null)
          {
            albumLine.setVisibility(8);
          }
          if (albumText != null)
          {
            albumText.setVisibility(8);
          }
        }
        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        View yearLine = trackInfoView.findViewById(R.id.year_line);
        TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
        if (trackInfoYear != null && trackInfoYear.length() > 0)
        {
          if (yearHeading != null)
          {
            yearHeading.setVisibility(0);
          }
          if (yearLine != null)
          {
            yearLine.setVisibility(0);
          }
          if (yearText != null)
          {
            yearText.setText(trackInfoYear);
            yearText.setVisibility(0);
          }
        }
        else
        {
          if (yearHeading != null)
          {
            yearHeading.setVisibility(8);
          }
          if (yearLine != null)
          {
            yearLine.setVisibility(8);
          }
          if (yearText != null)
          {
            yearText.setVisibility(8);
          }
        }
        View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
        {
          if (shoutcastHeading != null)
          {
            shoutcastHeading.setVisibility(0);
          }
          if (shoutcastLine != null)
          {
            shoutcastLine.setVisibility(0);
          }
          if (shoutcastText != null)
          {
            shoutcastText.setText(trackInfoShoutcast);
            shoutcastText.setVisibility(0);
          }
        }
        else
        {
          if (shoutcastHeading != null)
          {
            shoutcastHeading.setVisibility(8);
          }
          if (shoutcastLine != null)
          {
            shoutcastLine.setVisibility(8);
          }
          if (shoutcastText != null)
          {
            shoutcastText.setVisibility(8);
          }
        }
        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
        if (trackInfoDescription != null && trackInfoDescription.length() > 0)
        {
          if (descriptionHeading != null)
          {
            descriptionHeading.setVisibility(0);
          }
          if (descriptionLine != null)
          {
            descriptionLine.setVisibility(0);
          }
          if (descriptionText != null)
          {
            descriptionText.setText(trackInfoDescription);
            descriptionText.setVisibility(0);
            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
              // Posted so the scroll runs after layout, when the restored offset can take effect.
              scrollView.post(new Runnable()
              {
                @Override
                public final void run()
                {
                  scrollView.scrollTo(0, trackInfoScrollY);
                }
              });
            }
            return;
          }
        }
        else
        {
          if (descriptionHeading != null)
          {
            descriptionHeading.setVisibility(8);
          }
          if (descriptionLine != null)
          {
            descriptionLine.setVisibility(8);
          }
          if (descriptionText != null)
          {
            descriptionText.setVisibility(8);
          }
        }
        return;
      }
    }
    else if (id == 3)
    {
      final AudioItem item = pendingItem;
      if (item != null)
      {
        // Live streams go to StreamInfoTask unless isNewHtml rejects the uri, in which case the
        // dialog opens at once without stream data; a failed request records the uri in
        // lastBadHtml.
        if (item.trackType.isLiveStream())
        {
          if (isNewHtml(item.uri))
          {
            pendingItem = item;
            StreamInfoTask.StreamInfoTaskListener streamListener = new StreamInfoTask.StreamInfoTaskListener()
            {
              @Override
              public final void onStreamInfoResponse(boolean success, ShoutcastInfo info, String html)
              {
                if (!success)
                {
                  lastBadHtml = item.uri;
                }
                showTrackInfo(item, success && info != null ? info : ShoutcastInfo.empty());
              }
            };
            StreamInfoTask streamInfoTask = new StreamInfoTask(streamListener);
            currentTask = streamInfoTask;
            streamInfoTask.execute(new String[] { item.uri });
            return;
          }
          showTrackInfo(item, ShoutcastInfo.empty());
          return;
        }
        pendingItem = item;
        TrackInfoTask.TrackInfoTaskListener trackListener = new TrackInfoTask.TrackInfoTaskListener()
        {
          @Override
          public final void onTrackInfoResponse(final boolean success, final TrackInfoValues info)
          {
            // Dialog and field updates are posted to handler; the fields start from the item's
            // title and empty tags and take the fetched values only on success.
            currentTask = null;
            pendingItem = null;
            if (handler != null)
            {
              handler.post(new Runnable()
              {
                @Override
                public final void run()
                {
                  removeDialog(3);
                  trackInfoTitle = item.title;
                  trackInfoArtist = "";
                  trackInfoAlbum = "";
                  trackInfoYear = "";
                  if (success && info != null)
                  {
                    trackInfoTitle = info.getTitle();
                    trackInfoArtist = info.getArtist();
                    trackInfoAlbum = info.getAlbum();
                    trackInfoYear = info.getYear();
                  }
                  trackInfoShoutcast = "";
                  trackInfoDescription = item.description;
                  trackInfoScrollY = 0;
                  showingTrackInfo = true;
                  showDialog(2);
                }
              });
            }
          }
        };
        // Assets are opened under the playlist folder when it is non-empty, for example folder
        // "music" and uri "a.mp3" give "music/a.mp3"; if the asset cannot be opened, the dialog
        // shows without extra data.
        if (item.isAsset())
        {
          AssetTrackInfoTask assetTask = new AssetTrackInfoTask(trackListener);
          currentTask = assetTask;
          try
          {
            String uri = item.uri;
            String folder = playlist != null ? playlist.folder : null;
            String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
            assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
            return;
          }
          catch (IOException localIOException)
          {
            localIOException.printStackTrace();
            currentTask = null;
            pendingItem = null;
            if (handler != null)
            {
              handler.post(new Runnable()
              {
                @Override
                public final void run()
                {
                  showTrackInfo(item, ShoutcastInfo.empty());
                }
              });
            }
            return;
          }
        }
        // Items that are neither streams nor assets are read from their uri by TrackInfoTask.
        TrackInfoTask trackInfoTask = new TrackInfoTask(trackListener);
        currentTask = trackInfoTask;
        trackInfoTask.execute(new String[] { item.uri });
        return;
      }
      // Without a pending item the progress dialog is removed.
      if (handler != null)
      {
        handler.post(new Runnable()
        {
          @Override
          public final void run()
          {
            removeDialog(3);
          }
        });
      }
    }
  }

  /**
   * Checks the submenu items matching the current modes, read with stored preferences taking
   * precedence.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu paramMenu)
  {
    MenuItem localMenuItem1 = paramMenu.findItem(R.id.shuffle_mode);
    if (localMenuItem1 != null)
    {
      SubMenu localSubMenu1 = localMenuItem1.getSubMenu();
      if (localSubMenu1 != null)
      {
        MenuItem localMenuItem2 = localSubMenu1.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
            ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
        if (localMenuItem2 != null)
        {
          localMenuItem2.setChecked(true);
        }
      }
    }
    MenuItem localMenuItem3 = paramMenu.findItem(R.id.repeat_mode);
    if (localMenuItem3 != null)
    {
      SubMenu localSubMenu2 = localMenuItem3.getSubMenu();
      if (localSubMenu2 != null)
      {
        Playlist.RepeatMode localRepeatMode = getRepeatMode();
        int itemId = R.id.repeat_mode_off;
        switch (localRepeatMode)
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
        MenuItem localMenuItem4 = localSubMenu2.findItem(itemId);
        if (localMenuItem4 != null)
        {
          localMenuItem4.setChecked(true);
        }
      }
    }
    return super.onPrepareOptionsMenu(paramMenu);
  }

  /**
   * Request codes 1, 2 and 3 finish as ringtone types 1, 2 and 4 for the stored position; an empty
   * results array, as when the request is interrupted, counts as a denial. The pending state is
   * cleared on every path.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    switch (requestCode)
    {
      case 1:
        if (grantResults.length > 0 && grantResults[0] == 0)
        {
          setRingtone(pendingItemId, 1);
        }
        break;
      case 2:
        if (grantResults.length > 0 && grantResults[0] == 0)
        {
          setRingtone(pendingItemId, 2);
        }
        break;
      case 3:
        if (grantResults.length > 0 && grantResults[0] == 0)
        {
          setRingtone(pendingItemId, 4);
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
    pendingRequestCode = -1;
    pendingItemId = -1;
  }

  @Override
  protected void onRestart()
  {
    super.onRestart();
    // For expandable playlists, a manager status of EXPANDED triggers a new expansion and SAVED a
    // reload of a file up to 24 hours old.
    if (playlistExpandable)
    {
      AdManager.reset();
      PlaylistStatus localPlaylistStatus = Audioplayer_1593095999_02510214c4_PlaylistManager.getStatus(this);
      if (localPlaylistStatus == PlaylistStatus.EXPANDED)
      {
        expandPlaylist();
        return;
      }
      if (localPlaylistStatus == PlaylistStatus.SAVED)
      {
        loadPlaylistFile(86400000L);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle paramBundle)
  {
    super.onRestoreInstanceState(paramBundle);
  }

  @Override
  public void onResume()
  {
    super.onResume();
  }

  @Override
  public Object onRetainCustomNonConfigurationInstance()
  {
    // Marks a configuration change in progress; onPause clears the flag.
    configChanging = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  /**
   * The scroll offset is read from the live dialog view so the reopened dialog returns to it;
   * every key must match the one read back in onCreate.
   */
  @Override
  public void onSaveInstanceState(Bundle paramBundle)
  {
    super.onSaveInstanceState(paramBundle);
    if (pendingItem != null)
    {
      paramBundle.putParcelable("GettingTrackInfo", pendingItem);
    }
    paramBundle.putString("LastBad7Html", lastBadHtml);
    paramBundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
    if (showingTrackInfo && trackInfoView != null)
    {
      View localView = trackInfoView.findViewById(R.id.scrollview);
      if (localView != null)
      {
        trackInfoScrollY = localView.getScrollY();
        paramBundle.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }
    paramBundle.putString("TrackInfoTitle", trackInfoTitle);
    paramBundle.putString("TrackInfoAlbum", trackInfoAlbum);
    paramBundle.putString("TrackInfoArtist", trackInfoArtist);
    paramBundle.putString("TrackInfoYear", trackInfoYear);
    paramBundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
    paramBundle.putString("TrackInfoDescription", trackInfoDescription);
    paramBundle.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
    paramBundle.putBoolean("NeedRefreshAction", needRefreshAction);
    paramBundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
    paramBundle.putString("StatusText", statusText);
  }

  /**
   * Binds with the START action unless already bound or binding, registers each receiver once
   * through LocalBroadcastManager, which delivers only broadcasts sent within this process, then
   * refreshes the playback UI.
   */
  @Override
  public void onStart()
  {
    super.onStart();
    playerType = PodcastPreferences.getPlayerType(this);
    if (!serviceBound && !serviceBinding)
    {
      serviceBinding = true;
      Intent localIntent = new Intent("com.ixlerel.dev6373.app802892.audio.action.START", null, this, AudioService.class);
      localIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
      bindService(localIntent, audioServiceConnection, 1);
    }
    if (audioServiceReceiver == null)
    {
      IntentFilter localIntentFilter1 = new IntentFilter("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED");
      localIntentFilter1.addAction("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED");
      localIntentFilter1.addAction("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED");
      localIntentFilter1.addAction("com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED");
      localIntentFilter1.addAction("com.ixlerel.dev6373.app802892.broadcast.ERROR");
      localIntentFilter1.addCategory("android.intent.category.DEFAULT");
      audioServiceReceiver = new AudioServiceReceiver();
      if (audioServiceReceiver != null)
      {
        localBroadcastManager.registerReceiver(audioServiceReceiver, localIntentFilter1);
      }
    }
    if (setRingtoneReceiver == null)
    {
      IntentFilter localIntentFilter2 = new IntentFilter("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET");
      localIntentFilter2.addAction("com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR");
      localIntentFilter2.addCategory("android.intent.category.DEFAULT");
      setRingtoneReceiver = new SetRingtoneReceiver();
      if (setRingtoneReceiver != null)
      {
        localBroadcastManager.registerReceiver(setRingtoneReceiver, localIntentFilter2);
      }
    }
    if (playlistManagerReceiver == null)
    {
      IntentFilter localIntentFilter3 = new IntentFilter("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_02510214c4.PlaylistManager.broadcast.PLAYLIST_LOADED");
      localIntentFilter3.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_02510214c4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      localIntentFilter3.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_02510214c4.PlaylistManager.broadcast.PLAYLIST_SAVED");
      localIntentFilter3.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_02510214c4.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      localIntentFilter3.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_02510214c4.PlaylistManager.broadcast.ERROR");
      localIntentFilter3.addCategory("android.intent.category.DEFAULT");
      playlistManagerReceiver = new PlaylistManagerReceiver();
      if (playlistManagerReceiver != null)
      {
        localBroadcastManager.registerReceiver(playlistManagerReceiver, localIntentFilter3);
      }
    }
    refreshPlaybackUi();
  }

  /**
   * An expandable playlist is saved unless the manager is already saving or expanding. Unbinding
   * happens whenever a bind was requested, even if the connection never arrived. Cached views are
   * dropped so the next start looks them up again.
   */
  @Override
  public void onStop()
  {
    super.onStop();
    if (playlistExpandable && !Audioplayer_1593095999_02510214c4_PlaylistManager.isSavingOrExpanding(this))
    {
      savePlaylist();
    }
    if (cacheTask != null)
    {
      cacheTask.cancel(true);
      cacheTask = null;
    }
    if (serviceBound || serviceBinding)
    {
      unbindService(audioServiceConnection);
      serviceBound = false;
      serviceBinding = false;
    }
    if (audioServiceReceiver != null)
    {
      localBroadcastManager.unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }
    if (setRingtoneReceiver != null)
    {
      localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
      setRingtoneReceiver = null;
    }
    if (playlistManagerReceiver != null)
    {
      localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }
    titleView = null;
    seekBar = null;
    stopRefreshAnimation();
  }

  /**
   * -1 means no swatch colour, so the controls background is left as is; the text colour goes to
   * applyThemeColors either way, where -1 again means derive from the theme.
   */
  @Override
  protected void onToolbarSwatchReady(int swatchColor, int textColor)
  {
    if (swatchColor != -1)
    {
      backgroundColor = swatchColor;
      LinearLayout localLinearLayout = (LinearLayout) findViewById(R.id.music_controls);
      if (localLinearLayout != null)
      {
        localLinearLayout.setBackgroundColor(backgroundColor);
      }
    }
    applyThemeColors(textColor);
  }

  @Override
  protected void onUserLeaveHint()
  {
  }

  @Override
  protected void setContentView()
  {
    setContentView(R.layout.audio_main);
  }

  public class SetRingtoneReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context paramContext, Intent paramIntent)
    {
      String action = paramIntent.getAction();
      if (!"com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET".equals(action))
      {
        "com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR".equals(action);
      }
    }
  }

  /**
   * Applies the playlist manager's results: loaded or expanded playlists replace the screen's
   * playlist, a missing file leads to expansion, and an expansion error stops the spinner.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context paramContext, Intent paramIntent)
    {
      String action = paramIntent.getAction();
      boolean loaded = "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_02510214c4.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action);
      boolean keepServicePlaylist = true;
      // keepServicePlaylist is computed against the old playlist before it is replaced: the direct
      // hand-off below happens only if the service had no playlist or held the same one, and a
      // missing service clears the flag, so those service calls run only with one connected.
      if (loaded)
      {
        if (audioService == null || audioService.getPlaylist() != null
            && !audioService.getPlaylist().isSamePlaylist(playlist))
        {
          keepServicePlaylist = false;
        }
        Playlist.RepeatMode localRepeatMode = getRepeatMode();
        Playlist.ShuffleMode localShuffleMode = getShuffleMode();
        Playlist managerPlaylist = Audioplayer_1593095999_02510214c4_PlaylistManager.getCurrentPlaylist();
        if (managerPlaylist != null)
        {
          // The stored shuffle and repeat modes override whatever the loaded playlist carried.
          playlist = managerPlaylist;
          playlist.repeatMode = localRepeatMode;
          playlist.shuffleMode = localShuffleMode;
          syncServicePlaylist(playlist);
          refreshList();
          updateModeIndicators();
          // A loaded playlist is saved back; the expanded branch below relies on the manager's
          // SAVE_AFTER_EXPANDING request instead.
          savePlaylist();
          if (keepServicePlaylist)
          {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
          }
          refreshPlaybackUi();
          if (audioService != null && isPlayingCurrentPlaylist()
              && audioService.getState() == AudioService.PlaybackState.Paused)
          {
            startBlinking();
          }
        }
        return;
      }
      if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_02510214c4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
      {
        // Nothing usable on disk, so the list is rebuilt from the resource arrays.
        expandPlaylist();
        return;
      }
      if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_02510214c4.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
      {
        if (audioService == null || audioService.getPlaylist() != null
            && !audioService.getPlaylist().isSamePlaylist(playlist))
        {
          keepServicePlaylist = false;
        }
        Playlist.RepeatMode localRepeatMode = getRepeatMode();
        Playlist.ShuffleMode localShuffleMode = getShuffleMode();
        Playlist managerPlaylist = Audioplayer_1593095999_02510214c4_PlaylistManager.getCurrentPlaylist();
        if (managerPlaylist != null)
        {
          playlist = managerPlaylist;
          playlist.repeatMode = localRepeatMode;
          playlist.shuffleMode = localShuffleMode;
          syncServicePlaylist(playlist);
          refreshList();
          updateModeIndicators();
          if (keepServicePlaylist)
          {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
          }
        }
        stopRefreshAnimation();
        return;
      }
      // PLAYLIST_SAVED needs no action; an ERROR carrying status ERROR_EXPANDING stops the
      // spinner, and a status string naming no constant makes valueOf throw.
      if (!"com.ixlerel.dev6373.app802892.Audioplayer_1593095999_02510214c4.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
          && "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_02510214c4.PlaylistManager.broadcast.ERROR".equals(action))
      {
        String status = paramIntent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS");
        if (status != null)
        {
          PlaylistStatus localPlaylistStatus = PlaylistStatus.valueOf(status);
          switch (localPlaylistStatus)
          {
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

  public class AudioCacheServiceReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context paramContext, Intent paramIntent)
    {
    }
  }

  public class AudioServiceReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context paramContext, Intent paramIntent)
    {
      String action = paramIntent.getAction();
      // Service broadcasts are ignored unless the service plays this screen's playlist.
      if (!isPlayingCurrentPlaylist())
      {
        return;
      }
      if ("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED".equals(action))
      {
        String state = paramIntent.getStringExtra("com.ixlerel.dev6373.app802892.extra.STATE");
        paramIntent.getIntExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
        // Preparing shows the service's title and the pause button with a zeroed position; Stopped
        // resets the position, shows play and blanks the title unless it is no_track; Playing runs
        // a full refresh; Paused shows play and starts the blink. The rows redraw after every
        // state change.
        switch (AudioService.PlaybackState.valueOf(state))
        {
          case Preparing:
            if (audioService != null)
            {
              setTrackTitle(audioService.getNowPlayingText());
            }
            updatePlayPauseButtons(true);
            stopBlinking();
            if (seekBar != null)
            {
              seekBar.setProgress(0);
            }
            setCurrentTime("0:00");
            break;
          case Stopped:
            resetProgress();
            updatePlayPauseButtons(false);
            stopBlinking();
            if (statusText != null && !statusText.equals(getString(R.string.no_track)))
            {
              setTrackTitle("");
            }
            break;
          case Playing:
            refreshPlaybackUi();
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
        RecyclerView.Adapter localAdapter = recyclerView.getAdapter();
        if (localAdapter != null)
        {
          localAdapter.notifyDataSetChanged();
        }
        return;
      }
      if ("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED".equals(action))
      {
        if (seekBar != null)
        {
          int position = paramIntent.getIntExtra("com.ixlerel.dev6373.app802892.extra.SEEK_POSITION", 0);
          seekBar.setProgress(position);
          setCurrentTime(TimeFormatter.format(position));
        }
        return;
      }
      if ("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        String nowPlaying = paramIntent.getStringExtra("com.ixlerel.dev6373.app802892.extra.NOW_PLAYING_TEXT");
        // Empty text becomes no_track; while the service is stopped and a title other than
        // no_track is showing, new text is blanked instead.
        if (nowPlaying != null && nowPlaying.length() != 0)
        {
          if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
              && statusText != null && !statusText.equals(getString(R.string.no_track)))
          {
            nowPlaying = "";
          }
        }
        else
        {
          nowPlaying = getString(R.string.no_track);
        }
        setTrackTitle(nowPlaying);
        return;
      }
      // TRACK_CHANGED takes no action here; ERROR shows its message in the title line.
      if (!"com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED".equals(action)
          && "com.ixlerel.dev6373.app802892.broadcast.ERROR".equals(action))
      {
        String errorMessage = paramIntent.getStringExtra("com.ixlerel.dev6373.app802892.extra.ERROR_MESSAGE");
        if (errorMessage != null)
        {
          setTrackTitle(errorMessage);
        }
      }
    }
  }

  // Brings the cache states of the playlist items in line with the files on disk and the player state.
  final class CacheSyncTask extends AsyncTask
  {
    /**
     * Activity whose playlist, services and list the task reads and updates.
     */
    Audioplayer_1593095999_02510214c4 activity;

    /**
     * Walks the playlist until cancelled. A cached item whose file is gone or whose caching is off
     * loses the cached flag; a DOWNLOADED item without it gains it when the file exists, else
     * returns to NONE. With a service connected, QUEUED items are downloaded when auto-download is
     * on, stale PLAYING or STREAMING items become STOPPED, and the service's current track takes
     * PLAYING, STREAMING or PAUSED. Returns whether any state changed.
     */
    @Override
    protected final Object doInBackground(Object[] paramArrayOfObject)
    {
      Playlist currentPlaylist = activity.playlist;
      boolean changed = false;
      if (currentPlaylist != null && activity.audioCacheService != null)
      {
        boolean cachingEnabled = CacheSettings.isCachingEnabled();
        boolean autoDownloadEnabled = CacheSettings.isAutoDownloadEnabled();
        if (activity.audioService != null)
        {
          boolean isCurrentPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
          // With another playlist on the service, the comparison item is AudioItem.empty(), so no
          // row counts as current.
          AudioItem currentItem = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
          int count = activity.playlist.size();
          changed = false;
          for (int i = 0; i < count && !isCancelled(); i++)
          {
            AudioItem item = activity.playlist.getItem(i);
            if (item != null)
            {
              String uri = item.uri;
              boolean isCurrentItem = item.isSameTrack(currentItem);
              if (activity.audioCacheService.hasItem(uri))
              {
                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                if (cacheItem.cached)
                {
                  if (!(cachingEnabled && activity.isCachedFileAvailable(cacheItem.fileName)))
                  {
                    activity.audioCacheService.setItemFlag(uri, false);
                    changed = true;
                  }
                }
                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                {
                  if (cachingEnabled && activity.isCachedFileAvailable(cacheItem.fileName))
                  {
                    activity.audioCacheService.setItemFlag(uri, true);
                  }
                  else
                  {
                    activity.audioCacheService.setItemState(uri, CacheItem.CacheState.NONE);
                  }
                  changed = true;
                }
                CacheItem.CacheState state = cacheItem.state;
                if (autoDownloadEnabled && state == CacheItem.CacheState.QUEUED)
                {
                  if (item.isDownloadable() && !item.trackType.isLiveStream())
                  {
                    activity.audioCacheService.requestDownload(item.uri);
                  }
                }
                else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                    && (!isCurrentPlaylist || !isCurrentItem))
                {
                  activity.audioCacheService.setItemState(uri, CacheItem.CacheState.STOPPED);
                  changed = true;
                }
              }
              if (isCurrentPlaylist && isCurrentItem)
              {
                AudioCacheService service;
                CacheItem.CacheState newState;
                if (activity.audioService.isPlaying())
                {
                  if (activity.audioService.isStreaming())
                  {
                    service = activity.audioCacheService;
                    newState = CacheItem.CacheState.STREAMING;
                  }
                  else
                  {
                    service = activity.audioCacheService;
                    newState = CacheItem.CacheState.PLAYING;
                  }
                }
                else
                {
                  if (!activity.audioService.isPaused())
                  {
                    // A current track that is neither playing nor paused keeps its state.
                    continue;
                  }
                  service = activity.audioCacheService;
                  newState = CacheItem.CacheState.PAUSED;
                }
                service.setItemState(uri, newState);
                changed = true;
              }
            }
          }
        }
        else
        {
          // Without the audio service only the file checks run; items needing no change are
          // skipped and leave changed untouched.
          int count = activity.playlist.size();
          changed = false;
          for (int i = 0; i < count && !isCancelled(); i++)
          {
            AudioItem item = activity.playlist.getItem(i);
            if (item != null)
            {
              String uri = item.uri;
              if (activity.audioCacheService.hasItem(uri))
              {
                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                if (cacheItem.cached)
                {
                  if (cachingEnabled && activity.isCachedFileAvailable(cacheItem.fileName))
                  {
                    continue;
                  }
                  activity.audioCacheService.setItemFlag(uri, false);
                }
                else
                {
                  if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
                  {
                    continue;
                  }
                  if (cachingEnabled && activity.isCachedFileAvailable(cacheItem.fileName))
                  {
                    activity.audioCacheService.setItemFlag(uri, true);
                  }
                  else
                  {
                    activity.audioCacheService.setItemState(uri, CacheItem.CacheState.NONE);
                  }
                }
                changed = true;
              }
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
    protected final void onCancelled()
    {
    }

    /**
     * The rows redraw only when the pass finished uncancelled and changed something.
     */
    @Override
    protected final void onPostExecute(Object paramObject)
    {
      Boolean changed = (Boolean) paramObject;
      if (!isCancelled() && changed && activity.recyclerView != null)
      {
        RecyclerView.Adapter localAdapter = activity.recyclerView.getAdapter();
        if (localAdapter != null)
        {
          localAdapter.notifyDataSetChanged();
        }
      }
    }
  }
}
