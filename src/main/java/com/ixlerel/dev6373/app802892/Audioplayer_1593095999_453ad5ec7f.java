/*
 * Shows one playlist of audio tracks with play, pause, seek, previous/next, shuffle and repeat
 * controls, and leaves the playing itself to a bound AudioService. The playlist comes from the
 * PlaylistManager service: it is either loaded from a JSON file or built from four resource
 * arrays, and the result comes back as local broadcasts that replace the shared playlist field.
 * That field may be swapped for the service's own instance when both describe the same playlist,
 * so that the current index and playback state are shared. onStart binds the service and registers
 * three local receivers, and onStop undoes both and may save the playlist, so every UI refresh
 * depends on a binding made in onStart. Track details use managed dialogs: dialog 3 shows progress
 * while a background task reads metadata, and a weak-reference callback then fills the fields that
 * dialog 2 displays.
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
import java.lang.ref.WeakReference;

/**
 * Acting as the adapter's item-click and context-menu listener means row taps arrive in
 * onItemClick and long presses in onCreateItemContextMenu, both with the row position, which the
 * code treats as an index into the playlist.
 */
public class Audioplayer_1593095999_453ad5ec7f extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
    private static boolean sFirstRun = true;
    /**
     * Static, so every instance of this screen shares one checker; it is used only by
     * isParentReachable.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    /**
     * Codes 1 to 3 serve both as permission request codes and as the choice of sound kind;
     * setSoundWithPermission and onRequestPermissionsResult turn them into kinds 1, 2 and 4.
     */
    private final static int REQUEST_EXTERNAL_STORAGE_RINGTONE = 1;
    private final static int REQUEST_EXTERNAL_STORAGE_NOTIFICATION = 2;
    private final static int REQUEST_EXTERNAL_STORAGE_ALARM = 3;
    /**
     * Used only with startActivityForResult for the system write-settings screen, and read back in
     * onActivityResult.
     */
    private final static int REQUEST_CHANGE_SETTINGS_PERMISSION = 50;
    private int toolbarColor;
    /**
     * Holds the last text passed to setTrackTitle, even when the title view is missing; it is
     * saved in the bundle and compared with the no_track string to decide whether to overwrite the
     * title.
     */
    private String statusText;
    /**
     * Stays null until audioServiceConnection delivers the binder, and is cleared again in
     * onDestroy; nearly every control checks it before acting.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private boolean cacheBound;
    /**
     * Set only by cacheServiceConnection; while it is null the download, queue and delete actions
     * fall back to sending intents to AudioCacheService.
     */
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private CacheSyncTask cacheSyncTask;
    /**
     * Inflated when dialog 2 is first created, then read by onPrepareDialog to fill it and by
     * onSaveInstanceState to capture its scroll offset.
     */
    private View trackInfoView;
    /**
     * trackInfoScrollY and the trackInfo strings below make up the content of dialog 2; they are
     * written just before showDialog(2) and carried through the saved-state bundle.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * A non-null value means a metadata lookup is pending for this track. It is saved as a
     * Parcelable so that a recreated screen starts the lookup again.
     */
    AudioItem pendingTrackItem;
    /**
     * The running lookup; it is cancelled when the progress dialog is cancelled or the activity is
     * destroyed, and cleared by the callbacks once a result arrives.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Saved and restored under its bundle key. isNotLastBad compares stream URLs against it before
     * a stream lookup is started.
     */
    volatile String lastBadHtml;
    private boolean playlistExpandable;
    private boolean autoPlayPending;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    /**
     * Set when startRefreshing runs before the options menu exists, so that onCreateOptionsMenu
     * can start the indicator once the refresh item is available.
     */
    private boolean startProgressWhenReady;
    /**
     * Controls whether onCreateOptionsMenu keeps the refresh item; it is true only for playlists
     * that can be expanded.
     */
    private boolean needRefreshAction;
    /**
     * True while dialog 2 should show content. The dialog's button and cancel listeners clear it,
     * and onPrepareDialog leaves the dialog unfilled when it is false.
     */
    boolean showingTrackInfo;
    /**
     * Replaced whenever the playlist manager reports a load or expansion, and possibly by the
     * service's instance in onServiceConnected.
     */
    private Playlist playlist;
    private TrackInfoLoader trackInfoLoader;
    /**
     * These view fields are looked up lazily and nulled in onStop, so the setters call
     * findViewById again after a restart.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    int appNameId = -1;
    /**
     * permissionRequestCode and pendingSoundType use -1 for nothing pending. Despite its name,
     * pendingSoundType holds the playlist position of the chosen track, because setAsSound reads
     * it as a track index.
     */
    private int permissionRequestCode = -1;
    private int pendingSoundType = -1;
    /**
     * Overwritten in onStart from PodcastPreferences.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Starting values only; applyToolbarTheme replaces both from the toolbar theme or the swatch
     * colour.
     */
    private int themeColor = 0xDFFFFFFF;
    private int accentColor = 0xDFFFFFFF;
    /**
     * serviceBinding is set just before bindService, so onStart does not bind a second time while
     * a connection is still pending; onStop unbinds if either flag is set and clears both.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * The ringtone, notification and alarm entries are offered in the context menu only when their
     * flag is true, and onContextItemSelected checks the same flag again.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean showShareAction = true;
    private boolean blinkVisible = false;
    /**
     * Created on the thread that builds the activity, so Runnables posted to it from the metadata
     * callbacks run where dialogs may be touched.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * Comes from the launching intent's AutoPlayTrack extra on a fresh start; -1 means none, and
     * it is reset to -1 after it has been used once.
     */
    private int pendingAutoPlayTrack = -1;

    private ServiceConnection audioServiceConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service)
        {
            // The binder carries a reference to the service; if that reference is already empty,
            // audioService becomes null and the null checks below skip the playlist
            // reconciliation.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;

            // Refreshes the controls before the playlists are reconciled, so the seek bar and
            // title reflect whatever the service is already doing.
            refreshPlaybackUi();

            // Resumes the blinking time display when the screen reconnects to a paused track from
            // its own playlist.
            if (audioService != null && isPlayingCurrentPlaylist()
                    && audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
            {
                if (blinkController != null)
                    blinkController.start();
            }

            if (playlist != null && audioService != null)
            {
                Playlist servicePlaylist = audioService.getPlaylist();

                // If the service already holds this playlist with at least one track, the activity
                // adopts the service's instance, which keeps its current index and playback state;
                // an empty or missing service playlist is replaced by the activity's own.
                if (servicePlaylist != null && servicePlaylist.size() != 0)
                {
                    if (playlist.isSamePlaylist(servicePlaylist))
                    {
                        playlist = servicePlaylist;

                        // Resetting trackLength and the pending-resume flag makes the service
                        // treat the playlist handover as a fresh start rather than resuming an old
                        // position.
                        audioService.trackLength = 0;
                        audioService.setPendingResume(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

                        if (adapter != null)
                            adapter.setPlaylist(servicePlaylist);
                    }
                }
                else
                {
                    audioService.setPlaylist(playlist);
                    audioService.trackLength = 0;
                    audioService.setPendingResume(false);
                }

                // An explicit auto-play index takes precedence over the generic autoPlayPending
                // flag, which only ever starts track 0; both are consumed here so that a later
                // reconnect does not restart playback.
                if (pendingAutoPlayTrack >= 0)
                {
                    playTrack(pendingAutoPlayTrack);
                    pendingAutoPlayTrack = -1;
                    autoPlayPending = false;
                }
                else if (autoPlayPending)
                {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }

            // Indicators are redrawn from the saved preferences, because the adopted service
            // playlist may carry different modes.
            setShuffleIndicator(getShuffleMode());
            setRepeatIndicator(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            // Only the flag is cleared; audioService still refers to the old instance until the
            // next connection replaces it.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service)
        {
            // Gives the cache service two file names: one shared cache index and one for this
            // screen.
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;

            audioCacheService.setGlobalCacheFile("audio_cache.dat");
            audioCacheService.setActivityCacheFile("Audioplayer_1593095999_453ad5ec7f_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            cacheBound = false;
            // Dropping the loader means anything that still needs it must create it again after a
            // reconnect.
            trackInfoLoader = null;
        }
    };

    // Toggles the visibility of the current time while playback is paused
    private BlinkController blinkController = new BlinkController(new Runnable()
    {
        @Override
        public final void run()
        {
            // Each run flips the visibility of the current-time view, so a repeating schedule
            // makes the time blink; the view is looked up lazily and may still be null.
            if (currentTimeView != null)
            {
                // The view is shown when the flag is true and hidden when it is false, and the
                // flag is then inverted, so consecutive ticks alternate between visible and
                // hidden.
                if (blinkVisible)
                    currentTimeView.setVisibility(View.VISIBLE);
                else
                    currentTimeView.setVisibility(View.INVISIBLE);
                // Invert the variable
                blinkVisible = !blinkVisible;
            }
        }
    });

    private Runnable progressRunnable = new Runnable()
    {
        @Override
        public final void run()
        {
            // Updates the seek bar and time label once per tick and schedules the next tick one
            // second later only while the service reports it is playing, so pausing ends the loop
            // on its own.
            if (audioService != null)
            {
                if (seekBar != null)
                {
                    final int currentPosition = audioService.getCurrentPosition();

                    // A position of -1 means the service has none; the bar is still given -1,
                    // which ProgressBar clamps to 0, and the label shows 0:00.
                    if (currentPosition != -1)
                    {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
                    }
                    else
                    {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime("0:00");
                    }

                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressRunnable, 1000);
                }
            }
        }
    };

    /**
     * Builds share text of the form title (album, artist, year) plus any shareable URL. Parts that
     * are empty are left out and the commas adapt: with album "", artist "Band" and year "1999",
     * the title "Song" gives "Song (Band, 1999)".
     */
    private String buildNowPlayingText(AudioItem item)
    {
        String text = "";

        if (item != null)
        {
            if (item.title != null && item.title.length() > 0)
            {
                String trackAlbum = item.album;
                String trackArtist = item.artist;
                String trackYear = item.year;
                boolean hasAlbum = trackAlbum != null && trackAlbum.length() > 0;
                boolean hasArtist = trackArtist != null && trackArtist.length() > 0;
                boolean hasYear = trackYear != null && trackYear.length() > 0;

                text = item.title;

                // The parentheses appear only when at least one of album, artist or year is
                // non-empty; with none of them the text is just the title.
                if (hasAlbum || hasArtist || hasYear)
                {
                    text += " (";

                    // With album "A", no artist and year "2001", this branch gives "Song (A,
                    // 2001)"; the artist comes before the year whenever both are present.
                    if (hasAlbum)
                    {
                        text += trackAlbum;

                        if (hasArtist)
                            text += ", " + trackArtist;

                        if (hasYear)
                            text += ", " + trackYear;
                    }
                    else
                    {
                        if (hasArtist)
                        {
                            text += trackArtist;

                            if (hasYear)
                                text += ", " + trackYear;
                        }
                        else
                        {
                            if (hasYear)
                                text += trackYear;
                        }
                    }

                    text += ")";
                }

                // The URL is appended after a space only when the item says it is shareable, for
                // example "Song (A) " followed by the URL.
                if (item.hasShareableUrl())
                {
                    if (text.length() > 0)
                        text += " ";

                    text += item.url;
                }
            }
            else
            {
                // An item with no title falls back to its URL alone, and with no URL either the
                // text stays empty before formatting.
                if (item.url != null && item.url.length() > 0)
                    text = item.url;
            }
        }

        // The assembled text is formatted into the listening_to string resource rather than
        // returned bare.
        return getString(R.string.listening_to, text);
    }

    /**
     * Remembers the request and the track position, then makes sure WRITE_EXTERNAL_STORAGE is
     * granted. When it is missing, either a rationale dialog or the system prompt appears and the
     * answer arrives in onRequestPermissionsResult; when it is already granted, the sound is set
     * at once.
     */
    private void setSoundWithPermission(int requestCode, int soundType)
    {
        permissionRequestCode = requestCode;
        pendingSoundType = soundType;

        // ContextCompat reports the permission as granted on older platforms, so those devices
        // always take the direct branch.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                // A yes in the rationale dialog asks for the permission with the stored code. A
                // no, any other button, or cancelling clears the stored request so that a later
                // result cannot act on it.
                showConfirmDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                switch (which)
                                {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        permissionRequestCode = -1;
                                        pendingSoundType = -1;
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The request code is read from the field at click time;
                                        // it is the code stored above unless another request
                                        // changed it in between.
                                        ActivityCompat.requestPermissions(Audioplayer_1593095999_453ad5ec7f.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                        break;
                                    default:
                                        permissionRequestCode = -1;
                                        pendingSoundType = -1;
                                        break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialogInterface)
                            {
                                permissionRequestCode = -1;
                                pendingSoundType = -1;
                            }
                        });
            }
            else
            {
                ActivityCompat.requestPermissions(this,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        }
        else
        {
            // Maps request codes to RingtoneManager kinds: code 1 gives TYPE_RINGTONE (1), code 2
            // gives TYPE_NOTIFICATION (2) and code 3 gives TYPE_ALARM (4). Any other code sets
            // nothing.
            switch (requestCode)
            {
                case REQUEST_EXTERNAL_STORAGE_RINGTONE:
                    setAsSound(pendingSoundType, 1);
                    break;
                case REQUEST_EXTERNAL_STORAGE_NOTIFICATION:
                    setAsSound(pendingSoundType, 2);
                    break;
                case REQUEST_EXTERNAL_STORAGE_ALARM:
                    setAsSound(pendingSoundType, 4);
                    break;
            }

            // The pending request is cleared once it has been handled, so a stray later callback
            // cannot set a sound again.
            permissionRequestCode = -1;
            pendingSoundType = -1;
        }
    }

    /**
     * Asks the PlaylistManager service to read the saved playlist JSON file, passing the largest
     * acceptable age in milliseconds. The answer comes back as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast to PlaylistManagerReceiver, and NOT_LOADED leads to an
     * expansion from resources.
     */
    private void loadPlaylist(long maxPlaylistAgeMillis)
    {
        Intent loadIntent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_453ad5ec7f.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1593095999_453ad5ec7f_PlaylistManager.class);

        loadIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME",
                "Audioplayer_1593095999_453ad5ec7f_playlist.json");

        loadIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxPlaylistAgeMillis);

        startService(loadIntent);
    }

    /**
     * Builds the content of dialog 2 for a stream from the fetched info, or from the item alone
     * when info is null or the empty marker. The task and pending fields are cleared at once,
     * while the dialog work is posted to the handler so that it runs on the handler's thread.
     */
    private void showTrackInfo(final AudioItem currentTrack, final ShoutcastInfo info)
    {
        this.trackInfoTask = null;
        this.pendingTrackItem = null;

        if (handler != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Removes the progress dialog instead of dismissing it, so that the next
                    // showDialog(3) creates a new one and runs its cancel wiring again.
                    removeDialog(3);

                    String trackInfo;

                    if (info != null && info != ShoutcastInfo.empty())
                    {
                        final String lineSeparator = System.getProperty("line.separator");

                        // A non-empty stream title is added below the item title after two line
                        // separators, for example "Radio" then a blank line then "Current song".
                        trackInfoTitle = info.getStreamTitle().length() > 0
                                ? currentTrack.title
                                + lineSeparator
                                + lineSeparator
                                + info.getStreamTitle()
                                : currentTrack.title;

                        // A non-zero status selects the online label; then come listener counts,
                        // the peak and maximum listeners and the bitrate, one per line.
                        trackInfo = getString(info.status != 0
                                        ? R.string.metadata_status_online
                                        : R.string.metadata_status_offline) + lineSeparator
                                + getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + lineSeparator
                                + getString(R.string.metadata_peak_listeners, info.peakListeners) + lineSeparator
                                + getString(R.string.metadata_max_listeners, info.maxListeners) + lineSeparator
                                + getString(R.string.metadata_bitrate, info.bitrate);
                    }
                    else
                    {
                        trackInfoTitle = currentTrack.title;
                        trackInfo = "";
                    }

                    trackInfoShoutcast = trackInfo;

                    // Streams have no artist, album or year here, so those sections are hidden
                    // when onPrepareDialog runs.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";

                    trackInfoDescription = currentTrack.description;
                    // The scroll offset is reset so that a new dialog opens at the top instead of
                    // at the position saved for an earlier track.
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(2);

                    isNotLastBad(currentTrack.url);
                }
            });
        }
    }

    private void setShuffleIndicator(Playlist.ShuffleMode shuffleMode)
    {
        // SEQUENTIAL and unknown modes show the shuffle icon tinted with the muted accent colour.
        // SHUFFLE keeps the current drawable and tints it with the stronger theme colour.
        final ImageButton imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);

        if (imageButton != null)
        {
            switch (shuffleMode)
            {
                case SEQUENTIAL:
                    imageButton.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    imageButton.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    imageButton.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Applies a shuffle mode to the activity's playlist and to the service's playlist, redraws the
     * indicator, saves the mode and may show a toast. The activity's list is shuffled first; the
     * service's list is shuffled only when hasSameOrder says it is not already in the activity's
     * order, so one instance shared by both is not shuffled twice.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, final String toastMessage)
    {
        if (playlist != null)
        {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE)
                playlist.shuffle();
        }

        Playlist servicePlaylist = null;

        if (audioService != null)
            servicePlaylist = audioService.getPlaylist();

        if (servicePlaylist != null)
        {
            servicePlaylist.shuffleMode = shuffleMode;

            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE)
            {
                boolean samePlaylist = playlist != null && servicePlaylist.hasSameOrder(playlist);

                if (! samePlaylist)
                    servicePlaylist.shuffle();
            }
        }

        setShuffleIndicator(shuffleMode);

        // Saved under PLAYLIST_MODE with commit, which writes synchronously; getShuffleMode reads
        // this preference before it looks at the playlist, so the saved value wins on the next
        // read.
        SharedPreferences sp = getPrefs();

        if (sp != null)
        {
            SharedPreferences.Editor editor = sp.edit();

            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        // The menu paths pass null, so only the indicator button shows a toast.
        if (toastMessage != null && toastMessage.length() > 0)
            showToast(toastMessage);
    }

    private void setRepeatIndicator(Playlist.RepeatMode repeatMode)
    {
        // OFF and unknown modes show the plain repeat icon in the accent colour, ONE_TRACK shows
        // the repeat-one icon and ALL_TRACKS the plain icon, both in the theme colour, so the icon
        // tells one-track repeat from all-track repeat.
        final ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);

        if (imageView != null)
        {
            switch (repeatMode)
            {
                case OFF:
                    imageView.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    imageView.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    imageView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    imageView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    imageView.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Unlike shuffle, the service receives the mode through setRepeatMode rather than by changing
     * its playlist; the activity's playlist, the indicator and the REPEAT_MODE preference are then
     * updated the same way.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, final String toastMessage)
    {
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);

        if (playlist != null)
            playlist.repeatMode = repeatMode;

        setRepeatIndicator(repeatMode);

        SharedPreferences sp = getPrefs();

        if (sp != null)
        {
            SharedPreferences.Editor editor = sp.edit();

            if (editor != null)
            {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0)
            showToast(toastMessage);
    }

    /**
     * One listener is registered for the dialog's buttons; the callers tell the buttons apart by
     * the which argument. Cancelling goes only to the separate cancel listener.
     */
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener onYesNoClickListener,
                                   DialogInterface.OnCancelListener onCancelListener)
    {
        new AlertDialog.Builder(this)
                .b(message)
                .a(onYesNoClickListener)
                .b(onYesNoClickListener)
                .setOnCancelListener(onCancelListener)
                .create()
                .show();
    }

    private void updatePlayButtons(boolean playing)
    {
        // Pause is shown only when the service is playing and its playlist is this screen's. If
        // the service is playing another screen's playlist, this screen still shows play.
        final boolean playingCurrentPlaylist = playing && isPlayingCurrentPlaylist();

        // Buttons are fetched lazily because the controls come from a ViewStub and onStop does not
        // clear these two fields.
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);

        if (playButton != null)
        {
            if (playingCurrentPlaylist)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);

        if (pauseButton != null)
        {
            if (playingCurrentPlaylist)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false when the cache service is not bound or the name is null or empty; otherwise it
     * asks the service for the full path and checks that the file exists.
     */
    private boolean isCachedOnDisk(String cacheFilename)
    {
        boolean cachedFileExists = false;

        if (audioCacheService != null)
        {
            if (cacheFilename != null && cacheFilename.length() > 0)
            {
                String cacheFilePath = audioCacheService.getCachedFilePath(cacheFilename);
                File file = new File(cacheFilePath);
                cachedFileExists = file.exists();
            }
        }

        return cachedFileExists;
    }

    /**
     * A null URL yields false; any other URL yields true unless it equals lastBadHtml. While
     * lastBadHtml is null, every non-null URL yields true.
     */
    private boolean isNotLastBad(String htmlString)
    {
        if (htmlString != null)
            return ! htmlString.equals(lastBadHtml);
        return false;
    }

    /**
     * On platforms that limit writes to system settings, the user is asked to open the system
     * screen for this package. Its result arrives in onActivityResult with code 50, which
     * re-enters setSoundWithPermission with the stored values.
     */
    private void setSettingsWithPermission(int requestCode, int soundType)
    {
        permissionRequestCode = requestCode;
        pendingSoundType = soundType;

        showConfirmDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_NEGATIVE:
                                permissionRequestCode = -1;
                                pendingSoundType = -1;
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                            {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev6373.app802892"));
                                startActivityForResult(intent, REQUEST_CHANGE_SETTINGS_PERMISSION);
                                break;
                            }
                            default:
                                permissionRequestCode = -1;
                                pendingSoundType = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialogInterface)
                    {
                        permissionRequestCode = -1;
                        pendingSoundType = -1;
                    }
                });
    }

    /**
     * Brings a newly loaded playlist together with what the service holds and then hands it to the
     * service. The current track is carried over where it can be found; if the service's playlist
     * is a different playlist altogether, the method returns without touching the service.
     */
    private void mergeLoadedPlaylist(Playlist playlist)
    {
        if (audioService != null && playlist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null)
            {
                Playlist.ensureInitialized();
                // Callers assign the loaded list to this.playlist before calling, so this compares
                // the service's list with that new list.
                boolean samePlaylist = servicePlaylist.matches((Object) this.playlist);

                if (! samePlaylist)
                {
                    if (! servicePlaylist.isSamePlaylist(playlist))
                        return;

                    // The service's own index is trusted only when the item at that index is the
                    // item the service is playing; otherwise the playing item is looked up in the
                    // loaded list.
                    int currentIndex = servicePlaylist.getCurrentIndex();

                    if (currentIndex == -1
                            || ! AudioItem.areSameTrack(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem()))
                    {
                        AudioItem item = audioService.getCurrentItem();

                        if (item != null)
                        {
                            // Lookup by item first, then by URL, for example when the loaded list
                            // has moved the playing track from position 3 to 5; either lookup then
                            // yields 5.
                            currentIndex = playlist.indexOf(item);

                            if (currentIndex == -1)
                                currentIndex = playlist.indexOfUrl(item.url);
                        }
                        else
                            currentIndex = -1;
                    }

                    // An index of -1, or one outside the loaded list, leaves that list's own
                    // current index as it is.
                    if (playlist.isValidIndex(currentIndex))
                        playlist.setCurrentIndex(currentIndex);
                }

                // Copies the service's playback state, so the loaded list records whether its
                // track is playing, paused or stopped.
                playlist.playbackState = audioService.getPlaybackState();
            }

            // The service always ends up with the loaded list here, and trackLength is zeroed as
            // in the other handovers.
            audioService.setPlaylist(playlist);
            audioService.trackLength = 0;
        }
    }

    /**
     * A single Toast is kept and its text replaced, so quick messages update one toast on screen
     * instead of queueing several; null or empty messages are ignored.
     */
    private void showToast(String toastMessage)
    {
        if (toastMessage != null && toastMessage.length() > 0)
        {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

            if (toast != null)
            {
                toast.setText(toastMessage);
                toast.show();
            }
        }
    }

    /**
     * A titleColor of -1 means no colour is supplied; the primary text colour of the toolbar_theme
     * attribute is used instead. If that attribute resolves to 0 as well, themeColor keeps its
     * previous value.
     */
    private void applyToolbarTheme(int titleColor)
    {
        if (titleColor == -1)
        {
            int themeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);

            if (themeResId != 0)
            {
                titleColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.obtainTheme(this, themeResId));
                themeColor = titleColor;
            }
        }
        else
            themeColor = titleColor;

        // The accent starts equal to the theme colour and is replaced by the toolbar theme's
        // secondary text colour when that theme exists; the accent tints the shuffle and repeat
        // indicators, the theme colour everything else.
        accentColor = themeColor;

        int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);

        if (toolbarTheme != 0)
            accentColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.obtainTheme(this, toolbarTheme), themeColor);

        // Play button
        final ImageView playButtonImage = (ImageView) findViewById(R.id.play);
        if (playButtonImage != null)
            playButtonImage.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);

        // Pause button
        final ImageView pauseButtonImage = (ImageView) findViewById(R.id.pause);
        if (pauseButtonImage != null)
            pauseButtonImage.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);

        final TextView titleTextView = (TextView) findViewById(R.id.track_title);
        if (titleTextView != null)
            titleTextView.setTextColor(themeColor);

        final TextView currentTimeText = (TextView) findViewById(R.id.time_current);
        if (currentTimeText != null)
            currentTimeText.setTextColor(themeColor);

        final ImageView prevButton = (ImageView) findViewById(R.id.prev);
        if (prevButton != null)
            prevButton.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);

        final ImageView nextButton = (ImageView) findViewById(R.id.next);
        if (nextButton != null)
            nextButton.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);

        final ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null)
            shuffleIndicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

        final ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null)
            repeatIndicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

        final TextView totalTimeText = (TextView) findViewById(R.id.time_total);
        if (totalTimeText != null)
            totalTimeText.setTextColor(themeColor);
    }

    /**
     * Checks, in order, mounted external storage, a playlist, a valid position, a non-stream item
     * and, for ringtones only, a phone-capable device, and shows a long toast at the first
     * failure. On success it hands the item, the playlist folder and the kind to
     * SetRingtoneService.
     */
    private void setAsSound(int trackIndex, int soundKind)
    {
        if (isExternalStorageMounted())
        {
            if (playlist != null)
            {
                AudioItem item = null;

                if (playlist.isValidIndex(trackIndex))
                    item = playlist.getItem(trackIndex);

                if (item != null)
                {
                    // Live streams cannot become a sound; the toast names the kind through
                    // getSoundTypeName, which throws for any kind other than 1, 2 or 4.
                    if (item.type.isStream())
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundKind)), Toast.LENGTH_LONG).show();
                    else if (! isPhoneAvailable() && soundKind == 1)
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    else
                    {
                        Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);

                        ringtoneIntent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_ITEM", item);
                        ringtoneIntent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        ringtoneIntent.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_TYPE", soundKind);

                        // The outcome arrives later as a RINGTONE_SET or ERROR broadcast to
                        // SetRingtoneReceiver.
                        startService(ringtoneIntent);
                    }
                }
                else
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
            else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundKind)), Toast.LENGTH_LONG).show();
    }

    private void setCurrentTotalTime(String totalTime)
    {
        if (totalTimeView == null)
            totalTimeView = (TextView) findViewById(R.id.time_total);

        if (totalTimeView != null)
            totalTimeView.setText(totalTime);
    }

    /**
     * Marks the position as current, takes the item from the adapter rather than from the
     * playlist, gives the playlist to the service and sends it a play request for that position.
     * Nothing happens when the adapter has no item there or the service is not yet bound.
     */
    private void playTrack(int trackIndex)
    {
        if (playlist != null)
            playlist.setCurrentIndex(trackIndex);

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem audioItem = adapter != null ? (AudioItem) adapter.getItem(trackIndex) : null;

        if (audioItem != null && audioService != null)
        {
            // The service receives the activity's playlist object on every play, so later changes
            // to that object are shared by both.
            audioService.setPlaylist(playlist);
            audioService.trackLength = 0;
            audioService.setPendingResume(false);

            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", trackIndex);

            startService(playIntent);

            // Dropping the cached title view forces setTrackTitle to look it up again.
            titleView = null;

            // When the connection was lost, it is rebound with the play intent and the method
            // returns, because onServiceConnected refreshes the UI once the binding is restored.
            if (! serviceBound)
            {
                serviceBinding = true;
                bindService(playIntent, audioServiceConnection, BIND_AUTO_CREATE);
                return;
            }

            refreshPlaybackUi();
        }
    }

    private void setCurrentTime(String currentTime)
    {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);

        if (currentTimeView != null)
            currentTimeView.setText(currentTime);
    }

    private static String getEventName()
    {
        // Always returns "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    private String getSoundTypeName(int soundKind)
    {
        int soundTypeId = 0;

        // The cases use the RingtoneManager constants 1, 2 and 4, which match the kinds setAsSound
        // receives; any other value throws IllegalArgumentException.
        switch (soundKind)
        {
            case RingtoneManager.TYPE_RINGTONE:
                soundTypeId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                soundTypeId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                soundTypeId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundKind);
        }

        return getString(soundTypeId);
    }

    /**
     * The text is stored before the view lookup, so it reaches the saved bundle even while the
     * title view does not exist.
     */
    private void setTrackTitle(String trackTitle)
    {
        statusText = trackTitle;

        if (titleView == null)
            titleView = (TextView) findViewById(R.id.track_title);

        if (titleView != null)
            titleView.setText(trackTitle);
    }

    /**
     * Starts a rebuild of the playlist from the four resource arrays in the PlaylistManager
     * service. A configured but empty playlist is stored in the manager first, carrying the path,
     * source, modes and class name, and the intent then names the arrays and asks for the result
     * to be saved to the JSON file.
     */
    private void startPlaylistExpand()
    {
        Intent expandIntent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_453ad5ec7f.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1593095999_453ad5ec7f_PlaylistManager.class);
        Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);

        playlistExpander.path = "Audioplayer_1593095999_453ad5ec7f/playlist_52";
        playlistExpander.source = Playlist.PlaylistSource.AUTOMATIC;
        playlistExpander.shuffleMode = getShuffleMode();
        playlistExpander.repeatMode = getRepeatMode();
        playlistExpander.className = getClass().getName();

        Audioplayer_1593095999_453ad5ec7f_PlaylistManager.setPlaylist(playlistExpander.build());

        expandIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1593095999_453ad5ec7f_track_files);
        expandIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1593095999_453ad5ec7f_track_titles);
        expandIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1593095999_453ad5ec7f_track_descriptions);
        expandIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1593095999_453ad5ec7f_track_types);
        expandIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME",
                "Audioplayer_1593095999_453ad5ec7f_playlist.json");
        expandIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);

        startService(expandIntent);

        // The refresh indicator runs until a PLAYLIST_EXPANDED broadcast or an ERROR_EXPANDING
        // status stops it.
        startRefreshing();
    }

    /**
     * Shows the current playlist, by creating the adapter once and afterwards swapping its
     * playlist, restores the scroll position and then applies any pending auto-play. Auto-play
     * does not interrupt playback: it starts only when the service is stopped, or paused on a
     * different playlist.
     */
    private void refreshPlaylistView()
    {
        if (recyclerView == null)
            return;

        if (recyclerView.getAdapter() == null)
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this,
                    playlist, R.layout.audio_list_row_audioplayer_1593095999_453ad5ec7f));
        else
        {
            final PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (playlistAdapter != null)
                playlistAdapter.setPlaylist(playlist);
        }

        restoreListIndex();

        if (playlist != null && audioService != null)
        {
            if (pendingAutoPlayTrack >= 0)
            {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                // Example: with the service paused on this very playlist, the requested track is
                // not started, and the index is still discarded, so it cannot fire later.
                if (audioService.isStopped()
                        || audioService.isPaused() && ! samePlaylist)
                {
                    playTrack(pendingAutoPlayTrack);
                }

                pendingAutoPlayTrack = -1;
            }
            else
            {
                // Without an explicit track, autoPlayPending asks for track 0 under the same
                // stopped-or-paused-elsewhere rule.
                if (! autoPlayPending)
                    return;

                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                if (audioService.isStopped()
                        || audioService.isPaused() && ! samePlaylist)
                {
                    playTrack(0);
                }
            }

            autoPlayPending = false;
        }
    }

    /**
     * A named preferences file for the shuffle and repeat modes, separate from the per-activity
     * preferences used for the list position.
     */
    private SharedPreferences getPrefs()
    {
        return getSharedPreferences("com.ixlerel.dev6373.app802892.AudioActivity", MODE_PRIVATE);
    }

    /**
     * The saved preference comes first. Because readSavedRepeatMode uses OFF as its default, it
     * returns null only when no preferences object exists, so the fallbacks to the playlist, then
     * the service, then OFF apply only in that case.
     */
    protected Playlist.RepeatMode getRepeatMode()
    {
        Playlist.RepeatMode repeatMode;
        repeatMode = readSavedRepeatMode();

        if (repeatMode == null)
        {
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
     * Same order as getRepeatMode: the saved preference, which defaults to SEQUENTIAL, then the
     * playlist's mode, the service's mode and finally SEQUENTIAL.
     */
    protected Playlist.ShuffleMode getShuffleMode()
    {
        Playlist.ShuffleMode shuffleMode;
        shuffleMode = readSavedShuffleMode();

        if (shuffleMode == null)
        {
            if (playlist != null)
                shuffleMode = playlist.shuffleMode;
            else if (audioService != null)
                shuffleMode = audioService.getShuffleMode();
            else
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        }

        return shuffleMode;
    }

    protected Playlist.RepeatMode readSavedRepeatMode()
    {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences sp = getPrefs();
        // valueOf throws IllegalArgumentException if the stored string is not the name of a
        // RepeatMode constant.
        if (sp != null)
            repeatMode = Playlist.RepeatMode.valueOf(
                    sp.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        return repeatMode;
    }

    protected Playlist.ShuffleMode readSavedShuffleMode()
    {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences sp = getPrefs();
        // valueOf throws IllegalArgumentException if the stored string is not the name of a
        // ShuffleMode constant.
        if (sp != null)
            shuffleMode = Playlist.ShuffleMode.valueOf(
                    sp.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        return shuffleMode;
    }

    private void restoreListIndex()
    {
        // Per-activity preferences written by saveListState; the list starts at the top when
        // nothing is saved.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null)
        {
            int listIndex = prefs.getInt("listIndex", 0);

            if (layoutManager != null)
                layoutManager.scrollToPosition(listIndex);
        }
    }

    private void saveListState()
    {
        if (layoutManager != null)
        {
            // Saves the first fully visible row; RecyclerView.NO_POSITION, returned when no row is
            // fully visible, becomes 0.
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();

            if (listIndex == RecyclerView.NO_POSITION)
                listIndex = 0;

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);

            if (prefs != null)
            {
                SharedPreferences.Editor editor = prefs.edit();

                if (editor != null)
                {
                    editor.putInt("listIndex", listIndex);

                    // Besides the scroll position, it saves the playback state name and the
                    // current index. name() requires the playlist's playbackState to be non-null.
                    if (playlist != null)
                    {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }
    }

    private boolean isPlayingCurrentPlaylist()
    {
        // True only when both the service and the playlist exist and the service's playlist is the
        // same playlist, which is the test the controls use to decide whether they act on the
        // service.
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    private boolean canWriteSettings()
    {
        boolean canWrite = true;

        // Before Android M, writing system settings needs no runtime approval, so this returns
        // true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            canWrite = Settings.System.canWrite(this);

        return canWrite;
    }

    private boolean isPhoneAvailable()
    {
        // Without a TelephonyManager the device counts as a phone; otherwise it must report a
        // phone type other than PHONE_TYPE_NONE.
        boolean isAvailable = true;

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        if (telephonyManager != null)
            isAvailable = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;

        return isAvailable;
    }

    private static boolean isExternalStorageMounted()
    {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
            return true;
        return false;
    }

    private void startRefreshing()
    {
        boolean check;

        // When the refresh item exists it is passed on at once and the deferred flag is cleared;
        // before the options menu is built the flag is set instead, so that onCreateOptionsMenu
        // calls this method again.
        if (refreshMenuItem != null)
        {
            android.support.v4.view.g.b(refreshMenuItem);
            check = false;
        }
        else
            check = true;

        startProgressWhenReady = check;
    }

    private void stopRefreshing()
    {
        // Clears the deferred flag as well, so a menu built later does not start the indicator.
        if (refreshMenuItem != null)
            android.support.v4.view.g.a(refreshMenuItem);

        startProgressWhenReady = false;
    }

    /**
     * Brings the seek bar, times, title and buttons into line with the service. The seek bar is
     * looked up on every call because onStop clears it. When the service is not playing this
     * screen's playlist, the controls are reset to an empty state.
     */
    private void refreshPlaybackUi()
    {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null)
        {
            if (audioService != null && isPlayingCurrentPlaylist())
            {
                seekBar.setEnabled(true);

                if (audioService.isTrackLoaded())
                {
                    // The bar's range is the track duration, so progress and the time labels share
                    // one unit from the service.
                    seekBar.setMax(audioService.getDuration());

                    // The title is replaced only when it is missing or still shows no_track, so
                    // text already set by a broadcast, such as an error message, is kept.
                    if (titleView == null || statusText == null
                            || statusText.equals(getString(R.string.no_track)))
                        setTrackTitle(audioService.getNowPlayingText());

                    int currentPosition = audioService.getCurrentPosition();
                    String formattedTime = "0:00";

                    if (currentPosition != -1)
                    {
                        seekBar.setProgress(currentPosition);
                        formattedTime = TimeFormatter.format(currentPosition);
                    }
                    else
                        seekBar.setProgress(0);

                    setCurrentTime(formattedTime);

                    int trackLength = audioService.getDuration();

                    // A duration of -1 means unknown and shows as 0:00.
                    formattedTime = trackLength != -1 ? TimeFormatter.format(trackLength)
                            : "0:00";
                    setCurrentTotalTime(formattedTime);

                    // Starts the once-per-second progress loop; it runs only while the service is
                    // playing.
                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressRunnable, 1000);
                }
                else
                    seekBar.setProgress(0);

                // Only moves made by the user reach the service, and only while the service plays
                // this playlist; the time label follows the thumb either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                    {
                        if (fromUser && audioService != null)
                        {
                            if (isPlayingCurrentPlaylist())
                                audioService.seekTo(progress);

                            setCurrentTime(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar)
                    {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar)
                    {
                    }
                });

                updatePlayButtons(audioService.isPlaying());
            }
            else
            {
                // Disables seeking, shows the play button, zeroes both times, shows no_track and
                // stops any blink; the adapter is notified so the rows drop their playing state.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayButtons(false);
                setCurrentTime("0:00");
                setCurrentTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                resetTimeBlink();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The manager reads the playlist from its static holder, so it has to be stored there before
     * the SAVE intent is sent.
     */
    private void savePlaylistToFile()
    {
        Intent saveIntent = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_453ad5ec7f.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1593095999_453ad5ec7f_PlaylistManager.class);

        saveIntent.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME",
                "Audioplayer_1593095999_453ad5ec7f_playlist.json");

        Audioplayer_1593095999_453ad5ec7f_PlaylistManager.setPlaylist(playlist);

        startService(saveIntent);
    }

    /**
     * Stops the blink and forces the time visible, so a blink stopped halfway does not leave the
     * time hidden.
     */
    private void resetTimeBlink()
    {
        if (blinkController != null && currentTimeView != null)
        {
            blinkController.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(int position)
    {
        // A negative position, meaning no valid row, is ignored.
        if (position < 0)
            return;

        playTrack(position);

        getEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public void onCreateItemContextMenu(ContextMenu menu, final int position)
    {
        // The menu is built only for a valid position. Each entry carries the position as its item
        // id and the action as its group: 6 track info, 1 ringtone, 2 notification, 3 alarm and 4
        // share; onContextItemSelected reads both back.
        if (playlist != null && playlist.isValidIndex(position))
        {
            AudioItem item = playlist.getItem(position);

            if (item != null)
            {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);
            }
            else
                menu.setHeaderTitle(R.string.audio_context_menu_title);

            // The ringtone entry also needs a phone-capable device, matching the check in
            // setAsSound.
            if (ringtoneAllowed && isPhoneAvailable())
                menu.add(1, position, Menu.NONE, R.string.audio_context_menu_ringtone);

            if (notificationAllowed)
                menu.add(2, position, Menu.NONE, R.string.audio_context_menu_notification_sound);

            if (alarmAllowed)
                menu.add(3, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);

            if (shareAllowed)
                menu.add(4, position, Menu.NONE, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1593095999_453ad5ec7f_activity_title);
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
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable()
    {
        // Asks the shared static checker, using the "material" key, whether a parent screen can be
        // reached.
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the result of the write-settings screen is handled here. If writing is now allowed
        // and a request is pending, it continues to the storage permission step; otherwise the
        // request is dropped.
        switch (requestCode)
        {
            case REQUEST_CHANGE_SETTINGS_PERMISSION:
                if (canWriteSettings())
                {
                    if (permissionRequestCode != -1 && pendingSoundType != -1)
                        setSoundWithPermission(permissionRequestCode, pendingSoundType);
                }
                else
                {
                    permissionRequestCode = -1;
                    pendingSoundType = -1;
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view)
    {
        // Dispatches by view id; each service command is a startService intent with the service's
        // own action string, so it also works while the binding is not yet complete.
        if (view != null)
        {
            final int id = view.getId();

            if (id == R.id.play)
            {
                if (audioService != null)
                {
                    // Play always hands over the activity's playlist and its current index, 0
                    // without a playlist, so it also takes over a service that was playing another
                    // screen's playlist.
                    audioService.setPlaylist(playlist);
                    audioService.trackLength = 0;

                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

                    playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);

                    startService(playIntent);

                    getEventName();
                    getActivityTitleForAnalytics();
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    final Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

                    startService(pauseIntent);
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    final Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

                    startService(stopIntent);
                }
            }
            else if (id == R.id.prev)
            {
                // If the service plays this playlist, previous and next go to it; otherwise only
                // the playlist's current index moves and the rows are redrawn, without starting
                // playback.
                if (isPlayingCurrentPlaylist())
                {
                    final Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());

                    startService(prevIntent);
                }
                else if (playlist != null)
                {
                    playlist.previous();

                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();

                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            else if (id == R.id.next)
            {
                if (isPlayingCurrentPlaylist())
                {
                    final Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());

                    startService(nextIntent);
                }
                else if (playlist != null)
                {
                    playlist.next(Playlist.AdvanceReason.MANUAL);

                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();

                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            else if (id == R.id.indicator_shuffle)
            {
                // The indicator toggles between SEQUENTIAL and SHUFFLE, based on getShuffleMode,
                // so the saved preference decides which way it switches.
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();

                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL)
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                else
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
            }
            else if (id == R.id.indicator_repeat)
            {
                final Playlist.RepeatMode repeatMode = getRepeatMode();

                // The repeat indicator cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with
                // a toast at each step.
                switch (repeatMode)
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
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        final int itemId = item.getItemId();

        // An item id of -1 carries no position and is passed to the base class.
        if (itemId == -1)
            return super.onContextItemSelected(item);

        final int groupId = item.getGroupId();

        // Group 6 records the track and opens progress dialog 3; onPrepareDialog for that dialog
        // starts the actual metadata lookup.
        if (groupId == 6)
        {
            if (playlist != null)
            {
                AudioItem selectedItem = playlist.getItem(itemId);

                if (selectedItem != null)
                {
                    pendingTrackItem = selectedItem;
                    showDialog(3);
                }
            }

            return true;
        }

        switch (groupId)
        {
            case 1:
                if (ringtoneAllowed)
                {
                    // Without permission to write settings, the user first goes through the system
                    // settings screen; either way the position travels as pendingSoundType.
                    if (canWriteSettings())
                        setSoundWithPermission(REQUEST_EXTERNAL_STORAGE_RINGTONE, itemId);
                    else
                        setSettingsWithPermission(REQUEST_EXTERNAL_STORAGE_RINGTONE, itemId);
                }
                break;
            case 2:
                if (notificationAllowed)
                {
                    if (canWriteSettings())
                        setSoundWithPermission(REQUEST_EXTERNAL_STORAGE_NOTIFICATION, itemId);
                    else
                        setSettingsWithPermission(REQUEST_EXTERNAL_STORAGE_NOTIFICATION, itemId);
                }
                break;
            case 3:
                if (alarmAllowed)
                {
                    if (canWriteSettings())
                        setSoundWithPermission(REQUEST_EXTERNAL_STORAGE_ALARM, itemId);
                    else
                        setSettingsWithPermission(REQUEST_EXTERNAL_STORAGE_ALARM, itemId);
                }
                break;
            case 4:
                if (shareAllowed)
                {
                    Intent sendIntent = null;

                    if (playlist != null)
                    {
                        AudioItem selectedItem = playlist.getItem(itemId);

                        if (selectedItem != null)
                        {
                            // Share text is built from the selected row, not from the playing
                            // track, and falls back to the app name when it is empty.
                            String nowPlayingText = buildNowPlayingText(selectedItem);

                            if (nowPlayingText.length() == 0)
                                nowPlayingText = getString(R.string.listening_to,
                                        AppInfo.getAppName(this, appNameId));

                            sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                        }
                        else
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                    else
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

                    if (sendIntent != null)
                        startActivity(sendIntent);
                }
                break;
            case 11:
            {
                if (playlist != null)
                {
                    AudioItem selectedItem = playlist.getItem(itemId);

                    // Group 11 downloads a cacheable, non-stream track and plays it once the
                    // download finishes.
                    if (selectedItem != null && selectedItem.isCacheable() && ! selectedItem.type.isStream())
                    {
                        // Every PendingIntent gets a fresh request code from RequestCodes.next(),
                        // so the play and reload intents of different downloads are not merged by
                        // the system into one PendingIntent.
                        int playRequestCode = RequestCodes.next();
                        Playlist currentPlaylist = playlist;
                        final String trackTitle = selectedItem.title;
                        Intent launchIntent = new Intent("com.ixlerel.dev6373.app802892.audio.action.PLAY",
                                null, this, AudioService.class);
                        launchIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", itemId);
                        launchIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);

                        if (currentPlaylist != null)
                            launchIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_ID",
                                    currentPlaylist.id);

                        launchIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1593095999_453ad5ec7f_PlaylistManager.getPrefix());

                        if (trackTitle != null && ! trackTitle.isEmpty())
                            launchIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TITLE", trackTitle);

                        // The play intent carries a PendingIntent that reloads the playlist file,
                        // which the service can fire when it needs this playlist.
                        Intent loadIntent = Audioplayer_1593095999_453ad5ec7f_PlaylistManager.createLoadIntent(
                                this, "Audioplayer_1593095999_453ad5ec7f_playlist.json");
                        launchIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

                        PendingIntent playPendingIntent = PendingIntent.getService(this, playRequestCode, launchIntent, 0);

                        if (playPendingIntent != null)
                        {
                            // With the cache service bound, the download is requested directly;
                            // otherwise a DOWNLOAD intent with the autoplay extras starts
                            // AudioCacheService.
                            if (audioCacheService != null)
                                audioCacheService.download(selectedItem.url, false, true, playPendingIntent);
                            else
                            {
                                Intent downloadIntent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", selectedItem.url);
                                downloadIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY_INTENT",
                                        playPendingIntent);
                                startService(downloadIntent);
                            }

                            getEventName();
                            getActivityTitleForAnalytics();
                        }
                        else
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
            case 12:
            {
                if (playlist != null)
                {
                    AudioItem selectedItem = playlist.getItem(itemId);

                    // Group 12 queues a download without autoplay, either through the bound
                    // service or by starting it with AUTOPLAY false.
                    if (selectedItem != null && selectedItem.isCacheable() && ! selectedItem.type.isStream())
                    {
                        if (audioCacheService == null)
                        {
                            Intent serviceIntent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", selectedItem.url);
                            serviceIntent.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", false);
                            startService(serviceIntent);
                        }
                        else
                            audioCacheService.queueDownload(selectedItem.url);
                    }
                }
                break;
            }
            case 13:
            {
                // Group 13 can cancel only through a bound cache service; without one the choice
                // does nothing.
                if (playlist != null && audioCacheService != null)
                {
                    AudioItem selectedItem = playlist.getItem(itemId);

                    if (selectedItem != null)
                        audioCacheService.cancelDownload(selectedItem.url);
                }
                break;
            }
            // Groups 14 and 15 both play the chosen track.
            case 14:
            case 15:
                playTrack(itemId);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            case 16:
            {
                // Groups 16 and 17 pause or stop only when the chosen row is the service's current
                // track on this playlist; otherwise the choice is ignored.
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
                {
                    audioService.trackLength = 0;
                    audioService.setPendingResume(false);

                    Intent serviceIntent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());

                    startService(serviceIntent);
                }
                break;
            }
            case 17:
            {
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
                {
                    audioService.trackLength = 0;
                    audioService.setPendingResume(false);

                    Intent serviceIntent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());

                    startService(serviceIntent);
                }
                break;
            }
            case 18:
            {
                if (audioService != null && playlist != null)
                {
                    boolean changed = false;

                    // Group 18 restarts the chosen track. If it is the one playing, the service
                    // seeks to 0; the cache service also records position 0 for its URL, so a
                    // later resume starts from the beginning.
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
                    {
                        // first reset audio service
                        audioService.trackLength = 0;
                        audioService.setPendingResume(false);
                        audioService.seekTo(0);

                        if (audioCacheService != null)
                            audioCacheService.setPosition(playlist.getUrl(itemId), 0);

                        changed = true;
                    }
                    else if (audioCacheService != null)
                    {
                        audioCacheService.setPosition(playlist.getUrl(itemId), 0);
                        changed = true;
                    }

                    // The rows are redrawn only when something was reset.
                    if (changed)
                    {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();

                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            case 19:
            {
                if (playlist != null)
                {
                    AudioItem selectedItem = playlist.getItem(itemId);

                    if (selectedItem != null)
                    {
                        // Group 19 removes the cached copy, either through the bound service or
                        // with a DELETE intent.
                        if (audioCacheService == null)
                        {
                            Intent serviceIntent = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", selectedItem.url);
                            startService(serviceIntent);
                        }
                        else
                            audioCacheService.deleteCached(selectedItem.url);
                    }
                }
                break;
            }
            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Order matters here: inflate the controls, wire the listeners, set up the list, restore
        // saved state, read the auto-play extra on a fresh start, and then choose the playlist
        // source.
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1593095999_453ad5ec7f_activity_title);

        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);

        if (musicControlsStub != null)
        {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            // With NO_ID, the inflated view keeps the id from its own layout instead of taking a
            // new one from the stub.
            musicControlsStub.setInflatedId(View.NO_ID);

            if (musicControlsStub.inflate() == null)
                musicControlsStub.setVisibility(View.GONE);
        }

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);

        if (playButton != null)
            playButton.setOnClickListener(this);

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);

        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);

        if (prevButton != null)
            prevButton.setOnClickListener(this);

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);

        if (nextButton != null)
            nextButton.setOnClickListener(this);

        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);

        if (shuffleButton != null)
            shuffleButton.setOnClickListener(this);

        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);

        if (repeatButton != null)
            repeatButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Fixed size lets the RecyclerView skip a layout pass when the adapter content changes.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean restoringTrackInfo;

        if (savedInstanceState != null)
        {
            // A saved ShowingTrackInfo or a pending lookup marks this start as restoring track
            // info, which changes the maximum playlist age requested below.
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoringTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");

            if (pendingTrackItem != null)
                restoringTrackInfo = true;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");

            // The saved title is put back straight away, before the service reconnects.
            if (statusText != null)
                setTrackTitle(statusText);

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else
            restoringTrackInfo = false;

        Intent intent = getIntent();

        // A recreated screen does not start the auto-play track again.
        if (intent != null && savedInstanceState == null)
        {
            // -1 means no auto-play was requested.
            pendingAutoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        // Auto-play from this screen's own start comes only through pendingAutoPlayTrack; the
        // generic flag starts cleared.
        autoPlayPending = false;

        // When the manager holds no playlist yet, an expandable playlist is loaded from its file
        // and a fixed one is built directly from the resource arrays and shown at once.
        if (! Audioplayer_1593095999_453ad5ec7f_PlaylistManager.hasPlaylist(this))
        {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1593095999_453ad5ec7f_track_types,
                    R.array.Audioplayer_1593095999_453ad5ec7f_track_files);

            // 86400000 ms is 24 × 60 × 60 × 1000, one day; while track info is being shown or
            // restored, 0 is passed as the maximum age instead.
            if (playlistExpandable)
            {
                needRefreshAction = true;
                // Accept a saved playlist up to one day old unless track info is being restored
                loadPlaylist(! showingTrackInfo && ! restoringTrackInfo ? 86400000L : 0L);
            }
            else
            {
                Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
                playlistExpander.path = "Audioplayer_1593095999_453ad5ec7f/playlist_52";
                Playlist.PlaylistExpander resourceExpander = playlistExpander.fromResources(this,
                        R.array.Audioplayer_1593095999_453ad5ec7f_track_files,
                        R.array.Audioplayer_1593095999_453ad5ec7f_track_titles,
                        R.array.Audioplayer_1593095999_453ad5ec7f_track_descriptions,
                        R.array.Audioplayer_1593095999_453ad5ec7f_track_types);
                resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceExpander.shuffleMode = getShuffleMode();
                resourceExpander.repeatMode = getRepeatMode();
                resourceExpander.className = getClass().getName();
                playlist = resourceExpander.build();
                refreshPlaylistView();
            }
        }
        else
        {
            // When the manager already holds a playlist, expandability is recomputed only on a
            // fresh start; after recreation the values restored from the bundle stay in force.
            if (savedInstanceState == null)
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1593095999_453ad5ec7f_track_types,
                        R.array.Audioplayer_1593095999_453ad5ec7f_track_files);

            // If the manager is still expanding, the refresh indicator is shown again for the new
            // instance.
            if (Audioplayer_1593095999_453ad5ec7f_PlaylistManager.isExpanding(this))
                startRefreshing();
        }

        // The hardware volume keys then control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.showAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display defaultDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

        if (defaultDisplay != null)
            displayRotation = defaultDisplay.getRotation();

        // Initial colours come from the theme; onToolbarSwatchReady applies them again once a
        // swatch colour is known.
        applyToolbarTheme(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        // Dialog 2 is the track info dialog built around trackInfoView; dialog 3 is the
        // indeterminate progress dialog shown while track info is fetched.
        switch (id)
        {
            case 2:
            {
                trackInfoView = LayoutInflater.from(this)
                        .inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .a(new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Closing the info dialog by its button or by cancelling clears
                                // showingTrackInfo, so it is not shown again after recreation.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            }

            case 3:
            {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        // Cancelling the progress dialog cancels the lookup and removes the
                        // dialog, so a late result finds no pending state; nothing happens when no
                        // task is running.
                        if (trackInfoTask != null)
                        {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        final MenuInflater menuInflater = getMenuInflater();

        menuInflater.inflate(R.menu.audio_list_options_menu, menu);

        // The share item, when enabled, is always shown in the action bar (2 is
        // MenuItem.SHOW_AS_ACTION_ALWAYS) with the share icon; otherwise it is removed.
        if (showShareAction)
        {
            final MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null)
            {
                menuItem.setShowAsAction(2);

                if (menuItem != null)
                {
                    menuItem.setShowAsAction(2);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
            menu.removeItem(R.id.share);

        // The refresh item is looked up again each time the menu is built, and a deferred start
        // from startRefreshing is carried out now.
        refreshMenuItem = null;

        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (startProgressWhenReady)
                startRefreshing();
        }
        else
            menu.removeItem(R.id.refresh);

        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdManager.showAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy()
    {
        // Cancels any running lookup and drops the service reference, so callbacks arriving later
        // find nothing to act on.
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        int i = item.getItemId();

        // Going to the current track always answers with the no_current_track toast.
        if (i == R.id.goto_current_track)
        {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
        }
        else if (i == R.id.refresh)
        {
            // The scroll position is saved before the expansion replaces the list, so
            // restoreListIndex can return to it.
            saveListState();
            startPlaylistExpand();
            getEventName();
            getActivityTitleForAnalytics();
            handled = true;
        }
        else if (i == R.id.repeat_mode_all)
        {
            // Each repeat option counts as handled only with a playlist; without one the item goes
            // to the base class.
            if (playlist != null)
            {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
        }
        else if (i == R.id.repeat_mode_off)
        {
            if (playlist != null)
            {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
                handled = true;
            }
        }
        else if (i == R.id.repeat_mode_single)
        {
            if (playlist != null)
            {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                handled = true;
            }
        }
        else if (i == R.id.share)
        {
            Intent sendIntent;
            String nowPlayingText = "";

            // With a loaded track, the share text is the service's now-playing text plus any
            // shareable URL; otherwise it is built from the playlist's current item, and the app
            // name is the last resort.
            if (audioService != null && audioService.isTrackLoaded())
            {
                final String statusText = audioService.getNowPlayingText();

                if (statusText != null && statusText.length() > 0
                        && ! statusText.equals(getString(R.string.no_track)))
                    nowPlayingText = getString(R.string.listening_to, statusText);

                AudioItem currentTrack = audioService.getCurrentItem();

                if (currentTrack != null && currentTrack.hasShareableUrl())
                {
                    if (nowPlayingText.length() > 0)
                        nowPlayingText += " ";

                    nowPlayingText += currentTrack.url;
                }
            }
            else if (playlist != null && playlist.getCurrentIndex() != -1)
            {
                nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
            }

            if (nowPlayingText.length() == 0)
                nowPlayingText = getString(R.string.listening_to,
                        AppInfo.getAppName(this, appNameId));

            sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);

            startActivity(sendIntent);
            handled = true;
        }
        else if (i == R.id.shuffle_mode_off)
        {
            // The shuffle options change the mode but are not marked handled, so the base class
            // still sees them.
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
        }
        else if (i == R.id.shuffle_mode_on)
        {
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
        }
        else if (i == R.id.stop)
        {
            if (audioService != null)
            {
                Intent stopIntent = new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass());

                startService(stopIntent);
            }

            handled = true;
        }

        if (handled)
            return true;
        else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // The scroll position, playback state and current index are saved each time the screen
        // leaves the foreground.
        saveListState();

        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        switch (id)
        {
            case 2:
                // Dialog 2 is filled only while showingTrackInfo is true; otherwise the views keep
                // their previous content.
                if (! showingTrackInfo)
                    break;

                if (trackInfoView != null)
                {
                    TextView textView;

                    textView = (TextView) trackInfoView.findViewById(R.id.title_text);

                    if (textView != null)
                    {
                        // An empty title shows the track_has_no_title string instead.
                        String text = trackInfoTitle != null && trackInfoTitle.length() > 0
                                ? trackInfoTitle
                                : getString(R.string.track_has_no_title);
                        textView.setText(text);
                    }

                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);

                    // Each of artist, album, year, stream info and description shows its heading,
                    // divider and text only when its text is non-empty, and hides all three
                    // otherwise.
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                    {
                        if (artistHeading != null)
                            artistHeading.setVisibility(View.VISIBLE);

                        if (artistLine != null)
                            artistLine.setVisibility(View.VISIBLE);

                        if (textView != null)
                        {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (artistHeading != null)
                            artistHeading.setVisibility(View.GONE);

                        if (artistLine != null)
                            artistLine.setVisibility(View.GONE);

                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }

                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);

                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                    {
                        if (albumHeading != null)
                            albumHeading.setVisibility(View.VISIBLE);

                        if (albumLine != null)
                            albumLine.setVisibility(View.VISIBLE);

                        if (textView != null)
                        {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (albumHeading != null)
                            albumHeading.setVisibility(View.GONE);

                        if (albumLine != null)
                            albumLine.setVisibility(View.GONE);

                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);

                    if (trackInfoYear != null && trackInfoYear.length() > 0)
                    {
                        if (yearHeading != null)
                            yearHeading.setVisibility(View.VISIBLE);

                        if (yearLine != null)
                            yearLine.setVisibility(View.VISIBLE);

                        if (textView != null)
                        {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (yearHeading != null)
                            yearHeading.setVisibility(View.GONE);

                        if (yearLine != null)
                            yearLine.setVisibility(View.GONE);

                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }

                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                    {
                        if (shoutcastHeading != null)
                            shoutcastHeading.setVisibility(View.VISIBLE);

                        if (shoutcastLine != null)
                            shoutcastLine.setVisibility(View.VISIBLE);

                        if (textView != null)
                        {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (shoutcastHeading != null)
                            shoutcastHeading.setVisibility(View.GONE);

                        if (shoutcastLine != null)
                            shoutcastLine.setVisibility(View.GONE);

                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }

                    View descHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descLine = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);

                    if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                    {
                        if (descHeading != null)
                            descHeading.setVisibility(View.VISIBLE);

                        if (descLine != null)
                            descLine.setVisibility(View.VISIBLE);

                        if (textView != null)
                        {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);

                            // The scroll is posted, so it runs after layout has measured the new
                            // text; the saved offset would otherwise be applied to an empty view.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null)
                                scrollView.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });

                            break;
                        }
                    }
                    else
                    {
                        if (descHeading != null)
                            descHeading.setVisibility(View.GONE);

                        if (descLine != null)
                            descLine.setVisibility(View.GONE);

                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }
                }

                break;

            case 3:
            {
                // Each time progress dialog 3 is prepared, a lookup starts for pendingTrackItem.
                // Without a track, the dialog's removal is posted, because it is being shown at
                // this very moment.
                AudioItem currentTrack = pendingTrackItem;

                if (currentTrack == null)
                {
                    if (handler != null)
                        handler.post(new RemoveProgressDialogRunnable(this));

                    break;
                }

                // Streams are looked up only when isNotLastBad is true for the URL; otherwise the
                // info is shown from the item alone through the empty marker.
                if (currentTrack.type.isStream())
                {
                    if (isNotLastBad(currentTrack.url))
                    {
                        pendingTrackItem = currentTrack;
                        ShoutcastCallback shoutcastCallback = new ShoutcastCallback(this, currentTrack);
                        StreamInfoTask streamInfoTask = new StreamInfoTask(shoutcastCallback);
                        trackInfoTask = streamInfoTask;
                        streamInfoTask.execute(new String[]{currentTrack.url});
                    }
                    else
                        showTrackInfo(currentTrack, ShoutcastInfo.empty());

                    break;
                }

                pendingTrackItem = currentTrack;
                TrackInfoCallback trackInfoCallback = new TrackInfoCallback(this, currentTrack);

                // Asset tracks are opened from the APK assets, with the playlist folder as a
                // prefix when one is set, for example folder "music" and file "a.mp3" giving
                // "music/a.mp3".
                if (currentTrack.isAsset())
                {
                    AssetInfoTask assetInfoTask = new AssetInfoTask(trackInfoCallback);
                    trackInfoTask = assetInfoTask;

                    try
                    {
                        String assetFilename = currentTrack.url;
                        String trackFolder = playlist != null ? playlist.folder : null;

                        if (trackFolder != null && ! "".equals(trackFolder))
                            assetFilename = trackFolder + "/" + assetFilename;

                        assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetFilename)});
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        trackInfoTask = null;
                        pendingTrackItem = null;

                        if (handler != null)
                            handler.post(new AssetErrorRunnable(this, currentTrack));
                    }

                    break;
                }

                // Any other track is read by URL on a background task that reports to
                // TrackInfoCallback.
                FileTrackInfoTask fileTrackInfoTask = new FileTrackInfoTask(trackInfoCallback);
                trackInfoTask = fileTrackInfoTask;
                fileTrackInfoTask.execute(new String[]{currentTrack.url});
                break;
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        final MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        final SubMenu shuffleModeMenu = shuffleItem != null ? shuffleItem.getSubMenu() : null;
        // Ticks the submenu entry matching the current modes, read through getShuffleMode and
        // getRepeatMode, so the saved preferences decide; OFF and unknown repeat modes tick the
        // off entry.
        final Playlist.ShuffleMode shuffleMode = getShuffleMode();
        final MenuItem shuffleModeOnItem = shuffleModeMenu != null
                ? shuffleModeMenu.findItem(shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on)
                : null;

        if (shuffleModeOnItem != null)
            shuffleModeOnItem.setChecked(true);

        final MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        final SubMenu repeatModeMenu = repeatItem != null ? repeatItem.getSubMenu() : null;
        Playlist.RepeatMode repeatMode = getRepeatMode();
        int repeatModeItemId = R.id.repeat_mode_off;

        switch (repeatMode)
        {
            case ONE_TRACK:
                repeatModeItemId = R.id.repeat_mode_single;
                break;
            case ALL_TRACKS:
                repeatModeItemId = R.id.repeat_mode_all;
                break;
            default:
                break;
        }

        final MenuItem repeatModeOnItem = repeatModeMenu != null
                ? repeatModeMenu.findItem(repeatModeItemId)
                : null;

        if (repeatModeOnItem != null)
            repeatModeOnItem.setChecked(true);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults)
    {
        // Request codes 1, 2 and 3 set the chosen track as ringtone, notification or alarm (kinds
        // 1, 2 and 4) when the first result is a grant; an empty result array means the request
        // was cancelled.
        switch (requestCode)
        {
            case REQUEST_EXTERNAL_STORAGE_RINGTONE:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsSound(pendingSoundType, 1);
                }

                break;
            }

            case REQUEST_EXTERNAL_STORAGE_NOTIFICATION:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsSound(pendingSoundType, 2);
                }

                break;
            }

            case REQUEST_EXTERNAL_STORAGE_ALARM:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsSound(pendingSoundType, 4);
                }

                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        // The pending request is cleared after every result, granted or not, and also for codes
        // passed to the base class.
        permissionRequestCode = -1;
        pendingSoundType = -1;
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // Only expandable playlists react to a restart: the ads are reset, then the manager's
        // status leads to a fresh expansion when it is EXPANDED, or to a reload of a file up to
        // one day old when it is SAVED.
        if (playlistExpandable)
        {
            AdManager.reset();

            PlaylistStatus playlistStatus = Audioplayer_1593095999_453ad5ec7f_PlaylistManager.getStatus(this);

            if (playlistStatus == PlaylistStatus.EXPANDED)
            {
                startPlaylistExpand();
                return;
            }

            if (playlistStatus == PlaylistStatus.SAVED)
                loadPlaylist(86400000L);
        }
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
        // Marks a configuration change in progress; onPause clears the flag again.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // A pending lookup is saved so that onCreate restarts it; a lookup already finished leaves
        // nothing to save.
        if (pendingTrackItem != null)
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);

        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The description scroll offset is read only while the info dialog is showing; otherwise
        // the value from the last fill is saved.
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null)
            {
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
    public void onStart()
    {
        super.onStart();

        // The player type is read afresh on every start, although the START intent below always
        // passes 0.
        playerType = PodcastPreferences.getPlayerType(this);

        // Binding uses the START action. serviceBinding is set first, so a second onStart before
        // the connection completes does not bind twice.
        if (! serviceBound && ! serviceBinding)
        {
            serviceBinding = true;
            final Intent startIntent = new Intent("com.ixlerel.dev6373.app802892.audio.action.START", null, this,
                    AudioService.class);
            startIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);

            bindService(startIntent, audioServiceConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is registered only while its field is null; onStop unregisters it and
        // nulls the field, so every start registers exactly once.
        if (audioServiceReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();

            if (audioServiceReceiver != null)
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
        }

        if (setRingtoneReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();

            if (setRingtoneReceiver != null)
                localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
        }

        if (playlistManagerReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_453ad5ec7f.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_453ad5ec7f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_453ad5ec7f.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_453ad5ec7f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_453ad5ec7f.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();

            if (playlistManagerReceiver != null)
                localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
        }

        // The controls are refreshed right away, even before the service connects, which shows the
        // empty state until onServiceConnected runs.
        refreshPlaybackUi();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // An expandable playlist is saved to its file on every stop, unless the manager is busy
        // loading, saving or expanding.
        if (playlistExpandable && ! Audioplayer_1593095999_453ad5ec7f_PlaylistManager.isBusy(this))
            savePlaylistToFile();

        if (cacheSyncTask != null)
        {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinds when bound or still binding, so a connection still pending is released too; both
        // flags are then cleared for the next onStart.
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

        // The title view and seek bar are dropped, so the next start looks them up in the current
        // layout.
        titleView = null;
        seekBar = null;

        stopRefreshing();
    }

    @Override
    protected void onToolbarSwatchReady(final int backgroundColor, final int titleColor)
    {
        // -1 means no background colour was found; the controls keep their own background, while
        // the title colour is applied either way.
        if (backgroundColor != -1)
        {
            toolbarColor = backgroundColor;

            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);

            if (musicControls != null)
                musicControls.setBackgroundColor(toolbarColor);
        }

        applyToolbarTheme(titleColor);
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    @Override
    protected void setContentView()
    {
        // Supplies the audio_main layout, which holds the control stub, the list and the ad
        // container.
        setContentView(R.layout.audio_main);
    }

    /**
     * A weak reference lets a lookup that finishes late skip a finished or collected activity
     * instead of keeping it alive. Data that is not a ShoutcastInfo is passed as null, which shows
     * the item alone.
     */
    private final static class ShoutcastCallback implements AudioCallback
    {
        private WeakReference<Audioplayer_1593095999_453ad5ec7f> activityRef;
        private AudioItem currentTrack;

        public ShoutcastCallback(Audioplayer_1593095999_453ad5ec7f activity, AudioItem currentTrack)
        {
            this.activityRef = new WeakReference<Audioplayer_1593095999_453ad5ec7f>(activity);
            this.currentTrack = currentTrack;
        }

        @Override
        public void onTrackInfoReady(Object data)
        {
            Audioplayer_1593095999_453ad5ec7f activity = activityRef.get();

            if (activity == null || activity.isFinishing())
                return;

            activity.showTrackInfo(currentTrack, data instanceof ShoutcastInfo ? (ShoutcastInfo) data : null);
        }
    }

    /**
     * Turns a metadata result into the content of dialog 2. Empty TrackInfo fields become null,
     * and a result of any other type falls back to the artist, title, album and year stored in the
     * playlist item.
     */
    private final static class TrackInfoCallback implements AudioCallback
    {
        private WeakReference<Audioplayer_1593095999_453ad5ec7f> activityRef;
        private AudioItem currentTrack;

        public TrackInfoCallback(Audioplayer_1593095999_453ad5ec7f activity, AudioItem currentTrack)
        {
            this.activityRef = new WeakReference<Audioplayer_1593095999_453ad5ec7f>(activity);
            this.currentTrack = currentTrack;
        }

        @Override
        public void onTrackInfoReady(Object data)
        {
            String trackArtist = null;
            String trackTitle = null;
            String trackAlbum = null;
            String trackYear = null;

            final Audioplayer_1593095999_453ad5ec7f activity = activityRef.get();

            if (activity == null || activity.isFinishing())
                return;

            if (data instanceof TrackInfo)
            {
                TrackInfo info = (TrackInfo) data;

                if (info.artist != null && info.artist.length() > 0)
                    trackArtist = info.artist;

                if (info.title != null && info.title.length() > 0)
                    trackTitle = info.title;

                if (info.album != null && info.album.length() > 0)
                    trackAlbum = info.album;

                if (info.year != null && info.year.length() > 0)
                    trackYear = info.year;
            }
            else
            {
                if (currentTrack != null)
                {
                    trackArtist = currentTrack.artist;
                    trackTitle = currentTrack.title;
                    trackAlbum = currentTrack.album;
                    trackYear = currentTrack.year;
                }
            }

            final String artist = trackArtist;
            final String title = trackTitle;
            final String album = trackAlbum;
            final String year = trackYear;

            // The task and pending fields are cleared before posting, so onSaveInstanceState no
            // longer records a lookup in progress.
            activity.trackInfoTask = null;
            activity.pendingTrackItem = null;

            if (activity.handler != null)
            {
                activity.handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        activity.removeDialog(3);

                        // An empty title from the metadata falls back to the item's title; the
                        // stream info section is always blanked for files and assets.
                        activity.trackInfoTitle = (title == null || title.length() == 0) && currentTrack != null
                                ? currentTrack.title
                                : title;
                        activity.trackInfoShoutcast = "";
                        activity.trackInfoArtist = artist;
                        activity.trackInfoAlbum = album;
                        activity.trackInfoYear = year;
                        activity.trackInfoDescription = currentTrack != null ? currentTrack.description : null;
                        activity.trackInfoScrollY = 0;

                        activity.showingTrackInfo = true;
                        activity.showDialog(2);
                    }
                });
            }
        }
    }

    /**
     * Posted when an asset cannot be opened: it removes the progress dialog and shows the info
     * from the item alone, unless the activity is gone or finishing.
     */
    private final static class AssetErrorRunnable implements Runnable
    {
        private WeakReference<Audioplayer_1593095999_453ad5ec7f> activityRef;
        private AudioItem currentTrack;

        public AssetErrorRunnable(Audioplayer_1593095999_453ad5ec7f activity, AudioItem currentTrack)
        {
            this.activityRef = new WeakReference<Audioplayer_1593095999_453ad5ec7f>(activity);
            this.currentTrack = currentTrack;
        }

        @Override
        public void run()
        {
            Audioplayer_1593095999_453ad5ec7f activity = activityRef.get();

            if (activity == null || activity.isFinishing())
                return;

            activity.removeDialog(3);
            activity.showTrackInfo(currentTrack, null);
        }
    }

    /**
     * Posted when dialog 3 is prepared with no track; it only removes that dialog, and only if the
     * activity is still alive.
     */
    private final static class RemoveProgressDialogRunnable implements Runnable
    {
        private WeakReference<Audioplayer_1593095999_453ad5ec7f> activityRef;

        public RemoveProgressDialogRunnable(Audioplayer_1593095999_453ad5ec7f activity)
        {
            this.activityRef = new WeakReference<Audioplayer_1593095999_453ad5ec7f>(activity);
        }

        @Override
        public void run()
        {
            Audioplayer_1593095999_453ad5ec7f activity = activityRef.get();

            if (activity == null || activity.isFinishing())
                return;

            activity.removeDialog(3);
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Both SetRingtoneService outcomes are received, but neither changes the screen.
            final String action = intent.getAction();

            if ("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET".equals(action))
            {
            }
            else if ("com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR".equals(action))
            {
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();

            if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_453ad5ec7f.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Worked out before the field is replaced: true when the service has no playlist
                // or holds the same playlist as the old one, meaning the service should receive
                // the loaded list.
                boolean playListChanges = audioService != null && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(playlist));
                // The saved modes are read before the swap and applied to the loaded list, so a
                // loaded file cannot override the user's shuffle and repeat choices.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1593095999_453ad5ec7f_PlaylistManager.getPlaylist();

                if (loadedPlaylist != null)
                {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    mergeLoadedPlaylist(playlist);
                    refreshPlaylistView();
                    setShuffleIndicator(getShuffleMode());
                    setRepeatIndicator(getRepeatMode());
                    // A loaded playlist is written back at once; the manager's busy state decides
                    // whether onStop saves it again.
                    savePlaylistToFile();

                    if (playListChanges)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.trackLength = 0;
                    }

                    refreshPlaybackUi();

                    // Restarts the blinking time when the loaded playlist belongs to a paused
                    // service.
                    if (audioService != null && isPlayingCurrentPlaylist()
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
                    {
                        if (blinkController != null)
                            blinkController.start();
                    }
                }
            }
            else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_453ad5ec7f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // When the file cannot be loaded, for example because it is missing or too old,
                // the playlist is rebuilt from resources.
                startPlaylistExpand();
            }
            else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_453ad5ec7f.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                // The same handling as a load, minus the save, since the expand request already
                // asked the manager to save afterwards; it always ends the refresh indicator.
                boolean playListChanges = audioService != null && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1593095999_453ad5ec7f_PlaylistManager.getPlaylist();

                if (loadedPlaylist != null)
                {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    mergeLoadedPlaylist(playlist);
                    refreshPlaylistView();
                    setShuffleIndicator(getShuffleMode());
                    setRepeatIndicator(getRepeatMode());

                    if (playListChanges)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.trackLength = 0;
                    }
                }

                stopRefreshing();
            }
            else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_453ad5ec7f.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
            }
            else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_453ad5ec7f.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String statusName = intent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS");

                if (statusName != null)
                {
                    // valueOf throws IllegalArgumentException for a status name that
                    // PlaylistStatus does not define; only ERROR_EXPANDING changes the screen, by
                    // stopping the refresh indicator.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusName);

                    switch (playlistStatus)
                    {
                        case ERROR_EXPANDING:
                            stopRefreshing();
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
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();

            // Broadcasts from the service are ignored unless it is playing this screen's playlist,
            // so another screen's playback never changes these controls.
            if (! isPlayingCurrentPlaylist())
                return;

            if ("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED".equals(action))
            {
                final String playbackStateName = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);

                // Each state sets the controls: Preparing shows pause with a zeroed bar, Stopped
                // shows play and clears the title, Playing refreshes everything, and Paused shows
                // play and starts the blink.
                switch (AudioService.PlaybackState.valueOf(playbackStateName))
                {
                    case Preparing:
                    {
                        if (audioService != null)
                            setTrackTitle(audioService.getNowPlayingText());

                        updatePlayButtons(true);

                        resetTimeBlink();

                        if (seekBar != null)
                            seekBar.setProgress(0);

                        setCurrentTime("0:00");
                        break;
                    }

                    case Stopped:
                    {
                        if (seekBar == null)
                            seekBar = (SeekBar) findViewById(R.id.seekbar);

                        if (seekBar != null)
                            seekBar.setProgress(0);

                        setCurrentTime("0:00");

                        updatePlayButtons(false);

                        resetTimeBlink();

                        // A stopped track blanks the title, unless it shows no_track, which is
                        // kept.
                        if (statusText != null && ! statusText.equals(getString(R.string.no_track)))
                            setTrackTitle("");

                        break;
                    }

                    case Playing:
                    {
                        refreshPlaybackUi();

                        updatePlayButtons(true);

                        resetTimeBlink();

                        break;
                    }

                    case Paused:
                    {
                        updatePlayButtons(false);

                        if (blinkController != null)
                            blinkController.start();

                        break;
                    }

                    default:
                        break;
                }

                // After any state change the rows are redrawn, so their playing or paused marks
                // follow the service.
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED".equals(action))
            {
                if (seekBar != null)
                {
                    // The position extra defaults to 0, so a broadcast without it moves the bar to
                    // the start.
                    final int seekPosition = intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.SEEK_POSITION", 0);

                    seekBar.setProgress(seekPosition);
                    setCurrentTime(TimeFormatter.format(seekPosition));
                }
            }
            else if ("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                // Empty text shows no_track. While the service is stopped and a real title is
                // shown, the new text is replaced by an empty title, matching the Stopped
                // handling.
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.NOW_PLAYING_TEXT");

                if (nowPlayingText == null || nowPlayingText.length() == 0)
                    nowPlayingText = getString(R.string.no_track);

                else if (audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped
                        && statusText != null && ! statusText.equals(getString(R.string.no_track)))
                    nowPlayingText = "";

                setTrackTitle(nowPlayingText);
            }
            else if ("com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if ("com.ixlerel.dev6373.app802892.broadcast.ERROR".equals(action))
            {
                final String errorMessage = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.ERROR_MESSAGE");

                // Errors reuse the title line; a broadcast without a message leaves the title as
                // it is.
                if (errorMessage != null)
                    setTrackTitle(errorMessage);
            }
        }
    }

    /**
     * Runs in the background to bring the cache service's records into line with the files on disk
     * and, while bound to the audio service, with what is playing. It returns whether any record
     * changed, so onPostExecute redraws the list only when needed.
     */
    final class CacheSyncTask extends AsyncTask
    {
        Audioplayer_1593095999_453ad5ec7f activity;

        @Override
        protected final Object doInBackground(Object[] params)
        {
            boolean cacheChanged = false;

            if (activity.playlist != null && activity.audioCacheService != null)
            {
                // If caching is disabled, every existence check below counts as a missing file, so
                // records marked cached are cleared.
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean cacheResumed = CacheSettings.isResumeEnabled();

                if (activity.audioService != null)
                {
                    boolean isCurrentPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // For a playlist the service is not playing, the active track is the empty
                    // item, so no row counts as active.
                    AudioItem activeTrackItem = isCurrentPlaylist
                            ? activity.audioService.getCurrentItem()
                            : AudioItem.empty();

                    int itemCount = activity.playlist.size();

                    // isCancelled is checked before each item, so cancelling in onStop ends the
                    // loop after the current item.
                    for (int index = 0; index < itemCount && ! isCancelled(); index++)
                    {
                        AudioItem audioItem = activity.playlist.getItem(index);

                        if (audioItem != null)
                        {
                            String itemUrl = audioItem.url;
                            boolean isActiveTrack = audioItem.isSameTrack(activeTrackItem);

                            if (activity.audioCacheService.contains(itemUrl))
                            {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(itemUrl);

                                // Example: a record marked cached whose file is gone, or with
                                // caching disabled, becomes uncached; a DOWNLOADED record that is
                                // not yet marked cached is marked when its file exists and reset
                                // to NONE when it does not.
                                if (cacheItem.cached)
                                {
                                    boolean cachedFileExists = cacheEnabled && activity.isCachedOnDisk(cacheItem.fileName);

                                    if (! cachedFileExists)
                                    {
                                        activity.audioCacheService.setCached(itemUrl, false);
                                        cacheChanged = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                {
                                    boolean cachedFileExists = cacheEnabled && activity.isCachedOnDisk(cacheItem.fileName);

                                    if (cachedFileExists)
                                        activity.audioCacheService.setCached(itemUrl, true);
                                    else
                                        activity.audioCacheService.setState(itemUrl, CacheItem.CacheState.NONE);

                                    cacheChanged = true;
                                }

                                CacheItem.CacheState cacheState = cacheItem.state;

                                // When resuming is enabled, QUEUED records of cacheable non-stream
                                // tracks are queued again; a PLAYING or STREAMING mark on a track
                                // that is not active is changed to STOPPED.
                                if (cacheResumed
                                        && cacheState == CacheItem.CacheState.QUEUED)
                                {
                                    if (audioItem.isCacheable() && ! audioItem.type.isStream())
                                        activity.audioCacheService.queueDownload(audioItem.url);
                                }
                                else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING)
                                        && (! isCurrentPlaylist || ! isActiveTrack))
                                {
                                    activity.audioCacheService.setState(itemUrl, CacheItem.CacheState.STOPPED);
                                    cacheChanged = true;
                                }
                            }

                            // The active track is marked STREAMING or PLAYING while the service
                            // plays it, PAUSED while paused, and left alone when stopped.
                            if (isCurrentPlaylist && isActiveTrack)
                            {
                                if (activity.audioService.isPlaying())
                                {
                                    if (activity.audioService.isStreaming())
                                        activity.audioCacheService.setState(itemUrl, CacheItem.CacheState.STREAMING);
                                    else
                                        activity.audioCacheService.setState(itemUrl, CacheItem.CacheState.PLAYING);

                                    cacheChanged = true;
                                }
                                else if (activity.audioService.isPaused())
                                {
                                    activity.audioCacheService.setState(itemUrl, CacheItem.CacheState.PAUSED);
                                    cacheChanged = true;
                                }
                            }
                        }
                    }
                }
                else
                {
                    // Without the audio service, only the file checks are made; continue skips the
                    // change flag for records that are already correct.
                    int itemCount = activity.playlist.size();

                    for (int index = 0; index < itemCount && ! isCancelled(); index++)
                    {
                        AudioItem audioItem = activity.playlist.getItem(index);

                        if (audioItem != null)
                        {
                            String itemUrl = audioItem.url;

                            if (activity.audioCacheService.contains(itemUrl))
                            {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(itemUrl);

                                if (cacheItem.cached)
                                {
                                    boolean cachedFileExists = cacheEnabled && activity.isCachedOnDisk(cacheItem.fileName);

                                    if (cachedFileExists)
                                        continue;

                                    activity.audioCacheService.setCached(itemUrl, false);
                                }
                                else
                                {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
                                        continue;

                                    boolean cachedFileExists = cacheEnabled && activity.isCachedOnDisk(cacheItem.fileName);

                                    if (cachedFileExists)
                                        activity.audioCacheService.setCached(itemUrl, true);
                                    else
                                        activity.audioCacheService.setState(itemUrl, CacheItem.CacheState.NONE);
                                }

                                cacheChanged = true;
                            }
                        }
                    }
                }
            }
            else if (activity.playlist != null)
            {
                AudioCacheService service = activity.audioCacheService;
            }

            return cacheChanged;
        }

        @Override
        protected final void onCancelled()
        {
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            Boolean cacheChanged = (Boolean) result;

            // The list is redrawn only when the task finished without being cancelled and changed
            // at least one record.
            if (! isCancelled() && cacheChanged && activity.recyclerView != null)
            {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();

                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }
}
