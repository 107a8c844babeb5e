/*
 * Shows a playlist of audio tracks in a RecyclerView above a control bar (play, pause, previous,
 * next, shuffle, repeat, seek bar) and drives playback by binding to AudioService and sending it
 * action intents through startService. The playlist is built directly from resource arrays in
 * onCreate, or is loaded or expanded by the companion PlaylistManager service, whose results come
 * back as local broadcasts to PlaylistManagerReceiver and replace the playlist field. Binding and
 * the three receiver registrations start in onStart and end in onStop, and AudioServiceReceiver
 * only updates the controls while the service's playlist is this activity's playlist. Shuffle and
 * repeat choices are stored in shared preferences and read back before the playlist's or service's
 * own values. Context menu entries set a track as a ringtone, notification or alarm sound after a
 * write-settings step and a storage permission step, share it, open a track info dialog, or manage
 * the audio cache for that track.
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
 * Acts as the click listener for every control-bar button and as the item-click and context-menu
 * listener of PlaylistAdapter, which is why the adapter is built with this activity passed in.
 */
public class Audioplayer_1593095999_38093663ad extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener {
    /**
     * Static, so one checker instance is shared by every instance of this activity;
     * isParentReachable passes it this activity and the string "material".
     */
    private static AndromoActivity.ParentChecker themeChecker = new AndromoActivity.ParentChecker();
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The activity's own playlist. PlaylistManager broadcasts replace it, and onServiceConnected
     * points it at the service's playlist object when isSameAs reports the two match, so index and
     * playback state then stay shared with the service.
     */
    private Playlist playlist;
    private CacheObserver cacheObserver;
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private ServiceConnection playerConnection;
    private ServiceConnection cacheConnection;
    /**
     * True from onServiceConnected until onServiceDisconnected or onStop; refreshPlayerUi and
     * playTrackAt read it to decide between refreshing the UI and binding.
     */
    private boolean serviceBound;
    /**
     * Set before each bindService call so onStart does not bind a second time while a connection
     * is still pending; onStop clears it together with serviceBound after unbinding.
     */
    private boolean bindingInProgress;
    private boolean cacheBound;
    private boolean notificationEnabled;
    /**
     * These flags gate both the context menu entries added in onCreateContextMenu and their
     * handling in onContextItemSelected, so an entry is acted on only while its flag is true.
     */
    private boolean alarmEnabled;
    private boolean ringtoneEnabled;
    private boolean shareEnabled;
    private boolean shareMenuEnabled;
    /**
     * Holds 1, 2 or 3 for ringtone, notification or alarm while a permission step is outstanding,
     * and -1 when nothing is pending. The same number doubles as the storage permission request
     * code.
     */
    private int pendingPermissionType;
    /**
     * Playlist index of the track waiting for the permission steps to finish, or -1; it is reset
     * together with pendingPermissionType on every abort and after every permission result.
     */
    private int pendingTrackPosition;
    private BlinkController blinker;
    /**
     * Visibility that the blink runnable applies on its next tick; it flips on every tick, so the
     * current time text alternates between shown and hidden.
     */
    private boolean blinkVisible;
    /**
     * Reschedules itself one second later only while the service reports playing, so the chain
     * ends by itself on pause or stop and refreshPlayerUi starts it again.
     */
    private Runnable progressUpdater;
    /**
     * primaryColor tints the play, pause, previous and next icons and the title and time texts;
     * accentColor tints the shuffle and repeat indicators in their off state.
     */
    private int primaryColor;
    private int accentColor;
    private int toolbarColor;
    private boolean playlistExpandable;
    /**
     * Decides in onCreateOptionsMenu whether the refresh menu item is kept; it is saved and
     * restored with the instance state.
     */
    private boolean needRefreshAction;
    /**
     * Set when startRefreshAnimation runs before the options menu exists, so onCreateOptionsMenu
     * can start the animation once refreshItem is known.
     */
    private boolean startProgressWhenReady;
    /**
     * Asks for the first track to be played once both the playlist and the service are available;
     * it is consumed by onServiceConnected or refreshPlaylistView.
     */
    private boolean pendingRefresh;
    private boolean retainingInstance;
    private int lastRotation;
    /**
     * Playlist index to start playing automatically, taken from the launching intent; -1 means
     * none, and it is reset to -1 once consumed.
     */
    private int autoPlayTrackIndex;
    private MenuItem refreshItem;
    private PlayerType streamMode;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    /**
     * Mirrors the text last passed to setTrackTitle even when the title view is missing, so it can
     * be saved in the instance state and compared with the no_track string.
     */
    private String statusText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * A single Toast is reused by showToast so that a new shuffle or repeat message replaces the
     * shown one instead of queueing behind it.
     */
    private Toast toast;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * activity; track info results are posted through it before touching dialogs.
     */
    private final Handler handler = new Handler();

