/*
 * Runs one music-player screen: a track list, transport buttons, a seek bar, shuffle and repeat
 * toggles and a track-info dialog, while playback itself lives in a bound AudioService. The
 * playlist is built straight from resource arrays in onCreate, or, when it is expandable, loaded
 * or expanded by a separate PlaylistManager service that answers with local broadcasts handled by
 * PlaylistManagerReceiver. Most player commands go out as startService intents built from the
 * service's action strings; the bound reference is used to read state and to hand over the
 * playlist with setPlaylist. Shuffle and repeat modes are kept in a shared preferences file and
 * read again on every query. Binding and the three broadcast receivers are set up in onStart and
 * removed in onStop, so broadcast-driven UI updates happen only while the screen is started.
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

import com.ixlerel.dev6373.app802892.Playlist.RepeatMode;
import com.ixlerel.dev6373.app802892.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

public class Audioplayer_1593095999_8e1f069850
 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
  private static boolean enabled = true;
  /**
   * Created once in the static initializer and used by isParentReachable.
   */
  private static AndromoActivity.ParentChecker activityHelper;
  /**
   * Set in onToolbarSwatchReady only when a real swatch colour arrives; -1 there means no colour,
   * and the field keeps its old value.
   */
  private int toolbarColor;
  /**
   * Last text given to setTrackTitle, kept even when the view is missing. It is saved and restored
   * across recreation and compared with the no_track placeholder to decide whether the title
   * should be refreshed.
   */
  private String statusText;
  /**
   * Taken from the binder in playerConnection; null until the first connection and cleared in
   * onDestroy. Every method that uses it checks it first.
   */
  private AudioService audioService;
  private AudioServiceReceiver audioServiceReceiver;
  private boolean cacheServiceBound;
  /**
   * When this is null, the download, download-and-play and delete menu actions fall back to
   * sending intents to AudioCacheService instead of calling it directly.
   */
  private AudioCacheService audioCacheService;
  private SetRingtoneReceiver setRingtoneReceiver;
  private PlaylistManagerReceiver playlistManagerReceiver;
  private LocalBroadcastManager localBroadcastManager;
  /**
   * Cancelled and cleared in onStop so it stops working once the screen is stopped.
   */
  private CacheSyncTask cacheSyncTask;
  /**
   * Inflated in onCreateDialog for dialog 2 and then searched by onPrepareDialog and
   * onSaveInstanceState; it stays null until that dialog has been created once.
   */
  private View trackInfoView;
  /**
   * The trackInfo fields below hold the text that dialog 2 shows. They are filled just before
   * showDialog(2) and written to the saved state, so a recreated screen can refill the dialog
   * without fetching again.
   */
  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Item whose details are being fetched while progress dialog 3 is up. It is saved as a
   * parcelable, and a restored non-null value tells onCreate that a fetch was in progress.
   */
  AudioItem trackInfoItem;
  /**
   * The running metadata task; kept so that cancelling the progress dialog or destroying the
   * screen can cancel it.
   */
  TrackInfoTask trackInfoTask;
  /**
   * A live-stream URI equal to this value skips the stream-info lookup in onPrepareDialog. It is
   * carried across recreation under the LastBad7Html key.
   */
  volatile String lastBadHtml;
  /**
   * True when the track resources describe a playlist that must be loaded or expanded through the
   * PlaylistManager, not built directly; it gates saving in onStop and reloading in onRestart.
   */
  private boolean playlistExpandable;
  /**
   * A request to start track 0 once both the playlist and the service are ready. It is consumed by
   * whichever of playerConnection or refreshPlaylistAdapter gets there first.
   */
  private boolean pendingAutoPlay;
  /**
   * True between onRetainCustomNonConfigurationInstance and the next onPause.
   */
  private boolean retainingInstance;
  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;
  private MenuItem refreshItem;
  /**
   * Set when a refresh spinner is wanted before the refresh menu item exists; onCreateOptionsMenu
   * starts it once the item is there.
   */
  private boolean startProgressWhenReady;
  /**
   * Decides whether onCreateOptionsMenu keeps the refresh item; it is saved and restored along
   * with playlistExpandable.
   */
  private boolean needRefreshAction;
  /**
   * True while the track-info dialog should be on screen; both dialog listeners clear it, and
   * onPrepareDialog fills the dialog only when it is set.
   */
  boolean showingTrackInfo;
  /**
   * Passed to AppInfo.getAppName to build the fallback share text when no track text is available.
   */
  int shareAppId = -1;
  /**
   * The pending sound request: the type (1 ringtone, 2 notification, 3 alarm) and the track index,
   * kept while a permission dialog or the system settings screen is open. -1 means nothing is
   * pending, and every way out of a request resets both to -1.
   */
  private int pendingPermissionType = -1;
  private int pendingTrackIndex = -1;
  private PlayerType playerType = PlayerType.STREAM;
  private Toast toast = null;
  private int accentIconColor = -536870913;
  private int defaultIconColor = -536870913;
  /**
   * serviceBinding is set before bindService is called, so onStart does not bind a second time
   * while a connection is still on its way; onStop unbinds if either flag is set and clears both.
   */
  private boolean serviceBound = false;
  private boolean serviceBinding = false;
  private boolean ringtoneMenuEnabled = false;
  private boolean notificationMenuEnabled = false;
  private boolean alarmMenuEnabled = false;
  private boolean shareMenuEnabled = true;
  private boolean shareIconEnabled = true;
  private Playlist playlist;
  /**
   * Visibility state the blinker flips on each tick.
   */
  private boolean titleVisible = false;
  /**
   * Created while the activity is constructed, so it posts to the main looper; background task
   * callbacks use it to reach dialogs and fields on the UI thread.
   */
  private final Handler mainHandler = new Handler();
  /**
   * Screen rotation read from the default display in onCreate.
   */
  private int displayRotation = -1;
  /**
   * Track index taken from the launching intent's AutoPlayTrack extra; -1 means no request. It is
   * consumed once, by the first of playerConnection or refreshPlaylistAdapter to have both the
   * playlist and the service.
   */
  private int autoPlayTrack = -1;
  private TrackInfoLoader metadataLoader;
  private SeekBar seekBar;
  private TextView currentTimeView;
  private TextView totalTimeView;
  private TextView trackTitleView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  /**
   * Adopts or hands over the playlist once the player service connects, then carries out any
   * pending auto-play and repaints the shuffle and repeat indicators.
   */
  private ServiceConnection playerConnection = new ServiceConnection() {
    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
      // The binder carries a reference to the service object. The result may still be null, so the
      // steps below check audioService again.
      audioService = (AudioService)((ServiceBinder)iBinder).serviceRef.get();
      serviceBound = true;
      updateSeekBar();
      // If the service is already paused on this playlist, the current-time blinking restarts,
      // because a new screen starts with the time view steady.
      if (audioService != null && isPlayingThisPlaylist()) {
        AudioService.PlaybackState playbackState = audioService.getPlaybackState();
        if (playbackState == AudioService.PlaybackState.Paused) {
          if (titleBlinker != null) {
            titleBlinker.start();
          }
        }
      }
      // Three cases. If the service holds a non-empty queue that isSameAs this playlist, the
      // screen adopts the service's own instance so index and order are shared. If the service
      // queue is null or empty, the screen's playlist is handed to it. If it holds a different
      // non-empty playlist, nothing is swapped, so playback started from elsewhere keeps going.
      if (playlist != null && audioService != null) {
        Playlist queue = audioService.getPlaylist();
        if (queue != null && queue.size() != 0) {
          if (playlist.isSameAs(queue)) {
            playlist = queue;
            // Reset together with every playlist hand-off in this file, so the service starts the
            // next track from the beginning and does not resume by itself.
            audioService.resumePosition = 0;
            audioService.setAutoResume(false);
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null) {
              adapter.setPlaylist(queue);
            }
          }
        } else {
          audioService.setPlaylist(playlist);
          audioService.resumePosition = 0;
          audioService.setAutoResume(false);
        }
        // An explicit track from the intent wins over pendingAutoPlay. Both requests are cleared
        // here so neither fires a second time when refreshPlaylistAdapter runs later.
        if (autoPlayTrack >= 0) {
          playTrackAt(autoPlayTrack);
          autoPlayTrack = -1;
          pendingAutoPlay = false;
        } else {
          if (pendingAutoPlay) {
            playTrackAt(0);
            pendingAutoPlay = false;
          }
        }
      }
      // Repainted after the connection because getShuffleMode and getRepeatMode can fall back to
      // the service's modes.
      updateShuffleIndicator(getShuffleMode());
      updateRepeatIndicator(getRepeatMode());
    }
    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
      // Only the bound flag is cleared here.
      serviceBound = false;
    }
  };
  private ServiceConnection cacheConnection = new ServiceConnection() {
    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
      // Points the cache service at the common cache file, then merges this screen's own cache
      // file into it.
      audioCacheService = (AudioCacheService)((ServiceBinder)iBinder).serviceRef.get();
      cacheServiceBound = true;
      audioCacheService.setCurrentFile("audio_cache.dat");
      audioCacheService.mergeAndDeleteCache("Audioplayer_1593095999_8e1f069850_cache.dat");
    }
    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
      cacheServiceBound = false;
      // Dropped together with the cache connection.
      metadataLoader = null;
    }
  };
  // Toggles the current time view to make it blink while paused
  private BlinkController titleBlinker = new BlinkController(new Runnable() {
    @Override
    public final void run() {
      if (currentTimeView != null) {
        currentTimeView.setVisibility(titleVisible ? View.VISIBLE : View.INVISIBLE);
        titleVisible = !titleVisible;
      }
    }
  });
  /**
   * Moves the seek bar and current-time text forward once a second. It re-posts itself only while
   * the service reports playing, so the loop ends by itself after a pause or stop; updateSeekBar
   * and the Playing broadcast start it again.
   */
  private Runnable progressUpdater = new Runnable() {
    @Override
    public final void run() {
      if (audioService != null) {
        if (seekBar != null) {
          // -1 is the service's value for no position yet.
          int i = audioService.getCurrentPosition();
          if (i != -1) {
            seekBar.setProgress(i);
            setCurrentTimeText(TimeFormatter.format(i));
          } else {
            seekBar.setProgress(i);
            setCurrentTimeText("0:00");
          }
          if (audioService.isPlaying()) {
            seekBar.postDelayed(progressUpdater, 1000L);
          }
        }
      }
    }
  };
  /**
   * Builds share text from an item: the title, then album, artist and year in brackets,
   * comma-separated and skipping empty parts, then the URI when the item has a shareable one. For
   * example, title "Song", no album, artist "Band", year "1999" gives "Song (Band, 1999)". With no
   * title it falls back to the URI alone. The result always goes through the listening_to format
   * string, even when the inner text is empty.
   */
  private String buildNowPlayingText(AudioItem audioItem) {
    String nowPlayingText = "";
    if (audioItem != null) {
      String showName = audioItem.title;
      if (showName != null && showName.length() > 0) {
        String albumName = audioItem.album;
        String artistName = audioItem.artist;
        String yearName = audioItem.year;
        boolean hasAlbum = (albumName != null) && (albumName.length() > 0);
        boolean hasArtist = (artistName != null) && (artistName.length() > 0);
        boolean hasYear = (yearName != null) && (yearName.length() > 0);
        if (hasAlbum || hasArtist || hasYear) {
          showName += " (";
          if (hasAlbum) {
            showName += albumName;
            if (hasArtist) {
              showName += ", " + artistName;
            }
            if (hasYear) {
              showName += ", " + yearName;
            }
          } else {
            if (hasArtist) {
              showName += artistName;
              if (hasYear) {
                showName += ", " + yearName;
              }
            } else {
              if (hasYear) {
                showName += yearName;
              }
            }
          }
          showName += ")";
        }
        // The URI is added after the title and bracket part, with a single space only when text is
        // already there.
        if (audioItem.hasShareableUri()) {
          if (showName.length() > 0) {
            showName += " ";
          }
          showName += audioItem.uri;
        }
        nowPlayingText = showName;
      } else {
        if ((audioItem.uri != null) && (audioItem.uri.length() > 0)) {
          nowPlayingText = audioItem.uri;
        }
      }
    }
    return getString(R.string.listening_to, nowPlayingText);
  }
  /**
   * Storage step of setting a track as a system sound. The type code i (1 ringtone, 2
   * notification, 3 alarm) also serves as the permission request code, so
   * onRequestPermissionsResult can tell which sound was asked for. With permission already held,
   * the sound is set at once; otherwise the permission is requested, directly or after a rationale
   * dialog.
   */
  private void setSoundWithPermission(int i, int i1) {
    this.pendingPermissionType = i;
    this.pendingTrackIndex = i1;
    String[] permissions;
    int result = android.support.v4.content.a_2.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
    // A nonzero result takes the request path. Whether a rationale dialog comes first depends on
    // shouldShowRequestPermissionRationale.
    if (result != 0) {
      boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE");
      if (!showRationale) {
        permissions = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};
        ActivityCompat.requestPermissions(this, permissions, i);
      } else {
        String dialogTitle = getString(R.string.file_save_permission_request);
        DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {
          @Override
          public final void onClick(DialogInterface dialogInterface, int i2) {
            // Only the positive button goes on to the system permission request; any other button
            // forgets the pending request, just as cancelling the dialog does.
            switch(i2) {
              default: {
                pendingPermissionType = -1;
                pendingTrackIndex = -1;
                break;
              }
              case DialogInterface.BUTTON_NEGATIVE: {
                pendingPermissionType = -1;
                pendingTrackIndex = -1;
                break;
              }
              case DialogInterface.BUTTON_POSITIVE: {
                ActivityCompat.requestPermissions(Audioplayer_1593095999_8e1f069850.this, new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingPermissionType);
                break;
              }
            }
          }
        };
        DialogInterface.OnCancelListener listener2 = new DialogInterface.OnCancelListener() {
          @Override
          public final void onCancel(DialogInterface dialogInterface) {
            pendingPermissionType = -1;
            pendingTrackIndex = -1;
          }
        };
        this.showPermissionRationale(dialogTitle, listener1, listener2);
      }
    } else {
      // Maps the menu type to RingtoneManager constants: 1 stays TYPE_RINGTONE, 2 stays
      // TYPE_NOTIFICATION, and 3 becomes TYPE_ALARM, which is 4. Choosing the alarm action for
      // track 5 thus calls setRingtone(5, 4).
      switch(i) {
        default: {
          break;
        }
        case 3: {
          setRingtone(i1, 4);
          break;
        }
        case 2: {
          setRingtone(i1, 2);
          break;
        }
        case 1: {
          setRingtone(i1, 1);
          break;
        }
      }
      // Cleared here because no permission result will arrive to clear them.
      this.pendingPermissionType = -1;
      this.pendingTrackIndex = -1;
    }
  }
  /**
   * Applies a repeat mode everywhere it is held: the service, the playlist, the indicator and the
   * REPEAT_MODE preference. commit writes at once, so the getRepeatMode call that follows already
   * sees the new value. The toast appears only for a non-empty message; menu callers pass null and
   * stay silent.
   */
  private void setRepeatMode(RepeatMode repeatMode1, String s) {
    if (audioService != null) {
      audioService.setRepeatMode(repeatMode1);
    }
    if (playlist != null) {
      playlist.repeatMode = repeatMode1;
    }
    updateRepeatIndicator(repeatMode1);
    SharedPreferences pref = getPlayerPreferences();
    if (pref != null) {
      SharedPreferences.Editor editor = pref.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", repeatMode1.name());
        editor.commit();
      }
    }
    if (s != null) {
      if (s.length() > 0) {
        showToast(s);
      }
    }
  }
  /**
   * Asks the PlaylistManager to load the saved playlist JSON for this screen, passing l as the
   * maximum age in milliseconds. The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
   * broadcast to PlaylistManagerReceiver; the latter triggers expandPlaylist.
   */
  private void loadPlaylist(long l) {
    Intent i = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_8e1f069850.PlaylistManager.action.LOAD", null, this, Audioplayer_1593095999_8e1f069850_PlaylistManager.class);
    i.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", "Audioplayer_1593095999_8e1f069850" + "_playlist.json");
    i.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS", l);
    startService(i);
  }
  /**
   * SHUFFLE keeps the current drawable and tints it with the accent colour; SEQUENTIAL and any
   * other value reset the shuffle drawable and use the default colour, so only an active shuffle
   * stands out.
   */
  private void updateShuffleIndicator(ShuffleMode shuffleMode) {
    ImageButton shuffle = (ImageButton)findViewById(R.id.indicator_shuffle);
    if (shuffle != null) {
      int shuffleIconColor = defaultIconColor;
      switch(shuffleMode) {
        default: {
          shuffle.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
          shuffle.setColorFilter(shuffleIconColor, PorterDuff.Mode.SRC_IN);
          break;
        }
        case SEQUENTIAL: {
          shuffle.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
          shuffleIconColor = defaultIconColor;
          shuffle.setColorFilter(shuffleIconColor, PorterDuff.Mode.SRC_IN);
          break;
        }
        case SHUFFLE: {
          shuffleIconColor = accentIconColor;
          shuffle.setColorFilter(shuffleIconColor, PorterDuff.Mode.SRC_IN);
          break;
        }
      }
    }
  }
  /**
   * Fills the track-info fields for a live stream and opens dialog 2. It can be reached from a
   * stream-info task callback, so the dialog work is posted to the main handler. The task and item
   * are cleared first, so a late cancel of the progress dialog finds no task to act on.
   */
  private void showTrackInfo(final AudioItem audioItem, final ShoutcastInfo shoutcastInfo) {
    this.trackInfoTask = null;
    this.trackInfoItem = null;
    if (mainHandler != null) {
      mainHandler.post(new Runnable() {
        @Override
        public final void run() {
          removeDialog(3);
          String shoutcastText = "";
          // The identity test against ShoutcastInfo.empty() treats the shared empty instance,
          // which onPrepareDialog passes when it skips the lookup, as no data.
          if (shoutcastInfo != null && shoutcastInfo != ShoutcastInfo.empty()) {
            String newline = System.getProperty("line.separator");
            // With a song title the dialog title becomes the station title, a blank line, then the
            // song, e.g. "Radio X", empty line, "Some Song"; otherwise it is the item title alone.
            if (shoutcastInfo.getSongTitle().length() > 0) {
              trackInfoTitle = audioItem.title + newline + newline + shoutcastInfo.getSongTitle();
            } else {
              trackInfoTitle = audioItem.title;
            }
            // Five lines joined with the platform line separator: online or offline status,
            // current and unique listeners, peak, maximum and bitrate.
            shoutcastText = getString(shoutcastInfo.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newline + getString(R.string.metadata_current_listeners, shoutcastInfo.currentListeners, shoutcastInfo.uniqueListeners) + newline + getString(R.string.metadata_peak_listeners, shoutcastInfo.peakListeners) + newline + getString(R.string.metadata_max_listeners, shoutcastInfo.maxListeners) + newline + getString(R.string.metadata_bitrate, shoutcastInfo.bitrate);
          } else {
            trackInfoTitle = audioItem.title;
          }
          trackInfoShoutcast = shoutcastText;
          // Streams have no artist, album or year here, so those sections are emptied and
          // onPrepareDialog hides them.
          trackInfoArtist = "";
          trackInfoAlbum = "";
          trackInfoYear = "";
          trackInfoDescription = audioItem.description;
          trackInfoScrollY = 0;
          showingTrackInfo = true;
          showDialog(2);
          String html = audioItem.uri;
          isNewHtml(html);
        }
      });
    }
  }
  /**
   * Hands a track to SetRingtoneService after these checks in order: external storage mounted, a
   * playlist present, a valid index, not a live stream, and telephony available when the type is 1
   * (ringtone). Each failed check ends in a long toast that, where it has one, includes the
   * readable sound type from getRingtoneTypeName.
   */
  private void setRingtone(int index, int ringtoneType) {
    boolean writable = isExternalStorageMounted();
    if (!writable) {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] {this.getRingtoneTypeName(ringtoneType)}), Toast.LENGTH_LONG).show();
    } else {
      if (playlist != null) {
        AudioItem audioItem = null;
        if (playlist.isValidIndex(index)) {
          audioItem = playlist.getItem(index);
        }
        if (audioItem != null) {
          if (audioItem.type.isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] {this.getRingtoneTypeName(ringtoneType)}), Toast.LENGTH_LONG).show();
          } else {
            boolean telephonyAvailable = hasTelephony();
            if (!telephonyAvailable && ringtoneType == 1) {
              Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            } else {
              // The service gets the item itself, the playlist's audio folder and the
              // RingtoneManager type.
              Intent i = new Intent(this, SetRingtoneService.class);
              i.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_ITEM", audioItem);
              i.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_FOLDER", playlist.audioFolder);
              i.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
              startService(i);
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
   * The view is looked up lazily and cached; onStop does not clear this reference, unlike
   * trackTitleView.
   */
  private void setCurrentTimeText(String str) {
    if (currentTimeView == null) {
      currentTimeView = (TextView)findViewById(R.id.time_current);
    }
    if (currentTimeView != null) {
      currentTimeView.setText(str);
    }
  }
  /**
   * statusText is stored before the view lookup, so the text survives recreation even if the view
   * is not inflated yet.
   */
  private void setTrackTitle(String str) {
    statusText = str;
    if (trackTitleView == null) {
      trackTitleView = (TextView)findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(str);
    }
  }
  /**
   * Sets the shuffle mode on the screen's playlist and on the service's queue, shuffling each when
   * the mode is SHUFFLE. The service queue is shuffled only when hasSameOrder says it differs from
   * the freshly shuffled local playlist, so matching queues are not shuffled twice. The mode is
   * then painted, persisted under PLAYLIST_MODE with commit, and toasted when a message is given.
   */
  private void setShuffleMode(ShuffleMode shuffleMode, String s) {
    if (playlist != null) {
      playlist.shuffleMode = shuffleMode;
      if (shuffleMode == ShuffleMode.SHUFFLE) {
        playlist.shuffle();
      }
    }
    Playlist serviceQueue;
    if (audioService != null) {
      serviceQueue = audioService.getPlaylist();
    } else {
      serviceQueue = null;
    }
    if (serviceQueue != null) {
      serviceQueue.shuffleMode = shuffleMode;
      if (shuffleMode == ShuffleMode.SHUFFLE) {
        boolean newShuffle = true;
        if (playlist != null) {
          newShuffle = !serviceQueue.hasSameOrder(playlist);
        }
        if (newShuffle) {
          serviceQueue.shuffle();
        }
      }
    }
    updateShuffleIndicator(shuffleMode);
    SharedPreferences pref = getPlayerPreferences();
    if (pref != null) {
      SharedPreferences.Editor editor = pref.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", shuffleMode.name());
        editor.commit();
      }
    }
    if (s != null) {
      if (s.length() > 0) {
        showToast(s);
      }
    }
  }
  /**
   * Starts playback of row i. The item is read from the adapter, so nothing plays when there is no
   * adapter or no item at that row. Without a bound service only the playlist index moves.
   * Otherwise the playlist is pushed, a play intent with TRACK_INDEX is sent, the cached title
   * view is dropped so it is looked up again, and the screen binds if needed or else refreshes the
   * seek bar.
   */
  private void playTrackAt(int i) {
    if (playlist != null) {
      playlist.setCurrentIndex(i);
    }
    PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
    AudioItem audioItem;
    if (adapter != null) {
      audioItem = (AudioItem)adapter.getItem(i);
    } else {
      audioItem = null;
    }
    if (audioItem != null) {
      if (audioService != null) {
        audioService.setPlaylist(playlist);
        audioService.resumePosition = 0;
        audioService.setAutoResume(false);
        Intent i2 = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        i2.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", i);
        startService(i2);
        trackTitleView = null;
        // Binding with the same intent lets the play command and the connection target the same
        // service class; onServiceConnected then refreshes the UI.
        if (!serviceBound) {
          serviceBinding = true;
          bindService(i2, playerConnection, Context.BIND_AUTO_CREATE);
        } else {
          updateSeekBar();
        }
      }
    }
  }
  /**
   * Shows exactly one of play or pause. Playing counts only when the service's queue is this
   * playlist, so a service busy with another list leaves the play button showing.
   */
  private void updatePlayPauseButtons(boolean isPlaying) {
    boolean playing = isPlaying && isPlayingThisPlaylist();
    if (playButton == null) {
      playButton = (ImageButton)findViewById(R.id.play);
    }
    if (playButton != null) {
      playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
    }
  }
  private void setTotalTimeText(String str) {
    if (totalTimeView == null) {
      totalTimeView = (TextView)findViewById(R.id.time_total);
    }
    if (totalTimeView != null) {
      totalTimeView.setText(str);
    }
  }
  /**
   * True for any non-null string that differs from lastBadHtml; null gives false.
   */
  private boolean isNewHtml(String s) {
    return (s != null) && !s.equals(lastBadHtml);
  }
  /**
   * Shows the rationale dialog; both the button and cancel listeners come from the caller and
   * decide what happens to the pending request.
   */
  private void showPermissionRationale(String dialogTitle, DialogInterface.OnClickListener buttonClickListener, DialogInterface.OnCancelListener cancelListener) {
    new android.support.v7.app.c.a_2(this).b(dialogTitle).a(buttonClickListener).b(buttonClickListener).a(cancelListener).c().show();
  }
  /**
   * Asks the PlaylistManager to rebuild the playlist from the four track resource arrays and save
   * it afterwards. An empty expander with this screen's name, current modes and owner class is
   * published first through setCurrentPlaylist, so the manager has the right target when it
   * handles the intent. The refresh spinner runs until PLAYLIST_EXPANDED, or an ERROR broadcast
   * with status ERROR_EXPANDING, stops it.
   */
  private void expandPlaylist() {
    Intent i = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_8e1f069850.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1593095999_8e1f069850_PlaylistManager.class);
    Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
    expander.name = "Audioplayer_1593095999_8e1f069850" + "/" + "playlist_49";
    expander.source = Playlist.PlaylistSource.AUTOMATIC;
    expander.shuffleMode = getShuffleMode();
    expander.repeatMode = getRepeatMode();
    expander.ownerClassName = this.getClass().getName();
    Audioplayer_1593095999_8e1f069850_PlaylistManager.setCurrentPlaylist(expander.build());
    i.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1593095999_8e1f069850_track_files);
    i.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1593095999_8e1f069850_track_titles);
    i.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1593095999_8e1f069850_track_descriptions);
    i.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1593095999_8e1f069850_track_types);
    i.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", "Audioplayer_1593095999_8e1f069850" + "_playlist.json");
    i.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    this.startService(i);
    startRefreshAnimation();
  }
  /**
   * Shows the current playlist in the list and then applies any pending auto-play. The adapter is
   * created only once; later calls swap its playlist so the saved scroll position can be restored
   * on the same adapter.
   */
  private void refreshPlaylistAdapter() {
    if (recyclerView == null) {
      return;
    }
    if (recyclerView.getAdapter() == null) {
      recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1593095999_8e1f069850));
    } else {
      PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
      if (adapter != null) {
        adapter.setPlaylist(playlist);
      }
    }
    restoreListScroll();
    if (playlist == null || audioService == null) {
      return;
    }
    // Auto-play starts only when the service is stopped, or paused on a different queue. A service
    // that is playing, or paused on this same list, is left alone. Example: launched with
    // AutoPlayTrack 2 while the service is paused on another screen's list, sameQueue is false, so
    // track 2 starts. The request is cleared either way.
    if (autoPlayTrack >= 0) {
      boolean sameQueue = playlist.isSameAs(audioService.getPlaylist());
      boolean startPlaying;
      startPlaying = audioService.isStopped();
      if (!startPlaying) {
        boolean paused = audioService.isPaused();
        if (paused && !sameQueue) {
          startPlaying = true;
        }
      }
      if (startPlaying) {
        playTrackAt(autoPlayTrack);
      }
      autoPlayTrack = -1;
    } else {
      if (!pendingAutoPlay) {
        return;
      }
      boolean sameQueue = playlist.isSameAs(audioService.getPlaylist());
      boolean startPlaying;
      startPlaying = audioService.isStopped();
      if (!startPlaying) {
        boolean paused = audioService.isPaused();
        if (paused && !sameQueue) {
          startPlaying = true;
        }
      }
      if (startPlaying) {
        playTrackAt(0);
      }
    }
    pendingAutoPlay = false;
  }
  private SharedPreferences getPlayerPreferences() {
    // A fixed file name not tied to this class, so any code opening the same name reads the same
    // REPEAT_MODE and PLAYLIST_MODE values.
    SharedPreferences pref = this.getSharedPreferences("com.ixlerel.dev6373.app802892.AudioActivity", Context.MODE_PRIVATE);
    return pref;
  }
  /**
   * Order of sources: saved preference, then the playlist, then the service, then SEQUENTIAL.
   * loadSavedShuffleMode returns a value, SEQUENTIAL when nothing is stored, whenever the
   * preferences object exists, so the later fallbacks apply only when it is null.
   */
  private ShuffleMode getShuffleMode() {
    ShuffleMode shuffleMode1 = this.loadSavedShuffleMode();
    if (shuffleMode1 == null) {
      if (playlist != null) {
        shuffleMode1 = playlist.shuffleMode;
      } else {
        if (audioService != null) {
          shuffleMode1 = audioService.getShuffleMode();
        } else {
          shuffleMode1 = ShuffleMode.SEQUENTIAL;
        }
      }
    }
    return shuffleMode1;
  }
  /**
   * Same order as getShuffleMode, ending at OFF; a missing stored value already reads as OFF.
   */
  private RepeatMode getRepeatMode() {
    RepeatMode repeatMode1 = this.loadSavedRepeatMode();
    if (repeatMode1 == null) {
      if (playlist != null) {
        repeatMode1 = playlist.repeatMode;
      } else {
        if (audioService != null) {
          repeatMode1 = audioService.getRepeatMode();
        } else {
          repeatMode1 = RepeatMode.OFF;
        }
      }
    }
    return repeatMode1;
  }
  private RepeatMode loadSavedRepeatMode() {
    SharedPreferences pref = getPlayerPreferences();
    RepeatMode repeatMode = null;
    if (pref != null) {
      // Enum.valueOf throws IllegalArgumentException if the stored name is not a RepeatMode
      // constant.
      String repeatModeName = pref.getString("REPEAT_MODE", RepeatMode.OFF.name());
      repeatMode = RepeatMode.valueOf(repeatModeName);
    }
    return repeatMode;
  }
  private ShuffleMode loadSavedShuffleMode() {
    SharedPreferences pref = getPlayerPreferences();
    ShuffleMode shuffleMode = null;
    if (pref != null) {
      // The shuffle mode is stored under PLAYLIST_MODE; an unknown stored name makes valueOf
      // throw.
      String shuffleModeName = pref.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name());
      shuffleMode = ShuffleMode.valueOf(shuffleModeName);
    }
    return shuffleMode;
  }
  /**
   * One Toast is created and reused, so a quick series of messages replaces the text on screen and
   * does not queue up. Null or empty text shows nothing.
   */
  private void showToast(String str) {
    if (str != null) {
      if (str.length() > 0) {
        if (toast == null) {
          toast = Toast.makeText(this, "", 0);
        }
        if (toast != null) {
          toast.setText(str);
          toast.show();
        }
      }
    }
  }
  /**
   * Reads the list position from this activity's own preferences (mode 0, private); the default 0
   * scrolls to the top.
   */
  private void restoreListScroll() {
    SharedPreferences pref = this.getPreferences(0);
    if (pref != null) {
      int index = pref.getInt("listIndex", 0);
      if (layoutManager != null) {
        layoutManager.scrollToPosition(index);
      }
    }
  }
  /**
   * Stores the first fully visible row, or 0 when none is fully visible (-1), along with the
   * playlist's player state and current index. Called on pause and before a refresh.
   */
  private void saveListScroll() {
    if (layoutManager != null) {
      int index = layoutManager.findFirstCompletelyVisibleItemPosition();
      if (index == -1) {
        index = 0;
      }
      SharedPreferences pref = this.getPreferences(0);
      if (pref != null) {
        SharedPreferences.Editor editor = pref.edit();
        if (editor != null) {
          editor.putInt("listIndex", index);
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
   * True only when the service and the playlist both exist and the service's queue isSameAs this
   * playlist; most transport decisions depend on it.
   */
  private boolean isPlayingThisPlaylist() {
    boolean thisPlaylist = audioService != null && playlist != null;
    if (thisPlaylist) {
      Playlist serviceQueue = audioService.getPlaylist();
      thisPlaylist = playlist.isSameAs(serviceQueue);
    }
    return thisPlaylist;
  }
  // Hands the loaded playlist to the audio service, keeping the track that is currently playing selected
  private void syncServicePlaylist(Playlist newPlaylist) {
    // When the service has no queue yet, the new playlist is simply handed over. Otherwise the
    // service queue is reconciled only when it does not match the playlist being replaced.
    if (audioService != null && newPlaylist != null) {
      Playlist serviceQueue = audioService.getPlaylist();
      if (serviceQueue != null) {
        Playlist.validateState();
        // A queue that matches neither the old playlist nor the new one belongs to something else,
        // so the method returns without touching the service.
        if (!serviceQueue.matches(playlist)) {
          if (!serviceQueue.isSameAs(newPlaylist)) {
            return;
          }
          // The queue's current index is trusted only if it points at the item the player is on.
          // Otherwise the player's item is looked up in the new list, by item and then by URI.
          // Example: queue index 4 while the player is on a track at row 6 of the new list, so the
          // new list is set to 6.
          int trackIndex = serviceQueue.getCurrentIndex();
          if (trackIndex == -1 || !AudioItem.areSameTrack(serviceQueue.getItem(trackIndex), audioService.getCurrentItem())) {
            AudioItem playerTrack = audioService.getCurrentItem();
            if (playerTrack != null) {
              trackIndex = newPlaylist.indexOf(playerTrack);
              if (trackIndex == -1) {
                trackIndex = newPlaylist.indexOfUri(playerTrack.uri);
              }
            } else {
              trackIndex = -1;
            }
          }
          if (newPlaylist.isValidIndex(trackIndex)) {
            newPlaylist.setCurrentIndex(trackIndex);
          }
        }
        // The new playlist takes the service's playback state, so its rows show the right state
        // after the swap.
        newPlaylist.playerState = audioService.getPlaybackState();
      }
      // Handed over in every path that gets past the early return, with resume position reset like
      // every other hand-off.
      audioService.setPlaylist(newPlaylist);
      audioService.resumePosition = 0;
    }
  }
  @Override
  public final void onTrackClicked(int i) {
    // Negative positions are ignored.
    if (i < 0) {
      return;
    }
    playTrackAt(i);
    getAnalyticsEventName();
    getActivityTitleForAnalytics();
  }
  @Override
  public final void onCreateTrackContextMenu(ContextMenu contextMenu, int i) {
    if (playlist != null) {
      boolean trackExists = playlist.isValidIndex(i);
      if (trackExists) {
        AudioItem audioItem = playlist.getItem(i);
        if (audioItem != null) {
          contextMenu.setHeaderTitle(audioItem.title);
          contextMenu.add(6, i, 0, R.string.audio_context_menu_track_info);
        } else {
          contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        if (ringtoneMenuEnabled && hasTelephony()) {
          contextMenu.add(1, i, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationMenuEnabled) {
          contextMenu.add(2, i, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmMenuEnabled) {
          contextMenu.add(3, i, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareMenuEnabled) {
          contextMenu.add(4, i, 0, R.string.audio_context_menu_share);
        }
      }
    }
  }
  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Audioplayer_1593095999_8e1f069850_activity_title);
  }
  @Override
  protected String getActivityTypeForAnalytics() {
    return "Audio";
  }
  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }
  @Override
  public String[] getParentClassNamesArray() {
    // The parent class names come from the activity_000_classes string array.
    String[] parentClassNamesArray = this.getResources().getStringArray(R.array.activity_000_classes);
    return parentClassNamesArray;
  }
  @Override
  protected boolean isDetailActivity() {
    return false;
  }
  @Override
  protected boolean isParentReachable() {
    // Reachability is asked of the shared checker with the "material" key.
    return Audioplayer_1593095999_8e1f069850.activityHelper.isReachable(this, "material");
  }
  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 50) {
      boolean canWriteSettings = canWriteSettings();
      if (canWriteSettings) {
        if (this.pendingPermissionType != -1 && this.pendingTrackIndex != -1) {
          this.setSoundWithPermission(this.pendingPermissionType, this.pendingTrackIndex);
        }
      } else {
        this.pendingPermissionType = -1;
        this.pendingTrackIndex = -1;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }
  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }
  @Override
  public void onClick(View view) {
    if (view != null) {
      int id = view.getId();
      if (id == R.id.play) {
        // Play pushes the playlist and resumes at its current index, or 0 when there is no
        // playlist. Player type 0 is sent with the intent.
        if (audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.resumePosition = 0;
          Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          int trackIndex = 0;
          if (playlist != null) {
            trackIndex = playlist.getCurrentIndex();
          }
          i.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", trackIndex);
          i.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
          startService(i);
          getAnalyticsEventName();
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
        boolean playing = isPlayingThisPlaylist();
        if (playing) {
          Intent i = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
          startService(i);
        } else {
          if (playlist != null) {
            playlist.moveToPrevious();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
        }
      } else if (id == R.id.next) {
        boolean playing = isPlayingThisPlaylist();
        if (playing) {
          Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
          startService(i);
        } else {
          if (playlist != null) {
            playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
        }
      } else if (id == R.id.indicator_shuffle) {
        // Toggles between SEQUENTIAL and SHUFFLE with a toast.
        ShuffleMode shuffleMode = getShuffleMode();
        if (shuffleMode == ShuffleMode.SEQUENTIAL) {
          setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        } else {
          setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      } else if (id == R.id.indicator_repeat) {
        RepeatMode repeatMode = getRepeatMode();
        // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
        switch(repeatMode) {
          default: {
            break;
          }
          case ONE_TRACK: {
            setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
            break;
          }
          case OFF: {
            setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
            break;
          }
          case ALL_TRACKS: {
            setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
            break;
          }
        }
      }
    }
  }
  @Override
  public boolean onContextItemSelected(MenuItem menuItem) {
    // The menu item id is the track index, set in onCreateTrackContextMenu; -1 means a menu item
    // not built there, so it goes to the superclass.
    int index = menuItem.getItemId();
    if (index == -1) {
      return super.onContextItemSelected(menuItem);
    }
    int groupId = menuItem.getGroupId();
    switch(groupId) {
      // set as ringtone
      case 1: {
        // The system-sound actions need two grants in order: writing system settings on API 23 and
        // later, then external storage through setSoundWithPermission. The menu flag is checked
        // again because menus can outlive a change of flags.
        if (ringtoneMenuEnabled) {
          boolean canWriteSettings = canWriteSettings();
          if (canWriteSettings) {
            this.setSoundWithPermission(1, index);
          } else {
            this.requestWriteSettingsPermission(1, index);
          }
        }
        break;
      }
      // set as notification sound
      case 2: {
        if (notificationMenuEnabled) {
          boolean canWriteSettings = canWriteSettings();
          if (canWriteSettings) {
            this.setSoundWithPermission(2, index);
          } else {
            this.requestWriteSettingsPermission(2, index);
          }
        }
        break;
      }
      // set as alarm sound
      case 3: {
        if (alarmMenuEnabled) {
          boolean canWriteSettings = canWriteSettings();
          if (canWriteSettings) {
            this.setSoundWithPermission(3, index);
          } else {
            this.requestWriteSettingsPermission(3, index);
          }
        }
        break;
      }
      // share
      case 4: {
        if (shareMenuEnabled) {
          // Share text falls back to the app name when buildNowPlayingText returns empty text; the
          // chooser starts only after an intent was built.
          Intent shareIntent = null;
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
              String nowPlayingText = this.buildNowPlayingText(audioItem);
              if (nowPlayingText.length() == 0) {
                nowPlayingText = getString(R.string.listening_to, new Object[] {AppInfo.getAppName(this, shareAppId)});
              }
              shareIntent = new Intent("android.intent.action.SEND");
              shareIntent.setType("text/plain");
              shareIntent.putExtra("android.intent.extra.TEXT", nowPlayingText);
            } else {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
          if (shareIntent != null) {
            startActivity(shareIntent);
          }
        }
        break;
      }
      // track info
      case 6: {
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(index);
          if (audioItem != null) {
            // Storing the item before showDialog(3) is what makes onPrepareDialog start the fetch.
            this.trackInfoItem = audioItem;
            this.showDialog(3);
          }
        }
        break;
      }
      // download and play
      case 11: {
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(index);
          // Only downloadable, non-stream items are handled. A play PendingIntent carrying the
          // track, playlist id, manager prefix and title is handed to the download, so playback
          // can start when the download ends. It also nests a second PendingIntent that reloads
          // this screen's saved playlist. Each PendingIntent gets its own request code from
          // RequestCodes.next.
          if ((audioItem != null && audioItem.isDownloadable()) && !audioItem.type.isLiveStream()) {
            int requestCode = RequestCodes.next();
            Playlist queue = playlist;
            String showName = audioItem.title;
            Intent playIntent = new Intent("com.ixlerel.dev6373.app802892.audio.action.PLAY", null, this, AudioService.class);
            playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", index);
            playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
            if (queue != null) {
              playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_ID", queue.id);
            }
            playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1593095999_8e1f069850_PlaylistManager.getPrefix());
            if (showName != null && !showName.isEmpty()) {
              playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TITLE", showName);
            }
            Intent loadIntent = Audioplayer_1593095999_8e1f069850_PlaylistManager.newLoadIntent(this, "Audioplayer_1593095999_8e1f069850" + "_playlist.json");
            PendingIntent loadingPlaylist = PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0x0);
            playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_LOAD_INTENT", loadingPlaylist);
            PendingIntent autoPlayIntent = PendingIntent.getService(this, requestCode, playIntent, 0x0);
            if (autoPlayIntent != null) {
              // A bound cache service is called directly; otherwise a DOWNLOAD intent with
              // AUTOPLAY true carries the same PendingIntent.
              if (audioCacheService != null) {
                audioCacheService.download(audioItem.uri, false, true, autoPlayIntent);
              } else {
                Intent downloadIntent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                downloadIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", audioItem.uri);
                downloadIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", true);
                downloadIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY_INTENT", autoPlayIntent);
                startService(downloadIntent);
              }
              getAnalyticsEventName();
              getActivityTitleForAnalytics();
            } else {
              Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
            }
          }
        }
        break;
      }
      // download
      case 12: {
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(index);
          if ((audioItem != null && audioItem.isDownloadable()) && !audioItem.type.isLiveStream()) {
            // Plain download, with AUTOPLAY false in the intent path.
            if (audioCacheService != null) {
              audioCacheService.requestDownload(audioItem.uri);
            } else {
              Intent downloadIntent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
              downloadIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", audioItem.uri);
              downloadIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", false);
              startService(downloadIntent);
            }
          }
        }
        break;
      }
      // cancel download
      case 13: {
        if (playlist != null) {
          // Cancelling needs the bound cache service; there is no intent fallback.
          if (audioCacheService != null) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
              audioCacheService.cancelDownload(audioItem.uri);
            }
          }
        }
        break;
      }
      // play
      case 14:
      case 15: {
        playTrackAt(index);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
        break;
      }
      // pause
      case 16: {
        if (audioService != null && playlist != null) {
          // Pause and stop act only on the row the service is currently playing from this
          // playlist; any other row is ignored.
          boolean match = playlist.isSameAs(audioService.getPlaylist());
          if (match) {
            match = playlist.isCurrentIndex(index);
          }
          if (match) {
            audioService.resumePosition = 0;
            audioService.setAutoResume(false);
            Intent streamIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
            startService(streamIntent);
          }
        }
        break;
      }
      // stop
      case 17: {
        if (audioService != null && playlist != null) {
          boolean match = playlist.isSameAs(audioService.getPlaylist());
          if (match) {
            match = playlist.isCurrentIndex(index);
          }
          if (match) {
            audioService.resumePosition = 0;
            audioService.setAutoResume(false);
            Intent streamIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            startService(streamIntent);
          }
        }
        break;
      }
      // rewind to the start
      case 18: {
        if (audioService != null && playlist != null) {
          // On the current row the service seeks to 0 and the cached position is reset. On any
          // other row only the cached position is reset, and only when the cache service is bound.
          // The list is repainted only when one of these happened.
          boolean match = playlist.isSameAs(audioService.getPlaylist());
          if (match) {
            match = playlist.isCurrentIndex(index);
          }
          if (match) {
            audioService.resumePosition = 0;
            audioService.setAutoResume(false);
            audioService.seekTo(0);
            if (audioCacheService != null) {
              audioCacheService.setPlaybackPosition(playlist.getItemUri(index), 0);
            }
          } else {
            if (audioCacheService != null) {
              audioCacheService.setPlaybackPosition(playlist.getItemUri(index), 0);
              match = true;
            } else {
              match = false;
            }
          }
          if (match) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
        break;
      }
      // delete downloaded file
      case 19: {
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(index);
          if (audioItem != null) {
            if (audioCacheService != null) {
              audioCacheService.deleteCache(audioItem.uri);
            } else {
              Intent deleteCacheIntent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
              deleteCacheIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", audioItem.uri);
              startService(deleteCacheIntent);
            }
          }
        }
        break;
      }
      default: {
        return super.onContextItemSelected(menuItem);
      }
    }
    // Every handled group returns true, even when its checks let nothing happen.
    return true;
  }
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    localBroadcastManager = LocalBroadcastManager.getInstance(this);
    setToolbarTitle(R.string.Audioplayer_1593095999_8e1f069850_activity_title);
    ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
    if (stub != null) {
      stub.setLayoutResource(R.layout.music_controls);
      // NO_ID keeps the id of the inflated layout's root and does not replace it with the stub's
      // id.
      stub.setInflatedId(View.NO_ID);
      View inflated = stub.inflate();
      if (inflated == null) {
        stub.setVisibility(View.GONE);
      }
    }
    if (playButton == null) {
      playButton = (ImageButton)findViewById(R.id.play);
    }
    if (playButton != null) {
      playButton.setOnClickListener(this);
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      pauseButton.setOnClickListener(this);
    }
    ImageButton prev = (ImageButton)findViewById(R.id.prev);
    if (prev != null) {
      prev.setOnClickListener(this);
    }
    ImageButton next = (ImageButton)findViewById(R.id.next);
    if (next != null) {
      next.setOnClickListener(this);
    }
    ImageButton shuffle = (ImageButton)findViewById(R.id.indicator_shuffle);
    if (shuffle != null) {
      shuffle.setOnClickListener(this);
    }
    ImageButton repeat = (ImageButton)findViewById(R.id.indicator_repeat);
    if (repeat != null) {
      repeat.setOnClickListener(this);
    }
    recyclerView = (RecyclerView)findViewById(R.id.recycler);
    // recyclerView is used later without null checks, so the layout must contain R.id.recycler.
    recyclerView.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);
    boolean trackInfoPending;
    if (savedInstanceState != null) {
      trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
      this.showingTrackInfo = trackInfoPending;
      this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
      this.trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
      // A saved trackInfoItem means a fetch was under way, so it counts as pending info and
      // affects the load age below.
      if (this.trackInfoItem != null) {
        trackInfoPending = true;
      }
      this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      this.statusText = savedInstanceState.getString("StatusText");
      if (this.statusText != null) {
        setTrackTitle(this.statusText);
      }
      this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    } else {
      trackInfoPending = false;
    }
    Intent i = getIntent();
    if (i != null && savedInstanceState == null) {
      // -1 means the intent asks for no auto-play. A recreated screen does not start it again.
      autoPlayTrack = i.getIntExtra("AutoPlayTrack", -1);
      i.getBooleanExtra("fromNotification", false);
    }
    pendingAutoPlay = false;
    // If the manager is not already loading, an expandable playlist is loaded from its saved file;
    // a non-expandable one is built from the resource arrays and shown at once. If it is loading,
    // for example after a rotation, only the flags are restored on a fresh launch and the spinner
    // restarts when an expansion is running; the result arrives through the receiver registered in
    // onStart.
    if (!Audioplayer_1593095999_8e1f069850_PlaylistManager.isLoading(this)) {
      this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1593095999_8e1f069850_track_types, R.array.Audioplayer_1593095999_8e1f069850_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;
        long maxAge;
        // The maximum age is one day (86400000 ms = 24 × 60 × 60 × 1000), or 0 while track info is
        // showing or pending.
        if (this.showingTrackInfo || trackInfoPending) {
          maxAge = 0;
        } else {
          maxAge = 86400000;
        }
        loadPlaylist(maxAge);
      } else {
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Audioplayer_1593095999_8e1f069850" + "/" + "playlist_49";
        Playlist.PlaylistExpander playlistExpander = expander.fromResources(this, R.array.Audioplayer_1593095999_8e1f069850_track_files, R.array.Audioplayer_1593095999_8e1f069850_track_titles, R.array.Audioplayer_1593095999_8e1f069850_track_descriptions, R.array.Audioplayer_1593095999_8e1f069850_track_types);
        playlistExpander.source = Playlist.PlaylistSource.AUTOMATIC;
        playlistExpander.shuffleMode = getShuffleMode();
        playlistExpander.repeatMode = getRepeatMode();
        playlistExpander.ownerClassName = this.getClass().getName();
        playlist = playlistExpander.build();
        this.refreshPlaylistAdapter();
      }
    } else {
      if (savedInstanceState == null) {
        boolean playlistLoading = Playlist.isExpandable(this, R.array.Audioplayer_1593095999_8e1f069850_track_types, R.array.Audioplayer_1593095999_8e1f069850_track_files);
        playlistExpandable = playlistLoading;
        needRefreshAction = playlistLoading;
      }
      boolean expanding = Audioplayer_1593095999_8e1f069850_PlaylistManager.isExpanding(this);
      if (expanding) {
        startRefreshAnimation();
      }
    }
    // Volume keys adjust the music stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
    AdManager.loadContentAd(this, adLayout);
    WindowManager windowMan = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
    Display display = windowMan.getDefaultDisplay();
    if (display != null) {
      displayRotation = display.getRotation();
    }
    // -1 tells applyToolbarTheme to derive the icon colours from the theme.
    applyToolbarTheme(-1);
  }
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch(id) {
      default: {
        dialog = super.onCreateDialog(id);
        break;
      }
      case 3: {
        ProgressDialog progressDialog = new ProgressDialog(this);
        dialog = progressDialog;
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public final void onCancel(DialogInterface dialogInterface) {
            // Nothing happens when no task is set, which is the case once showTrackInfo or a
            // result has already cleared it.
            if (trackInfoTask != null) {
              trackInfoTask.cancel(true);
              trackInfoTask = null;
              trackInfoItem = null;
              removeDialog(3);
            }
          }
        });
        break;
      }
      case 2: {
        LayoutInflater inflater = LayoutInflater.from(this);
        trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

        final android.support.v7.app.c.a_2 builder = new android.support.v7.app.c.a_2(this);
        dialog = builder
          .a(R.string.track_info_dialog_title)
          .a(trackInfoView)
          .a(new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
              showingTrackInfo = false;
            }
          })
          .a(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
              showingTrackInfo = false;
            }
          })
          .c();
        break;
      }
    }
    return dialog;
  }
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);
    if (shareIconEnabled) {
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
      refreshItem = menu.findItem(R.id.refresh);
      if (startProgressWhenReady) {
        startRefreshAnimation();
      }
    } else {
      refreshItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(inflater, menu, true);
  }
  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
    AdManager.loadContentAd(this, adLayout);
  }
  @Override
  public void onDestroy() {
    // Stops a running metadata fetch so its callback does not open dialogs on a destroyed screen.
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
    boolean handled = false;
    switch(item.getItemId()) {
      case R.id.refresh: {
        handled = true;
        // The list position is saved before the expansion, so it can be restored when the rebuilt
        // playlist arrives.
        saveListScroll();
        expandPlaylist();
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
        break;
      }
      case R.id.share: {
        handled = true;
        String nowPlayingText = "";
        // With a prepared service, its now-playing text is used unless it is the no_track
        // placeholder, followed by the current item's shareable URI. Otherwise the text comes from
        // the playlist's current item. The last fallback names the app.
        if (audioService != null && audioService.isPrepared()) {
          String title = audioService.getNowPlayingText();
          if (title != null) {
            if (title.length() > 0) {
              if (!title.equals(getString(R.string.no_track))) {
                nowPlayingText = getString(R.string.listening_to, title);
              }
            }
          }
          AudioItem currentTrackInfo = audioService.getCurrentItem();
          if ((currentTrackInfo != null) && currentTrackInfo.hasShareableUri()) {
            if (nowPlayingText.length() > 0) {
              nowPlayingText += " ";
            }
            nowPlayingText += currentTrackInfo.uri;
          }
        } else {
          if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            AudioItem audioItem = playlist.getCurrentItem();
            nowPlayingText = buildNowPlayingText(audioItem);
          }
        }
        if (nowPlayingText.length() == 0) {
          String appName = AppInfo.getAppName(this, shareAppId);
          nowPlayingText = getString(R.string.listening_to, appName);
        }
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.TEXT", nowPlayingText);
        startActivity(shareIntent);
        break;
      }
      case R.id.stop: {
        handled = true;
        if (audioService != null) {
          Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(i);
        }
        break;
      }
      case R.id.repeat_mode_single: {
        // Repeat items count as handled only when a playlist exists; otherwise they go on to the
        // superclass.
        boolean doSave = playlist != null;
        if (doSave) {
          setRepeatMode(RepeatMode.ONE_TRACK, null);
          handled = true;
        }
        break;
      }
      case R.id.repeat_mode_all: {
        boolean doSave = playlist != null;
        if (doSave) {
          setRepeatMode(RepeatMode.ALL_TRACKS, null);
          handled = true;
        }
        break;
      }
      case R.id.repeat_mode_off: {
        boolean doSave = playlist != null;
        if (doSave) {
          setRepeatMode(RepeatMode.OFF, null);
          handled = true;
        }
        break;
      }
      case R.id.shuffle_mode_on: {
        // Shuffle items set the mode but leave handled false, so the superclass also receives the
        // item.
        handled = false;
        setShuffleMode(ShuffleMode.SHUFFLE, null);
        break;
      }
      case R.id.shuffle_mode_off: {
        handled = false;
        setShuffleMode(ShuffleMode.SEQUENTIAL, null);
        break;
      }
      case R.id.goto_current_track: {
        handled = true;
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        break;
      }
      default: {
        handled = false;
        break;
      }
    }
    if (!handled) {
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }
  @Override
  public void onPause() {
    super.onPause();
    // Saves the list position whenever the screen leaves the foreground.
    saveListScroll();
    retainingInstance = false;
  }
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    switch(id) {
      default: {
        break;
      }
      case 2: {
        // Dialog 2: each of artist, album, year, stream data and description has a heading, a
        // divider and a text view, shown only when its text is non-empty and hidden (GONE)
        // otherwise. The title falls back to track_has_no_title.
        boolean showInfo = (showingTrackInfo) && (trackInfoView != null);
        if (showInfo) {
          TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
          if (titleText != null) {
            titleText.setText((trackInfoTitle != null) && (trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
          }
          View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
          View artistLine = trackInfoView.findViewById(R.id.artist_line);
          TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
          if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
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
          TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
          if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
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
          TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
          if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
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
          TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
          if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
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
          TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
          if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
            if (descriptionHeading != null) {
              descriptionHeading.setVisibility(View.VISIBLE);
            }
            if (descriptionLine != null) {
              descriptionLine.setVisibility(View.VISIBLE);
            }
            if (descriptionText != null) {
              descriptionText.setText(trackInfoDescription);
              descriptionText.setVisibility(View.VISIBLE);

              final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
              if (scrollView != null) {
                // Posted so the saved scroll offset is applied after the scroll view has laid out
                // its new text.
                Runnable r = new Runnable() {
                  @Override
                  public final void run() {
                    scrollView.scrollTo(0, trackInfoScrollY);
                  }
                };
                scrollView.post(r);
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
        break;
      }
      case 3: {
        // Dialog 3: starts the fetch for trackInfoItem. Live streams get a stream-info lookup
        // unless their URI equals lastBadHtml, in which case the dialog opens with empty stream
        // data. Bundled assets are read through an asset file descriptor, other items through
        // their URI, and each path ends by posting the switch from the progress dialog to dialog
        // 2.
        final AudioItem trackInfoItem = this.trackInfoItem;
        if (trackInfoItem != null) {
          boolean stream = trackInfoItem.type.isLiveStream();
          if (stream) {
            boolean phpScript = this.isNewHtml(trackInfoItem.uri);
            if (phpScript) {
              this.trackInfoItem = trackInfoItem;
              ResultListener<ShoutcastInfo> resultListener = new ResultListener<ShoutcastInfo>() {
                @Override
                public final void onResult(ShoutcastInfo info) {
                  showTrackInfo(trackInfoItem, info);
                }
              };
              StreamInfoTask streamInfoTask = new StreamInfoTask(resultListener);
              this.trackInfoTask = streamInfoTask;
              streamInfoTask.execute(new String[]{trackInfoItem.uri});
            } else {
              showTrackInfo(trackInfoItem, ShoutcastInfo.empty());
            }
          } else {
            this.trackInfoItem = trackInfoItem;
            ResultListener<TrackInformation> resultListener = new ResultListener<TrackInformation>() {
              @Override
              public final void onResult(TrackInformation info) {
                trackInfoTask = null;
                Audioplayer_1593095999_8e1f069850.this.trackInfoItem = null;
                // The result may arrive off the UI thread, so the dialog switch is posted to the
                // main handler.
                if (mainHandler != null) {
                  mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                      removeDialog(3);
                      trackInfoTitle = trackInfoItem.title;
                      trackInfoArtist = trackInfoItem.artist;
                      trackInfoAlbum = trackInfoItem.album;
                      trackInfoYear = "";
                      trackInfoShoutcast = "";
                      trackInfoDescription = trackInfoItem.description;
                      trackInfoScrollY = 0;
                      showingTrackInfo = true;
                      showDialog(2);
                    }
                  });
                }
              }
            };
            boolean seems = trackInfoItem.isAsset();
            if (seems) {
              AssetInfoTask assetInfoTask = new AssetInfoTask(resultListener);
              this.trackInfoTask = assetInfoTask;
              try {
                String fileName = trackInfoItem.uri;
                String folder = (playlist != null) ? playlist.audioFolder : null;
                // The playlist's audio folder is prefixed when present, e.g. folder "audio" and
                // URI "a.mp3" open "audio/a.mp3".
                if ((folder != null) && (!"".equals(folder))) {
                  fileName = folder + "/" + fileName;
                }
                AssetFileDescriptor fd = getAssets().openFd(fileName);
                assetInfoTask.execute(new AssetFileDescriptor[]{fd});
              } catch (IOException e) {
                e.printStackTrace();
                this.trackInfoTask = null;
                this.trackInfoItem = null;
                if (mainHandler != null) {
                  mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                      removeDialog(3);
                      trackInfoTitle = trackInfoItem.title;
                      trackInfoArtist = trackInfoItem.artist;
                      trackInfoAlbum = trackInfoItem.album;
                      trackInfoYear = "";
                      trackInfoShoutcast = "";
                      trackInfoDescription = trackInfoItem.description;
                      trackInfoScrollY = 0;
                      showingTrackInfo = true;
                      showDialog(2);
                    }
                  });
                }
              }
            } else {
              FileTrackInfoTask fileTrackInfoTask = new FileTrackInfoTask(resultListener);
              this.trackInfoTask = fileTrackInfoTask;
              fileTrackInfoTask.execute(new String[]{trackInfoItem.uri});
            }
          }
        } else {
          // With no item there is nothing to fetch, so the progress dialog is removed by a post
          // once this pass returns.
          if (mainHandler != null) {
            mainHandler.post(new Runnable() {
              @Override
              public final void run() {
                removeDialog(3);
              }
            });
          }
        }
        break;
      }
    }
  }
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
    if (shuffleItem != null) {
      SubMenu shuffleMenu = shuffleItem.getSubMenu();
      if (shuffleMenu != null) {
        ShuffleMode shuffleMode = getShuffleMode();
        int shuffleModeMenuId;
        if (shuffleMode == ShuffleMode.SEQUENTIAL) {
          shuffleModeMenuId = R.id.shuffle_mode_off;
        } else {
          shuffleModeMenuId = R.id.shuffle_mode_on;
        }
        MenuItem shuffleModeItem = shuffleMenu.findItem(shuffleModeMenuId);
        if (shuffleModeItem != null) {
          shuffleModeItem.setChecked(true);
        }
      }
    }
    MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
    if (repeatItem != null) {
      SubMenu repeatMenu = repeatItem.getSubMenu();
      if (repeatMenu != null) {
        RepeatMode repeatMode = getRepeatMode();
        int repeatModeMenuId = R.id.repeat_mode_off;
        switch(repeatMode) {
          default:
          case OFF: {
            repeatModeMenuId = R.id.repeat_mode_off;
            break;
          }
          case ONE_TRACK: {
            repeatModeMenuId = R.id.repeat_mode_single;
            break;
          }
          case ALL_TRACKS: {
            repeatModeMenuId = R.id.repeat_mode_all;
            break;
          }
        }
        MenuItem repeatModeItem = repeatMenu.findItem(repeatModeMenuId);
        if (repeatModeItem != null) {
          repeatModeItem.setChecked(true);
        }
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] strArr, int[] grantResults) {
    switch(requestCode) {
      default: {
        super.onRequestPermissionsResult(requestCode, strArr, grantResults);
        break;
      }
      case 3: {
        if (grantResults.length > 0) {
          if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.setRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
          }
        }
        break;
      }
      case 2: {
        if (grantResults.length > 0) {
          if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.setRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
          }
        }
        break;
      }
      case 1: {
        if (grantResults.length > 0) {
          if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.setRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
          }
        }
        break;
      }
    }
    // The pending request is cleared after every result, including codes handled by the
    // superclass.
    this.pendingPermissionType = -1;
    this.pendingTrackIndex = -1;
  }
  @Override
  protected void onRestart() {
    super.onRestart();
    if (playlistExpandable) {
      AdManager.onRestart();
      PlaylistStatus st = Audioplayer_1593095999_8e1f069850_PlaylistManager.readStatus(this);
      if (st == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else {
        if (st == PlaylistStatus.SAVED) {
          long l = 86400000;
          loadPlaylist(l);
        }
      }
    }
  }
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }
  @Override
  public void onResume() {
    super.onResume();
  }
  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    retainingInstance = true;
    return super.onRetainCustomNonConfigurationInstance();
  }
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (trackInfoItem != null) {
      outState.putParcelable("GettingTrackInfo", trackInfoItem);
    }
    outState.putString("LastBad7Html", lastBadHtml);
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
    outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    outState.putString("StatusText", statusText);
  }
  @Override
  public void onStart() {
    super.onStart();
    this.playerType = PodcastPreferences.getPlayerType(this);
    boolean needConnect = !this.serviceBound && !this.serviceBinding;
    if (needConnect) {
      serviceBinding = true;
      Intent startIntent = new Intent("com.ixlerel.dev6373.app802892.audio.action.START", null, this, AudioService.class);
      startIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
      bindService(startIntent, playerConnection, BIND_AUTO_CREATE);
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
        localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
      }
    }
    if (setRingtoneReceiver == null) {
      IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET");
      intentFilter.addAction("com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new SetRingtoneReceiver();
      if (setRingtoneReceiver != null) {
        localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
      }
    }
    if (playlistManagerReceiver == null) {
      IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_8e1f069850.PlaylistManager.broadcast.PLAYLIST_LOADED");
      intentFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_8e1f069850.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      intentFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_8e1f069850.PlaylistManager.broadcast.PLAYLIST_SAVED");
      intentFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_8e1f069850.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      intentFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_8e1f069850.PlaylistManager.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new PlaylistManagerReceiver();
      if (playlistManagerReceiver != null) {
        localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
      }
    }
    // Paints the seek bar right away, even before the connection completes.
    updateSeekBar();
  }
  @Override
  public void onStop() {
    super.onStop();
    if (playlistExpandable) {
      boolean doSave = !Audioplayer_1593095999_8e1f069850_PlaylistManager.isSaving(this);
      if (doSave) {
        savePlaylist();
      }
    }
    if (cacheSyncTask != null) {
      cacheSyncTask.cancel(true);
      cacheSyncTask = null;
    }
    if (serviceBound || serviceBinding) {
      unbindService(playerConnection);
      serviceBound = false;
      serviceBinding = false;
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
    stopRefreshAnimation();
  }
  @Override
  protected void onToolbarSwatchReady(int i, int iconColor) {
    if (i != -1) {
      toolbarColor = i;
      LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
      if (musicControls != null) {
        musicControls.setBackgroundColor(toolbarColor);
      }
    }
    applyToolbarTheme(iconColor);
  }
  @Override
  protected void onUserLeaveHint() {
  }
  @Override
  protected void setContentView() {
    setContentView(R.layout.audio_main);
  }
  private void applyToolbarTheme(int iconColor) {
    // Picks the accent colour from the icon colour given, or from the toolbar theme when it is -1.
    // The default colour is the theme's secondary colour derived from the accent, or the accent
    // itself when no theme attribute resolves. Transport buttons and time and title texts use the
    // accent; the shuffle and repeat indicators use the default colour.
    if (iconColor == -1) {
      int representativeTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
      if (representativeTheme != 0) {
        accentIconColor = ThemeUtils.getToolbarIconColor(ThemeUtils.resolveTheme(this, representativeTheme));
      }
    } else {
      accentIconColor = iconColor;
    }
    defaultIconColor = accentIconColor;
    int playerTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
    if (playerTheme != 0) {
      defaultIconColor = ThemeUtils.getSecondaryIconColor(ThemeUtils.resolveTheme(this, playerTheme), accentIconColor);
    }
    ImageView playBtn = (ImageView)findViewById(R.id.play);
    if (playBtn != null) {
      playBtn.setColorFilter(accentIconColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView pauseBtn = (ImageView)findViewById(R.id.pause);
    if (pauseBtn != null) {
      pauseBtn.setColorFilter(accentIconColor, PorterDuff.Mode.SRC_IN);
    }
    TextView trackTitle = (TextView)findViewById(R.id.track_title);
    if (trackTitle != null) {
      trackTitle.setTextColor(accentIconColor);
    }
    TextView currentTime = (TextView)findViewById(R.id.time_current);
    if (currentTime != null) {
      currentTime.setTextColor(accentIconColor);
    }
    ImageView prevBtn = (ImageView)findViewById(R.id.prev);
    if (prevBtn != null) {
      prevBtn.setColorFilter(accentIconColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView nextBtn = (ImageView)findViewById(R.id.next);
    if (nextBtn != null) {
      nextBtn.setColorFilter(accentIconColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView shuffleBtn = (ImageView)findViewById(R.id.indicator_shuffle);
    if (shuffleBtn != null) {
      shuffleBtn.setColorFilter(defaultIconColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView repeatBtn = (ImageView)findViewById(R.id.indicator_repeat);
    if (repeatBtn != null) {
      repeatBtn.setColorFilter(defaultIconColor, PorterDuff.Mode.SRC_IN);
    }
    TextView totalTime = (TextView)findViewById(R.id.time_total);
    if (totalTime != null) {
      totalTime.setTextColor(accentIconColor);
    }
  }
  private static String getAnalyticsEventName() {
    String eventName = "Audio".toLowerCase() + "_event";
    return eventName;
  }
  /**
   * Returns the readable name for a RingtoneManager type; any other value throws
   * IllegalArgumentException.
   */
  private String getRingtoneTypeName(int ringtoneType) {
    String ringtoneTypeName;
    switch(ringtoneType) {
      default: {
        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
      }
      case RingtoneManager.TYPE_NOTIFICATION: {
        ringtoneTypeName = getString(R.string.notification_sound);
        break;
      }
      case RingtoneManager.TYPE_RINGTONE: {
        ringtoneTypeName = getString(R.string.ringtone);
        break;
      }
      case RingtoneManager.TYPE_ALARM: {
        ringtoneTypeName = getString(R.string.alarm_sound);
        break;
      }
    }
    return ringtoneTypeName;
  }
  private static boolean isExternalStorageMounted() {
    // True only for MEDIA_MOUNTED; read-only or removed storage counts as not mounted.
    String externalStorageState = Environment.getExternalStorageState();
    boolean externalStorageMounted = Environment.MEDIA_MOUNTED.equals(externalStorageState);
    return externalStorageMounted;
  }
  private void startRefreshAnimation() {
    // When the refresh menu item does not exist yet, startProgressWhenReady is left true so
    // onCreateOptionsMenu starts the spinner later.
    boolean startWhenReady = true;
    boolean refreshItemValid = refreshItem != null;
    if (refreshItemValid) {
      android.support.v4.view.g.b(refreshItem);
      startWhenReady = false;
    }
    startProgressWhenReady = startWhenReady;
  }
  /**
   * Also clears the deferred request, so a later menu creation does not start a finished refresh.
   */
  private void stopRefreshAnimation() {
    if (refreshItem != null) {
      android.support.v4.view.g.a(refreshItem);
    }
    startProgressWhenReady = false;
  }
  /**
   * Looks up the seek bar again on each call. It is enabled only while the service plays this
   * playlist: then max and progress come from the service, the title is refreshed when missing or
   * still the placeholder, and once-a-second updates run while playing. Otherwise the bar, times,
   * title and buttons are reset to idle and blinking stops.
   */
  private void updateSeekBar() {
    seekBar = (SeekBar)findViewById(R.id.seekbar);
    if (seekBar != null) {
      boolean playing = false;
      if (audioService != null) {
        playing = isPlayingThisPlaylist();
      }
      if (playing) {
        seekBar.setEnabled(true);
        boolean prepared = audioService.isPrepared();
        if (prepared) {
          int duration = audioService.getDuration();
          seekBar.setMax(duration);
          // The service text is fetched only when there is no cached view or the title is still
          // empty or the placeholder, so the text from the last broadcast is not overwritten.
          if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
            String title = audioService.getNowPlayingText();
            setTrackTitle(title);
          }
          String currentFormattedTime;
          int currentTime = audioService.getCurrentPosition();
          if (currentTime != -1) {
            seekBar.setProgress(currentTime);
            currentFormattedTime = TimeFormatter.format(currentTime);
          } else {
            seekBar.setProgress(0);
            currentFormattedTime = "0:00";
          }
          setCurrentTimeText(currentFormattedTime);
          String totalFormattedTime;
          int totalTime = audioService.getDuration();
          if (totalTime != -1) {
            totalFormattedTime = TimeFormatter.format(totalTime);
          } else {
            totalFormattedTime = "0:00";
          }
          setTotalTimeText(totalFormattedTime);
          boolean playing2 = audioService.isPlaying();
          if (playing2) {
            seekBar.postDelayed(progressUpdater, 1000L);
          }
        } else {
          seekBar.setProgress(0);
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
          @Override
          public final void onStartTrackingTouch(SeekBar seekBar) {
          }
          @Override
          public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek, and only while this playlist is playing; the time text follows
            // the drag either way.
            if (fromUser) {
              if (audioService != null) {
                if (isPlayingThisPlaylist()) {
                  audioService.seekTo(progress);
                }
                setCurrentTimeText(TimeFormatter.format(progress));
              }
            }
          }
          @Override
          public final void onStopTrackingTouch(SeekBar seekBar) {
          }
        });
        boolean playing3 = audioService.isPlaying();
        updatePlayPauseButtons(playing3);
      } else {
        seekBar.setEnabled(false);
        seekBar.setProgress(0);
        updatePlayPauseButtons(false);
        setCurrentTimeText("0:00");
        setTotalTimeText("0:00");
        String noTrackTitle = getString(R.string.no_track);
        setTrackTitle(noTrackTitle);
        stopTitleBlink();
        // The rows are repainted so none keeps showing a playing state.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }
  private void savePlaylist() {
    // The playlist is published through setCurrentPlaylist before the SAVE intent goes out, so it
    // is in place when the manager handles the intent.
    Intent i = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_8e1f069850.PlaylistManager.action.SAVE", null, this, Audioplayer_1593095999_8e1f069850_PlaylistManager.class);
    i.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", "Audioplayer_1593095999_8e1f069850" + "_playlist.json");
    Audioplayer_1593095999_8e1f069850_PlaylistManager.setCurrentPlaylist(playlist);
    startService(i);
  }
  private void stopTitleBlink() {
    // Stopping the blink may leave the time view hidden, so it is made visible again.
    boolean ready = titleBlinker != null;
    if (ready) {
      ready = currentTimeView != null;
    }
    if (ready) {
      titleBlinker.stop();
      currentTimeView.setVisibility(View.VISIBLE);
    }
  }
  /**
   * Before API 23 there is no runtime check for writing settings, so it counts as granted.
   */
  private boolean canWriteSettings() {
    boolean canWriteSettings;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      canWriteSettings = Settings.System.canWrite(this);
    } else {
      canWriteSettings = true;
    }
    return canWriteSettings;
  }
  /**
   * Stores the pending request and shows a rationale dialog. Its positive button opens the system
   * write-settings page for this package with request code 50, and onActivityResult continues from
   * there; any other outcome forgets the request.
   */
  private void requestWriteSettingsPermission(int type, int trackIndex) {
    this.pendingPermissionType = type;
    this.pendingTrackIndex = trackIndex;
    String dialogTitle = getString(R.string.write_settings_permission_request);
    DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {
      @Override
      public final void onClick(DialogInterface dialogInterface, int i) {
        switch(i) {
          default: {
            pendingPermissionType = -1;
            pendingTrackIndex = -1;
            break;
          }
          case DialogInterface.BUTTON_NEGATIVE: {
            pendingPermissionType = -1;
            pendingTrackIndex = -1;
            break;
          }
          case DialogInterface.BUTTON_POSITIVE: {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:com.ixlerel.dev6373.app802892"));
            startActivityForResult(intent, 50);
            break;
          }
        }
      }
    };
    DialogInterface.OnCancelListener listener2 = new DialogInterface.OnCancelListener() {
      @Override
      public final void onCancel(DialogInterface dialogInterface) {
        pendingPermissionType = -1;
        pendingTrackIndex = -1;
      }
    };
    this.showPermissionRationale(dialogTitle, listener1, listener2);
  }
  private boolean hasTelephony() {
    TelephonyManager telephony = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
    boolean hasTelephony;
    hasTelephony = (telephony == null);
    if (!hasTelephony) {
      int phoneType = telephony.getPhoneType();
      hasTelephony = phoneType != TelephonyManager.PHONE_TYPE_NONE;
    }
    return hasTelephony;
  }
  public class SetRingtoneReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String command = intent.getAction();
      if (!"com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET".equals(command)) {
        "com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR".equals(command);
      }
    }
  }
  /**
   * Applies PlaylistManager results to the screen.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String command = intent.getAction();
      if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_8e1f069850.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(command)) {
        // Whether the service was following this screen's old playlist (or had none) is worked out
        // before the playlist is replaced, because the comparison needs the old list.
        boolean queueIsPlaylist = audioService != null;
        if (queueIsPlaylist) {
          Playlist serviceQueue = audioService.getPlaylist();
          queueIsPlaylist = (serviceQueue == null) || serviceQueue.isSameAs(playlist);
        }
        RepeatMode repeatMode = getRepeatMode();
        ShuffleMode shuffleMode = getShuffleMode();
        Playlist newPlaylist = Audioplayer_1593095999_8e1f069850_PlaylistManager.getCurrentPlaylist();
        if (newPlaylist != null) {
          // The new playlist takes the modes from preferences, is reconciled with the service,
          // shown and painted, then saved again. It replaces the service queue only when the
          // service was following the old list.
          playlist = newPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          syncServicePlaylist(playlist);
          refreshPlaylistAdapter();
          updateShuffleIndicator(getShuffleMode());
          updateRepeatIndicator(getRepeatMode());
          savePlaylist();
          if (queueIsPlaylist) {
            audioService.setPlaylist(playlist);
            audioService.resumePosition = 0;
          }
          updateSeekBar();
          // A paused service on this list restarts the blink that a fresh playlist view does not
          // show.
          if (audioService != null) {
            boolean playing = isPlayingThisPlaylist();
            if (playing) {
              AudioService.PlaybackState state = audioService.getPlaybackState();
              if (state == AudioService.PlaybackState.Paused) {
                if (titleBlinker != null) {
                  titleBlinker.start();
                }
              }
            }
          }
        }
      } else {
        if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_8e1f069850.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(command)) {
          // Nothing could be loaded, so the playlist is expanded from resources.
          expandPlaylist();
        } else {
          if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_8e1f069850.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(command)) {
            boolean queueIsPlaylist = audioService != null;
            if (queueIsPlaylist) {
              Playlist serviceQueue = audioService.getPlaylist();
              queueIsPlaylist = (serviceQueue == null) || serviceQueue.isSameAs(playlist);
            }
            RepeatMode repeatMode = getRepeatMode();
            ShuffleMode shuffleMode = getShuffleMode();
            Playlist newPlaylist = Audioplayer_1593095999_8e1f069850_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
              // Handled like a load but without saving here; the expand request already asked for
              // a save afterwards. The spinner stops in every case.
              playlist = newPlaylist;
              playlist.repeatMode = repeatMode;
              playlist.shuffleMode = shuffleMode;
              syncServicePlaylist(playlist);
              refreshPlaylistAdapter();
              updateShuffleIndicator(getShuffleMode());
              updateRepeatIndicator(getRepeatMode());
              if (queueIsPlaylist) {
                audioService.setPlaylist(playlist);
                audioService.resumePosition = 0;
              }
            }
            stopRefreshAnimation();
          } else {
            if (!"com.ixlerel.dev6373.app802892.Audioplayer_1593095999_8e1f069850.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(command)
                && "com.ixlerel.dev6373.app802892.Audioplayer_1593095999_8e1f069850.PlaylistManager.broadcast.ERROR".equals(command)) {
              String statusName = intent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS");
              if (statusName != null) {
                // PlaylistStatus.valueOf throws on an unknown name; only ERROR_EXPANDING has an
                // effect, stopping the spinner.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch(status) {
                  default: {
                    break;
                  }
                  case ERROR_EXPANDING: {
                    stopRefreshAnimation();
                    break;
                  }
                }
              }
            }
          }
        }
      }
    }
  }
  /**
   * ONE_TRACK switches to the repeat-one drawable; ALL_TRACKS and ONE_TRACK end tinted with the
   * accent colour, while OFF and any other value use the default colour on the plain repeat
   * drawable.
   */
  private void updateRepeatIndicator(RepeatMode repeatMode) {
    ImageView repeat = (ImageView)findViewById(R.id.indicator_repeat);
    if (repeat != null) {
      switch(repeatMode) {
        default: {
          repeat.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          int offIconColor = defaultIconColor;
          repeat.setColorFilter(offIconColor, PorterDuff.Mode.SRC_IN);
          break;
        }
        case ONE_TRACK: {
          repeat.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
          int singleIconColor = accentIconColor;
          repeat.setColorFilter(singleIconColor, PorterDuff.Mode.SRC_IN);
          break;
        }
        case ALL_TRACKS: {
          repeat.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          int allIconColor = ThemeUtils.getAttrColor(this, R.attr.colorPrimary);
          repeat.setColorFilter(allIconColor);
          int onIconColor = accentIconColor;
          repeat.setColorFilter(onIconColor, PorterDuff.Mode.SRC_IN);
          break;
        }
      }
    }
  }
  public class AudioCacheServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
  }
  // Brings the cache states of the playlist items in line with the files on disk and the player state
  final class CacheSyncTask extends AsyncTask {
    Audioplayer_1593095999_8e1f069850 host;
    @Override
    protected final void onCancelled() {
    }
    @Override
    protected final Object doInBackground(Object[] params) {
      boolean changed = false;
      if ((host.playlist != null) && (host.audioCacheService != null)) {
        boolean useCache = CacheSettings.isCacheEnabled();
        boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
        if (host.audioService != null) {
          boolean playlistIsPlaying = host.playlist.isSameAs(host.audioService.getPlaylist());
          // When the service is on another list, the empty item stands in for the playing item, so
          // no row counts as playing.
          AudioItem playingItem = playlistIsPlaying ? host.audioService.getCurrentItem() : AudioItem.empty();
          int itemCount = host.playlist.size();
          for (int i = 0; (i < itemCount) && !isCancelled(); i++) {
            AudioItem item = host.playlist.getItem(i);
            if (item != null) {
              String fromUri = item.uri;
              boolean isPlayingItem = item.isSameTrack(playingItem);
              // A row marked downloaded whose file is missing loses the flag. A row in the
              // DOWNLOADED state without the flag gets the flag back if the file exists, or drops
              // to NONE. With caching disabled, no file counts as existing, so every flag is
              // cleared.
              if (host.audioCacheService.hasItem(fromUri)) {
                CacheItem info = host.audioCacheService.getCacheItem(fromUri);
                if (info.downloaded) {
                  boolean fileExists = false;
                  if (useCache) {
                    fileExists = (host.audioCacheService != null) && (info.fileName != null) && (info.fileName.length() > 0) && (new File(host.audioCacheService.getCachedFilePath(info.fileName)).exists());
                  }
                  if (!fileExists) {
                    host.audioCacheService.setItemFlag(fromUri, false);
                    changed = true;
                  }
                } else {
                  if (info.state == CacheItem.CacheState.DOWNLOADED) {
                    boolean fileExists = false;
                    if (useCache) {
                      fileExists = (host.audioCacheService != null) && (info.fileName != null) && (info.fileName.length() > 0) && (new File(host.audioCacheService.getCachedFilePath(info.fileName)).exists());
                    }
                    if (fileExists) {
                      host.audioCacheService.setItemFlag(fromUri, true);
                    } else {
                      host.audioCacheService.setItemState(fromUri, CacheItem.CacheState.NONE);
                    }
                    changed = true;
                  }
                }
                CacheItem.CacheState state = info.state;
                // With auto-download on, QUEUED rows that are downloadable and not live streams
                // are requested. Otherwise, rows still marked PLAYING or STREAMING that are not
                // the service's current item become STOPPED.
                if (autoDownload && (state == CacheItem.CacheState.QUEUED)) {
                  boolean needsDownload = item.isDownloadable();
                  if (needsDownload) {
                    needsDownload = !item.type.isLiveStream();
                  }
                  if (needsDownload) {
                    host.audioCacheService.requestDownload(item.uri);
                  }
                } else {
                  if ((state == CacheItem.CacheState.PLAYING) || (state == CacheItem.CacheState.STREAMING)) {
                    boolean stopPlaying = !playlistIsPlaying;
                    if (!stopPlaying) {
                      stopPlaying = !isPlayingItem;
                    }
                    if (stopPlaying) {
                      host.audioCacheService.setItemState(fromUri, CacheItem.CacheState.STOPPED);
                      changed = true;
                    }
                  }
                }
              }
              // The service's current item then takes the live state: STREAMING or PLAYING while
              // playing, PAUSED while paused.
              if (playlistIsPlaying && isPlayingItem) {
                boolean playing = host.audioService.isPlaying();
                if (playing) {
                  if (host.audioService.isStreaming()) {
                    host.audioCacheService.setItemState(fromUri, CacheItem.CacheState.STREAMING);
                  } else {
                    host.audioCacheService.setItemState(fromUri, CacheItem.CacheState.PLAYING);
                  }
                  changed = true;
                } else {
                  boolean paused = host.audioService.isPaused();
                  if (paused) {
                    host.audioCacheService.setItemState(fromUri, CacheItem.CacheState.PAUSED);
                    changed = true;
                  }
                }
              }
            }
          }
        } else {
          // Without a player service only the file checks run.
          int itemCount = host.playlist.size();
          for (int i = 0; (i < itemCount) && !isCancelled(); i++) {
            AudioItem item = host.playlist.getItem(i);
            if (item != null) {
              String fromUri = item.uri;
              if (host.audioCacheService.hasItem(fromUri)) {
                CacheItem info = host.audioCacheService.getCacheItem(fromUri);
                if (info.downloaded) {
                  boolean fileExists = false;
                  if (useCache) {
                    fileExists = (host.audioCacheService != null) && (info.fileName != null) && (info.fileName.length() > 0) && (new File(host.audioCacheService.getCachedFilePath(info.fileName)).exists());
                  }
                  if (!fileExists) {
                    host.audioCacheService.setItemFlag(fromUri, false);
                    changed = true;
                  }
                } else {
                  if (info.state == CacheItem.CacheState.DOWNLOADED) {
                    boolean fileExists = false;
                    if (useCache) {
                      fileExists = (host.audioCacheService != null) && (info.fileName != null) && (info.fileName.length() > 0) && (new File(host.audioCacheService.getCachedFilePath(info.fileName)).exists());
                    }
                    if (fileExists) {
                      host.audioCacheService.setItemFlag(fromUri, true);
                    } else {
                      host.audioCacheService.setItemState(fromUri, CacheItem.CacheState.NONE);
                    }
                    changed = true;
                  }
                }
              }
            }
          }
        }
      } else {
        if (host.playlist != null) {
          AudioCacheService service = host.audioCacheService;
        }
      }
      Boolean r = Boolean.valueOf(changed);
      return r;
    }
    @Override
    protected final void onPostExecute(Object result) {
      Boolean changed = (Boolean)result;
      if (!isCancelled() && changed) {
        if (host.recyclerView != null) {
          RecyclerView.Adapter adapter = host.recyclerView.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
      }
    }
  }
  /**
   * Applies player broadcasts to the screen, ignoring all of them unless the service is playing
   * this playlist.
   */
  public class AudioServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String command = intent.getAction();
      boolean playing = isPlayingThisPlaylist();
      if (!playing) return;
      if ("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED".equals(command)) {
        String stateName = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.STATE");
        intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
        AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
        boolean stopBlinking;
        switch(state) {
          default: {
            break;
          }
          // Stopped resets the bar, time, buttons and blink, and empties the title unless it is
          // null or already the no_track placeholder.
          case Stopped: {
            if (seekBar == null) {
              seekBar = (SeekBar)findViewById(R.id.seekbar);
            }
            if (seekBar != null) {
              seekBar.setProgress(0);
            }
            setCurrentTimeText("0:00");
            updatePlayPauseButtons(false);
            stopTitleBlink();
            if (statusText == null) break;
            String noTrackTitle = getString(R.string.no_track);
            if (statusText.equals(noTrackTitle)) break;
            setTrackTitle("");
            break;
          }
          // Preparing shows the incoming title and the pause button, and resets the position
          // display.
          case Preparing: {
            if (audioService != null) {
              String title = audioService.getNowPlayingText();
              setTrackTitle(title);
            }
            stopBlinking = true;
            updatePlayPauseButtons(stopBlinking);
            stopTitleBlink();
            if (seekBar != null) {
              seekBar.setProgress(0);
            }
            setCurrentTimeText("0:00");
            break;
          }
          // Playing refreshes the whole seek bar, which also restarts the once-a-second updates.
          case Playing: {
            updateSeekBar();
            stopBlinking = true;
            updatePlayPauseButtons(stopBlinking);
            stopTitleBlink();
            break;
          }
          case Paused: {
            stopBlinking = false;
            updatePlayPauseButtons(stopBlinking);
            if (titleBlinker != null) {
              titleBlinker.start();
            }
            break;
          }
        }
        // Every state change repaints the rows so their playback markers follow.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else {
        if ("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED".equals(command)) {
          if (seekBar != null) {
            int position = intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.SEEK_POSITION", 0);
            seekBar.setProgress(position);
            String currentFormattedTime = TimeFormatter.format(position);
            setCurrentTimeText(currentFormattedTime);
          }
        } else {
          if ("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(command)) {
            String nowPlayingText = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.NOW_PLAYING_TEXT");
            // Empty text becomes the no_track placeholder. While the service is stopped and a real
            // title is showing, the new text is replaced by an empty title.
            if ((nowPlayingText != null) && (nowPlayingText.length() != 0)) {
              if (audioService != null) {
                AudioService.PlaybackState playbackState = audioService.getPlaybackState();
                if (playbackState == AudioService.PlaybackState.Stopped) {
                  String noTrackTitle = getString(R.string.no_track);
                  if ((statusText != null) && !statusText.equals(noTrackTitle)) {
                    nowPlayingText = "";
                  }
                }
              }
            } else {
              nowPlayingText = getString(R.string.no_track);
            }
            setTrackTitle(nowPlayingText);
          } else {
            if (!"com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED".equals(command)
                && "com.ixlerel.dev6373.app802892.broadcast.ERROR".equals(command)) {
              // A player error is shown in place of the track title when it carries a message.
              String errorMessage = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.ERROR_MESSAGE");
              if (errorMessage != null) {
                setTrackTitle(errorMessage);
              }
            }
          }
        }
      }
    }
  }
  static {
    // Runs once when the class loads, before any instance can call isParentReachable.
    Audioplayer_1593095999_8e1f069850.activityHelper = new AndromoActivity.ParentChecker();
  }
}