    private SetRingtoneReceiver setRingtoneReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Cancelled and cleared in onStop so a running cache reconciliation does not outlive the
     * visible activity.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Sets the field defaults and builds both service connections and the two runnables here, so
     * they exist before onCreate and onStart use them.
     */
    public Audioplayer_1593095999_38093663ad() {
        streamMode = PlayerType.STREAM;

        toast = null;
        primaryColor = -536870913;
        accentColor = -536870913;
        serviceBound = false;
        bindingInProgress = false;
        ringtoneEnabled = false;
        notificationEnabled = false;
        alarmEnabled = false;
        shareEnabled = true;
        shareMenuEnabled = true;
        pendingPermissionType = -1;
        pendingTrackPosition = -1;
        blinkVisible = false;
        lastRotation = -1;
        autoPlayTrackIndex = -1;

        playerConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The binder is cast to LocalBinder and the service is read from its serviceRef;
                // the code after this checks audioService for null before using it.
                audioService = (AudioService) ((LocalBinder) binder).serviceRef.get();
                serviceBound = true;
                // The UI is refreshed first against whatever playlist the service already holds;
                // the playlist synchronisation below may then replace the adapter's list.
                refreshPlayerUi();
                // When the service is paused on this activity's playlist, the current time starts
                // blinking again, since the blink state does not survive the disconnect.
                if (audioService != null && isPlayingCurrentPlaylist()
                        && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                    if (blinker != null) {
                        blinker.start();
                    }
                }
                if (playlist != null && audioService != null) {
                    Playlist serviceList = audioService.getPlaylist();
                    // A service with a non-empty playlist that isSameAs this one is adopted as is;
                    // a service with no playlist, or an empty one, receives this activity's
                    // playlist. A service playing some other non-empty playlist is left untouched
                    // here.
                    if (serviceList != null && serviceList.size() != 0) {
                        if (playlist.isSameAs(serviceList)) {
                            // the service already plays this playlist, so take over its state
                            playlist = serviceList;
                            // startPosition 0 and setRestorePosition(false) are set wherever the
                            // service gets a playlist here, so playback starts from the beginning
                            // of a track rather than a remembered offset.
                            audioService.startPosition = 0;
                            audioService.setRestorePosition(false);
                            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.setPlaylist(serviceList);
                            }
                        }
                    } else {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                        audioService.setRestorePosition(false);
                    }
                    boolean serviceIsPlayingThisPlaylist =
                            playlist.isSameAs(audioService.getPlaylist());
                    // Playback may be started only when the service is stopped, or paused on
                    // another playlist. Example: paused on this playlist gives false, so the
                    // user's paused track is not replaced; paused on another playlist gives true.
                    boolean mayStart = audioService.isStopped() ||
                            (audioService.isPaused() && !serviceIsPlayingThisPlaylist);
                    // An explicit auto-play index wins over pendingRefresh, and both are cleared
                    // here whether or not playback was started, so each request is acted on at
                    // most once.
                    if (autoPlayTrackIndex >= 0) {
                        if (mayStart) {
                            playTrackAt(autoPlayTrackIndex);
                        }
                        autoPlayTrackIndex = -1;
                        pendingRefresh = false;
                    } else if (pendingRefresh) {
                        if (mayStart) {
                            playTrackAt(0);
                        }
                        pendingRefresh = false;
                    }
                }
                // Icons are redrawn after connecting because getShuffleMode and getRepeatMode fall
                // back to the service's values when no preferences are available.
                updateShuffleIcon(getShuffleMode());
                updateRepeatIcon(getRepeatMode());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the flag is cleared; audioService keeps its reference until onDestroy, so
                // later null checks on it still pass after a disconnect.
                serviceBound = false;
            }
        };

        cacheConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // Stores the cache service and immediately sets both cache file names, so every
                // later lookup through this connection reads and writes these two files.
                audioCacheService = (AudioCacheService) ((LocalBinder) binder).serviceRef.get();
                cacheBound = true;
                audioCacheService.setCacheFilename("audio_cache.dat");
                audioCacheService.setPlaylistCacheFilename("Audioplayer_1593095999_38093663ad_cache.dat");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                cacheBound = false;
                // The observer is dropped on disconnect so nothing keeps a reference tied to the
                // lost service.
                cacheObserver = null;
            }
        };

        // toggles the current time text to make it blink while paused
        blinker = new BlinkController(new Runnable() {
            @Override
            public void run() {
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

        // Reads the service's current position each time it runs; -1 stands for no position, in
        // which case the time text shows "0:00".
        progressUpdater = new Runnable() {
            @Override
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
                        if (audioService.isPlaying()) {
                            // Posting on the seek bar ties the next update to that view; onStop
                            // sets seekBar to null, and a missing service or seek bar ends the
                            // chain on the next run.
                            seekBar.postDelayed(progressUpdater, 1000);
                        }
                    }
                }
            }
        };
    }

    /**
     * Returns a lower-cased event category for analytics
     */
    private static String getAnalyticsEvent() {
        // "Audio" lower-cased plus "_event" gives "audio_event" on every call.
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Builds the share text for one track. With a title, the available tags are appended in
     * parentheses, e.g. title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)";
     * without a title the uri is used. The result is the listening_to string formatted with that
     * text, which may be empty.
     */
    private String buildNowPlayingText(AudioItem trackItem) {
        String playingText = "";
        if (trackItem != null) {
            String filename = trackItem.title;
            boolean hasFilename = (filename != null && filename.length() > 0);
            if (hasFilename) {
                // using title
                String artist = trackItem.artist;
                String album = trackItem.album;
                String year = trackItem.year;
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);

                // Tags are joined with ", " in the order artist, album, year, and the opening
                // parenthesis is added only when at least one tag is non-empty.
                if (hasArtist || hasAlbum || hasYear) {
                    String tagText = filename + " (";
                    if (hasArtist) {
                        tagText += artist;
                        if (hasAlbum) {
                            tagText += ", " + album;
                            if (hasYear) {
                                tagText += ", " + year;
                            }
                        } else {
                            if (hasYear) {
                                tagText += ", " + year;
                            }
                        }
                    } else {
                        if (hasAlbum) {
                            tagText += album;
                            if (hasYear) {
                                tagText += ", " + year;
                            }
                        } else {
                            if (hasYear) {
                                tagText += year;
                            }
                        }
                    }
                    tagText += ")";

                    filename = tagText;
                }

                // Streams also get their uri appended after a space, so a shared stream text
                // carries both the title and the address to open.
                if (trackItem.isStream()) {
                    if (filename.length() > 0) {
                        filename += " ";
                    }
                    filename += trackItem.uri;
                }

                playingText = filename;
            } else {
                // using the uri
                filename = trackItem.uri;
                boolean hasUri = (filename != null && filename.length() > 0);
                if (hasUri) {
                    playingText = trackItem.uri;
                }
            }
        }

        return getString(R.string.listening_to, playingText);
    }

    /**
     * Records the request, then checks the storage permission. Missing permission leads to a
     * rationale dialog or a direct request whose request code is the permission type, so
     * onRequestPermissionsResult can map 1, 2 or 3 back to a sound type. Granted permission sets
     * the sound at once.
     */
    private void setSoundWithPermission(int permissionType, int pos) {
        pendingPermissionType = permissionType;
        pendingTrackPosition = pos;
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            // Don't have permission...
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // explain to the user why the permission is necessary
                showPermissionDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button goes on to the system permission
                                // request; the negative button and any other value clear the
                                // pending request.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // need to request permission
                                        ActivityCompat.requestPermissions(
                                                Audioplayer_1593095999_38093663ad.this,
                                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        // abort
                                        pendingPermissionType = -1;
                                        pendingTrackPosition = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // abort
                                pendingPermissionType = -1;
                                pendingTrackPosition = -1;
                            }
                        });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionType);
            }
        } else {
            // Permission has already been granted
            switch (permissionType) {
                // 1, 2 and 3 match the context menu group ids for ringtone, notification and
                // alarm; other values fall through without setting anything but still clear the
                // pending state.
                case 1:
                    setTrackAsSound(pos, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setTrackAsSound(pos, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setTrackAsSound(pos, RingtoneManager.TYPE_ALARM);
                    break;
            }

            pendingPermissionType = -1;
            pendingTrackPosition = -1;
        }
    }

    /**
     * Starts the PlaylistManager service with the LOAD action, the JSON file name and the age
     * limit; the outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast handled by
     * PlaylistManagerReceiver.
     */
    private void loadSavedPlaylist(long maxAgeMillis) {
        Intent i = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_38093663ad.PlaylistManager.action.LOAD",
                null, Audioplayer_1593095999_38093663ad.this, Audioplayer_1593095999_38093663ad_PlaylistManager.class);
        i.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", "Audioplayer_1593095999_38093663ad_playlist.json");
        i.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(i);
    }

    /**
     * These fields hold the content of track info dialog 2. They are written before showDialog(2),
     * read in onPrepareDialog, and saved and restored through the instance state so the dialog can
     * be rebuilt after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched while progress dialog 3 is up; it is saved as a Parcelable
     * so a recreated activity knows a lookup was in progress.
     */
    AudioItem pendingTrackItem;
    boolean showingTrackInfo;
    int trackInfoScrollY;
    int shareSourceId = -1;

    private View trackInfoView;
    /**
     * Background lookup currently running; it is cancelled when the progress dialog is cancelled
     * and in onDestroy.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Uri of the last live stream whose lookup gave no ShoutCast data. It is written from a task
     * listener, and onPrepareDialog skips a new network lookup for the same uri.
     */
    volatile String lastBadPage;

    /**
     * Clears the task and pending item, then posts the dialog work through the handler: the
     * progress dialog 3 is removed, the title and ShoutCast text are built, and dialog 2 is shown
     * so onPrepareDialog fills it from the fields set here.
     */
    private void showTrackInfo(final AudioItem i, final ShoutcastInfo metadata) {
        trackInfoTask = null;
        pendingTrackItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                public void run() {
                    removeDialog(3);

                    String shoutcast = "";
                    // The emptiness check compares references with ShoutcastInfo.empty(), so only
                    // that exact object, or null, falls through to the plain item title.
                    if (metadata != null && metadata != ShoutcastInfo.empty()) {
                        // show the ShoutCast information
                        String separator = System.getProperty("line.separator");

                        // With a non-empty song title the dialog title becomes the item title, two
                        // line separators, then the song title; otherwise it is the item title
                        // alone.
                        trackInfoTitle = (metadata.getSongTitle().length() > 0) ?
                                i.title + separator + separator + metadata.getSongTitle() :
                                i.title;

                        // Any non-zero server status is shown as online, then listener counts,
                        // peak, maximum and bitrate follow, each on its own line.
                        shoutcast = (metadata.serverStatus != 0) ?
                                getString(R.string.metadata_status_online) :
                                getString(R.string.metadata_status_offline);
                        shoutcast += separator +
                                getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) +
                                separator +
                                getString(R.string.metadata_peak_listeners, metadata.peakListeners) +
                                separator +
                                getString(R.string.metadata_max_listeners, metadata.maxListeners) +
                                separator +
                                getString(R.string.metadata_bitrate, metadata.bitrate);
                    } else {
                        // There's no available ShoutCast metadata, use the input item
                        trackInfoTitle = i.title;
                    }
                    trackInfoShoutcast = shoutcast;
                    // Artist, album and year are blanked so onPrepareDialog hides those sections
                    // for stream info.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = i.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);

                    differsFromLastBadPage(i.uri);
                }
            });
        }
    }

    @SuppressWarnings("UnnecessaryLocalVariable")
    private boolean differsFromLastBadPage(String thisPage) {
        boolean isDifferent = false;

        boolean pageIsNotNull = (thisPage != null);
        if (pageIsNotNull) {
            // if lastBadPage is null, this always returns true when thisPage is not null
            isDifferent = !thisPage.equals(lastBadPage);
        }

        return isDifferent;
    }

    /**
     * Builds and shows a dialog with the given message; callers pass a click listener that
     * switches on the button id and a cancel listener that clears the pending permission request.
     */
    private void showPermissionDialog(String message,
                                      DialogInterface.OnClickListener okays,
                                      DialogInterface.OnCancelListener cancels) {
        (new AlertDialog.Builder(this))
                .b(message)
                .a(okays)
                .b(okays)
                .setOnCancelListener(cancels)
                .c()
                .show();
    }

    /**
     * Exactly one of the two buttons is visible: pause only while playing and the service's
     * playlist is this activity's playlist, play in every other case. Both buttons are looked up
     * lazily and cached.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean isPlayingThis = (isPlaying && isPlayingCurrentPlaylist());
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlayingThis) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlayingThis) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Records the pending request and asks the user to open the system write-settings screen for
     * this package; request code 50 brings the result back to onActivityResult, which then
     * continues with the storage permission step.
     */
    private void requestWriteSettingsPermission(final int permissionType, final int pos) {
        pendingPermissionType = permissionType;
        pendingTrackPosition = pos;
        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // change the setting in Android Settings
                                Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                i.setData(Uri.parse("package:com.ixlerel.dev6373.app802892"));
                                startActivityForResult(i, 50);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                // abort
                                pendingPermissionType = -1;
                                pendingTrackPosition = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // abort
                        pendingPermissionType = -1;
                        pendingTrackPosition = -1;
                    }
                });
    }

    // toasts for shuffle and repeat feedback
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
     * A value of -1 means no swatch color: the toolbar theme's primary color is used if a theme is
     * set, otherwise primaryColor keeps its previous value. The accent color defaults to the
     * primary color unless the toolbar theme supplies one.
     */
    private void applyThemeColors(int newColor) {
        if (newColor == -1) {
            // The theme lookup returns 0 when no toolbar theme is set, in which case the primary
            // color is not changed here.
            int themeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemeAttrs(this, themeResId));
            }
        } else {
            primaryColor = newColor; // found toolbar swatch color
        }
        accentColor = primaryColor;

        // apply the toolbar theme colors, if a custom theme has been set
        int themeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemeAttrs(this, themeResId), primaryColor);
        }

        // Each control is looked up and tinted only if present, so the method can run before or
        // after the control stub is inflated without failing.
        ImageView playIcon = (ImageView) findViewById(R.id.play);
        if (playIcon != null) {
            playIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseIcon = (ImageView) findViewById(R.id.pause);
        if (pauseIcon != null) {
            pauseIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(primaryColor);
        }
        TextView timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null) {
            timeCurrent.setTextColor(primaryColor);
        }
        ImageView prevIcon = (ImageView) findViewById(R.id.prev);
        if (prevIcon != null) {
            prevIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextIcon = (ImageView) findViewById(R.id.next);
        if (nextIcon != null) {
            nextIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView indicatorShuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicatorShuffle != null) {
            indicatorShuffle.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView indicatorRepeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicatorRepeat != null) {
            indicatorRepeat.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView timeTotal = (TextView) findViewById(R.id.time_total);
        if (timeTotal != null) {
            timeTotal.setTextColor(primaryColor);
        }
    }

    /**
     * Checks in order: mounted external storage, a playlist, a valid index, and a non-live track;
     * then starts SetRingtoneService with the item, the playlist folder and the ringtone type.
     * Each failed check shows its own long toast instead.
     */
    private void setTrackAsSound(int itemPos, int ringtoneType) {
        boolean isExternalStorageMounted = isExternalStorageMounted();
        if (isExternalStorageMounted) {
            if (playlist != null) {
                AudioItem trackItem = (playlist.isValidIndex(itemPos) ? playlist.getItem(itemPos) : null);
                if (trackItem != null) {
                    if (trackItem.type.isLive()) {
                        Toast.makeText(
                                Audioplayer_1593095999_38093663ad.this,
                                getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // A ringtone needs a telephony device. Example: type RINGTONE on a device
                        // whose phone type is NONE shows the unable_to_set_ringtone_on_wifi toast
                        // and starts nothing.
                        if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                            // a notification or alarm sound can always be set
                            Intent i = new Intent(Audioplayer_1593095999_38093663ad.this, SetRingtoneService.class);
                            i.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_ITEM", trackItem); // Parcelable
                            i.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            i.putExtra("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(i);
                        } else {
                            Toast.makeText(Audioplayer_1593095999_38093663ad.this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(
                            Audioplayer_1593095999_38093663ad.this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Audioplayer_1593095999_38093663ad.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(Audioplayer_1593095999_38093663ad.this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to display strings; any other type throws
     * IllegalArgumentException, and callers only pass those three.
     */
    private String getSoundTypeName(int type) {
        int typeText;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeText = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeText = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                typeText = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return getString(typeText);
    }

    /**
     * Like the other text setters, this looks the view up on first use and caches it; onStop drops
     * titleView and seekBar so they are looked up again after a restart.
     */
    private void setCurrentTimeText(String timeString) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeString);
        }
    }

    private void setTotalTimeText(String timeString) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(timeString);
        }
    }

    private void setTrackTitle(String titleString) {
        // The text is stored even when the view is missing, so refreshPlayerUi and the broadcast
        // handlers can compare it with no_track.
        statusText = titleString;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(titleString);
        }
    }

    /**
     * Moves this playlist's current index, reads the item through the adapter, and only when both
     * the item and the service exist gives the service this playlist and sends a play intent with
     * the track index. The play intent is also used to bind when no binding exists yet.
     */
    private void playTrackAt(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        // recyclerView is assigned in onCreate, so this method relies on being called after
        // onCreate.
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem trackItem = null;
        if (adapter != null) {
            trackItem = (AudioItem) adapter.getItem(trackIndex);
        }
        if (trackItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setRestorePosition(false);

            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", trackIndex);
            startService(playIntent);

            // remove title so it gets reinitialized when the track starts
            titleView = null;

            if (serviceBound) {
                refreshPlayerUi();
            } else {
                // bind the service to the activity for on/off change events
                bindingInProgress = true;
                bindService(playIntent, playerConnection, BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Stores a placeholder playlist, built with this activity's key, source, modes and class name,
     * in the PlaylistManager, then sends EXPAND with the resource ids of the track arrays and a
     * request to save the result. The spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING
     * status arrives.
     */
    private void expandPlaylist() {
        Intent i = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_38093663ad.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audioplayer_1593095999_38093663ad_PlaylistManager.class);

        Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(Audioplayer_1593095999_38093663ad.this);
        pe.key = "Audioplayer_1593095999_38093663ad/playlist_22";
        pe.source = Playlist.PlaylistSource.AUTOMATIC;
        pe.shuffleMode = getShuffleMode();
        pe.repeatMode = getRepeatMode();
        pe.className = getClass().getName();

        // Save the playlist in the PlaylistManager
        Audioplayer_1593095999_38093663ad_PlaylistManager.setPlaylist(pe.build());

        // extras for automatic playlist expansion
        i.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1593095999_38093663ad_track_files);
        i.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1593095999_38093663ad_track_titles);
        i.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1593095999_38093663ad_track_descriptions);
        i.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1593095999_38093663ad_track_types);
        i.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", "Audioplayer_1593095999_38093663ad_playlist.json");
        i.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(i);

        // the PlaylistManager broadcasts the expanded playlist to the playlistManagerReceiver
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on first use and swaps its playlist afterwards, restores the saved
     * scroll position, then starts a requested auto-play track or the first track if the service
     * is already connected. Without a service the pending values wait for onServiceConnected.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this,
                    Audioplayer_1593095999_38093663ad.this, playlist, R.layout.audio_list_row_audioplayer_1593095999_38093663ad));
        } else {
            // update an existing adapter
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrackIndex >= 0) {
                // This track is explicitly set to start playing
                boolean serviceIsPlayingThisPlaylist =
                        playlist.isSameAs(audioService.getPlaylist());
                // Same start rule as in onServiceConnected: stopped, or paused on another
                // playlist; a service paused on this playlist keeps its track.
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !serviceIsPlayingThisPlaylist)) {
                    playTrackAt(autoPlayTrackIndex);
                }

                autoPlayTrackIndex = -1;
            } else {
                if (pendingRefresh) {
                    boolean serviceIsPlayingThisPlaylist =
                            playlist.isSameAs(audioService.getPlaylist());
                    if (audioService.isStopped() ||
                            (audioService.isPaused() && !serviceIsPlayingThisPlaylist)) {
                        playTrackAt(0);
                    }
                } else {
                    // no pending refresh, so do nothing
                    return;
                }
            }

            pendingRefresh = false;
        }
    }

    /**
     * Preferences shared under one fixed name, holding REPEAT_MODE and PLAYLIST_MODE; the scroll
     * position uses the per-activity preferences from getPreferences instead.
     */
    private SharedPreferences getAudioPreferences() {
        return Audioplayer_1593095999_38093663ad.this.getSharedPreferences("com.ixlerel.dev6373.app802892.AudioActivity", MODE_PRIVATE);
    }

    /**
     * loadSavedRepeatMode falls back to OFF when nothing is stored, so whenever preferences are
     * available the playlist or service value is not consulted. Example: nothing saved and a
     * playlist set to ALL_TRACKS still gives OFF.
     */
    private Playlist.RepeatMode getRepeatMode() {
        // try to get the last repeat setting the user may have selected
        Playlist.RepeatMode mode = loadSavedRepeatMode();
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

    /**
     * Same lookup order as getRepeatMode, with SEQUENTIAL as the stored-value default and the
     * final fallback.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        // try to get the last shuffle setting the user may have selected
        Playlist.ShuffleMode mode = loadSavedShuffleMode();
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

    private Playlist.RepeatMode loadSavedRepeatMode() {
        SharedPreferences prefs = getAudioPreferences();
        Playlist.RepeatMode repeatMode = null;
        if (prefs != null) {
            // valueOf throws IllegalArgumentException if the stored string is not a RepeatMode
            // name.
            repeatMode = Playlist.RepeatMode.valueOf(
                    prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }

        return repeatMode;
    }

    private Playlist.ShuffleMode loadSavedShuffleMode() {
        SharedPreferences prefs = getAudioPreferences();
        Playlist.ShuffleMode shuffleMode = null;
        if (prefs != null) {
            shuffleMode = Playlist.ShuffleMode.valueOf(
                    prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }

        return shuffleMode;
    }

    /**
     * Scrolls to the index saved by saveListPosition, or to 0 when none was saved.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    private void saveListPosition() {
        // save the player state and position of the list when the user navigates away
        if (layoutManager != null) {
            // Uses the first completely visible row; NO_POSITION, e.g. an empty list, is saved as
            // 0.
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);

                    // Playback state and current track are stored alongside the scroll index only
                    // when a playlist exists.
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    // commit writes synchronously, so the values are on disk before the activity
                    // moves on.
                    editor.commit();
                }
            }
        }
    }

    /**
     * True only when both exist and the service's playlist isSameAs this one; it says nothing
     * about whether audio is actually playing, and most UI updates are gated on it.
     */
    private boolean isPlayingCurrentPlaylist() {
        boolean sameList = (audioService != null && playlist != null &&
                playlist.isSameAs(audioService.getPlaylist()));
        return sameList;
    }

    /**
     * From Android M on, writing system settings needs the user grant checked by
     * Settings.System.canWrite; on earlier versions the method returns true.
     */
    private boolean canWriteSettings() {
        boolean canWrite;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        } else {
            canWrite = true; // fine prior to M
        }

        return canWrite;
    }

    /**
     * Defaults to true when no TelephonyManager is available; PHONE_TYPE_NONE gives false, which
     * blocks the ringtone entry and the ringtone setting.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        boolean hasTelephony = true;
        if (tm != null) {
            hasTelephony = (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        }

        return hasTelephony;
    }

    private static boolean isExternalStorageMounted() {
        return (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
    }

    /**
     * False when the cache service is not bound or the name is empty; otherwise the answer is
     * whether a file exists at the path the cache service gives for that name.
     */
    private boolean isCachedFileAvailable(String filename) {
        return audioCacheService != null && filename != null && filename.length() > 0
                && new File(audioCacheService.getCachedFilePath(filename)).exists();
    }

    /**
     * With the menu item known the animation starts now and the deferred flag is cleared;
     * otherwise the flag is set and saved in the instance state so onCreateOptionsMenu starts it
     * later.
     */
    private void startRefreshAnimation() {
        // start the animation when the reference to the refresh menu item is ready
        if (refreshItem != null) {
            MenuItemCompat.b(refreshItem);
            startProgressWhenReady = false;
        } else {
            // start it once the options menu has been created
            startProgressWhenReady = true;
        }
    }

    /**
     * Clears the deferred flag in every case, so a spinner requested before the menu existed does
     * not start later.
     */
    private void stopRefreshAnimation() {
        if (refreshItem != null) {
            MenuItemCompat.a(refreshItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Finds the seek bar again on each call. When the service plays this playlist, the seek bar is
     * enabled, filled from the service when prepared, and given a seek listener; otherwise every
     * control is reset to the no_track state and the list is redrawn.
     */
    private void refreshPlayerUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    // The maximum is set to the track duration so that progress values are the
                    // same unit as the positions the service reports.
                    seekBar.setMax(audioService.getDuration());

                    // The title is only replaced when no view is cached, no text is stored, or
                    // no_track is shown, so a message set by an ERROR broadcast stays in place.
                    if (titleView == null ||
                            statusText == null ||
                            statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int currentPos = audioService.getCurrentPosition();
                    String currentTimeStr;
                    if (currentPos != -1) {
                        seekBar.setProgress(currentPos);
                        currentTimeStr = TimeFormatter.format(currentPos);
                    } else {
                        seekBar.setProgress(0);
                        currentTimeStr = "0:00";
                    }
                    setCurrentTimeText(currentTimeStr);
                    int trackDuration = audioService.getDuration();
                    // A duration of -1 is shown as "0:00".
                    String totalTimeStr = (trackDuration != -1 ?
                            TimeFormatter.format(trackDuration) : "0:00");
                    setTotalTimeText(totalTimeStr);

                    boolean isPlaying = audioService.isPlaying();
                    // Posted only while playing, which starts the once-per-second update chain in
                    // progressUpdater.
                    if (isPlaying) {
                        // initial post or repost after a restart
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }


                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags count, and the service seeks only while it plays this
                        // playlist; the time text follows the drag either way.
                        if (fromUser && audioService != null) {
                            String currentTimeStr;
                            if (isPlayingCurrentPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            currentTimeStr = TimeFormatter.format(progress);
                            setCurrentTimeText(currentTimeStr);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // no op
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // no op
                    }
                });

                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // service is bound but we're not playing our playlist
                // or service is not bound at all
                seekBar.setEnabled(false);
                seekBar.setProgress(0);

                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlinking();
                RecyclerView.Adapter a = recyclerView.getAdapter();
                if (a != null) {
                    a.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Puts the current playlist in the PlaylistManager's slot and sends SAVE with the JSON file
     * name; the PLAYLIST_SAVED broadcast that follows causes no further action.
     */
    private void savePlaylistToFile() {
        Intent i = new Intent("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_38093663ad.PlaylistManager.action.SAVE", null, this, Audioplayer_1593095999_38093663ad_PlaylistManager.class);
        i.putExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.FILENAME", "Audioplayer_1593095999_38093663ad_playlist.json");
        Audioplayer_1593095999_38093663ad_PlaylistManager.setPlaylist(playlist);
        startService(i);
    }

    /**
     * Stops only when the time view has been looked up, and forces it visible so a stop in
     * mid-blink never leaves the time hidden.
     */
    private void stopBlinking() {
        if (blinker != null) {
            if (currentTimeView != null) {
                blinker.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    // hands the newly loaded playlist to the audio service, keeping the service's current track
    private void updateServicePlaylist(Playlist newPlaylist) {
        // Needs both a service and a new playlist. If the service holds no playlist, the new one
        // is handed over directly.
        if (audioService != null && newPlaylist != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                // Comparison state is reset before isIdentical runs, so this check does not reuse
                // results from an earlier comparison.
                Playlist.resetComparison();
                if (!serviceList.isIdentical((Object) playlist)) {
                    // A service playing a different playlist is left alone, and the method returns
                    // before handing over anything.
                    if (!serviceList.isSameAs(newPlaylist)) {
                        return;
                    }
                    // Keeps the service's current track. If the service list's index does not
                    // point at the service's current item, that item is searched in the new list
                    // first as an item, then by uri. Example: current track "b" at index 1 in the
                    // old list and at index 2 in the new list gives index 2.
                    int currentIndex = serviceList.getCurrentIndex();
                    if (currentIndex == -1 ||
                            !AudioItem.areSame(serviceList.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem i = audioService.getCurrentItem();
                        if (i != null) {
                            currentIndex = newPlaylist.indexOf(i);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOf(i.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // An index of -1 or one outside the new list leaves the new list's own current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The service's playback state is copied onto the new list before the hand-over,
                // so the list rows reflect whether the track is playing or paused.
                newPlaylist.playbackState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * SEQUENTIAL, and any value not listed, resets the shuffle drawable and uses the accent tint;
     * SHUFFLE keeps the drawable and uses the primary tint.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffleView = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                default:
                    shuffleView.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffleView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Sets the mode on this playlist, reshuffling it for SHUFFLE, then on the service's playlist.
     * The service list is reshuffled only when its items differ from this playlist's; with the
     * same items it keeps its order. The choice is saved under PLAYLIST_MODE and optionally
     * toasted.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastMessage) {
        // update the playlist if the player isn't yet started
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        // or the player if it's already been started
        Playlist compare = (audioService != null ? audioService.getPlaylist() : null);
        if (compare != null) {
            compare.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist != null) {
                    if (!compare.hasSameItems(playlist)) {
                        compare.shuffle();
                    }
                } else {
                    compare.shuffle();
                }
            }
        }

        updateShuffleIcon(mode);

        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * OFF, and any value not listed, uses the repeat drawable with the accent tint; ONE_TRACK
     * switches to the repeat-one drawable, and both ONE_TRACK and ALL_TRACKS end with the primary
     * tint.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            switch (repeatMode) {
                case OFF:
                default:
                    repeatView.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatView.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatView.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatView.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    repeatView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Applies the mode to the service and to this playlist, whichever exist, redraws the icon,
     * saves it under REPEAT_MODE so getRepeatMode returns it from then on, and shows the toast
     * when a message is given.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
        // update the player if it's already been started
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        // update the playlist if the player isn't yet started
        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        updateRepeatIcon(mode);

        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent class names come from the activity_000_classes string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        AndromoActivity.ParentChecker caller = themeChecker;
        // Delegates to the shared static checker with this activity and the string "material".
        return caller.check(Audioplayer_1593095999_38093663ad.this, "material");
    }

    @Override
    protected void setContentView() {
        // Supplies the audio_main layout as the activity's content view.
        setContentView(R.layout.audio_main);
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
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1593095999_38093663ad_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void onToolbarSwatchReady(int actionBarColor, int primaryDarkColor) {
        // An action bar color of -1 leaves the control bar background unchanged; any other value
        // is stored and painted behind the music controls.
        if (actionBarColor != -1) {
            toolbarColor = actionBarColor;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarColor);
            }
        }

        // The primary dark color is passed on, and -1 there makes applyThemeColors fall back to
        // the toolbar theme.
        applyThemeColors(primaryDarkColor);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDelayedAdLoad() {
        // After the base class handles the delayed load, an ad is loaded into contentAdLayout.
        super.onDelayedAdLoad();
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(Audioplayer_1593095999_38093663ad.this, adLayout);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Order matters here: the controls are inflated and wired before the recycler is set up, the
     * saved state is read before the playlist path is chosen (it affects the load age limit), and
     * the colors are applied last, once all tinted views exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1593095999_38093663ad_activity_title);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            // The player's control buttons, fixed at the bottom of the screen
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View stubWrapper = stub.inflate();
            if (stubWrapper == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Each control gets this activity as its click listener only if the view exists in the
        // inflated layout.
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
        ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }
        ImageButton repeatIndicator = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // setHasFixedSize tells RecyclerView that adapter changes do not resize the list view
        // itself.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // whether track info was shown or being loaded in an earlier state
        boolean trackInfoPending;
        // A lookup is treated as pending when the info dialog was showing or a track item for the
        // progress dialog was saved.
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            lastBadPage = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                trackInfoPending = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // A restored title is shown again right away, before any service connection or
            // broadcast updates it.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }

        // get the intent that caused this activity to be opened
        Intent i = getIntent();
        if (i != null && savedInstanceState == null) {
            // The value is -1 when the extra is absent. A value of 0 or more is played once the
            // service connects or the list is refreshed. A recreated screen does not read it again.
            autoPlayTrackIndex = i.getIntExtra("AutoPlayTrack", -1);
            i.getBooleanExtra("fromNotification", false);
        }

        pendingRefresh = false;
        // Three paths: with no playlist held by the PlaylistManager, an expandable playlist is
        // loaded from its saved file and a plain one is built here from resource arrays; otherwise
        // the held playlist is awaited, and a busy manager shows the spinner.
        if (!Audioplayer_1593095999_38093663ad_PlaylistManager.hasPlaylist(Audioplayer_1593095999_38093663ad.this)) {
            playlistExpandable = Playlist.isExpandable(Audioplayer_1593095999_38093663ad.this,
                    R.array.Audioplayer_1593095999_38093663ad_track_types, R.array.Audioplayer_1593095999_38093663ad_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;

                // only accept a saved playlist up to a day old, unless track info is being shown
                long maxAgeMillis = ((!showingTrackInfo && !trackInfoPending) ?
                        86400000L : 0L);
                // 86400000 milliseconds is 24 × 60 × 60 × 1000, one day; the 0 passed while track
                // info is involved is handed to the PlaylistManager as the age limit.
                loadSavedPlaylist(maxAgeMillis);
            } else {
                // expand the playlist in the activity thread
                Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(Audioplayer_1593095999_38093663ad.this);
                pe.key = "Audioplayer_1593095999_38093663ad/playlist_22";
                Playlist.PlaylistExpander expander = pe.fromResources(this,
                        R.array.Audioplayer_1593095999_38093663ad_track_files, R.array.Audioplayer_1593095999_38093663ad_track_titles,
                        R.array.Audioplayer_1593095999_38093663ad_track_descriptions, R.array.Audioplayer_1593095999_38093663ad_track_types);
                expander.source = Playlist.PlaylistSource.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.className = getClass().getName();

                // The built playlist is shown immediately; with no service yet,
                // refreshPlaylistView leaves pending playback for onServiceConnected.
                playlist = expander.build();

                refreshPlaylistView();
            }
        } else {
            // The expandable flag is recomputed only on a fresh start, since a recreated activity
            // already restored it from the saved state.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(Audioplayer_1593095999_38093663ad.this,
                        R.array.Audioplayer_1593095999_38093663ad_track_types, R.array.Audioplayer_1593095999_38093663ad_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Audioplayer_1593095999_38093663ad_PlaylistManager.isBusy(Audioplayer_1593095999_38093663ad.this)) {
                startRefreshAnimation();
            }
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(Audioplayer_1593095999_38093663ad.this, adLayout);

        Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (d != null) {
            // The display rotation at creation is kept in lastRotation.
            lastRotation = d.getRotation();
        }

        // Theme colors are applied with -1 now; onToolbarSwatchReady applies them again once a
        // swatch color is available.
        applyThemeColors(-1);
    }

    /**
     * Reads the player type, binds to AudioService unless already bound or binding, and registers
     * the three local receivers. The final refreshPlayerUi shows the no_track state until the
     * connection arrives and refreshes the UI again.
     */
    @Override
    public void onStart() {
        super.onStart();

        streamMode = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindingInProgress) {
            bindingInProgress = true;
            Intent startIntent = new Intent(
                    "com.ixlerel.dev6373.app802892.audio.action.START", null, this, AudioService.class);
            // The bind intent carries the START action and player type 0 in the PLAYER_TYPE extra.
            startIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
            bindService(startIntent, playerConnection, BIND_AUTO_CREATE);
        }

        // create the service broadcast receiver
        if (audioServiceReceiver == null) {
            // Receivers are registered through LocalBroadcastManager, so only broadcasts sent
            // within this process reach them; each is created once and recreated after onStop
            // clears it.
            IntentFilter intentFilter = new IntentFilter(
                    "com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED");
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

        // create the set ringtone receiver
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        // create the playlist manager receiver
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_38093663ad.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_38093663ad.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_38093663ad.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_38093663ad.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_38093663ad.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        refreshPlayerUi();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are rechecked: an EXPANDED status triggers a new expansion,
        // while SAVED reloads the file with the one-day age limit in case it changed.
        if (playlistExpandable) {
            AdManager.reset();

            PlaylistStatus status = Audioplayer_1593095999_38093663ad_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            } else if (status == PlaylistStatus.SAVED) {
                // check for an updated version of the playlist
                loadSavedPlaylist(86400000L);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // save the scroll position even if the activity is finishing so it's reopened there
        saveListPosition();

        // Reset on every pause; onRetainCustomNonConfigurationInstance sets it again during a
        // configuration change.
        retainingInstance = false;
    }

    @Override
    public void onStop() {
        super.onStop();

        // An expandable playlist is written to file here unless the PlaylistManager reports it
        // already saved, so the next start can load it.
        if (playlistExpandable &&
                !Audioplayer_1593095999_38093663ad_PlaylistManager.isPlaylistSaved(Audioplayer_1593095999_38093663ad.this)) {
            savePlaylistToFile();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Only this activity's binding ends, including one still pending. A service also started
        // with startService keeps running.
        if (serviceBound || bindingInProgress) {
            // unbindService is also called for a pending binding, since bindService was already
            // issued in that case.
            unbindService(playerConnection);
            serviceBound = false;
            bindingInProgress = false;
        }

        // Every receiver is unregistered and nulled so onStart registers a fresh one.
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
        // Cached views are dropped so the next start looks them up again.
        titleView = null;
        seekBar = null;

        stopRefreshAnimation();
    }

    @Override
    public void onDestroy() {
        // The lookup is cancelled and the service reference dropped before the base class tears
        // the activity down.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The keys written here are the ones onCreate reads back; the pending track item is
        // written only when a lookup is in progress.
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        outState.putString("LastBad7Html", lastBadPage);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is taken from the dialog's scroll view at save time and restored by
        // onPrepareDialog.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollParent = trackInfoView.findViewById(R.id.scrollview);
            if (scrollParent != null) {
                trackInfoScrollY = scrollParent.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // restore the progress circle to the action bar
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the instance is being kept across a configuration change; onPause clears the
        // flag.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onClick(View v) // for controls (we are this)
    {
        if (v != null) {
            int vId = v.getId();
            // Play hands this activity's playlist to the service and sends the play action with
            // the playlist's current index, or 0 when there is no playlist, and player type 0.
            if (vId == R.id.play) {
                if (audioService != null) {
                    // set up the service for play
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;

                    Intent i = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    i.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0); // else play first item
                    i.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                    startService(i);

                    getAnalyticsEvent();
                    getActivityTitleForAnalytics();
                }
            } else if (vId == R.id.pause) {
                if (audioService != null) {
                    Intent i = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(i);
                }
            } else if (vId == R.id.stop) {
                if (audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(i);
                }
            } else if (vId == R.id.prev) {
                // While the service plays this playlist, previous and next are sent to it;
                // otherwise only this playlist's selection moves and the list is redrawn, without
                // starting playback.
                if (isPlayingCurrentPlaylist()) {
                    Intent i = new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass());
                    startService(i);
                } else {
                    // move the selection within the playlist
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        RecyclerView.Adapter a = recyclerView.getAdapter();
                        if (a != null) {
                            a.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (vId == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    Intent i = new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass());
                    startService(i);
                } else {
                    // move the selection within the playlist
                    if (playlist != null) {
                        playlist.advance(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter a = recyclerView.getAdapter();
                        if (a != null) {
                            a.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (vId == R.id.indicator_shuffle) {
                // The shuffle button toggles between SEQUENTIAL and SHUFFLE with a toast for each
                // state.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (vId == R.id.indicator_repeat) {
                // The repeat button cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF,
                // toasting each new mode.
                Playlist.RepeatMode curRepeatMode = getRepeatMode();
                switch (curRepeatMode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // Negative positions are ignored; anything else is played through playTrackAt.
        if (position < 0) {
            return;
        }
        playTrackAt(position);

        getAnalyticsEvent();
        getActivityTitleForAnalytics();
    }

    /**
     * Each entry's item id is the playlist position and its group id names the action: 6 track
     * info, 1 ringtone (only on a telephony device), 2 notification, 3 alarm, 4 share.
     * onContextItemSelected reads both back.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem trackItem = playlist.getItem(position);
            if (trackItem != null) {
                menu.setHeaderTitle(trackItem.title);
                // group 6 shows the track info
                menu.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled) {
                if (hasTelephony()) {
                    menu.add(1, position, Menu.NONE, R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationEnabled) {
                menu.add(2, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Decodes the position from the item id and the action from the group id; a position of -1 and
     * any unknown group go to the base class, and every handled group returns true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position != -1) {
            int itemGroup = item.getGroupId();
            switch (itemGroup) {
                case 1:
                    // For the three sound groups, the write-settings grant is checked first; with
                    // it the storage permission step follows, without it the user is sent to the
                    // system settings screen.
                    if (ringtoneEnabled) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(1, position);
                        } else {
                            requestWriteSettingsPermission(1, position);
                        }
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(2, position);
                        } else {
                            requestWriteSettingsPermission(2, position);
                        }
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(3, position);
                        } else {
                            requestWriteSettingsPermission(3, position);
                        }
                    }
                    break;
                // Share builds the text from the chosen track rather than the one currently
                // playing, and falls back to the app label when the text is empty.
                case 4:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        int textId = 0;
                        if (playlist != null) {
                            AudioItem trackItem = playlist.getItem(position);
                            if (trackItem != null) {
                                String nowPlaying = buildNowPlayingText(trackItem);
                                if (nowPlaying.length() == 0) {
                                    // when there's no current audio for whatever reason
                                    nowPlaying = getString(R.string.listening_to,
                                            AppLabel.get(Audioplayer_1593095999_38093663ad.this, shareSourceId));
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                            } else {
                                textId = R.string.error_could_not_get_selected_item;
                            }
                        } else {
                            textId = R.string.error_no_playlist;
                        }
                        if (textId != 0) {
                            Toast.makeText(Audioplayer_1593095999_38093663ad.this, textId, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                // Only stores the track and shows progress dialog 3; onPrepareDialog starts the
                // actual lookup for pendingTrackItem.
                case 6:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(position);
                        if (trackItem != null) {
                            pendingTrackItem = trackItem;
                            showDialog(3);
                        }
                    }
                    break;
                // Queues a download of a downloadable, non-live track and arranges for it to play
                // afterwards. A PendingIntent wraps a play intent with the position, playlist id,
                // manager prefix, title and a PendingIntent that reloads the playlist file, and is
                // handed to the cache service, or sent with a DOWNLOAD intent when unbound.
                case 11:
                    // play next once the download is done
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(position);
                        if (trackItem != null && trackItem.isDownloadable() && !trackItem.type.isLive()) {
                            // RequestCodes.next() supplies a separate request code for each
                            // PendingIntent, so the play and load PendingIntents are not merged
                            // with one another or with earlier ones.
                            int requestCode = RequestCodes.next();
                            Playlist playlistObj = playlist;
                            String title = trackItem.title;
                            Intent playIntent = new Intent("com.ixlerel.dev6373.app802892.audio.action.PLAY",
                                    null, this, AudioService.class);
                            playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TRACK_INDEX", position);
                            playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                            if (playlistObj != null) {
                                playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_ID", playlistObj.id);
                            }
                            playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_MANAGER_PREFIX",
                                    Audioplayer_1593095999_38093663ad_PlaylistManager.getPrefix());
                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.TITLE", title);
                            }
                            Intent loadIntent = Audioplayer_1593095999_38093663ad_PlaylistManager.createLoadIntent(Audioplayer_1593095999_38093663ad.this, "Audioplayer_1593095999_38093663ad_playlist.json");
                            playIntent.putExtra("com.ixlerel.dev6373.app802892.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(Audioplayer_1593095999_38093663ad.this,
                                            RequestCodes.next(), loadIntent, 0));
                            PendingIntent pendingIntent =
                                    PendingIntent.getService(this, requestCode,
                                            playIntent, 0);
                            if (pendingIntent != null) {
                                if (audioCacheService != null) {
                                    // queue the download and activate the intent in the service
                                    audioCacheService.download(trackItem.uri,
                                            false,
                                            true,
                                            pendingIntent);
                                } else {
                                    // set the action to download and the flag to start it in the service
                                    Intent i = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    i.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", trackItem.uri);
                                    // queue the intent to be run when download is successful
                                    i.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", true);
                                    i.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY_INTENT", pendingIntent);
                                    startService(i);
                                }

                                getAnalyticsEvent();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                // Download only, without autoplay; the bound cache service is used when available,
                // otherwise a DOWNLOAD intent with AUTOPLAY false is sent.
                case 12:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(position);
                        if (trackItem != null && trackItem.isDownloadable() && !trackItem.type.isLive()) {
                            if (audioCacheService == null) {
                                Intent i = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", trackItem.uri);
                                i.putExtra("com.ixlerel.dev6373.app802892.extra.AUTOPLAY", false);
                                startService(i);
                            } else {
                                audioCacheService.requestDownload(trackItem.uri);
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; without it this entry does nothing.
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem trackItem = playlist.getItem(position);
                        if (trackItem != null) {
                            audioCacheService.cancelDownload(trackItem.uri);
                        }
                    }
                    break;
                case 14:
                case 15:
                    playTrackAt(position);

                    getAnalyticsEvent();
                    getActivityTitleForAnalytics();
                    break;
                // Pause and stop act only when the position is the current track of the playlist
                // the service is playing.
                case 16:
                    if (audioService != null && playlist != null
                            && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.startPosition = 0;
                        audioService.setRestorePosition(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null
                            && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.startPosition = 0;
                        audioService.setRestorePosition(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                // For the currently playing track, playback is rewound to 0 as well; in both cases
                // the cached size is reset to 0 when the cache service is bound, and the list is
                // redrawn.
                case 18: {
                    boolean needRefresh = false;
                    if (audioService != null && playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            // the item being cleared is currently playing
                            audioService.startPosition = 0;
                            audioService.setRestorePosition(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setItemSize(playlist.getUri(position), 0);
                            }
                            needRefresh = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setItemSize(playlist.getUri(position), 0);
                            needRefresh = true;
                        }
                        if (needRefresh) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                // Deletes the cached file through the bound service, or with a DELETE intent to
                // the cache service when unbound.
                case 19:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(position);
                        if (trackItem != null) {
                            if (audioCacheService == null) {
                                Intent i = new Intent("com.ixlerel.dev6373.app802892.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.ixlerel.dev6373.app802892.extra.FROM_URI", trackItem.uri);
                                startService(i);
                            } else {
                                audioCacheService.deleteCache(trackItem.uri);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entry that matches the current shuffle and repeat modes so the menu
        // shows the active choice.
        MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenu != null) {
            SubMenu subMenu = shuffleMenu.getSubMenu();
            if (subMenu != null) {
                MenuItem selectItem = subMenu.findItem(
                        getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (selectItem != null) {
                    selectItem.setChecked(true);
                }
            }
        }

        MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
        if (repeatMenu != null) {
            SubMenu subMenu = repeatMenu.getSubMenu();
            if (subMenu != null) {
                int selectId;
                Playlist.RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF:
                    default:
                        selectId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        selectId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        selectId = R.id.repeat_mode_all;
                        break;
                }

                MenuItem selectItem = subMenu.findItem(selectId);
                if (selectItem != null) {
                    selectItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The share action stays in the action bar when enabled and is removed otherwise. The refresh
     * item is kept and remembered only when needRefreshAction is set, and a spinner deferred by
     * startRefreshAnimation starts here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int optionsResId = R.menu.audio_list_options_menu;

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(optionsResId, menu);

        // show the share action in the action bar
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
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

        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = false;

        int itemId = item.getItemId();
        switch (itemId) {
            // Repeat entries need a playlist; without one they are not marked handled and go to
            // the base class.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    isHandled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    isHandled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    isHandled = true;
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(i);
                }
                isHandled = true;
                break;
            // Refresh saves the scroll position first, then asks the PlaylistManager for a fresh
            // expansion.
            case R.id.refresh: {
                saveListPosition();
                expandPlaylist();

                // log the event to analytics
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                isHandled = true;
            }
            break;
            // The shuffle entries leave isHandled false, so the base class also receives the item
            // after the mode is set.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            // This entry shows the no_current_track toast each time it is chosen.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                isHandled = true;
                break;
            case R.id.share: {
                String nowPlaying = "";
                // A prepared service supplies the text: its now-playing text, unless empty or
                // no_track, plus the stream uri for streams. Without a prepared service, the
                // playlist's current item is used.
                if (audioService != null && audioService.isPrepared()) {
                    AudioItem trackItem = null;
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 &&
                            !title.equals(getString(R.string.no_track))) {
                        nowPlaying = getString(R.string.listening_to, title);
                    }
                    trackItem = audioService.getCurrentItem();
                    if (trackItem != null && trackItem.isStream()) {
                        if (nowPlaying.length() > 0) {
                            nowPlaying += " ";
                        }
                        nowPlaying += trackItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    // playlist exists and service is not playing
                    nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
                }

                // An empty text falls back to the listening_to string with the app label.
                if (nowPlaying.length() == 0) {
                    // when there's no current audio for whatever reason
                    nowPlaying = getString(R.string.listening_to,
                            AppLabel.get(Audioplayer_1593095999_38093663ad.this, shareSourceId));
                }

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                startActivity(share);
                isHandled = true;
            }
            break;
        }

        return (isHandled || super.onOptionsItemSelected(item));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 50 is the code used for the write-settings screen. If writing is now allowed and a
        // request is pending, the storage permission step runs; otherwise the pending request is
        // cleared.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                // Permission has been granted
                if (pendingPermissionType != -1 && pendingTrackPosition != -1) {
                    setSoundWithPermission(pendingPermissionType, pendingTrackPosition);
                }
            } else {
                pendingPermissionType = -1;
                pendingTrackPosition = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Codes 1 to 3 are the permission types used as request codes; an empty result array means
        // the request was cancelled. The pending position is used before the shared reset below
        // clears it in every case.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackPosition, RingtoneManager.TYPE_RINGTONE);
                }
            }
            break;
            case 2:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackPosition, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                // pass along to the superclass
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingPermissionType = -1;
        pendingTrackPosition = -1;
    }

    /**
     * Dialog 2 shows track info in an inflated view that is kept in trackInfoView for
     * onPrepareDialog to fill; closing or cancelling it clears showingTrackInfo. Dialog 3 is an
     * indeterminate progress dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                LayoutInflater factory = LayoutInflater.from(Audioplayer_1593095999_38093663ad.this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = (new AlertDialog.Builder(Audioplayer_1593095999_38093663ad.this))
                        .a(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .a(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .c();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(Audioplayer_1593095999_38093663ad.this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog stops the lookup and removes the dialog,
                        // so the next showDialog(3) creates it again and onPrepareDialog starts a
                        // new lookup.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;

                            removeDialog(3);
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

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Each section's heading, divider line and text are shown only when its field is
            // non-empty and hidden otherwise; an empty title shows track_has_no_title.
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
                        // restore the scroll position of the track info
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the description text has been
                            // laid out, once there is content to scroll to.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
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
        } else if (id == 3) {
            // For a pending track: live streams get a ShoutCast lookup, other tracks a tag lookup
            // from an asset or from the uri. Without a pending track the progress dialog is
            // removed through the handler.
            final AudioItem trackItem = pendingTrackItem;
            if (trackItem != null) {
                if (trackItem.type.isLive()) {
                    // A stream whose uri equals lastBadPage skips the network lookup and shows
                    // empty info at once. Example: a stream that returned no data once shows only
                    // its title next time.
                    if (differsFromLastBadPage(trackItem.uri)) {
                        pendingTrackItem = trackItem;
                        TrackInfoTask.Listener shoutcastListener = new TrackInfoTask.Listener() {
                            @Override
                            public void onTrackInfoLoaded(Object result) {
                                ShoutcastInfo info = (ShoutcastInfo) result;
                                // A null result, or the shared empty object, marks this uri as the
                                // last bad page before the dialog is shown.
                                if (info == null || info == ShoutcastInfo.empty()) {
                                    lastBadPage = trackItem.uri;
                                }
                                showTrackInfo(trackItem, info);
                            }
                        };
                        ShoutcastInfoTask task = new ShoutcastInfoTask(shoutcastListener);
                        trackInfoTask = task;
                        task.execute(new String[]{trackItem.uri});
                        return;
                    }
                    showTrackInfo(trackItem, ShoutcastInfo.empty());
                    return;
                }
                pendingTrackItem = trackItem;
                TrackInfoTask.Listener metadataListener = new TrackInfoTask.Listener() {
                    @Override
                    public void onTrackInfoLoaded(Object result) {
                        // A null result falls back to the playlist item's own title, album,
                        // artist, year and description.
                        AudioItem tagged = result != null ? (AudioItem) result : trackItem;
                        trackInfoTask = null;
                        pendingTrackItem = null;
                        removeDialog(3);
                        trackInfoTitle = tagged.title;
                        trackInfoAlbum = tagged.album;
                        trackInfoArtist = tagged.artist;
                        trackInfoYear = tagged.year;
                        trackInfoShoutcast = "";
                        trackInfoDescription = tagged.description;
                        trackInfoScrollY = 0;
                        showingTrackInfo = true;
                        showDialog(2);
                    }
                };
                if (trackItem.isAsset()) {
                    AssetTrackInfoTask task = new AssetTrackInfoTask(metadataListener);
                    trackInfoTask = task;
                    try {
                        String uri = trackItem.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        // The asset path joins the playlist folder and the uri: folder "sounds"
                        // and uri "a.mp3" give "sounds/a.mp3"; a null or empty folder gives
                        // "a.mp3".
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        trackInfoTask = null;
                        pendingTrackItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showTrackInfo(trackItem, null);
                                }
                            });
                        }
                        return;
                    }
                }
                UriTrackInfoTask task = new UriTrackInfoTask(metadataListener);
                trackInfoTask = task;
                task.execute(new String[]{trackItem.uri});
                return;
            }
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(3);
                    }
                });
            }
        }
    }

    /**
     * Reconciles the cache service's entries for this playlist with the files on disk and with the
     * service's playback state, off the main thread, and reports whether anything changed. The
     * activity field must be set before execute, since every read goes through it.
     */
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1593095999_38093663ad activity;

        @Override
        protected Object doInBackground(Object[] args) {
            boolean changed = false;

            Playlist playlist = activity.playlist;
            if (playlist != null && activity.audioCacheService != null) {
                // Both settings are read once per run, so a change during the loop takes effect on
                // the next run.
                boolean isCacheEnabled = CacheSettings.isCacheEnabled();
                boolean isCacheQueueEnabled = CacheSettings.isQueueEnabled();

                if (activity.audioService != null) {
                    boolean isPlayingThisList = activity.playlist.isSameAs(activity.audioService.getPlaylist());

                    // When the service plays another playlist, the empty item stands in for the
                    // current track so no row matches it.
                    AudioItem currentTrackItem = (isPlayingThisList ?
                            activity.audioService.getCurrentItem() : AudioItem.empty());

                    int trackCount = activity.playlist.size();
                    for (int i = 0; i < trackCount && !isCancelled(); i++) {
                        AudioItem trackItem = activity.playlist.getItem(i);
                        if (trackItem != null) {
                            String baseUri = trackItem.uri;
                            boolean isCurrentTrackItem = trackItem.matches(currentTrackItem);
                            if (activity.audioCacheService.hasItem(baseUri)) {
                                // we have an entry for it in the audio cache
                                CacheItem cacheItem =
                                        activity.audioCacheService.getCacheItem(baseUri);

                                // A bundled entry loses its flag when caching is off or its file
                                // is gone; a downloaded entry gets the flag when its file exists
                                // and is reset to NONE otherwise.
                                if (cacheItem.bundled) {
                                    if (!(isCacheEnabled && activity.isCachedFileAvailable(cacheItem.filename))) {
                                        activity.audioCacheService.setItemFlag(baseUri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (isCacheEnabled && activity.isCachedFileAvailable(cacheItem.filename)) {
                                        activity.audioCacheService.setItemFlag(baseUri, true);
                                    } else {
                                        activity.audioCacheService.setItemState(baseUri,
                                                CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }

                                CacheItem.CacheState cacheState = cacheItem.state;
                                // Queued entries are requested again when the queue is enabled;
                                // entries still marked PLAYING or STREAMING that are not the
                                // service's current track become STOPPED.
                                if (isCacheQueueEnabled && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (trackItem.isDownloadable() && !trackItem.type.isLive()) {
                                        activity.audioCacheService.requestDownload(trackItem.uri);
                                    }
                                } else if ((cacheState == CacheItem.CacheState.PLAYING ||
                                        cacheState == CacheItem.CacheState.STREAMING)
                                        && (!isPlayingThisList || !isCurrentTrackItem)) {
                                    activity.audioCacheService.setItemState(baseUri,
                                            CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }

                            // current track item?
                            if (isPlayingThisList && isCurrentTrackItem) {
                                if (activity.audioService.isPlaying()) {
                                    activity.audioCacheService.setItemState(baseUri, (
                                            activity.audioService.isStreaming() ?
                                                    CacheItem.CacheState.STREAMING :
                                                    CacheItem.CacheState.PLAYING));
                                    changed = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setItemState(baseUri,
                                            CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a service only the file reconciliation runs; continue skips entries
                    // that need no change, so changed is set only for entries that were updated.
                    int trackCount = activity.playlist.size();
                    for (int i = 0; i < trackCount && !isCancelled(); i++) {
                        AudioItem trackItem = activity.playlist.getItem(i);
                        if (trackItem != null) {
                            String baseUri = trackItem.uri;
                            if (activity.audioCacheService.hasItem(baseUri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(baseUri);
                                if (cacheItem.bundled) {
                                    if (isCacheEnabled && activity.isCachedFileAvailable(cacheItem.filename)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setItemFlag(baseUri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (isCacheEnabled && activity.isCachedFileAvailable(cacheItem.filename)) {
                                        activity.audioCacheService.setItemFlag(baseUri, true);
                                    } else {
                                        activity.audioCacheService.setItemState(baseUri,
                                                CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }

            return changed;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Object changedObj) {
            // The background result is a Boolean; the list is redrawn only when the task was not
            // cancelled, something changed, and the recycler still exists.
            boolean changed = (Boolean) changedObj;

            if (!isCancelled() && changed &&
                    activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Handles PlaylistManager results. LOADED and EXPANDED replace the playlist while keeping the
     * user's repeat and shuffle, pass it on to the service, and redraw; NOT_LOADED starts a fresh
     * expansion; an ERROR_EXPANDING status stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_38093663ad.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist field is replaced, so it compares the service with
                // the old playlist; a service with no playlist counts as a match and receives the
                // new one.
                boolean isPlayingThisList = (audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSameAs(playlist)));

                Playlist.RepeatMode oldRepeatMode = getRepeatMode();
                Playlist.ShuffleMode oldShuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1593095999_38093663ad_PlaylistManager.getPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = oldRepeatMode;
                    playlist.shuffleMode = oldShuffleMode;
                    updateServicePlaylist(playlist);

                    // now playlist has the new track info
                    refreshPlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // A loaded playlist is written back to file; an expanded one is not, since the
                    // expand request already asked the manager to save after expanding.
                    savePlaylistToFile();

                    if (isPlayingThisList) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }

                    refreshPlayerUi();

                    // If the service is paused on the new playlist, the time text starts blinking
                    // again.
                    if (audioService != null &&
                            isPlayingCurrentPlaylist() &&
                            audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        if (blinker != null) {
                            blinker.start();
                        }
                    }
                }
            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_38093663ad.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // The playlist file could not be found or loaded,
                // so go ahead and start a fresh expansion
                expandPlaylist();
            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_38093663ad.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean isPlayingThisList = (audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSameAs(playlist)));

                Playlist.RepeatMode oldRepeatMode = getRepeatMode();
                Playlist.ShuffleMode oldShuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1593095999_38093663ad_PlaylistManager.getPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = oldRepeatMode;
                    playlist.shuffleMode = oldShuffleMode;
                    updateServicePlaylist(playlist);

                    // now playlist has the new track info
                    refreshPlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    if (isPlayingThisList) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }

                stopRefreshAnimation();
            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_38093663ad.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev6373.app802892.Audioplayer_1593095999_38093663ad.PlaylistManager.broadcast.ERROR".equals(action)) {
                String playlistStatusStr = intent.getStringExtra("com.ixlerel.dev6373.app802892.PlaylistManager.extra.STATUS");
                if (playlistStatusStr != null) {
                    // valueOf throws IllegalArgumentException for a status string that is not a
                    // PlaylistStatus name.
                    PlaylistStatus status = PlaylistStatus.valueOf(playlistStatusStr);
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
     * Updates the controls from AudioService broadcasts, and returns at once unless the service's
     * playlist is this activity's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            boolean isPlayingThisList = isPlayingCurrentPlaylist();
            if (!isPlayingThisList) {
                // we're not playing
                return;
            }

            if ("com.ixlerel.dev6373.app802892.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.PLAYER_TYPE", 0);
                // A missing STATE extra makes valueOf throw, because Enum.valueOf rejects a null
                // name.
                AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(stateString);

                switch (playbackState) {
                    // Playing refreshes the whole player UI, which also restarts the progress
                    // chain, and stops blinking; Paused shows the play button and starts blinking.
                    case Playing:
                        refreshPlayerUi();

                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;
                    // Preparing already shows the pause button and resets the seek bar and time,
                    // before any position arrives.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        // Stopped blanks the title unless no_track is shown, so the stopped player
                        // shows neither a stale title nor a replaced no_track text.
                        if (statusText != null) {
                            if (!statusText.equals(getString(R.string.no_track))) {
                                setTrackTitle("");
                            }
                        }
                        break;
                    default:
                        break;
                }

                // The list is redrawn after every state change so the rows reflect the new
                // playback state.
                RecyclerView.Adapter a = recyclerView.getAdapter();
                if (a != null) {
                    a.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev6373.app802892.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position extra defaults to 0 when absent and is shown both on the seek
                    // bar and as formatted time.
                    int position = intent.getIntExtra("com.ixlerel.dev6373.app802892.extra.SEEK_POSITION", 0);
                    seekBar.setProgress((int) position);
                    String currentTimeString = TimeFormatter.format(position);
                    setCurrentTimeText(currentTimeString);
                }
            } else if ("com.ixlerel.dev6373.app802892.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.NOW_PLAYING_TEXT");
                // An empty now-playing text shows no_track; a non-empty one is blanked when the
                // service is stopped and a title is already shown.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.no_track);
                } else {
                    boolean isStopped = (audioService != null &&
                            audioService.getPlaybackState() == AudioService.PlaybackState.Stopped);
                    boolean hasTitleShown = (statusText != null &&
                            !statusText.equals(getString(R.string.no_track)));
                    // keep the title blank once playback has stopped
                    if (isStopped && hasTitleShown) {
                        nowPlaying = "";
                    }
                }

                setTrackTitle(nowPlaying);
            } else if ("com.ixlerel.dev6373.app802892.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev6373.app802892.broadcast.ERROR".equals(action)) {
                // An error message replaces the track title when the extra is present.
                String message = intent.getStringExtra("com.ixlerel.dev6373.app802892.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    /**
     * Matches the RINGTONE_SET and ERROR results sent for SetRingtoneService, with no further
     * handling for either action.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev6373.app802892.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev6373.app802892.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }
}
